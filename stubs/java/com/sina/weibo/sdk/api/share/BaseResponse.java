// Stand-in for the Sina Weibo share SDK: the answer to a share request.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
