/*
 * Shows the branch list screen: a FragmentTabHost with one tab hosting BranFragment, plus a back
 * button that closes the activity.
 */
package com.lorvonia.cardforbphc.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.fragment.BranFragment;

/**
 * 网点列表
 *
 */
public class BranActivity extends BaseNfcCardNoActivity implements View.OnClickListener {

	/**
	 * TAG and LABEL are read in pairs by index, so both arrays must keep the same length and
	 * order.
	 */
	public static String[] TAG = { "bran" };
	public static String[] LABEL = { "bran" };
	private FragmentTabHost mTabHost;
	private ImageView mBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bran_list);
		init();
	}

	private void init() {
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bran_list_top_back:
			this.finish();
			break;
		// Unlike the top-back case, this route goes through actFinish, which also dismisses any
		// loading dialog.
		case R.id.bran_detial_back:
			BranActivity.this.actFinish();
			break;

		}
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.bran_list_top_back);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// The tab host must be set up with the fragment manager and content container before any
		// tab can be added.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		 mTabHost.addTab(mTabHost.newTabSpec(TAG[0]).setIndicator(LABEL[0]),BranFragment.class, null);
		mTabHost.setCurrentTabByTag(TAG[0]);
		mBack.setOnClickListener(this);
	}

}
