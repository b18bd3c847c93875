/*
 * Writes multipart/form-data body parts to a DataOutputStream, using one random boundary that
 * stays fixed for as long as the class is loaded. Callers write all fields with writeFields and
 * then must call writeEnd, which emits the closing "--boundary--" line. Under the multipart
 * format, the same BOUNDARY has to appear in the request's Content-Type header.
 */
package com.bytedance.vodsetting;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

public class MultipartWriter {

    private static final String CRLF = "\r\n";

    private static final String CHARSET = "utf-8";

    private static final String BOUNDARY_PREFIX = "--";

    private static final String QUOTE = "\"";

    static final String BOUNDARY = UUID.randomUUID().toString();

    /**
     * Write form fields
     *
     * @param out        : output stream
     * @param formFields : a hash map for {key, value} param set
     */
    static void writeFields(DataOutputStream out, Map<String, Object> formFields) throws IOException {
        for (String key : formFields.keySet()) {
            // String.valueOf turns a null value into the text "null".
            String keyVal = String.valueOf(formFields.get(key));

            out.writeBytes(BOUNDARY_PREFIX + BOUNDARY + CRLF);
            out.writeBytes("Content-Disposition: form-data; name="
                    + QUOTE + key + QUOTE + CRLF);
            out.writeBytes("Content-Type: text/plain; charset=" + CHARSET + CRLF);
            out.writeBytes(CRLF);
            // The value is encoded as UTF-8, while the header lines go through writeBytes, which
            // writes one byte per char.
            out.write(keyVal.getBytes(CHARSET));
            out.writeBytes(CRLF);
        }
        out.flush();
    }

    /**
     * Write end tags
     *
     * @param out : output stream
     */
    static void writeEnd(DataOutputStream out) throws IOException {
        out.writeBytes(BOUNDARY_PREFIX + BOUNDARY + BOUNDARY_PREFIX + CRLF);
        out.writeBytes(CRLF);
    }
}
