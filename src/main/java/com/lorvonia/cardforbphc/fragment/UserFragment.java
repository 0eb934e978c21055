package com.lorvonia.cardforbphc.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.AboutUsActivity;
import com.lorvonia.cardforbphc.activity.BaseNfcCardNoActivity;
import com.lorvonia.cardforbphc.activity.EditPersonalInfoActivity;
import com.lorvonia.cardforbphc.activity.FeedbackActivity;
import com.lorvonia.cardforbphc.activity.LoginActivity;
import com.lorvonia.cardforbphc.activity.MyWalletBindedActivity;
import com.lorvonia.cardforbphc.activity.MyWalletUnBindActivity;
import com.lorvonia.cardforbphc.activity.SettingActivity;
import com.lorvonia.cardforbphc.activity.ShareActivity;
import com.lorvonia.cardforbphc.update.UpdateChecker;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.account.SyncUserInfoUtils;
import com.lorvonia.cardforbphc.variable.Gvariable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The "me" tab: the login entry or the user's mobile and avatar (a tap opens the profile), then
 * wallet, settings, update check, share, about us and feedback. Redrawn on every resume, so a
 * login, logout or new avatar elsewhere shows on return.
 */
public class UserFragment extends Fragment implements View.OnClickListener {

	private TextView mLogin;
	private ImageView mHeader;
	private TextView mState;
	private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user, container, false);
		mLogin = (TextView) view.findViewById(R.id.user_navigation_login);
		mHeader = (ImageView) view.findViewById(R.id.user_navigation_header);
		mState = (TextView) view.findViewById(R.id.user_navigation_state);
		int[] ids = { R.id.user_navigation_login, R.id.user_navigation_header, R.id.user_navigation_state,
				R.id.user_navigation_wallet, R.id.user_navigation_setting, R.id.user_navigation_update,
				R.id.user_navigation_share, R.id.user_navigation_aboutus, R.id.user_navigation_feedback };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_navigation_head)
				.showImageForEmptyUri(R.drawable.user_navigation_head)
				.showImageOnFail(R.drawable.user_navigation_head)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		bindView();
	}

	private boolean isLogin() {
		return AccountUtil.isLogin(getActivity()) && Gvariable.AccountBean != null;
	}

	private void bindView() {
		if (isLogin()) {
			mLogin.setVisibility(View.GONE);
			mState.setText(Gvariable.AccountBean.getMobile());
			// An avatar uploaded in this session comes before the account's photo URL.
			if (Gvariable.Head != null) {
				mHeader.setImageBitmap(Gvariable.Head);
			} else {
				ImageLoader.getInstance().displayImage(Gvariable.AccountBean.getPhotourl(), mHeader, options);
			}
		} else {
			mLogin.setVisibility(View.VISIBLE);
			mState.setText("未登录");
			mHeader.setImageResource(R.drawable.user_navigation_head);
		}
	}

	@Override
	public void onClick(View v) {
		Context context = getActivity();
		switch (v.getId()) {
		case R.id.user_navigation_login:
			startActivity(new Intent(context, LoginActivity.class));
			break;
		case R.id.user_navigation_header:
		case R.id.user_navigation_state:
			startActivity(new Intent(context, isLogin() ? EditPersonalInfoActivity.class : LoginActivity.class));
			break;
		case R.id.user_navigation_wallet:
			openWallet(context);
			break;
		case R.id.user_navigation_setting:
			startActivity(new Intent(context, SettingActivity.class));
			break;
		case R.id.user_navigation_update:
			checkUpdate(context);
			break;
		case R.id.user_navigation_share:
			startActivity(new Intent(context, ShareActivity.class));
			break;
		case R.id.user_navigation_aboutus:
			startActivity(new Intent(context, AboutUsActivity.class));
			break;
		case R.id.user_navigation_feedback:
			startActivity(new Intent(context, FeedbackActivity.class));
			break;
		default:
			break;
		}
	}

	/** The gate of HomeFragment's wallet tile: login, 3017 sync, then unbound or bound (3009) wallet. */
	private void openWallet(final Context context) {
		if (!AccountUtil.isLogin(context)) {
			startActivity(new Intent(context, LoginActivity.class));
			return;
		}
		final BaseNfcCardNoActivity activity = (BaseNfcCardNoActivity) getActivity();
		activity.showLoadingDialog(context, "正在加载...");
		SyncUserInfoUtils.getAccountInfo(context, new SyncUserInfoUtils.SyncInfoCallBack() {
			@Override
			public void syncSuccess() {
				if (getActivity() == null) {
					return;
				}
				if ("0".equals(Gvariable.AccountBean.getBflag())) {
					startActivity(new Intent(context, MyWalletUnBindActivity.class));
				} else if ("1".equals(Gvariable.AccountBean.getBflag())) {
					SyncUserInfoUtils.queryBindInfo(context, new SyncUserInfoUtils.QueryBindCardInfoCallBack() {
						@Override
						public void queryResult(String result) {
							if ("success".equals(result)) {
								context.startActivity(new Intent(context, MyWalletBindedActivity.class));
							} else {
								Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}

			@Override
			public void syncComplate() {
				activity.dismissLoadingDialog();
			}
		});
	}

	private void checkUpdate(final Context context) {
		final BaseNfcCardNoActivity activity = (BaseNfcCardNoActivity) getActivity();
		new UpdateChecker(context, new UpdateChecker.IUpdateCallback() {
			@Override
			public void onBegin() {
				activity.showLoadingDialog(context, "正在检查更新...");
			}

			@Override
			public void onCompleted() {
				activity.dismissLoadingDialog();
			}
		}).checkUpdate(UpdateChecker.NOTICE_DIALOG);
	}
}
