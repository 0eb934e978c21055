/*
 * Shows a card's trade records as a paged list, grouped by month, loaded from a JSON POST with
 * pull-to-refresh and load-more on scroll. `initData` runs after `initView`, then `startLoadData`
 * creates the adapter before the first request, whose response handler needs it. Pull-to-refresh,
 * the scroll listener and the response handlers all share `currentPage`, `nomoredataTag`,
 * `loadFinishTag` and the two record lists. Each request sends `currentPage`. The response appends
 * to the list, or replaces it when the page is 1, then chooses which `rechargeSwitcher` child is
 * shown.
 */
package com.lorvonia.cardforbphc.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.bean.CardBean;
import com.lorvonia.cardforbphc.bean.TradeDetailBean;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.log.RechargeLogUtils;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrClassicFrameLayout;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrDefaultHandler;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrFrameLayout;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * [功能描述]：充值记录
 */
@SuppressLint("InflateParams")
public class CitizenWalletRecordActivity extends BaseNfcCardNoActivity implements View.OnClickListener {
	/**
	 * 记录返回
	 */
	private LinearLayout mBack;
	/**
	 * 充值记录查询结果提示
	 */
	private TextView rechargeRecordHintTextView;
	
	/**
	 * Card read from the intent extra "CardBean". Its card number goes into every request body, so
	 * it must be set before the first request is built.
	 */
	private CardBean mCardBean;
	/**
	 * 二级页面(下拉刷新)
	 */
	private ViewAnimator rechargeSwitcher;
	private PtrClassicFrameLayout mPtrFrame;
	private ListView mRechargeListView;
	private TradeDetailAdapter adapter; // ListView的adapter
	private ListOnScrollListener scrollListener;
	
	/**
	 * Sent as ROWS. A page that returns fewer items than this is taken as the last one.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Set when a page is short, empty or not successful, or when the JSON is malformed. Only a
	 * pull-to-refresh clears it again.
	 */
	private boolean nomoredataTag = false;
	/**
	 * 1-based page sent as PAGE. A response that arrives while this is 1 replaces the whole list
	 * instead of appending to it.
	 */
	private int currentPage;
	/**
	 * Stays false (its default) until the first response arrives, and again while a next-page
	 * request is in flight, so scrolling cannot start a second request.
	 */
	private boolean loadFinishTag;
	/**
	 * Both footers are inflated once and then added to or removed from the list as needed.
	 */
	private View listFootLoadingView;
	private View listFootCompleteView;
	/**
	 * 用户相关数据
	 */
	private String userToken;
	private String bindMobileNo;
	/**
	 * 充值记录
	 */
	private List<TradeDetailBean> recordResultList = new ArrayList<TradeDetailBean>();
	/**
	 * Months already seen, so only the first record of each month gets a header. Example: months
	 * A, A, B give group flags true, false, true.
	 */
	private List<String> contentList = new ArrayList<String>();
	/**
	 * 充值列表的加载状态
	 */
	private enum RechcargeLoadState {
		Success, Failure, Loading;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ec_traderecord);
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * `initView` must run first, because `initData` uses the views it looks up.
	 */
	private void init(){
		initView();
		initData();
	}
	private void initData() {
		bindMobileNo = AccountUtil.getMobile(CitizenWalletRecordActivity.this);
		userToken = AccountUtil.getToken(CitizenWalletRecordActivity.this);
		// If this extra is missing, building the request throws inside the try below, and no
		// request is sent.
		mCardBean = (CardBean) getIntent().getSerializableExtra("CardBean");
		try {
			//充值记录
			startLoadData(1);
			// Passing true switches to the Loading child while the first page loads.
			postRechargeRecordRequest(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initView() {
		rechargeRecordHintTextView = (TextView) findViewById(R.id.recharge_detail_data_message);
		mBack = (LinearLayout) findViewById(R.id.aboutus_back);
		mBack.setOnClickListener(this);
		initPullView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.aboutus_back:
				actFinish();
				break;
			default:
				break;
		}
	}
	/**
	 * 
	 * [功能描述]：初始化下拉刷新列表
	 */
	private void initPullView() {
		rechargeSwitcher = (ViewAnimator) findViewById(R.id.recharge_detail_switcher);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.recharge_detail_drag_layout);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mRechargeListView = (ListView) findViewById(R.id.recharge_detail_listview);

		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				try {
					// A refresh restarts from page 1, with paging on again, and removes both
					// footers, so the complete footer can be added again after the new data ends.
					currentPage = 1;
					nomoredataTag = false;
					if(mRechargeListView.getFooterViewsCount() > 0){
						mRechargeListView.removeFooterView(listFootLoadingView);
						mRechargeListView.removeFooterView(listFootCompleteView);
					}
					postRechargeRecordRequest(false);
				} catch (Exception e) {
					e.printStackTrace();
					mPtrFrame.refreshComplete();
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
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
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent, so the same view can be added as a footer and removed again
		// many times.
		listFootLoadingView = inflater.inflate(R.layout.foot_news_list_loading,null);
		listFootCompleteView = inflater.inflate(R.layout.foot_news_list_complete, null);
		// 滚动监听--滑动到底时动态加载
		scrollListener = new ListOnScrollListener();
		mRechargeListView.setOnScrollListener(scrollListener);
		
	}
	/**
	 * 
	 * [功能描述]：初始化listview
	 * @param mCurPage
	 * @throws Exception
	 */
	public void startLoadData(int mCurPage) throws Exception {
		// The adapter is null only on the first call. The loading footer is added before
		// `setAdapter`, so the list already has it when the adapter is set.
		if (adapter == null) {
			mRechargeListView.addFooterView(listFootLoadingView);
			adapter = new TradeDetailAdapter();
			mRechargeListView.setAdapter(adapter);
			mPtrFrame.setVisibility(View.INVISIBLE);
		} 
		currentPage = mCurPage;
	}
	/**
	 * 
	 * [功能描述]： 拼装数据包json
	 * @param _currentPage
	 * @throws JSONException
	 */
	public String parseRechargeRecordJson(int _currentPage) throws JSONException {
		// Builds `{"head":{"trcd":"3042"},"body":{...}}`, with PAGE and ROWS as strings. For
		// example, page 2 sends "PAGE":"2" and "ROWS":"10".
		JSONObject requestObject = new JSONObject();
		JSONObject bodyRequest = new JSONObject();
		bodyRequest.put("MOBILE", bindMobileNo);
		bodyRequest.put("TOKEN", userToken);
		bodyRequest.put("CITIZEN_CARD_NO", mCardBean.getCardNo());
		bodyRequest.put("PAGE", _currentPage +"");
		bodyRequest.put("ROWS", PAGE_SIZE + "");
		JSONObject headRequest = new JSONObject();
		headRequest.put("trcd", "3042");
		requestObject.put("head", headRequest);
		requestObject.put("body", bodyRequest);
		
		return requestObject.toString();
	}
	/**
	 * 
	 * [功能描述]：请求充值记录数据
	 * @param isVisibleLoading
	 * @throws Exception
	 */
	public void postRechargeRecordRequest(boolean isVisibleLoading) throws Exception {
		if(isVisibleLoading){
			rechargeSwitcher.setDisplayedChild(RechcargeLoadState.Loading.ordinal());
		}
		// Reads the page from the field at call time, so callers set `currentPage` before calling.
		String requestString = parseRechargeRecordJson(currentPage);
		StringEntity entity = new StringEntityExt(requestString);
		CitizenCardRestClient.post(this,entity, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Any success response ends the in-flight guard and closes a running refresh, even
				// if the body cannot be parsed.
				loadFinishTag = true;
				mPtrFrame.refreshComplete();
				try {
					Log.d("info",response.toString());
					// Clearing `contentList` together with the records means the first record of
					// each month is marked as a header again.
					if(currentPage == 1){
						recordResultList.clear();
						contentList.clear();
						adapter.notifyDataSetChanged();
					}
					JSONObject object = response.getJSONObject("body");
					String code = null;
					if (object.has("RTN_CODE")) {
						code = object.getString("RTN_CODE");
					}
					
					// Only "000000" counts as success. A missing RTN_CODE leaves code null and
					// goes to the failure branch.
					if("000000".equals(code)){//请求结果正确
						JSONArray jsonArray = null;
						if (object.has("TXN_LIST")) {
							jsonArray = object.getJSONArray("TXN_LIST");
						}
						
						if (jsonArray != null && jsonArray.length() != 0) {//有数据
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = jsonArray.getJSONObject(i);
								// Missing fields fall back to defaults: an empty month, amount
								// "0", a fixed channel label, and a null trade type.
								String EACHMONTH = "";
								if(item.has("EACHMONTH")){
									EACHMONTH = item.getString("EACHMONTH");
								}
								String TXN_TP = null;
								if(item.has("TXN_TP")){
									TXN_TP = item.getString("TXN_TP");
								}
								String TXN_AMT = "0";
								if(item.has("TXN_AMT")){
									TXN_AMT =  item.getString("TXN_AMT");
								}
								String TRANS_CHANNEL = "其他";
								if(item.has("TRANS_CHANNEL")){
									TRANS_CHANNEL = item.getString("TRANS_CHANNEL");
								}
								String RANKNUM = "";
								if(item.has("RANKNUM")){
									RANKNUM = item.getString("RANKNUM");
								}
								String CERT_NO = "";
								if(item.has("CERT_NO")){
									CERT_NO = item.getString("CERT_NO");
								}
								String TXN_DT = "";
								if(item.has("TXN_DT")){
									TXN_DT = item.getString("TXN_DT");
								}
								String RN = "";
								if(item.has("RN")){
									RN = item.getString("RN");
								}
								TradeDetailBean itemBean = new TradeDetailBean(RANKNUM,TXN_DT,EACHMONTH, CERT_NO, TRANS_CHANNEL, RN, TXN_TP, TXN_AMT);
								// The first time a month appears, its record becomes the group
								// header row.
								if(!contentList.contains(EACHMONTH)){
									contentList.add(EACHMONTH);
									itemBean.setGroup(true);
								}else{
									itemBean.setGroup(false);
								}
								recordResultList.add(itemBean);
							}
							// For example, 7 items ends paging. Exactly 10 items lets the next
							// scroll request another page, and if that page comes back empty it
							// sets the flag below.
							if(jsonArray.length() < PAGE_SIZE){
								nomoredataTag = true;
							}
							//显示加载结果
							mRechargeListView.removeFooterView(listFootLoadingView);
							rechargeSwitcher.setDisplayedChild(RechcargeLoadState.Success.ordinal());
							adapter.notifyDataSetChanged();
						}else{
							// An empty page ends paging. The empty-data hint replaces the list
							// only if no record was loaded before.
							nomoredataTag = true;
							if(recordResultList.size() == 0){
								showRecordErrorResult(true);
							}
						}
					}else{
						// A non-success code is handled like an empty page.
						nomoredataTag = true;
						if(recordResultList.size() == 0){
							showRecordErrorResult(true);
						}
					}
					dismissLoadingDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					RechargeLogUtils.getInstance(CitizenWalletRecordActivity.this).outPutLog(CitizenWalletRecordActivity.this.getStackTrace(e));
					mRechargeListView.removeFooterView(listFootLoadingView);
					if(recordResultList.size() == 0){
						showRecordErrorResult(false);
					}
					dismissLoadingDialog();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				// Moves the page back so the next scroll to the bottom requests the same page
				// again. Page 1 is never lowered below 1. The error hint replaces the list only
				// when nothing was loaded before.
				if(currentPage > 1)
				currentPage--;
				loadFinishTag = true;
				mPtrFrame.refreshComplete();
				mRechargeListView.removeFooterView(listFootLoadingView);
				if(recordResultList.size() == 0){
					showRecordErrorResult(false);
				}
			}
			// A failure whose body is text goes to the JSON failure handler with a null body, so
			// both kinds of failure follow the same path.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		});
	}
	/**
	 * 
	 * [功能描述]：显示错误信息
	 * @param _flag
	 */
	public void showRecordErrorResult(boolean _flag){
		// True shows the empty-data text and false shows the error text. Both use the Failure
		// child.
		if(_flag){
			rechargeRecordHintTextView.setText(R.string.trade_detail_hint_empty);
		}else{
			rechargeRecordHintTextView.setText(R.string.recharge_detail_hint_error);
		}
		rechargeSwitcher.setDisplayedChild(RechcargeLoadState.Failure.ordinal());
	}
	/**
	 * Reads `recordResultList` directly, so `notifyDataSetChanged` must follow each change to that
	 * list.
	 */
	private class TradeDetailAdapter extends BaseAdapter {
		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			Holder holder;
			// Recycled rows keep their `Holder` in the view tag, so the lookups are done only once
			// per inflated row.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(CitizenWalletRecordActivity.this).inflate(R.layout.listview_item_trade_detail, null);

				holder.itemCalendar = (TextView) convertView.findViewById(R.id.recharge_detail_item_calendar);
				holder.itemCardNo = (TextView) convertView.findViewById(R.id.recharge_detail_item_cardno);
				holder.itemCardMoney = (TextView) convertView.findViewById(R.id.recharge_detail_item_money);
				holder.itemCardAC = (TextView) convertView.findViewById(R.id.recharge_detail_item_ac);
				holder.itemCardFrom = (TextView) convertView.findViewById(R.id.recharge_detail_item_from);
				holder.itemCardDate = (TextView) convertView.findViewById(R.id.recharge_detail_item_date);
				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			TradeDetailBean bean = recordResultList.get(position);
			// Non-header rows must hide the month label, because a recycled row may still show one
			// from an earlier position.
			if(bean.isGroup()){
				holder.itemCalendar.setVisibility(View.VISIBLE);
				holder.itemCalendar.setText(bean.getEACHMONTH());
			}else{
				holder.itemCalendar.setVisibility(View.GONE);
			}
			
			String tradeType = bean.getTXN_TP();
			// This view shows the trade type (`TXN_TP`).
			holder.itemCardNo.setText(tradeType);
			
			String cardMoney = bean.getTXN_AMT();
			holder.itemCardMoney.setText(cardMoney);
			
			String ac = bean.getCERT_NO();
			holder.itemCardAC.setText(ac);
			
			String from = bean.getTRANS_CHANNEL();
			holder.itemCardFrom.setText(from);
			
			String date = bean.getTXN_DT();
			holder.itemCardDate.setText(date);
			
			return convertView;
		}

		private class Holder {
			private TextView itemCalendar;
			private TextView itemCardNo;
			private TextView itemCardMoney;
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
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			//列表滚动到最底处：还有数据时加载下一页，没有更多数据时显示加载完成
			if (firstVisibleItem + visibleItemCount == totalItemCount && !nomoredataTag && loadFinishTag) {
				currentPage++;
				try {
					// Clearing the guard first stops the repeated `onScroll` calls during this
					// request from starting another one.
					loadFinishTag = false;
					mRechargeListView.addFooterView(listFootLoadingView);
					postRechargeRecordRequest(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (firstVisibleItem + visibleItemCount == totalItemCount && nomoredataTag && loadFinishTag && mRechargeListView.getFooterViewsCount() == 0) {
				mRechargeListView.addFooterView(listFootCompleteView);
			}
		}
	}
}
