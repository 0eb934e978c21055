/*
 * Shows one number field and a query button. A non-empty entry is stored in QUERYNO and query then
 * opens PaymentActivity. Back closes the screen through actFinish.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;

public class PrePaymentActivity extends BaseNfcCardNoActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prepayment);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		initView();
	}

	private void initView() {
		mBack = (LinearLayout) findViewById(R.id.login_back);
		mBack.setOnClickListener(this);
		mQuery = (Button) findViewById(R.id.payment_pre_query);
		mQuery.setOnClickListener(this);
		mQueryNo = (EditText) findViewById(R.id.mQueryNo);
	}

	private EditText mQueryNo;
	private Button mQuery;
	private LinearLayout mBack;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			actFinish();
			break;
		case R.id.payment_pre_query:
			// Empty input shows a prompt toast and returns without launching anything. Text made
			// only of spaces is not empty to TextUtils.isEmpty, so it passes.
			if (TextUtils.isEmpty(mQueryNo.getText().toString())) {
				Toast.makeText(this, "请输入要查询的编号", Toast.LENGTH_SHORT).show();
				return;
			}
			QUERYNO = mQueryNo.getText().toString();
			query(QUERYNO);
			break;
		default:
			break;
		}
	}

	private void query(String mQueryNum) {
		// PaymentActivity is started on top without finishing this screen, so leaving it returns
		// here.
		Intent rentIntent = new Intent();
		rentIntent.setClass(this, PaymentActivity.class);
		rentIntent.putExtra("QueryNO", "");
		rentIntent.putExtra("QueryResult", "");
		startActivity(rentIntent);
	}

	private String QUERYNO;
}
