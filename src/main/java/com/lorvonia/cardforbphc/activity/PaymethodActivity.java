/*
 * Lets the user pick one of three pay-method codes (0, 1 or 2) from a radio group and returns the
 * chosen code to the caller as the "pay-method" extra of a RESULT_OK result. The caller supplies
 * the current code and whether option 0 may be shown as intent extras. initView wires the views
 * and the listener, then initData preselects a button.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.widget.NFCRadioGroup;

public class PaymethodActivity extends BaseNfcCardNoActivity implements
		View.OnClickListener {

	/**
	 * Current code. 0, 1 and 2 match recharge_radio_10, recharge_radio_20 and recharge_radio_30.
	 */
	private int PayMethod = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymethod);

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private NFCRadioGroup paymethod_radiogroup;
	private RadioButton recharge_radio_10;

	private void init() {
		initView();
		initData();
	}

	private void initData() {
		PayMethod = getIntent().getIntExtra("pay-method", 0);

		// When the caller passes false, code 0 is unavailable: its button is hidden and a code of
		// 0 becomes 1, so the hidden button is not preselected for it.
		boolean isShow = getIntent().getBooleanExtra("pay-method-nfc", true);
		if (!isShow) {

			if (PayMethod == 0)
				PayMethod = 1;

			recharge_radio_10.setVisibility(View.GONE);
		}

		// Codes other than 1 and 2 reach the default branch and select recharge_radio_10.
		switch (PayMethod) {
		case 1:
			paymethod_radiogroup.check(R.id.recharge_radio_20);
			break;
		case 2:
			paymethod_radiogroup.check(R.id.recharge_radio_30);
			break;
		case 0:
		default:
			paymethod_radiogroup.check(R.id.recharge_radio_10);
		}
	}

	private void initView() {
		mBack = (LinearLayout) findViewById(R.id.login_back);
		mBack.setOnClickListener(this);

		recharge_radio_10 = (RadioButton) findViewById(R.id.recharge_radio_10);

		paymethod_radiogroup = (NFCRadioGroup) findViewById(R.id.paymethod_radiogroup);
		paymethod_radiogroup
				.setOnCheckedChangeListener(new NFCRadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(NFCRadioGroup group, int checkedId) {
						Log.d("info", "checkedId=" + checkedId);
						// An id outside the three cases keeps the previous code. Either way the
						// result is sent and the screen closes on the first change.
						switch (checkedId) {
						case R.id.recharge_radio_10:
							PayMethod = 0;
							break;
						case R.id.recharge_radio_20:
							PayMethod = 1;
							break;
						case R.id.recharge_radio_30:
							PayMethod = 2;
							break;
						}

						Intent data = new Intent();
						data.putExtra("pay-method", PayMethod);
						setResult(RESULT_OK, data);
						actFinish();
					}
				});
	}

	private LinearLayout mBack;

	@Override
	public void onClick(View v) {
		// Back also returns RESULT_OK with the current code, so the caller always gets a code
		// back, unchanged if nothing was picked.
		switch (v.getId()) {
		case R.id.login_back:
			Intent data = new Intent();
			data.putExtra("pay-method", PayMethod);
			setResult(RESULT_OK, data);
			actFinish();
			break;
		default:
			break;
		}
	}
}
