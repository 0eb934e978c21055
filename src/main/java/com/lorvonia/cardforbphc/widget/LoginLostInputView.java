/*
 * First step of password recovery: takes a mobile number and an image check code. The button
 * validates both through getters that toast on a problem and return null. It then hands the number
 * to the hosting LoginLostActivity and asks it to verify the image code; the code field and image
 * are exposed to that activity.
 */
package com.lorvonia.cardforbphc.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.LoginLostActivity;
import com.lorvonia.cardforbphc.utils.check.CheckDataFormat;

public class LoginLostInputView extends  LinearLayout {
	
	private Context context;
	
	private EditText mobileNoText;
	private EditText codeText;
	
	private ImageView codeImage;
	private Button getVcodeButton;
	
	@TargetApi(11)
	public LoginLostInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public LoginLostInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
	
	public LoginLostInputView(Context context) {
        super(context);
        init(context);
    }
	
	
	public void init(Context context){
		this.context=context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		mInflater.inflate(R.layout.layout_login_lost_pw_input, this);
		
		mobileNoText=(EditText) findViewById(R.id.login_lost_pw_servicephoneno);
		codeText=(EditText) findViewById(R.id.login_lost_check_code_text);
		codeImage=(ImageView) findViewById(R.id.login_lost_check_code_image);
		getVcodeButton=(Button) findViewById(R.id.login_lost_pw_get_code);
		
		getVcodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// && stops at the first failing check, so a bad mobile number shows only its own
				// toast and the code field is not checked.
				if(getMobileNoText()!=null && getCheckCodeText()!=null){
					LoginLostActivity act=(LoginLostActivity)context;
					String mobileNo=mobileNoText.getText().toString();
					act.setMobileNo(mobileNo); //设置手机号之后，请求进行下一步
					try {
						// Any exception from the activity is printed and swallowed, so the view
						// stays as it is.
						act.requestCheckImageCode();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	
	public EditText getCodeText() {
		return codeText;
	}
	
	public ImageView getCodeImage() {
		return codeImage;
	}
	
	/**
	 * Returns the number only when it is non-blank and passes CheckDataFormat.checkMobileNo;
	 * otherwise it shows a toast and returns null.
	 */
	public String getMobileNoText(){
		String mobileNo=mobileNoText.getText().toString();
		if(mobileNo==null || mobileNo.trim().length()==0){
        	Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else {
        	if(CheckDataFormat.checkMobileNo(mobileNo)){ //校验手机号
        		return mobileNo;
        	} else {
	        	Toast.makeText(context, "手机号码格式错误", Toast.LENGTH_SHORT).show();
        	}
        }
        return null;
	}
	
	
	public String getCheckCodeText(){
		String codeTextString=codeText.getText().toString();
		if(codeTextString==null || codeTextString.trim().length()==0){
        	Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else {
        	// Any four characters pass, such as "a1b2"; four spaces were already refused by the
        	// blank check.
        	if(codeTextString.length()==4){ //校验验证码
        		return codeTextString;
        	} else {
        		Toast.makeText(context, "验证码格式错误", Toast.LENGTH_SHORT).show();
        	}
        }
		return null;
	}
}
