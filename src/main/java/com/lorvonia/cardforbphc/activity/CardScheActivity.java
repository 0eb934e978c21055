/*
 * Lets a user look up the progress of a card application. A query view collects a name and an ID
 * number, and a result view shows the returned status and dates. pageStateChoose is the one switch
 * that decides which of the two views is visible, and for state 1 it also starts the request.
 * queryCardSchedule builds the JSON with parseRequestJson and posts it through
 * CitizenCardRestClient. Its response callbacks then move the page back to state 0 or on to state
 * 2.
 */
package com.lorvonia.cardforbphc.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.widget.CardScheQueryView;
import com.lorvonia.cardforbphc.widget.CardScheResultView;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CardScheActivity extends BaseNfcCardNoActivity implements View.OnClickListener{
	private ImageView cardScheBackBtn;
	private CardScheQueryView queryView;
	private CardScheResultView resultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_sche);
		initView();
		initData();
	}

	@Override
	public void onBackPressed() {
		// When the result view is showing, back returns to the query view instead of closing the
		// screen; if neither view is VISIBLE, the key press is ignored.
		if(resultView.getVisibility()==View.VISIBLE) {
			pageStateChoose(0);
		}else if(queryView.getVisibility()==View.VISIBLE) {
			super.onBackPressed();
		}
	}


	public void initView(){
		cardScheBackBtn = (ImageView)findViewById(R.id.cardsche_top_back);
		queryView = (CardScheQueryView)findViewById(R.id.card_sche_query_container);
		resultView = (CardScheResultView)findViewById(R.id.card_sche_result_container);
		cardScheBackBtn.setOnClickListener(this);
	}

	public void initData(){
		// The screen opens on the query view, with the result view GONE.
		pageStateChoose(0);
	}

	public void onClick(View view){
		switch (view.getId()){
			case R.id.cardsche_top_back:
				if(resultView.getVisibility()==View.VISIBLE) {
					//结果页面view设置为不可见，使查询界面可见
					pageStateChoose(0);
				}else if(queryView.getVisibility()==View.VISIBLE){
					actFinish();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 构造请求参数
	 * @param userName 办卡人姓名
	 * @param certCode 办卡人身份证号
	 * @return String
	 * @throws JSONException
	 */
	public String parseRequestJson(String userName,String certCode) throws JSONException {
		// For name A and ID 123 this yields
		// {"head":{"trcd":"3011"},"body":{"NAME":"A","PAPER_NO":"123"}}; JSONObject does not
		// guarantee key order in the output string.
		JSONObject root = new JSONObject();
		JSONObject body = new JSONObject();
		body.put("NAME",userName);
		body.put("PAPER_NO", certCode);
		JSONObject head = new JSONObject();
		head.put("trcd", "3011");
		root.put("head", head);
		root.put("body", body);
		return root.toString();
	}

	/**
	 * 公民卡进度查询请求的发送及结果的处理
	 * @param userName 办卡人姓名
	 * @param certCode 办卡人身份证号
	 * @throws Exception
	 */
	public void queryCardSchedule(String userName, String certCode) throws Exception {
		String postStr = parseRequestJson(userName, certCode);
		Log.e("requestString","trcd 3011");
		StringEntity entity = new  StringEntityExt(postStr);
		// The post is asynchronous: this method returns at once, and the page state changes later
		// from the callbacks below.
		CitizenCardRestClient.post(this, entity, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Log.e("response",response.toString());
					//拿到response之后就需要解析
					try {
						JSONObject jsonBody = response.getJSONObject("body");
						// Each field stays null when its key is absent, and setDetailMessage
						// receives those nulls as they are.
						String scheStatus = null;
						String applyDate = null;
						String fetchDate = null;
						String makeDate = null;
						if(jsonBody.has("CURRENT_STATUS")) {
							scheStatus = jsonBody.getString("CURRENT_STATUS");
						}
						if(jsonBody.has("APPLY_DATE")) {
							applyDate = jsonBody.getString("APPLY_DATE");
						}
						if(jsonBody.has("MAKE_DATE")) {
							makeDate = jsonBody.getString("MAKE_DATE");
						}
						if(jsonBody.has("FETCH_DATE")) {
							fetchDate = jsonBody.getString("FETCH_DATE");
						}
						// A status of "0", with surrounding spaces ignored, means no application
						// record exists, so the query view stays and a toast says so; any other
						// status switches to the result page and fills it.
						if("0".equals(scheStatus.trim())){
							dismissLoadingDialog();
							pageStateChoose(0);
							Toast.makeText(CardScheActivity.this,"没有办卡申请记录",Toast.LENGTH_SHORT).show();
						}else {
							dismissLoadingDialog();
							pageStateChoose(2);
							resultView.setDetailMessage(scheStatus,applyDate,makeDate,fetchDate);
						}
					} catch (Exception e) {
						e.printStackTrace();
						pageStateChoose(0);
						Toast.makeText(CardScheActivity.this,"查询异常",Toast.LENGTH_SHORT).show();
					}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dismissLoadingDialog();
				pageStateChoose(0);
				Toast.makeText(CardScheActivity.this,"查询失败",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the dialog is dismissed even on the
				// exception path in onSuccess; the earlier dismiss calls close it before the page
				// switches.
				dismissLoadingDialog();
				super.onFinish();
			}
		});
	}


	/**
	 * 页面状态的选择
	 * @param depth 2表示结果页面状态，0表示查询页面状态，1表示点击查询按钮状态
	 */
	public void pageStateChoose(int depth){
		switch (depth){
			case 0:
				queryView.setVisibility(View.VISIBLE);
				resultView.setVisibility(View.GONE);
				break;
			case 1:
				String userName = queryView.getInputName();
				// A null from either getter ends state 1 with no request and no loading dialog,
				// leaving the current view unchanged.
				if(userName ==null){
					break;
				}
				String certCode = queryView.getInputId();
				if(certCode ==null){
					break;
				}
				hideSoftKeyBoard();
				showLoadingDialog(this);
				try {
					queryCardSchedule(userName, certCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				queryView.setVisibility(View.GONE);
				resultView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}


	/**
	 * INVISIBLE hides the result view but keeps its layout space, unlike the GONE used in
	 * pageStateChoose.
	 */
	public void setResultViewInVisible(){
		resultView.setVisibility(View.INVISIBLE);
	}

}
