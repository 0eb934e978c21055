/*
 * Hosts the app's four-tab main screen, keeping a FragmentTabHost and a custom bottom bar of four
 * channel buttons in step. Channel clicks and some broadcasts both lead to setCurrentTabByID. That
 * method greys every channel, highlights the chosen one, updates the title and switches the
 * fragment by tag. The card-lost and card-service broadcasts only set a flag and an action code,
 * and the tab switch is applied in onResume. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it also hears broadcasts while the activity is in the background.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.fragment.CardFragment;
import com.lorvonia.cardforbphc.fragment.HomeFragment;
import com.lorvonia.cardforbphc.fragment.LifeFragment;
import com.lorvonia.cardforbphc.fragment.UserFragment;

public class HomeActivity extends BaseNfcCardNoActivity
		implements
			View.OnClickListener {

	/**
	 * Set by the receiver and cleared in onResume, so a tab change requested while this screen was
	 * hidden takes effect when it becomes visible again.
	 */
	private boolean tagFromLost = false;

	/**
	 * Chooses the tab onResume shows when tagFromLost is set: "CARD_SERVICE_CHANGE_TAB" (matched
	 * ignoring case) selects the card channel, and the empty string set for "CARD_LOST_CHANGE_TAB"
	 * selects the bran channel.
	 */
	private String ActionCode = "";

	/**
	 * Receives broadcasts on the main thread after onCreate has finished, so the views used by
	 * setCurrentTabByID are already bound when a broadcast arrives.
	 */
	private BroadcastReceiver myChangeTabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("CARD_LOST_CHANGE_TAB")) {
				ActionCode = "";
				tagFromLost = true;
			}
			if (action.equals("CARD_SERVICE_CHANGE_TAB")) {
				ActionCode = "CARD_SERVICE_CHANGE_TAB";
				tagFromLost = true;
			}
			// Unlike the other two actions, this one switches to the user channel at once instead
			// of waiting for onResume.
			if (action.equals("HOME_ACTIVITY_CHANGE_TO_MYSELF")) {
				setCurrentTabByID(R.id.channel_user_outer_container);
			}
		}
	};

	/**
	 * Static, so it is shared by every HomeActivity instance. initData resets it to the home
	 * container id each time onCreate runs.
	 */
	public static int mCurTabId;

	private FragmentTabHost mTabHost;
	/**
	 * Order matters: index i is the tag given to the i-th addTab in initNbar and the tag
	 * setCurrentTabByID selects for the i-th channel.
	 */
	public static String[] TAG = {"home", "card", "bran", "user"};
	public static String[] LABEL = {"home", "card", "bran", "user"};

	private LinearLayout mChannelHome;
	private LinearLayout mChannelCard;
	private LinearLayout mChannelBran;
	private LinearLayout mChannelUser;

	private TextView mChannelTitleText;

	private ImageView mChannelHomeIcon;
	private ImageView mChannelCardIcon;
	private ImageView mChannelBranIcon;
	private ImageView mChannelUserIcon;

	private TextView mChannelHomeText;
	private TextView mChannelCardText;
	private TextView mChannelBranText;
	private TextView mChannelUserText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("onResume", "onResume");
		// A pending request takes effect only once, because the flag is cleared right after the
		// tab is switched.
		if (tagFromLost) {
			if (ActionCode
					.equalsIgnoreCase("CARD_SERVICE_CHANGE_TAB"))// 卡管家
				setCurrentTabByID(R.id.channel_card_outer_container);
			else
				// 市民卡挂失
				setCurrentTabByID(R.id.channel_bran_outer_container);
			tagFromLost = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in initData; the receiver stays active from creation until
		// destruction.
		unregisterReceiver(myChangeTabReceiver);
	}

	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background instead of finishing this activity, so the
		// tabs and the receiver stay alive.
		moveTaskToBack(false);
	}

	/**
	 * initNbar must run before any tab switch, because setCurrentTabByID uses mTabHost. initView
	 * must run before it too, because the same method recolours the channel views.
	 */
	private void init() {
		initData();
		initNbar();
		initView();
	}

	/**
	 * Starting mCurTabId at the home container makes a first click on home a no-op, since
	 * setCurrentTabByID returns early when the id is unchanged.
	 */
	private void initData() {
		mCurTabId = R.id.channel_home_outer_container;

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("CARD_LOST_CHANGE_TAB");
		mFilter.addAction("CARD_SERVICE_CHANGE_TAB");
		mFilter.addAction("HOME_ACTIVITY_CHANGE_TO_MYSELF");

		registerReceiver(myChangeTabReceiver, mFilter);
	}

	/**
	 * The content container is set up with the support fragment manager; each tab's fragment is
	 * created from its class with no arguments.
	 */
	private void initNbar() {
		mTabHost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec(TAG[0]).setIndicator(LABEL[0]),
				HomeFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(TAG[1]).setIndicator(LABEL[1]),
				CardFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(TAG[2]).setIndicator(LABEL[2]),
				LifeFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(TAG[3]).setIndicator(LABEL[3]),
				UserFragment.class, null);
	}

	private void initView() {
		mChannelTitleText = (TextView) findViewById(R.id.channel_title_inner_text);

		mChannelHomeIcon = (ImageView) findViewById(R.id.channel_home_inner_icon);
		mChannelCardIcon = (ImageView) findViewById(R.id.channel_card_inner_icon);
		mChannelBranIcon = (ImageView) findViewById(R.id.channel_bran_inner_icon);
		mChannelUserIcon = (ImageView) findViewById(R.id.channel_user_inner_icon);

		mChannelHomeText = (TextView) findViewById(R.id.channel_home_inner_text);
		mChannelCardText = (TextView) findViewById(R.id.channel_card_inner_text);
		mChannelBranText = (TextView) findViewById(R.id.channel_bran_inner_text);
		mChannelUserText = (TextView) findViewById(R.id.channel_user_inner_text);

		mChannelHome = (LinearLayout) findViewById(R.id.channel_home_outer_container);
		mChannelCard = (LinearLayout) findViewById(R.id.channel_card_outer_container);
		mChannelBran = (LinearLayout) findViewById(R.id.channel_bran_outer_container);
		mChannelUser = (LinearLayout) findViewById(R.id.channel_user_outer_container);

		mChannelHome.setOnClickListener(this);
		mChannelCard.setOnClickListener(this);
		mChannelBran.setOnClickListener(this);
		mChannelUser.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		setCurrentTabByID(v.getId());
	}

	/**
	 * Calls with the current id do nothing. Otherwise every channel is reset before the chosen one
	 * is highlighted, so exactly one channel appears selected after a known id.
	 */
	public void setCurrentTabByID(int id) {
		if (mCurTabId != id) {
			initializeChannelStatus();
			switch (id) {
				case R.id.channel_home_outer_container :
					mChannelTitleText.setText(R.string.home);
					mChannelHomeText.setTextColor(getResources()
							.getColor(R.color.cf3614d));
					mChannelHomeIcon
							.setImageResource(R.drawable.channel_home_inner_icon_c);
					mTabHost.setCurrentTabByTag(TAG[0]);
					break;
				case R.id.channel_card_outer_container :
					mChannelTitleText.setText(R.string.card);
					mChannelCardText.setTextColor(getResources()
							.getColor(R.color.cf3614d));
					mChannelCardIcon
							.setImageResource(R.drawable.channel_card_inner_icon_c);
					mTabHost.setCurrentTabByTag(TAG[1]);
					break;
				case R.id.channel_bran_outer_container :
					mChannelTitleText.setText(R.string.bran);
					mChannelBranText.setTextColor(getResources()
							.getColor(R.color.cf3614d));
					mChannelBranIcon
							.setImageResource(R.drawable.channel_bran_inner_icon_c);
					mTabHost.setCurrentTabByTag(TAG[2]);
					break;
				case R.id.channel_user_outer_container :
					mChannelTitleText.setText(R.string.user);
					mChannelUserText.setTextColor(getResources()
							.getColor(R.color.cf3614d));
					mChannelUserIcon
							.setImageResource(R.drawable.channel_user_inner_icon_c);
					mTabHost.setCurrentTabByTag(TAG[3]);
					break;
				default :
					break;
			}
			// Recording the id even for the default case means a repeat call with that same
			// unknown id is skipped.
			mCurTabId = id;
		}
	}

	/**
	 * Puts all four channels in their unselected look (grey text and the _n icons). The selected
	 * channel is then repainted by setCurrentTabByID.
	 */
	private void initializeChannelStatus() {
		mChannelHomeText.setTextColor(getResources().getColor(R.color.c8c8c8c));
		mChannelCardText.setTextColor(getResources().getColor(R.color.c8c8c8c));
		mChannelBranText.setTextColor(getResources().getColor(R.color.c8c8c8c));
		mChannelUserText.setTextColor(getResources().getColor(R.color.c8c8c8c));

		mChannelHomeIcon
				.setImageResource(R.drawable.channel_home_inner_icon_n);
		mChannelCardIcon
				.setImageResource(R.drawable.channel_card_inner_icon_n);
		mChannelBranIcon
				.setImageResource(R.drawable.channel_bran_inner_icon_n);
		mChannelUserIcon
				.setImageResource(R.drawable.channel_user_inner_icon_n);
	}
}
