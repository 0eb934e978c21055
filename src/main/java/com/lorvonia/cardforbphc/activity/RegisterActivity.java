/*
 * Runs a three-page phone sign-up. Page one checks that the number is not yet registered (trcd
 * 3026), then sends an SMS code (3002) and moves to page two. Page two verifies the six-character
 * code (3003) and moves to page three, which posts the hashed password (3001). Each request is a
 * JSON object with a head holding trcd and a body holding the fields, posted through
 * CitizenCardRestClient. The step enum's ordinal is the ViewAnimator child index, so enum order
 * must match the layout's page order.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.log.DebugLog;
import com.lorvonia.cardforbphc.utils.md5.Str2MD5;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.widget.AlertDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseNfcCardNoActivity implements
		View.OnClickListener {

	public static enum RegisterStep {
		StepOne, StepTwo, StepThree;
	}

	/**
	 * Static, so every instance shares it. initData resets it to StepOne each time the screen is
	 * created.
	 */
	public static RegisterStep mCurrentRegisterStep = RegisterStep.StepOne;
	private LinearLayout mBack;
	private ViewAnimator mRegisterSwitcher;
	/**
	 * Overlay shown while the 3026, 3001 and 3003 requests run. Every response path of those calls
	 * hides it again. The 3002 send never shows it.
	 */
	private LinearLayout mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
	}

	private void init() {
		initData();
		initView();
	}

	private void initData() {
		mCurrentRegisterStep = RegisterStep.StepOne;
		// 120000 ms total with 1000 ms ticks gives a 120-second countdown. It is only created
		// here; getCaptcha starts it.
		mTimeCount = new TimeCount(120000, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks, so onTick and onFinish stop updating views after the
		// activity is destroyed.
		mTimeCount.cancel();
	}

	private EditText mPhoneNum;
	private TextView mGetCaptcha;
	private ImageView mReaded;
	private TextView mAgreement;
	private TextView mLogin;

	private View registerContainer;
	private TextView registerCountTextView;
	private TextView registerResendTextView;

	private TextView mNext;
	private TextView mTargetPhone;
	private EditText mMsgCaptcha;

	private EditText mPassWord;
	private EditText mConfirm;
	private TextView mRegister;
	
	private void initView() {
		mRegisterSwitcher = (ViewAnimator) findViewById(R.id.register_switcher);
		mLoading = (LinearLayout) findViewById(R.id.register_loading);

		mBack = (LinearLayout) findViewById(R.id.register_back);
		mBack.setOnClickListener(this);

		mPhoneNum = (EditText) findViewById(R.id.register_step_one_phone_num);
		mGetCaptcha = (TextView) findViewById(R.id.register_step_one_get_captcha);
		mReaded = (ImageView) findViewById(R.id.register_readed);
		// mIsRead starts true, so the agreement box starts checked.
		if (mIsRead) {
			mReaded.setImageResource(R.drawable.register_checkbox_checked);
		} else {
			mReaded.setImageResource(R.drawable.register_checkbox_uncheck);
		}
		mAgreement = (TextView) findViewById(R.id.register_agreement);
		mLogin = (TextView) findViewById(R.id.register_step_one_login);
		mGetCaptcha.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mReaded.setOnClickListener(this);
		mAgreement.setOnClickListener(this);

		mTargetPhone = (TextView) findViewById(R.id.register_step_two_target_phone);
		mMsgCaptcha = (EditText) findViewById(R.id.register_step_two_msg_captcha);
		registerContainer = findViewById(R.id.register_count_container);
		registerCountTextView = (TextView) findViewById(R.id.register_count_text);
		registerResendTextView = (TextView) findViewById(R.id.register_repeat_send);
		registerContainer.setOnClickListener(this);
		mNext = (TextView) findViewById(R.id.register_step_two_next);
		mNext.setOnClickListener(this);

		mPassWord = (EditText) findViewById(R.id.register_step_three_password);
		mConfirm = (EditText) findViewById(R.id.register_step_three_confirm);
		mRegister = (TextView) findViewById(R.id.register_step_three_register);
		mRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back:
			// Back from page two returns to page one. From page one or page three it closes the
			// screen, so page three cannot step back to page two.
			if (mCurrentRegisterStep == RegisterStep.StepTwo) {
				mCurrentRegisterStep = RegisterStep.StepOne;
				mRegisterSwitcher.setDisplayedChild(RegisterStep.StepOne
						.ordinal());
			} else {
				actFinish();
			}
			break;
		case R.id.register_step_one_get_captcha:
			isPhoneRegisted();
			break;
		case R.id.register_step_one_login:
			finish();
			break;
		case R.id.register_readed:
			changeAgreementStatus();
			break;
		case R.id.register_agreement:
			viewAgreement();
			break;
		case R.id.register_count_container:
			// The counter area only resends after TimeCount has finished and made the resend text
			// visible. Taps during the countdown do nothing.
			if (registerResendTextView.getVisibility() == View.VISIBLE) {
				getCaptcha();
			}
			break;
		case R.id.register_step_two_next:
			verifyCaptcha();
			break;
		case R.id.register_step_three_register:
			register();
			break;
		default:
			break;
		}
	}

	private TimeCount mTimeCount;

	// 3026
	private String getIsPhoneRegistedJson(String phone) throws Exception {
		// Produces a request shaped like {"head":{"trcd":"3026"},"body":{"MOBILE":phone}}. The
		// other builders follow the same head and body layout.
		JSONObject requestObject = new JSONObject();
		JSONObject head = new JSONObject();
		head.put("trcd", "3026");
		JSONObject body = new JSONObject();
		body.put("MOBILE", phone);
		requestObject.put("head", head);
		requestObject.put("body", body);
		return requestObject.toString();
	}

	/**
	 * Set only in isPhoneRegisted after the length check. getCaptcha, getVerifyCaptchaJson and
	 * getRegisterJson all read it, so every later step depends on page one having run.
	 */
	private String phone;

	private void isPhoneRegisted() {

		// The agreement box must be ticked first. The number must then be exactly 11 characters,
		// with no check that they are digits.
		if (!mIsRead) {
			Toast.makeText(getApplicationContext(), "请勾选我已阅读", Toast.LENGTH_SHORT).show();
		} else {
			phone = mPhoneNum.getText().toString();
			if (phone.length() != 11) {
				Toast.makeText(getApplicationContext(), "请输入正确的手机号",
						Toast.LENGTH_SHORT).show();
			} else {
				// The entity stays null if building the JSON or the entity throws. In that case no
				// request is sent and the overlay is never shown.
				StringEntity entity = null;

				try {
					String json = getIsPhoneRegistedJson(phone);
					
					DebugLog.e("regdebug", json);

					entity = new StringEntityExt(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (entity != null) {
					mLoading.setVisibility(View.VISIBLE);
					CitizenCardRestClient.post(getApplicationContext(), entity,
							new JsonHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									String s = response.toString();
									DebugLog.d("regdebug", "" + s);
									try {
										JSONObject body = response
												.getJSONObject("body");
										String RTN_CODE = body
												.getString("RTN_CODE");
										// "000000" means the number is free, and only then does
										// getCaptcha run. Any other code shows the
										// already-registered toast, and a body without RTN_CODE
										// just hides the overlay.
										if ("000000".equals(RTN_CODE)) {
											// 手机号未被注册，获取验证码
											mLoading.setVisibility(View.GONE);
											getCaptcha();
										} else {
											mLoading.setVisibility(View.GONE);
											Toast.makeText(
													getApplicationContext(),
													"您输入的手机码已经注册，请更换其他手机号码重试。", Toast.LENGTH_SHORT)
													.show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										mLoading.setVisibility(View.GONE);
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									super.onFailure(statusCode, headers,
											throwable, errorResponse);
									mLoading.setVisibility(View.GONE);
									Toast.makeText(getApplicationContext(),
											"手机号注册验证失败", Toast.LENGTH_SHORT)
											.show();
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, String responseString,
										Throwable throwable) {
									// This String overload fires when the error body is not JSON.
									// It forwards with a null JSONObject so both failure kinds
									// share one cleanup. The cast selects the JSONObject overload.
									onFailure(statusCode, headers, throwable, (JSONObject) null);
								}

							});
				}
			}
		}
	}

	/**
	 * Toggled by changeAgreementStatus. isPhoneRegisted refuses to proceed while it is false.
	 */
	private boolean mIsRead = true;

	private void changeAgreementStatus() {
		if (mIsRead) {
			mIsRead = false;
			mReaded.setImageResource(R.drawable.register_checkbox_uncheck);
		} else {
			mIsRead = true;
			mReaded.setImageResource(R.drawable.register_checkbox_checked);
		}
	}

	private void viewAgreement() {
		Intent intent = new Intent(getApplicationContext(),
				RegAgreementActivity.class);
		startActivity(intent);
	}

	/**
	 * The password argument is already the Str2MD5.MD5 result, and MOBILE comes from the phone
	 * field set on page one.
	 */
	private String getRegisterJson(String password) throws Exception {
		JSONObject requestObject = new JSONObject();
		JSONObject head = new JSONObject();
		head.put("trcd", "3001");
		JSONObject body = new JSONObject();
		body.put("MOBILE", phone);
		body.put("PASSWORD", password);
		requestObject.put("head", head);
		requestObject.put("body", body);
		return requestObject.toString();
	}

	private void register() {
		String password = mPassWord.getText().toString();
		String mconfirm = mConfirm.getText().toString();
		// The length test counts the trimmed text, so "   abc" trims to 3 characters and is
		// rejected. The untrimmed text is what gets compared and hashed.
		if (password.trim().length() < 6) {
			Toast.makeText(getApplicationContext(), "至少6任意字符",
					Toast.LENGTH_SHORT).show();
		} else {
			if (password.equals(mconfirm)) {
				// The request carries this hash in place of the typed password.
				String md5pass = Str2MD5.MD5(password);
				StringEntity entity = null;

				try {
					String json = getRegisterJson(md5pass);
					entity = new StringEntityExt(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (entity != null) {
					mLoading.setVisibility(View.VISIBLE);
					CitizenCardRestClient.post(getApplicationContext(), entity,
							new JsonHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {

									String s = response.toString();
									DebugLog.d("regdebug", "" + s);
									try {
										JSONObject body = response
												.getJSONObject("body");
										String result = body
												.getString("RTN_CODE");
										final String RTN_MSG = body
												.optString("RTN_MSG", null);
										// On "000000" a dialog confirms success, and its button
										// closes the activity. Any other code shows the server's
										// RTN_MSG text via showToastMessage.
										if ("000000".equals(result)) {
											mLoading.setVisibility(View.GONE);
											new AlertDialog(RegisterActivity.this).builder()
													.setTitle("注册成功", null)
													.setPositiveButton("确定",
															new View.OnClickListener() {

																@Override
																public void onClick(
																		View v) {
																	finish();
																}
															}).show();
										} else {
											mLoading.setVisibility(View.GONE);
											showToastMessage(
													getApplicationContext(),
													RTN_MSG);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										mLoading.setVisibility(View.GONE);
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									super.onFailure(statusCode, headers,
											throwable, errorResponse);
									// Failure here only hides the overlay. Unlike the 3026 call,
									// it shows no toast.
									mLoading.setVisibility(View.GONE);
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, String responseString,
										Throwable throwable) {
									// Forwards non-JSON failures to the JSONObject overload so the
									// overlay is hidden in both cases.
									onFailure(statusCode, headers, throwable, (JSONObject) null);
								}

							});
				}
			} else {
				Toast.makeText(getApplicationContext(), "两次密码输入不一致",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	// 3003
	private String getVerifyCaptchaJson(String captcha) throws Exception {
		JSONObject requestObject = new JSONObject();
		JSONObject head = new JSONObject();
		head.put("trcd", "3003");
		JSONObject body = new JSONObject();
		// Sends the same MOBILE and BUSINESSTYPE "01" as the 3002 request, plus the typed code.
		body.put("MOBILE", phone);
		body.put("VCODE", captcha);
		body.put("BUSINESSTYPE", "01");
		requestObject.put("head", head);
		requestObject.put("body", body);
		return requestObject.toString();
	}

	private String captcha;

	private void verifyCaptcha() {
		captcha = mMsgCaptcha.getText().toString();

		// Exactly six characters are needed before any request is made.
		if (captcha.length() != 6) {
			Toast.makeText(getApplicationContext(), "请输入正确的验证码",
					Toast.LENGTH_SHORT).show();
		} else {
			StringEntity entity = null;

			try {
				String json = getVerifyCaptchaJson(captcha);
				DebugLog.d("regdebug", json);
				entity = new StringEntityExt(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (entity != null) {
				mLoading.setVisibility(View.VISIBLE);
				CitizenCardRestClient.post(getApplicationContext(), entity,
						new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								String s = response.toString();
								DebugLog.d("regdebug", "" + s);
								try {
									JSONObject body = response
											.getJSONObject("body");
									String result = body.getString("RTN_CODE");
									// This call treats an RTN_CODE of "true" as success, where
									// 3026 and 3001 use "000000". Only then does the animator move
									// to page three.
									if ("true".equals(result)) {
										mLoading.setVisibility(View.GONE);
										mCurrentRegisterStep = RegisterStep.StepThree;
										mRegisterSwitcher
												.setDisplayedChild(mCurrentRegisterStep
														.ordinal());
									} else {
										mLoading.setVisibility(View.GONE);
										Toast.makeText(getApplicationContext(),
												"验证失败", Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									mLoading.setVisibility(View.GONE);
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								mLoading.setVisibility(View.GONE);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								// Non-JSON failures are forwarded with a null JSONObject so the
								// overlay is hidden either way.
								onFailure(statusCode, headers, throwable, (JSONObject) null);
							}

						});
			}
		}

	}

	// 3002
	private String getCaptchaJson(String phone) throws Exception {
		JSONObject requestObject = new JSONObject();
		JSONObject head = new JSONObject();
		head.put("trcd", "3002");
		JSONObject body = new JSONObject();
		body.put("MOBILE", phone);
		body.put("BUSINESSTYPE", "01");
		requestObject.put("head", head);
		requestObject.put("body", body);
		return requestObject.toString();
	}

	private void getCaptcha() {

		// Page two is shown and the countdown restarted before the request goes out, so the UI
		// moves on even if the send fails. A failure only shows a toast.
		mCurrentRegisterStep = RegisterStep.StepTwo;
		mRegisterSwitcher.setDisplayedChild(mCurrentRegisterStep.ordinal());
		// The old timer is cancelled before it is replaced, so two timers never drive the same
		// views.
		mTimeCount.cancel();
		mTimeCount = new TimeCount(120000, 1000);
		mTimeCount.start();

		// Masks the middle digits. For 13812345678, substring(0, 3) is 138 and substring(8) is
		// 678, so it shows 138*****678. This relies on phone being 11 characters, which
		// isPhoneRegisted enforced.
		String _start = phone.substring(0, 3);
		String _end = phone.substring(8, phone.length());
		mTargetPhone.setText(_start + "*****" + _end);

		StringEntity entity = null;

		try {
			String json = getCaptchaJson(phone);
			DebugLog.e("regdebug", json);
			entity = new StringEntityExt(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (entity != null) {
			// No overlay is shown for this call. Success only logs the response and does not read
			// its result code.
			CitizenCardRestClient.post(getApplicationContext(), entity,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							String s = response.toString();
							DebugLog.d("regdebug", "" + s);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Toast.makeText(getApplicationContext(),
									"验证码发送失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						}

					});
		}
	}

	/**
	 * Countdown that drives the resend control on page two. Ticks show the seconds left and hide
	 * the resend text, and finishing swaps the two.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// After 120 s the count is hidden and the resend text shown, which opens the resend
			// branch in onClick.
			registerCountTextView.setVisibility(View.INVISIBLE);
			registerResendTextView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			registerCountTextView.setVisibility(View.VISIBLE);
			registerResendTextView.setVisibility(View.INVISIBLE);
			// Shows whole seconds left, truncated, so 119600 ms shows 119.
			registerCountTextView.setText(millisUntilFinished / 1000 + "");
		}
	}
}
