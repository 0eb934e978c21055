/*
 * Handles account login: the entered credentials are sent to the citizen-card server, then a
 * second request loads the account profile. login checks the network and the fields, posts trcd
 * 3010 and, on a RTN_CODE of "000000", stores the session through AccountUtil and calls
 * getAccountInfo. getAccountInfo reads the stored mobile and token back, posts trcd 3017, saves
 * the profile into Gvariable.AccountBean and closes the activity. NFC intents delivered to this
 * activity are forwarded to NfcHandler together with the username field.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.bean.AccountBean;
import com.lorvonia.cardforbphc.nfc.NfcHandler;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.account.SPUtil;
import com.lorvonia.cardforbphc.utils.device.DeviceUtil;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.log.DebugLog;
import com.lorvonia.cardforbphc.utils.md5.Str2MD5;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.variable.Gvariable;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseNfcCardNoActivity
		implements
			View.OnClickListener {

	private LinearLayout mBack;
	private EditText mUserName;
	private EditText mPassWord;
	private TextView mLoginBtn;
	private TextView mRegister;
	private TextView lostPwText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
	}

	private void init() {
		mBack = (LinearLayout) findViewById(R.id.login_back);
		mUserName = (EditText) findViewById(R.id.login_username);
		mPassWord = (EditText) findViewById(R.id.login_password);
		mLoginBtn = (TextView) findViewById(R.id.login_loginbtn);
		mRegister = (TextView) findViewById(R.id.login_register);
		lostPwText = (TextView) findViewById(R.id.login_lost_pw);
		mBack.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		lostPwText.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Hands every new intent, together with the username field, to the NfcHandler singleton.
		NfcHandler.getInstance().onCitizenCardHas(intent, mUserName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_back :
				actFinish();
				break;
			case R.id.login_loginbtn :
				login();
				break;
			case R.id.login_register :
				register();
				break;
			case R.id.login_lost_pw :
				loginPwLost();
				break;
		}
	}

	/**
	 * Produces {"head":{"trcd":"3010"},"body":{"EQUIPMENT_NO":..,"USER_NAME":..,"PASSWORD":..}},
	 * where the password is first passed through Str2MD5.MD5.
	 */
	private String getLoginJson(String deviceno, String username,
			String password) throws Exception {
		JSONObject jo = new JSONObject();
		JSONObject head = new JSONObject();
		head.put("trcd", "3010");
		// An empty or null device id is replaced by a fixed device number, so EQUIPMENT_NO is
		// never empty.
		deviceno = TextUtils.isEmpty(deviceno) ? "12991291" : deviceno;
		JSONObject body = new JSONObject();
		body.put("EQUIPMENT_NO", deviceno);
		body.put("USER_NAME", username);
		body.put("PASSWORD", Str2MD5.MD5(password));
		jo.put("head", head);
		jo.put("body", body);
		return jo.toString();
	}

	private void login() {
		if (!isNetworkConnected(this)) {
			Toast.makeText(getApplicationContext(), "服务网络异常，请稍后重试",
					Toast.LENGTH_SHORT).show();
		} else {
			final String deviceno = DeviceUtil.getDeviceId(this);
			String username = mUserName.getText().toString();
			String password = mPassWord.getText().toString();
			// 验证数据合法
			if (username.trim().length() == 0) {
				// The blank checks use trimmed text, but the untrimmed username and password are
				// what get sent.
				Toast.makeText(getApplicationContext(), "用户名不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (password.trim().length() == 0) {
				Toast.makeText(getApplicationContext(), "密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				StringEntity body = null;
				Date current = new Date(System.currentTimeMillis());
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				format.format(current);
				try {
					String json = getLoginJson(deviceno, username, password);
					// The same Date is handed to StringEntityExt. If building the JSON throws,
					// body stays null and no request or dialog is started.
					body = new StringEntityExt(json, current);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (body != null) {
					showLoadingDialog(this);
					CitizenCardRestClient.post(this, body,
							new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									String jsoninfo = response.toString();
									// The raw response is saved before RTN_CODE is checked, so
									// "logininfo" also holds failed replies.
									SPUtil.putString(getApplicationContext(),
											"Account", "logininfo", jsoninfo);
									JSONObject body;
									try {
										body = response.getJSONObject("body");
										String rtnCode = body
												.getString("RTN_CODE");
										String rtnMsg = body
												.getString("RTN_MSG");
										// On success, a missing MOBILE or TOKEN makes getString
										// throw and lands in the JSONException branch. The four
										// key fields are optional and default to null.
										if ("000000".equals(rtnCode)) {
											String mobile = body
													.getString("MOBILE");
											String token = body
													.getString("TOKEN");
											// The loading dialog is not dismissed on this path.
											// getAccountInfo reads the mobile and token stored
											// here, so this call must come first.
											AccountUtil.login(
													getApplicationContext(),
													mobile, token, body.optString("BATCH_NO", null),
													body.optString("TDEK", null), body.optString("PIK", null), body.optString("MAK", null));
											// 登录成功
											getAccountInfo();
										} else {
											showToastMessage(
													getApplicationContext(),
													rtnMsg);
											dismissLoadingDialog();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(
												getApplicationContext(),
												"服务网络异常，请稍后重试",
												Toast.LENGTH_SHORT).show();
										dismissLoadingDialog();
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									super.onFailure(statusCode, headers,
											throwable, errorResponse);
									Toast.makeText(getApplicationContext(),
											"服务网络异常，请稍后重试",
											Toast.LENGTH_SHORT).show();
									dismissLoadingDialog();
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, String responseString,
										Throwable throwable) {
									// The cast selects the JSONObject overload, so a non-JSON
									// failure shows the same toast and dismisses the dialog.
									onFailure(statusCode, headers, throwable, (JSONObject) null);
								}
							});
				}
			}
		}
	}

	/**
	 * Produces {"head":{"trcd":"3017"},"body":{"MOBILE":..,"TOKEN":..}}.
	 */
	private String getAccountInfoJson(String mobile, String token)
			throws Exception {
		JSONObject jo = new JSONObject();
		JSONObject head = new JSONObject();
		head.put("trcd", "3017");
		JSONObject body = new JSONObject();
		body.put("MOBILE", mobile);
		body.put("TOKEN", token);
		jo.put("head", head);
		jo.put("body", body);
		return jo.toString();
	}

	private void getAccountInfo() {
		// Both values come from the AccountUtil.login call made in the login success branch.
		String mobile = AccountUtil.getMobile(getApplicationContext());
		String token = AccountUtil.getToken(getApplicationContext());
		StringEntity body = null;
		try {
			String json = getAccountInfoJson(mobile, token);
			body = new StringEntityExt(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (body != null) {
			CitizenCardRestClient.post(this, body,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							String jsonInfo = response.toString()
									.replaceAll("\\%2F", "/")
									.replaceAll("\\%3A", ":");
							// fastjson 解析
							DebugLog.d("sunzn", jsonInfo);
							SPUtil.putString(getApplicationContext(), "Account",
									"accountinfo", jsonInfo);
							// The fastjson getString returns null for absent keys, so each profile
							// field below falls back to "" instead of failing.
							com.alibaba.fastjson.JSONObject body = JSON
									.parseObject(jsonInfo)
									.getJSONObject("body");

							String rtnCode = body.getString("RTN_CODE");
							String rtnMsg = body.getString("RTN_MSG");
							if ("000000".equals(rtnCode)) {
								String registerDate = "";
								if (body.getString("REGISTER_DATE") != null)
									registerDate = body
											.getString("REGISTER_DATE");
								String bindFlag = "";
								if (body.getString("BIND_FLAG") != null)
									bindFlag = body.getString("BIND_FLAG");
								String name = "";
								if (body.getString("NAME") != null)
									name = body.getString("NAME");
								String userLevel = "";
								if (body.getString("USER_LEVEL") != null)
									userLevel = body.getString("USER_LEVEL");
								String mobile = "";
								if (body.getString("MOBILE") != null)
									mobile = body.getString("MOBILE");
								String photoUrl = "";
								if (body.getString("PHOTO_URL") != null)
									photoUrl = body.getString("PHOTO_URL");
								String photoName = "";
								if (body.getString("PHOTO_NAME") != null)
									photoName = body.getString("PHOTO_NAME");
								// Replaces the global account bean with this profile.
								Gvariable.AccountBean = new AccountBean(
										registerDate, bindFlag, name, userLevel,
										mobile, photoUrl, photoName);
								// Clears Gvariable.Head after a successful profile load.
								Gvariable.Head = null;
								DebugLog.d("sunzn",
										Gvariable.AccountBean.toString());
								// A non-success RTN_CODE only shows the message, but onFinish
								// below still closes the activity.
								finish();
							} else {
								showToastMessage(getApplicationContext(),
										rtnMsg);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Toast.makeText(getApplicationContext(),
									"服务网络异常，请稍后重试", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// onFinish runs after success and after failure alike, so the activity
							// closes whatever the profile request returns.
							finish();
						}
					});
		}
	}

	/**
	 * Opens registration on top of this screen, which stays open underneath.
	 */
	private void register() {
		Intent intent = new Intent(getApplicationContext(),
				RegisterActivity.class);
		startActivity(intent);
	}

	public void loginPwLost() {
		Intent intent = new Intent(getApplicationContext(),
				LoginLostActivity.class);
		startActivity(intent);
	}

}
