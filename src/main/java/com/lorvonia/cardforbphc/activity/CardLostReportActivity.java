/*
 * Runs a three-panel flow for temporarily reporting a citizen card lost. On creation it asks the
 * server for the user's bound cards and uses the first one to fill in or unlock the index panel.
 * The user proves ownership either by card number and password (index panel) or by name, ID number
 * and password (forget panel). The entry recorded by setPageFromType decides which fields are
 * sent. A passed check returns the phone number for the SMS code, shows the code-input panel and
 * requests a code; checkVcode then verifies the code and chains into requestLostReport. All
 * requests share userMobileNo, token, transMobileNo, fromType and one loading dialog.
 */
package com.lorvonia.cardforbphc.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.md5.Str2MD5;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.widget.AlertDialog;
import com.lorvonia.cardforbphc.widget.CardLostForgetPwView;
import com.lorvonia.cardforbphc.widget.CardLostIndexView;
import com.lorvonia.cardforbphc.widget.CardLostInputCodeView;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardLostReportActivity extends BaseNfcCardNoActivity implements View.OnClickListener {
	// 标题栏中的返回按钮
	private ImageView backImage;

	// 各控件容器的引用
	private CardLostIndexView lostIndexView;
	/**
	 * The code-input panel owns a countdown. switchPageShow stops it whenever another panel is
	 * shown, and onDestroy stops it when the activity goes away.
	 */
	private CardLostInputCodeView lostInputView;
	private CardLostForgetPwView lostForgetView;

	// 活动入口标识
	private String fromType;

	// 首次获得焦点时是否显示加载框
	private boolean loadInitTag;

	// 当前操作的账号
	private String userMobileNo;
	// 当前操作账号的token
	private String token;
	// 密码验证接口返回的手机号
	private String transMobileNo;

	/**
	 * The order matters. initView must run first because initDate calls switchPageShow, which
	 * touches the panels. initUserMessage runs last because its request reads userMobileNo and
	 * token, which initDate sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_lost);
		initView();
		initDate();
		initUserMessage();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The bind-card request's loading dialog is put off until the window first gains focus.
		// loadInitTag is cleared after showing so later focus changes do not reopen it. The
		// request callbacks also clear it, so a response that arrives before focus means no dialog
		// is shown at all.
		if (hasFocus && loadInitTag) {
			showLoadingDialog(this);
			loadInitTag = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the code-input countdown so it does not keep ticking after the activity is
		// destroyed.
		lostInputView.stopCount();
	}

	/**
	 * 初始化视图
	 */
	public void initView() {
		backImage = (ImageView) findViewById(R.id.card_lost_top_back);
		backImage.setOnClickListener(this);
		lostIndexView = (CardLostIndexView) findViewById(R.id.card_lost_index_container);
		lostInputView = (CardLostInputCodeView) findViewById(R.id.card_lost_input_container);
		lostForgetView = (CardLostForgetPwView) findViewById(R.id.card_lost_forgetpw_container);
	}

	/**
	 * 初始化数据
	 */
	public void initDate() {
		// Arms the one-time loading dialog shown by onWindowFocusChanged.
		loadInitTag = true;
		// A missing mobile becomes "" so the requests still carry a MOBILE key. The token is not
		// normalised, and org.json's put with a null value leaves TOKEN out of the body.
		userMobileNo = AccountUtil.getMobile(this) == null ? "" : AccountUtil.getMobile(this);
		token = AccountUtil.getToken(this);
		switchPageShow(0);
	}

	/**
	 * 加载用户绑卡信息
	 */
	public void initUserMessage() {
		// Only exceptions thrown while building and posting the request land here; response errors
		// are handled inside the callbacks.
		try {
			// 请求绑卡信息查看是否有可用的市民卡：重点
			requestBindCardDetail();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录活动的入口
	 * @param type
     */
	public void setPageFromType(String type) {
		// Only "INDEX" and "FORGET" are recognised elsewhere. Any other value leaves the
		// credential fields and QUERY_TYPE empty, and makes back from the code panel do nothing.
		fromType = type;
	}

	/**
	 * 切换容器显示
	 * @param index
     */
	public void switchPageShow(int index) {
		// Index 0 is the card-number panel, 1 the SMS code panel and 2 the name/ID panel. Exactly
		// one is visible afterwards, and the countdown runs only while panel 1 is shown. Other
		// indexes change nothing.
		switch (index) {
			case 0:
				lostIndexView.setVisibility(View.VISIBLE);
				lostInputView.setVisibility(View.GONE);
				lostInputView.stopCount();
				lostForgetView.setVisibility(View.GONE);
				break;
			case 1:
				lostIndexView.setVisibility(View.GONE);
				lostInputView.setVisibility(View.VISIBLE);
				lostInputView.startCount();
				// The hint shows transMobileNo, so it must be set before switching to 1;
				// requestCheckPass assigns it first.
				lostInputView.setHintText(transMobileNo);
				lostForgetView.setVisibility(View.GONE);
				break;
			case 2:
				lostIndexView.setVisibility(View.GONE);
				lostInputView.setVisibility(View.GONE);
				lostInputView.stopCount();
				lostForgetView.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * 实体键的返回监听
	 */
	@Override
	public void onBackPressed() {
		// From the index or forget panel, back keeps the default behaviour. From the code panel it
		// returns to the panel named by fromType instead of leaving.
		if (lostForgetView.getVisibility() == View.VISIBLE) {
			super.onBackPressed();
		}
		if (lostIndexView.getVisibility() == View.VISIBLE) {
			super.onBackPressed();
		}
		if (lostInputView.getVisibility() == View.VISIBLE) {
			if ("INDEX".equals(fromType)) {
				switchPageShow(0);
			} else if ("FORGET".equals(fromType)) {
				switchPageShow(2);
			}
		}
	}

	/**
	 * 控件的点击监听
	 * @param v
     */
	@Override
	public void onClick(View v) {
		// The title-bar back button mirrors the back key, but closes through actFinish on the two
		// entry panels.
		switch (v.getId()) {
			case R.id.card_lost_top_back:
				if (lostForgetView.getVisibility() == View.VISIBLE) {
					actFinish();
				} else if (lostIndexView.getVisibility() == View.VISIBLE) {
					actFinish();
				} else if (lostInputView.getVisibility() == View.VISIBLE) {
					if ("INDEX".equals(fromType)) {
						switchPageShow(0);
					} else if ("FORGET".equals(fromType)) {
						switchPageShow(2);
					}
				}
				break;
		}
	}

	/**
	 * 解析用户绑卡信息的请求报文
	 *
	 */
	public String parseBindCardRequestJson() throws JSONException {
		// Every builder uses the same envelope: {"head":{"trcd":code},"body":{fields}}. Here the
		// body carries only the account mobile and token.
		JSONObject jsonObject = new JSONObject();
		JSONObject bodyObject = new JSONObject();
		bodyObject.put("MOBILE", userMobileNo);
		bodyObject.put("TOKEN", token);
		JSONObject headObject = new JSONObject();
		headObject.put("trcd", "3009");
		jsonObject.put("head", headObject);
		jsonObject.put("body", bodyObject);
		return jsonObject.toString();
	}

	/**
	 * 解析密码验证Json字符串
	 *
	 */
	public String parseCheckPassRequestJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		JSONObject bodyObject = new JSONObject();
		String citizenCardNo = "";
		String password = "";
		String lostName = "";
		String lostPaperNo = "";
		String queryType = "";
		// Credentials are read from whichever panel fromType names. The other fields stay "" so
		// the body always has every key. QUERY_TYPE is "1" for card number plus password and "2"
		// for name, ID plus password.
		if ("INDEX".equals(fromType)) {
			citizenCardNo = lostIndexView.getIndexCardNo();
			password = lostIndexView.getIndexCardPw();
			queryType = "1";
		} else if ("FORGET".equals(fromType)) {
			lostName = lostForgetView.getLostName();
			lostPaperNo = lostForgetView.getLostID();
			password = lostForgetView.getLostPw();
			queryType = "2";
		}
		// Only the MD5 of the password goes into the body.
		String md5Password = Str2MD5.MD5(password);
		bodyObject.put("CITIZEN_CARD_NO", citizenCardNo);
		bodyObject.put("NAME", lostName);
		bodyObject.put("PAPER_NO", lostPaperNo);
		bodyObject.put("SERVER_PASSWORD", md5Password);
		bodyObject.put("MOBILE", userMobileNo);
		bodyObject.put("QUERY_TYPE", queryType);
		bodyObject.put("TOKEN", token);
		JSONObject headObject = new JSONObject();
		headObject.put("trcd", "3025");
		jsonObject.put("head", headObject);
		jsonObject.put("body", bodyObject);
		return jsonObject.toString();
	}

	/**
	 * 解析获取手机验证码接口
	 *
	 */
	public String parseGetCodeRequestJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		JSONObject bodyObject = new JSONObject();
		// The code is sent to transMobileNo, the number returned by the password check, which may
		// differ from the logged-in account's mobile.
		bodyObject.put("MOBILE", transMobileNo);
		bodyObject.put("BUSINESSTYPE", "07");
		JSONObject headObject = new JSONObject();
		headObject.put("trcd", "3002");
		jsonObject.put("head", headObject);
		jsonObject.put("body", bodyObject);
		return jsonObject.toString();
	}

	/**
	 * 解析检测手机验证码Json字符串
	 *
	 */
	public String parseCheckCodeRequestJson(String vcodeString) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		JSONObject bodyObject = new JSONObject();
		// Uses the same number and BUSINESSTYPE as parseGetCodeRequestJson, so the code is checked
		// against the request that produced it.
		bodyObject.put("MOBILE", transMobileNo);
		bodyObject.put("VCODE", vcodeString);
		bodyObject.put("BUSINESSTYPE", "07");
		JSONObject headObject = new JSONObject();
		headObject.put("trcd", "3003");
		jsonObject.put("head", headObject);
		jsonObject.put("body", bodyObject);
		return jsonObject.toString();
	}

	/**
	 * 解析市民卡挂失的Json请求字符串
	 *
	 */
	public String parseLostReportRequestJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		JSONObject bodyObject = new JSONObject();
		String citizenCardNo = "";
		String password = "";
		String lostName = "";
		String lostPaperNo = "";
		String queryType = "";
		// The credentials are read again from the panels at submission time, so they must still
		// hold what was checked earlier. The body pairs the account MOBILE with LOSS_MOBILE
		// (transMobileNo) and the code typed in the input panel.
		if ("INDEX".equals(fromType)) {
			citizenCardNo = lostIndexView.getIndexCardNo();
			password = lostIndexView.getIndexCardPw();
			queryType = "1";
		} else if ("FORGET".equals(fromType)) {
			lostName = lostForgetView.getLostName();
			lostPaperNo = lostForgetView.getLostID();
			password = lostForgetView.getLostPw();
			queryType = "2";
		}
		Log.d("cardlost", citizenCardNo);
		String md5Password = Str2MD5.MD5(password);
		String vcodeString = lostInputView.getVcodeString();
		bodyObject.put("CITIZEN_CARD_NO", citizenCardNo);
		bodyObject.put("NAME", lostName);
		bodyObject.put("PAPER_NO", lostPaperNo);
		bodyObject.put("SERVER_PASSWORD", md5Password);
		bodyObject.put("MOBILE", userMobileNo);
		bodyObject.put("LOSS_MOBILE", transMobileNo);
		bodyObject.put("QUERY_TYPE", queryType);
		bodyObject.put("TOKEN", token);
		bodyObject.put("VCODE", vcodeString);
		bodyObject.put("BUSINESSTYPE", "07");
		JSONObject headObject = new JSONObject();
		headObject.put("trcd", "3012");
		jsonObject.put("head", headObject);
		jsonObject.put("body", bodyObject);
		return jsonObject.toString();
	}

	/**
	 * 密码验证
	 */
	public void requestCheckPass() throws Exception {
		// The dialog is dismissed in onSuccess, onFailure and onFinish, so it closes on every
		// outcome.
		showLoadingDialog(this);
		String requestString = parseCheckPassRequestJson();
		StringEntity stringEntity = new StringEntityExt(requestString);
		CitizenCardRestClient.post(CardLostReportActivity.this, stringEntity, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					dismissLoadingDialog();
					JSONObject bodyJson = response.getJSONObject("body");
					// Only RTN_CODE "000000" counts as success; a missing code is treated as
					// failure.
					String returnCode = bodyJson.has("RTN_CODE") ? bodyJson.getString("RTN_CODE") : null;
					if ("000000".equals(returnCode)) {
						String rtnMessage = bodyJson.has("RTN_MSG") ? bodyJson.getString("RTN_MSG") : null;
						String cardMessage = bodyJson.has("BusinessRetMsg") ? bodyJson.getString("BusinessRetMsg") : null;
						// The message prefers RTN_MSG and falls back to BusinessRetMsg; it is null
						// if both are absent.
						String message = rtnMessage != null ? rtnMessage : cardMessage;
						// 提示返回报文中的相关信息
						showToastMessage(CardLostReportActivity.this, message);

						// 判断此次的验证码应该发送至哪一个手机号码
						transMobileNo = bodyJson.has("MOBILE") ? bodyJson.getString("MOBILE") : "";
						// An absent or blank MOBILE, for example "  ", leaves the user on the
						// current panel with only the toast. Otherwise the code panel is shown
						// before getCodeDate runs, so the countdown starts together with the SMS
						// request.
						if (transMobileNo.trim().length() != 0) {
							// 切换至输入短信验证码的容器
							switchPageShow(1);
							// 获取短信验证码
							getCodeDate();
						}
					} else {
						String rtnMessage = bodyJson.has("RTN_MSG") ? bodyJson.getString("RTN_MSG") : null;
						String cardMessage = bodyJson.has("BusinessRetMsg") ? bodyJson.getString("BusinessRetMsg") : null;
						String message = rtnMessage != null ? rtnMessage : cardMessage;
						showToastMessage(CardLostReportActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dismissLoadingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * 发送短信验证码
	 */
	public void getCodeDate() throws Exception {
		// No loading dialog is shown for this request; it relies on transMobileNo having been set
		// by requestCheckPass.
		String requestString = parseGetCodeRequestJson();
		StringEntity stringEntity = new StringEntityExt(requestString);
		CitizenCardRestClient.post(CardLostReportActivity.this, stringEntity, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

			}
		});
	}

	/**
	 * 检测短信验证码
	 */
	public void checkVcode(String vcodeString) throws Exception {
		// There is no onFinish override here, so the dialog stays open into requestLostReport on
		// success. That method's callbacks then dismiss it; the failure branches here dismiss it
		// themselves.
		showLoadingDialog(this);
		String requestString = parseCheckCodeRequestJson(vcodeString);
		StringEntity stringEntity = new StringEntityExt(requestString);
		CitizenCardRestClient.post(CardLostReportActivity.this, stringEntity, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					JSONObject bodyJson = response.getJSONObject("body");
					// This endpoint's success value is the string "true", not "000000". A missing
					// RTN_CODE defaults to "false" and gives the failure toast.
					String returnCode = bodyJson.has("RTN_CODE") ? bodyJson.getString("RTN_CODE") : "false";
					if ("true".equals(returnCode)) {
						requestLostReport();
					} else {
						Toast.makeText(CardLostReportActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
						dismissLoadingDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A non-JSON error body is routed to the JSON failure overload so the dialog is
				// also closed in that case.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		});
	}

	/**
	 * 市民卡挂失申请
	 */
	public void requestLostReport() throws Exception {
		// Reached only from checkVcode after the server accepted the SMS code.
		String requestString = parseLostReportRequestJson();
		StringEntity stringEntity = new StringEntityExt(requestString);
		CitizenCardRestClient.post(CardLostReportActivity.this, stringEntity, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.e("responseString", "" + response.toString());
				try {
					JSONObject bodyJson = response.getJSONObject("body");
					String returnCode = bodyJson.has("RTN_CODE") ? bodyJson.getString("RTN_CODE") : null;
					// On success, a dialog reports the temporary loss; its button finishes the
					// activity.
					if ("000000".equals(returnCode)) {
						new AlertDialog(CardLostReportActivity.this).builder()
								.setTitle("临时挂失成功")
								.setMsg("有效期：5天，5天后将自动撤销挂失，请尽快办理正式挂失，补办新卡")
								.setPositiveButton("知道了", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								}).show();
					} else {
						String rtnMessage = bodyJson.has("RTN_MSG") ? bodyJson.getString("RTN_MSG") : null;
						String cardMessage = bodyJson.has("BusinessRetMsg") ? bodyJson.getString("BusinessRetMsg") : null;
						String message = rtnMessage != null ? rtnMessage : cardMessage;
						showToastMessage(CardLostReportActivity.this, message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dismissLoadingDialog();
			}

			@Override
			public void onFinish() {
				// Also closes the dialog that checkVcode opened before this chained request.
				super.onFinish();
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * 请求绑卡信息
	 */
	public void requestBindCardDetail() throws Exception {
		// No dialog is shown here; onWindowFocusChanged shows it once the window has focus.
		String requestString = parseBindCardRequestJson();
		StringEntity stringEntity = new StringEntityExt(requestString);
		CitizenCardRestClient.post(CardLostReportActivity.this, stringEntity, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.e("responseString", "" + response.toString());
				try {
					JSONObject bodyObject = response.getJSONObject("body");
					String returnCode = bodyObject.has("RTN_CODE") ? bodyObject.getString("RTN_CODE") : null;
					if ("000000".equals(returnCode)) {
						// Only the first card in CARD_LIST is used. An empty or absent list
						// behaves the same as "no card".
						JSONArray cardList = bodyObject.has("CARD_LIST") ? bodyObject.getJSONArray("CARD_LIST") : null;

						String citizenCardNo = null;
						// 只取列表中的第一张卡
						if (cardList != null && cardList.length() != 0) {
							JSONObject cardObject = cardList.getJSONObject(0);
							citizenCardNo = cardObject.has("CITIZEN_CARD_NO") ? cardObject.getString("CITIZEN_CARD_NO") : null;
							if (cardObject.has("CARD_TYPE")) {
								cardObject.getString("CARD_TYPE");
							}
						}

						// With a bound card, its number is handed to the index panel and the field
						// is made non-focusable. Without one, the forget-password text is shown so
						// the name/ID path stays reachable.
						if (citizenCardNo != null) {
							Log.d("cardlost", "aaaaaaaaa=" + citizenCardNo);
							lostIndexView.hideForgetPasswordText(citizenCardNo);
							lostIndexView.setEditTextFocusable(false);
						} else {
							lostIndexView.showForgetPasswordText();
						}
					} else {
						// On a server-side failure the dialog is closed and loadInitTag cleared,
						// so a later focus gain does not show it.
						dismissLoadingDialog();
						lostIndexView.showForgetPasswordText();
						loadInitTag = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dismissLoadingDialog();
				loadInitTag = false;
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
				// Clearing the tag on finish, whatever the outcome, keeps onWindowFocusChanged
				// from showing a dialog after the request has already ended.
				loadInitTag = false;
			}
		});
	}
}
