/*
 * Shows up to three business type labels in one row, with vertical divider lines between them,
 * taken from a grid item layout. init finds the text views and the first two dividers once.
 * setMessage then sets the texts and shows or hides parts depending on which items are null, so
 * the same view can be refilled with a shorter or longer set.
 */
package com.lorvonia.cardforbphc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;

/**
 * 业务类型列表中，具体项目视图类
 *
 */
@SuppressLint("NewApi")
public class BransGridItemView extends LinearLayout {

	private TextView textViewFirst;

	private TextView textViewSecond;

	private TextView textViewThird;

	private View firstLine;

	private View secondLine;

	private View thirdLine;

	public BransGridItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public BransGridItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BransGridItemView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root returns this view, so the lookups below search the
		// newly added children.
		View contentView = inflater.inflate(R.layout.gridview_item_business_type, this);
		textViewFirst = (TextView) contentView.findViewById(R.id.business_type_item_text_first);
		textViewSecond = (TextView) contentView.findViewById(R.id.business_type_item_text_second);
		textViewThird = (TextView) contentView.findViewById(R.id.business_type_item_text_third);
		firstLine = contentView.findViewById(R.id.business_type_vertical_line_first);
		secondLine = contentView.findViewById(R.id.business_type_vertical_line_second);
	}

	/**
	 * 设置本View中的需要显示的内容
	 * 
	 * @param itemFirst
	 * @param itemSecond
	 * @param itemThird
	 */
	public void setMessage(String itemFirst, String itemSecond, String itemThird) {

		// 缺少的项目对应的文本或竖线不显示
		if (itemFirst == null) {
			// A missing first item hides both dividers.
			firstLine.setVisibility(INVISIBLE);
			secondLine.setVisibility(INVISIBLE);
		} else {
			textViewFirst.setText(itemFirst);
			firstLine.setVisibility(VISIBLE);
			secondLine.setVisibility(VISIBLE);
		}

		// A missing second item hides both the second and the third text.
		if (itemSecond == null) {
			textViewSecond.setVisibility(INVISIBLE);
			textViewThird.setVisibility(INVISIBLE);
		} else {
			textViewSecond.setText(itemSecond);
			textViewSecond.setVisibility(VISIBLE);
			textViewThird.setVisibility(VISIBLE);
		}

		// Each part hidden for a null is shown again when its item is given, so a reused view
		// shows a full set after a short one; the third text comes back with the second item.
		if (itemThird == null) {
			// Example: setMessage("A", null, "C") shows the dividers and the first text, hides the
			// second and third texts, and then writes "C" into the third text, which stays hidden.
			textViewThird.setVisibility(INVISIBLE);
		} else {
			textViewThird.setText(itemThird);
		}
	}
}
