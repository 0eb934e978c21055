/*
 * Draws a three-stage progress track for a card order (apply, make, fetch), each stage with an
 * icon, a label and a date text, joined by four connector lines. setDetailMessage drives it:
 * resetImageStatus turns processCode, or a fetch date already past, into a stage code from 0 to 4.
 * It then gives each stage a NOT, NOW or HAS state through the three reset*Image methods and a
 * line type through resetLineColor. Every call rewrites the same views in place, so the track
 * shows only the latest result.
 */
package com.lorvonia.cardforbphc.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CardScheResultView extends LinearLayout {

	/**
	 * Per-stage states passed to the reset*Image methods: not started, current and finished.
	 */
	private static final int NOT_STATUS=0;
	private static final int NOW_STATUS=1;
	private static final int HAS_STATUS=2;
	
	private TextView applyDateText;
	private ImageView applyIcon;
	private TextView applyText;
	
	private TextView createDateText;
	private ImageView createIcon;
	private TextView createText;
	
	private TextView getDateText;
	private ImageView getIcon;
	private TextView getText;
	
	/**
	 * Connector segments recoloured by resetLineColor; three and four are also hidden along with
	 * the fetch row while the code is 1.
	 */
	private View verticalLineOne;
	private View verticalLineTwo;
	private View verticalLineThree;
	private View verticalLineFour;
	
	public CardScheResultView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public CardScheResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
	
	public CardScheResultView(Context context) {
        super(context);
        init(context);
    }
	
	/**
	 * Inflating with this view as root attaches the layout as its children, which is why
	 * findViewById on this view finds the stage views right after.
	 */
	public void init(Context context){
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		mInflater.inflate(R.layout.layout_card_sche_result, this);
		//apply
		applyDateText = (TextView) findViewById(R.id.card_sche_result_apply_date);
		applyIcon = (ImageView) findViewById(R.id.card_sche_result_apply_icon);
		applyText = (TextView) findViewById(R.id.card_sche_result_apply_text);
		//create
		createDateText = (TextView) findViewById(R.id.card_sche_result_create_date);
		createIcon = (ImageView) findViewById(R.id.card_sche_result_create_icon);
		createText = (TextView) findViewById(R.id.card_sche_result_create_text);
		//get
		getDateText = (TextView) findViewById(R.id.card_sche_result_get_date);
		getIcon = (ImageView) findViewById(R.id.card_sche_result_get_icon);
		getText = (TextView) findViewById(R.id.card_sche_result_get_text);
		
		verticalLineOne = findViewById(R.id.card_sche_line_one);
		verticalLineTwo = findViewById(R.id.card_sche_line_two);
		verticalLineThree = findViewById(R.id.card_sche_line_three);
		verticalLineFour = findViewById(R.id.card_sche_line_four);
	}

	/**
	 * The status is applied before the texts, and the three dates are shown as given; fetchDate is
	 * also parsed by checkDateValue, so it must be in yyyy-MM-dd form to trigger the past-date
	 * rule.
	 */
	public void setDetailMessage(String processCode, String applyDate,
			String makeDate, String fetchDate) {
		//状态，申请时间、制卡时间、取卡时间
		
		resetImageStatus(processCode, fetchDate);
		
		applyDateText.setText(applyDate);
		createDateText.setText(makeDate);
		getDateText.setText(fetchDate);
	}
	
	/**
	 * 重置各个图片的状态
	 * @param processCode 订单状态
	 */
	public void resetImageStatus(String processCode,String fetchDate){
		
		// A fetch date already in the past overrides processCode and forces stage 4, every stage done.
		boolean checkTag=checkDateValue(fetchDate);
		
		// Worked case: a fetch date not yet reached and processCode "2" give code 2. A null or
		// non-numeric processCode makes parseInt throw NumberFormatException, but only when the
		// fetch date has not passed, since that branch is skipped otherwise.
		int code=0;
		if(checkTag){
			code=4;
		} else {
			code=Integer.parseInt(processCode);
		}
		
		// The fetch row and lines three and four show again after an earlier code 1 hid them.
		verticalLineThree.setVisibility(View.VISIBLE);
		verticalLineFour.setVisibility(View.VISIBLE);
		getDateText.setVisibility(View.VISIBLE);
		getIcon.setVisibility(View.VISIBLE);
		getText.setVisibility(View.VISIBLE);
		// Codes outside 0 to 4 match no case and leave every icon and line colour as it was.
		switch (code) {
		case 0: //未申请，all未激活
			resetApplyImage(NOT_STATUS);
			resetCreateImage(NOT_STATUS);
			resetGetImage(NOT_STATUS);
			resetLineColor(0);
			break;

		case 1: //已申请，申请已激活，其他未激活
			resetApplyImage(NOW_STATUS);
			resetCreateImage(NOT_STATUS);
			resetGetImage(NOT_STATUS);  
			resetLineColor(0);
			// Only code 1 hides the fetch row and lines three and four, until the next result.
			setBeforeFinishStatus();
			break;

		// Lines one and two take the reached colour, while three and four stay unreached.
		case 2: //初始化，申请已完成，制卡已激活，取卡未激活
			resetApplyImage(HAS_STATUS);
			resetCreateImage(NOW_STATUS);
			resetGetImage(NOT_STATUS);  
			resetLineColor(1);
			break;
			
		// Codes 3 and 4 colour all four lines alike and differ only in the fetch stage: current
		// under 3, finished under 4.
		case 3: //初始化，申请已完成，制卡已完成，取卡已激活，
			resetApplyImage(HAS_STATUS);
			resetCreateImage(HAS_STATUS);
			resetGetImage(NOW_STATUS);  
			resetLineColor(2);
			break;
		case 4:
			resetApplyImage(HAS_STATUS);
			resetCreateImage(HAS_STATUS);
			resetGetImage(HAS_STATUS);  
			resetLineColor(2);
			break;	
		}
	}
	
	/**
	 * INVISIBLE hides these views but keeps their layout space, so the apply and make rows do not
	 * shift.
	 */
	public void setBeforeFinishStatus(){
		verticalLineThree.setVisibility(View.INVISIBLE);
		verticalLineFour.setVisibility(View.INVISIBLE);
		getDateText.setVisibility(View.INVISIBLE);
		getIcon.setVisibility(View.INVISIBLE);
		getText.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 重置申请图片的状态
	 */
	public void resetApplyImage(int staus){
		switch (staus) {
		case NOT_STATUS: //undo
			applyIcon.setImageResource(R.drawable.sche_progress_uncomplete);
			applyText.setBackgroundResource(R.drawable.sche_progress_receive_apply_tip_undo_bg);
			applyText.setTextColor(getResources().getColor(R.color.c6e6e6e));
			break;
		case NOW_STATUS:  //正在做
			applyIcon.setImageResource(R.drawable.sche_progress_complete);
			applyText.setBackgroundResource(R.drawable.sche_progress_receive_apply_tip_isdo_bg);
			applyText.setTextColor(Color.WHITE);
			break;
		case HAS_STATUS:  //已经做完
			applyIcon.setImageResource(R.drawable.sche_progress_complete);
			applyText.setBackgroundResource(R.drawable.sche_progress_receive_apply_tip_hasdo_bg);
			applyText.setTextColor(getResources().getColor(R.color.ced5f4a));
			break;
		}
	}

	/**
	 * 重置生成图片的状态
	 */
	public void resetCreateImage(int staus){
		switch (staus) {
		case NOT_STATUS: //undo
			createIcon.setImageResource(R.drawable.sche_progress_uncomplete);
			createText.setBackgroundResource(R.drawable.sche_progress_receive_apply_tip_undo_bg);
			createText.setTextColor(getResources().getColor(R.color.c6e6e6e));
			break;
		case NOW_STATUS:  //正在做
			createIcon.setImageResource(R.drawable.sche_progress_complete);
			createText.setBackgroundResource(R.drawable.sche_progress_receive_apply_tip_isdo_bg);
			createText.setTextColor(Color.WHITE);
			break;
		case HAS_STATUS:  //已经做完
			createIcon.setImageResource(R.drawable.sche_progress_complete);
			createText.setBackgroundResource(R.drawable.sche_progress_receive_apply_tip_hasdo_bg);
			createText.setTextColor(getResources().getColor(R.color.ced5f4a));
			break;
		}
	}

	/**
	 * 重置获取图片的状态
	 */
	public void resetGetImage(int staus){
		switch (staus) {
		case NOT_STATUS: //undo
			getIcon.setImageResource(R.drawable.sche_progress_uncomplete);
			getText.setBackgroundResource(R.drawable.sche_progress_receive_apply_tip_undo_bg);
			getText.setTextColor(getResources().getColor(R.color.c6e6e6e));
			break;
		case NOW_STATUS:  //正在做
			getIcon.setImageResource(R.drawable.sche_progress_complete);
			getText.setBackgroundResource(R.drawable.sche_progress_receive_apply_tip_isdo_bg);
			getText.setTextColor(Color.WHITE);
			break;
		case HAS_STATUS:  //已经做完
			getIcon.setImageResource(R.drawable.sche_progress_complete);
			getText.setBackgroundResource(R.drawable.sche_progress_receive_apply_tip_hasdo_bg);
			getText.setTextColor(getResources().getColor(R.color.ced5f4a));
			break;
		}
	}
	
	/**
	 * 重置线条的颜色
	 */
	public void resetLineColor(int type){
		if(type==0){
			verticalLineOne.setBackgroundColor(getResources().getColor(R.color.ccecece));
			verticalLineTwo.setBackgroundColor(getResources().getColor(R.color.ccecece));
			verticalLineThree.setBackgroundColor(getResources().getColor(R.color.ccecece));
			verticalLineFour.setBackgroundColor(getResources().getColor(R.color.ccecece));
		} else if(type==1){
			
			verticalLineOne.setBackgroundColor(getResources().getColor(R.color.cf3614d));
			verticalLineTwo.setBackgroundColor(getResources().getColor(R.color.cf3614d));
			verticalLineThree.setBackgroundColor(getResources().getColor(R.color.ccecece));
			verticalLineFour.setBackgroundColor(getResources().getColor(R.color.ccecece));
		
		} else if(type==2){
			verticalLineOne.setBackgroundColor(getResources().getColor(R.color.cf3614d));
			verticalLineTwo.setBackgroundColor(getResources().getColor(R.color.cf3614d));
			verticalLineThree.setBackgroundColor(getResources().getColor(R.color.cf3614d));
			verticalLineFour.setBackgroundColor(getResources().getColor(R.color.cf3614d));
		
		}
		
	}
	
	/**
	 * 检测当前时间是不是属于最后取货时间之后。 true 说明超过最后取货时间，按照已经做完的标准，所有按钮置为已经做完。
	 * @param fetchDate 取卡时间，格式 yyyy-MM-dd
	 */
	public boolean checkDateValue(String fetchDate){
		boolean result=false;
		
		Date date = null;
		try {
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
			date = format.parse(fetchDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(date!=null){
			Calendar mCalendar=Calendar.getInstance(); //当前时间
	    	
	    	// Calendar.compareTo compares millisecond time values, so the locale given here does
	    	// not change the result.
	    	GregorianCalendar calendar=new GregorianCalendar(Locale.CHINA);
			calendar.setTime(date);
			
			if(mCalendar.compareTo(calendar)>0){   //返回 0 如果两个表示相同的时间;返回小于 0 如果此 Calendar 表示的时间在时间 when 之前;返回大于 0 如果此 Calendar 表示的时间在时间 when 之后
				result=true;
			}
		}
		return result;
	}
	
}
