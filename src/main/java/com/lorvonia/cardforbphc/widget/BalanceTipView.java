/*
 * Inflates its tip layout into itself from every constructor and has no other behaviour, so all of
 * its content and look come from that layout file.
 */
package com.lorvonia.cardforbphc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.lorvonia.cardforbphc.R;

/**
 * 查询余额时提示框视图（对话框）类
 */
public class BalanceTipView extends FrameLayout {

	public BalanceTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BalanceTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BalanceTipView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this view as the root attaches the inflated layout as this FrameLayout's
		// children.
		inflater.inflate(R.layout.layout_balance_tip, this);
	}
}
