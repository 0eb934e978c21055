/*
 * Home-screen fragment whose image buttons open card services. onCreateView reuses one inflated
 * root across view recreations, and onViewCreated binds a click listener to each button. The
 * guide, balance, transaction record and branch buttons open their activity at once; balance and
 * record share BalanceActivity with different PAGE_KIND extras. Recharge and card password change
 * require login, then sync account info behind a loading popup and choose by the synced Bflag. A
 * user who is not logged in is sent to LoginActivity, and a binding prompt sends the
 * HOME_ACTIVITY_CHANGE_TO_MYSELF broadcast.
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
import com.lorvonia.cardforbphc.activity.BalanceActivity;
import com.lorvonia.cardforbphc.activity.BranActivity;
import com.lorvonia.cardforbphc.activity.CardBusinessGuideActivity;
import com.lorvonia.cardforbphc.activity.CardModifyPwActivity;
import com.lorvonia.cardforbphc.activity.LoginActivity;
import com.lorvonia.cardforbphc.activity.RechargeActivity;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.account.SyncUserInfoUtils;
import com.lorvonia.cardforbphc.variable.Gvariable;
import com.lorvonia.cardforbphc.widget.AlertDialog;
import com.lorvonia.cardforbphc.widget.CustomLoadingPopupView;

public class CardFragment extends Fragment implements View.OnClickListener {

	private ImageView cardRechargeImageView;

	private ImageView cardServicePwImageView;

	private ImageView balanceImageView;

	private ImageView transRecordImageView;

	private ImageView guide_service_bran_imageview;

	private ImageView home_card_guide_imageview;
	
	/**
	 * Kept for the fragment's lifetime, so a recreated view reuses the same inflated tree instead
	 * of inflating a new one.
	 */
	private View mRootView;

	/**
	 * Set in initView and used by the dialog buttons to send the broadcast after the sync has
	 * finished.
	 */
	private Context mContext;

	/**
	 * Holds only the most recently shown popup; dismissLoadingDialog closes that one.
	 */
	private CustomLoadingPopupView loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_card, container, false);
		}

		// A reused root can still be attached to the earlier view's container. Detaching it first
		// avoids the IllegalStateException the framework throws when adding a view that already
		// has a parent.
		ViewGroup parent = (ViewGroup) mRootView.getParent();

		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	/**
	 * Looks views up on mRootView, so it works with the reused tree; running again on recreation
	 * just sets the same listeners again.
	 */
	public void initView() {
		mContext = getActivity();
		balanceImageView = (ImageView) mRootView.findViewById(R.id.guide_check_balance_imageview);
		balanceImageView.setOnClickListener(this);
		transRecordImageView = (ImageView) mRootView.findViewById(R.id.guide_trans_record_imageview);
		transRecordImageView.setOnClickListener(this);
		home_card_guide_imageview = (ImageView) mRootView.findViewById(R.id.home_card_guide_imageview);
		home_card_guide_imageview.setOnClickListener(this);
		cardRechargeImageView = (ImageView) mRootView.findViewById(R.id.guide_service_recharge_imageview);
		cardRechargeImageView.setOnClickListener(this);
		guide_service_bran_imageview = (ImageView) mRootView.findViewById(R.id.guide_service_bran_imageview);
		guide_service_bran_imageview.setOnClickListener(this);
		cardServicePwImageView = (ImageView) mRootView.findViewById(R.id.guide_service_pw_imageview);
		cardServicePwImageView.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Captured at click time. The sync callbacks below still use it for their intents after
		// the request completes, while the alert dialogs use getActivity().
		Context context = getActivity();
		switch (v.getId()) {
			case R.id.home_card_guide_imageview:
				Intent guideIntent = new Intent(context, CardBusinessGuideActivity.class);
				startActivity(guideIntent);
				break;
			case R.id.guide_service_recharge_imageview:
				// Account info is synced before Bflag is read. "0" prompts to bind and "1" opens
				// recharge. Any other value does nothing beyond closing the loading popup, and so
				// does a sync that ends after the fragment has left its activity.
				if (AccountUtil.isLogin(context)) {
					// Shown before the sync starts and closed in syncComplate.
					showLoadingDialog(context);
					SyncUserInfoUtils.getAccountInfo(context, new SyncUserInfoUtils.SyncInfoCallBack() {


						@Override
						public void syncSuccess() {
							if (getActivity() == null) {
								return;
							}
							String flag = Gvariable.AccountBean.getBflag();
							if ("0".equals(flag)) {
								// Not cancelable, so only its two buttons close it: the positive
								// one sends the broadcast and the negative one does nothing.
								new AlertDialog(getActivity()).builder()
										.setTitle("您还不是认证用户，不能使用市民钱包，前往“我->我的钱包->绑定公租卡”后升级为认证用户，马上认证？", null)
										.setPositiveButton("确定", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intentBroadcast = new Intent();
												intentBroadcast.setAction("HOME_ACTIVITY_CHANGE_TO_MYSELF");
												mContext.sendBroadcast(intentBroadcast);
											}
										}).setNegativeButton("放弃", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
											}
										}).setCancelable(false).show();
							} else if ("1".equals(flag)) {
								Intent rechargeIntent = new Intent();
								rechargeIntent.setClass(context, RechargeActivity.class);
								startActivity(rechargeIntent);
							}

						}

						@Override
						public void syncComplate() {
							dismissLoadingDialog();
						}
					});
					// Ends the case for a logged-in user; otherwise control falls through to the
					// login screen below.
					break;
				}
				Intent rechargeLoginIntent = new Intent(context, LoginActivity.class);
				startActivity(rechargeLoginIntent);
				break;
			case R.id.guide_check_balance_imageview:
				Intent balanceIntent = new Intent();
				// The transaction record case below opens the same BalanceActivity; only this
				// PAGE_KIND extra differs.
				balanceIntent.putExtra("PAGE_KIND", "QUERY_BALANCE");
				balanceIntent.setClass(getActivity(), BalanceActivity.class);
				startActivity(balanceIntent);
				break;
			case R.id.guide_service_bran_imageview:
				Intent branIntent = new Intent();
				branIntent.setClass(context, BranActivity.class);
				startActivity(branIntent);
				break;

			case R.id.guide_trans_record_imageview:
				Intent transIntent = new Intent();
				transIntent.putExtra("PAGE_KIND", "TRANS_RECORD");
				transIntent.setClass(getActivity(), BalanceActivity.class);
				startActivity(transIntent);
				break;

			case R.id.guide_service_pw_imageview:
				if (AccountUtil.isLogin(context)) {
					showLoadingDialog(context);
					SyncUserInfoUtils.getAccountInfo(context, new SyncUserInfoUtils.SyncInfoCallBack() {

						@Override
						public void syncSuccess() {
							if (getActivity() == null) {
								return;
							}
							String flag = Gvariable.AccountBean.getBflag();
							// Unlike recharge, any Bflag other than "1", null included, shows the
							// bind prompt here, and this dialog stays cancelable.
							if ("1".equals(flag)) {
								Intent modifyIntent = new Intent();
								modifyIntent.setClass(context, CardModifyPwActivity.class);
								startActivity(modifyIntent);
							} else {
								new AlertDialog(getActivity()).builder()
										.setTitle("请先绑定公租卡")
										.setPositiveButton("确定", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intentBroadcast = new Intent();
												intentBroadcast.setAction("HOME_ACTIVITY_CHANGE_TO_MYSELF");
												mContext.sendBroadcast(intentBroadcast);
											}
										}).setNegativeButton("取消", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
							}
						}


						@Override
						public void syncComplate() {
							dismissLoadingDialog();
						}
					});
					break;
				}
				Intent loginIntent = new Intent(context, LoginActivity.class);
				startActivity(loginIntent);

				break;

			default:
				break;
		}
	}

	/**
	 * Creates a new popup on each call, replacing the held reference.
	 */
	public void showLoadingDialog(Context context) {
		loadingDialog = new CustomLoadingPopupView(context,"请稍后...");
		loadingDialog.ShowPopupView();
	}

	public void dismissLoadingDialog() {
		// There is nothing to close if no popup was ever shown.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
