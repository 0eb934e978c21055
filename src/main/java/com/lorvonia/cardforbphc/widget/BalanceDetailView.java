/*
 * Shows a list of card transaction records in a ListView inflated from its own layout. A caller
 * hands the record list to setBalanceDetail, which stores it and installs a fresh inner adapter,
 * and that adapter reads the stored list whenever the ListView asks for a count or a row. Each row
 * shows the record's date as year-month-day, its trade type, and its money text coloured by its
 * sign. All three constructors run init, so the list view is found before any list can be set.
 */
package com.lorvonia.cardforbphc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.nfc.CardRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 余额查询详细信息视图类
 * 
 * 余额查询之后，查询到对应的详细信息后，调用此类更新视图；
 * 
 * @see {@link com.lorvonia.cardforbphc.nfc.CardRecord}
 *
 */
public class BalanceDetailView extends LinearLayout {

	/**
	 * Kept so the adapter can inflate row layouts with it.
	 */
	private Context context;

	/** 交易列表 */
	private ListView detailListView;

	/** 交易数据 */
	private List<CardRecord> resultList;

	public BalanceDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BalanceDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BalanceDetailView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_balance_detail, this);
		detailListView = (ListView) findViewById(R.id.detail_listview);
	}

	/**
	 * 设置本View中显示的内容，本方法目前采用ListView显示
	 * 
	 * @param listInfo
	 */
	public void setBalanceDetail(List<CardRecord> listInfo) {
		// The list is held by reference, not copied; installing a new adapter on each call makes
		// the ListView rebuild its rows from it.
		this.resultList = listInfo;
		detailListView.setAdapter(new BalanceDetailAdapter());
	}

	/**
	 * 余额查询详情界面的Adapter类
	 *
	 */
	private class BalanceDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list gives zero rows, so getView is never asked for a position.
			return resultList != null ? resultList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return resultList != null ? resultList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are recycled: a new view is inflated only when none is offered, and its three
			// text views are cached in a Holder tag so reused rows skip the lookups.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_balance_detail, null);
				holder.dateTextView = (TextView) convertView.findViewById(R.id.item_balance_detail_date);
				holder.typeTextView = (TextView) convertView.findViewById(R.id.item_balance_detail_type);
				holder.priceTextView = (TextView) convertView.findViewById(R.id.item_balance_detail_price);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// 此处为显示交易记录的具体代码
			if (resultList != null) {
				CardRecord info = resultList.get(position);
				Date date = info.getExchangeHour();
				// A new formatter is made for each row; the pattern gives a four-digit year, month
				// and day joined by hyphens, and a null date shows as empty text.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String price = info.getMoney();
				String type = info.getTradeType();

				if (date != null) {
					holder.dateTextView.setText(format.format(date));
				} else {
					holder.dateTextView.setText("");
				}
				holder.typeTextView.setText(type);
				holder.priceTextView.setText(price);
				// The colour is reset first because a recycled row may still carry the negative
				// colour from an earlier record; a null price keeps this default.
				holder.priceTextView.setTextColor(getResources().getColor(R.color.cfe6100));

				// 金额为负数显示绿色字，金额为正数显示红色字
				if (price != null) {
					// The money text must parse as a number, or parseFloat throws; for example
					// "-12.50" gives -12.5 and takes the negative colour, while "0" and "8" keep
					// the default.
					if (Float.parseFloat(price) < 0) {
						holder.priceTextView.setTextColor(getResources().getColor(R.color.c35be05));
					} else {
						holder.priceTextView.setTextColor(getResources().getColor(R.color.cfe6100));
					}
				}

			}
			return convertView;
		}

		private class Holder {
			TextView dateTextView;
			TextView priceTextView;
			TextView typeTextView;
		}

	}
}
