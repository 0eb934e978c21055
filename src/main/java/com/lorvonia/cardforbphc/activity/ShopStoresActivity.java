/*
 * Shows a paged, searchable list of shops fetched as JSON from the card service, with region and
 * sort filters, and opens a shop's detail screen once its contact data is fetched. init wires the
 * views, then either starts the location client, whose first fix triggers the page-one load, or
 * asks the user about location settings and loads without it. Search, filter picks and settings
 * results reset currentPage to 1 and reload. Scrolling to the end asks for the next page while
 * more data may exist and no request is in flight. All requests are built from shared fields
 * (currentPage, keyword, selectRegion, orderType, location strings), and the success handler fills
 * shopResultlist, which the list adapter reads directly.
 */
package com.lorvonia.cardforbphc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ViewAnimator;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.adapter.ConditionFilterAdapter;
import com.lorvonia.cardforbphc.bean.ShopMessageBean;
import com.lorvonia.cardforbphc.utils.check.CheckGpsStatus;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.variable.Gvariable;
import com.lorvonia.cardforbphc.widget.AlertDialog;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrClassicFrameLayout;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrDefaultHandler;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrFrameLayout;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click, item-click, text-watcher and editor-action listener for its own
 * views, so onClick and onItemClick each pick the behaviour by switching on the view id.
 */
@SuppressLint("InflateParams")
public class ShopStoresActivity extends BaseNfcCardNoActivity implements
		OnClickListener, OnItemClickListener, TextWatcher, OnEditorActionListener {

	/**
	 * 当前下拉状态
	 */
	private enum DragType {
		/**
		 * DRAG_BOTTOM is set when scrolling starts a page load; after a page succeeds the state
		 * returns to DRAG_HINT, and only DRAG_TOP makes the success handler close the pull header.
		 */
		DRAG_HINT, DRAG_TOP, DRAG_BOTTOM
	}
	/**
	 * Each ordinal is used as the child index of shopListSwitcher, so reordering these constants
	 * changes which child is shown for each state.
	 */
	private enum ShopListLoadState{
		Loading,
		Success,
		Failure,
		Blank
	}
	/**
	 * Records which drop-down the shared filter list is showing, so onItemClick knows whether a
	 * position indexes the city array or the sort array.
	 */
	public enum CurrentFilter {
		CityProper, SortProper
	}

	/**
	 * 每页条数
	 */
	private static final int PAGE_SIZE = 10;

	private EditText searchText;
	private View clearBtn;
	private PtrClassicFrameLayout mPtrFrame;
	private ShopStoresAdapter adapter;

	private TextView areaText;
	private TextView sortText;

	private Drawable mArrowDrawableDown;
	private Drawable mArrowDrawableUp;

	private ListOnScrollListener scrollListener;

	/**
	 * Page numbers start at 1. Every new query resets this to 1, which makes the success handler
	 * clear the old results, and scroll paging increments it.
	 */
	private int currentPage;
	/**
	 * View id of the last opened filter tab; tapping the same tab while its list is open closes it
	 * instead.
	 */
	private int currentFilterId;

	private LinearLayout mConditionFilterContainer;
	private ListView mConditionFilter;
	private ConditionFilterAdapter mConditionFilterAdapter;

	/**
	 * Positions in the filter list index straight into these arrays, so the adapter must be given
	 * the array that matches filterType.
	 */
	private String[] cityArrayDatas;
	private String[] sortArrayDatas;
	/**
	 * Empty means no region filter; it is also emptied when the 全市 entry is picked.
	 */
	private String selectRegion;
	/**
	 * "01" by default; "02" is chosen from the sort list and only goes out while both coordinates
	 * are known.
	 */
	private String orderType;
	private Animation mSlideDown;
	private Animation mSlideUp;

	private ListView mShopsListView;
	private View sortRedLine;
	private View areaRedLine;

	private ViewAnimator shopListSwitcher;
	private DragType dragType;
	private CurrentFilter filterType;
	private View listFootLoadingView;
	private View listFootCompleteView;
	/**
	 * Once true, scrolling stops requesting pages and shows the complete footer instead.
	 */
	private boolean nomoredataTag = false;
	/**
	 * Starts false, so onScroll cannot start paging before the first request finishes; set true in
	 * onFinish and false again when a page request starts, so repeated scroll callbacks send only
	 * one request at a time.
	 */
	private boolean loadFinishTag;
	private List<ShopMessageBean> shopResultlist = new ArrayList<ShopMessageBean>();
	/**
	 * These three start empty and are filled by the location listener; empty coordinates make
	 * parseRequestJson fall back to order "01".
	 */
	private String baiduLocationRegion;
	private String baiduLocationLng;
	private String baiduLocationLat;
	/**
	 * Lets only the first location fix set the district and trigger a load.
	 */
	private boolean loadByLocationTag = false;
	LocationClient baiduLocationClient;
	MyLocationListener baiduLocationListener;
	GeofenceClient baiduGeofenceClient;
	Vibrator baiduVibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_stores);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location client so it no longer delivers fixes to this listener once the
		// screen is gone.
		stopLocation();
	}

	/**
	 * Views, filter list and footers must exist before any load starts, because initLoadData and
	 * the response handler use them.
	 */
	private void init() {
		initAnimAndResource();
		initView();
		initFilterView();
		initPullView();
		// With GPS on, initLoadData sends nothing and the first location fix loads page one. With
		// GPS off, the settings button returns through onActivityResult with request code 1, and
		// cancel loads at once without location.
		if (CheckGpsStatus.isGpsOPen(this)) {
			initLocation();
			initLoadData();
		} else {
			new AlertDialog(ShopStoresActivity.this).builder()
					.setTitle("未开启定位功能，是否前往设置开启定位服务？", null)
					.setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(intent, 1);
						}
					}).setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							initLoadData();
						}
					}).show();
		}
	}

	public void initLocation() {
		// The null check keeps repeated calls from registering a second listener; stopLocation
		// nulls the client, so a later call builds a fresh one.
		if (baiduLocationClient == null) {
			// 定位初始化
			baiduLocationClient = new LocationClient(this);
			baiduLocationListener = new MyLocationListener();
			baiduLocationClient.registerLocationListener(baiduLocationListener);
			baiduGeofenceClient = new GeofenceClient(this);
			baiduVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			startLocation();
		}
	}

	/**
	 * 初始化动画和资源
	 */
	private void initAnimAndResource() {
		// Bounds are set because setCompoundDrawables, unlike the intrinsic-bounds variant, draws
		// nothing for a drawable without bounds.
		mSlideDown = AnimationUtils.loadAnimation(this, R.anim.anim_slide_down);
		mSlideUp = AnimationUtils.loadAnimation(this, R.anim.anim_slide_up);

		Resources res = getResources();

		cityArrayDatas = res.getStringArray(R.array.city_proper);
		sortArrayDatas = res.getStringArray(R.array.sort_proper);
		mArrowDrawableUp = ShopStoresActivity.this.getResources().getDrawable(
				R.drawable.bran_arrow_up_icon);
		mArrowDrawableUp.setBounds(0, 0,
				mArrowDrawableUp.getMinimumWidth(),
				mArrowDrawableUp.getMinimumHeight());

		mArrowDrawableDown = ShopStoresActivity.this.getResources()
				.getDrawable(R.drawable.bran_arrow_down_icon);
		mArrowDrawableDown.setBounds(0, 0,
				mArrowDrawableDown.getMinimumWidth(),
				mArrowDrawableDown.getMinimumHeight());
	}

	/**
	 * 初始化基本的View
	 */
	private void initView() {
		// Back, clear and both filter tabs all route to onClick, which switches on the id.
		View v = findViewById(R.id.shop_stores_top_back);
		v.setOnClickListener(this);

		clearBtn = findViewById(R.id.shop_search_clear_btn);
		clearBtn.setOnClickListener(this);

		searchText = (EditText) findViewById(R.id.shop_search_edittext);
		searchText.addTextChangedListener(this);
		searchText.setOnEditorActionListener(this);

		View areaContainer = findViewById(R.id.shop_stores_area_container);
		areaText = (TextView) findViewById(R.id.shop_stores_area_text);
		areaRedLine = findViewById(R.id.shop_stores_area_redline);
		areaContainer.setOnClickListener(this);

		View sortContainer = findViewById(R.id.shop_stores_sort_container);
		sortText = (TextView) findViewById(R.id.shop_stores_sort_text);
		sortRedLine = findViewById(R.id.shop_stores_sort_redline);
		sortContainer.setOnClickListener(this);
	}

	/**
	 * 初始化过滤栏
	 */
	private void initFilterView() {
		mConditionFilterContainer = (LinearLayout) findViewById(R.id.shop_stores_condition_filter_container);
		mConditionFilter = (ListView) findViewById(R.id.shop_stores_condition_filter);
		mConditionFilter.setOnItemClickListener(this);
	}

	/**
	 * 初始化list和下拉
	 */
	private void initPullView() {
		shopListSwitcher = (ViewAnimator) findViewById(R.id.shop_stores_switcher);

		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.shop_stores_location_drag_layout);
		// Passes this activity as the key the pull header uses for its last-update time.
		mPtrFrame.setLastUpdateTimeRelateObject(this);

		mShopsListView = (ListView) findViewById(R.id.shop_stores_location_listview);
		mShopsListView.setOnItemClickListener(this);

		// A pull closes the header at once in onRefreshBegin; no request is sent from here.
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				try {
					mPtrFrame.refreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
					mPtrFrame.refreshComplete();
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {

				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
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
		// Both footers are inflated once with no parent and are added to and removed from the list
		// as paging state changes.
		listFootLoadingView = inflater.inflate(R.layout.foot_news_list_loading, null);
		listFootCompleteView = inflater.inflate(R.layout.foot_news_list_complete, null);

		scrollListener = new ListOnScrollListener();
		mShopsListView.setOnScrollListener(scrollListener);
	}

	/**
	 * 初始化加载数据的view
	 */
	private void initLoadData() {
		// The footer is added before the adapter is set, which older ListView versions require;
		// the null check keeps a second call from replacing the adapter.
		mShopsListView.addFooterView(listFootLoadingView);
		// 初始化列表适配器
		if (adapter == null) {
			adapter = new ShopStoresAdapter();
			mShopsListView.setAdapter(adapter);
		}

		// 初始化筛选适配器
		mConditionFilterAdapter = new ConditionFilterAdapter(this);
		// 初始化参数
		currentPage = 1;
		baiduLocationRegion = "";
		baiduLocationLng = "";
		baiduLocationLat = "";
		selectRegion = "";
		orderType = "01";
		// GPS未开启时直接加载，否则等定位回调后再加载
		Log.d("info", "a2");
		if (!CheckGpsStatus.isGpsOPen(this)) {
			loadShopData(true);
		}
	}

	/**
	 * Any exception while building or posting the request shows the Failure child. visibleFlag
	 * true first shows the full-screen Loading child; paging passes false so the list stays
	 * visible under its footer.
	 */
	private void loadShopData(boolean visibleFlag) {
		try {
			requestShopInfoDate(visibleFlag);
		} catch (Exception e) {
			e.printStackTrace();
			shopListSwitcher.setDisplayedChild(ShopListLoadState.Failure.ordinal());
		}
	}
	/**
	 * Builds {"head":{"trcd":...},"body":{...}} with page and row counts as strings. It also
	 * changes state: if "02" is asked for with no coordinates (say, sort picked before the first
	 * fix), orderType is set back to "01" and stays so for later requests.
	 */
	private String parseRequestJson() throws JSONException {
		if (orderType.equalsIgnoreCase("02")) {
			if (TextUtils.isEmpty(baiduLocationLng) || TextUtils.isEmpty(baiduLocationLat)) {
				orderType = "01";
			}
		}
		JSONObject requestObject = new JSONObject();
		JSONObject bodyRequest = new JSONObject();
		// The keyword is read at send time, so later pages use whatever is in the box then, even
		// if it was edited without submitting.
		bodyRequest.put("KEYWORD", searchText.getText().toString());
		bodyRequest.put("REGION", baiduLocationRegion);
		bodyRequest.put("PAGE", "" + currentPage);
		bodyRequest.put("ROWS", "" + PAGE_SIZE);
		bodyRequest.put("SELECT_REGION", selectRegion);
		bodyRequest.put("ORDER_TYPE", orderType);
		bodyRequest.put("LONGITUDE", baiduLocationLng);
		bodyRequest.put("LATITUDE", baiduLocationLat);
		JSONObject headRequest = new JSONObject();
		headRequest.put("trcd", "3034");
		requestObject.put("head", headRequest);
		requestObject.put("body", bodyRequest);
		return requestObject.toString();
	}

	private void requestShopInfoDate(boolean isVisiblePageLoading) throws Exception {
		if (isVisiblePageLoading) {
			shopListSwitcher.setDisplayedChild(ShopListLoadState.Loading.ordinal());
		}
		// Parsing failures here throw out to loadShopData, which shows the Failure child.
		String requestString = parseRequestJson();
		Log.e("request-string", requestString);
		StringEntity entity = new StringEntityExt(requestString);
		CitizenCardRestClient.post(this, entity, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.e("response---string", response + "---");
					// A reply for page 1 replaces the old results; later pages append to them.
					if (currentPage <= 1) {
						shopResultlist.clear();
					}
					JSONObject object = response.getJSONObject("body");

					String responseCode = null;
					if (object.has("RTN_CODE")) {
						responseCode = object.getString("RTN_CODE");
					}

					if (object.has("TOTAL")) {
						object.getString("TOTAL");
					}

					// Only the return code "000000" counts as success; any other code, or none,
					// shows the Blank child, even when earlier pages are already listed.
					if ("000000".equals(responseCode)) {
						JSONArray array = null;
						if (object.has("MCT_LIST")) {
							try {
								array = object.getJSONArray("MCT_LIST");
							} catch (Exception e) {

							}
						}
						// A missing or empty list ends paging. The Blank child shows only if
						// nothing has been collected, so earlier pages stay on screen.
						if (array == null || array.length()==0) {
							nomoredataTag = true;
							// The loading footer goes, so that onScroll can show the complete one.
							mShopsListView.removeFooterView(listFootLoadingView);
							if (shopResultlist.size() <= 0) {
								shopListSwitcher.setDisplayedChild(ShopListLoadState.Blank.ordinal());
								nomoredataTag = true;
							}
						} else {
							JSONArray jsonArray = object.getJSONArray("MCT_LIST");
							// With PAGE_SIZE 10, a page of 10 rows keeps paging open; a page of 7
							// rows marks the end.
							if (jsonArray.length() < PAGE_SIZE) {
								nomoredataTag = true;
							} else {
								nomoredataTag = false;
							}
							// getString throws JSONException when a key is absent, so one row
							// without any of these five fields drops into the catch and shows the
							// Failure child.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.getJSONObject(i);
								String shopCode = "";
								if (obj.getString("MCT_CODE") == null) {
									shopCode = "";
								} else {
									shopCode = obj.getString("MCT_CODE");
								}
								String shopName = "";
								if (obj.getString("MCT_NAME") == null) {
									shopName = "";
								} else {
									shopName = obj.getString("MCT_NAME");
								}
								String shopPicUrl = "";
								if (obj.getString("PICTURE_URL") == null) {
									shopPicUrl = "";
								} else {
									shopPicUrl = obj.getString("PICTURE_URL");
								}
								String shopAddress = "";
								if (obj.getString("ADDRESS") == null) {
									shopAddress = "";
								} else {
									shopAddress = obj.getString("ADDRESS");
								}

								String shopDistance = "";
								if (obj.getString("DISTANCE") == null) {
									shopDistance = "";
								} else {
									shopDistance = obj.getString("DISTANCE");
								}

								ShopMessageBean bean = new ShopMessageBean(
										shopCode, shopName, shopAddress,
										shopPicUrl, shopDistance);
								shopResultlist.add(bean);
							}
							// The adapter reads shopResultlist directly, so it must be told after
							// rows are appended.
							adapter.notifyDataSetChanged();

							shopListSwitcher.setDisplayedChild(ShopListLoadState.Success.ordinal());

							if (DragType.DRAG_TOP.equals(dragType)) {
								mPtrFrame.refreshComplete();
							}

							// Both footers go after each good page; onScroll adds the loading
							// footer again for the next page, or the complete footer once no more
							// data is expected.
							if (mShopsListView.getFooterViewsCount() > 0) {
								mShopsListView.removeFooterView(listFootLoadingView);
								mShopsListView.removeFooterView(listFootCompleteView);
							}

							dragType = DragType.DRAG_HINT;
						}
					} else {
						shopListSwitcher.setDisplayedChild(ShopListLoadState.Blank.ordinal());
					}
				} catch (Exception e) {
					e.printStackTrace();
					shopListSwitcher.setDisplayedChild(ShopListLoadState.Failure.ordinal());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				shopListSwitcher.setDisplayedChild(ShopListLoadState.Failure.ordinal());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A reply that is not JSON, such as an error page, fails the same way.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onFinish() {
				super.onFinish();

				// Runs after success and failure alike, so a failed page does not block later
				// scroll paging.
				loadFinishTag = true;
			}

		});
	}

	/**
	 * Passing true takes the district of the last location fix; with no fix yet, or the shared
	 * location cleared, no district is sent.
	 */
	private void resetLocationString(boolean isNeedLocation) {
		if (isNeedLocation && Gvariable.location != null) {
			baiduLocationRegion = Gvariable.location.getDistrict();
		} else {
			baiduLocationRegion = "";
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The shop list and the filter list share this handler and are told apart by the parent
		// view's id.
		int viewId = parent.getId();
		switch (viewId) {
		case R.id.shop_stores_location_listview:

			// The size check also keeps a tap on a footer row, whose position is past the data
			// rows, from reaching get.
			if (position < shopResultlist.size() && shopResultlist != null
					&& shopResultlist.size() != 0) {
				ShopMessageBean bean = shopResultlist.get(position);
				try {
					// A failure while building or posting the detail request is only logged.
					requestShopDetailInfoDate(bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case R.id.shop_stores_condition_filter:
			switch (filterType) {
			case CityProper:

				// area text max length is 4
				areaText.setText(cityArrayDatas[position].length() > 4 ? cityArrayDatas[position].substring(0, 4)
						: cityArrayDatas[position]);
				selectRegion = cityArrayDatas[position];
				if (selectRegion.equalsIgnoreCase("全市")) {
					selectRegion = "";
				}
				initFilterStatus();
				currentPage = 1;
				loadShopData(true);
				break;

			case SortProper:

				// sort text max length is 4
				sortText.setText(sortArrayDatas[position].length() > 4 ? sortArrayDatas[position].substring(0, 4)
						: sortArrayDatas[position]);
				// Position 0 drops the district and sorts with "01"; position 1 asks for "02"
				// using the district of the last fix. Positions above 1 only change the label and
				// close the list, with no reload.
				if (position < 1) {
					resetLocationString(false);
					orderType = "01";
					initFilterStatus();
					currentPage = 1;
					loadShopData(true);
				} else if (position == 1) {
					orderType = "02";
					// orderType is already "02" here, so even after cancel a later request sends
					// "02" if coordinates exist, or falls back to "01" if not. The settings button
					// returns with request code 0.
					if (CheckGpsStatus.isGpsOPen(ShopStoresActivity.this)) {
						resetLocationString(true);
						initFilterStatus();
						currentPage = 1;
						loadShopData(true);
					} else {
						new AlertDialog(ShopStoresActivity.this).builder()
								.setTitle("未开启定位功能，是否前往设置开启定位服务？", null)
								.setPositiveButton("确定", new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										startActivityForResult(intent, 0);
									}
								}).setNegativeButton("取消", new OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}).show();
					}
				}
				break;

			default:
				break;
			}
			// Whatever was picked, an open filter list is closed with the slide-up animation.
			if (mConditionFilterContainer.getVisibility() != View.GONE) {
				mConditionFilterContainer.startAnimation(mSlideUp);
				mConditionFilterContainer.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so returning from settings by any route runs this.
		super.onActivityResult(requestCode, resultCode, data);
		// Code 0 comes from the sort dialog: with no client yet, starting one lets the first fix
		// load; with a client running, the list reloads at once. Code 1 comes from the dialog
		// shown by init and runs the setup that dialog skipped.
		if (requestCode == 0) {
			Log.d("info", "a5");
			currentPage = 1;
			initFilterStatus();
			if (baiduLocationClient == null) {
				initLocation();
			} else {
				loadShopData(true);
			}
		} else if (requestCode == 1) {
			initLocation();
			initLoadData();
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.shop_stores_top_back:
			finish();
			break;

		// Clearing the text alone does not reload; this button resets the keyword and reloads page
		// 1.
		case R.id.shop_search_clear_btn:
			hideKeyBoard();
			searchText.setText("");
			currentPage = 1;
			loadShopData(true);
			break;
		case R.id.shop_stores_area_container:

			setDropState(viewId);
			break;
		case R.id.shop_stores_sort_container:

			setDropState(viewId);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns both tabs to their closed look; setDropState then marks only the tab being opened.
	 */
	private void initFilterStatus() {
		areaText.setCompoundDrawables(null, null, mArrowDrawableDown, null);
		sortText.setCompoundDrawables(null, null, mArrowDrawableDown, null);
		areaRedLine.setVisibility(View.INVISIBLE);
		sortRedLine.setVisibility(View.INVISIBLE);
	}

	private void setDropState(int viewId) {
		initFilterStatus();
		// Tapping the tab whose list is open closes it; any other tap fills the list for that tab
		// and opens it.
		if (currentFilterId == viewId
				&& mConditionFilterContainer.getVisibility() != View.GONE) {
			mConditionFilterContainer.startAnimation(mSlideUp);
			mConditionFilterContainer.setVisibility(View.GONE);
		} else {
			switch (viewId) {
			case R.id.shop_stores_area_container:
				filterType = CurrentFilter.CityProper;
				areaRedLine.setVisibility(View.VISIBLE);
				areaText.setCompoundDrawables(null, null, mArrowDrawableUp, null);
				mConditionFilterAdapter.setData(cityArrayDatas);
				break;
			case R.id.shop_stores_sort_container:
				filterType = CurrentFilter.SortProper;
				sortRedLine.setVisibility(View.VISIBLE);
				sortText.setCompoundDrawables(null, null, mArrowDrawableUp, null);
				mConditionFilterAdapter.setData(sortArrayDatas);
				break;

			default:
				break;
			}
			// Setting the adapter again makes the list redraw from the array just given to it.
			mConditionFilter.setAdapter(mConditionFilterAdapter);
			// Forcing GONE before VISIBLE lets the slide-down replay when switching straight from
			// one open tab to the other.
			if (mConditionFilterContainer.getVisibility() != View.GONE) {
				mConditionFilterContainer.setVisibility(View.GONE);
			}
			mConditionFilterContainer.setVisibility(View.VISIBLE);
			mConditionFilterContainer.startAnimation(mSlideDown);
			currentFilterId = viewId;

		}
	}

	private void hideKeyBoard() {
		try {
			// With no focused view, getCurrentFocus is null; the exception is caught and nothing
			// is hidden.
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive();
			if (isOpen) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Matches the keyboard's send action, or an Enter key event; event is null for plain IME
		// actions, hence the check. Returning true consumes the action.
		if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			hideKeyBoard();
			currentPage = 1;
			loadShopData(true);
			return true;
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Typing alone never searches; the clear button shows only while the text has non-blank
		// characters.
		if (TextUtils.isEmpty(s.toString().trim())) {
			clearBtn.setVisibility(View.GONE);
			hideKeyBoard();
		} else {
			clearBtn.setVisibility(View.VISIBLE);
		}
	}

	private class ListOnScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Fires when the last row, footers included, is visible. Example: 10 rows with footers
			// removed, first 3 and 7 visible gives 10 == 10, so page 2 is requested with the
			// loading footer added. Before the first request ends, loadFinishTag is false, so an
			// empty list (0 == 0) does not page.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount && nomoredataTag == false && loadFinishTag == true) {
				currentPage++;
				try {
					dragType = DragType.DRAG_BOTTOM;
					loadFinishTag = false;
					mShopsListView.addFooterView(listFootLoadingView);
					Log.d("info", "a6");
					loadShopData(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (((firstVisibleItem + visibleItemCount) == totalItemCount) && nomoredataTag == true && loadFinishTag == true) {
				if (mShopsListView.getFooterViewsCount() == 0) {
					mShopsListView.addFooterView(listFootCompleteView);
				}
			}

		}

	}

	/**
	 * Reads shopResultlist directly, so changes to that list must be followed by
	 * notifyDataSetChanged on the main thread.
	 */
	private class ShopStoresAdapter extends BaseAdapter {
		private DisplayImageOptions options;

		public ShopStoresAdapter() {

			// The launcher icon shows while loading, for an empty URL and on failure; images are
			// cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_launcher)
					.showImageForEmptyUri(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.ic_launcher)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			return shopResultlist.size();
		}

		@Override
		public Object getItem(int position) {
			return shopResultlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they do not identify a shop once the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			Holder holder;
			// Row views are recycled; the holder keeps their child views so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(ShopStoresActivity.this).inflate(R.layout.listview_item_shop_message, null);
				holder.shopImage = (ImageView) convertView.findViewById(R.id.item_shop_message_icon);
				holder.shopTitle = (TextView) convertView.findViewById(R.id.item_shop_message_name);
				holder.shopAddress = (TextView) convertView.findViewById(R.id.item_shop_message_address);
				holder.shopDistance = (TextView) convertView.findViewById(R.id.item_shop_message_distance);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ShopMessageBean bean = shopResultlist.get(position);
			String name = bean.getShopName();
			String address = bean.getShopAddress();
			String imageUrl = bean.getShopPicUrl();
			String shopDistance = bean.getShopDistance();
			holder.shopTitle.setText(name);
			holder.shopAddress.setText("地址：" + address);
			holder.shopDistance.setText(shopDistance);
			// Loading is asynchronous; a recycled row gets a new request for the current row's
			// URL.
			ImageLoader.getInstance().displayImage(imageUrl, holder.shopImage, options);
			return convertView;
		}

		private class Holder {
			private ImageView shopImage;
			private TextView shopTitle;
			private TextView shopAddress;
			private TextView shopDistance;
		}

	}

	/**
	 * Same head/body envelope as the list request, with a different trcd and only the shop code in
	 * the body.
	 */
	public String parseRequestDetailJson(String shopCode) throws JSONException {
		JSONObject requestObject = new JSONObject();
		JSONObject bodyRequest = new JSONObject();
		bodyRequest.put("MCT_CODE", shopCode);
		JSONObject headRequest = new JSONObject();
		headRequest.put("trcd", "3035");
		requestObject.put("head", headRequest);
		requestObject.put("body", bodyRequest);
		return requestObject.toString();
	}

	/**
	 * The loading dialog is dismissed on success and both failure paths. Only return code "000000"
	 * opens the detail screen; any other code just closes the dialog. Phone and description are
	 * null when their keys are absent.
	 */
	private void requestShopDetailInfoDate(final ShopMessageBean bean) throws Exception {
		showLoadingDialog(this);
		String requestString = parseRequestDetailJson(bean.getShopCode());
		Log.e("string", requestString);
		StringEntity entity = new StringEntityExt(requestString);
		CitizenCardRestClient.post(this, entity, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				dismissLoadingDialog();
				try {
					JSONObject object = response.getJSONObject("body");
					String responseCode = null;
					if (object.has("RTN_CODE")) {
						responseCode = object.getString("RTN_CODE");
					}
					if ("000000".equals(responseCode)) {
						String phone = null;
						if (object.has("CONTACT_PHONE")) {
							phone = object.getString("CONTACT_PHONE");
						}

						String desc = null;
						if (object.has("MCT_DESC")) {
							desc = object.getString("MCT_DESC");
						}

						Intent intent = new Intent(ShopStoresActivity.this, ShopDetailActivity.class);
						intent.putExtra("SHOP_BEAN_KEY", bean);
						intent.putExtra("CONTACT_PHONE", phone);
						intent.putExtra("MCT_DESC", desc);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

		});
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (!CheckGpsStatus.isGpsOPen(ShopStoresActivity.this)) {
				Gvariable.location = null;
				return;
			}
			Log.d("info", "开始定位");
			// Coordinates are refreshed on every fix, so "02" requests use the latest position.
			baiduLocationLng = String.valueOf(location.getLongitude());
			baiduLocationLat = String.valueOf(location.getLatitude());
			Gvariable.location = location;
			// Location callbacks repeat about every 1000 ms (see setScanSpan). Only the first fix
			// sets the district and triggers a load; later fixes just refresh the coordinates, so
			// later pages keep the district (or none) that page one was asked with.
			if (!loadByLocationTag) {
				baiduLocationRegion = Gvariable.location.getDistrict();
				loadByLocationTag = true;
				currentPage = 1;
				Log.d("info", "a7");
				loadShopData(true);
			}
		}
	}

	/**
	 * Must run before start. A scan span of 1000 ms makes fixes repeat, and address results are
	 * requested so the listener can read the district.
	 */
	public void initLocationParams() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		baiduLocationClient.setLocOption(option);
	}

	/**
	 * 开始定位
	 */
	public void startLocation() {
		initLocationParams();
		baiduLocationClient.start();
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		if (baiduLocationClient != null)
			baiduLocationClient.stop();
		// Nulling the client lets initLocation create and register a fresh one later.
		baiduLocationClient = null;
	}

}
