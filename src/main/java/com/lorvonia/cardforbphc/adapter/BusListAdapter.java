/*
 * Feeds a list view with nearby bus rows, each showing a name, station and info string from an
 * AroundBusBean. setData stores the list, the count and item methods read it by position, and
 * getView rebinds the three text views of a row that is inflated once and reused through a
 * ViewHolder tag. setData must come before the list asks for a count, because mDatas starts null.
 */
package com.lorvonia.cardforbphc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.bean.AroundBusBean;

import java.util.ArrayList;

public class BusListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<AroundBusBean> mDatas;

	public BusListAdapter(Context c) {
		mInflater = LayoutInflater.from(c);
	}

	/**
	 * Stores the given list itself, not a copy, and does not refresh the view.
	 */
	public void setData(ArrayList<AroundBusBean> data) {
		mDatas = data;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	/**
	 * Narrows the return type to AroundBusBean so getView can use it without a cast.
	 */
	@Override
	public AroundBusBean getItem(int position) {
		return mDatas.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row to reuse, so the layout is inflated and its views cached
		// in a new ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_bus_list, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.bus_list_name);
			holder.station = (TextView) convertView
					.findViewById(R.id.bus_list_station);
			holder.info = (TextView) convertView
					.findViewById(R.id.bus_list_info);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AroundBusBean bean = getItem(position);
		holder.name.setText(bean.getName());
		holder.station.setText(bean.getStation());
		holder.info.setText(bean.getInfo());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView station;
		TextView info;
	}
}
