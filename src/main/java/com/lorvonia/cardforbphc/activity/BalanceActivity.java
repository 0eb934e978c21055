/*
 * Reads a contactless card over NFC IsoDep and shows either its balance or its transaction
 * records. The "PAGE_KIND" extra picks which page a scan opens. The NFC adapter and a SINGLE_TOP
 * PendingIntent are set up in initDate. Foreground dispatch is enabled in onResume and disabled in
 * onPause, so each card scan reaches onNewIntent of this instance. onNewIntent connects through
 * CitizenCardHelper, selects the application, reads the balance, the 15h file and the records, and
 * fills both result views before switching pages. pageType tracks the visible page and
 * choosePageKind tracks the page wanted after a scan; the header toggle flips between 1 and 2.
 */
package com.lorvonia.cardforbphc.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.nfc.ByteUtil;
import com.lorvonia.cardforbphc.nfc.CardRead15FileResponse;
import com.lorvonia.cardforbphc.nfc.CardRecord;
import com.lorvonia.cardforbphc.nfc.NfcCardHelper;
import com.lorvonia.cardforbphc.wallet.CitizenCardHelper;
import com.lorvonia.cardforbphc.widget.AlertDialog;
import com.lorvonia.cardforbphc.widget.BalanceDetailView;
import com.lorvonia.cardforbphc.widget.BalanceResultView;
import com.lorvonia.cardforbphc.widget.BalanceTipView;

import java.util.ArrayList;
import java.util.List;

/**
 * 余额
 *
 */
public class BalanceActivity extends Activity implements View.OnClickListener{

    private ImageView  balanceBackBtn;

    private TextView balanceTextView;

    private TextView  balanceKindContainer;

    private BalanceDetailView detailView;

    private BalanceTipView tipView;

    private BalanceResultView resultView;

    /**
     * This intent relaunches this same activity class with FLAG_ACTIVITY_SINGLE_TOP. A scan while
     * the activity is visible is therefore delivered to onNewIntent instead of creating a new
     * activity.
     */
    private PendingIntent pendingIntent;

    /**
     * This is null on devices without NFC; initDate then finishes the activity.
     */
    private NfcAdapter nfcAdapter;

    /**
     * Holds the visible page: 0 is the tip, 1 is the balance and 2 is the records. onClick only
     * toggles when it is 1 or 2.
     */
    private int  pageType ;

    /**
     * Holds 1 or 2, the result page a successful scan switches to. setBalanceViewStatus updates
     * it, so the next scan reopens the page last viewed.
     */
    private int  choosePageKind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
       // initView must run first because initDate calls setBalanceViewStatus, which uses the views
       // it finds.
       initView();
       initDate();
    }
    @Override
    protected void onResume() {
        super.onResume();
        //当前界面处于前台状态时
        if(nfcAdapter != null) {
            // Dispatch is enabled only while the activity is in the foreground and is paired with
            // the disable in onPause. Android requires it to be turned off before the activity
            // leaves the foreground.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent,NfcCardHelper.FILTERS,NfcCardHelper.TECH_LISTS);
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        //当前界面处于后台状态时
        if(nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }
    public void initView() {
        //返回图标
        balanceBackBtn = (ImageView) findViewById(R.id.balance_top_back);
        //标题
        balanceTextView = (TextView) findViewById(R.id.balance_top_title);
        //交易记录/余额文本
        balanceKindContainer = (TextView) findViewById(R.id.balance_page_kind_container);
        //刷卡提示布局
        tipView = (BalanceTipView) findViewById(R.id.balance_tip_container);
        //余额结果布局
        resultView = (BalanceResultView) findViewById(R.id.balance_result_container);
        //交易记录结果布局
        detailView = (BalanceDetailView) findViewById(R.id.balance_detail_container);
        balanceBackBtn.setOnClickListener(this);
        balanceKindContainer.setOnClickListener(this);
    }
    public void initDate(){
        //从主界面传过来的记号
        String  flagString  =getIntent().getStringExtra("PAGE_KIND");
        //余额
        if("QUERY_BALANCE".equals(flagString)){
            choosePageKind  = 1;
            setBalanceViewStatus(0);
            balanceTextView.setText("余额");
        }else if ("TRANS_RECORD".equals(flagString)) { //交易记录
            choosePageKind  = 2;
            setBalanceViewStatus(0);
            balanceTextView.setText("交易记录");
        }else{
            choosePageKind  = 1;
            setBalanceViewStatus(0);
            balanceTextView.setText("余额");
        }
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),0);
        if (nfcAdapter == null){
            Toast.makeText(this, "您的手机不支持NFC功能，无法查询余额/交易记录", Toast.LENGTH_SHORT).show();
            finish();
        }else if (!nfcAdapter.isEnabled()){
            // Coming back from Settings does not run initDate again. Scans still arrive because
            // onResume enables dispatch whenever the adapter exists.
            new AlertDialog(BalanceActivity.this).builder().setTitle("未开启 NFC 功能， 前往设置开启 NFC 功能 ？", null)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }else {
            // The launching intent is processed in case it carries a tag. Without EXTRA_TAG,
            // onNewIntent returns early and the tip page stays.
            onNewIntent(getIntent());
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //获取Tag对象
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if(tag == null){
            return;
        }
        //获取IsoDep的实例
        IsoDep isoDep = IsoDep.get(tag);
        // IsoDep.get returns null for a tag without ISO-DEP support, so such cards are ignored
        // silently.
        if(isoDep == null){
            return;
        }
        //卡类型
        String  cardTypeResult="公租卡";

        List<String> realResults = new ArrayList<>();
        CitizenCardHelper cardHelper= new CitizenCardHelper(this,isoDep);
        // The reads run in order. An exception skips the remaining steps and the page switch, so
        // the tip stays visible. For example, if readRecord throws, the balance view is already
        // filled but stays hidden.
        try {
            cardHelper.connect();
            byte[] selectCardResult = cardHelper.selectEDEP();
            Log.d("info","AID结果="+ByteUtil.Bytes2HexString(selectCardResult));
            //卡余额
            String balanceResult = cardHelper.readBalance(true);
            //读取15文件-根据解析规则
            CardRead15FileResponse cardRead15h = cardHelper.read15hFile();
            Log.d("info","15="+cardRead15h.toString());
            setBalanceMessage(cardTypeResult,cardRead15h.getCardNo(),balanceResult,cardRead15h.getEndDate());
            //交易记录
            ArrayList<CardRecord> balaceDetails = cardHelper.readRecord();
            setBalanceRecords(balaceDetails);
            //两个页面的状态,余额/交易
            if(choosePageKind ==1){
                setBalanceViewStatus(1);
            }else if(choosePageKind ==2){
                setBalanceViewStatus(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // close runs on success and on failure, so the connection is released before the next
            // scan.
            if(cardHelper != null){
                cardHelper.close();
            }
        }
    }

    /**
     * 页面子控件的显示
     * 0-刷卡提示 1-余额结果显示 2-交易记录结果显示
     */
    public void setBalanceViewStatus(int status){
        // Status 0 leaves choosePageKind unchanged. In statuses 1 and 2 the header toggle is
        // labelled with the other page's name.
        switch (status) {
            case 0://刷卡提示
                pageType =0;
                if(balanceKindContainer.getVisibility() != View.GONE){
                    balanceKindContainer.setVisibility(View.GONE);

                }
                tipView.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.INVISIBLE);
                detailView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                pageType = 1;
                choosePageKind =1;
                balanceTextView.setText("余额");
                if(balanceKindContainer.getVisibility() != View.VISIBLE){
                    balanceKindContainer.setVisibility(View.VISIBLE);
                }
                balanceKindContainer.setText("交易记录");
                tipView.setVisibility(View.INVISIBLE);
                resultView.setVisibility(View.VISIBLE);
                detailView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                pageType = 2;
                choosePageKind =2;
                balanceTextView.setText("交易记录");
                if(balanceKindContainer.getVisibility() != View.VISIBLE){
                    balanceKindContainer.setVisibility(View.VISIBLE);
               }
                balanceKindContainer.setText("余额");
                tipView.setVisibility(View.INVISIBLE);
                resultView.setVisibility(View.INVISIBLE);
                detailView.setVisibility(View.VISIBLE);
                break;
        }
    }
    @Override
    public void onClick(View v) {
        int  id  =v.getId();
        switch (id) {
            case R.id.balance_top_back://返回图标

                finish();
                break;
            case R.id.balance_page_kind_container:
                // On the tip page, pageType is 0 and the toggle is hidden, so nothing happens.
                if(pageType ==1){//余额---交易记录
                    setBalanceViewStatus(2);
                }else if(pageType ==2){//交易记录---余额
                    setBalanceViewStatus(1);

                }
                break;
            default:
                break;

        }

    }

    /**
     * 余额布局的展示
     * @param type   卡类型（公租卡）
     * @param cardNumber  卡号
     * @param balance  余额
     * @param validDate  有效期
     */
    public  void setBalanceMessage(String type, String cardNumber, String balance,String validDate){

        // The arguments are reordered for the view: the card number comes first and the balance
        // last.
        resultView.setBalanceMessage(cardNumber, type, validDate,balance);
    }

    /**
     * 交易记录结果的展示
     */
    public  void  setBalanceRecords(List<CardRecord> transactionDetails){
        detailView.setBalanceDetail(transactionDetails);
    }
}
