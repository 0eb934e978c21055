/*
 * Shows the failed-recharge screen; its one button closes the screen by calling actFinish on the
 * RechargeActivity that hosts it.
 */
package com.lorvonia.cardforbphc.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.RechargeActivity;

@SuppressLint("NewApi")
public class RechargeResultFailFragment extends Fragment {

	private Context mContext;
	
	private View rootView;
	
	private View okBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		rootView = inflater.inflate(R.layout.layout_recharge_result_fail, container, false);
		init(rootView);
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext = null;
	}
	
	public void init(View rootView) {
		okBtn = rootView.findViewById(R.id.recharge_fail_hint_btn);
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mContext is the host Activity set in onCreateView and cleared in onDestroyView.
				// The cast works only when the host is a RechargeActivity and the view still
				// exists.
				RechargeActivity act = (RechargeActivity)mContext;
				act.actFinish();
			}
		});
	}
}
