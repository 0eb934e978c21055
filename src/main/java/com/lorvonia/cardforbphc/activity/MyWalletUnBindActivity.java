/*
 * Screen for a user who has no bound citizen card, offering only back and a bind button. Tapping
 * bind opens BindCardActivity and passes on the "source" extra this screen was started with. A
 * receiver registered in onCreate and released in onDestroy closes the screen when an
 * ActivityFinsh broadcast arrives, so a later screen can close it.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.variable.BroadcastAction;

/**
 * 我的市民卡(未绑定)
 */
public class MyWalletUnBindActivity extends BaseNfcCardNoActivity implements View.OnClickListener {
	private LinearLayout mBack;         // 返回
	private LinearLayout mBind;         // 绑定市民卡
	private MyWalletUnBindFinshReceiver mWalletUnBindReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet_unbind);
		init();
	}
	
	private void init() {
		regiRecr();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that was
		// never registered.
		if (mWalletUnBindReceiver != null) {
			unregisterReceiver(mWalletUnBindReceiver);
		}
	}

	private void regiRecr() {
		mWalletUnBindReceiver = new MyWalletUnBindFinshReceiver();
		IntentFilter walletUnBindfilter = new IntentFilter();
		walletUnBindfilter.addAction(BroadcastAction.ActivityFinsh);
		registerReceiver(mWalletUnBindReceiver, walletUnBindfilter);
	}

	private void initView() {
		mBack = (LinearLayout) findViewById(R.id.my_wallet_unbind_back);
		mBind = (LinearLayout) findViewById(R.id.my_wallet_unbind_bind);
		mBack.setOnClickListener(this);
		mBind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_wallet_unbind_back: // 返回
			actFinish();
			break;

		case R.id.my_wallet_unbind_bind: // 点击绑定
			bind();
			break;
		}
	}

	// 点击绑定
	private void bind() {
		Intent intent = new Intent(getApplicationContext(),BindCardActivity.class);
		String _source = this.getIntent().getStringExtra("source");
		// A missing "source" extra is passed on as "" rather than null, so BindCardActivity always
		// receives a string.
		if (null == _source) _source = "";
		intent.putExtra("source", _source);
		startActivity(intent);
	}

	/**
	 * 我的钱包广播接收器
	 */
	class MyWalletUnBindFinshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastAction.ActivityFinsh)) {
				// Closes the unbound screen when the ActivityFinsh broadcast arrives.
				MyWalletUnBindActivity.this.finish();
			}
		}
	}
}
