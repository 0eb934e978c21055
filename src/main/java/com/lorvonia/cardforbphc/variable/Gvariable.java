/*
 * Static fields shared by every screen; the object fields stay null until some code assigns them,
 * and nothing here clears them.
 */
package com.lorvonia.cardforbphc.variable;

import android.graphics.Bitmap;

import com.baidu.location.BDLocation;
import com.lorvonia.cardforbphc.bean.AccountBean;

/**
 * App-wide state: the logged-in account, its avatar and the last location fix.
 */
public class Gvariable {
    public static AccountBean AccountBean;
    public static Bitmap Head;
    /** 短信验证码倒计时，单位秒 */
    public static int COUNT_TIME = 120;
    public static BDLocation location;
}
