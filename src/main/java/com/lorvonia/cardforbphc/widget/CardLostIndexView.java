/*
 * Entry page of card loss reporting, where the user types a card number and a card password.
 * Tapping the get-code button validates both through checkFormat and, on success, marks the page
 * type "INDEX" on the host activity and asks it to request a check. Tapping the underlined
 * forgot-password text asks the activity to switch to page 2. The activity can also fill or lock
 * the card number field and read the typed values through the getters. The context must be a
 * CardLostReportActivity, since clicks cast to it.
 */
package com.lorvonia.cardforbphc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.CardLostReportActivity;
import com.lorvonia.cardforbphc.utils.check.CheckDataFormat;

/**
 * 首页页面显示视图
 * <p>
 * 包含：卡号输入，卡片密码输入，获取验证码，忘记密码四个模块
 * 
 */
@SuppressLint("NewApi")
public class CardLostIndexView extends LinearLayout implements android.view.View.OnClickListener {

	private Context context;

	private EditText cardNoEditText;

	private EditText cardPwEditText;

	private Button cardGetCodeBtn;

	private TextView forgetPwTextView;

	public CardLostIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CardLostIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CardLostIndexView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_card_lost_index, this);
		cardNoEditText = (EditText) findViewById(R.id.card_lost_index_card_no);
		cardPwEditText = (EditText) findViewById(R.id.card_lost_index_card_pw);
		cardGetCodeBtn = (Button) findViewById(R.id.card_lost_index_card_get_code);
		forgetPwTextView = (TextView) findViewById(R.id.card_lost_pw_index_textview);
		// setFlags replaces all paint flags with the underline flag alone, which is why
		// anti-aliasing is turned back on right after.
		forgetPwTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetPwTextView.getPaint().setAntiAlias(true);
		cardGetCodeBtn.setOnClickListener(this);
		forgetPwTextView.setOnClickListener(this);
	}

	public void showForgetPasswordText() {
	}

	/**
	 * 将卡号填入卡号输入框
	 * @param cardNo
	 */
	public void hideForgetPasswordText(String cardNo) {
		// Writes the given card number into the card number field and changes no visibility.
		cardNoEditText.setText(cardNo);
	}

	/**
	 * 设置卡号输入框是否可获得焦点的方法
	 * @param enable
	 */
	public void setEditTextFocusable(boolean enable) {
		// Both focus flags are set together, so false keeps the field from taking focus by key or
		// by touch, and true restores both.
		cardNoEditText.setFocusable(enable);
		cardNoEditText.setFocusableInTouchMode(enable);
	}

	/**
	 * 设置点击事件的响应
	 * @param v
	 * 			view视图
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The cast runs on every click, so a context that is not CardLostReportActivity throws
		// here.
		CardLostReportActivity act = (CardLostReportActivity) context;
		switch (id) {
		case R.id.card_lost_index_card_get_code:
			// Exceptions from the activity calls are printed and swallowed; the page type is
			// recorded before the request starts.
			if (checkFormat()) {
				try {
					act.setPageFromType("INDEX");
					act.requestCheckPass();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.card_lost_pw_index_textview:
			act.switchPageShow(2);
			break;

		default:
			break;
		}
	}

	/**
	 * 验证格式的方法
	 * <p>
	 * @return
	 * 			true：格式符合要求  false：格式不符合要求
	 */
	public boolean checkFormat() {
		// The card number is checked before the password, and only the first problem is reported
		// by toast; input of only spaces counts as empty, while the untrimmed text is passed to
		// the format checks.
		boolean result = false;
		String cardNoText = cardNoEditText.getText().toString();
		String passText = cardPwEditText.getText().toString();

		if (cardNoText != null && cardNoText.trim().length() != 0) {
			if (!CheckDataFormat.checkCardNo(cardNoText)) {
				Toast.makeText(context, "卡号格式错误", Toast.LENGTH_SHORT).show();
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
			Toast.makeText(context, "卡号不能为空", Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	/**
	 * 获取卡号的方法
	 * @return
	 */
	public String getIndexCardNo() {
		// Returns the raw text without trimming or validation.
		return cardNoEditText.getText().toString();
	}

	/**
	 * 获取卡片密码的方法
	 * @return
	 */
	public String getIndexCardPw() {
		return cardPwEditText.getText().toString();
	}

	/**
	 * 获取卡号输入框
	 * @return
	 */
	public TextView getEditNoTextView() {
		// Returns the field itself, typed as TextView, so callers can change its text or state
		// directly.
		return this.cardNoEditText;
	}
}
