/*
 * Shows the user's bound citizen card and its electronic wallet balance, reloading both each time
 * the screen resumes. loadData posts a 3009 request with the stored mobile and token. On RTN_CODE
 * "000000" it takes the first card in CARD_LIST, keeps it in mCardBean, shows it, then posts a
 * 3037 request for that card's wallet whose callback formats the balance. mBranSwitcher shows the
 * child at a LoadDataState ordinal. mCardBean is shared between the load callback and the click
 * handler. A receiver registered in onCreate and released in onDestroy closes the screen on the
 * ActivityFinsh broadcast.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.bean.CardBean;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.log.DebugLog;
import com.lorvonia.cardforbphc.utils.log.RechargeLogUtils;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.utils.string.StringUtil;
import com.lorvonia.cardforbphc.variable.BroadcastAction;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的市民卡(已绑定)
 */
public class MyWalletBindedActivity extends BaseNfcCardNoActivity implements
		View.OnClickListener {
	/**
	 * Children are picked by LoadDataState ordinal, so child 0 is loading, 1 is success and 2 is
	 * failure.
	 */
	private ViewAnimator mBranSwitcher;             // 动画切换
	private LinearLayout mBack;                     // 返回
	private LinearLayout mCardInfo;                 // 市民卡详情
	private LinearLayout ec_wallet_binded_card_info; // 电子钱包详情
	private TextView mCardType;                     // 卡类型
	private TextView mCardNo;                       // 卡号
	private TextView mWalletBalance;				// 电子钱包余额
	/**
	 * Stays null until a 3009 response with a non-empty CARD_LIST arrives, and onClick checks it
	 * before opening the card detail screen.
	 */
	private CardBean mCardBean;                     // 卡片信息
	// 接收广播
	private MyWalletBindedFinshReceiver walletBindedFinshReceiver;
	/**
	 * Raw ACCOUNT_BALANCE string from the 3037 response, or "0.00" when it is missing or empty; it
	 * is parsed as a double for display.
	 */
	private String mCitizenWallectBalance;          // 电子钱包余额
	/**
	 * Set from ACCOUNT_STATUS, or to "03" whenever the wallet lookup or its parsing fails.
	 */
	private String walletStatus = "";               // 钱包状态
	
	/**
	 * The constants' order must match the child order of mBranSwitcher, because each ordinal
	 * (Loading 0, Success 1, Failure 2) is used directly as a child index.
	 */
	public enum LoadDataState {
		Loading, Success, Failure
	} // 加载数据状态
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet_binded);
		init();
	}

	private void init() {
		// The receiver is registered before the views are set up, so an ActivityFinsh broadcast
		// sent while this screen is being built still closes it.
		regiRecr();
		initView();

	}

	/**
	 * 生命周期方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation, so the card and balance are fetched again
		// when the user returns to this screen.
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that was
		// never registered.
		if (walletBindedFinshReceiver != null) {
			unregisterReceiver(walletBindedFinshReceiver);
		}
	}

	/**
	 * 广播接收
	 */
	private void regiRecr() {
		walletBindedFinshReceiver = new MyWalletBindedFinshReceiver();
		IntentFilter walletBindedfilter = new IntentFilter();
		walletBindedfilter.addAction(BroadcastAction.ActivityFinsh);
		registerReceiver(walletBindedFinshReceiver, walletBindedfilter);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mBranSwitcher = (ViewAnimator) findViewById(R.id.my_wallet_binded_switcher);
		mBack = (LinearLayout) findViewById(R.id.my_wallet_binded_back);
		mCardInfo = (LinearLayout) findViewById(R.id.my_wallet_binded_card_info);
		ec_wallet_binded_card_info = (LinearLayout) findViewById(R.id.ec_wallet_binded_card_info);
		mCardType = (TextView) findViewById(R.id.my_wallet_binded_card_type);
		mCardNo = (TextView) findViewById(R.id.my_wallet_binded_card_no);
		mWalletBalance = (TextView) findViewById(R.id.ec_wallet_binded_card_balance);
		mCardInfo.setOnClickListener(this);
		mBack.setOnClickListener(this);
		ec_wallet_binded_card_info.setOnClickListener(this);
	}

	/**
	 * 获取一卡通绑定信息请求报文
	 */
	private String getBindedCardInfoJson() throws Exception {
		String phone = AccountUtil.getMobile(getApplicationContext());
		String token = AccountUtil.getToken(getApplicationContext());

		JSONObject requestObject = new JSONObject();
		JSONObject head = new JSONObject();
		// Both requests in this class use the shape {head:{trcd}, body:{MOBILE, TOKEN, ...}}; this
		// one adds no other body field.
		head.put("trcd", "3009");
		JSONObject body = new JSONObject();
		body.put("MOBILE", phone);
		body.put("TOKEN", token);

		requestObject.put("head", head);
		requestObject.put("body", body);
		return requestObject.toString();
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		// If building the JSON or the entity throws, entity stays null, no request is sent and the
		// switcher keeps its current child.
		StringEntity entity = null;
		try {
			String json = getBindedCardInfoJson();
			entity = new StringEntityExt(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != entity) {
			CitizenCardRestClient.post(MyWalletBindedActivity.this, entity,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						String s = response.toString();
						DebugLog.d("wallet", s);
						try {
							JSONObject object = response
									.getJSONObject("body");
							String RTN_CODE = object
									.getString("RTN_CODE");
							String RTN_MSG = object.getString("RTN_MSG");
							// Only "000000" counts as success; any other code shows the Failure
							// child and toasts the server's RTN_MSG.
							if ("000000".equals(RTN_CODE)) {
								JSONArray CARD_LIST = object
										.getJSONArray("CARD_LIST");
								// Only the first card is used; an empty list changes neither the
								// views nor the switcher.
								if (CARD_LIST.length() > 0) {
									JSONObject jsonObject = CARD_LIST
											.getJSONObject(0);
									String mCardType = "";
									String mName = "";
									String mCardNo = "";
									// Missing or JSON-null fields become "", so CardBean and the
									// wallet request never get null strings.
									if (jsonObject.isNull("CARD_TYPE")) {
										mCardType = "";
									} else {
										mCardType = jsonObject
												.getString("CARD_TYPE");
									}
									if (jsonObject.isNull("NAME")) {
										mName = "";
									} else {
										mName = jsonObject.getString("NAME");
									}
									if (jsonObject.isNull("CITIZEN_CARD_NO")) {
										mCardNo = "";
									} else {
										mCardNo = jsonObject.getString("CITIZEN_CARD_NO");
									}
									mCardBean = new CardBean(mCardType, mName,
											mCardNo);
									// The card number is shown before the wallet request, so it
									// stays visible even if the wallet lookup fails.
									bindView(mCardBean);	
									
									 /**
									 * 按照市民卡查询电子钱包
									 */
									try {
										// The Success child is normally shown by the wallet
										// callback; if building this request throws, Success is
										// shown here and the balance text is left as it was.
										requestCitizenWalletData(mCardNo);
									} catch (Exception e) {
										e.printStackTrace();
										mBranSwitcher.setDisplayedChild(LoadDataState.Success.ordinal());
									}
								}											
							} else {
								mBranSwitcher
										.setDisplayedChild(LoadDataState.Failure
												.ordinal());
								showToastMessage(getApplicationContext(),
										RTN_MSG);
							}
						} catch (JSONException e) {
							// A JSONException, for example a missing body or RTN_CODE, is only
							// printed, and the switcher stays on its current child.
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						mBranSwitcher
								.setDisplayedChild(LoadDataState.Failure
										.ordinal());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A non-JSON failure body is routed to the JSON overload with a null
						// response, so both failure kinds show the Failure child.
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}
				});
		}
	}
	
	/**
	 * 填充界面信息
	 */
	protected void bindView(CardBean bean) {
		// The number is masked through StringUtil.getSecretCardNo; the card type label is fixed
		// text and does not use the CARD_TYPE value stored in the bean.
		mCardNo.setText(StringUtil.getSecretCardNo(bean.getCardNo()));
		mCardType.setText("公租卡");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_wallet_binded_back: // 返回
			actFinish();
			break;

		case R.id.my_wallet_binded_card_info: // 进入我的详情
			// Opens the detail screen only after a successful load has set mCardBean.
			if (mCardBean != null) {
				Intent intent = new Intent(MyWalletBindedActivity.this,
						CardDetialActivity.class);
				intent.putExtra("CardBean", mCardBean);
				startActivity(intent);
			}
			break;
			
		case R.id.ec_wallet_binded_card_info: // 电子钱包交易明细
			Intent intent = new Intent(MyWalletBindedActivity.this,
						CitizenWalletRecordActivity.class);
			// Passes mCardBean as it is, which is still null if no card has loaded yet.
			intent.putExtra("CardBean", mCardBean);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * 拼接钱包查询参数
	 */
	private String parseRequestWalletData(String bindCardNo)
			throws JSONException {
		JSONObject requestObject = new JSONObject();
		JSONObject head = new JSONObject();
		// Same request shape as the 3009 request, with head trcd "3037" and the bound card number
		// added to the body.
		head.put("trcd", "3037");
		JSONObject body = new JSONObject();
		body.put("MOBILE", AccountUtil.getMobile(this));
		body.put("TOKEN", AccountUtil.getToken(this));
		body.put("CITIZEN_CARD_NO", bindCardNo);

		requestObject.put("head", head);
		requestObject.put("body", body);
		return requestObject.toString();
	}

	/**
	 * 按市民卡查询电子钱包
	 * @param bindCardNo 绑定的市民卡号
	 */
	private void requestCitizenWalletData(String bindCardNo) throws Exception {
		String json = parseRequestWalletData(bindCardNo);
		StringEntityExt entity = new StringEntityExt(json);
		CitizenCardRestClient.post(MyWalletBindedActivity.this, entity,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						RechargeLogUtils.getInstance(
								MyWalletBindedActivity.this).outPutLog(
										"请求市民钱包响应:" + response.toString());
						Log.d("info", response.toString());
						try {
							JSONObject object = response.getJSONObject("body");
							// A response without ACCOUNT_STATUS gets "03", the same value the
							// failure paths below set.
							walletStatus = object.has("ACCOUNT_STATUS") ? object.getString("ACCOUNT_STATUS")	: "03"; // 钱包状态
							mCitizenWallectBalance = object.has("ACCOUNT_BALANCE") ? object.getString("ACCOUNT_BALANCE") : "0.00"; 
							String formatStr = ".00";
							// An empty balance string is replaced so that Double.valueOf below
							// gets a number.
							if (TextUtils.isEmpty(mCitizenWallectBalance)) {
								mCitizenWallectBalance = "0.00";
							}

							// The pattern ".00" prints no leading zero, so a balance under 1 uses
							// "0.00" instead. For example "12.5" shows "12.50", "0.5" shows "0.50"
							// and "0" shows "0.00".
							if (Double.valueOf(mCitizenWallectBalance) < 1) {
								formatStr = "0.00";
							}
							Log.d("info", "电子钱包:" + mCitizenWallectBalance);
							DecimalFormat df = new DecimalFormat(formatStr);
							mWalletBalance.setText(df.format(Double
									.valueOf(mCitizenWallectBalance)));
							// The Success child is shown even when the wallet lookup fails;
							// failures put "账户异常" in the balance text instead, so the card details
							// stay on screen.
							mBranSwitcher
									.setDisplayedChild(LoadDataState.Success
											.ordinal());
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse failure is treated like a failed request: status "03", the
							// error is logged through RechargeLogUtils and the balance shows
							// "账户异常".
							walletStatus = "03";
							RechargeLogUtils.getInstance(
									MyWalletBindedActivity.this).outPutLog(
									getStackTrace(e));
							mWalletBalance.setText("账户异常");
							mBranSwitcher
									.setDisplayedChild(LoadDataState.Success
											.ordinal());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						walletStatus = "03";
						mWalletBalance.setText("账户异常");
						mBranSwitcher.setDisplayedChild(LoadDataState.Success
								.ordinal());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Sends non-JSON failure bodies to the JSON overload, so every failure
						// ends with the same balance text and Success child.
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}
				});
	}
	
	/**
	 * 我的钱包广播接收器
	 */
	class MyWalletBindedFinshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any ActivityFinsh broadcast closes this screen, whichever screen sent it.
			if (intent.getAction().equals(BroadcastAction.ActivityFinsh)) {
				MyWalletBindedActivity.this.finish();
			}
		}
	}
}
