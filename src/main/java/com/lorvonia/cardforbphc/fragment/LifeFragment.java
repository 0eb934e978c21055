/*
 * Shows five image tiles and sends each tap somewhere: four tiles open activities through explicit
 * intents, and the fifth shows an alert dialog. The root view is inflated once and reused whenever
 * the view is created again. It is detached from any old parent before it is returned. initView
 * runs from onViewCreated, so click listeners are bound again on every view creation. Callers can
 * show and dismiss a loading popup through two helper methods.
 */
package com.lorvonia.cardforbphc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.CardNewsInfoActivity;
import com.lorvonia.cardforbphc.activity.PrePaymentActivity;
import com.lorvonia.cardforbphc.activity.PrePaymentRectActivity;
import com.lorvonia.cardforbphc.activity.ShopStoresActivity;
import com.lorvonia.cardforbphc.widget.AlertDialog;
import com.lorvonia.cardforbphc.widget.CustomLoadingPopupView;

public class LifeFragment extends Fragment implements
		android.view.View.OnClickListener {
	/**
	 * Cached layout tree, kept for as long as this fragment instance lives, so later onCreateView
	 * calls return the same views.
	 */
	private View mRootView;
	private ImageView guide_life_rent_imageview;
	private ImageView guide_life_shop_imageview;
	private ImageView guide_life_water_imageview;
	private ImageView guide_life_news_imageview;
	private ImageView guide_life_record_imageview;

	private CustomLoadingPopupView loadingDialog;
	private Context mContext;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates only on the first call; later calls reuse the same tree.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_life, container,
					false);
		}
		// A reused view can still be attached to the previous container, and adding a view that
		// already has a parent throws IllegalStateException, so it is removed first.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	/**
	 * Looks views up in mRootView, which is the same object onCreateView returned as the view
	 * passed to onViewCreated; all five tiles route clicks to onClick below.
	 */
	public void initView() {
		mContext = getActivity();
		this.guide_life_rent_imageview = ((ImageView) this.mRootView
				.findViewById(R.id.guide_life_rent_imageview));
		this.guide_life_rent_imageview.setOnClickListener(this);
		this.guide_life_shop_imageview = ((ImageView) this.mRootView
				.findViewById(R.id.guide_life_shop_imageview));
		this.guide_life_shop_imageview.setOnClickListener(this);
		this.guide_life_water_imageview = ((ImageView) this.mRootView
				.findViewById(R.id.guide_life_water_imageview));
		this.guide_life_water_imageview.setOnClickListener(this);
		this.guide_life_news_imageview = ((ImageView) this.mRootView
				.findViewById(R.id.guide_life_news_imageview));
		this.guide_life_news_imageview.setOnClickListener(this);
		this.guide_life_record_imageview = ((ImageView) this.mRootView
				.findViewById(R.id.guide_life_record_imageview));
		this.guide_life_record_imageview.setOnClickListener(this);
	}

	public void onClick(View v) {
		
		Context context = getActivity();
		// Dispatches on the tapped view's id; only four of the ids start an activity.
		switch (v.getId()) {
		case R.id.guide_life_rent_imageview:
			Intent rentIntent = new Intent();
			rentIntent.setClass(context, PrePaymentRectActivity.class);
			startActivity(rentIntent);
			break;
		case R.id.guide_life_shop_imageview:
			Intent shopIntent = new Intent();
			shopIntent.setClass(context, ShopStoresActivity.class);
			startActivity(shopIntent);
			break;
		case R.id.guide_life_water_imageview:
			Intent waterIntent = new Intent();
			waterIntent.setClass(context, PrePaymentActivity.class);
			startActivity(waterIntent);
			break;
		case R.id.guide_life_news_imageview:
			// The constructor form sets the target class just as setClass does in the cases above.
			Intent infoIntent = new Intent(context, CardNewsInfoActivity.class);
			startActivity(infoIntent);
			

			break;
		case R.id.guide_life_record_imageview:
	           // Shows a dialog saying the feature is not open yet, and no screen is opened.
	           new AlertDialog(getActivity()).builder().setTitle("该功能尚未开放")
               .show();		
			break;
		}

	}

	/**
	 * Each call builds a new popup and overwrites the field, so dismissLoadingDialog reaches only
	 * the most recent one.
	 */
	public void showLoadingDialog(Context context) {
		loadingDialog = new CustomLoadingPopupView(context, "请稍后...");
		loadingDialog.ShowPopupView();
	}

	/**
	 * The null check covers a dismiss that comes before any showLoadingDialog call.
	 */
	public void dismissLoadingDialog() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}
}
