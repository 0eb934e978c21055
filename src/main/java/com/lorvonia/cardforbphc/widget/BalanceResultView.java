/*
 * Displays a card's basic query result: balance, card number, card type and validity, each in a
 * text view from its own layout. init, run by every constructor, looks the four views up once.
 * setBalanceMessage later fills all four in one call with whatever strings it is given, with no
 * formatting of its own.
 */
package com.lorvonia.cardforbphc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;

/**
 * 余额查询结果视图类
 * <p>
 * 用于显示卡的基本信息
 */
public class BalanceResultView extends LinearLayout {

	private TextView balanceTextView;

	private TextView cardNoTextView;

	private TextView cardTypeTextView;

	private TextView cardValidityTextView;

	@SuppressLint("NewApi")
	public BalanceResultView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BalanceResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BalanceResultView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_balance_result, this);
		balanceTextView = (TextView) findViewById(R.id.banlance_price_textview);
		cardNoTextView = (TextView) findViewById(R.id.balance_card_no);
		cardTypeTextView = (TextView) findViewById(R.id.balance_card_type);
		cardValidityTextView = (TextView) findViewById(R.id.balance_card_validity);
	}

	/**
	 * 设置本View中需要显示的内容
	 * 
	 * @param cardNo
	 * @param cardType
	 * @param cardValidity
	 * @param price
	 */
	public void setBalanceMessage(String cardNo, String cardType, String cardValidity, String price) {
		// The balance arrives as the last argument, price, while the card number comes first, so
		// callers must keep that parameter order even though the balance is written first.
		balanceTextView.setText(price);
		cardNoTextView.setText(cardNo);
		cardTypeTextView.setText(cardType);
		cardValidityTextView.setText(cardValidity);
	}
}
