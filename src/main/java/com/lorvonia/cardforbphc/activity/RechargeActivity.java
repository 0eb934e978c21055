/*
 * Runs the NFC citizen-card top-up screen. When a card is tapped, its number and balance are read,
 * and the card's status is checked with the server. StartLogic then uses the current user action,
 * the stored recharge type and the visible page to decide whether to show the amount page, resume
 * an interrupted order or write to the card again. A top-up always runs in one order: the card is
 * initialised for the load, a request carrying encrypted amounts and the card's MAC1 is posted,
 * the returned MAC2 is written to the card, and the card's TAC is sent back for confirmation. Each
 * step saves its inputs and a recharge type through AccountUtil, so a later tap or button can
 * resume or undo the order.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.bean.ElcWalletCartInfo;
import com.lorvonia.cardforbphc.bean.ElcWalletPreApplyResultBean;
import com.lorvonia.cardforbphc.bean.RechargeDetailBean;
import com.lorvonia.cardforbphc.callback.ClearPasswordCallBack;
import com.lorvonia.cardforbphc.callback.RechargeCallBack;
import com.lorvonia.cardforbphc.fragment.RechargeContentFragment;
import com.lorvonia.cardforbphc.fragment.RechargeInputFragment;
import com.lorvonia.cardforbphc.fragment.RechargeRecordFragment;
import com.lorvonia.cardforbphc.fragment.RechargeResultFailFragment;
import com.lorvonia.cardforbphc.fragment.RechargeResultSuccessFragment;
import com.lorvonia.cardforbphc.nfc.ByteUtil;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.log.RechargeLogUtils;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.utils.tdes.AlgorithmDESTDES;
import com.lorvonia.cardforbphc.wallet.CartInitHelper;
import com.lorvonia.cardforbphc.wallet.CitizenCardHelper;
import com.lorvonia.cardforbphc.wallet.WalletCardInfo;
import com.lorvonia.cardforbphc.wallet.WalletInfo;
import com.lorvonia.cardforbphc.widget.AlertDialog;
import com.lorvonia.cardforbphc.widget.BalanceTipView;
import com.lorvonia.cardforbphc.widget.RechargeTypeDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides its own lifecycle and click handling, the activity overrides the base hooks
 * submitWriteCardResult, requestConfrm and requestUndo. These post the confirm and undo requests
 * and then move the page and the stored recharge type according to the outcome. The tip, amount,
 * password, result and record fragments share one container and report back through
 * RechargeCallBack.
 */
public class RechargeActivity extends BaseNfcCardNoActivity implements
                                                           OnClickListener,
                                                           RechargeCallBack {
    /**
     * Tells StartLogic what the next card tap should do. History resends the pre-recharge for the
     * stored order, and Rewrite queries the stored order again before writing. Any other value
     * lets StartLogic fall through to the recharge type and page checks. It starts as Read and is
     * set to None whenever the user gives up a recharge.
     */
    private enum UserAction {
        None, Read, ConfirmFail, UndoFail, Rewrite, History
    };

    /**
     * Pages that rechragePageShow can switch to. TIP shows the balance tip view and hides the
     * fragment container. DETAIL shows the records in the container. The other values each swap
     * their own fragment into the container.
     */
    private enum RechargePageState { TIP, CONTENT, INPUT, SUCCESS, FAIL, DETAIL };

    private TextView topTitleText; // 顶部标题

    private TextView pageKindText; // 右上角切换文字

    private BalanceTipView rechargeTipView; // 提示界面

    private FrameLayout rechargeChildContainer; // 子Fragment 容器

    private RechargeContentFragment rechargeContentFragment; // 充值页面

    private RechargeInputFragment rechargeInputFragment; // 充值确认页面

    private RechargeResultSuccessFragment rechargeSuccessFragment; // 充值成功页面

    private RechargeResultFailFragment rechargeFailFragment; // 充值失败页面

    private RechargeRecordFragment rechargeRecordFragment; // 充值记录页面

    private Fragment mCurrentFragment; // 当前子Fragment

    private NfcAdapter nfcAdapter; // NFC 适配器

    private String bindMobileNo; // 用户绑定的手机号码

    private String userToken; // 用户的Token

    /**
     * Set by onRechargeTypeResultCallBack to the chosen type number as text. TIP resets it to null
     * and a reused CONTENT page resets it to empty, so onRequestRechargeCallBack refuses to
     * continue until a type is chosen again.
     */
    private String userChooseRechargeType; // 用户选择的充值方式，默认未空，

    /**
     * Balance text from the wallet query. onRequestRechargeCallBack compares it with the chosen
     * amount, and onPassWordInputCallBack truncates it to whole units for the request.
     */
    private String walletBalance; // 市民钱包余额

    /**
     * APP_FLAG from the wallet query. It is stored as the paying wallet's card type and sent as
     * FRM_APP_FLAG in the pre-recharge request.
     */
    private String walletAppFlag; // 市民钱包卡种参数

    private AlertDialog alerDialog; // 提示框

    /**
     * Intent of the last tap that passed the card status check. onPassWordInputCallBack takes the
     * tag from it, because the password is confirmed after the tap has already happened.
     */
    private Intent nfcIntent; // nfc的意图

    /**
     * Handed in together with the password. It is called when the pre-recharge reply carries code
     * 120143, so the password page clears what was typed.
     */
    private ClearPasswordCallBack callback;

    /**
     * Number and balance last read by readElcCard. The number is sent in the status query and
     * compared with the card of a pending order before that order is continued.
     */
    String walletElcCardNo, walletElcCardBalance; // 市民卡证件号
                                                  
    /**
     * First CITIZEN_CARD_NO of the bound list, set by getUserBindCardNo. It is sent in the wallet
     * and record queries and used as the paying wallet's card number. It stays null until that
     * asynchronous reply arrives.
     */
    private String bindCardNo; // 充值记录的证件号

    private String bindCardPassword; // 市民钱包绑定证件号的密码

    private UserAction userAction = UserAction.Read;

    /**
     * Figures for the success page. submitWriteCardResult fills it, an accepted confirmation
     * replaces it from the saved success tip, and a refused confirmation, a failed confirmation or
     * a finished undo clears it.
     */
    private Map<String, String> successParam = new HashMap<String, String>();

    /**
     * 在线记录保存的成功信息
     */

    List<RechargeDetailBean> resultList = new ArrayList<RechargeDetailBean>();

    /**
     * EACHMONTH values seen since page 1. The first record that carries a value not yet in this
     * list is marked as a group header.
     */
    private List<String> contentList = new ArrayList<String>();
    
    /**
     * True once a password has been confirmed for the current amount. A re-tap on the password
     * page then resends the pre-recharge instead of clearing the field. It is cleared on back, on
     * giving up and when a new amount is chosen.
     */
    private boolean inputPassword=false;

    // 添加2个变量存市民卡充值的金额和方式
    private int pageRechargeMoney;

    /**
     * Amount, in whole units, and type chosen on the amount page. The amount is multiplied by 100
     * wherever it goes to the card or the server, so 50 becomes 5000.
     */
    private String pageRechargeType;

    // 读卡+写卡辅助类
    private CitizenCardHelper nfchelper = null;

    /**
     * Order id from the last order query. applyRecharge sets it, and the History path passes it to
     * applyPreRecharge, where a non-empty id means the stored date is reused. The pre-recharge,
     * confirm and undo callbacks set it back to empty.
     */
    private String OUTWARRANTTD = "";
    
    /**
     * While this is 1, onRequestRechargeCallBack may continue. The top back arrow on the password
     * page sets it to -1. A new tap sets it back to 1 in onNewIntent, and StartLogic also resets
     * it on the amount and password pages.
     */
    private  int canNext = 1;
    
    /**
     * Set to false when the tapped card's number differs from the number read before it; the first
     * read leaves it true. If a different card is tapped on the password page, StartLogic sends
     * the user back to the amount page.
     */
    private boolean SAMECARD=true;

    private BroadcastReceiver netChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent ) {
        }
    };

    // 读取市民卡卡号及余额
    private ElcWalletCartInfo readElcCard( IsoDep isoDep ) {
        // Builds a new helper for this tag and steps from the master file to the application
        // before reading, because each select must come before the reads that follow it. Returns
        // null on an invalid number, an empty number or balance, or any exception. The finally
        // block always closes the connection, so later steps must connect again.
        nfchelper = new CitizenCardHelper( isoDep );
        ElcWalletCartInfo info = new ElcWalletCartInfo();
        try {
            nfchelper.connect();
            nfchelper.selectMF();
            nfchelper.selectDF();
            String cardNo = nfchelper.readCardNo();
            // checkCardNo accepts only letters and digits. Its pattern also matches an empty
            // string, which the emptiness check further down catches.
            if ( !checkCardNo( cardNo ) ) {
                return null;
            }
            // 与上次读到的卡号比较，判断是否同一张卡
            if ( !TextUtils.isEmpty( walletElcCardNo ) ) {
                // Compared before walletElcCardNo is overwritten. When no earlier number exists,
                // SAMECARD keeps its current value.
                SAMECARD = cardNo.equalsIgnoreCase( walletElcCardNo );
            }
            walletElcCardNo = cardNo;
            RechargeLogUtils.getInstance( this ).outPutLog( walletElcCardNo );
            if ( walletElcCardNo == null || TextUtils.isEmpty( walletElcCardNo ) ) {
                showToastMessage( this, "出现未知错误，请重试" );
                RechargeLogUtils.getInstance( this ).outPutLog( "walletElcCardNo 为空" );
                return null;
            }
            nfchelper.selectAID();
            // The balance is read only after selectAID has switched to the payment application.
            walletElcCardBalance = nfchelper.readBalance( true );
            if ( walletElcCardBalance == null || TextUtils.isEmpty( walletElcCardBalance ) ) {
                showToastMessage( this, "出现未知错误，请重试" );
                RechargeLogUtils.getInstance( this ).outPutLog( "walletElcCardBalance 为空" );
                return null;
            }
            info.setWalletElcCardNo( walletElcCardNo );
            info.setWalletElcCardBalance( walletElcCardBalance );
        } catch ( Exception e ) {
            e.printStackTrace();
            RechargeLogUtils.getInstance( this ).outPutLog( getStackTrace( e ) );
            return null;
        } finally {
            nfchelper.close();
        }
        return info;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_recharge );
        init();
        // 注册广播
        IntentFilter intentFilter = new IntentFilter( "com.recharge.net.available" );
        // Registered for the app's own action string. onDestroy unregisters the same receiver, so
        // registration and unregistration must stay paired.
        registerReceiver( netChangeReceiver, intentFilter );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ( netChangeReceiver != null ) {
            unregisterReceiver( netChangeReceiver );
        }
    }

    private void init() {
        // initView must run first. initData switches pages and may handle the launch intent, and
        // both use the views that initView finds.
        initView();
        initData();
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );
        // Taps are ignored on the result pages, and while records are shown in the container.
        // After going from records back to the tip page, the record fragment is still current but
        // the tip view is visible, so taps are accepted again.
        if ( ( mCurrentFragment instanceof RechargeResultSuccessFragment )
              || ( mCurrentFragment instanceof RechargeResultFailFragment )
              || ( mCurrentFragment instanceof RechargeRecordFragment && rechargeTipView.getVisibility() != View.VISIBLE ) ) {
            return;
        }

        Tag tag = intent.getParcelableExtra( NfcAdapter.EXTRA_TAG );
        if ( tag != null ) {
            IsoDep isoDep = IsoDep.get( tag );
            if ( isoDep != null ) {
                // The network is checked before the card is touched, because every step after the
                // read needs the server. Without a network the card is not read at all.
                if ( !checkNetEnable() ) {
                    showToastMessage( getApplicationContext(), "网络异常，请联网后重试!" );
                    return;
                } 
                try {
                    // readElcCard updates walletElcCardNo and SAMECARD. canNext is set back to 1
                    // whatever the read returns, so any new tap reopens the amount page.
                    ElcWalletCartInfo _info = readElcCard( isoDep );
                    canNext = 1;
                    if ( _info != null ) {

                        // Second network check after the read. If the network dropped in the
                        // meantime, the tap is dropped without a message.
                        if ( !checkNetEnable() ) {
                            return;
                        } else {
                            if ( alerDialog != null ) {
                                alerDialog.dismiss();
                            }
                            // Kept so the password callback can reach the card later.
                            // requestCardStatusData runs StartLogic only if the server accepts the
                            // card number.
                            nfcIntent = intent;
                            requestCardStatusData( isoDep );
                        }
                    } else {
                        showToastMessage( getApplicationContext(), "出现未知错误，请重试" );
                    }

                } catch ( Exception e ) {
                    e.printStackTrace();
                    showToastMessage( getApplicationContext(), "出现未知错误，请重试" );
                }
            }
        }
    }

    // 根据当前用户的行为进行处理
    private void StartLogic( IsoDep isoDep ) {
        // Branches are checked in a fixed order: a History or Rewrite user action, then stored
        // recharge type 2 (offer the pending order), then type 3 (query the order again), then the
        // visible page. For example, with userAction None, no stored type and the tip view
        // visible, the amount page is shown and filled from the card. Changing this order would
        // change whether a pending order or a fresh tap wins.
        if ( userAction == UserAction.History ) {
        	Log.d("info", "处理历史记录");
             // History path. The order, wallet, amount and card saved by applyPreRecharge are
             // reloaded, and the tapped card is initialised again for the same amount. Only if the
             // stored card number matches the tapped card is the pre-recharge resent with
             // OUTWARRANTTD, so the stored date is kept.
             final ElcWalletPreApplyResultBean resultBean = AccountUtil.getApplyResult( RechargeActivity.this );
             WalletInfo wallet = AccountUtil.getWalletInfo( RechargeActivity.this );
             int rechargeMoney = AccountUtil.getRechargeMoney( RechargeActivity.this );
             WalletCardInfo _cardInfo = AccountUtil
                     .getCardInfo( RechargeActivity.this );
             WalletCardInfo cardInfo = applyPreRechargeReadCard( isoDep, rechargeMoney );
             if ( _cardInfo != null && cardInfo != null ) {
                 if ( _cardInfo.getCardNo().equalsIgnoreCase( cardInfo.getCardNo() ) ) {
                     applyPreRecharge( isoDep, cardInfo, wallet, rechargeMoney, OUTWARRANTTD );
                 } else {

                     // The stored order cannot be loaded onto a different card, so the dialog's
                     // only button gives up. Online, it leaves the password page for the tip page
                     // and undoes the order with the stored values. Offline, it stores type 4 and
                     // shows the failure page.
                     alerDialog = new AlertDialog( RechargeActivity.this ).builder()
                             .setTitle( "和原交易卡不同，请更换原交易卡重试!" )
                             .setPositiveButton( "放弃充值", new OnClickListener() {
                                 public void onClick( View v ) {
                                     inputPassword=false;
                                     userAction = UserAction.None;
                                     if ( checkNetEnable() ) {
                                    	 turnTip();
                                         WalletInfo walletInfo = AccountUtil.getWalletInfo( RechargeActivity.this );
                                         int rechargeMoney = AccountUtil.getRechargeMoney( RechargeActivity.this );
                                         String strDate = AccountUtil.getRechargeDate( RechargeActivity.this );
                                         undoRecharge( walletInfo, rechargeMoney, strDate,
                                                 resultBean.getConsumeseq(),
                                                 resultBean.getApplyseq(), OUTWARRANTTD );
                                     } else {
                                         // Offline, the undo cannot be sent, so type 4 is stored
                                         // and the failure page is shown. StartLogic has no branch
                                         // for type 4.
                                         AccountUtil.putRechargeType( RechargeActivity.this, 4 );
                                         rechragePageShow( RechargePageState.FAIL );
                                     }
                                 }
                             } );
                     alerDialog.setCanceledOnTouchOutside( false );
                     alerDialog.setCancelable( false );
                     alerDialog.show();

                 }
             } else {
                 showToastMessage( RechargeActivity.this, "卡信息异常" );
             }

        } else if ( userAction == UserAction.Rewrite ) {
        	Log.d("info", "处理重写记录");
            // Rewrite path, set after a card write did not complete. The stored order is queried
            // again through applyRecharge with its original date. When that succeeds,
            // applyRecharge switches to History and resends the pre-recharge. Nothing happens here
            // if no order result was stored.
            ElcWalletPreApplyResultBean resultBean = AccountUtil
                    .getApplyResult( RechargeActivity.this );
            if ( resultBean != null ) {
                WalletInfo wallet = AccountUtil.getWalletInfo( RechargeActivity.this );
                int rechargeMoney = AccountUtil.getRechargeMoney( RechargeActivity.this );
                WalletCardInfo cardInfo = applyPreRechargeReadCard( isoDep, rechargeMoney );
                WalletCardInfo _cardInfo = AccountUtil
                        .getCardInfo( RechargeActivity.this );
                if ( cardInfo == null ) {
                    showToastMessage( getApplicationContext(), "出现未知错误，请重试" );
                } else {
                    // Uses the card info saved by applyPreRecharge. The stored card number must
                    // match the tapped card before the order query is sent.
                    if ( _cardInfo.getCardNo().equalsIgnoreCase( cardInfo.getCardNo() ) ) {
                        applyRecharge( isoDep, wallet, rechargeMoney, resultBean.getStrDate(),
                                cardInfo );
                    } else {
                        alerDialog = new AlertDialog( RechargeActivity.this ).builder()
                                .setTitle( "和原交易卡不同，请更换原交易卡重试!" )
                                .setPositiveButton( "放弃充值", new OnClickListener() {
                                    public void onClick( View v ) {
                                        inputPassword=false;
                                        userAction = UserAction.None;
                                        if ( checkNetEnable() ) {
                                        	turnTip();
                                            WalletInfo walletInfo = AccountUtil
                                                    .getWalletInfo( RechargeActivity.this );
                                            int rechargeMoney = AccountUtil.getRechargeMoney( RechargeActivity.this );
                                            String strDate = AccountUtil.getRechargeDate( RechargeActivity.this );
                                            undoRecharge( walletInfo, rechargeMoney, strDate,
                                                    resultBean.getConsumeseq(),
                                                    resultBean.getApplyseq(), OUTWARRANTTD );
                                        } else {
                                            AccountUtil.putRechargeType( RechargeActivity.this, 4 );
                                            rechragePageShow( RechargePageState.FAIL );
                                        }
                                    }
                                } );
                        alerDialog.setCanceledOnTouchOutside( false );
                        alerDialog.setCancelable( false );
                        alerDialog.show();
                    }

                }
            }
        } else if ( AccountUtil.getRechargeType( RechargeActivity.this ) == 2 ) {
            // Type 2 is stored after an undo is refused or does not arrive. Both buttons send the
            // undo again, using the stored order result's date, both sequence numbers and its own
            // stored order id.
            new AlertDialog( RechargeActivity.this ).builder()
                    .setTitle( "您有未处理完的充值订单，是否继续处理？" )
                    .setNegativeButton( "处理", new OnClickListener() {
                        public void onClick( View v ) {
                            WalletInfo walletInfo = AccountUtil
                                    .getWalletInfo( RechargeActivity.this );
                            int rechargeMoney = AccountUtil.getRechargeMoney( RechargeActivity.this );
                            ElcWalletPreApplyResultBean resultBean = AccountUtil
                                    .getApplyResult( RechargeActivity.this );
                            undoRecharge( walletInfo, rechargeMoney, resultBean.getStrDate(),
                                    resultBean.getConsumeseq(), resultBean.getApplyseq(),
                                    resultBean.getOutwarrantid() );
                        }

                    } )

                    .setPositiveButton( "放弃", new OnClickListener() {
                        public void onClick( View v ) {
                            WalletInfo walletInfo = AccountUtil
                                    .getWalletInfo( RechargeActivity.this );
                            int rechargeMoney = AccountUtil.getRechargeMoney( RechargeActivity.this );
                            ElcWalletPreApplyResultBean resultBean = AccountUtil
                                    .getApplyResult( RechargeActivity.this );
                            undoRecharge( walletInfo, rechargeMoney, resultBean.getStrDate(),
                                    resultBean.getConsumeseq(), resultBean.getApplyseq(),
                                    resultBean.getOutwarrantid() );
                        }
                    } ).show();
        } else if ( AccountUtil.getRechargeType( RechargeActivity.this ) == 3 ) {
            // Type 3 is stored when a card write did not finish or the pre-recharge request
            // failed. The order query is resent only if the stored wallet, a positive amount, the
            // date and the card info are all present. Otherwise this tap does nothing.
            WalletInfo wallet = AccountUtil.getWalletInfo( RechargeActivity.this );
            int rechargeMoney = AccountUtil.getRechargeMoney( RechargeActivity.this );
            String date = AccountUtil.getRechargeDate( RechargeActivity.this );
            WalletCardInfo cardInfo = AccountUtil
                    .getCardInfo( RechargeActivity.this );
            if ( wallet != null && rechargeMoney > 0 && !TextUtils.isEmpty( date )
                  && cardInfo != null ) {
                applyRecharge( isoDep, wallet, rechargeMoney, date, cardInfo );
            }
        } else if ( rechargeTipView.getVisibility()==View.VISIBLE) {
        	   // Tip page showing: switch to the amount page and load the card details.
        	   // rechragePageShow makes the amount fragment current before the cast that follows.
        	   rechragePageShow( RechargePageState.CONTENT );
    		   ((RechargeContentFragment)mCurrentFragment).setCardMessage();
        }else if(mCurrentFragment instanceof RechargeContentFragment)
        {
        	((RechargeContentFragment)mCurrentFragment).setCardMessage();
        	// A tap on the amount page only reloads the card details and reopens the canNext gate.
        	canNext = 1;
        	Log.d("info", "当前页面选择金额，重置卡信息");
        }else if(mCurrentFragment instanceof RechargeInputFragment)//当前页面输入密码页面
        {
        	Log.d("info", "mCurrentFragment instanceof RechargeInputFragment");
        	canNext = 1;//回调改为正常状态
        	// A different card on the password page sends the user back to the amount page for
        	// that card. With the same card, a confirmed password resends the pre-recharge at the
        	// chosen amount; otherwise the typed password is cleared.
        	if(!SAMECARD)
        	{
        	   rechragePageShow( RechargePageState.CONTENT );
     		   ((RechargeContentFragment)mCurrentFragment).setCardMessage();
        	}
        	else{
        	     if(inputPassword){
	             	// Reuses pageRechargeMoney and the wallet info saved by
	             	// onPassWordInputCallBack. The order id is empty, so applyPreRecharge takes a
	             	// new date.
	             	if ( checkNetEnable() ) {
	                     WalletCardInfo cardInfo = applyPreRechargeReadCard( isoDep, pageRechargeMoney );
	                     WalletInfo _walletInfo=AccountUtil.getWalletInfo(this);
	                     if ( cardInfo == null ) {
	                         showToastMessage( getApplicationContext(), "出现未知错误，请重试" );
	                     } else {
	                         applyPreRecharge( isoDep, cardInfo, _walletInfo, pageRechargeMoney, "" );
	                     }
	                 } else {
	                     showToastMessage( this, "网络状态不可用" );
	                 }
        	      }else{
        	    	 ((RechargeInputFragment)mCurrentFragment).ClearPassword();
        	     }
        	}        	
        }
        else{
        	//展示市民钱包页面
        	Log.d("info", "显示卡信息界面");
        	// Any other state, such as a records page or no current fragment, falls back to the
        	// amount page.
        	rechragePageShow( RechargePageState.CONTENT );
  		   ((RechargeContentFragment)mCurrentFragment).setCardMessage();
        }
    }

    /**
     * Writes the load to the card using the order date and the server's MAC2, and returns what
     * nfchelper.recharge returns. consoleResult expects four TAC bytes followed by a two-byte
     * status. With retry true, it first reconnects if needed and repeats the selects, verify and
     * file read that applyPreRechargeReadCard does. Any exception returns an empty array, which
     * consoleResult treats as a failed write. The connection is closed only after a successful
     * write.
     */
    private byte[] writeNFCCard( IsoDep isoDep, String strDate, String mac2, boolean retry ) {
        byte[] tac = new byte[0];
        try {
        	Log.d("info", "开始写卡");
            if ( retry ) {
                if ( !nfchelper.isConnected() ) {
                    nfchelper.connect();

                }
                nfchelper.selectMF();
                nfchelper.selectDF();
                nfchelper.selectEDEP();
                nfchelper.verify();
                nfchelper.read15hFile();
            }
            Log.d("info", "开始写卡时间：strDate="+strDate+";mac2="+mac2);
            tac = nfchelper.recharge( strDate, mac2 );
            RechargeLogUtils.getInstance( this )
                    .outPutLog( "充值Tac=" + ByteUtil.toHexString( tac, 0, tac.length ) );
            Log.d("info", "写卡完成");
            nfchelper.close();
        } catch ( Exception e ) {
            tac = new byte[0];
        }

        return tac;
    }

    /**
     * Prepares the tapped card for a load and collects what the pre-recharge request needs:
     * number, application tag, city code, dispersion factor, and the InitRecharge response with
     * the old balance, counter, random number and MAC1. It reuses an existing helper, so the one
     * readElcCard made is used here. Returns null for an invalid number. On any card error it
     * shows a retap dialog whose button gives up, and returns null, so callers only show a toast.
     */
    private WalletCardInfo applyPreRechargeReadCard( final IsoDep isoDep, int rechargeMoney ) {
        if ( nfchelper == null ) {
            nfchelper = new CitizenCardHelper( isoDep );
        }
        WalletCardInfo cardInfo = new WalletCardInfo();
        try {
            nfchelper.connect();
            // The loading dialog is dismissed as soon as the card connects, before the reads
            // start.
            dismissLoadingDialog();
            nfchelper.selectMF();
            nfchelper.selectDF();
            String cardNo = nfchelper.readCardNo();
            if(!checkCardNo(cardNo))
            {
                return null;
            }    
            String toAppTag = nfchelper.parseCardAppSubTag();
            String iSSCityCode = nfchelper.parseISSCityCode();
            RechargeLogUtils.getInstance( this ).outPutLog( "卡号=" + cardNo );
            Log.d("info", "卡号=" + cardNo);
            nfchelper.selectAID();
            String crdCityCode = nfchelper.parseCityCode();
            // verify and the 15h file read come after selecting the application and before
            // InitRecharge. writeNFCCard repeats this same order when it retries.
            nfchelper.verify();
            nfchelper.read15hFile();
            Log.d("info", "toAppTag=" + toAppTag);
            RechargeLogUtils.getInstance( this ).outPutLog( "toAppTag=" + toAppTag );
            Log.d("info", "iSSCityCode=" + iSSCityCode);
            RechargeLogUtils.getInstance( this ).outPutLog( "iSSCityCode=" + iSSCityCode );
            Log.d("info", "crdCityCode=" + crdCityCode);
            RechargeLogUtils.getInstance( this ).outPutLog( "crdCityCode=" + crdCityCode );
            cardInfo.setCardNo( cardNo );
            String dispersionFactor = nfchelper.getDispersionFactorByCardNo( cardNo );
            cardInfo.setDispersionFactor( dispersionFactor );
            // The amount is passed in hundredths, so 50 becomes 5000. The second argument is "0"
            // followed by the bound mobile, the same value sent as SAM_NO.
            cardInfo.setCardInitRechargeResponse( nfchelper
                    .InitRecharge( rechargeMoney * 100, "0" + AccountUtil.getMobile( this ) ) );
            cardInfo.setCardType( toAppTag );
            cardInfo.setCityCode( crdCityCode );
        } catch ( Exception e ) {
            alerDialog = new AlertDialog( this ).builder().setTitle( "请将卡片再次放到NFC感应区重试" )
                    .setPositiveButton( "放弃充值", new OnClickListener() {

                        @Override
                        public void onClick( View v ) {
                            inputPassword=false;
                            userAction = UserAction.None;
                            turnTip();
                        }
                    } );
            alerDialog.setCanceledOnTouchOutside( false );
            alerDialog.setCancelable( false );
            alerDialog.show();
            cardInfo = null;
        }
        return cardInfo;
    }

    /**
     * Saves the order inputs, posts the pre-recharge request and, if accepted, writes the returned
     * MAC2 to the card while it is still connected. Date, amount, wallet and card info are saved
     * before posting, so the History, Rewrite, type 3 and undo paths can rebuild the same request.
     * Outcomes: 000000 with the card present writes the card and passes the TAC to consoleResult;
     * 000000 with the card gone stores type 3 and Rewrite; 120143 clears the password; any other
     * code only lets the user give up; a transport failure stores type 3 and shows the failure
     * page.
     */
    private void applyPreRecharge( final IsoDep isoDep, final WalletCardInfo cardInfo,
                                   final WalletInfo walletInfo, final int rechargeMoney,
                                   final String outWarranttd ) {
        if ( nfchelper == null ) {
            nfchelper = new CitizenCardHelper( isoDep );
        }
        try {
            SimpleDateFormat df = new SimpleDateFormat( "yyyyMMddHHmmss" );
            Date readDate = new Date();
            String s;
            // A new order takes the current time as a fourteen-digit yyyyMMddHHmmss string. A
            // resent order, with a non-empty id, must reuse the stored date so it matches the
            // original request.
            if ( TextUtils.isEmpty( outWarranttd ) ) {
                s = df.format( readDate );
            } else {
                s = AccountUtil.getRechargeDate( RechargeActivity.this );
            }
            final String strDate = s;
            AccountUtil.putRechargeDate( RechargeActivity.this, strDate );
            AccountUtil.putRechargeMoney( RechargeActivity.this, rechargeMoney );
            AccountUtil.putWalletInfo( RechargeActivity.this, walletInfo );
            AccountUtil.putCardInfo( RechargeActivity.this, cardInfo );
            String requestStirng = InitializeParamerJson( walletInfo, rechargeMoney, strDate,
                    cardInfo, outWarranttd );
            RechargeLogUtils.getInstance( RechargeActivity.this ).outPutLog( requestStirng );
            Log.d( "requestStirng", "" + requestStirng );
            StringEntity entity = new StringEntityExt( requestStirng, readDate );
            showLoadingDialog( RechargeActivity.this );
            CitizenCardRestClient.post( RechargeActivity.this, entity,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess( int statusCode, Header[] headers,
                                               JSONObject response ) {
                            OUTWARRANTTD = "";
                            RechargeLogUtils.getInstance( RechargeActivity.this )
                                    .outPutLog( response.toString() );
                            try {
                                JSONObject object = response.getJSONObject( "body" );
                                String RTN_MSG = object.getString( "RTN_MSG" );
                                String RTN_CODE = object.getString( "RTN_CODE" );
                                // Only this code leads to a card write. All four fields read below
                                // are required: getString throws if one is missing, control ends
                                // in the JSON catch and nothing is written.
                                if ( RTN_CODE.equalsIgnoreCase( "000000" ) ) {
                                    String mac2 = object.getString( "TXN_MAC2" );
                                    String consumeseq = object.getString( "CONSUME_CT_SEQ" );
                                    String applyseq = object.getString( "APPLY_CT_SEQ" );
                                    String outwarrantid = object.getString( "OUT_WARRANTID" );
                                    RechargeLogUtils.getInstance( RechargeActivity.this )
                                            .outPutLog( "TXN_MAC2=" + mac2 );
                                    Log.d("info", "TXN_MAC2=" + mac2);
                                    RechargeLogUtils.getInstance( RechargeActivity.this )
                                            .outPutLog( "OUT_WARRANTID=" + outwarrantid );
                                    Log.d("info", "OUT_WARRANTID=" + outwarrantid);
                                    ElcWalletPreApplyResultBean result = new ElcWalletPreApplyResultBean();
                                    result.setApplyseq( applyseq );
                                    result.setConsumeseq( consumeseq );
                                    result.setMac2( mac2 );
                                    result.setOutwarrantid( outwarrantid );
                                    result.setStrDate( strDate );
                                    // The order result is saved before the write, so an
                                    // interrupted write can be resumed or undone from storage.
                                    AccountUtil.putApplyResult( RechargeActivity.this, result );
                                    // The server round trip may outlast the card's presence in the
                                    // field. The write happens at once only if the connection is
                                    // still open.
                                    if ( nfchelper.isConnected() ) {
                                        Log.d("info", "通讯正常");
                                        byte[] resultTac = writeNFCCard( isoDep, strDate, mac2,
                                                false );
                                        consoleResult( resultTac, walletInfo, rechargeMoney,
                                                strDate, cardInfo, consumeseq, applyseq,
                                                outwarrantid );
                                    } else {
                                        Log.d("info", "通讯中断");
                                        dismissLoadingDialog();
                                        // The card left the field. Type 3 and Rewrite make the
                                        // next tap query this order again and write again. The
                                        // dialog's only button gives up: online it undoes the
                                        // order, offline it stores type 4.
                                        AccountUtil.putRechargeType( RechargeActivity.this, 3 );
                                        String msg = "请将卡片再次放到NFC感应区重试";
                                        if ( !checkNetEnable() ) {
                                            msg = "网络异常,请将卡片再次放到NFC感应区重试";
                                        }
                                        alerDialog = new AlertDialog( RechargeActivity.this )
                                                .builder().setTitle( msg )
                                                .setPositiveButton( "放弃充值",
                                                        new OnClickListener() {
                                                            @Override
                                                            public void onClick( View v ) {
                                                                inputPassword=false;
                                                                userAction = UserAction.None;
                                                                rechragePageShow( RechargePageState.TIP );
                                                                if ( checkNetEnable() ) {
                                                                	turnTip();
                                                                	undoRecharge(
                                                                    walletInfo, rechargeMoney,
                                                                    strDate, consumeseq, applyseq,
                                                                    outwarrantid );
                                                                } else {
                                                                    AccountUtil.putRechargeType(
                                                                            RechargeActivity.this,
                                                                            4 );
                                                                    rechragePageShow(
                                                                            RechargePageState.FAIL );
                                                                }
                                                            }
                                                        } );
                                        alerDialog.setCanceledOnTouchOutside( false );
                                        alerDialog.setCancelable( false );
                                        alerDialog.show();
                                        userAction = UserAction.Rewrite;
                                    }
                                } else if ( RTN_CODE.equalsIgnoreCase( "120143" ) ) {
                                    // For code 120143 the server's message is shown and the
                                    // password page is cleared through the callback handed in with
                                    // the password. No pending type is stored.
                                    dismissLoadingDialog();
                                    showToastMessage( RechargeActivity.this, RTN_MSG );
                                    if ( callback != null ) {
                                        callback.ClearPassword();
                                    }
                                } else {
                                    // Any other code. Nothing beyond the inputs was saved for this
                                    // order, so the dialog only returns to the tip page.
                                    dismissLoadingDialog();
                                    alerDialog = new AlertDialog( RechargeActivity.this ).builder()
                                            .setTitle( RTN_MSG )
                                            .setPositiveButton( "放弃充值", new OnClickListener() {
                                                public void onClick( View v ) {
                                                    inputPassword=false;
                                                    userAction = UserAction.None;
                                                    rechragePageShow( RechargePageState.TIP );
                                                }
                                            } );
                                    alerDialog.setCanceledOnTouchOutside( false );
                                    alerDialog.setCancelable( false );
                                    alerDialog.show();
                                }
                            } catch ( JSONException e ) {
                                // A malformed body closes the card connection and leaves the
                                // stored type unchanged.
                                e.printStackTrace();
                                dismissLoadingDialog();
                                nfchelper.close();
                                RechargeLogUtils.getInstance( RechargeActivity.this )
                                        .outPutLog( e.getMessage() );
                                RechargeLogUtils.getInstance( RechargeActivity.this )
                                        .outPutLog( getStackTrace( e ) );
                            }

                        }

                        @Override
                        public void onFailure( int statusCode, Header[] headers, Throwable throwable,
                                               JSONObject errorResponse ) {
                            // A transport failure stores type 3, so the next tap queries the order
                            // again from the saved inputs.
                            OUTWARRANTTD = "";
                            super.onFailure( statusCode, headers, throwable, errorResponse );
                            nfchelper.close();
                            AccountUtil.putRechargeType( RechargeActivity.this, 3 );
                            rechragePageShow( RechargePageState.FAIL );
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onFailure( int statusCode, Header[] headers, String responseString,
                                               Throwable throwable ) {
                            // Plain-text failure replies go to the JSON failure handler, so both
                            // kinds of failure are handled the same way.
                            onFailure( statusCode, headers, throwable, (JSONObject) null );
                        }
                    } );
        } catch ( Exception e ) {
            // An exception before or during posting only dismisses the loading dialog.
            dismissLoadingDialog();
        }
    }

    /**
     * Builds the pre-recharge request under head trcd 3038. Amounts and balances are sent as
     * hundredths padded to 16 and encrypted with the getMAK key; the wallet card number is
     * encrypted with the getTDEK key and the password with the getPIK key. Card values from the
     * InitRecharge response are sent unencrypted. Example: wallet balance 12 and amount 50 give
     * ACC_BAL_BEF from 1200, TXN_AMT from 5000 and ACC_BAL_AFT from 6200. If any exception occurs,
     * the partly filled object is still returned as text.
     */
    private String InitializeParamerJson( WalletInfo wallet, int rechargeMoney, String date,
                                          WalletCardInfo cardInfo, String outwarranttd ) {
        // rechargeMoney is in whole units and money is in hundredths: 50 becomes 5000.
        int money = rechargeMoney * 100;
        RechargeLogUtils.getInstance( this ).outPutLog( "圈存初始化卡号=" + wallet.getCardNo() );
        RechargeLogUtils.getInstance( this ).outPutLog( "圈存初始化卡号=" + wallet.getCardNo() );
        RechargeLogUtils.getInstance( this )
                .outPutLog( "卡中原有金额=" + cardInfo.getCardInitRechargeResponse().getOldBalance() );
        RechargeLogUtils.getInstance( this ).outPutLog( "充值金额=" + money );
        RechargeLogUtils.getInstance( this ).outPutLog( "充值时间=" + date );
        Log.d("info", "圈存初始化卡号=" + wallet.getCardNo());
        Log.d("info", "卡中原有金额=" + cardInfo.getCardInitRechargeResponse().getOldBalance());
        Log.d("info", "充值金额=" + money);
        Log.d("info", "充值时间=" + date);
        JSONObject jsonObject = new JSONObject();
        try {
            AlgorithmDESTDES mAlgorithmDESTDES = AlgorithmDESTDES.INSTANCE;

            JSONObject head = new JSONObject();
            head.put( "trcd", "3038" );
            jsonObject.put( "head", head );

            JSONObject body = new JSONObject();
            body.put( "MOBILE", AccountUtil.getMobile( this ) );
            body.put( "TOKEN", AccountUtil.getToken( this ) );
            body.put( "TXN_DT", date );
            RechargeLogUtils.getInstance( this ).outPutLog( "充值金额:" + ByteUtil.padLeft( money, 16 ) );
            Log.d("info", ByteUtil.padLeft( money, 16 ));
            body.put( "TXN_AMT", mAlgorithmDESTDES.TriDes_EN( ByteUtil.padLeft( money, 16 ),
                    AccountUtil.getMAK( this ) ) );

            body.put( "FRM_CITIZEN_CARD_NO",
                    mAlgorithmDESTDES.TriDes_EN( wallet.getCardNo(), AccountUtil.getTDEK( this ) ) );
            body.put( "FRM_APP_FLAG", wallet.getCardType() );
            body.put( "ACCOUNT_PWD",
                    mAlgorithmDESTDES.TriDes_EN( wallet.getCardPwd(), AccountUtil.getPIK( this ) ) );
            RechargeLogUtils.getInstance( this )
                    .outPutLog( "圈存金额:" + ByteUtil.padLeft( wallet.getCardBalance() * 100, 16 ) );
            Log.d("info", "圈存金额:" + ByteUtil.padLeft( wallet.getCardBalance() * 100, 16 ) );
            RechargeLogUtils.getInstance( this ).outPutLog( "圈存后金额:"
                    + ByteUtil.padLeft( ( wallet.getCardBalance() * 100 ) + money, 16 ) );
            Log.d("info", "圈存后金额:"
                    + ByteUtil.padLeft( ( wallet.getCardBalance() * 100 ) + money, 16 ) );
            body.put( "ACC_BAL_BEF", mAlgorithmDESTDES.TriDes_EN(
                    ByteUtil.padLeft( ( wallet.getCardBalance() * 100 ), 16 ),
                    AccountUtil.getMAK( this ) ) );
            body.put( "ACC_BAL_AFT",
                    mAlgorithmDESTDES.TriDes_EN(
                            ByteUtil.padLeft( ( wallet.getCardBalance() * 100 ) + money, 16 ),
                            AccountUtil.getMAK( this ) ) );

            // FRM_TXN_TAC is computed over these fields with the getMAK key by
            // CartInitHelper.getTac. Here the balances and amount are padded to 8 rather than 16,
            // and TERM_NO gets a "0000" suffix that the body's TERM_NO does not have. The char '0'
            // plus a String concatenates, giving "0" followed by the mobile.
            Map<String, String> map = new HashMap<String, String>();
            map.put( "TERM_NO", '0' + AccountUtil.getMobile( this ) + "0000" );
            map.put( "SAM_NO", '0' + AccountUtil.getMobile( this ) );
            map.put( "CITIZEN_CARD_NO", wallet.getCardNo22());
            map.put( "CRD_BAL_BEF", ByteUtil.padLeft( ( wallet.getCardBalance() * 100 ), 8 ) );
            map.put( "TXN_AMT", ByteUtil.padLeft( money, 8 ) );
            map.put( "CRD_BAL_AFT", ByteUtil.padLeft( ( wallet.getCardBalance() * 100 ) + money, 8 ) );
            map.put( "TXN_DT", date );
            String txnTac = CartInitHelper.getTac( map, AccountUtil.getMAK( this ) );
            RechargeLogUtils.getInstance( this ).outPutLog( "txnTac=" + txnTac );
            Log.d("info", "txnTac=" + txnTac);
            body.put( "FRM_TXN_TAC", txnTac );

            body.put( "TERM_NO", '0' + AccountUtil.getMobile( this ) );
            body.put( "SAM_NO", '0' + AccountUtil.getMobile( this ) );
            body.put( "OUT_WARRANTID", outwarranttd );
            body.put( "TO_CITIZEN_CARD_NO", cardInfo.getCardNo() );
            body.put( "TO_APP_FLAG", cardInfo.getCardType() );
            RechargeLogUtils.getInstance( this ).outPutLog(
                    "圈存前卡金额:" + cardInfo.getCardInitRechargeResponse().getHexBalance() );
            Log.d("info", "圈存前卡金额:" + cardInfo.getCardInitRechargeResponse().getHexBalance() );
            // This is the card's own balance before the load, from the InitRecharge response, not
            // the wallet balance sent above.
            body.put( "CRD_BAL_BEF", cardInfo.getCardInitRechargeResponse().getHexBalance() ); // 卡内金额
            body.put( "CRD_CITY_CD", cardInfo.getCityCode() );
            body.put( "CURR_COUNT", cardInfo.getCardInitRechargeResponse().getTransactionNo() );
            body.put( "CRD_TXN_TYPE", "02" ); // 充值
            body.put( "DIV_FACTOR", cardInfo.getDispersionFactor() ); // 分散因子
            body.put( "RAND_NUM", cardInfo.getCardInitRechargeResponse().getRandomNumber() ); // 随机数
            body.put( "TXN_MAC1", cardInfo.getCardInitRechargeResponse().getMAC1() ); // mac1
            // The card's random number and transaction counter joined together, followed by a
            // fixed suffix.
            body.put( "RAND_NUM_FILL", cardInfo.getCardInitRechargeResponse().getRandomNumber()
                  + cardInfo.getCardInitRechargeResponse().getTransactionNo() + "8000" );
            body.put( "BATCH_NO", AccountUtil.getBranchNo( this ) );
            jsonObject.put( "body", body );
        } catch ( Exception e ) {
            e.printStackTrace();
            RechargeLogUtils.getInstance( this ).outPutLog( e.getMessage() );
            RechargeLogUtils.getInstance( this ).outPutLog( getStackTrace( e ) );
        }
        return jsonObject.toString();
    }

    /**
     * Formats the success details that are saved as the success tip before confirmation. Example:
     * old balance 1234 hundredths and amount 50 give beforeBalance 12.34元, money 50.00元 and
     * afterBalance (1234 + 5000) / 100 = 62.34元. If building fails it returns an empty string,
     * which requestConfrm treats as no saved tip.
     */
    private String createWriteSuccess( int rechargeMoney, String date, WalletCardInfo cardInfo ) {
        JSONObject obj = new JSONObject();
        String s = "";
        try {
            DecimalFormat df = new DecimalFormat( "0.00" );
            obj.put( "beforeBalance",
                    df.format( cardInfo.getCardInitRechargeResponse().getOldBalance() / 100.00 )
                          + "元" );
            obj.put( "money", df.format( rechargeMoney ) + "元" );
            obj.put( "afterBalance", df.format(
                    ( cardInfo.getCardInitRechargeResponse().getOldBalance() + ( rechargeMoney * 100 ) )
                          / 100.00 )
                  + "元" );
            obj.put( "source", "手机端" );
            obj.put( "method", "市民钱包圈入" );
            obj.put( "time", date );
            s = obj.toString();
        } catch ( Exception e ) {
            e.printStackTrace();
            RechargeLogUtils.getInstance( RechargeActivity.this ).outPutLog( getStackTrace( e ) );
        }
        return s;
    }

    /**
     * Called with the TAC after a successful write. The confirm body comes from the inherited
     * confrmRechargejson. successParam is filled with the same figures as createWriteSuccess
     * before requestConfrm posts the body.
     */
    @Override
    protected void submitWriteCardResult( int rechargeMoney, String date, WalletCardInfo cardInfo,
                                          String consumeseq, String applyseq, String tac ) {
        try {
            String requestStirng = confrmRechargejson( rechargeMoney, date, cardInfo, consumeseq,
                    applyseq, tac );
            successParam.clear();

            DecimalFormat df = new DecimalFormat( "0.00" );
            successParam.put( "beforeBalance",
                    df.format( cardInfo.getCardInitRechargeResponse().getOldBalance() / 100.00 )
                          + "元" );
            successParam.put( "money", df.format( rechargeMoney ) + "元" );
            successParam.put( "afterBalance", df.format(
                    ( cardInfo.getCardInitRechargeResponse().getOldBalance() + ( rechargeMoney * 100 ) )
                          / 100.00 )
                  + "元" );
            successParam.put( "source", "手机端" );
            successParam.put( "method", "市民钱包圈入" );
            successParam.put( "time", date );
            requestConfrm( requestStirng );
        } catch ( Exception e ) {
            e.printStackTrace();
            RechargeLogUtils.getInstance( RechargeActivity.this ).outPutLog( getStackTrace( e ) );
        }

    }

    /**
     * Posts the undo body it receives. If the undo is accepted, the success tip is cleared, the
     * type becomes -1 and the tip page is shown. If it is refused or the request fails, type 2 is
     * stored, so the next tap offers the pending order again. An empty body only shows a toast and
     * leaves the stored type as it was.
     */
    @Override
    protected void requestUndo( String requestStirng ) {
        if ( TextUtils.isEmpty( requestStirng ) ) {
            showToastMessage( getApplicationContext(), "撤销参数为空" );
        } else {
            Log.e( "requestStirng", "" + requestStirng );
            try {
                StringEntity entity = new StringEntityExt( requestStirng );
                CitizenCardRestClient.post( RechargeActivity.this, entity,
                        new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess( int statusCode, Header[] headers,
                                                   JSONObject response ) {
                                Log.e( "result--object", "" + response.toString() );
                                dismissLoadingDialog();
                                try {
                                    OUTWARRANTTD = "";
                                    // A refused undo stays pending, as when it fails to arrive.
                                    if ( !"000000".equals( response.getJSONObject( "body" ).optString( "RTN_CODE" ) ) ) {
                                        AccountUtil.putRechargeType( RechargeActivity.this, 2 );
                                        return;
                                    }
                                    AccountUtil.putSuccessTip( RechargeActivity.this, "" );
                                    AccountUtil.putRechargeType( RechargeActivity.this, -1 );
                                    successParam.clear();
                                    JSONObject object = response.getJSONObject( "body" );
                                    object.getString( "RTN_MSG" );
                                    rechragePageShow( RechargePageState.TIP );
                                } catch ( JSONException e ) {
                                    e.printStackTrace();
                                    RechargeLogUtils.getInstance( RechargeActivity.this )
                                            .outPutLog( getStackTrace( e ) );
                                }
                            }

                            @Override
                            public void onFailure( int statusCode, Header[] headers,
                                                   Throwable throwable, JSONObject errorResponse ) {
                                OUTWARRANTTD = "";
                                super.onFailure( statusCode, headers, throwable, errorResponse );
                                AccountUtil.putRechargeType( RechargeActivity.this, 2 );
                            }

                            @Override
                            public void onFailure( int statusCode, Header[] headers,
                                                   String responseString, Throwable throwable ) {
                                onFailure( statusCode, headers, throwable, (JSONObject) null );
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // onFinish runs after either outcome, so the loading dialog is
                                // dismissed even when a callback returns early.
                                dismissLoadingDialog();
                            }

                        } );
            } catch ( UnsupportedEncodingException e ) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts the confirmation that carries the card TAC. If accepted, successParam is rebuilt from
     * the saved success tip when one exists, the tip is cleared, the type becomes -1 and the
     * success page is shown. If refused, type 1 is stored and the failure page is shown. A
     * transport failure stores type 1 but does not change the page.
     */
    @Override
    protected void requestConfrm( String requestStirng ) {
        try {
            Log.e( "requestStirng", "" + requestStirng );
            StringEntity entity = new StringEntityExt( requestStirng );
            CitizenCardRestClient.post( RechargeActivity.this, entity,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess( int statusCode, Header[] headers,
                                               JSONObject response ) {
                            Log.e( "result--object", "" + response.toString() );
                            dismissLoadingDialog();
                            try {
                                // A refused confirm stays pending (resent when the network returns).
                                if ( !"000000".equals( response.getJSONObject( "body" ).optString( "RTN_CODE" ) ) ) {
                                    successParam.clear();
                                    AccountUtil.putRechargeType( RechargeActivity.this, 1 );
                                    rechragePageShow( RechargePageState.FAIL );
                                    return;
                                }
                                // 读取写卡成功时保存的充值信息
                                String tip = AccountUtil.getSuccessTip( RechargeActivity.this );
                                // An empty tip, either cleared or left empty by a failed
                                // createWriteSuccess, keeps the values set in
                                // submitWriteCardResult.
                                if ( tip != null && !"".equals( tip ) ) {
                                    JSONObject obj = new JSONObject( tip );
                                    successParam.clear();
                                    successParam.put( "beforeBalance",
                                            obj.getString( "beforeBalance" ) );
                                    successParam.put( "money", obj.getString( "money" ) );
                                    successParam.put( "afterBalance",
                                            obj.getString( "afterBalance" ) );
                                    successParam.put( "source", obj.getString( "source" ) );
                                    successParam.put( "method", obj.getString( "method" ) );
                                    successParam.put( "time", obj.getString( "time" ) );
                                }
                                AccountUtil.putSuccessTip( RechargeActivity.this, "" );
                                AccountUtil.putRechargeType( RechargeActivity.this, -1 );
                                OUTWARRANTTD = "";
                                rechragePageShow( RechargePageState.SUCCESS );

                            } catch ( JSONException e ) {
                                e.printStackTrace();
                                // A malformed body clears the success figures, leaves the stored
                                // type unchanged and shows no page.
                                successParam.clear();
                                RechargeLogUtils.getInstance( RechargeActivity.this )
                                        .outPutLog( getStackTrace( e ) );
                            }
                        }

                        @Override
                        public void onFailure( int statusCode, Header[] headers,
                                               Throwable throwable, JSONObject errorResponse ) {
                            dismissLoadingDialog();
                            successParam.clear();
                            OUTWARRANTTD = "";
                            super.onFailure( statusCode, headers, throwable, errorResponse );
                            AccountUtil.putRechargeType( RechargeActivity.this, 1 );

                        }

                        @Override
                        public void onFailure( int statusCode, Header[] headers,
                                               String responseString, Throwable throwable ) {
                            onFailure( statusCode, headers, throwable, (JSONObject) null );
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            dismissLoadingDialog();
                        }

                    } );
        } catch ( Exception e ) {
            dismissLoadingDialog();
            e.printStackTrace();
            RechargeLogUtils.getInstance( RechargeActivity.this ).outPutLog( getStackTrace( e ) );
        }

    }

    /**
     * Builds the order query under trcd 3045 from stored values. Unlike the pre-recharge request,
     * card numbers and the amount are sent unencrypted, with the amount in hundredths padded to 8
     * (50 becomes 5000).
     */
    private String applyRechargeJson( WalletInfo wallet, int rechargeMoney, String date,
                                      WalletCardInfo cardInfo ) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject request = new JSONObject();
        request.put( "MOBILE", AccountUtil.getMobile( RechargeActivity.this ) );
        request.put( "TOKEN", AccountUtil.getToken( RechargeActivity.this ) );
        request.put( "FRM_CITIZEN_CARD_NO", wallet.getCardNo() );
        request.put( "TO_CITIZEN_CARD_NO", cardInfo.getCardNo() );
        request.put( "TERM_NO", '0' + AccountUtil.getMobile( RechargeActivity.this ) );
        request.put( "TXN_AMT", ByteUtil.padLeft( ( rechargeMoney * 100 ), 8 ) );
        request.put( "CURR_COUNT", cardInfo.getCardInitRechargeResponse().getTransactionNo() );
        request.put( "TXN_DT", date );

        JSONObject head = new JSONObject();
        head.put( "trcd", "3045" );

        jsonObject.put( "head", head );
        jsonObject.put( "body", request );
        return jsonObject.toString();
    }

    /**
     * Asks the server for an order matching the stored wallet, card, amount and date. A full match
     * (code 000000 plus both sequence numbers and an order id) means an order is pending. Under
     * Rewrite it goes straight to History and resends the pre-recharge; otherwise the user chooses
     * whether to continue or give up. Any other reply clears the stored type and shows the amount
     * page.
     */
    private void applyRecharge( final IsoDep isoDep, WalletInfo wallet, int rechargeMoney,
                                String date, final WalletCardInfo cardInfo ) {
        showLoadingDialog( RechargeActivity.this );
        try {
            String requestStirng = applyRechargeJson( wallet, rechargeMoney, date, cardInfo );
            Log.e( "requestStirng", "" + requestStirng );
            StringEntity entity = new StringEntityExt( requestStirng );
            CitizenCardRestClient.post( RechargeActivity.this, entity,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess( int statusCode, Header[] headers,
                                               JSONObject response ) {

                            Log.e( "result--object", "" + response.toString() );
                            try {
                                JSONObject object = response.getJSONObject( "body" );
                                String RTN_CODE = object.getString( "RTN_CODE" );
                                String consumeseq;
                                if ( object.has( "CONSUME_CT_SEQ" ) ) {
                                    consumeseq = object.getString( "CONSUME_CT_SEQ" );
                                } else {
                                    consumeseq = "";
                                }
                                String applyseq;
                                if ( object.has( "APPLY_CT_SEQ" ) ) {
                                    applyseq = object.getString( "APPLY_CT_SEQ" );
                                } else {
                                    applyseq = "";
                                }

                                // Reset before parsing, so a reply without an id leaves it empty
                                // and fails the match below.
                                OUTWARRANTTD = "";
                                if ( object.has( "OUT_WARRANTID" ) ) {
                                    OUTWARRANTTD = object.getString( "OUT_WARRANTID" );
                                }
                                // All three values must be non-empty. A 000000 reply missing any
                                // of them counts as no pending order.
                                if ( RTN_CODE.equalsIgnoreCase( "000000" )
                                      && !TextUtils.isEmpty( consumeseq )
                                      && !TextUtils.isEmpty( applyseq )
                                      && !TextUtils.isEmpty( OUTWARRANTTD ) ) {
                                    // Outside Rewrite the user must confirm, since this tap may
                                    // have been meant for a new recharge.
                                    if ( userAction != UserAction.Rewrite ) {
                                        alerDialog = new AlertDialog( RechargeActivity.this )
                                                .builder().setTitle( "您有未处理完的充值订单，是否继续处理？" )
                                                .setNegativeButton( "处理", new OnClickListener() {
                                                    public void onClick( View v ) {
                                                    	// Continuing is allowed only when the card read last
                                                    	// is the card of the order. Online, userAction
                                                    	// switches to History and StartLogic runs again on
                                                    	// the same tag.
                                                    	if(walletElcCardNo.equalsIgnoreCase(cardInfo.getCardNo()))
                                                    	{
                                                    		 if ( checkNetEnable() ) {
                                                                 userAction = UserAction.History;
                                                                 StartLogic( isoDep );
                                                             } else {
                                                                 // Offline, the order cannot continue, so the dialog
                                                                 // only gives up. It undoes the order if the network
                                                                 // is back by then; otherwise it stores type 4 and
                                                                 // shows the failure page.
                                                                 alerDialog = new AlertDialog(
                                                                         RechargeActivity.this )
                                                                         .builder()
                                                                         .setTitle(
                                                                                 "网络异常,请将卡片再次放到NFC感应区重试" )
                                                                         .setPositiveButton(
                                                                                 "放弃充值",
                                                                                 new OnClickListener() {
                                                                                     public void onClick( View v ) {
                                                                                         inputPassword=false;
                                                                                         userAction = UserAction.None;
                                                                                         if ( checkNetEnable() ) {
                                                                                        	 turnTip();
                                                                                             WalletInfo walletInfo = AccountUtil
                                                                                                     .getWalletInfo( RechargeActivity.this );
                                                                                             int rechargeMoney = AccountUtil
                                                                                                     .getRechargeMoney( RechargeActivity.this );
                                                                                             String strDate = AccountUtil
                                                                                                     .getRechargeDate( RechargeActivity.this );
                                                                                             undoRecharge(
                                                                                                     walletInfo,
                                                                                                     rechargeMoney,
                                                                                                     strDate,
                                                                                                     consumeseq,
                                                                                                     applyseq,
                                                                                                     OUTWARRANTTD );
                                                                                         } else {
                                                                                             AccountUtil
                                                                                                     .putRechargeType(
                                                                                                             RechargeActivity.this,
                                                                                                             4 );
                                                                                             rechragePageShow( RechargePageState.FAIL );
                                                                                         }
                                                                                     }
                                                                                 } );
                                                                 alerDialog
                                                                         .setCanceledOnTouchOutside( false );
                                                                 alerDialog
                                                                         .setCancelable( false );
                                                                 alerDialog
                                                                         .show();
                                                             }
                                                    	}else{
                                                    		alerDialog = new AlertDialog(
                                                                    RechargeActivity.this )
                                                                    .builder()
                                                                    .setTitle(
                                                                            "和原交易卡不同，请更换原交易卡重试!" )
                                                                    .setPositiveButton(
                                                                            "放弃充值",
                                                                            new OnClickListener() {
                                                                                public void onClick( View v ) {
                                                                                    inputPassword=false;
                                                                                    userAction = UserAction.None;
                                                                                    if ( checkNetEnable() ) {
                                                                                    	turnTip();
                                                                                        WalletInfo walletInfo = AccountUtil
                                                                                                .getWalletInfo( RechargeActivity.this );
                                                                                        int rechargeMoney = AccountUtil
                                                                                                .getRechargeMoney( RechargeActivity.this );
                                                                                        String strDate = AccountUtil
                                                                                                .getRechargeDate( RechargeActivity.this );
                                                                                        undoRecharge(
                                                                                                walletInfo,
                                                                                                rechargeMoney,
                                                                                                strDate,
                                                                                                consumeseq,
                                                                                                applyseq,
                                                                                                OUTWARRANTTD );
                                                                                    } else {
                                                                                        AccountUtil
                                                                                                .putRechargeType(
                                                                                                        RechargeActivity.this,
                                                                                                        4 );
                                                                                        rechragePageShow( RechargePageState.FAIL );
                                                                                    }
                                                                                }
                                                                            } );
                                                            alerDialog
                                                                    .setCanceledOnTouchOutside( false );
                                                            alerDialog
                                                                    .setCancelable( false );
                                                            alerDialog
                                                                    .show();
                                                    	}
                                                       
                                                    }

                                                } )

                                                .setPositiveButton( "放弃",
                                                        new OnClickListener() {
                                                            public void onClick( View v ) {
                                                                // Giving up undoes the order with the sequence
                                                                // numbers from this reply and the stored wallet,
                                                                // amount and date. Offline, it stores type 4 and
                                                                // shows the failure page.
                                                                if ( checkNetEnable() ) {
                                                                    WalletInfo walletInfo = AccountUtil
                                                                            .getWalletInfo( RechargeActivity.this );
                                                                    int rechargeMoney = AccountUtil
                                                                            .getRechargeMoney( RechargeActivity.this );
                                                                    String strDate = AccountUtil
                                                                            .getRechargeDate( RechargeActivity.this );
                                                                    undoRecharge( walletInfo,
                                                                            rechargeMoney, strDate,
                                                                            consumeseq, applyseq,
                                                                            OUTWARRANTTD );
                                                                } else {
                                                                    AccountUtil.putRechargeType(
                                                                            RechargeActivity.this,
                                                                            4 );
                                                                    rechragePageShow(
                                                                            RechargePageState.FAIL );
                                                                }
                                                            }
                                                        } );
                                        alerDialog.setCanceledOnTouchOutside( false );
                                        alerDialog.setCancelable( false );
                                        alerDialog.show();
                                    } else {
                                        userAction = UserAction.History;
                                        StartLogic( isoDep );
                                    }
                                } else {
                                    // No pending order: any stored type is cleared and the normal
                                    // amount page is shown with fresh card details.
                                    AccountUtil.putRechargeType( RechargeActivity.this, -1 );
                                    rechragePageShow( RechargePageState.CONTENT );
                                    ((RechargeContentFragment)mCurrentFragment).setCardMessage();
                                }
                            } catch ( JSONException e ) {
                                e.printStackTrace();
                                RechargeLogUtils.getInstance( RechargeActivity.this )
                                        .outPutLog( getStackTrace( e ) );
                            }

                        }

                        @Override
                        public void onFailure( int statusCode, Header[] headers, Throwable throwable,
                                               JSONObject errorResponse ) {
                            // A failure leaves the stored type unchanged, so the next tap sends
                            // the order query again.
                            super.onFailure( statusCode, headers, throwable, errorResponse );
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            dismissLoadingDialog();
                        }

                    } );
        } catch ( Exception e ) {
            e.printStackTrace();
            RechargeLogUtils.getInstance( RechargeActivity.this ).outPutLog( getStackTrace( e ) );
        }
    }

    /**
     * Decides the outcome of a write. The success tip is saved first so the confirmation can show
     * it. A six-byte reply is split into a four-byte TAC and a two-byte status word; status 9000,
     * the ISO 7816 success word, saves the TAC and sends the confirmation. Any other status or
     * length, including the empty array from a failed write, stores type 3 and Rewrite and lets
     * the user only give up. Giving up undoes the order online or stores type 4 offline.
     */
    private void consoleResult( byte[] resultTac, WalletInfo walletInfo, int rechargeMoney,
                                String strDate, WalletCardInfo cardInfo, String consumeseq,
                                String applyseq, String outwarrantid ) {
        AccountUtil.putSuccessTip( this, createWriteSuccess( rechargeMoney, strDate, cardInfo ) );
        if ( resultTac.length == 6 ) {
            // Example: bytes 12 34 56 78 90 00 give tac from the first four bytes and responseTac
            // from the last two, which match 9000.
            String tac = ByteUtil.toHexString( resultTac, 0, 4 );
            String responseTac = ByteUtil.toHexString( resultTac, 4, 2 );
            if ( responseTac.equalsIgnoreCase( "9000" ) ) {
            	Log.d("info", "tac="+tac);
                RechargeLogUtils.getInstance( RechargeActivity.this ).outPutLog( "tac=" + tac );
                AccountUtil.putRechargeTac( RechargeActivity.this, tac );
                submitWriteCardResult( rechargeMoney, strDate, cardInfo, consumeseq, applyseq,
                        tac );
            } else {
                dismissLoadingDialog();
                AccountUtil.putRechargeType( RechargeActivity.this, 3 );
                userAction = UserAction.Rewrite;
                String msg = "请将卡片再次放到NFC感应区重试";
                if ( !checkNetEnable() ) {
                    msg = "网络异常,请将卡片再次放到NFC感应区重试";
                }
                alerDialog = new AlertDialog( RechargeActivity.this ).builder().setTitle( msg )
                        .setPositiveButton( "放弃充值", new OnClickListener() {
                            public void onClick( View v ) {
                                inputPassword=false;
                                userAction = UserAction.None;
                                if ( checkNetEnable() ) {
                                	turnTip();
                                	undoRecharge(
                                    walletInfo, rechargeMoney, strDate, consumeseq, applyseq,
                                    outwarrantid );
                                } else {
                                    AccountUtil.putRechargeType( RechargeActivity.this, 4 );
                                    rechragePageShow( RechargePageState.FAIL );
                                }
                            }
                        } );
                alerDialog.setCanceledOnTouchOutside( false );
                alerDialog.setCancelable( false );
                alerDialog.show();
            }
        } else {
            dismissLoadingDialog();
            AccountUtil.putRechargeType( RechargeActivity.this, 3 );
            String msg = "请将卡片再次放到NFC感应区重试";
            if ( !checkNetEnable() ) {
                msg = "网络异常,请将卡片再次放到NFC感应区重试";
            }
            alerDialog = new AlertDialog( RechargeActivity.this ).builder().setTitle( msg )
                    .setPositiveButton( "放弃充值", new OnClickListener() {
                        public void onClick( View v ) {
                            inputPassword=false;
                            userAction = UserAction.None;
                            if ( checkNetEnable() ) {
                            	turnTip();
                                undoRecharge( walletInfo, rechargeMoney, strDate,
                                        consumeseq, applyseq, outwarrantid );
                            } else {
                                AccountUtil.putRechargeType( RechargeActivity.this, 4 );
                                rechragePageShow( RechargePageState.FAIL );
                            }
                        }

                    } );
            alerDialog.setCancelable( false );
            alerDialog.setCanceledOnTouchOutside( false );
            alerDialog.show();
            userAction = UserAction.Rewrite;
        }
    }

    private void initView() {
        // 顶部返回键
        View backView = findViewById( R.id.recharge_top_back );
        // Only the back arrow and the page-kind text take clicks, and both are handled in onClick.
        backView.setOnClickListener( this );

        // 顶部标题
        topTitleText = (TextView) findViewById( R.id.recharge_top_title );

        // 顶部右侧文字
        pageKindText = (TextView) findViewById( R.id.recharge_page_kind_text );
        pageKindText.setOnClickListener( this );

        // 挂载TipView、Header;
        rechargeTipView = (BalanceTipView) findViewById( R.id.recharge_tip_view );

        // 挂载Header 下侧 Fragment
        rechargeChildContainer = (FrameLayout) findViewById( R.id.recharge_child_container_layout );
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 获取用户绑定的手机号码
        bindMobileNo = AccountUtil.getMobile( this );

        // 获取用户的Token
        userToken = AccountUtil.getToken( this );

        // 显示提示界面
        rechragePageShow( RechargePageState.TIP );

        // 检测手机的NFC状态
        checkNFCStatus();

        // 请求绑定的证件号
        try {
            // The bound card number arrives asynchronously. An exception while building the
            // request is only printed, and bindCardNo then stays null.
            getUserBindCardNo();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * 检测手机的NFC状态，判断是否存在，判断是否开启
     */
    private void checkNFCStatus() {
        // 判断NFC 设备是否存在
        nfcAdapter = super.getNFCAdapter();
        // Without NFC the activity finishes. With NFC turned off it offers the system settings,
        // and the launch intent is not handled. With NFC on, the launch intent goes through
        // onNewIntent, so the card that started the activity is read.
        if ( nfcAdapter == null ) {
            Toast.makeText( this, "您的手机不支持NFC功能，无法查询余额/交易记录", Toast.LENGTH_SHORT ).show();
            finish();
        } else { // 如果手机支持NFC功能,判断NFC 功能是否开启
            if ( !nfcAdapter.isEnabled() ) {
                new AlertDialog( this ).builder()
                        .setTitle( "未开启 NFC 功能， 前往设置开启 NFC 功能 ？", null )
                        .setPositiveButton( "确定", new OnClickListener() {
                            @Override
                            public void onClick( View v ) {
                                Intent intent = null;
                                intent = new Intent( Settings.ACTION_SETTINGS );
                                startActivity( intent );
                            }
                        } ).setNegativeButton( "取消", new OnClickListener() {
                            @Override
                            public void onClick( View v ) {
                            }
                        } ).setCancelable( false ).show();
            } else { // 已开启
                     // 捕捉前台调度意图
                onNewIntent( getIntent() );
            }
        }
    }

    /**
     * 显示子view
     */
    private void rechragePageShow( RechargePageState state ) {
        // Each case sets the tip view, the container and the page-kind text, then passes the
        // fragment to replaceFragment, which makes it mCurrentFragment. Fragments are created once
        // and then reused, and reuse resets them: records reload page 1, the password view is
        // cleared, the amount page's method is reset and the success page receives successParam.
        // TIP only toggles views and leaves mCurrentFragment unchanged, and onNewIntent and
        // turnTip rely on that.
        switch ( state ) {
            case DETAIL:
                if ( rechargeTipView.getVisibility() != View.GONE ) {
                    rechargeTipView.setVisibility( View.GONE );
                }
                if ( rechargeChildContainer.getVisibility() != View.VISIBLE ) {
                    rechargeChildContainer.setVisibility( View.VISIBLE );
                }
                if ( pageKindText.getVisibility() != View.VISIBLE ) {
                    pageKindText.setVisibility( View.VISIBLE );
                    pageKindText.setClickable( true );
                }
                pageKindText.setText( R.string.recharge_tab_index_title );
                topTitleText.setText( R.string.recharge_tab_detail_title );

                // A new record fragment is not asked to load here; only a reused one reloads from
                // page 1.
                if ( rechargeRecordFragment == null ) {
                    rechargeRecordFragment = new RechargeRecordFragment();
                    rechargeRecordFragment.setCallBack( this );
                } else {
                    try {
                        rechargeRecordFragment.startLoadData( 1 );
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }

                replaceFragment( mCurrentFragment, rechargeRecordFragment );
                break;
            case TIP:
                // Going back to the tip page forgets the chosen pay type.
                userChooseRechargeType = null;

                if ( pageKindText.getVisibility() != View.VISIBLE ) {
                    pageKindText.setVisibility( View.VISIBLE );
                    pageKindText.setClickable( true );
                }
                pageKindText.setText( R.string.recharge_tab_detail_title );
                topTitleText.setText( R.string.recharge_tab_index_title );
                if ( rechargeTipView.getVisibility() != View.VISIBLE ) {
                    rechargeTipView.setVisibility( View.VISIBLE );
                }
                if ( rechargeChildContainer.getVisibility() != View.GONE ) {
                    rechargeChildContainer.setVisibility( View.GONE );
                }
                break;
            case INPUT:
                pageKindText.setVisibility( View.GONE );
                pageKindText.setClickable( false );

                if ( rechargeTipView.getVisibility() != View.GONE ) {
                    rechargeTipView.setVisibility( View.GONE );
                }
                if ( rechargeChildContainer.getVisibility() != View.VISIBLE ) {
                    rechargeChildContainer.setVisibility( View.VISIBLE );
                }
                if ( rechargeInputFragment == null ) {
                    rechargeInputFragment = new RechargeInputFragment();
                    rechargeInputFragment.setCallBack( this );
                } else {
                    rechargeInputFragment.clearPassShow();
                }
                replaceFragment( mCurrentFragment, rechargeInputFragment );
                break;
            case CONTENT:
                pageKindText.setVisibility( View.GONE );
                pageKindText.setClickable( false );
                pageKindText.setText( R.string.recharge_tab_detail_title );
                topTitleText.setText( R.string.recharge_tab_index_title );

                if ( rechargeTipView.getVisibility() != View.GONE ) {
                    rechargeTipView.setVisibility( View.GONE );
                }
                if ( rechargeChildContainer.getVisibility() != View.VISIBLE ) {
                    rechargeChildContainer.setVisibility( View.VISIBLE );
                }
                if ( rechargeContentFragment == null ) {
                    rechargeContentFragment = new RechargeContentFragment();
                    rechargeContentFragment.setCallBack( this );
                } else {
                    // A reused amount page resets its method, and userChooseRechargeType is
                    // emptied, so a type must be chosen again before continuing.
                    rechargeContentFragment.resetRechargeMethod();
                    userChooseRechargeType = "";
                }
                replaceFragment( mCurrentFragment, rechargeContentFragment );
                break;
            case SUCCESS:

                if ( rechargeTipView.getVisibility() != View.GONE ) {
                    rechargeTipView.setVisibility( View.GONE );
                }
                if ( rechargeChildContainer.getVisibility() != View.VISIBLE ) {
                    rechargeChildContainer.setVisibility( View.VISIBLE );
                }
                pageKindText.setVisibility( View.GONE );
                pageKindText.setClickable( false );

                // A newly created success fragment is not given successParam here; getSuccessParam
                // exposes the same map.
                if ( rechargeSuccessFragment == null ) {
                    rechargeSuccessFragment = new RechargeResultSuccessFragment();
                } else {
                    rechargeSuccessFragment.setRechargeSurccessFragment( successParam );
                }
                replaceFragment( mCurrentFragment, rechargeSuccessFragment );

                break;

            case FAIL:
                if ( rechargeTipView.getVisibility() != View.GONE ) {
                    rechargeTipView.setVisibility( View.GONE );
                }
                if ( rechargeChildContainer.getVisibility() != View.VISIBLE ) {
                    rechargeChildContainer.setVisibility( View.VISIBLE );
                }
                pageKindText.setVisibility( View.GONE );
                pageKindText.setClickable( false );

                if ( rechargeFailFragment == null ) {
                    rechargeFailFragment = new RechargeResultFailFragment();
                }
                replaceFragment( mCurrentFragment, rechargeFailFragment );
                break;
        }

    }

    // 重写物理返回键
    @Override
    public void onBackPressed() {
        // Back always clears the user action and the confirmed password first. From the tip view
        // the activity closes, from the password page it returns to the amount page, result pages
        // finish, and records go back to the tip view.
        userAction = UserAction.None;
        inputPassword=false;
        if ( rechargeTipView.getVisibility() == View.VISIBLE ) {
            super.onBackPressed();
        } else {
            if ( mCurrentFragment instanceof RechargeInputFragment ) {
                rechragePageShow( RechargePageState.CONTENT );
                ((RechargeContentFragment)mCurrentFragment).setCardMessage();
            } else if ( mCurrentFragment instanceof RechargeResultSuccessFragment ) {
                // Leaving from the success page also resets userAction to Read and drops the
                // adapter reference before finishing.
                nfcAdapter = null;
                userAction = UserAction.Read;
                finish();
            } else if ( mCurrentFragment instanceof RechargeResultFailFragment ) {
                finish();
            } else if ( mCurrentFragment instanceof RechargeRecordFragment ) {
                rechragePageShow( RechargePageState.TIP );
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick( View v ) {
        // The top arrow works like the back key, with two differences. Leaving the password page
        // also sets canNext to -1, so a new tap is needed before another amount is accepted. It
        // also does not reset userAction or inputPassword.
        int id = v.getId();
        switch ( id ) {
            case R.id.recharge_top_back:
                if ( rechargeTipView.getVisibility() == View.VISIBLE ) {
                    finish();
                } else {
                    if ( mCurrentFragment instanceof RechargeInputFragment ) {
                        canNext = -1;
                        ((RechargeInputFragment)mCurrentFragment).clearPassShow();
                        rechragePageShow( RechargePageState.CONTENT );
                        ((RechargeContentFragment)mCurrentFragment).setCardMessage();
                    } else if ( mCurrentFragment instanceof RechargeResultSuccessFragment ) {
                        nfcAdapter = null;
                        finish();
                    } else if ( mCurrentFragment instanceof RechargeResultFailFragment ) {
                        finish();
                    } else if ( mCurrentFragment instanceof RechargeRecordFragment ) {
                        rechragePageShow( RechargePageState.TIP );
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.recharge_page_kind_text:
                // The page-kind text toggles according to its current label. When it shows the
                // detail title, it opens the records. When it shows the index title, it returns to
                // the tip and removes the record fragment, which also sets mCurrentFragment to
                // null.
                if ( rechargeTipView.getVisibility() != View.GONE ) {
                    rechargeTipView.setVisibility( View.GONE );
                }
                if ( rechargeChildContainer.getVisibility() != View.VISIBLE ) {
                    rechargeChildContainer.setVisibility( View.VISIBLE );
                }
                String detail = getResources().getString( R.string.recharge_tab_detail_title );
                String index = getResources().getString( R.string.recharge_tab_index_title );
                String stringSource = pageKindText.getText().toString();
                if ( detail.equals( stringSource ) ) {
                    pageKindText.setText( index );
                    topTitleText.setText( detail );

                    if ( rechargeRecordFragment == null ) {
                        rechargeRecordFragment = new RechargeRecordFragment();
                        rechargeRecordFragment.setCallBack( this );
                    } else {
                        try {
                            rechargeRecordFragment.startLoadData( 1 );
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                    }
                    replaceFragment( mCurrentFragment, rechargeRecordFragment );

                } else if ( index.equals( stringSource ) ) {
                    pageKindText.setText( detail );
                    topTitleText.setText( index );

                    rechragePageShow( RechargePageState.TIP );

                    if ( rechargeRecordFragment != null ) {
                        removeFragment( rechargeRecordFragment );
                    }
                }
                break;
        }

    }

    /**
     * 根据手机号码和MD5Token 请求绑定的证件号
     * 
     * @return
     * @throws JSONException
     */
    public String parseBindCardRequestJson() throws JSONException {
        // Uses bindMobileNo and userToken read in initData, under trcd 3009.
        JSONObject jsonObject = new JSONObject();
        JSONObject request = new JSONObject();
        request.put( "MOBILE", bindMobileNo );
        request.put( "TOKEN", userToken );

        JSONObject head = new JSONObject();
        head.put( "trcd", "3009" );

        jsonObject.put( "head", head );
        jsonObject.put( "body", request );

        return jsonObject.toString();
    }

    /**
     * 根据手机号码和MD5Token 请求绑定的证件号
     * 
     * @throws Exception
     */
    public void getUserBindCardNo() throws Exception {
        // Only code 000000 updates bindCardNo: it becomes the first entry's CITIZEN_CARD_NO, or
        // null when the list is missing or empty. Any other code leaves it unchanged.
        String jsonString = parseBindCardRequestJson();
        StringEntity entity = new StringEntityExt( jsonString );
        CitizenCardRestClient.post( this, entity, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess( int statusCode, Header[] headers, JSONObject response ) {
                try {
                    JSONObject object = response.getJSONObject( "body" );
                    String status = null;
                    if ( object.has( "RTN_CODE" ) ) {
                        status = object.getString( "RTN_CODE" );
                    }
                    if ( "000000".equals( status ) ) {
                        JSONArray array = null;
                        if ( object.has( "CARD_LIST" ) ) {
                            array = object.getJSONArray( "CARD_LIST" );
                        }
                        String citizenCardNo = null;
                        // 只取第一张绑定的卡
                        if ( array != null && array.length() != 0 ) {
                            JSONObject firstItem = array.getJSONObject( 0 );
                            if ( firstItem.has( "CITIZEN_CARD_NO" ) ) {
                                citizenCardNo = firstItem.getString( "CITIZEN_CARD_NO" );
                            }
                        }
                        bindCardNo = citizenCardNo;
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                    RechargeLogUtils.getInstance( RechargeActivity.this ).outPutLog( getStackTrace( e ) );
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        } );

    }

    /**
     * 根据证件号请求充值记录
     * 
     * @return
     * @throws JSONException
     */
    public String parseRechargeRecordJson( int currentPage, int pageSize ) throws JSONException {
        // Record query under trcd 3041. Page and row count are sent as text, and bindCardNo is
        // null until the bind query has answered.
        JSONObject jsonObject = new JSONObject();
        JSONObject request = new JSONObject();
        request.put( "MOBILE", bindMobileNo );
        request.put( "TOKEN", userToken );
        request.put( "CITIZEN_CARD_NO", bindCardNo );
        request.put( "PAGE", "" + currentPage );
        request.put( "ROWS", "" + pageSize );

        JSONObject head = new JSONObject();
        head.put( "trcd", "3041" );

        jsonObject.put( "head", head );
        jsonObject.put( "body", request );

        return jsonObject.toString();
    }

    public void postRechargeRecordRequest( boolean isLoading,
                                           final int currentPage,
                                           final int pageSize ) throws Exception {
        // Paging is driven by the record fragment through onRequestListCallBack.
        if ( isLoading ) {
            showLoadingDialog( this );
        }

        String jsonString = parseRechargeRecordJson( currentPage, pageSize );
        StringEntity entity = new StringEntityExt( jsonString );
        CitizenCardRestClient.post( this, entity, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess( int statusCode, Header[] headers, JSONObject response ) {
                Log.e( "currentPage----", "" + currentPage );
                // Page 1 starts fresh lists; later pages append, so grouping and the no-more check
                // see every page loaded since.
                if ( currentPage == 1 ) {
                    contentList.clear();
                    resultList.clear();
                }
                try {
                    JSONObject object = response.getJSONObject( "body" );
                    String status = null;
                    if ( object.has( "RTN_CODE" ) ) {
                        status = object.getString( "RTN_CODE" );
                    }
                    if ( "000000".equals( status ) ) {
                        JSONArray recordArray = null;
                        if ( object.has( "RECHARGE_LIST" ) ) {
                            recordArray = object.getJSONArray( "RECHARGE_LIST" );
                        }
                        if ( recordArray != null && recordArray.length() != 0 ) {
                            // Missing fields default to empty text, 0 for the amount, null for the
                            // type and 其他 for the channel.
                            for ( int i = 0; i < recordArray.length(); i++ ) {
                                JSONObject recordObj = recordArray.getJSONObject( i );
                                String time = "";
                                if ( recordObj.has( "EACHMONTH" ) ) {
                                    time = recordObj.getString( "EACHMONTH" );
                                }
                                String type = null;
                                if ( recordObj.has( "RECHARGE_TYPE" ) ) {
                                    type = recordObj.getString( "RECHARGE_TYPE" );
                                }
                                String price = "0";
                                if ( recordObj.has( "TXN_AMT" ) ) {
                                    price = recordObj.getString( "TXN_AMT" );
                                }
                                String method = "其他";
                                if ( recordObj.has( "RECHARGE_CHANNEL" ) ) {
                                    method = recordObj.getString( "RECHARGE_CHANNEL" );
                                }
                                String cardNo = "";
                                if ( recordObj.has( "CITIZEN_CARD_NO" ) ) {
                                    cardNo = recordObj.getString( "CITIZEN_CARD_NO" );
                                }

                                String certNo = "";
                                if ( recordObj.has( "CERT_NO" ) ) {
                                    certNo = recordObj.getString( "CERT_NO" );
                                }
                                String date = "";
                                if ( recordObj.has( "TXN_DT" ) ) {
                                    date = recordObj.getString( "TXN_DT" );
                                }
                                RechargeDetailBean result = new RechargeDetailBean( time,
                                        cardNo, price, type, method, certNo, date );
                                // Example: months A, A, B on page 1 and B on page 2 mark only the
                                // first A and the first B as group headers, because contentList
                                // lasts across pages.
                                if ( !contentList.contains( time ) ) {
                                    contentList.add( time );
                                    result.setGroup( true );
                                } else {
                                    result.setGroup( false );
                                }
                                resultList.add( result );
                            }
                            resetRechargeRecordContent( status );
                        } else {
                            resetRechargeRecordContent( status );
                        }
                    } else {
                        resetRechargeRecordContent( status );
                    }
                    dismissLoadingDialog();
                } catch ( JSONException e ) {
                    e.printStackTrace();
                    RechargeLogUtils.getInstance( RechargeActivity.this ).outPutLog( getStackTrace( e ) );
                    resetRechargeRecordContent( "99999" );
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure( int statusCode, Header[] headers, Throwable throwable,
                                   JSONObject errorResponse ) {
                resetRechargeRecordContent( "99999" );
                dismissLoadingDialog();
            }

            @Override
            public void onFailure( int statusCode, Header[] headers, String responseString,
                                   Throwable throwable ) {
                onFailure( statusCode, headers, throwable, (JSONObject) null );
            }

        } );
    }

    /**
     * 设置接口重新请求的数据
     * 
     * @param status
     */
    public void resetRechargeRecordContent( String status ) {
        // Requires rechargeRecordFragment, since every branch calls it. With 000000, a list
        // shorter than 10 stops paging; 10 is compared with resultList, which holds every page
        // since page 1. With 112032 the list is shown and paging stops. An empty list calls
        // showRecordErrorResult(true), and any other status, including the 99999 passed on
        // failures, calls showRecordErrorResult(false). The load-finished flag is set in every
        // case.
        if ( "000000".equals( status ) ) {
            if ( resultList != null && resultList.size() > 0 ) { // 正常显示数据
                if ( resultList.size() < 10 ) {
                    rechargeRecordFragment.setNoMoreDataFlag( true );
                } else {
                    rechargeRecordFragment.setNoMoreDataFlag( false );
                }
                rechargeRecordFragment.setRequestData( resultList );
            } else {
                rechargeRecordFragment.showRecordErrorResult( true );
                rechargeRecordFragment.setNoMoreDataFlag( true );
            }
        } else if ( "112032".equals( status ) ) {
            if ( resultList != null && resultList.size() > 0 ) { // 正常显示数据
                rechargeRecordFragment.setNoMoreDataFlag( true );
                rechargeRecordFragment.setRequestData( resultList );
            } else {
                rechargeRecordFragment.showRecordErrorResult( true );
                rechargeRecordFragment.setNoMoreDataFlag( true );
            }
        } else {
            rechargeRecordFragment.showRecordErrorResult( false );
        }

        // 告知Fragment 数据加载完成
        rechargeRecordFragment.setLoadFinishFlag( true );
    }

    /**
     * 移除父Layout 里面的Fragment
     */
    private void removeFragment( Fragment currentFragment ) {
        // Clears mCurrentFragment first, so the next replaceFragment takes its first-show branch.
        // The fragment is removed only if attached, and the commit allows state loss, so it does
        // not throw after the state has been saved.
        mCurrentFragment = null;
        if ( currentFragment.isAdded() ) {
            getSupportFragmentManager().beginTransaction()
                    .remove( currentFragment )
                    .commitAllowingStateLoss();
        }
    }

    /**
     * 添加Fragment 切换
     */
    private void replaceFragment( Fragment from, Fragment to ) {
        // Fragments are hidden and shown, never replaced, so each keeps its state. With no current
        // fragment, the target becomes current and is added, or shown if already added; the second
        // block is then skipped because current equals target. Otherwise the old fragment is
        // hidden and the target is added or shown. Example: from the tip with nothing current, the
        // amount fragment is added; from amount to password, amount is hidden and password is
        // added.
        if ( mCurrentFragment == null ) {
            mCurrentFragment = to;
            // 判断当前Fragment 在Fragment Manager 中是否存在，不存在先添加
            if ( !to.isAdded() ) {
                getSupportFragmentManager().beginTransaction()
                        .add( R.id.recharge_child_container_layout, to ).commitAllowingStateLoss();
                return;
            }
            getSupportFragmentManager().beginTransaction().show( to ).commitAllowingStateLoss();
        }
        if ( mCurrentFragment != to ) {
            mCurrentFragment = to;
            if ( !to.isAdded() ) {
                getSupportFragmentManager().beginTransaction().hide( from )
                        .add( R.id.recharge_child_container_layout, to ).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().hide( from ).show( to )
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * 显示充值方式
     * 
     * @param activity
     */
    public void showRechargeTypeDialog( Context activity ) {
        RechargeTypeDialog rechageTypeDialog = new RechargeTypeDialog( activity );
        rechageTypeDialog.setCallback( this );
        rechageTypeDialog.show();
    }

    @Override
    public void onPassWordInputCallBack( String password, ClearPasswordCallBack clear ) {
    	// Saves a WalletInfo for the paying wallet with the password. It then initialises the last
    	// tapped card again at the chosen amount and posts the pre-recharge with an empty order
    	// id. The balance is truncated to whole units: 12.80 becomes 12 and is later sent as 1200.
    	// Nothing is posted without a stored tap, a tag or a network.
    	inputPassword = true;//点击确定按钮
    	bindCardPassword = password;
    	WalletInfo _walletInfo =new WalletInfo();
        _walletInfo.setCardBalance(Double.valueOf(walletBalance).intValue());
        _walletInfo.setCardNo(bindCardNo); //市民卡证件号
        _walletInfo.setCardPwd(password);
        _walletInfo.setCardType(walletAppFlag);
        AccountUtil.putWalletInfo(RechargeActivity.this, _walletInfo); //密码及其他信息保存
    	callback = clear;
        if (nfcIntent!=null) {
            Tag tag = nfcIntent.getParcelableExtra( NfcAdapter.EXTRA_TAG );
            if ( tag != null ) {
                IsoDep isoDep = IsoDep.get( tag );
                if ( isoDep != null ) {
                    if (checkNetEnable()) {
                        WalletCardInfo cardInfo = applyPreRechargeReadCard( isoDep, pageRechargeMoney );
                        if (cardInfo==null) {
                            showToastMessage( getApplicationContext(), "出现未知错误，请重试" );
                        }else{
                        	    applyPreRecharge( isoDep, cardInfo, _walletInfo, pageRechargeMoney, "");
                        }
                    } else {
                        showToastMessage( this, "网络状态不可用" );
                    }
                }
            }
        }

    }

    @Override
    public void onRequestListCallBack( boolean isLoading, int currentPage, int pageSize ) {
        try {
            // If building the record request throws, the exception is only logged, and the
            // fragment's load-finished flag is not set.
            postRechargeRecordRequest( isLoading, currentPage, pageSize );
        } catch ( Exception e ) {
            e.printStackTrace();
            RechargeLogUtils.getInstance( RechargeActivity.this ).outPutLog( getStackTrace( e ) );
        }
    }

    @Override
    public void onRequestRechargeCallBack( String rechargeType, int rechargeMoney ) {

        // Checks in order: a fresh tap (canNext), a chosen pay type, a known wallet balance, and a
        // balance not below the amount. Example: balance 30.5 with amount 50 is refused; balance
        // 50.00 with amount 50 passes. Passing clears inputPassword, opens the password page and
        // remembers the type and amount.
        if(canNext!=1)
        {
        	showToastMessage( this, "请重新贴卡" );
        	return;
        }
    	if ( TextUtils.isEmpty( userChooseRechargeType ) ) {
            showToastMessage( this, "请选择支付方式" );
            return;
        }

        // 判断钱包余额
        if ( TextUtils.isEmpty( walletBalance ) ) {
            showToastMessage( this, "查询钱包数据余额为空" );
            return;
        }
        Double walletTempBalance = Double.parseDouble( walletBalance );
        if ( walletTempBalance < rechargeMoney ) {
            showToastMessage( this, "余额不足" );
            return;
        } else {
        	inputPassword=false;
            rechragePageShow( RechargePageState.INPUT );
            pageRechargeType = rechargeType;
            pageRechargeMoney = rechargeMoney;
        }
    }

    // 显示选择充值方式,并通知外部
    @Override
    public void onShowRechargeTypeCallBack() {
        showRechargeTypeDialog( this );
    }

    /**
     * Card status query under trcd 3036, keyed by the number last read from the card rather than
     * the bound number.
     */
    private String parseRequestCardStatus() throws JSONException {
        JSONObject jsonRoot = new JSONObject();
        JSONObject head = new JSONObject();
        head.put( "trcd", "3036" );

        JSONObject jsonContent = new JSONObject();
        jsonContent.put( "MOBILE", AccountUtil.getMobile( this ) );
        jsonContent.put( "TOKEN", AccountUtil.getToken( this ) );
        jsonContent.put( "CITIZEN_CARD_NO", walletElcCardNo );

        jsonRoot.put( "head", head );
        jsonRoot.put( "body", jsonContent );

        return jsonRoot.toString();
    }

    /**
     * Only code 000000 continues to StartLogic on the same tag; any other code shows the server's
     * message as a toast.
     */
    public void requestCardStatusData( final IsoDep isoDep ) throws Exception {

        String json = parseRequestCardStatus();
        StringEntityExt entity = new StringEntityExt( json );
        CitizenCardRestClient.post( this, entity, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess( int statusCode, Header[] headers, JSONObject response ) {
                RechargeLogUtils.getInstance( RechargeActivity.this )
                        .outPutLog( "请求市民钱包响应:" + response.toString() );
                Log.d("info", response.toString());
                try {
                    JSONObject jsonObject = response.getJSONObject( "body" );
                    String code = jsonObject.getString( "RTN_CODE" );
                    String msg = jsonObject.getString( "RTN_MSG" );

                    if ( "000000".equals( code ) ) {
                        StartLogic( isoDep );

                    } else {
                        showToastMessage( getApplicationContext(), msg );
                    }
                } catch ( JSONException e ) {
                    e.printStackTrace();
                    RechargeLogUtils.getInstance( RechargeActivity.this )
                            .outPutLog( getStackTrace( e ) );
                    showToastMessage( getApplicationContext(), "卡状态获取网络异常，稍后重试!" );
                }
            }

            @Override
            public void onFailure( int statusCode, Header[] headers, Throwable throwable,
                                   JSONObject errorResponse ) {
                super.onFailure( statusCode, headers, throwable, errorResponse );
                showToastMessage( getApplicationContext(), "网络异常" );
            }
        } );
    }

    // =================市民钱包=================
    private String parseRequestWalletData() throws JSONException {
        // Wallet query under trcd 3037 for the bound card number.
        JSONObject jsonRoot = new JSONObject();
        JSONObject head = new JSONObject();
        head.put( "trcd", "3037" );

        JSONObject jsonContent = new JSONObject();
        jsonContent.put( "MOBILE", AccountUtil.getMobile( this ) );
        jsonContent.put( "TOKEN", AccountUtil.getToken( this ) );
        jsonContent.put( "CITIZEN_CARD_NO", bindCardNo );

        jsonRoot.put( "head", head );
        jsonRoot.put( "body", jsonContent );

        return jsonRoot.toString();
    }

    /**
     * 请求市民钱包的信息
     * 
     * @throws Exception
     */
    public void requestCitizenWalletData() throws Exception {
        // Only code 000000 with ACCOUNT_STATUS 02 stores the balance and app flag and shows the
        // balance on the amount page. Other statuses show a message, with specific ones for 03 and
        // 04 and a general one otherwise. A missing balance or app flag throws into the catch,
        // which shows the general message. A transport failure clears the password view.
        showLoadingDialog( this );
        String json = parseRequestWalletData();
        RechargeLogUtils.getInstance( this ).outPutLog( "请求市民钱包参数:" + json );
        StringEntityExt entity = new StringEntityExt( json );
        CitizenCardRestClient.post( this, entity, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess( int statusCode, Header[] headers, JSONObject response ) {
                dismissLoadingDialog();
                RechargeLogUtils.getInstance( RechargeActivity.this )
                        .outPutLog( "请求市民钱包响应:" + response.toString() );
                Log.d("info", response.toString());
                try {
                    JSONObject jsonObject = response.getJSONObject( "body" );
                    String code = jsonObject.getString( "RTN_CODE" );
                    String status = "";
                    if ( jsonObject.has( "ACCOUNT_STATUS" ) ) {
                        status = jsonObject.getString( "ACCOUNT_STATUS" );
                    }

                    String errorMsg = "市民钱包状态异常，请到公租卡中心进行咨询";

                    if ( status.equalsIgnoreCase( "03" ) ) {
                        errorMsg = "市民钱包已冻结，请到市民中心进行咨询。";
                    } else if ( status.equalsIgnoreCase( "04" ) ) {
                        errorMsg = "市民钱包已销户，请到市民中心进行咨询。";
                    }
                    if ( "000000".equals( code ) ) {
                        if ( status.equalsIgnoreCase( "02" ) ) {
                            // 市民钱包状态正常，允许充值
                            walletBalance = jsonObject.getString( "ACCOUNT_BALANCE" );
                            walletAppFlag = jsonObject.getString( "APP_FLAG" );
                            // An empty balance means no usable payment method, and the amount page
                            // is not updated.
                            if ( TextUtils.isEmpty( walletBalance ) ) {
                                showToastMessage( RechargeActivity.this, "支付方式不存在" );
                            } else {
                                if ( walletBalance == null || walletBalance == "null" ) {
                                    walletBalance = "0.00";
                                }
                                if ( rechargeContentFragment != null ) {
                                    rechargeContentFragment.setTypeString( "市民钱包余额" );
                                    rechargeContentFragment.setMoneyCanUseString(walletBalance+"元");
                                }
                            }
                        } else {
                            showToastMessage( getApplicationContext(), errorMsg );
                        }
                    } else {
                        showToastMessage( getApplicationContext(), errorMsg );
                    }

                } catch ( JSONException e ) {
                    showToastMessage( getApplicationContext(), "市民钱包状态异常，请到公租卡中心进行咨询" );
                    e.printStackTrace();
                    RechargeLogUtils.getInstance( RechargeActivity.this )
                            .outPutLog( getStackTrace( e ) );
                }
            }

            @Override
            public void onFailure( int statusCode, Header[] headers, Throwable throwable,
                                   JSONObject errorResponse ) {
                super.onFailure( statusCode, headers, throwable, errorResponse );
                dismissLoadingDialog();
                if ( rechargeInputFragment != null ) {
                    rechargeInputFragment.clearPassShow();
                }
            }

            @Override
            public void onFailure( int statusCode, Header[] headers, String responseString,
                                   Throwable throwable ) {
                onFailure( statusCode, headers, throwable, (JSONObject) null );
            }
        } );
    }

    // =================市民钱包=================
    public String getWalletElcCardNo() {
        // Public readers of the last values read by readElcCard.
        return walletElcCardNo;
    }

    public String getWalletElcCardBalance() {
        return walletElcCardBalance;
    }

    @Override
    public void onRechargeTypeResultCallBack( int type ) {
        // Any chosen type is recorded so the amount page may proceed. Only type 1 fetches wallet
        // data, and only while the amount fragment exists.
        if ( rechargeContentFragment != null ) {
            if ( type == 1 ) {
                try {
                    requestCitizenWalletData(); // 请求市民钱包的信息
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        }
        userChooseRechargeType = type + "";
    }

    // 获取成功页面参数
    public Map<String, String> getSuccessParam() {
        return successParam;
    }
    
    /**
     * Leaves for the tip page only from the password page; elsewhere, giving up keeps the current
     * page.
     */
    private void turnTip(){
    	if(mCurrentFragment instanceof RechargeInputFragment){
    		rechragePageShow( RechargePageState.TIP );
    	}
    }
    
    /**
     * True only for ASCII letters and digits; the pattern's star also lets an empty string
     * through.
     */
    private boolean checkCardNo(String cardNoString)
    {
        boolean flag=true;
 	    if (cardNoString.matches("^[0-9a-zA-Z]*$")) {  
 	    	flag=true;  
 	    }  
 	    else {  
 	    	flag=false;  
 	    }  
 	    return flag;
    }
}
