/*
 * Stores the signed-in user's session in Android SharedPreferences through SPUtil and
 * SharedPreferencesUtils. Login data (mobile, token, branch number and three key strings) lives in
 * the one file named by ACCOUNT. Recharge state lives in a separate file for each user, named from
 * the stored mobile by getSPKey, so getMobile must return the right user before any recharge
 * getter or setter runs. login writes all six login values, exit clears them and drops
 * Gvariable.AccountBean, and isLogin needs both the stored values and that in-memory bean.
 */
package com.lorvonia.cardforbphc.utils.account;

import android.content.Context;

import com.lorvonia.cardforbphc.bean.ElcWalletPreApplyResultBean;
import com.lorvonia.cardforbphc.utils.sharedpreferences.SharedPreferencesUtils;
import com.lorvonia.cardforbphc.variable.Gvariable;
import com.lorvonia.cardforbphc.wallet.WalletCardInfo;
import com.lorvonia.cardforbphc.wallet.WalletInfo;

/**
 * 类功能描述:用户信息操作
 */
public class AccountUtil {
    /**
     * SyncUserInfoUtils also writes the raw account response into this same file, under the key
     * accountinfo.
     */
    public static final String ACCOUNT = "Account";//用户信息使用SharePreferences文件名

    /**
     * @param mobile : 手机号
     * @param token  : 登录令牌
     */
    public static void login(Context context, String mobile, String token) {
        // Passes null for the branch number and all three keys, so a short login clears any such
        // values left by an earlier full login rather than keeping them.
        login(context, mobile, token, null, null, null, null);
    }

    /**
     * @param mobile : 手机号
     * @param token  : 登录令牌
     * @param tdek   : 应用密钥
     * @param pik    : 圈存密钥
     * @param mak    : 消费密钥
     */
    public static void login(Context context, String mobile, String token, String branchNo, String tdek, String pik, String mak) {
        // Each put is a separate commit to the same file, so the six values are not written as one
        // atomic step.
        AccountUtil.putMobile(context, mobile);
        AccountUtil.putToken(context, token);
        AccountUtil.putBranchNo(context, branchNo);
        AccountUtil.putTDEK(context, tdek);
        AccountUtil.putPIK(context, pik);
        AccountUtil.putMAK(context, mak);
    }

    /**
     * 清除数据
     */
    public static void exit(Context context) {
        // Storing null through SharedPreferences removes the key, so each getter falls back to its
        // null default afterwards. The per-user recharge files named by getSPKey are not touched
        // here, and neither is the accountinfo entry.
        AccountUtil.putMobile(context, null);
        AccountUtil.putToken(context, null);
        AccountUtil.putBranchNo(context, null);
        AccountUtil.putTDEK(context, null);
        AccountUtil.putPIK(context, null);
        AccountUtil.putMAK(context, null);
        // Clearing the bean alone is enough to make isLogin false, whatever the file still holds.
        Gvariable.AccountBean = null;
    }

    /**
     * 判断用户是否登录
     */
    public static boolean isLogin(Context context) {
        // All three must be non-null, so stored credentials without an AccountBean count as logged
        // out. SyncUserInfoUtils.getAccountInfo checks this first, so it only refreshes a bean
        // that is already set.
        return (getMobile(context) != null) && (getToken(context) != null) && (Gvariable.AccountBean != null);
    }

    /**
     * 获取手机号
     */
    public static String getMobile(Context context) {
        // Returns null when no mobile was ever saved, or after exit.
        return SPUtil.getString(context, AccountUtil.ACCOUNT, "Mobile", null);
    }

    /**
     * 保存手机号
     */
    public static void putMobile(Context context, String mobile) {
        SPUtil.putString(context, AccountUtil.ACCOUNT, "Mobile", mobile);
    }

    /**
     * 获取登录令牌
     */
    public static String getToken(Context context) {
        return SPUtil.getString(context, AccountUtil.ACCOUNT, "Token", null);
    }

    /**
     * 保存登录令牌
     */
    public static void putToken(Context context, String token) {
        SPUtil.putString(context, AccountUtil.ACCOUNT, "Token", token);
    }

    /**
     * 获取支行号
     */
    public static String getBranchNo(Context context) {
        return SPUtil.getString(context, AccountUtil.ACCOUNT, "BranchNo", null);
    }

    /**
     * 保存支行号
     */
    public static void putBranchNo(Context context, String branchNo) {
        SPUtil.putString(context, AccountUtil.ACCOUNT, "BranchNo", branchNo);
    }

    /**
     * 获取应用密钥
     */
    public static String getTDEK(Context context) {
        return SPUtil.getString(context, AccountUtil.ACCOUNT, "tdek", null);
    }

    /**
     * 保存应用密钥
     */
    public static void putTDEK(Context context, String tdek) {
        SPUtil.putString(context, AccountUtil.ACCOUNT, "tdek", tdek);
    }

    /**
     * 获取圈存密钥
     */
    public static String getPIK(Context context) {
        return SPUtil.getString(context, AccountUtil.ACCOUNT, "pik", null);
    }

    /**
     * 保存圈存密钥
     */
    public static void putPIK(Context context, String pik) {
        SPUtil.putString(context, AccountUtil.ACCOUNT, "pik", pik);
    }

    /**
     * 获取消费密钥
     */
    public static String getMAK(Context context) {
        // Stored under the key mak-card, not mak, so the getter and setter must keep that exact
        // key.
        return SPUtil.getString(context, AccountUtil.ACCOUNT, "mak-card", null);
    }

    /**
     * 保存消费密钥
     */
    public static void putMAK(Context context, String mak) {
        SPUtil.putString(context, AccountUtil.ACCOUNT, "mak-card", mak);
    }


    /**
     * Builds the per-user file name: mobile 12345 gives Account@12345. With no stored mobile, Java
     * string concatenation yields Account@null, so recharge data saved while logged out all lands
     * in one shared file.
     */
    private static String getSPKey(Context context) {
        return AccountUtil.ACCOUNT + "@" + getMobile(context);
    }

    /**
     * 获取充值类型
     *
     * @param context 上下文
     * @return return
     */
    public static int getRechargeType(Context context) {
        // The default -1 means no recharge type has been saved in this user's file.
        return SPUtil.getInt(context, getSPKey(context), "recharge-type", -1);
    }

    /**
     * 保存充值类型
     *
     * @param context     上下文
     * @param rechargeType 充值类型
     */
    public static void putRechargeType(Context context, int rechargeType) {
        SPUtil.putInt(context, getSPKey(context), "recharge-type", rechargeType);
    }

    /**
     * 获取圈存确认TAC
     *
     * @param context 上下文
     * @return return
     */
    public static String getRechargeTac(Context context) {
        return SPUtil.getString(context, getSPKey(context), "recharge-tac", null);
    }

    /**
     * 保存圈存确认TAC
     *
     * @param context 上下文
     * @param rechargeTac 圈存确认TAC
     */
    public static void putRechargeTac(Context context, String rechargeTac) {
        SPUtil.putString(context, getSPKey(context), "recharge-tac", rechargeTac);
    }

    /**
     * 获取圈存成功或失败提示语
     *
     * @param context 上下文
     * @return return
     */
    public static String getSuccessTip(Context context) {
        return SPUtil.getString(context, getSPKey(context), "success-tip", null);
    }

    /**
     * 保存圈存成功或失败提示语
     *
     * @param context 上下文
     * @param successTip 圈存成功或失败提示语
     */
    public static void putSuccessTip(Context context, String successTip) {
        SPUtil.putString(context, getSPKey(context), "success-tip", successTip);
    }

    /**
     * 获取申请转账信息
     */
    public static ElcWalletPreApplyResultBean getApplyResult(Context context) {
        // The stored object is cast to ElcWalletPreApplyResultBean, so it must have been saved by
        // putApplyResult under the same key in the same user's file.
        return (ElcWalletPreApplyResultBean) SharedPreferencesUtils.readObject(context, getSPKey(context), "Recharge-applyResult");
    }

    /**
     * 保存申请转账信息
     */
    public static void putApplyResult(Context context, ElcWalletPreApplyResultBean applyResult) {
        SharedPreferencesUtils.saveObject(context, getSPKey(context), "Recharge-applyResult", applyResult);
    }

    /**
     * 获取账户转账信息
     */
    public static WalletInfo getWalletInfo(Context context) {
        return (WalletInfo) SharedPreferencesUtils.readObject(context, getSPKey(context), "Recharge-walletInfo");
    }

    /**
     * 保存账户转账信息
     */
    public static void putWalletInfo(Context context, WalletInfo walletInfo) {
        SharedPreferencesUtils.saveObject(context, getSPKey(context), "Recharge-walletInfo", walletInfo);
    }

    /**
     * 获取卡信息
     */
    public static WalletCardInfo getCardInfo(Context context) {
        return (WalletCardInfo) SharedPreferencesUtils.readObject(context, getSPKey(context), "Recharge-cardInfo");
    }

    /**
     * 保存卡信息
     */
    public static void putCardInfo(Context context, WalletCardInfo cardInfo) {
        SharedPreferencesUtils.saveObject(context, getSPKey(context), "Recharge-cardInfo", cardInfo);
    }

    /**
     * 获取充值金额
     *
     * @param context 上下文
     * @return return
     */
    public static int getRechargeMoney(Context context) {
        // The default 0 is returned when no amount has been saved, so a stored 0 cannot be told
        // apart from an unsaved amount.
        return SPUtil.getInt(context, getSPKey(context), "Recharge-money", 0);
    }

    /**
     * 保存充值金额
     *
     * @param context 上下文
     * @param rechargeMoney 充值金额
     */
    public static void putRechargeMoney(Context context, int rechargeMoney) {
        SPUtil.putInt(context, getSPKey(context), "Recharge-money", rechargeMoney);
    }

    /**
     * 获取充值时间
     *
     * @param context 上下文
     * @return return
     */
    public static String getRechargeDate(Context context) {
        return SPUtil.getString(context, getSPKey(context), "Recharge-date", null);
    }

    /**
     * 保存充值时间
     *
     * @param context 上下文
     * @param rechargeDate 充值时间
     */
    public static void putRechargeDate(Context context, String rechargeDate) {
        SPUtil.putString(context, getSPKey(context), "Recharge-date", rechargeDate);
    }

}
