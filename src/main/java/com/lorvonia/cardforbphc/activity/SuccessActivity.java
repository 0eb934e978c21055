/*
 * Shows a success message taken from the intent's tip extra, falling back to a default text. Both
 * the back area and the payment_pre_query button close the screen through actFinish.
 */
package com.lorvonia.cardforbphc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;

public class SuccessActivity extends BaseNfcCardNoActivity implements View.OnClickListener{

    private LinearLayout mBack;
    private Button payment_pre_query;
    private Button query_record;
    private TextView success_tip;
    private String source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_success);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void init() {
		initView();
		initData();
	}

	private void initData() {
        String tips = getIntent().getStringExtra("tip");
        // A missing or empty tip falls back to the default text, and an exclamation mark is always
        // appended; for example, tip "OK" is shown as "OK!".
        if(TextUtils.isEmpty(tips)) tips = "充值/缴费成功";
		success_tip.setText(tips+"!");

        source = getIntent().getStringExtra("source");
	}

	private void initView() {
        mBack = (LinearLayout) findViewById(R.id.login_back);
        mBack.setOnClickListener(this);
        payment_pre_query = (Button) findViewById(R.id.payment_pre_query);
        payment_pre_query.setOnClickListener(this);
        query_record = (Button) findViewById(R.id.query_record);
        query_record.setOnClickListener(this);
		// success_tip must be looked up here before initData sets its text, which is why init
		// calls initView first.
		success_tip = (TextView) findViewById(R.id.success_tip);
	}

	@Override
	public void onClick(View v) {
		// Only login_back and payment_pre_query are handled, and both end in actFinish; any other
		// id falls to default and does nothing.
		switch (v.getId()) {
		case R.id.login_back:
			actFinish();
			break;
		case R.id.payment_pre_query:
            actFinish();
            break;
		default:
			break;
		}
	}
	
}
