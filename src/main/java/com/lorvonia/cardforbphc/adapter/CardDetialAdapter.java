/*
 * Feeds a list view with card detail rows built from item_card_detial_list. setData stores the
 * list, the count and item methods read it by position, and getView reuses rows through a
 * ViewHolder kept as the view tag, binding each bean's app name into one text view. mDatas starts
 * null, so setData is needed before the list asks for a count.
 */
package com.lorvonia.cardforbphc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.bean.CardDetialBean;

import java.util.ArrayList;

public class CardDetialAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<CardDetialBean> mDatas;

	public CardDetialAdapter(Context c) {
		mInflater = LayoutInflater.from(c);
	}

	/**
	 * Keeps the given list object, not a copy; no refresh is triggered here.
	 */
	public void setData(ArrayList<CardDetialBean> data) {
		mDatas = data;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public CardDetialBean getItem(int position) {
		return mDatas.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_card_detial_list,
					null);
			holder.name = (TextView) convertView
					.findViewById(R.id.card_detial_name);
			holder.type = (TextView) convertView
					.findViewById(R.id.card_detial_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CardDetialBean bean = getItem(position);
		// The bean's app name goes into the view with id card_detial_type.
		holder.type.setText(bean.getAppName());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView type;
	}
}
