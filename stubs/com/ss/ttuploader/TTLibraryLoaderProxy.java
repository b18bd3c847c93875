/* Stand-in for the vendor's video uploader SDK (com.ss.ttuploader, not served): its native-library loader hook. */
package com.ss.ttuploader;

public interface TTLibraryLoaderProxy {
    boolean loadLibrary(String libName);
}
