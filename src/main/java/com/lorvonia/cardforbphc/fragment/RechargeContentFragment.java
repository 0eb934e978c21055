/*
 * Recharge screen: shows the card number and balance read from the hosting RechargeActivity, lets
 * the user pick one of six fixed amounts, and forwards choices to a RechargeCallBack. The chosen
 * amount lives in currentPrice, and resetSelectedStatus is the one place that changes it and
 * repaints the six amount tiles. Card info is refreshed in onResume. The host pushes the
 * pay-method label and the usable amount in through setTypeString and setMoneyCanUseString. The
 * host must call setCallBack before the pay-type row or the recharge button is tapped, because
 * onClick calls callBack without a check.
 */
package com.lorvonia.cardforbphc.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.RechargeActivity;
import com.lorvonia.cardforbphc.callback.RechargeCallBack;

/**
 * 充值选择充值类型，金额
 */
@SuppressLint("NewApi")
public class RechargeContentFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Set in onCreateView and cleared in onDestroyView; setCardMessage treats null as "no view to
	 * fill".
	 */
	private Context mContext;

	/*-----View-----*/
	private View rootView;

	/*-----View_card_info-----*/
	/** 卡号 **/
	private TextView cardNoText;
	/** 卡余额 **/
	private TextView cardBalanceText;
	/** 支付方式选择 **/
	private View rechareTypeChoose;
	/** 支付方式内容 **/
	private TextView rechargeTypeText;
	/** 可用金额 **/
	private TextView rechargeMoneyUseText;

	/*-----View_recharge_value-----*/

	/* 10元 */
	private TextView layoutNo10;
	/* 20元 */
	private TextView layoutNo20;
	/* 30元 */
	private TextView layoutNo30;
	/* 40元 */
	private TextView layoutNo40;
	/* 50元 */
	private TextView layoutNo50;
	/* 100元 */
	private TextView layoutNo100;

	/** 充值按钮 **/
	private View rechargeBtn;

	/*-----Callback-----*/
	private RechargeCallBack callBack;

	/*-----String-----*/
	/** 余额 **/
	private String cardBalance;
	/** 卡号 **/
	private String cardNo;

	/**
	 * Selected amount in yuan, sent with the recharge request. init sets it back to 0, so each
	 * new view's resetSelectedStatus(10) passes the change guard and paints the default.
	 */
	private int currentPrice;

	/**
	 * Inflates a fresh tree each time, so init must bind every view and reset the selection again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		rootView = inflater.inflate(R.layout.layout_recharge_content,
				container, false);
		init(rootView);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Once this is cleared, a setCardMessage call made while no view exists returns without
		// touching stale TextViews.
		mContext = null;
	}

	public void init(View rootView) {
		// 顶端布局view
		cardNoText = (TextView) rootView
				.findViewById(R.id.recharge_citizen_card_no);
		cardBalanceText = (TextView) rootView
				.findViewById(R.id.recharge_citizen_card_balance);
		rechareTypeChoose = rootView
				.findViewById(R.id.recharge_type_choose_layout);
		rechareTypeChoose.setOnClickListener(this);
		rechargeTypeText = (TextView) rootView
				.findViewById(R.id.recharge_type_choose_text);
		rechargeMoneyUseText = (TextView) rootView
				.findViewById(R.id.recharge_money_can_use);

		// 中部布局view
		layoutNo10 = (TextView) rootView
				.findViewById(R.id.recharge_value_text_10);
		layoutNo10.setOnClickListener(this);
		layoutNo20 = (TextView) rootView
				.findViewById(R.id.recharge_value_text_20);
		layoutNo20.setOnClickListener(this);
		layoutNo30 = (TextView) rootView
				.findViewById(R.id.recharge_value_text_30);
		layoutNo30.setOnClickListener(this);
		layoutNo40 = (TextView) rootView
				.findViewById(R.id.recharge_value_text_40);
		layoutNo40.setOnClickListener(this);
		layoutNo50 = (TextView) rootView
				.findViewById(R.id.recharge_value_text_50);
		layoutNo50.setOnClickListener(this);
		layoutNo100 = (TextView) rootView
				.findViewById(R.id.recharge_value_text_100);
		layoutNo100.setOnClickListener(this);

		// 底端布局view
		rechargeBtn = rootView.findViewById(R.id.recharge_content_recharge_btn);
		rechargeBtn.setOnClickListener(this);
		
		// Example: if the last choice before the view was rebuilt was 10, then without this
		// zeroing, resetSelectedStatus(10) would see 10 == 10 and leave the new tiles unpainted.
		currentPrice = 0;
		resetSelectedStatus(10);
		
	}

	/**
	 * Refreshing here picks up card data the host may have changed while this screen was in the
	 * background.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setCardMessage();
	}

	/**
	 * Choosing the same amount again does nothing. Otherwise all six tiles are greyed and then the
	 * matching one is painted green with white text. For example, going from 10 to 30 greys every
	 * tile and then highlights the 30 tile. A price outside the six values is still stored, but
	 * all tiles stay grey.
	 */
	private void resetSelectedStatus(int price) {
		if (this.currentPrice != price) {
			this.currentPrice=price;
			layoutNo10.setTextColor(getResources().getColor(R.color.c939393));
			layoutNo10
					.setBackgroundResource(R.drawable.shape_bg_recharge_gray);
			layoutNo20.setTextColor(getResources().getColor(R.color.c939393));
			layoutNo20
					.setBackgroundResource(R.drawable.shape_bg_recharge_gray);
			layoutNo30.setTextColor(getResources().getColor(R.color.c939393));
			layoutNo30
					.setBackgroundResource(R.drawable.shape_bg_recharge_gray);
			layoutNo40.setTextColor(getResources().getColor(R.color.c939393));
			layoutNo40
					.setBackgroundResource(R.drawable.shape_bg_recharge_gray);
			layoutNo50.setTextColor(getResources().getColor(R.color.c939393));
			layoutNo50
					.setBackgroundResource(R.drawable.shape_bg_recharge_gray);
			layoutNo100.setTextColor(getResources().getColor(R.color.c939393));
			layoutNo100
					.setBackgroundResource(R.drawable.shape_bg_recharge_gray);
			switch (price) {
			case 10:
				layoutNo10.setTextColor(Color.WHITE);
				layoutNo10
						.setBackgroundResource(R.drawable.shape_bg_recharge_green);
				break;
			case 20:
				layoutNo20.setTextColor(Color.WHITE);
				layoutNo20
						.setBackgroundResource(R.drawable.shape_bg_recharge_green);
				break;
			case 30:
				layoutNo30.setTextColor(Color.WHITE);
				layoutNo30
						.setBackgroundResource(R.drawable.shape_bg_recharge_green);
				break;
			case 40:
				layoutNo40.setTextColor(Color.WHITE);
				layoutNo40
						.setBackgroundResource(R.drawable.shape_bg_recharge_green);
				break;
			case 50:
				layoutNo50.setTextColor(Color.WHITE);
				layoutNo50
						.setBackgroundResource(R.drawable.shape_bg_recharge_green);
				break;
			case 100:
				layoutNo100.setTextColor(Color.WHITE);
				layoutNo100
						.setBackgroundResource(R.drawable.shape_bg_recharge_green);
				break;
			}
		}
		
	}

	/** 设置页面卡信息 **/
	public void setCardMessage() {
		if (this.mContext == null)
			return;
		// The cast requires the host activity to be a RechargeActivity; any other host throws
		// ClassCastException.
		RechargeActivity act = (RechargeActivity) mContext;
		String cardNo = act.getWalletElcCardNo();
		String balance = act.getWalletElcCardBalance();

		Log.d("info", "显示卡cardNo=" + cardNo);
		Log.d("info", "显示卡balance=" + balance);
		// A null or empty value leaves both the displayed text and the stored field as they were.
		if (!TextUtils.isEmpty(cardNo)) {
			cardNoText.setText(cardNo);
			this.cardNo = cardNo;
		}
		if (!TextUtils.isEmpty(balance)) {
			// Only the display gets the yuan suffix; the stored balance keeps the raw string.
			cardBalanceText.setText(balance + "元");
			this.cardBalance = balance;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_value_text_10:
			resetSelectedStatus(10);
			break;
		case R.id.recharge_value_text_20:
			resetSelectedStatus(20);
			break;
		case R.id.recharge_value_text_30:
			resetSelectedStatus(30);
			break;
		case R.id.recharge_value_text_40:
			resetSelectedStatus(40);
			break;
		case R.id.recharge_value_text_50:
			resetSelectedStatus(50);
			break;
		case R.id.recharge_value_text_100:
			resetSelectedStatus(100);
			break;
		case R.id.recharge_type_choose_layout:
			callBack.onShowRechargeTypeCallBack();
			break;
		case R.id.recharge_content_recharge_btn:
			// Sends the fixed type code "1" together with the selected amount in yuan.
			String chooseType = "1";
			
			// currentPrice is one of the six amounts here, because init sets 10 and only
			// resetSelectedStatus changes it afterwards.
			callBack.onRequestRechargeCallBack(chooseType,currentPrice);
			break;
		}
	}

	/**
	 * Lets the host show the pay method the user picked after onShowRechargeTypeCallBack.
	 */
	public void setTypeString(String typeString) {
		rechargeTypeText.setText(typeString);
	}

	/** 重置支付方式显示 **/
	public void resetRechargeMethod() {
		cardNoText.setText("");
		cardBalanceText.setText("");
		rechargeMoneyUseText.setVisibility(View.GONE);
		rechargeTypeText.setText("请选择");
		resetSelectedStatus(10);
	}

	public void setMoneyCanUseString(String moneyString) {
		// resetRechargeMethod hides this view, so the first new value makes it visible again.
		if (rechargeMoneyUseText.getVisibility() != View.VISIBLE) {
			rechargeMoneyUseText.setVisibility(View.VISIBLE);
		}
		rechargeMoneyUseText.setText(moneyString);
	}

	/**
	 * Must be set before the pay-type row or the recharge button is tapped.
	 */
	public void setCallBack(RechargeCallBack callBack) {
		this.callBack = callBack;
	}

}
