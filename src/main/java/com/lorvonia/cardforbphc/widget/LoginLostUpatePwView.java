/*
 * Last step of password recovery: takes a new password twice and, on submit, passes the first
 * field's text to LoginLostActivity.updatePw once checkPwStatus accepts both fields. Each
 * rejection shows a toast and sends nothing.
 */
package com.lorvonia.cardforbphc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.LoginLostActivity;
import com.lorvonia.cardforbphc.utils.check.CheckDataFormat;

public class LoginLostUpatePwView extends LinearLayout{
	
	private Context context;
	
	private EditText newPassEditText;
	private EditText rePassEditText;
	private TextView submitButton;
	
	public LoginLostUpatePwView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public LoginLostUpatePwView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
	
	public LoginLostUpatePwView(Context context) {
        super(context);
        init(context);
    }
	
	public void init(Context context){
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		inflater.inflate(R.layout.layout_login_lost_pw_update, this); 	
		
		newPassEditText=(EditText) findViewById(R.id.login_lost_update_pw_edittext);
		rePassEditText=(EditText) findViewById(R.id.login_lost_update_pw_re_edittext);
	
		submitButton=(TextView) findViewById(R.id.login_lost_update_pw_submit);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The cast comes before validation, so a context that is not a LoginLostActivity
				// throws on every click, even with invalid input.
				LoginLostActivity act=(LoginLostActivity)context;
				if(checkPwStatus()){ //正确
					try {
						// Re-reads the first field untrimmed, the same text checkPwStatus just
						// validated.
						String passText=getNormalString();
						act.updatePw(passText);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public String getNormalString(){
		String normalString=newPassEditText.getText().toString();
		return normalString;
	}
	
	/**
	 * Checks in order and stops at the first failure with its own toast: new password blank, new
	 * format, confirmation blank, confirmation format, then equality. The equality test is exact
	 * and untrimmed, so two inputs differing only in letter case get the mismatch toast unless
	 * checkLoginPassword already rejected one.
	 */
	public boolean checkPwStatus(){
		boolean result=false;
		
		String newPassString=newPassEditText.getText().toString();
		String newPassReSureString=rePassEditText.getText().toString();
		
		if(newPassString==null || newPassString.trim().length()==0){
			Toast.makeText(context, "新密码不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			if(!CheckDataFormat.checkLoginPassword(newPassString)){
				Toast.makeText(context, "新密码格式错误！", Toast.LENGTH_SHORT).show();
			} else {
				if(newPassReSureString==null || newPassReSureString.trim().length()==0){
					Toast.makeText(context, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					if(!CheckDataFormat.checkLoginPassword(newPassReSureString)){
						Toast.makeText(context, "确认密码格式错误！", Toast.LENGTH_SHORT).show();
					} else {
						if(newPassString.equals(newPassReSureString)){
							result=true;
						} else {
							Toast.makeText(context, "确认密码与输入密码不同！", Toast.LENGTH_SHORT).show();
						}
						
					}
				}
			}
		}
		return result;
	}
	
}
