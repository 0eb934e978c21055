/*
 * Shows the number, status and application list of one citizen card, and lets the user go on to
 * unbind it. init runs in a fixed order: it registers the finish receiver, reads the CardBean from
 * the launching Intent, and creates the views and the adapter. Only then does it post the 3019
 * request, built from the stored mobile number, the token and the card number. The reply fills
 * mCardDetialBeans and switches a ViewAnimator to Success or Failure by enum ordinal. An
 * ActivityFinsh broadcast closes the screen, and the receiver is removed in onDestroy.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.adapter.CardDetialAdapter;
import com.lorvonia.cardforbphc.bean.CardBean;
import com.lorvonia.cardforbphc.bean.CardDetialBean;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.log.DebugLog;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.variable.BroadcastAction;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardDetialActivity extends BaseNfcCardNoActivity implements View
		.OnClickListener
{

	/**
	 * Ordinals pick the children of card_detial_switcher: Loading 0, Success 1, Failure 2. Loading
	 * is never set in code; it shows because a ViewAnimator starts on child 0.
	 */
	public enum LoadDataState
	{
		Loading, Success, Failure
	}

	private ViewAnimator        mBranSwitcher;
	private LinearLayout        mBack;
	private TextView            mCardNum;
	private TextView            mCardState;
	private TextView            mUnbound;
	private ListView            mCardList;
	private CardBean            mCardBean;
	private CardDetialAdapter   mCardDetialAdapter;
	private ArrayList<CardDetialBean> mCardDetialBeans;
	private CardDetialFinshReceiver   cardDetialFinshReceiver;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_card_detial );
		init();
	}

	private void init()
	{
		// The receiver is registered first and loadData runs last, since loadData needs mCardBean,
		// the views and the adapter set up by the steps before it.
		regiRecr();
		prepData();
		initView();
		initData();
		loadData();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registerReceiver call in regiRecr.
		unregisterReceiver( cardDetialFinshReceiver );
	}

	private void regiRecr()
	{
		cardDetialFinshReceiver = new CardDetialFinshReceiver();
		IntentFilter cardDetialfilter = new IntentFilter();
		cardDetialfilter.addAction( BroadcastAction.ActivityFinsh );
		registerReceiver( cardDetialFinshReceiver,cardDetialfilter );
	}

	private void prepData()
	{
		// The card to show, passed by the caller under the CardBean key; if it is absent,
		// mCardBean is null and getCardDetialJson throws.
		mCardBean = (CardBean) getIntent().getSerializableExtra( "CardBean" );
	}

	private void initView()
	{
		mBranSwitcher = (ViewAnimator) findViewById( R.id
				                                             .card_detial_switcher );
		mBack = (LinearLayout) findViewById( R.id.card_detial_back );
		mCardNum = (TextView) findViewById( R.id.card_detial_card_num );
		mCardState = (TextView) findViewById( R.id.card_detial_card_state );
		mUnbound = (TextView) findViewById( R.id.card_detial_unbound );
		mCardList = (ListView) findViewById( R.id.card_detial_list );

		mBack.setOnClickListener( this );
		mUnbound.setOnClickListener( this );
	}

	private void initData()
	{
		mCardDetialBeans = new ArrayList<>();
		mCardDetialAdapter = new CardDetialAdapter( this );
	}

	/**
	 * Throws instead of catching, so loadData can skip the post: a null mCardBean or a JSON error
	 * leaves entity null and the view stays on Loading.
	 */
	private String getCardDetialJson() throws Exception
	{
		String phone = AccountUtil.getMobile( getApplicationContext() );
		String token = AccountUtil.getToken( getApplicationContext() );
		String cardno = mCardBean.getCardNo();

		JSONObject requestObject = new JSONObject();
		JSONObject head = new JSONObject();
		head.put( "trcd","3019" );
		JSONObject body = new JSONObject();
		body.put( "MOBILE",phone );                  //手机号
		body.put( "TOKEN",token );                   //登录标识
		body.put( "CITIZEN_CARD_NO",cardno );
		requestObject.put( "head",head );
		requestObject.put( "body",body );
		return requestObject.toString();

	}

	private void loadData()
	{
		StringEntity entity = null;
		try
		{
			String json = getCardDetialJson();
			DebugLog.d( "debugtag",json );
			entity = new StringEntityExt( json );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		if( entity != null )
		{
			CitizenCardRestClient.post(
					this,entity,new JsonHttpResponseHandler()
					{
						@Override
						public void onSuccess(
								int statusCode,Header[] headers,
								JSONObject response )
						{
							final String s = response.toString();
							DebugLog.d( "debugtag",s );
							try
							{
								JSONObject object =
										response.getJSONObject( "body" );
								String RTN_CODE =
										object.getString( "RTN_CODE" );
								String RTN_MSG =
										object.getString( "RTN_MSG" );
								// CARD_STATUS is read before RTN_CODE is checked. A reply without
								// it, such as an error reply, reads it as "".
								String CARD_STATUS =
										object.optString( "CARD_STATUS" );
								DebugLog.e( "debugtag",CARD_STATUS );
								if( "000000".equals( RTN_CODE ) )
								{
									// The card number comes from the passed CardBean, and the
									// status comes from the reply.
									mCardNum.setText( mCardBean.getCardNo() );
									mCardState.setText( CARD_STATUS );
									// APP_LIST is required; without it getJSONArray throws and the
									// catch shows Failure.
									JSONArray jsonArray =
											object.getJSONArray( "APP_LIST" );
									// The adapter is attached only when APP_LIST has entries; an
									// empty list still shows Success with no rows.
									if( jsonArray.length() > 0 )
									{
										for( int i = 0; i < jsonArray
												.length(); i++ )
										{
											JSONObject jsonObject =
													jsonArray.getJSONObject( i );
											// getString throws for a missing APP_NAME or APP_TYPE,
											// which ends the loop in the catch with Failure shown.
											String appName = jsonObject.getString(
													"APP_NAME" ) == null ?
													"" :
													jsonObject.getString(
															"APP_NAME" );
											String appTpye = jsonObject.getString(
													"APP_TYPE" ) == null ?
													"" :
													jsonObject.getString(
															"APP_TYPE" );
											mCardDetialBeans
													.add( new CardDetialBean(
															appTpye,
															appName ) );
										}
										// setData runs before setAdapter, so the list's first
										// layout already sees the filled data.
										mCardDetialAdapter.setData(
												mCardDetialBeans );
										mCardList.setAdapter(
												mCardDetialAdapter );
									}
									mBranSwitcher.setDisplayedChild( LoadDataState.Success.ordinal() );
								}
								else
								{
									mBranSwitcher.setDisplayedChild( LoadDataState.Failure.ordinal() );
									// Messages containing 登录 (login) get no toast, but the Failure
									// view still appears.
									if( !RTN_MSG.contains("登录") )
									Toast.makeText( getApplicationContext(), RTN_MSG, Toast.LENGTH_SHORT ).show();
								}
							}
							catch( JSONException e )
							{
								mBranSwitcher.setDisplayedChild( LoadDataState.Failure.ordinal() );
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(
								int statusCode,Header[] headers,
								Throwable throwable,
								JSONObject errorResponse )
						{
							super.onFailure( statusCode,headers,throwable,errorResponse );
							// A transport failure or error status shows Failure with no message.
							mBranSwitcher.setDisplayedChild( LoadDataState.Failure.ordinal() );
						}

						@Override
						public void onFinish()
						{
							super.onFinish();
						}
					} );
		}
	}

	@Override
	public void onClick( View view )
	{
		switch( view.getId() )
		{
			case R.id.card_detial_back:
				actFinish();
				break;

			case R.id.card_detial_unbound:
				// Opens unbinding with the same CardBean; this screen stays open, and only the
				// ActivityFinsh receiver closes it later.
				Intent intent=new Intent(getApplicationContext(),UnboundCardActivity.class);
				intent.putExtra("CardBean",mCardBean);
				startActivity(intent);
				break;

			default:
				break;
		}
	}

	/**
	 * Finishes this screen when an ActivityFinsh broadcast arrives. The receiver is registered
	 * first in init and unregistered in onDestroy.
	 */
	class CardDetialFinshReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive( Context context,Intent intent )
		{
			// Only the ActivityFinsh action finishes the screen, the one action the filter
			// registers.
			if( intent.getAction().equals(BroadcastAction.ActivityFinsh ) )
			{
				finish();
			}
		}
	}
}
