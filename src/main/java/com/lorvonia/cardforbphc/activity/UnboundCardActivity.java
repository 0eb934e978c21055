/*
 * Lets the user unbind a citizen card by typing a six-digit service password on an on-screen
 * number pad. NumKeyOnClickListener sends digit keys to setPassWord and the delete key to
 * delPassWord, which keep the mCardPass list and the six mask views in step. When the sixth digit
 * arrives, unboundCard builds a trcd 3005 request from the stored mobile and token, the CardBean's
 * card number and the signed password, then posts it. Return code 000000 resets the shared account
 * bean, broadcasts a finish action and opens MyWalletUnBindActivity; 112018 clears the entry for a
 * retry.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.bean.CardBean;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.log.DebugLog;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.utils.tdes.PhoneAppDataUtil;
import com.lorvonia.cardforbphc.variable.BroadcastAction;
import com.lorvonia.cardforbphc.variable.Gvariable;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UnboundCardActivity extends BaseNfcCardNoActivity implements View.OnClickListener {

	private LinearLayout mBack;
	private LinearLayout mNumKeyd;
	/**
	 * Digits entered so far, in entry order; its size (0 to 6) decides how many of the mask views
	 * show a dot.
	 */
	private ArrayList<String> mCardPass;
	/**
	 * The six mask views in display order; the index in this list is matched against the digit
	 * count.
	 */
	private ArrayList<TextView> mCardPassWords;
	private NumKeyOnClickListener mNumKeyOnClickListener;
	private TextView mCardPass1, mCardPass2, mCardPass3, mCardPass4, mCardPass5, mCardPass6;
	private TextView mNumKey0, mNumKey1, mNumKey2, mNumKey3, mNumKey4, mNumKey5, mNumKey6, mNumKey7, mNumKey8, mNumKey9;
	private CardBean mCardBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_unbound);
		init();
	}

	/**
	 * prepData and initData must run before initView, because initView fills mCardPassWords and
	 * attaches mNumKeyOnClickListener, which initData creates.
	 */
	private void init() {
		prepData();
		initData();
		initView();
	}

	private void prepData() {
		// The card passed in by the caller; getUnboundCardJson reads its card number, so this
		// extra is required before six digits are entered.
		mCardBean = (CardBean) getIntent().getSerializableExtra("CardBean");
	}

	private void initData() {
		mCardPass = new ArrayList<>();
		mCardPassWords = new ArrayList<>();
		mNumKeyOnClickListener = new NumKeyOnClickListener();
	}

	private void initView() {
		mBack = (LinearLayout) findViewById(R.id.unbound_card_back);
		mBack.setOnClickListener(this);
		mCardPass1 = (TextView) findViewById(R.id.unbound_card_pass_1);
		mCardPass2 = (TextView) findViewById(R.id.unbound_card_pass_2);
		mCardPass3 = (TextView) findViewById(R.id.unbound_card_pass_3);
		mCardPass4 = (TextView) findViewById(R.id.unbound_card_pass_4);
		mCardPass5 = (TextView) findViewById(R.id.unbound_card_pass_5);
		mCardPass6 = (TextView) findViewById(R.id.unbound_card_pass_6);
		mCardPassWords.add(mCardPass1);
		mCardPassWords.add(mCardPass2);
		mCardPassWords.add(mCardPass3);
		mCardPassWords.add(mCardPass4);
		mCardPassWords.add(mCardPass5);
		mCardPassWords.add(mCardPass6);
		
		mNumKey0 = (TextView) findViewById(R.id.unbound_card_num_key_0);
		mNumKey1 = (TextView) findViewById(R.id.unbound_card_num_key_1);
		mNumKey2 = (TextView) findViewById(R.id.unbound_card_num_key_2);
		mNumKey3 = (TextView) findViewById(R.id.unbound_card_num_key_3);
		mNumKey4 = (TextView) findViewById(R.id.unbound_card_num_key_4);
		mNumKey5 = (TextView) findViewById(R.id.unbound_card_num_key_5);
		mNumKey6 = (TextView) findViewById(R.id.unbound_card_num_key_6);
		mNumKey7 = (TextView) findViewById(R.id.unbound_card_num_key_7);
		mNumKey8 = (TextView) findViewById(R.id.unbound_card_num_key_8);
		mNumKey9 = (TextView) findViewById(R.id.unbound_card_num_key_9);
		mNumKeyd = (LinearLayout) findViewById(R.id.unbound_card_num_key_d);
		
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

	/**
	 * 清空原密码显示框
	 */
	public void clearPassShow() {
		// Empties the digit list and blanks each mask view, so the next entry starts again from
		// zero digits.
		for (int i = 0; i < mCardPassWords.size(); i++) {
			mCardPass.clear();// 密码List也需要清空
			mCardPassWords.get(i).setText("");
		}
	}

	/**
	 * 删除密码
	 */
	public void delPassWord(View v) {
		// Does nothing when no digits are entered. Otherwise it drops the last digit and redraws:
		// with 3 digits, removing one leaves 2, so views 0 and 1 show dots and views 2 to 5 are
		// blank.
		if (mCardPass.size() > 0) {
			mCardPass.remove(mCardPass.size() - 1);
			DebugLog.d("appdebug", String.valueOf(mCardPass.size()));
			for (int i = 0; i < mCardPassWords.size(); i++) {
				if (i < mCardPass.size()) {
					mCardPassWords.get(i).setText(R.string.password_dot);
				} else {
					mCardPassWords.get(i).setText("");
				}
			}
		}
	}

	/**
	 * 新密码输入
	 */
	public void setPassWord(View v) {
		// A seventh or later press is ignored; the digit is taken from the pressed key's own text,
		// so each key view's label must be its digit.
		if (mCardPass.size() < 6) {
			String pass = ((TextView) v).getText().toString();
			mCardPass.add(pass);
			DebugLog.d("appdebug", String.valueOf(mCardPass.size()));
			for (int i = 0; i < mCardPassWords.size(); i++) {
				if (i < mCardPass.size()) {
					mCardPassWords.get(i).setText(R.string.password_dot);
				} else {
					mCardPassWords.get(i).setText("");
				}
			}
			// 判断是否6位密码输入完毕
			if (mCardPass.size() == 6) {
				// Digits are joined in entry order (keys 1, 2, 3, 4, 5, 6 give "123456") and sent
				// right away; the list stays full, so extra key presses are ignored until delete
				// or clearPassShow runs.
				String mPass = "";
				for (int i = 0; i < mCardPass.size(); i++) {
					mPass += mCardPass.get(i);
				}
				unboundCard(mPass);
			}
		}
	}

	/**
	 * Any exception from building the JSON or signing the password goes up to unboundCard, which
	 * catches it and then sends nothing.
	 */
	private String getUnboundCardJson(String pass) throws Exception {
		String mPhone = AccountUtil.getMobile(getApplicationContext());
		String mToken = AccountUtil.getToken(getApplicationContext());
		String mCityCard = mCardBean.getCardNo();
		JSONObject requestObject = new JSONObject();
		JSONObject head = new JSONObject();
		head.put("trcd", "3005");
		JSONObject body = new JSONObject();
		body.put("MOBILE", mPhone);
		body.put("TOKEN", mToken);
		body.put("CITIZEN_CARD_NO", mCityCard);
		// The password goes into the request only after signServicePassword has transformed it,
		// not as typed.
		body.put("SERVER_PASSWORD", PhoneAppDataUtil.signServicePassword(pass));
		requestObject.put("head", head);
		requestObject.put("body", body);
		return requestObject.toString();
	}
	
	private void unboundCard(String pass) {
		StringEntity entity = null;
		try {
			String json = getUnboundCardJson(pass);
			entity = new StringEntityExt(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If building the request failed, entity is still null, so no loading dialog is shown and
		// no request is posted.
		if (entity != null) {
			// 成功获取实体
			showLoadingDialog(this);
			// The loading dialog is dismissed in onFinish after success or failure, and onFailure
			// also dismisses it.
			CitizenCardRestClient.post(this, entity, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					String s = response.toString();
					DebugLog.d("appdebug", s);
					try {
						JSONObject object = response.getJSONObject("body");
						String RTN_CODE = object.getString("RTN_CODE");
						if ("000000".equals(RTN_CODE)) {
							// 成功解绑
							Toast.makeText(getApplicationContext(), "解绑成功", Toast.LENGTH_SHORT).show();
							// Resets bind flag, level and name on the shared Gvariable.AccountBean
							// after a successful unbind.
							Gvariable.AccountBean.setBflag("0");
							Gvariable.AccountBean.setLevel("0");
							Gvariable.AccountBean.setName("");
							
							//发送关闭其他Activity广播
							Intent intent = new Intent(BroadcastAction.ActivityFinsh);;
							// The ActivityFinsh broadcast goes out before the wallet-bind screen
							// starts and this activity finishes.
							sendBroadcast(intent);
							//跳转至钱包绑定activity
							Intent intentBind = new Intent(UnboundCardActivity.this, MyWalletUnBindActivity.class);
							startActivity(intentBind);
							finish();
						}
						else if("112018".equals(RTN_CODE))
						{
							// 卡服务密码错误
							Toast.makeText(getApplicationContext(), "卡服务密码错误，请重新输入", Toast.LENGTH_SHORT).show();
							// Only this code clears the entered digits for another try; any other
							// non-success code only shows a toast.
							clearPassShow();
						}
						else {
							// 解绑错误
							Toast.makeText(getApplicationContext(), "公租卡解绑失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A reply with no body or no RTN_CODE lands here and only prints the stack
						// trace.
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unbound_card_back:
			actFinish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends each of the ten digit keys to setPassWord and the delete area to delPassWord; any
	 * other id is ignored.
	 */
	class NumKeyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			int id = v.getId();
			switch (id) {
			case R.id.unbound_card_num_key_0:
				setPassWord(v);
				break;
			case R.id.unbound_card_num_key_1:
				setPassWord(v);
				break;
			case R.id.unbound_card_num_key_2:
				setPassWord(v);
				break;
			case R.id.unbound_card_num_key_3:
				setPassWord(v);
				break;
			case R.id.unbound_card_num_key_4:
				setPassWord(v);
				break;
			case R.id.unbound_card_num_key_5:
				setPassWord(v);
				break;
			case R.id.unbound_card_num_key_6:
				setPassWord(v);
				break;
			case R.id.unbound_card_num_key_7:
				setPassWord(v);
				break;
			case R.id.unbound_card_num_key_8:
				setPassWord(v);
				break;
			case R.id.unbound_card_num_key_9:
				setPassWord(v);
				break;
			case R.id.unbound_card_num_key_d:
				delPassWord(v);
				break;

			default:
				break;
			}

		}

	}

}
