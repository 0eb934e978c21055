/*
 * Second step of password recovery: shows the masked mobile number, takes the SMS verification
 * code and runs a resend countdown. The countdown is a chain of TimeRunnable ticks posted to a
 * Handler once a second, each decrementing countSeconds from Gvariable.COUNT_TIME. At zero the
 * count text gives way to the resend text, which enables the resend click. canRun lets
 * resetRunnable halt a chain, and both clicks call the hosting LoginLostActivity, so the context
 * must be that activity.
 */
package com.lorvonia.cardforbphc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.LoginLostActivity;
import com.lorvonia.cardforbphc.utils.check.CheckDataFormat;
import com.lorvonia.cardforbphc.variable.Gvariable;

public class LoginLostCheckView extends LinearLayout implements android.view.View.OnClickListener{
	
	private Handler handler;
	private Context context;
	
	private TextView hintMobileNo;
	private EditText vCodeText;
	
	private View countContainer;
	private TextView countText;
	private int countSeconds;
	
	private TextView repeatText;
	private Button nextTipButton;
	
	private TimeRunnable timeRunnable;
	private boolean canRun=true; //可以运行
	
	public LoginLostCheckView(Context context) {
		super(context);
		init(context);
	}
	
	public LoginLostCheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	@SuppressLint("NewApi") 
	public LoginLostCheckView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Halts the countdown and restores the full count with the count text showing; the next
	 * startCount sets canRun to true again.
	 */
	public void resetRunnable(){
		canRun=false;
		resetCount();
		stopCount();
		setTimeState(0); //0 维持读秒，1恢复
	}
	
	public void init(Context context){
		this.context=context; 
		
		handler=new Handler();
		canRun=false;
		
		timeRunnable=new TimeRunnable();
		countSeconds=Gvariable.COUNT_TIME;
		
		canRun=true;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		inflater.inflate(R.layout.layout_login_lost_pw_check, this);
		
		hintMobileNo=(TextView) findViewById(R.id.login_lost_check_hint_text);
		vCodeText=(EditText) findViewById(R.id.login_lost_check_message_code);
		countContainer=findViewById(R.id.login_lost_check_count_container);
		countText=(TextView) findViewById(R.id.login_lost_check_count_text);
		repeatText=(TextView) findViewById(R.id.login_lost_check_repeat_send);
		
		nextTipButton=(Button) findViewById(R.id.login_lost_next_tip_btn);
		
		countContainer.setOnClickListener(this);
		nextTipButton.setOnClickListener(this);
		
		countText.setText(""+countSeconds);
		setTimeState(0); //0 维持读秒，1恢复
	}
	
	@Override
	public void onClick(View view) {
		int id=view.getId();
		// The cast is done for both buttons, so a context that is not a LoginLostActivity throws
		// ClassCastException on any click.
		LoginLostActivity act=(LoginLostActivity)context;
		switch (id) {
		case R.id.login_lost_check_count_container: //重发容器
			// Clicks during a countdown are ignored; a new code is requested only once the resend
			// text shows. If requestGetCode throws, the countdown is not restarted and resend
			// stays available.
			if(repeatText.getVisibility()==View.VISIBLE){
				try {
					act.requestGetCode();
					resetCount();
					setTimeState(0);
					startCount();  //开启读秒
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.login_lost_next_tip_btn: //下一步
			String vCodeString=getVcodeString(); //校验验证码
			// Blank or whitespace-only input is refused before the format check; the untrimmed
			// text is what gets sent.
			if(vCodeString==null || vCodeString.trim().length()==0){ //校验验证码是否为空
				Toast.makeText(context, "验证码不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				if(CheckDataFormat.checkVcodeString(vCodeString)){ //校验验证码格式
					
					Toast.makeText(context, "开始校验验证码，请稍后！", Toast.LENGTH_SHORT).show();
					try {
						act.checkVcode(getVcodeString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} else {
					Toast.makeText(context, "验证码格式错误", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
	
	/**
	 * 开始读秒
	 */
	public void startCount(){
		// Each call queues one more tick chain; the resend path calls it only after the previous
		// chain stopped at zero.
		canRun=true;
		handler.postDelayed(timeRunnable, 1000);
	}
	
	public void stopCount(){
		handler.removeCallbacks(timeRunnable);
	}
	
	public void resetCount(){
		countSeconds=Gvariable.COUNT_TIME;
		countText.setText(""+countSeconds);
	}
	
	/**
	 * 设置读秒状态
	 * @param state 0 维持读秒，1恢复
	 */
	public void setTimeState(int state){
		if(state==0){
			countText.setVisibility(View.VISIBLE);
			repeatText.setVisibility(View.INVISIBLE);
		} else if(state==1){
			countText.setVisibility(View.INVISIBLE);
			repeatText.setVisibility(View.VISIBLE);
		}
	}
	
	public String getVcodeString(){
		return vCodeText.getText().toString();
	}
	
	/**
	 * Keeps the first three characters and the characters at 8 to 10, with five stars between, so
	 * "abcdefghijk" shows abc*****ijk; a string shorter than 11 characters makes substring throw.
	 */
	public void setHintMobileText(String mobileNo){
		String _start=mobileNo.substring(0, 3);
		String _end=mobileNo.substring(8, 11);
		hintMobileNo.setText("验证码已发送至： "+_start+"*****"+_end);
	}
	
	
	/**
	 * Worked run with a COUNT_TIME of 3: ticks show 2, 1 and 0; at 0 the count is set back to 3
	 * and hidden, and the resend text appears. With canRun false, a tick ends the chain instead.
	 */
	private class TimeRunnable implements Runnable{
		@Override
		public void run() {
			if(!canRun){
				resetCount();
				stopCount();
				setTimeState(0); //0 维持读秒，1恢复
			} else {
				countSeconds--;
				countText.setText(""+countSeconds);
				if(countSeconds==0){
					resetCount();
					stopCount();
					setTimeState(1); //0 维持读秒，1恢复
				} else {
					handler.postDelayed(timeRunnable, 1000);
				}
			}
		}
	}
	
}
