/*
 * Shows a paged list of branches fetched as JSON, filtered by the FilterBean and location given to
 * getInstance. Once the view exists, init reads the filters, finds the views, resets paging state
 * and posts the first page request; its handler fills mBranchBeans, attaches the adapter and
 * switches mBranSwitcher by LoadDataState ordinal. After that first success, a scroll listener
 * asks for the next page whenever the end of the list is visible. Tapping a row opens
 * BranDetialActivity with that branch.
 */
package com.lorvonia.cardforbphc.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.BranDetialActivity;
import com.lorvonia.cardforbphc.adapter.BranListAdapter;
import com.lorvonia.cardforbphc.bean.BranchBean;
import com.lorvonia.cardforbphc.bean.FilterBean;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.log.DebugLog;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranListFragment extends Fragment implements AdapterView.OnItemClickListener{

	protected static final int SUCCESS_GET_BRAN = 0;
	protected static final int FAILURE_GET_BRAN = 1;
	private ViewAnimator mBranSwitcher;
	private ListView mBranList;
	private ArrayList<BranchBean> mBranchBeans;
	private BranListAdapter mBranListAdapter;
	private View mListFootLoadingView;
	private View mListFootCompleteView;
	private BranOnScrollListener onScrollListener;
	/**
	 * This instance's last loaded page. initData resets it to 1 for each new view, and it is only
	 * advanced after a page that returned rows.
	 */
	private int mCurrentPage = 1;
	/**
	 * True while no page request is pending: loadData and loadMoreData clear it before posting,
	 * and their handlers set it again. onScroll starts a request only while it is true.
	 */
	private boolean isFinsh = true;
	/**
	 * Set once a further page comes back with no rows or a non-success code, after which onScroll
	 * stops requesting. initData and any page with rows reset it.
	 */
	private boolean isBlank = false;
	private LayoutInflater mInflater;
	/**
	 * Filter values sent in every request body; prepData turns null into "", so each key is always
	 * present.
	 */
	private String mLocationDistrict;
	private String mBranchName;
	private String mCityProper;
	private String mOutletType;
	private String mServieType;

	/**
	 * Ordinals become ViewAnimator child indexes: Loading 0, Success 1, Failure 2, Blank 3.
	 * Nothing selects Loading, so child 0 shows until the first reply because a ViewAnimator
	 * starts on child 0.
	 */
	public enum LoadDataState {
		Loading, Success, Failure, Blank
	}
	
	
	/**
	 * These keys must match the ones prepData reads, and bean must not be null because prepData
	 * calls its getters directly.
	 */
	public static BranListFragment getInstance(FilterBean bean , String location) {
		BranListFragment contentFragment = new BranListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", bean);
		bundle.putString("locationDistrict", location);
		contentFragment.setArguments(bundle);
		return contentFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bran_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs here rather than in onCreateView because initView finds views through getView(),
		// which returns the layout only after onCreateView has returned.
		init();
	}

	private void init() {
		// Order matters: prepData creates mInflater, which initView needs, and initData creates
		// the list and adapter that loadData's reply fills.
		prepData();
		initView();
		initData();
		loadData();
	}

	@SuppressLint("NewApi")
	private void prepData() {
		onScrollListener = new BranOnScrollListener();
		mInflater = LayoutInflater.from(getActivity());
		FilterBean bean = (FilterBean) getArguments().getSerializable("bean");
		mLocationDistrict = getArguments().getString("locationDistrict", "");
		mBranchName = bean.getBranchName()==null?"":bean.getBranchName();
		mCityProper =  bean.getCityProper()==null?"":bean.getCityProper();
		mOutletType = bean.getOutletType()==null?"":bean.getOutletType() ;
		mServieType = bean.getServieType()==null?"":bean.getServieType();

	}

	private void initView() {

		mListFootLoadingView = mInflater.inflate(R.layout.foot_news_list_loading, null);
		mListFootCompleteView = mInflater.inflate(R.layout.foot_news_list_complete, null);
		mBranSwitcher = (ViewAnimator) getView().findViewById(R.id.bran_switcher);
		mBranList = (ListView) getView().findViewById(R.id.bran_list);
		mBranList.setOnItemClickListener(this);


	}

	private void initData() {
		mCurrentPage = 1;
		isBlank = false;
		mBranchBeans = new ArrayList<BranchBean>();
		mBranListAdapter = new BranListAdapter(getActivity());
	}


	/**
	 * The first request uses mCurrentPage, which is 1 after initData. Numbers are sent as
	 * strings.
	 */
	private String getBranListJson() throws Exception {
		JSONObject requestObject = new JSONObject();
		JSONObject head = new JSONObject();
		head.put("trcd", "3006");
		JSONObject body = new JSONObject();
		body.put("KEYWORD", mBranchName);
		body.put("ROWS", "5");
		body.put("BRANCH_TYPE",mOutletType);
		body.put("PAGE", String.valueOf(mCurrentPage));
		body.put("BUSINESS_TYPE",mServieType );
		body.put("REGION", mLocationDistrict);
		body.put("SELECT_REGION", mCityProper);
		requestObject.put("head", head);
		requestObject.put("body", body);
		return requestObject.toString();
	}

	private void loadData() {
		isFinsh = false;
		StringEntity entity = null;
		try {
			String json = getBranListJson();
			DebugLog.e("branlist",json);
			// If building the JSON or entity throws, entity stays null, no request is posted and
			// the Loading child keeps showing.
			entity = new StringEntityExt(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != entity) {
			CitizenCardRestClient.post(getActivity(), entity,new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					DebugLog.d("branlist",response.toString());
					try {
						// A missing body, RTN_CODE or BRANCH_LIST throws JSONException, caught
						// below, which leaves the shown child unchanged. "000000" is the only
						// return code treated as success.
						JSONObject jsonObject = response.getJSONObject("body");
						String RTN_CODE = jsonObject.getString("RTN_CODE");
						if ("000000".equals(RTN_CODE)) {
							JSONArray jsonArray = jsonObject.getJSONArray("BRANCH_LIST");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								// isNull is true for a missing key as well as a JSON null, so
								// either case gives an empty string.
								String BRANCH_NAME = object.isNull("BRANCH_NAME")?"":object.getString("BRANCH_NAME");
								String BRANCH_TYPE = object.isNull("BRANCH_TYPE")?"":object.getString("BRANCH_TYPE");
								String BRANCH_NO = object.isNull("BRANCH_NO")?"":object.getString("BRANCH_NO");
								String ADDRESS = object.isNull("ADDRESS")?"":object.getString("ADDRESS");
								String PICTURE_URL = object.isNull("PICTURE_URL")?"":object.getString("PICTURE_URL");
								mBranchBeans.add(new BranchBean(BRANCH_NAME, BRANCH_TYPE, BRANCH_NO, ADDRESS,PICTURE_URL));
							}
							mBranListAdapter.setData(mBranchBeans);
							// The loading footer is added before setAdapter and removed right
							// after. On older ListView versions, footers can be added later only
							// if one existed when the adapter was set, and onScroll and
							// loadMoreData rely on adding footers afterwards.
							mBranList.addFooterView(mListFootLoadingView);
							mBranList.setAdapter(mBranListAdapter);
							mBranList.removeFooterView(mListFootLoadingView);
							// Attached only now, so no further page can be requested before the
							// first page has arrived.
							mBranList.setOnScrollListener(onScrollListener);
							mBranSwitcher.setDisplayedChild(LoadDataState.Success.ordinal());
							isFinsh = true;
						}else{
							mBranSwitcher.setDisplayedChild(LoadDataState.Blank.ordinal());
							isFinsh = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					mBranSwitcher.setDisplayedChild(LoadDataState.Failure.ordinal());
					isFinsh = true;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// A reply that is not JSON, such as an error page, fails the same way.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
			});
		}
	}
	
	

	/**
	 * Same request as getBranListJson, except that PAGE comes from the argument, so the next page
	 * is asked for before mCurrentPage moves.
	 */
	private String getMoreBranListJson(int nextPageNum) throws Exception {
		JSONObject requestObject = new JSONObject();
		JSONObject head = new JSONObject();
		head.put("trcd", "3006");
		JSONObject body = new JSONObject();
		body.put("KEYWORD", mBranchName);
		body.put("ROWS", "5");
		body.put("BRANCH_TYPE",mOutletType);
		body.put("PAGE", String.valueOf(nextPageNum));
		body.put("BUSINESS_TYPE",mServieType);
		body.put("REGION", mLocationDistrict);
		body.put("SELECT_REGION", mCityProper);
		requestObject.put("head", head);
		requestObject.put("body", body);
		return requestObject.toString();
	}

	private void loadMoreData(int nextPageNum) {
		isFinsh = false;
		StringEntity entity = null;
		try {
			String json = getMoreBranListJson(nextPageNum);
			DebugLog.e("branlist",json);
			entity = new StringEntityExt(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != entity) {
			CitizenCardRestClient.post(getActivity(), entity,new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					DebugLog.d("branlist",response.toString());
					try {
						JSONObject jsonObject = response.getJSONObject("body");
						String RTN_CODE = jsonObject.getString("RTN_CODE");
						if ("000000".equals(RTN_CODE)) {
							JSONArray jsonArray = jsonObject.getJSONArray("BRANCH_LIST");
							if (jsonArray.length()>0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray.getJSONObject(i);
									String BRANCH_NAME = object.isNull("BRANCH_NAME")?"":object.getString("BRANCH_NAME");
									String BRANCH_TYPE = object.isNull("BRANCH_TYPE")?"":object.getString("BRANCH_TYPE");
									String BRANCH_NO = object.isNull("BRANCH_NO")?"":object.getString("BRANCH_NO");
									String ADDRESS = object.isNull("ADDRESS")?"":object.getString("ADDRESS");
									String PICTURE_URL = object.isNull("PICTURE_URL")?"":object.getString("PICTURE_URL");
									mBranchBeans.add(new BranchBean(BRANCH_NAME, BRANCH_TYPE, BRANCH_NO, ADDRESS,PICTURE_URL));
								}
								// Example: with page 1 loaded, onScroll asks for page 2; when its
								// rows arrive mCurrentPage becomes 2, and the next end-of-list
								// scroll asks for page 3.
								mCurrentPage ++;
								// The rows were added to mBranchBeans, the list earlier passed to
								// setData; notifyDataSetChanged makes the list redraw from the
								// adapter.
								mBranListAdapter.notifyDataSetChanged();
								isBlank = false;
								isFinsh = true;
							} else {
								// A single footer here is the loading footer that onScroll added,
								// so it is swapped for the complete footer. With no footer,
								// onScroll adds the complete one on the next end-of-list event.
								if (mBranList.getFooterViewsCount()==1) {
									mBranList.removeFooterView(mListFootLoadingView);
									mBranList.addFooterView(mListFootCompleteView);
								}
								isBlank = true;
								isFinsh = true;
							}
						}else{
							if (mBranList.getFooterViewsCount()==1) {
								mBranList.removeFooterView(mListFootLoadingView);
								mBranList.addFooterView(mListFootCompleteView);
							}
							isBlank = true;
							isFinsh = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// A failed further page leaves mCurrentPage and isBlank unchanged, so the next
				// end-of-list scroll asks for the same page again, with the loading footer still
				// in place.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					isFinsh = true;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
			});
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions past the last branch are footers and are ignored. With five branches and a
		// footer, the footer is position 5 and fails 5 <= 4.
		if (position <= (mBranchBeans.size()-1)) {
			Intent intent = new Intent(getActivity(),BranDetialActivity.class);
			intent.putExtra("bean",mBranchBeans.get(position));
			startActivity(intent);
		}
	}


	private class BranOnScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		// Loads the next page once the end of the list is reached
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// One past the last visible row, footers included. For example, first 3 with 4 visible
			// gives 7, which equals a total of 7 when the last row is on screen.
			final int lastIndex = firstVisibleItem + visibleItemCount;
			int nextPageNum = mCurrentPage + 1;
			if (lastIndex==totalItemCount && isFinsh && !isBlank) {
				// The count check keeps repeated scroll events from stacking footers; an existing
				// footer, loading or complete, stays as it is.
				if (mBranList.getFooterViewsCount() == 0) {
					mBranList.addFooterView(mListFootLoadingView);
				}
				// Guarded by isFinsh, so the many onScroll events fired while the end stays
				// visible start only one request until its reply arrives.
				loadMoreData(nextPageNum);
			}else if (lastIndex==totalItemCount && isFinsh && isBlank) {
				if (mBranList.getFooterViewsCount() == 0) {
					mBranList.addFooterView(mListFootCompleteView);
				}
			}
		}

	}	
}
