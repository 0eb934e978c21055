package com.lorvonia.cardforbphc.variable;

/**
 * Broadcast actions sent inside the app.
 */
public class BroadcastAction {
    /** 账户或绑卡状态改变，相关界面关闭 */
    public static String ActivityFinsh = "com.lorvonia.cardforbphc.action.ActivityFinsh";
}
