/*
 * Collects name, ID number and service password for the forgotten-password step of card loss
 * reporting. Tapping the get-code button runs checkFormat. Only when every field passes does it
 * mark the page type "FORGET" on the host activity and ask it to request a check. The getters let
 * that activity read the raw field texts afterwards. The view must be created with a
 * CardLostReportActivity as its context, since the click handler casts to it.
 */
package com.lorvonia.cardforbphc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.CardLostReportActivity;
import com.lorvonia.cardforbphc.utils.check.CheckDataFormat;

/**
 * 忘记密码页面显示视图
 * <p>
 * 包含：姓名，身份证号，密码，获取验证码按钮四个模块
 */
public class CardLostForgetPwView extends LinearLayout implements android.view.View.OnClickListener {

	private Context context;

	private EditText cardLostName;

	private EditText cardLostUserId;

	private EditText cardLostServicePw;

	private Button cardLostGetCode;

	public CardLostForgetPwView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CardLostForgetPwView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CardLostForgetPwView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_card_lost_forget, this);
		cardLostName = (EditText) findViewById(R.id.card_lost_forgetpw_name);
		cardLostUserId = (EditText) findViewById(R.id.card_lost_forgetpw_userid);
		cardLostServicePw = (EditText) findViewById(R.id.card_lost_forgetpw_servicepw);
		cardLostGetCode = (Button) findViewById(R.id.card_lost_forgetpw_get_code);
		cardLostGetCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The cast runs on every click, so any other context type throws here.
		CardLostReportActivity act = (CardLostReportActivity) context;
		switch (id) {
		case R.id.card_lost_forgetpw_get_code:
			if (checkFormat()) {
				// Exceptions from the activity calls are printed and swallowed, so a failing
				// request does not escape the click handler.
				try {
					// The page type is set before requestCheckPass, so it is already recorded when
					// the request starts.
					act.setPageFromType("FORGET");
					act.requestCheckPass();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 验证格式的方法
	 * <p>
	 * @return
	 * 			true:格式符合；false:格式不符合
	 */
	public boolean checkFormat() {
		// Checks run in order, name, then ID, then password, and stop at the first failure with a
		// single toast. A field of only spaces counts as empty, but the untrimmed text is what
		// goes to the format checks.
		boolean result = false;
		String nameText = cardLostName.getText().toString();
		String idText = cardLostUserId.getText().toString();
		String passText = cardLostServicePw.getText().toString();

		if (nameText != null && nameText.trim().length() != 0) {
			if (idText != null && idText.trim().length() != 0) {
				if (!CheckDataFormat.checkCertificateId(idText)) {
					Toast.makeText(context, "身份证号不符合格式", Toast.LENGTH_SHORT).show();
				} else {
					if (passText != null && passText.trim().length() != 0) {
						if (!CheckDataFormat.checkCardServicePass(passText)) {
							Toast.makeText(context, "密码格式错误", Toast.LENGTH_SHORT).show();
						} else
							result = true;
					} else {
						Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(context, "身份证号不能为空", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, "姓名不能为空", Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	/**
	 * 获取姓名的方法
	 * @return
	 */
	public String getLostName() {
		// Returns the raw text without trimming or checking; run checkFormat first if a valid
		// value is needed.
		return cardLostName.getText().toString();
	}

	/**
	 * 获取证件号码的方法
	 * 
	 * @return
	 */
	public String getLostID() {
		return cardLostUserId.getText().toString();
	}

	/**
	 * 获取密码的方法
	 * 
	 * @return
	 */
	public String getLostPw() {
		return cardLostServicePw.getText().toString();
	}

}
