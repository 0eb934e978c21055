/*
 * Feeds a list view with branch rows: setData hands over the list, getCount, getItem and getItemId
 * read it by position, and getView fills one row per position. A row is inflated from item_bran
 * only when no recycled view is offered, and its child views are kept in a ViewHolder stored as
 * the view's tag, so later calls only rebind text and the icon. The icon URL is decoded as UTF-8
 * and handed to the shared ImageLoader with the display options built once in the constructor.
 * setData has to run before the list asks for a count, since mBranchBeans starts null.
 */
package com.lorvonia.cardforbphc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.bean.BranchBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class BranListAdapter extends BaseAdapter {

	private ArrayList<BranchBean> mBranchBeans;
	private LayoutInflater mInflater;
	DisplayImageOptions options;

	public BranListAdapter(Context c) {
		mInflater = LayoutInflater.from(c);
		// The yellow icon stands in while loading, for an empty URI and on failure; images are
		// cached in memory and on disk, EXIF orientation is applied, and RGB_565 stores two bytes
		// per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bran_list_item_icon_yellow)
				.showImageForEmptyUri(R.drawable.bran_list_item_icon_yellow)
				.showImageOnFail(R.drawable.bran_list_item_icon_yellow)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list show through; nothing
	 * here calls notifyDataSetChanged.
	 */
	public void setData(ArrayList<BranchBean> branchBeans) {
		mBranchBeans = branchBeans;
	}

	@Override
	public int getCount() {
		return mBranchBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mBranchBeans.get(position);

	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an id follows the slot, not the branch, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled row the layout is inflated and its four child views are looked up once;
		// a recycled row brings its ViewHolder back through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_bran, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_bran_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_bran_name);
			holder.address = (TextView) convertView
					.findViewById(R.id.item_bran_address);
			holder.type = (TextView) convertView
					.findViewById(R.id.item_bran_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BranchBean bean = mBranchBeans.get(position);
		holder.name.setText(bean.getName());
		holder.address.setText("地址：" + bean.getAddress());
		// If decoding throws, iconUrl stays empty and the loader shows the empty-URI placeholder
		// set in options.
		String iconUrl = "";
		try {
			// Turns percent escapes back into characters and '+' into a space, e.g. "a%2Fb+c"
			// becomes "a/b c".
			iconUrl = URLDecoder.decode(bean.getPicurl(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ImageLoader.getInstance().displayImage(iconUrl, holder.icon, options);
		// Only codes 21, 22 and 23 set the type text; any other code leaves it empty, not the
		// text of the branch a recycled row showed before.
		holder.type.setText("");
		if ("21".equals(bean.getType())) {
			holder.type.setText("类型：自有网点");
		}
		if ("22".equals(bean.getType())) {
			holder.type.setText("类型：合作网点");
		}
		if ("23".equals(bean.getType())) {
			holder.type.setText("类型：自助网点");
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView address;
		TextView type;
	}

}
