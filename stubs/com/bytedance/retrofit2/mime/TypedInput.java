// Stand-in for ttnet's retrofit2 (com.bytedance.retrofit2), the HTTP client library the SDK is built on.
package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.InputStream;

/** Bytes to read, with their MIME type and length (-1 when unknown). */
public interface TypedInput {
    String mimeType();

    long length();

    InputStream in() throws IOException;
}
