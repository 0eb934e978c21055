/*
 * Shows the app's version and offers to call a contact number. onCreate inflates the layout and
 * runs init, which reads the version name before wiring the views. A click on the back row
 * finishes the activity. A click on the phone text opens a confirmation dialog, and its positive
 * button starts a call intent.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.utils.device.DeviceUtil;
import com.lorvonia.cardforbphc.widget.AlertDialog;

/**
 * 关于我们界面
 */
public class AboutUsActivity extends BaseNfcCardNoActivity implements
		View.OnClickListener {

	// 返回
	private LinearLayout mBack;
	// 联系我们
	private TextView mPhone;
	// 版本号
	private TextView mVname;
	// 版本名
	private String mVersionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// initData must run first because initView builds the label from mVersionName; in the
		// other order the label would read "Vnull".
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mVersionName = DeviceUtil.getVersionName(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mBack = (LinearLayout) findViewById(R.id.aboutus_back);
		mBack.setOnClickListener(this);
		mPhone = (TextView) findViewById(R.id.aboutus_phone);
		mPhone.setOnClickListener(this);
		mVname = (TextView) findViewById(R.id.aboutus_vname);
		mVname.setText("V" + mVersionName);
	}

	@Override
	public void onClick(View v) {
		// Only the back row and the phone text get this listener in initView, so any other id
		// falls to default.
		switch (v.getId()) {
		case R.id.aboutus_back:
			actFinish();
			break;
		case R.id.aboutus_phone:
			call();
			break;
		default:
			break;
		}
	}

	/**
	 * 拨打电话
	 */
	private void call() {
		// The dialog is the only step between the tap and the call, because ACTION_CALL starts the
		// call directly instead of opening the dialer. The negative listener does nothing itself.
		new AlertDialog(AboutUsActivity.this).builder()
				.setTitle("010-55501234")
				.setPositiveButton("呼叫", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:01055501234"));
						startActivity(intent);
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}
}
