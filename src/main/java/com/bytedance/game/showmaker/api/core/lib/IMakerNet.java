/*
 * Declares the requests the library needs from the host: GET, form, raw-data and multipart POSTs,
 * each returning a Response with status, headers and a String body, plus a streaming GET.
 * Multipart bodies are built from BasePart subclasses, either an in-memory Part or a
 * RandomAccessFilePart that names a slice of a file. Every request method may throw any exception,
 * so callers must handle failures themselves.
 */
package com.bytedance.game.showmaker.api.core.lib;

import com.bytedance.game.showmaker.api.core.model.IMakerProgress;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/** The HTTP client the host injects (MakerInjectContainer.makerNet); every request of the library goes through it. */
public interface IMakerNet {
    /**
     * Registers a query parameter shared by requests; how it is applied is left to the
     * implementation.
     */
    void addCommonQueryParam(String key, String value);

    Response<String> get(String url, Map<String, String> queryParamMap, Map<String, String> headerParamMap)
            throws Exception;

    Response<String> postForm(String url, Map<String, String> formParamMap, Map<String, String> queryParamMap,
                              Map<String, String> headerParamMap) throws Exception;

    /**
     * mimeType describes the raw bytes in data, which are sent as the request body.
     */
    Response<String> postData(String url, String mimeType, byte[] data, Map<String, String> queryParamMap,
                              Map<String, String> headerParamMap) throws Exception;

    Response<String> postMultipart(String url, List<BasePart> partList, Map<String, String> queryParamMap,
                                   Map<String, String> headerParamMap) throws Exception;

    /** Opens the body of a GET; the caller closes the wrapper. */
    InputStreamWrapper getInputStreamWrapper(String url) throws Exception;

    /**
     * A plain holder the implementation fills: status code and message, url, headers mapped from
     * name to all their values, and the body as data.
     */
    class Response<T> {
        public int code;
        public String message;
        public String url;
        public Map<String, List<String>> responseHeaders;
        public T data;
    }

    /**
     * Name and MIME type shared by every multipart part; partName is the form field the content is
     * sent under.
     */
    abstract class BasePart {
        private final String partName;
        private final String mimeType;

        protected BasePart(String partName, String mimeType) {
            this.partName = partName;
            this.mimeType = mimeType;
        }

        public String getPartName() {
            return partName;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    /** A part held in memory. */
    class Part extends BasePart {
        private final byte[] data;

        public Part(String partName, String mimeType, byte[] data) {
            super(partName, mimeType);
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }
    }

    /** size bytes of file from offset, read while the request is written; progressListener hears how far. */
    class RandomAccessFilePart extends BasePart {
        /**
         * offset and size are byte counts that select the range from offset up to offset + size.
         * For example, offset 100 with size 50 sends bytes 100 to 149.
         */
        private final File file;
        private final long offset;
        private final long size;
        private final IMakerProgress progressListener;

        public RandomAccessFilePart(String partName, String mimeType, File file, long offset, long size,
                                    IMakerProgress progressListener) {
            super(partName, mimeType);
            this.file = file;
            this.offset = offset;
            this.size = size;
            this.progressListener = progressListener;
        }

        public File getFile() {
            return file;
        }

        public long getOffset() {
            return offset;
        }

        public long getSize() {
            return size;
        }

        public IMakerProgress getProgressListener() {
            return progressListener;
        }
    }

    /**
     * Callers read from getInputStream and then call close on the wrapper.
     */
    interface InputStreamWrapper {
        InputStream getInputStream();

        /** Content length, or -1 when unknown. */
        long getLength();

        void close();
    }
}
