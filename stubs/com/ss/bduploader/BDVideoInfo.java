/* Stand-in for the vendor's uploader SDK (not served): a video's upload result. */
package com.ss.bduploader;

public class BDVideoInfo {
    public String mVideoId;
    public String mCoverUri;
    public String mEncryptionMeta;
    public long mProgress;
    public String mErrorMsg;
    public String mTosKey;
    public String mVideoMediaInfo;
    public long mErrorCode;
}
