/*
 * Bill payment form where the user types an amount and picks a pay method. initData writes fixed
 * account details into the text views and stores the QueryResult extra. The method picker is
 * started with request code 101, and its int "pay-method" result (0, 1 or 2) sets iPayMethod and
 * the method icon. On submit, the amount is turned into cents, then method 0 shows a toast while
 * methods 1 and 2 open SuccessActivity with tip "缴费成功" and source "pay".
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;

/**
 *缴费
 */
public class PaymentActivity extends BaseNfcCardNoActivity implements View.OnClickListener {
	private LinearLayout mBack;
	private TextView zzxx;				       //住址信息
	private TextView jfdw;				       // 缴费单位
	private TextView jfhh;				       // 缴费户号
	private TextView hm;				       // 欠费户名
	private EditText jfje;					   //缴费金额
	private ImageView pay_method_image;        // 当前使用的支付方式
	private RelativeLayout mRechargeMethod;    // 充值方式
	private Button mSubmit;                    // 提交按钮
	/**
	 * Codes shared with PaymethodActivity: 0 shows the nfclogo icon, 1 unionpay and 2 wologo. It
	 * starts at 1 and is used when the picker returns no value.
	 */
	private int iPayMethod = 1;                // 用户选择的支付方式
	/**
	 * Amount in cents, set on each submit from the text in jfje.
	 */
	private int iPayAmout = 0;                 // 充值金额
	private String mQueryType;
	private String mTransactionSerialNo = "";  // 交易流水号
	private String tipMsg = "";                // 提示信息 
	private String IndustryCode = "";
	private String CustomerNo = "";
	private String successTips = "缴费成功";
	private String mQueryResult = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		init(); // 初始化方法
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		// initView must run first, because initData writes into the views that initView looks up.
		this.initView();
		this.initData();
	}

	private void initData() {
		mQueryType = "";
		Intent mIntent = getIntent();
		mIntent.getStringExtra("QueryNO");
		// QueryResult is kept in mQueryResult; the return value of the QueryNO read above is
		// dropped.
		mQueryResult = mIntent.getStringExtra("QueryResult");
		jfhh.setText("000000001");
		hm.setText("***1-1-101室");
		zzxx.setText("示例市示例区示例路1号");
		jfdw.setText("北京市自来水集团");
	}

	private void initView() {
		mBack = (LinearLayout) findViewById(R.id.login_back);
		mBack.setOnClickListener(this);
		mSubmit = (Button) findViewById(R.id.pay_btn_submit);
		mSubmit.setOnClickListener(this);
		mRechargeMethod = (RelativeLayout) findViewById(R.id.recharge_method_select);
		mRechargeMethod.setOnClickListener(this);
		pay_method_image = (ImageView) findViewById(R.id.pay_method_image);
		jfhh = (TextView) findViewById(R.id.jfhh);
		jfdw = (TextView) findViewById(R.id.jfdw);
		hm = (TextView) findViewById(R.id.hm);
		zzxx = (TextView) findViewById(R.id.zzxx);
		jfje = (EditText) findViewById(R.id.jfje);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			actFinish();
			break;
		case R.id.recharge_method_select: // 选择充值方式
			Intent paymethodIntent = new Intent(this, PaymethodActivity.class);
			paymethodIntent.putExtra("pay-method", iPayMethod); // 当前支付方式
			paymethodIntent.putExtra("pay-method-nfc", false);  // 是否有nfc卡支付方式
			// Request code 101 is the only case onActivityResult handles.
			startActivityForResult(paymethodIntent, 101);
			break;
		case R.id.pay_btn_submit: // 缴费
			String strAmout = jfje.getText().toString();
			// An empty amount makes submit do nothing.
			if (TextUtils.isEmpty(strAmout)) {
				break;
			}
			// The cast truncates any fraction of a cent, for example "12.5" gives 1250 and "0.015"
			// gives 1.
			iPayAmout = (int)(Double.valueOf(strAmout) * 100);
			switch (iPayMethod) {
			case 0: // 市民卡
				Toast.makeText(getApplicationContext(), "NFC卡支付!", Toast.LENGTH_SHORT).show();
				break;
			case 1: // 银联
				alipay();
				break;
			case 2: // 微信
				wechartpay();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 101:
			// Falls back to 1 when the result has no "pay-method" extra.
			iPayMethod = data.getIntExtra("pay-method", 1);
			// 首界面展现的选择
			Log.d("info", "iPayMethod=" + iPayMethod);
			// A value outside 0 to 2 is stored but leaves the icon unchanged.
			switch (iPayMethod) {
			case 0: // 市民卡
				pay_method_image.setImageResource(R.drawable.nfclogo);
				break;
			case 1: // 银联
				pay_method_image.setImageResource(R.drawable.unionpay);
				break;
			case 2: // 微信
				pay_method_image.setImageResource(R.drawable.wologo);
				break;
			}
			break;
		}
	}

	/**
	 * 微信支付
	 */
	private void wechartpay() {
		// TODO微信支付
		onLifePayRecharge("");
	}

	/**
	 * 支付宝支付
	 */
	private void alipay() {
		// TODO支付宝支付
		onLifePayRecharge("");
	}

	/**
	 * 生活缴费
	 */
	private void onLifePayRecharge(String serialno){
		Intent successIntent = new Intent(this, SuccessActivity.class);
		successIntent.putExtra("tip", successTips);
		// Marks this flow with source "pay", while PaymentRectActivity passes "rent" to the same
		// screen.
		successIntent.putExtra("source", "pay");
		startActivity(successIntent);
	}
}
