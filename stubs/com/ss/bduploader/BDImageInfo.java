/* Stand-in for the vendor's uploader SDK (not served): one image's upload state. */
package com.ss.bduploader;

public class BDImageInfo {
    public int mFileIndex;
    public long mProgress;
    public String mImageTosKey;
    public long mErrorCode;
    public String mErrorMsg;
    public String mMetaInfo;
    public String mEncryptionMeta;
}
