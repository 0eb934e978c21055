/*
 * Base activity for the app's NFC card screens, handling NFC foreground dispatch, loading-dialog
 * and keyboard helpers, and network monitoring. A connectivity receiver is registered in onCreate
 * and unregistered in onDestroy. When the network comes back, it reads the recharge state saved
 * through AccountUtil and resends the pending operation: a recharge confirmation for type 1 or an
 * undo for type 4. Each request is built as a JSON head/body string and posted through
 * CitizenCardRestClient. A reply with RTN_CODE "000000" resets the saved type to -1, so the same
 * operation is not sent again on later connectivity changes.
 */
package com.lorvonia.cardforbphc.activity;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lorvonia.cardforbphc.bean.ElcWalletPreApplyResultBean;
import com.lorvonia.cardforbphc.nfc.ByteUtil;
import com.lorvonia.cardforbphc.nfc.NfcCardHelper;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.log.RechargeLogUtils;
import com.lorvonia.cardforbphc.utils.md5.Str2MD5;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.utils.tdes.AlgorithmDESTDES;
import com.lorvonia.cardforbphc.wallet.CartInitHelper;
import com.lorvonia.cardforbphc.wallet.WalletCardInfo;
import com.lorvonia.cardforbphc.wallet.WalletInfo;
import com.lorvonia.cardforbphc.widget.CustomLoadingPopupView;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseNfcCardNoActivity extends FragmentActivity{

	private ConnectivityManager mConnectivityManager;
	private NetworkInfo netWorkInfo;

	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private CustomLoadingPopupView loadingDialog;
	
	/**
	 * Runs on every connectivity change. With an available network, it retries any pending
	 * recharge operation and rebroadcasts "com.recharge.net.available" for other components.
	 * Without one, it shows the network-error toast only if checkTopActivity approves the screen
	 * in front.
	 */
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"android.net.conn.CONNECTIVITY_CHANGE")) {
				mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				netWorkInfo = mConnectivityManager.getActiveNetworkInfo();
				if (netWorkInfo != null && netWorkInfo.isAvailable()) {
					checkStautsAndPost();
					sendBroadcast(new Intent("com.recharge.net.available"));
				} else {
					if(checkTopActivity())
					{
						Toast.makeText(BaseNfcCardNoActivity.this, "服务网络异常，请稍后重试！",
								Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(myNetReceiver, mFilter);

		// getDefaultAdapter returns null on devices without NFC, so every later use of nfcAdapter
		// is null-checked.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// FLAG_ACTIVITY_SINGLE_TOP makes dispatched tag intents reach this running instance
		// through onNewIntent instead of starting a new copy of the activity.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// Sends the launching intent through onNewIntent, so a tag that started the activity takes
		// the same path as one dispatched later.
		if(null != nfcAdapter && nfcAdapter.isEnabled()){
			onNewIntent(getIntent());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Foreground dispatch may only be enabled while the activity is resumed, so it is paired
		// with the disable call in onPause.
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					NfcCardHelper.FILTERS, NfcCardHelper.TECH_LISTS);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// unRegisConnectionListener sets the field to null after unregistering, so this check
		// avoids a second unregister, which Android rejects with an exception.
		if(myNetReceiver != null){
			unregisterReceiver(myNetReceiver);
		}
		
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On each touch-down the soft keyboard is hidden. The try/catch absorbs the
		// NullPointerException raised when no view has focus, since getCurrentFocus() then returns
		// null.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 得到InputMethodManager的实例
				if (imm.isActive()) {
					// 如果开启
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// 关闭软键盘
				
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed() already finishes the activity; actFinish additionally dismisses
		// and drops the loading dialog.
		actFinish();
	}

	public void actFinish() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		this.finish();
	}
	
   
	
	/**
	 * Returns true only when the device has an NFC adapter and it is switched on.
	 */
	public boolean checkNfcEnable(){
		if(null == nfcAdapter || !nfcAdapter.isEnabled()){
		return false;
		}
		return true;
		}
	
	
	/**
	 * Returns false for CardModifyPwActivity and BindCardActivity instances and true for every
	 * other subclass.
	 */
	public boolean checkActivityKind(){
		if(this instanceof CardModifyPwActivity || this instanceof BindCardActivity){
			return false;
		}
		return true;
	}
	
	
	//解除广播
	public void unRegisConnectionListener() {
		if(myNetReceiver != null){
			unregisterReceiver(myNetReceiver);
			myNetReceiver = null;
		}
	}

	//判断当前顶部Activity是否为本应用中需要提示网络异常的页面
	public boolean checkTopActivity(){
		// 获取ActivityManager
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// 获得当前运行的task
		List<ActivityManager.RunningTaskInfo> taskInfo = activityManager
				.getRunningTasks(1);
		// getRunningTasks(1) yields the foreground task first. The method returns true only if its
		// top activity belongs to this package and is not one of the five excluded guide, settings
		// and about screens.
		ComponentName componentName = taskInfo.get(0).topActivity;
		String packageName = componentName.getPackageName();
		String className = componentName.getClassName();
		if("com.lorvonia.cardforbphc".equals(packageName)){
			if(!"com.lorvonia.cardforbphc.activity.CardBusinessGuideActivity".equals(className) && !"com.lorvonia.cardforbphc.activity.CardGuideDetailActivity".equals(className) 
					&& !"com.lorvonia.cardforbphc.activity.SettingActivity".equals(className) && !"com.lorvonia.cardforbphc.activity.AboutUsActivity".equals(className) 
					&& !"com.lorvonia.cardforbphc.activity.CardLostIntroActivity".equals(className)){
				return true;
			}
		}
		return false;
	}
	// 检查当前网络是否可用
	protected boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Counts a network still connecting as usable, unlike checkNetEnable, which requires a
		// completed connection.
		return ni != null && ni.isConnectedOrConnecting();
	}

	public void showLoadingDialog(Context context) {
		showLoadingDialog(context, "请稍后...");
	}

	public void showLoadingDialog(Context context, String msg) {
		try {
				// Each call creates a new popup and overwrites the previous reference; a failure
				// to build or show it is only printed.
				loadingDialog = new CustomLoadingPopupView(context, msg);
				loadingDialog.ShowPopupView();
				
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}

	public void dismissLoadingDialog() {
		// Dismisses but keeps the reference, which is why onDestroy also checks isShowing().
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * A view must have focus when this is called, because getCurrentFocus() is dereferenced
	 * without a null check or try/catch here.
	 */
	public void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 得到InputMethodManager的实例
		if (imm.isActive()) {
			// 如果开启
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// 关闭软键盘
		}
	}

	public void showToastMessage(Context context, String msg) {
		// Messages containing "登录" are suppressed unless they also contain "密码", and messages
		// containing "获取联机账户" are always suppressed; a null message shows nothing.
		if (msg != null) {
			if (msg.contains("登录") && !msg.contains("密码")) {
				return;
			}
             	if (msg.contains("获取联机账户")) {
				return;
			}
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public NfcAdapter getNFCAdapter() {
		return nfcAdapter;
	}
	
	
	/** 
	 * 获取异常信息 
	 */  
	protected String getStackTrace(final Throwable t){  
	    final Writer result = new StringWriter();  
	    final PrintWriter printWriter = new PrintWriter(result);  
	    try{  
	        t.printStackTrace(printWriter);  
	        // The trace is rendered into the StringWriter before the finally block closes the
	        // PrintWriter, so the returned text is complete.
	        return result.toString();  
	    }finally{  
	        printWriter.close();  
	    }  
	}


	/**
	 * 检查网络是否存在
	 */
	public boolean checkNetEnable() {
		boolean netstate = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo info = connectivityManager
					.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					netstate = true;
				}
			}
		}
		return netstate;
	}
	private void checkStautsAndPost() {
		int mRechargeType = AccountUtil.getRechargeType(this);
		ElcWalletPreApplyResultBean mRbeanApply = AccountUtil
				.getApplyResult(this);
		WalletCardInfo mCardInfo = AccountUtil.getCardInfo(this);
		WalletInfo mWalletInfo = AccountUtil.getWalletInfo(this);
		int mMoney = AccountUtil.getRechargeMoney(this);
		// The saved type chooses the action: 1 resubmits the confirmation with the stored TAC, 4
		// sends an undo, and any other value, including the -1 set after success, sends nothing.
		if (mRechargeType == 1) {
			String mTac = AccountUtil.getRechargeTac(this);
			submitWriteCardResult(mMoney, mRbeanApply.getStrDate(), mCardInfo, mRbeanApply.getConsumeseq(), mRbeanApply.getApplyseq(), mTac);
		}else if (mRechargeType == 4) {
			undoRecharge(mWalletInfo, mMoney, mRbeanApply.getStrDate(),mRbeanApply.getConsumeseq(), mRbeanApply.getApplyseq(), mRbeanApply.getOutwarrantid());
		}
	}
	
	// 组装撤销充值请求参数
	protected String undoRechargejson(WalletInfo mWalletInfo, int mMoney, String txndate, String consumeseq, String applyseq, String outwarrantid) throws JSONException {
		AlgorithmDESTDES myDes = AlgorithmDESTDES.INSTANCE;
		// Amounts are converted with a factor of 100, so a saved amount of 20 becomes 2000 in
		// every field below.
		int money = mMoney * 100;
		JSONObject rJsonObjcet = new JSONObject();
		JSONObject bodyObjcet;
		bodyObjcet = new JSONObject();
		bodyObjcet.put("MOBILE", AccountUtil.getMobile(this));
		bodyObjcet.put("TOKEN", AccountUtil.getToken(this));
		bodyObjcet.put("CONSUME_CT_SEQ", consumeseq);
		bodyObjcet.put("APPLY_CT_SEQ", applyseq);
		// The card number, amounts and password are each encrypted with a different key from
		// AccountUtil: TDEK, MAK and PIK respectively.
		bodyObjcet.put("CITIZEN_CARD_NO", myDes.TriDes_EN(mWalletInfo.getCardNo(), AccountUtil.getTDEK(this)));
		bodyObjcet.put("TERM_NO", "0" + AccountUtil.getMobile(this)); // 终端号，为手机账号前加一个零
		bodyObjcet.put("SAM_NO", "0" + AccountUtil.getMobile(this)); // 为手机账号前加零
		// A fresh value is generated for each sequence field on every call, so rebuilding the
		// request never reuses them.
		bodyObjcet.put("TERM_SEQ", Str2MD5.generateShortUuid());
		bodyObjcet.put("SAM_SEQ", Str2MD5.generateShortUuid());
		bodyObjcet.put("APP_FLAG", mWalletInfo.getCardType());
		bodyObjcet.put("TXN_AMT", myDes.TriDes_EN(
				ByteUtil.padLeft(money, 16), AccountUtil.getMAK(this)));
		bodyObjcet.put("ACC_BAL_BEF",myDes.TriDes_EN( ByteUtil.padLeft(mWalletInfo.getCardBalance()*100, 16), AccountUtil.getMAK(this)));
		// The after-balance is the before-balance plus the amount. For example, a balance of 30
		// and an amount of 20 give 3000 + 2000 = 5000, padded to width 16 before encryption.
		bodyObjcet.put("ACC_BAL_AFT", myDes.TriDes_EN(ByteUtil.padLeft(
				mWalletInfo.getCardBalance() * 100 + money, 16), AccountUtil.getMAK(this)));
		bodyObjcet.put("TXN_DT", txndate);
		bodyObjcet.put("ACCOUNT_PWD", myDes.TriDes_EN(mWalletInfo.getCardPwd(), AccountUtil.getPIK(this)));
		// This map holds the plain values, padded to width 8, that CartInitHelper.getTac signs
		// with the MAK. Its TERM_NO appends "0000", unlike the body's TERM_NO, so the two values
		// differ.
		Map<String, String> mAccessContent = new HashMap<String, String>();
		mAccessContent.put("TERM_NO", "0" + AccountUtil.getMobile(this) + "0000");
		mAccessContent.put("SAM_NO", "0" + AccountUtil.getMobile(this));
		mAccessContent.put("CITIZEN_CARD_NO", mWalletInfo.getCardNo22());
		mAccessContent.put("CRD_BAL_BEF", ByteUtil.padLeft(mWalletInfo.getCardBalance()*100, 8));
		mAccessContent.put("TXN_AMT", ByteUtil.padLeft(money, 8));
		mAccessContent.put("CRD_BAL_AFT", ByteUtil.padLeft(mWalletInfo.getCardBalance()*100 + money, 8));
		mAccessContent.put("TXN_DT", txndate);
		String mTac = CartInitHelper.getTac(mAccessContent,AccountUtil.getMAK(this));
		bodyObjcet.put("TXN_TAC", mTac);
		bodyObjcet.put("OUT_WARRANTID", outwarrantid);
		bodyObjcet.put("BATCH_NO", AccountUtil.getBranchNo(this));//网点号
		JSONObject headObjcet = new JSONObject();
		headObjcet.put("trcd", "3040");
		rJsonObjcet.put("head", headObjcet);
		rJsonObjcet.put("body", bodyObjcet);
		String mJsonStr = rJsonObjcet.toString();
		return mJsonStr;
	}
	
	protected void undoRecharge(WalletInfo mWalletInfo, int mMoney, String txndate, String consumeseq, String applyseq, String outwarrantid) {
		try {
			// Any failure while building or sending, including a JSONException, is printed and its
			// stack trace is handed to RechargeLogUtils.
			String requestStirng = undoRechargejson(mWalletInfo, mMoney, txndate, consumeseq, applyseq, outwarrantid);
			requestUndo(requestStirng);
		}catch (Exception e1) {
			e1.printStackTrace();
			//发送日志
			RechargeLogUtils.getInstance(this).outPutLog(getStackTrace(e1));
		}
	}
	
	protected void requestUndo(String requestStirng) {
		// An empty request only triggers a toast; nothing is sent and the saved recharge type
		// stays as it is.
		if(TextUtils.isEmpty(requestStirng)){
			showToastMessage(getApplicationContext(), "撤销参数为空");
			return;
		}
		StringEntity entity;
		try {
			entity = new StringEntityExt(requestStirng);
			CitizenCardRestClient.run(BaseNfcCardNoActivity.this, entity,new JsonHttpResponseHandler() {
		
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject object) {
					Log.e("result--object",object.toString()+"");
					dismissLoadingDialog();
					try {
						JSONObject object_body = object.getJSONObject("body");
						// getString throws if RTN_MSG is missing, and the catch then skips the
						// reset below.
						String RTN_MSG = object_body.getString("RTN_MSG");
						// A missing RTN_CODE stays empty, so it fails the "000000" comparison and
						// the pending state is kept.
						String RTN_CODE = "";
						if (object_body.has("RTN_CODE")) {
							RTN_CODE = object_body.getString("RTN_CODE");
						}
						if(RTN_CODE.equalsIgnoreCase("000000")){
							AccountUtil.putRechargeType(BaseNfcCardNoActivity.this, -1);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
				// A failed request leaves the saved recharge type unchanged, so the undo is sent
				// again on the next available-network broadcast.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				}

			});
		} catch (UnsupportedEncodingException e11) {
			e11.printStackTrace();
		}
	}
	
	// 组装圈存确认请求参数
	protected String confrmRechargejson(int mMoney, String txndate, WalletCardInfo mCardInfo, String consumeseq, String applyseq, String tac) throws JSONException {
		// Unlike the undo request, these fields are sent unencrypted. With an amount of 10,
		// TXN_AMT is built from 1000 and upper-cased after padding.
		int money = mMoney * 100;
		JSONObject rJsonObjcet = new JSONObject();
		JSONObject bodyObjcet = new JSONObject();
		bodyObjcet.put("MOBILE", AccountUtil.getMobile(this));
		bodyObjcet.put("TOKEN", AccountUtil.getToken(this));
		bodyObjcet.put("APP_FLAG", mCardInfo.getCardType());
		bodyObjcet.put("CONSUME_CT_SEQ", consumeseq);
		bodyObjcet.put("APPLY_CT_SEQ", applyseq);
		bodyObjcet.put("CITIZEN_CARD_NO", mCardInfo.getCardNo());
		bodyObjcet.put("CARD_TYPE", mCardInfo.getCardType());
		bodyObjcet.put("TXN_AMT", ByteUtil.padLeft(money, 8).toUpperCase());
		bodyObjcet.put("CRD_TXN_TYPE", "02");
		bodyObjcet.put("SAM_NO", "0"+AccountUtil.getMobile(this)); // SAM卡号
		bodyObjcet.put("CURR_COUNT", mCardInfo.getCardInitRechargeResponse().getTransactionNo());
		bodyObjcet.put("DIV_FACTOR", mCardInfo.getDispersionFactor());
		bodyObjcet.put("TXN_DT", txndate);
		// The after-balance adds the amount to the old balance from the card's init-recharge
		// response, which is used as is, without the factor of 100.
		bodyObjcet.put("CRD_BAL_AFT", ByteUtil.padLeft(mCardInfo.getCardInitRechargeResponse().getOldBalance() + money,8).toUpperCase());
		// The TAC is passed in as saved earlier, not recomputed, unlike the undo request.
		bodyObjcet.put("TXN_TAC", tac);
		bodyObjcet.put("CRD_CITY_CD", mCardInfo.getCityCode());
		bodyObjcet.put("TERM_RSP_CODE", "00");
		JSONObject headObjcet = new JSONObject();
		headObjcet.put("trcd", "3039");
		rJsonObjcet.put("head", headObjcet);
		rJsonObjcet.put("body", bodyObjcet);
		String mJsonStr = rJsonObjcet.toString();
		return mJsonStr;
	}
	
	protected void submitWriteCardResult(int mMoney, String txndate, WalletCardInfo mCardInfo, String consumeseq, String applyseq,
			 String tac) {
		String requestStirng = "";
		try {
			requestStirng = confrmRechargejson(mMoney, txndate, mCardInfo, consumeseq, applyseq, tac);
			requestConfrm(requestStirng);
		} catch (Exception e1) {
			// A failure while building the request dismisses the dialog here, because no network
			// callback will run to do it.
			dismissLoadingDialog();
			e1.printStackTrace();
			//发送日志
			RechargeLogUtils.getInstance(this).outPutLog(getStackTrace(e1));
		}
	}
	
	
	protected void requestConfrm(String requestStirng){
		try {
			StringEntity entity = new StringEntityExt(requestStirng);
			CitizenCardRestClient.run(BaseNfcCardNoActivity.this, entity,new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject object) {
			     	Log.e("result--object",object.toString()+"");
					dismissLoadingDialog();
					try {
						JSONObject object_body = object.getJSONObject("body");
						String RTN_MSG = object_body.getString("RTN_MSG");
						String RTN_CODE = "";
						if (object_body.has("RTN_CODE")) {
							RTN_CODE = object_body.getString("RTN_CODE");
						}
						// Only a case-insensitive "000000" clears the pending type to -1; any
						// other code keeps the confirmation queued for the next connectivity
						// change.
						if (RTN_CODE.equalsIgnoreCase("000000")) {
							AccountUtil.putRechargeType(BaseNfcCardNoActivity.this, -1);
						}
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					dismissLoadingDialog();
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
			//发送日志
			RechargeLogUtils.getInstance(BaseNfcCardNoActivity.this).outPutLog(getStackTrace(e1));
		}
	}

}
