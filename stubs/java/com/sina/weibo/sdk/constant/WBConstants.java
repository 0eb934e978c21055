// Stand-in for the Sina Weibo share SDK: its result codes.
package com.sina.weibo.sdk.constant;

public interface WBConstants {
    interface ErrorCode {
        int ERR_OK = 0;
        int ERR_CANCEL = 1;
        int ERR_FAIL = 2;
    }
}
