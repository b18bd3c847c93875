// Stand-in for the account SDK's response of an account call (com.bytedance.sdk.account.api.call.h):
// the error fields the SDK fills from the server's answer.
package com.bytedance.sdk.account.api.call;

public class h {
    public int error;
    public String errorMsg;
    public int mDetailErrorCode;
    public String mDetailErrorMsg;
}
