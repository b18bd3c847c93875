/*
 * Declares the HTTP client contract used by the replay code: form, raw-byte and multipart POSTs,
 * GETs, common query parameters and streamed downloads. Each request returns a Response, or a
 * stream wrapper for downloads, and may throw. Nested types carry multipart parts, upload progress
 * callbacks and response fields.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface INetClient {
    /**
     * The three post overloads differ by payload: form fields plus a query map, form fields alone,
     * or a raw byte array.
     */
    Response<String> post(String path, Map<String, String> query, Map<String, String> body, Map<String, String> header) throws Exception;

    Response<String> post(String path, Map<String, String> body, Map<String, String> header) throws Exception;

    Response<String> get(String path, Map<String, String> query, Map<String, String> header) throws Exception;

    Response<String> postMultipart(String path, Map<String, String> query, List<Part> parts, Map<String, String> header) throws Exception;

    Response<String> post(String path, byte[] resource, Map<String, String> header) throws Exception;

    void addCommonQueryParam(String key, String value);

    InputStreamWrapper getInputStreamWrapper(String uri) throws Exception;

    /**
     * close is redeclared without throws IOException, so try-with-resources on a wrapper needs no
     * catch for closing.
     */
    interface InputStreamWrapper extends Closeable {
        InputStream getInputStream() throws IOException;

        long getLength() throws IOException;

        @Override
        void close();
    }

    interface ProgressListener {
        void onProgress(float f);
    }

    class Part {
        public String name;
        public String mimeType;
        public byte[] data;
        public String fileName;
        public ProgressListener progressListener;

        public Part(String name, String mimeType, byte[] data) {
            this(name, mimeType, data, null, null);
        }

        public Part(String name, String mimeType, byte[] data, String fileName, ProgressListener progressListener) {
            this.name = name;
            this.mimeType = mimeType;
            this.data = data;
            this.fileName = fileName;
            this.progressListener = progressListener;
        }
    }

    /**
     * Passes null data to the superclass and instead points to size bytes starting at offset
     * within filePath, so an uploader must read the bytes from that file rather than from data.
     */
    class RandomAccessFilePart extends Part {
        public long offset;
        public long size;
        public String filePath;

        public RandomAccessFilePart(String name, String mimeType, String fileName, String filePath,
                                    long offset, long size, ProgressListener progressListener) {
            super(name, mimeType, null, fileName, progressListener);
            this.offset = offset;
            this.size = size;
            this.filePath = filePath;
        }
    }

    class Response<D> {
        public Map<String, List<String>> responseHeaders;
        public D data;
        public int code;
        /**
         * Neither constructor sets this flag, so it stays false until whoever fills the response
         * marks success; code is 0 unless the int constructor is used.
         */
        public boolean isSuccess = false;
        public String message;
        public String url;

        public Response() {
        }

        public Response(int code) {
            this.code = code;
        }
    }

}
