/*
 * Shows the result of a successful recharge from a string map that the host RechargeActivity
 * supplies through getSuccessParam. init reads the map as soon as the views are found.
 * setRechargeSurccessFragment can be called again later to redraw the fields. Each value goes
 * straight into its TextView, except the time, which is cut into fixed-width parts and rebuilt as
 * a readable timestamp.
 */
package com.lorvonia.cardforbphc.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.RechargeActivity;

import java.util.Map;

@SuppressLint("NewApi")
public class RechargeResultSuccessFragment extends Fragment {
	
	private Context mContext;
	
	private View rootView;
	
	private TextView rechargeBefore;
	
	private TextView rechargeMoney;
	
	private TextView rechargeAfter;
	
	private TextView rechargeSource;
	
	private TextView rechargeMethod;
	
	private TextView rechargeTime;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		rootView = inflater.inflate(R.layout.layout_recharge_result_success, container, false);
		init(rootView);
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext = null;
	}
	
	public void init(View rootView) {
		rechargeBefore = (TextView) rootView.findViewById(R.id.recharge_before_money_textview);
		rechargeMoney = (TextView) rootView.findViewById(R.id.recharge_money_textview);
		rechargeAfter = (TextView) rootView.findViewById(R.id.recharge_after_money_textview);
		rechargeSource = (TextView) rootView.findViewById(R.id.recharge_source_textview);
		rechargeMethod = (TextView) rootView.findViewById(R.id.recharge_method_textview);
		rechargeTime = (TextView) rootView.findViewById(R.id.recharge_time_textview);
		
		// mContext is set in onCreateView before init runs, and the cast needs the host to be a
		// RechargeActivity.
		if(mContext != null) {
			RechargeActivity rechargeAct = (RechargeActivity)mContext;
			Map<String, String> successParam = rechargeAct.getSuccessParam();
			setRechargeSurccessFragment(successParam);
		}
	}
	
	public void setRechargeSurccessFragment(Map<String, String> successParam) {
		
		// Does nothing when mContext is null (before onCreateView or after onDestroyView) or when
		// no map is given. A missing key yields null and so an empty field.
		if(mContext!=null) {
			if(successParam!=null) {
				String beforeBalance = successParam.get("beforeBalance");
				String money = successParam.get("money");
				String afterBalance = successParam.get("afterBalance");
				String source = successParam.get("source");
				String method = successParam.get("method");
				String time = successParam.get("time");
				
				showRechargeMessage(beforeBalance, money, afterBalance, source, method, time);
			}
		}
	}
	
	private void showRechargeMessage(String beforeBalance, String money, String afterBalance, String source, String method, String time) {
		String beforeString = "";
		// TextUtils.isEmpty treats null as empty, so every field gets "" rather than null, and
		// timeString below is never null.
		if(TextUtils.isEmpty(beforeBalance)) {
			beforeString = "";
		} else {
			beforeString = beforeBalance;
		}
		rechargeBefore.setText(beforeString);
		
		String moneyString = "";
		if(TextUtils.isEmpty(money)) {
			moneyString = "";
		} else {
			moneyString = money;
		}
		rechargeMoney.setText(moneyString);
		
		String afterString = "";
		if(TextUtils.isEmpty(afterBalance)) {
			afterString = "";
		} else {
			afterString = afterBalance;
		}
		rechargeAfter.setText(afterString);
		
		String sourceString = "";
		if(TextUtils.isEmpty(source)) {
			sourceString = "";
		} else {
			sourceString = source;
		}
		rechargeSource.setText(sourceString);
		
		String methodString = "";
		if(TextUtils.isEmpty(method)) {
			methodString = "";
		} else {
			methodString = method;
		}
		rechargeMethod.setText(methodString);
		
		String timeString = "";
		if(TextUtils.isEmpty(time)) {
			timeString = "";
		} else {
			timeString = time;
		}
		
		// time is expected as yyyyMMddHHmmss
		String year = "";
		String month = "";
		String day = "";
		String hour = "";
		String minute = "";
		String second = "";
		
		// Each part is taken only when the string is long enough, so short input never throws.
		// With 8 characters the three date parts fill, while hour, minute and second stay empty,
		// so the text ends in " ::".
		if(timeString.length() >= 4) {
			year = timeString.substring(0, 4);
		}
		
		if(timeString.length() >= 6) {
			month = timeString.substring(4, 6);
		}
		
		if(timeString.length() >= 8) {
			day = timeString.substring(6, 8);
		}
		
		if(timeString.length() >= 10) {
			hour = timeString.substring(8, 10);
		}
		
		if(timeString.length() >= 12) {
			minute = timeString.substring(10, 12);
		}
		
		if(timeString.length() >= 14) {
			second = timeString.substring(12, 14);
		}
		
		// Characters after the fourteenth are ignored, and an empty time still prints the
		// separators as "-- ::".
		rechargeTime.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
	}

}
