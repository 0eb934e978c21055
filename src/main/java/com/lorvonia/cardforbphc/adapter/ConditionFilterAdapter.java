package com.lorvonia.cardforbphc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;

/**
 * Rows of a drop-down filter, one per string of the array given to setData; position = index.
 */
public class ConditionFilterAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] mDatas = new String[0];

	public ConditionFilterAdapter(Context c) {
		mInflater = LayoutInflater.from(c);
	}

	public void setData(String[] data) {
		mDatas = data;
	}

	@Override
	public int getCount() {
		return mDatas.length;
	}

	@Override
	public String getItem(int position) {
		return mDatas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_condition_filter, parent, false);
		}
		TextView content = (TextView) convertView.findViewById(R.id.condition_filter_content);
		content.setText(getItem(position));
		return convertView;
	}
}
