/*
 * Runs a card-binding flow inside one ViewAnimator whose children are chosen by the BindCardStep
 * ordinals. The first child takes the holder name and card number; the card number can also come
 * from NFC through onNewIntent. Once both are non-blank, the six-digit pad is cleared and the
 * second child is shown. A full six-digit entry is posted with the name and card, and on success
 * the third child is shown and a captcha is requested under a 120-second resend countdown. A
 * verified captcha triggers the bind request with the saved password, and a confirmation dialog
 * then refreshes the cached account, broadcasts, and finishes the activity.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.alibaba.fastjson.JSON;
import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.bean.AccountBean;
import com.lorvonia.cardforbphc.nfc.NfcHandler;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.account.SPUtil;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.log.DebugLog;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.utils.tdes.PhoneAppDataUtil;
import com.lorvonia.cardforbphc.variable.BroadcastAction;
import com.lorvonia.cardforbphc.variable.Gvariable;
import com.lorvonia.cardforbphc.widget.AlertDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request builders read fields that earlier steps fill in (mPhone, mHolderName, mCityCard,
 * mPassWord). The server calls therefore only make sense in the order the steps run: check card,
 * request captcha, verify captcha, bind, refresh account.
 */
public class BindCardActivity extends BaseNfcCardNoActivity implements
		OnClickListener {
	/**
	 * Ordinals 0, 1 and 2 are used directly as ViewAnimator child indexes, so the enum order must
	 * match the order of the children in the layout.
	 */
	public static enum BindCardStep {
		StepOne, StepTwo, StepThree
	}

	private LinearLayout mBack;
	private ViewAnimator mBindCardSwitcher;
	private EditText mName, mCard;
	private TextView mNextOne;
	private String mHolderName, mCityCard;
	private String mPhone;
	private TextView mTargetPhone;
	private EditText mMsgCaptcha;
	private View countContainer;
	private TextView countTextView;
	private TextView mNext;
	private TextView reSendTextView;

	/**
	 * The six digit boxes in on-screen order; box i shows a dot while mCardPass holds more than i
	 * digits.
	 */
	private ArrayList<TextView> mCardPassWords;
	/**
	 * Digits entered so far, oldest first; setPassWord never lets it grow past six.
	 */
	private ArrayList<String> mCardPass;
	private TextView mCardPass1;
	private TextView mCardPass2;
	private TextView mCardPass3;
	private TextView mCardPass4;
	private TextView mCardPass5;
	private TextView mCardPass6;
	private TextView mNumKey1;
	private TextView mNumKey2;
	private TextView mNumKey3;
	private TextView mNumKey4;
	private TextView mNumKey5;
	private TextView mNumKey6;
	private TextView mNumKey7;
	private TextView mNumKey8;
	private TextView mNumKey9;
	private TextView mNumKey0;
	private LinearLayout mNumKeyd;
	private NumKeyOnClickListener mNumKeyOnClickListener;
	/**
	 * The complete six-digit entry, saved when checkCard is sent and reused by bindCard after the
	 * captcha step succeeds.
	 */
	private String mPassWord = "";
	/**
	 * Value of the "source" extra, set to empty when absent so initShowBindStatus can call
	 * equalsIgnoreCase on it directly.
	 */
	private String _source = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_card);

		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the current countdown so its callbacks no longer change this activity's labels
		// once it is gone.
		mTimeCount.cancel();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Keeps the card number the NFC handler returns for the new intent, and the card-number
		// field is passed to the handler too. nextOne reassigns mCityCard from that field's text
		// when the user continues.
		mCityCard = NfcHandler.getInstance().onCitizenCardHas(intent, mCard);
	}

	private void init() {
		// Order matters: initView adds boxes to mCardPassWords and attaches
		// mNumKeyOnClickListener, and initData is what creates both of them.
		initData();
		initView();
	}

	private void initData() {
		_source = getIntent().getStringExtra("source");
		if (_source == null) {
			_source = "";
		} // init captcha timer
		mCardPass = new ArrayList<String>();
		// The countdown starts as soon as the screen opens, so the resend label stays hidden for
		// the first 120 seconds (120000 ms, ticking every 1000 ms) even before any captcha is
		// requested.
		mTimeCount = new TimeCount(120000, 1000);
		mTimeCount.start();
		mCardPassWords = new ArrayList<TextView>();
		mNumKeyOnClickListener = new NumKeyOnClickListener();
	}

	private void initView() {
		mBack = (LinearLayout) findViewById(R.id.bind_card_back);
		mBack.setOnClickListener(this);
		mBindCardSwitcher = (ViewAnimator) findViewById(R.id.bind_card_switcher);

		mName = (EditText) findViewById(R.id.bind_card_step_one_card_holder_name);
		mCard = (EditText) findViewById(R.id.bind_card_step_one_card_number);
		mNextOne = (TextView) findViewById(R.id.bind_card_step_one_next);
		mNextOne.setOnClickListener(this);

		mTargetPhone = (TextView) findViewById(R.id.bind_card_step_two_target_phone);
		mMsgCaptcha = (EditText) findViewById(R.id.bind_card_step_two_msg_captcha);
		countContainer = findViewById(R.id.bind_card_count_container);
		countTextView = (TextView) findViewById(R.id.bind_card_count_text);
		reSendTextView = (TextView) findViewById(R.id.bind_card_repeat_send);
		mNext = (TextView) findViewById(R.id.bind_card_step_two_next);

		countContainer.setOnClickListener(this);
		mNext.setOnClickListener(this);

		mCardPass1 = (TextView) findViewById(R.id.bind_card_step_three_card_pass_1);
		mCardPass2 = (TextView) findViewById(R.id.bind_card_step_three_card_pass_2);
		mCardPass3 = (TextView) findViewById(R.id.bind_card_step_three_card_pass_3);
		mCardPass4 = (TextView) findViewById(R.id.bind_card_step_three_card_pass_4);
		mCardPass5 = (TextView) findViewById(R.id.bind_card_step_three_card_pass_5);
		mCardPass6 = (TextView) findViewById(R.id.bind_card_step_three_card_pass_6);
		// Added in on-screen order, which setPassWord and delPassWord rely on to fill and empty
		// the dots from left to right.
		mCardPassWords.add(mCardPass1);
		mCardPassWords.add(mCardPass2);
		mCardPassWords.add(mCardPass3);
		mCardPassWords.add(mCardPass4);
		mCardPassWords.add(mCardPass5);
		mCardPassWords.add(mCardPass6);

		mNumKey0 = (TextView) findViewById(R.id.bind_card_step_three_num_key_0);
		mNumKey1 = (TextView) findViewById(R.id.bind_card_step_three_num_key_1);
		mNumKey2 = (TextView) findViewById(R.id.bind_card_step_three_num_key_2);
		mNumKey3 = (TextView) findViewById(R.id.bind_card_step_three_num_key_3);
		mNumKey4 = (TextView) findViewById(R.id.bind_card_step_three_num_key_4);
		mNumKey5 = (TextView) findViewById(R.id.bind_card_step_three_num_key_5);
		mNumKey6 = (TextView) findViewById(R.id.bind_card_step_three_num_key_6);
		mNumKey7 = (TextView) findViewById(R.id.bind_card_step_three_num_key_7);
		mNumKey8 = (TextView) findViewById(R.id.bind_card_step_three_num_key_8);
		mNumKey9 = (TextView) findViewById(R.id.bind_card_step_three_num_key_9);
		mNumKeyd = (LinearLayout) findViewById(R.id.bind_card_step_three_num_key_d);

		// All eleven keys share one listener that dispatches on the view id.
		mNumKey0.setOnClickListener(mNumKeyOnClickListener);
		mNumKey1.setOnClickListener(mNumKeyOnClickListener);
		mNumKey2.setOnClickListener(mNumKeyOnClickListener);
		mNumKey3.setOnClickListener(mNumKeyOnClickListener);
		mNumKey4.setOnClickListener(mNumKeyOnClickListener);
		mNumKey5.setOnClickListener(mNumKeyOnClickListener);
		mNumKey6.setOnClickListener(mNumKeyOnClickListener);
		mNumKey7.setOnClickListener(mNumKeyOnClickListener);
		mNumKey8.setOnClickListener(mNumKeyOnClickListener);
		mNumKey9.setOnClickListener(mNumKeyOnClickListener);
		mNumKeyd.setOnClickListener(mNumKeyOnClickListener);

	}

	@Override
	public void onClick(View v) {
		// Handles back, next on the first child, resend and captcha submit; the digit keys go
		// through NumKeyOnClickListener instead.
		switch (v.getId()) {
		case R.id.bind_card_back:
			// Back from the first child leaves the screen, back from the third returns to the
			// second, and back from the second returns to the first.
			if (mBindCardSwitcher.getDisplayedChild() == BindCardStep.StepOne
					.ordinal()) {
				finishAct();

			} else if (mBindCardSwitcher.getDisplayedChild() == BindCardStep.StepThree
					.ordinal()) {
				mBindCardSwitcher.setDisplayedChild(BindCardStep.StepTwo
						.ordinal());
			} else {
				mBindCardSwitcher.setDisplayedChild(BindCardStep.StepOne
						.ordinal());
			}
			break;
		case R.id.bind_card_step_one_next:
			nextOne();
			break;

		case R.id.bind_card_count_container:
			// The resend label only becomes visible in TimeCount.onFinish, so taps on the
			// container during the countdown do nothing.
			if (reSendTextView.getVisibility() == View.VISIBLE) {
				getCaptcha();
			}
			break;

		case R.id.bind_card_step_two_next:
			verifyCaptcha();
			break;

		default:
			break;
		}
	}

	/**
	 * Steps back to the first child if the second is showing; otherwise closes the screen through
	 * actFinish.
	 */
	private void finishAct() {
		if (mBindCardSwitcher.getDisplayedChild() == BindCardStep.StepTwo
				.ordinal()) {
			mBindCardSwitcher.setDisplayedChild(BindCardStep.StepOne.ordinal());
		} else {
			actFinish();
		}

	}

	/******************************** 校验姓名和市民卡 start ***************************************/
	private void nextOne() {
		// The raw text is stored and only the emptiness checks use the trimmed value, so any
		// surrounding spaces stay in the name and card number sent later.
		mHolderName = mName.getText().toString();
		mCityCard = mCard.getText().toString();
		if (mHolderName.trim().length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入持卡人姓名",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (mCityCard.trim().length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入公租卡号",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Any exception from the check is only printed, and the user stays on the first child.
		try {
			checkNameAndCardNo(mHolderName, mCityCard);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getCheckNameAndCardJson(String userName, String citizenCardNo)
			throws Exception {
		return "";
	}

	private void checkNameAndCardNo(String userName, String citizenCardNo)
			throws Exception {
		getCheckNameAndCardJson(userName, citizenCardNo);

		// Hides the keyboard, then empties all six boxes and the digit list, so every visit to the
		// second child starts from zero digits.
		hideKeyboard();
		// 清除密码输入框中的数字
		for (int i = 0; i < 6; i++) {
			mCardPassWords.get(i).setText("");
		}
		mCardPass.clear();

		mBindCardSwitcher.setDisplayedChild(BindCardStep.StepTwo.ordinal());
	}

	/******************************** 校验姓名和市民卡 end ***************************************/

	/******************************** 获取验证码 及获取验证码倒计时start ***************************************/
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Swaps the countdown for the resend label; onClick checks this label's visibility
			// before requesting a new code.
			countTextView.setVisibility(View.INVISIBLE);
			reSendTextView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			countTextView.setVisibility(View.VISIBLE);
			reSendTextView.setVisibility(View.INVISIBLE);
			// Shows whole seconds left, rounded down: with 119400 ms remaining it displays 119.
			countTextView.setText(millisUntilFinished / 1000 + "");
		}
	}

	/**
	 * Replaced by a fresh instance on each resend; onDestroy cancels whichever instance is
	 * current.
	 */
	private TimeCount mTimeCount;

	/******************************** 获取验证码 及获取验证码倒计时end ***************************************/

	/******************************** 校验验证码 start ***************************************/
	private String getVerifyCaptchaJson(String captcha) throws Exception {
		// Builds {head:{trcd}, body:{MOBILE, VCODE, BUSINESSTYPE}}, using the mPhone that
		// getCaptcha stored when the code was requested.
		JSONObject requestObject = new JSONObject();
		JSONObject head = new JSONObject();
		head.put("trcd", "3003");

		JSONObject body = new JSONObject();
		body.put("MOBILE", mPhone);
		body.put("VCODE", captcha);
		body.put("BUSINESSTYPE", "07");

		requestObject.put("head", head);
		requestObject.put("body", body);
		return requestObject.toString();
	}

	private void verifyCaptcha() {
		String mCaptcha = mMsgCaptcha.getText().toString();
		// The length is checked on the trimmed text, and the trimmed text is what gets sent.
		if (mCaptcha.trim().length() != 6) {
			Toast.makeText(getApplicationContext(), "请输入正确的验证码",
					Toast.LENGTH_SHORT).show();
			return;
		}

		StringEntity entity = null;
		try {
			String json = getVerifyCaptchaJson(mCaptcha.trim());
			DebugLog.d("devtag", json);
			entity = new StringEntityExt(json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		hideKeyboard();
		// On the success path the dialog stays up through the bind request that follows, and
		// bindCard's onFinish is what dismisses it.
		showLoadingDialog(this);
		if (null != entity) {
			CitizenCardRestClient.post(this, entity,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							String responseText = response.toString();
							DebugLog.d("devtag", responseText);
							String result;
							try {
								result = response.getJSONObject("body")
										.getString("RTN_CODE");
								// This call reports a valid code as the string "true" in RTN_CODE,
								// unlike the "000000" checked by the other calls. Only then is the
								// password saved by setPassWord sent to bind.
								if ("true".equals(result)) {
									bindCard(mPassWord);
								} else {
									dismissLoadingDialog();
									Toast.makeText(getApplicationContext(),
											"验证失败", Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								// A body without RTN_CODE is treated the same as a rejected code.
								e.printStackTrace();
								dismissLoadingDialog();
								Toast.makeText(getApplicationContext(),
										"验证失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							dismissLoadingDialog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// Passes plain-text failures to the JSON overload, so the dialog is
							// dismissed on either kind of failure.
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						}

					});
		}
	}

	/**
	 * Hides the soft keyboard for the window holding the captcha field; it is called before the
	 * step change in checkNameAndCardNo and before the verify request.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 强制隐藏键盘
		if (imm != null) {
			imm.hideSoftInputFromWindow(mMsgCaptcha.getWindowToken(), 0);
		}
	}

	/******************************** 校验验证码 end ***************************************/

	/******************************** 获取验证码 start ***************************************/

	private String getCaptchaJson(String phone) throws Exception {
		// Uses the same envelope as the verify request, but the body carries no VCODE.
		JSONObject requestObject = new JSONObject();
		JSONObject head = new JSONObject();
		head.put("trcd", "3002");

		JSONObject body = new JSONObject();
		body.put("MOBILE", phone);
		body.put("BUSINESSTYPE", "07");

		requestObject.put("head", head);
		requestObject.put("body", body);
		return requestObject.toString();
	}

	private void getCaptcha() {
		// 恢复验证码计时
		mTimeCount.cancel();
		// The old timer is cancelled first so two countdowns never write to the same labels; the
		// new one hides resend again for 120 seconds.
		mTimeCount = new TimeCount(120000, 1000);
		mTimeCount.start();

		mPhone = AccountUtil.getMobile(getApplicationContext());
		// Masks the middle of the number by keeping characters 0-2 and 8-10, so the number must
		// have at least 11 characters or substring throws. For 12345678901 the label reads
		// 123*****901.
		String _start = mPhone.substring(0, 3);
		String _end = mPhone.substring(8, 11);
		mTargetPhone.setText(_start + "*****" + _end);
		StringEntity entity = null;
		try {
			String json = getCaptchaJson(mPhone);
			DebugLog.e("devtag", json);
			entity = new StringEntityExt(json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The response is only logged and this call uses no loading dialog, so nothing on screen
		// changes whatever the server answers.
		if (entity != null) {
			CitizenCardRestClient.post(this, entity,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							String responseText = response.toString();
							DebugLog.d("devtag", responseText);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

					});
		}
	}

	/******************************** 获取验证码 end ***************************************/

	/****************************** 设置密码 start ****************************************/
	class NumKeyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Each digit key hands itself to setPassWord, which reads its label; the key with the
			// _d id removes the last digit instead.
			switch (v.getId()) {

			case R.id.bind_card_step_three_num_key_1:
				setPassWord(v);
				break;
			case R.id.bind_card_step_three_num_key_2:
				setPassWord(v);
				break;
			case R.id.bind_card_step_three_num_key_3:
				setPassWord(v);
				break;
			case R.id.bind_card_step_three_num_key_4:
				setPassWord(v);
				break;
			case R.id.bind_card_step_three_num_key_5:
				setPassWord(v);
				break;
			case R.id.bind_card_step_three_num_key_6:
				setPassWord(v);
				break;
			case R.id.bind_card_step_three_num_key_7:
				setPassWord(v);
				break;
			case R.id.bind_card_step_three_num_key_8:
				setPassWord(v);
				break;
			case R.id.bind_card_step_three_num_key_9:
				setPassWord(v);
				break;
			case R.id.bind_card_step_three_num_key_0:
				setPassWord(v);
				break;
			case R.id.bind_card_step_three_num_key_d:
				delPassWord(v);
				break;

			default:
				break;
			}
		}

	}

	public void setPassWord(View view) {

		// Presses after the sixth digit are ignored until clearPassShow or delPassWord shortens
		// the list.
		if (mCardPass.size() < 6) {
			// The digit comes from the pressed key's own text, so the layout labels define what
			// gets entered.
			String pass = ((TextView) view).getText().toString();
			mCardPass.add(pass);
			DebugLog.d("devtag", String.valueOf(mCardPass.size()));

			// UI display turn back the password to dot(圆点)
			for (int i = 0; i < mCardPassWords.size(); i++) {
				// Redraws every box: with three digits entered, boxes 0-2 show the dot and boxes
				// 3-5 are blank.
				if (i < mCardPass.size()) {
					mCardPassWords.get(i).setText(R.string.password_dot);
				} else {
					mCardPassWords.get(i).setText("");
				}
			}

			// The sixth digit sends the check at once; there is no separate confirm step.
			if (mCardPass.size() == 6) {
				String mPass = "";
				for (int i = 0; i < mCardPass.size(); i++) {
					mPass += mCardPass.get(i);
				}

				// Kept for bindCard, which only runs after the captcha step succeeds.
				mPassWord = mPass;
				checkCard(mPass);
			}
		}

	}

	/******************************** 检查密码及市民卡 start *****************************************/

	private String getCheckCardJson(String password) throws Exception {
		// Reads the mobile here because this request runs before getCaptcha has ever set mPhone.
		mPhone = AccountUtil.getMobile(getApplicationContext());
		JSONObject requestObject = new JSONObject();
		JSONObject head = new JSONObject();
		head.put("trcd", "3023");

		JSONObject body = new JSONObject();
		body.put("MOBILE", mPhone);
		body.put("NAME", mHolderName);
		body.put("CITIZEN_CARD_NO", mCityCard);

		// The typed password goes through PhoneAppDataUtil.signServicePassword rather than being
		// sent as entered.
		body.put("SERVER_PASSWORD",
				PhoneAppDataUtil.signServicePassword(password));

		requestObject.put("head", head);
		requestObject.put("body", body);
		return requestObject.toString();
	}

	private void checkCard(String password) {
		StringEntity entity = null;
		try {
			String json = getCheckCardJson(password);
			entity = new StringEntityExt(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Shown before the post; onFinish dismisses it whatever the outcome.
		showLoadingDialog(this);
		if (entity != null) {
			CitizenCardRestClient.post(this, entity,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							String responseText = response.toString();
							DebugLog.d("devtag", responseText);
							JSONObject jsonObject;
							try {
								dismissLoadingDialog();
								jsonObject = response.getJSONObject("body");
								String RTN_CODE = jsonObject
										.getString("RTN_CODE");
								String RTN_MSG = jsonObject
										.getString("RTN_MSG");
								// "000000" means accepted: the third child is shown and the
								// captcha is requested, which also restarts the countdown.
								if ("000000".equals(RTN_CODE)) {
									dismissLoadingDialog();
									mBindCardSwitcher
											.setDisplayedChild(BindCardStep.StepThree
													.ordinal());
									getCaptcha();

								} else if ("112018".equals(RTN_CODE)) {
									// This code gets a fixed message asking the user to re-enter
									// the card service password; any other code shows the server's
									// RTN_MSG instead.
									dismissLoadingDialog();
									Toast.makeText(getApplicationContext(),
											"卡服务密码错误，请重新输入",
											Toast.LENGTH_SHORT).show();
									// Both rejection paths clear the pad so the user types all six
									// digits again.
									clearPassShow();

								} else {
									dismissLoadingDialog();
									showToastMessage(getApplicationContext(),
											RTN_MSG);
									clearPassShow();
								}

							} catch (JSONException e) {
								// A malformed body is only logged. onFinish still closes the
								// dialog, but the six digits stay in place and further digit
								// presses are ignored until delete removes one.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							dismissLoadingDialog();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							dismissLoadingDialog();
						}

					});
		}
	}

	/**
	 * Empties the digit list and every box, returning the pad to its starting state after a
	 * rejected password.
	 */
	public void clearPassShow() {
		for (int i = 0; i < mCardPassWords.size(); i++) {
			mCardPass.clear();
			mCardPassWords.get(i).setText("");
		}

	}

	/******************************** 检查密码及市民卡 end *****************************************/

	public void delPassWord(View view) {
		// Does nothing when no digit has been entered.
		if (mCardPass.size() > 0) {
			// Drops the most recent digit, then redraws so the dots shrink from the right.
			mCardPass.remove(mCardPass.size() - 1);
			DebugLog.d("devtag", String.valueOf(mCardPass.size()));
			// UI display turn back the password to dot(原点)
			for (int i = 0; i < mCardPassWords.size(); i++) {
				if (i < mCardPass.size()) {
					mCardPassWords.get(i).setText(R.string.password_dot);
				} else {
					mCardPassWords.get(i).setText("");
				}
			}
		}
	}

	/****************************** 设置密码 end ****************************************/

	/****************************** 绑定市民卡 start ****************************************/
	private String getBindCardJson(String password) throws Exception {

		// Sends the check-card fields plus the account token, with the mPhone that
		// getCheckCardJson and getCaptcha stored earlier.
		String mToken = AccountUtil.getToken(getApplicationContext());

		JSONObject requestObject = new JSONObject();
		JSONObject head = new JSONObject();
		head.put("trcd", "3004");

		JSONObject body = new JSONObject();
		body.put("MOBILE", mPhone);
		body.put("TOKEN", mToken);
		body.put("NAME", mHolderName);
		body.put("CITIZEN_CARD_NO", mCityCard);
		body.put("SERVER_PASSWORD",
				PhoneAppDataUtil.signServicePassword(password));

		requestObject.put("head", head);
		requestObject.put("body", body);
		return requestObject.toString();
	}

	/**
	 * Runs while the loading dialog from verifyCaptcha is still showing; this call's onFinish
	 * dismisses it.
	 */
	private void bindCard(String password) {
		StringEntity entity = null;
		try {
			String json = getBindCardJson(password);
			entity = new StringEntityExt(json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (entity != null) {
			CitizenCardRestClient.post(this, entity,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							String responseText = response.toString();
							DebugLog.d("devtag", responseText);
							JSONObject jsonObject;
							try {
								jsonObject = response.getJSONObject("body");
								String RTN_CODE = jsonObject
										.getString("RTN_CODE");
								String RTN_MSG = jsonObject
										.getString("RTN_MSG");
								// On success the in-memory account is marked bound with flag and
								// level "1" and the holder's name, before any refresh from the
								// server.
								if ("000000".equals(RTN_CODE)) {
									// 绑定成功
									Gvariable.AccountBean.setBflag("1");
									Gvariable.AccountBean.setLevel("1");
									Gvariable.AccountBean.setName(mHolderName);
									// The server message becomes the dialog title, and confirming
									// it fetches fresh account info.
									showUpdateDialog(RTN_MSG);

								} else {
									showToastMessage(getApplicationContext(),
											RTN_MSG);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							dismissLoadingDialog();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							dismissLoadingDialog();
						}

					});
		}
	}
	/****************************** 绑定市民卡 end ****************************************/

	public void showUpdateDialog(String RTN_MSG) {
		// The positive button starts getAccountInfo, whose success path ends by finishing this
		// screen.
		new AlertDialog(this).builder().setTitle(RTN_MSG)
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						getAccountInfo();
					}
				}).show();
	}

	/****************************** 获取账户信息并更新本地缓存 *****/
	private void getAccountInfo() {
		// Reads the mobile and token fresh from AccountUtil rather than using mPhone.
		String mobile = AccountUtil.getMobile(getApplicationContext());
		String token = AccountUtil.getToken(getApplicationContext());

		StringEntity entity = null;
		try {
			String json = getAccountInfoJson(mobile, token);
			entity = new StringEntityExt(json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (entity != null) {
			CitizenCardRestClient.post(this, entity,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							String responseText = response.toString();
							// Turns the percent-encoded slash and colon (%2F, %3A) back into / and
							// : before the text is cached and parsed.
							String jsonInfo = responseText.replaceAll(
									"\\%2F", "/").replaceAll("\\%3A", ":");
							DebugLog.d("devtag", jsonInfo);

							// Cached under Account/accountinfo before RTN_CODE is checked, so an
							// error response is stored as well.
							SPUtil.putString(getApplicationContext(), "Account",
									"accountinfo", jsonInfo);

							// Parsed again with fastjson, whose getString returns null for an
							// absent key; each field below falls back to an empty string in that
							// case.
							com.alibaba.fastjson.JSONObject object = JSON
									.parseObject(jsonInfo).getJSONObject(
											"body");
							String RTN_CODE = object.getString("RTN_CODE");
							String RTN_MSG = object.getString("RTN_MSG");

							if ("000000".equals(RTN_CODE)) {

								String rdate = (object.getString("REGISTER_DATE") == null ? ""
										: object.getString("REGISTER_DATE"));
								String bflag = (object.getString("BIND_FLAG") == null ? ""
										: object.getString("BIND_FLAG"));
								String name = (object.getString("NAME") == null ? ""
										: object.getString("NAME"));
								String level = (object.getString("USER_LEVEL") == null ? ""
										: object.getString("USER_LEVEL"));
								String mobile = (object
										.getString("MOBILE") == null ? ""
										: object.getString("MOBILE"));
								String photourl = (object
										.getString("PHOTO_URL") == null ? ""
										: object.getString("PHOTO_URL"));
								String photoName = (object
										.getString("PHOTO_NAME") == null ? ""
										: object.getString("PHOTO_NAME"));

								// Replaces the bean updated in bindCard with the account as the
								// server now reports it.
								Gvariable.AccountBean = new AccountBean(rdate,
										bflag, name, level, mobile, photourl,
										photoName);
								DebugLog.d("devtag",
										Gvariable.AccountBean.toString());

							} else {
								showToastMessage(getApplicationContext(),
										RTN_MSG);

							}
							// Runs for any RTN_CODE: the ActivityFinsh broadcast is sent, the
							// follow-up screen is chosen, and this activity closes.
							Intent intent = new Intent(
									BroadcastAction.ActivityFinsh);
							sendBroadcast(intent);
							initShowBindStatus();
							finish();

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							dismissLoadingDialog();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							dismissLoadingDialog();
						}

					});
		}

	}

	/**
	 * Builds the same head/body envelope, with a body of only MOBILE and TOKEN.
	 */
	private String getAccountInfoJson(String mobile, String token)
			throws Exception {
		JSONObject requestObject = new JSONObject();
		JSONObject head = new JSONObject();
		head.put("trcd", "3017");

		JSONObject body = new JSONObject();
		body.put("MOBILE", mobile);
		body.put("TOKEN", token);

		requestObject.put("head", head);
		requestObject.put("body", body);
		return requestObject.toString();
	}

	/**
	 * A source of "service" in any letter case gets a CARD_SERVICE_CHANGE_TAB broadcast. Every
	 * other value, including the empty default, opens MyWalletBindedActivity.
	 */
	public void initShowBindStatus() {
		if (_source.equalsIgnoreCase("service")) {
			Intent broadCastIntent = new Intent("CARD_SERVICE_CHANGE_TAB");
			sendBroadcast(broadCastIntent);
		} else {
			// mine
			Intent intent = new Intent(getApplicationContext(),
					MyWalletBindedActivity.class);
			startActivity(intent);
		}
	}

}
