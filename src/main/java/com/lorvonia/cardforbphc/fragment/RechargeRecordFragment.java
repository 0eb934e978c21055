/*
 * Shows a paged list of recharge records, with pull-to-refresh at the top and load-more when the
 * list is scrolled to its end. The fragment never fetches data itself: each load goes out through
 * callBack.onRequestListCallBack with a page number and PAGE_SIZE. The owner answers by calling
 * setRequestData with the full list to show, or showRecordErrorResult when there is nothing to
 * show. The owner also drives paging through setLoadFinishFlag and setNoMoreDataFlag, which gate
 * the scroll listener. dragType records which gesture started the pending request, so the reply
 * knows whether to close the pull header.
 */
package com.lorvonia.cardforbphc.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.bean.RechargeDetailBean;
import com.lorvonia.cardforbphc.callback.RechargeCallBack;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrClassicFrameLayout;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrDefaultHandler;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrFrameLayout;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RechargeRecordFragment extends Fragment {
	
	private Context mContext;
	
	private View rootView;
	
	private ViewAnimator rechargeSwitcher;
	private TextView rechargeRecordHintTextView;
	private PtrClassicFrameLayout mPtrFrame;
	private ListView mRechargeListView;
	
	//List footviews
	private View listFootLoadingView;
	private View listFootCompleteView;
	
	//recharge list
	private RechargeDetailAdapter adapter;
	
	private ListOnScrollListener scrollListener;
	
	//load state flags
	private boolean nomoredataTag = false;
	/**
	 * Starts false, so load-more stays off until the owner calls setLoadFinishFlag(true); it goes
	 * false again each time a load-more request is sent.
	 */
	private boolean loadFinishTag;
	
	//page size
	private static final int PAGE_SIZE = 10;
	
	//current page index
	private int currentPage;
	
	//recharge detail data
	private List<RechargeDetailBean> recordResultList = new ArrayList<RechargeDetailBean>();
	
	//call back
	private RechargeCallBack callBack;
	
	//pull 2 refresh state
	private DragType dragType;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be set before init, because initPullView and the adapter's getView both inflate
		// layouts from mContext.
		mContext = getActivity();
		rootView = inflater.inflate(R.layout.layout_recharge_detail, container, false);
		init(rootView);
		
		// setCallBack must run before this view is created, because startLoadData calls callBack
		// at once. Any exception it throws is only printed here, and the list frame stays hidden.
		try {
			startLoadData(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// getView inflates from mContext, so new rows can only be built while the view exists.
		mContext = null;
	}
	
	public void init(View rootView) {
		initView(rootView);
		initPullView(rootView);
	}
	
	private void initView(View rootView) {
		rechargeRecordHintTextView = (TextView) rootView.findViewById(R.id.recharge_detail_data_message);
	}
	
	@SuppressLint("InflateParams")
	private void initPullView(View rootView) {
		//ViewAnimator
		rechargeSwitcher = (ViewAnimator) rootView.findViewById(R.id.recharge_detail_switcher);
		
		//pull to refresh frame
		mPtrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.recharge_detail_drag_layout);
		
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		
		//listview
		mRechargeListView = (ListView) rootView.findViewById(R.id.recharge_detail_listview);
		
		mPtrFrame.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				try {
					// A pull always restarts from page 1 and first drops any footer, so the reply
					// is shown from the top.
					currentPage = 1;
					dragType = DragType.DRAG_TOP;
					if(mRechargeListView.getFooterViewsCount()>0) {
						// removeFooterView returns false for a view that is not attached, so both
						// footers are removed without checking which one is showing.
						mRechargeListView.removeFooterView(listFootLoadingView);
						mRechargeListView.removeFooterView(listFootCompleteView);
					} 
					callBack.onRequestListCallBack(false, currentPage, PAGE_SIZE);
				} catch (Exception e) {
					e.printStackTrace();
					// Closes the header when the request cannot be sent, since otherwise only
					// setRequestData closes it.
					mPtrFrame.refreshComplete();
				}
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f); 
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);

		mPtrFrame.setInterceptEventWhileWorking(true);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		
		// Both footers are inflated once and then reused; they are added and removed as the load
		// state changes.
		listFootLoadingView = inflater.inflate(R.layout.foot_news_list_loading, null);
		listFootCompleteView = inflater.inflate(R.layout.foot_news_list_complete, null);
		
		scrollListener = new ListOnScrollListener();
		mRechargeListView.setOnScrollListener(scrollListener);
	}

	public void startLoadData(int mCurPage) throws Exception {
		// Runs once for each new list view (the fragment is removed when 充值 is chosen). The
		// loading footer is added before setAdapter so the list starts out showing it.
		if (mRechargeListView.getAdapter() == null) {
			mRechargeListView.addFooterView(listFootLoadingView);
			adapter = new RechargeDetailAdapter();
			mRechargeListView.setAdapter(adapter);
		}
		// The list frame stays hidden until setRequestData makes it visible with the data.
		mPtrFrame.setVisibility(View.INVISIBLE);
		currentPage = mCurPage;
		// Only this initial load passes true; the pull and scroll loads pass false.
		callBack.onRequestListCallBack(true, currentPage, PAGE_SIZE);
	}
	

	private class RechargeDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts only the records; footers belong to the ListView, not to this adapter.
			return recordResultList.size();
		}

		@Override
		public Object getItem(int position) {
			return recordResultList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			
			Holder holder;
			
			// A recycled row keeps its Holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			if(convertView == null) {
				
				holder = new Holder();
				
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_recharge_detail, null);
				
				holder.itemCalendar = (TextView) convertView.findViewById(R.id.recharge_detail_item_calendar);
				holder.itemCardNo = (TextView) convertView.findViewById(R.id.recharge_detail_item_cardno);
				holder.itemCardMoney = (TextView) convertView.findViewById(R.id.recharge_detail_item_money);
				holder.itemCardMethod = (TextView) convertView.findViewById(R.id.recharge_detail_item_method);
				holder.itemCardAC = (TextView) convertView.findViewById(R.id.recharge_detail_item_ac);
				holder.itemCardFrom = (TextView) convertView.findViewById(R.id.recharge_detail_item_from);
				holder.itemCardDate = (TextView) convertView.findViewById(R.id.recharge_detail_item_date);
				
				convertView.setTag(holder);
				
			} else {
				
				holder = (Holder)convertView.getTag();
				
			}
			
			RechargeDetailBean bean = recordResultList.get(position);
			
			// Only group rows show the calendar heading. Other rows set it to GONE, so a recycled
			// row that showed a heading does not keep it.
			if(bean.isGroup()) {
				holder.itemCalendar.setVisibility(View.VISIBLE);
				holder.itemCalendar.setText(bean.getCalendarString());
			} else {
				holder.itemCalendar.setVisibility(View.GONE);
			}
			
			String cardNo = bean.getRechargeCardNo();
			holder.itemCardNo.setText(cardNo);
			
			String cardMoney = bean.getRechargeMoney();
			DecimalFormat df=new DecimalFormat("0.00");
			// Double.valueOf throws on a null or non-numeric amount. The pattern "0.00" always
			// gives two decimals and keeps the integer zero: 50 gives "50.00", 0.5 gives "0.50".
			holder.itemCardMoney.setText(df.format(Double.valueOf(cardMoney))+"元");
			
			String method = bean.getRechargeMethod();
			holder.itemCardMethod.setText(method);
			
			
			String ac = bean.getRechargeAc();
			holder.itemCardAC.setText(ac);
			
			
			String from = bean.getRechargeFrom();
			holder.itemCardFrom.setText(from);
			
			
			String date = bean.getRechargeDate();
			holder.itemCardDate.setText(date);
			
			return convertView;
		}

		private class Holder {
			private TextView itemCalendar;
			private TextView itemCardNo;
			private TextView itemCardMoney;
			private TextView itemCardMethod;
			private TextView itemCardAC;
			private TextView itemCardFrom;
			private TextView itemCardDate;
		}
	}

	private class ListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 判断是否滚到最后一个item
			int mLastVisibleItemIndex = firstVisibleItem + visibleItemCount;
			// The sum reaches totalItemCount when the last row is on screen: first 10 and visible
			// 5 with total 15 gives 15. A new page is requested only when more data is expected
			// and the last load has finished.
			if (mLastVisibleItemIndex == totalItemCount && !nomoredataTag && loadFinishTag) {
				// The page number advances before the request is sent; the owner can read or reset
				// it with getCurrentPage and setCurrentPage.
				currentPage = currentPage + 1;
				try {
					dragType = DragType.DRAG_BOTTOM;
					// Clearing the flag stops later scroll events from asking for the same page
					// until the owner marks the load finished.
					loadFinishTag = false;
					mRechargeListView.addFooterView(listFootLoadingView);
					callBack.onRequestListCallBack(false, currentPage, PAGE_SIZE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(mLastVisibleItemIndex == totalItemCount && nomoredataTag && loadFinishTag) {
				// The count check keeps repeated scroll events at the end from adding the
				// completion footer more than once.
				if(mRechargeListView.getFooterViewsCount()==0) {
					mRechargeListView.addFooterView(listFootCompleteView);
				}
			}
		}
	}

	public void setNoMoreDataFlag(boolean flag) {
		nomoredataTag = flag;
	}

	public void setLoadFinishFlag(boolean flag) {
		this.loadFinishTag = flag;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
	/**
	 * Replaces the shown list instead of adding to it, so a load-more reply must carry every row
	 * that should stay. A null list changes nothing.
	 */
	public void setRequestData(List<RechargeDetailBean> list) {
		if(list!=null) {
			mPtrFrame.setVisibility(View.VISIBLE);
			// Child index follows enum order: Success is child 0 and Failure is child 1.
			rechargeSwitcher.setDisplayedChild(RechcargeLoadState.Success.ordinal());
			recordResultList = list;
			adapter.notifyDataSetChanged();
			// Only a pull gesture leaves the header open, so the header is closed only in that
			// case.
			if(DragType.DRAG_TOP.equals(dragType)) {
				mPtrFrame.refreshComplete();
			}
			if(mRechargeListView.getFooterViewsCount()>0) {
				mRechargeListView.removeFooterView(listFootLoadingView);
				mRechargeListView.removeFooterView(listFootCompleteView);
			} 
			// Resetting to DRAG_HINT means a later reply that no pull started leaves the header
			// alone.
			dragType = DragType.DRAG_HINT;
		}
	}
	
	/**
	 * true shows the empty-records hint and false the error hint; both switch to the Failure
	 * child.
	 */
	public void showRecordErrorResult(boolean flag) {
		if(flag) {
			rechargeRecordHintTextView.setText(R.string.recharge_detail_hint_empty);
		} else {
			rechargeRecordHintTextView.setText(R.string.recharge_detail_hint_error);
		}
		rechargeSwitcher.setDisplayedChild(RechcargeLoadState.Failure.ordinal());
	}

	public void setCallBack(RechargeCallBack callBack) {
		this.callBack = callBack;
	}

	private enum RechcargeLoadState {
		Success, Failure
	}
	
	private enum DragType {
		DRAG_HINT, DRAG_TOP, DRAG_BOTTOM
	}
}
