package com.lorvonia.cardforbphc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.SearchBranActivity;
import com.lorvonia.cardforbphc.adapter.ConditionFilterAdapter;
import com.lorvonia.cardforbphc.bean.FilterBean;
import com.lorvonia.cardforbphc.variable.Gvariable;

/**
 * Outlets: a search box (opens SearchBranActivity) and three drop-down filters (area, outlet
 * type, service type) over the BranListFragment they select. The first row of each filter means
 * "all" and is sent as "".
 */
public class BranFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** BRANCH_TYPE codes of the rows of R.array.outlet_type. */
	private static final String[] OUTLET_CODES = { "", "21", "22", "23" };

	private TextView mCityProperText;
	private TextView mOutletTypeText;
	private TextView mServieTypeText;
	private View mCityProperLine;
	private View mOutletTypeLine;
	private View mServieTypeLine;
	private LinearLayout mConditionFilterContainer;
	private ListView mConditionFilter;
	private ConditionFilterAdapter mConditionFilterAdapter;
	private String[] cityArrayDatas;
	private String[] outletArrayDatas;
	private String[] serviceArrayDatas;
	private int currentFilterId;
	private String mCityProper = "";
	private String mOutletType = "";
	private String mServieType = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bran, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		cityArrayDatas = getResources().getStringArray(R.array.city_proper);
		outletArrayDatas = getResources().getStringArray(R.array.outlet_type);
		serviceArrayDatas = getResources().getStringArray(R.array.service_type);

		view.findViewById(R.id.bran_search_keyword).setOnClickListener(this);
		view.findViewById(R.id.bran_city_proper).setOnClickListener(this);
		view.findViewById(R.id.bran_outlet_type).setOnClickListener(this);
		view.findViewById(R.id.bran_servie_type).setOnClickListener(this);
		mCityProperText = (TextView) view.findViewById(R.id.bran_city_proper_tv);
		mOutletTypeText = (TextView) view.findViewById(R.id.bran_outlet_type_tv);
		mServieTypeText = (TextView) view.findViewById(R.id.bran_servie_type_tv);
		mCityProperLine = view.findViewById(R.id.bran_city_proper_line);
		mOutletTypeLine = view.findViewById(R.id.bran_outlet_type_line);
		mServieTypeLine = view.findViewById(R.id.bran_servie_type_line);
		mConditionFilterContainer = (LinearLayout) view.findViewById(R.id.bran_condition_filter_container);
		mConditionFilter = (ListView) view.findViewById(R.id.bran_condition_filter);
		mConditionFilter.setOnItemClickListener(this);
		mConditionFilterAdapter = new ConditionFilterAdapter(getActivity());
		showContent();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bran_search_keyword) {
			startActivity(new Intent(getActivity(), SearchBranActivity.class));
		} else {
			setDropState(v.getId());
		}
	}

	private void initFilterStatus() {
		mCityProperLine.setVisibility(View.INVISIBLE);
		mOutletTypeLine.setVisibility(View.INVISIBLE);
		mServieTypeLine.setVisibility(View.INVISIBLE);
	}

	/** A tap on the open filter closes it; a tap on another one opens that one's rows. */
	private void setDropState(int viewId) {
		initFilterStatus();
		if (currentFilterId == viewId && mConditionFilterContainer.getVisibility() != View.GONE) {
			mConditionFilterContainer.setVisibility(View.GONE);
			return;
		}
		switch (viewId) {
		case R.id.bran_city_proper:
			mCityProperLine.setVisibility(View.VISIBLE);
			mConditionFilterAdapter.setData(cityArrayDatas);
			break;
		case R.id.bran_outlet_type:
			mOutletTypeLine.setVisibility(View.VISIBLE);
			mConditionFilterAdapter.setData(outletArrayDatas);
			break;
		case R.id.bran_servie_type:
			mServieTypeLine.setVisibility(View.VISIBLE);
			mConditionFilterAdapter.setData(serviceArrayDatas);
			break;
		default:
			break;
		}
		mConditionFilter.setAdapter(mConditionFilterAdapter);
		mConditionFilterContainer.setVisibility(View.VISIBLE);
		currentFilterId = viewId;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (currentFilterId) {
		case R.id.bran_city_proper:
			mCityProperText.setText(cityArrayDatas[position]);
			mCityProper = position == 0 ? "" : cityArrayDatas[position];
			break;
		case R.id.bran_outlet_type:
			mOutletTypeText.setText(outletArrayDatas[position]);
			mOutletType = OUTLET_CODES[position];
			break;
		case R.id.bran_servie_type:
			mServieTypeText.setText(serviceArrayDatas[position]);
			mServieType = position == 0 ? "" : serviceArrayDatas[position];
			break;
		default:
			break;
		}
		initFilterStatus();
		mConditionFilterContainer.setVisibility(View.GONE);
		showContent();
	}

	/** The list of the chosen filters, near the district of the last location fix if any. */
	private void showContent() {
		FilterBean bean = new FilterBean("", mCityProper, mOutletType, mServieType);
		String district = Gvariable.location == null ? "" : Gvariable.location.getDistrict();
		getChildFragmentManager().beginTransaction()
				.replace(R.id.fl_content, BranListFragment.getInstance(bean, district)).commit();
	}
}
