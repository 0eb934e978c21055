/*
 * Shows the citizen wallet balance passed in by the launching Intent. It warns with a dialog when
 * the wallet status extra marks the wallet as abnormal, and opens the wallet record screen for the
 * same card.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.bean.CardBean;
import com.lorvonia.cardforbphc.widget.AlertDialog;

import java.text.DecimalFormat;

/**
 * 用于显示市民钱包的余额
 */
public class CitizenWalletActivity extends BaseNfcCardNoActivity implements View.OnClickListener {
	private LinearLayout mBack;
	private TextView citizen_wallet_detail,citizen_wallet_balance;
	private CardBean mCardBean;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ec_balance); 
        init();
    }

	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	private void init() {
		// initView must run first because initData writes the balance into citizen_wallet_balance.
		initView();
		initData();
	}
	
	private void initData() {
        String mWalletStatus = this.getIntent().getStringExtra("WalletStatus");   //获得钱包状态
        mCardBean = (CardBean)this.getIntent().getSerializableExtra("CardBean"); //获得卡片信息
        String mBalance = this.getIntent().getStringExtra("Balance");   //获得余额

        //格式化余额并显示
        if (!TextUtils.isEmpty(mBalance)) {
        	// With the pattern ".00", a zero integer part is dropped, so 0.5 would print ".50";
        	// for |balance| < 1 the pattern "0.00" keeps the leading zero. For example, "12.3"
        	// gives "12.30", "0.5" gives "0.50", and "-0.05" gives "-0.05".
        	String formatStr=".00";
        	//不足1元时保留整数位的0
        	if(Math.abs(Double.valueOf(mBalance))<1){
        		formatStr="0.00";
        	}
            DecimalFormat df = new DecimalFormat(formatStr);
			citizen_wallet_balance.setText(df.format(Double.valueOf(mBalance)));
        }

        //判断钱包状态。
        if (null != mWalletStatus && (mWalletStatus.equalsIgnoreCase("03") || mWalletStatus.equalsIgnoreCase("04"))) {
            // The button's click listener is empty, so pressing it does nothing beyond what the
            // dialog class does itself.
            new AlertDialog(this).builder().setTitle("市民钱包状态异常，请到公租卡中心进行咨询").setNegativeButton("知道了", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }).show();
        }
    }
	
	private void initView() {
		mBack = (LinearLayout) this.findViewById(R.id.aboutus_back);
		mBack.setOnClickListener(this);
		citizen_wallet_detail = (TextView) this.findViewById(R.id.citizen_wallet_detail);
		citizen_wallet_detail.setOnClickListener(this);
		citizen_wallet_balance = (TextView) this.findViewById(R.id.citizen_wallet_balance);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.aboutus_back:
			actFinish();
			break;
		case R.id.citizen_wallet_detail:
			//立即转到市民钱包信息查询界面去。，再传一个卡的信息。
			redirect();
			break;
		default:break;
		}
	}
	/*
	 * 跳转到市民钱包的流水信息，
	 */
	private void redirect() {
		Intent intent = new Intent(CitizenWalletActivity.this, CitizenWalletRecordActivity.class);
		// mCardBean is forwarded under the same "CardBean" key; if the launching Intent had no
		// such extra, it is null here.
		intent.putExtra("CardBean", mCardBean);
		startActivity(intent);
	}
	
	
}
