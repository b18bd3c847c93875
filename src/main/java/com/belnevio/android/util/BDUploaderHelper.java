/*
 * Provides a static factory that returns a new BDImageXUploader instance on each call.
 */
package com.belnevio.android.util;

import com.ss.bduploader.BDImageXUploader;

public class BDUploaderHelper {

    public static BDImageXUploader createUploader() {
        return new BDImageXUploader();
    }
}
