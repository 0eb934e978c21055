/*
 * Six-digit password pad. Digit keys append their own label to passCharArray, delete removes the
 * last entry, and six slot TextViews show a dot for each digit entered. When the sixth digit
 * arrives, the digits are joined in order and passed to the RechargeCallBack with this fragment as
 * the ClearPasswordCallBack. That lets the host wipe the entry through ClearPassword. initData
 * must run before initView, because initView fills the slot list.
 */
package com.lorvonia.cardforbphc.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.callback.ClearPasswordCallBack;
import com.lorvonia.cardforbphc.callback.RechargeCallBack;

import java.util.ArrayList;

/**
 * 输入域
 */
@SuppressLint("NewApi")
public class RechargeInputFragment extends Fragment implements
		View.OnClickListener, ClearPasswordCallBack {

	private Context mContext;

	/*-----View-----*/
	private View rootView;

	/*-----View_cardpass-----*/
	/** 密码显示 **/
	private TextView mCardPass1;
	private TextView mCardPass2;
	private TextView mCardPass3;
	private TextView mCardPass4;
	private TextView mCardPass5;
	private TextView mCardPass6;

	/*-----View_numkey-----*/
	private TextView mNumKey1;
	private TextView mNumKey2;
	private TextView mNumKey3;
	private TextView mNumKey4;
	private TextView mNumKey5;
	private TextView mNumKey6;
	private TextView mNumKey7;
	private TextView mNumKey8;
	private TextView mNumKey9;
	private TextView mNumKey0;
	private View mNumKeyDelete;

	/*-----Collection-----*/
	private ArrayList<String> passCharArray;
	/**
	 * passCharArray holds the entered digits in order, at most six; passTextViewArray holds the
	 * six display slots, and its index i shows digit i.
	 */
	private ArrayList<TextView> passTextViewArray;

	/*-----Callback-----*/
	private RechargeCallBack callBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		rootView = inflater.inflate(R.layout.layout_recharge_input, container,
				false);
		init(rootView);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext = null;
	}

	/**
	 * The lists must exist before initView adds the slot views to them.
	 */
	private void init(View rootView) {
		initData();
		initView(rootView);
	}

	private void initView(View rootView) {
		mCardPass1 = (TextView) rootView
				.findViewById(R.id.recharge_card_pass_char_1);
		mCardPass2 = (TextView) rootView
				.findViewById(R.id.recharge_card_pass_char_2);
		mCardPass3 = (TextView) rootView
				.findViewById(R.id.recharge_card_pass_char_3);
		mCardPass4 = (TextView) rootView
				.findViewById(R.id.recharge_card_pass_char_4);
		mCardPass5 = (TextView) rootView
				.findViewById(R.id.recharge_card_pass_char_5);
		mCardPass6 = (TextView) rootView
				.findViewById(R.id.recharge_card_pass_char_6);
		// The order of these adds fixes which slot shows which digit position.
		passTextViewArray.add(mCardPass1);
		passTextViewArray.add(mCardPass2);
		passTextViewArray.add(mCardPass3);
		passTextViewArray.add(mCardPass4);
		passTextViewArray.add(mCardPass5);
		passTextViewArray.add(mCardPass6);

		// Each key's visible label is the digit it enters, because setPassWordShow reads the
		// tapped view's text.
		mNumKey0 = (TextView) rootView.findViewById(R.id.recharge_card_table_num_0);
		mNumKey0.setOnClickListener(this);
		mNumKey1 = (TextView) rootView
				.findViewById(R.id.recharge_card_table_num_1);
		mNumKey1.setOnClickListener(this);
		mNumKey2 = (TextView) rootView
				.findViewById(R.id.recharge_card_table_num_2);
		mNumKey2.setOnClickListener(this);
		mNumKey3 = (TextView) rootView
				.findViewById(R.id.recharge_card_table_num_3);
		mNumKey3.setOnClickListener(this);
		mNumKey4 = (TextView) rootView
				.findViewById(R.id.recharge_card_table_num_4);
		mNumKey4.setOnClickListener(this);
		mNumKey5 = (TextView) rootView
				.findViewById(R.id.recharge_card_table_num_5);
		mNumKey5.setOnClickListener(this);
		mNumKey6 = (TextView) rootView
				.findViewById(R.id.recharge_card_table_num_6);
		mNumKey6.setOnClickListener(this);
		mNumKey7 = (TextView) rootView
				.findViewById(R.id.recharge_card_table_num_7);
		mNumKey7.setOnClickListener(this);
		mNumKey8 = (TextView) rootView
				.findViewById(R.id.recharge_card_table_num_8);
		mNumKey8.setOnClickListener(this);
		mNumKey9 = (TextView) rootView
				.findViewById(R.id.recharge_card_table_num_9);
		mNumKey9.setOnClickListener(this);
		mNumKeyDelete = rootView
				.findViewById(R.id.recharge_card_table_num_delete);
		mNumKeyDelete.setOnClickListener(this);
		
		// Every new view starts with no digits and blank slots.
		clearPassShow();
	}

	private void initData() {
		passCharArray = new ArrayList<String>();
		passTextViewArray = new ArrayList<TextView>();
	}

	/**
	 * Empties the entered digits and blanks every slot; called on view creation and through
	 * ClearPassword.
	 */
	public void clearPassShow() {
		for (int i = 0; i < passTextViewArray.size(); i++) {
			passCharArray.clear();
			passTextViewArray.get(i).setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_card_table_num_1:
		case R.id.recharge_card_table_num_2:
		case R.id.recharge_card_table_num_3:
		case R.id.recharge_card_table_num_4:
		case R.id.recharge_card_table_num_5:
		case R.id.recharge_card_table_num_6:
		case R.id.recharge_card_table_num_7:
		case R.id.recharge_card_table_num_8:
		case R.id.recharge_card_table_num_9:
		case R.id.recharge_card_table_num_0:
			setPassWordShow(v);
			break;
		case R.id.recharge_card_table_num_delete:
			delPassWord(v);
			break;
		}
	}

	/**
	 * Does nothing when no digits are entered. Otherwise it drops the last digit and redraws all
	 * six slots. Example: with four digits, delete leaves three, so slots 0 to 2 show dots and
	 * slots 3 to 5 are blank.
	 */
	private void delPassWord(View v) {
		if (passCharArray.size() > 0) {
			passCharArray.remove(passCharArray.size() - 1);
			for (int i = 0; i < passTextViewArray.size(); i++) {
				if (i < passCharArray.size()) {
					passTextViewArray.get(i).setText(R.string.password_dot);
				} else {
					passTextViewArray.get(i).setText("");
				}
			}
		}
	}

	/**
	 * Presses after the sixth digit are ignored. Otherwise the key label is appended and the slots
	 * from 0 up to the new count show dots.
	 */
	private void setPassWordShow(View v) {
		if (passCharArray.size() < 6) {
			String pass = ((TextView) v).getText().toString();
			passCharArray.add(pass);
			for (int i = 0; i < passCharArray.size(); i++) {
				if (i < passCharArray.size()) {
					passTextViewArray.get(i).setText(R.string.password_dot);
				} else {
					passTextViewArray.get(i).setText("");
				}
			}
			// Example: pressing 1, 2, 3, 4, 5, 6 yields "123456". The digits stay in the list, so
			// further key presses are ignored until a delete or ClearPassword.
			if(passCharArray.size()==6){
				String mPass="";
				  for(int i = 0 ; i < passCharArray.size() ; i++){
					  mPass=mPass+passCharArray.get(i); 
				  }
				// Passing this lets the host clear the entry through ClearPasswordCallBack, for
				// example after a failed check.
				callBack.onPassWordInputCallBack(mPass,this);
			}
		}
	}

	/**
	 * Must be set before the sixth digit is entered, because setPassWordShow calls it without a
	 * check.
	 */
	public void setCallBack(RechargeCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Entry point the host uses to reset the pad; it has the same effect as clearPassShow.
	 */
	@Override
	public void ClearPassword() {
		clearPassShow();
	}  

}
