/*
 * Verification code page of card loss reporting, with a code field, a hint showing where the code
 * was sent, a submit button and a countdown that turns into a resend prompt. init sets the counter
 * to Gvariable.COUNT_TIME and shows it, but starting the count is left to callers through
 * startCount. A Handler reposts TimeRunnable each second, lowering countSeconds until zero, then
 * resets it and swaps in the resend text. Tapping the container only resends while that text is
 * showing. Submit passes a non-empty, well-formed code to the host CardLostReportActivity, which
 * the context must be.
 */
package com.lorvonia.cardforbphc.widget;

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
import com.lorvonia.cardforbphc.activity.CardLostReportActivity;
import com.lorvonia.cardforbphc.utils.check.CheckDataFormat;
import com.lorvonia.cardforbphc.variable.Gvariable;

/**
 * 输入验证码页面视图
 * <p>
 * 包含：输入验证码模块，计时器模块，提示词模块三个模块
 * 
 */
public class CardLostInputCodeView extends LinearLayout implements android.view.View.OnClickListener {

	private Context context;

	private TextView countText;

	private TextView repeatText;

	private TextView hintText;

	private EditText messageCodeText;

	private Button reportBtn;

	private View countContainer;

	// 获取验证码计时器
	private int countSeconds;

	/**
	 * Created in init with the looper of the thread that builds the view, so the ticks run on that
	 * thread and may update the views.
	 */
	private Handler handler;

	private TimeRunnable timeRunnable;

	public CardLostInputCodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CardLostInputCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CardLostInputCodeView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 初始化的方法
	 * <p>
	 * @param context
	 * 				1、创建计时器
	 * 				2、加载自身的XML布局文件
	 */
	public void init(Context context) {
		this.context = context;
		handler = new Handler();
		timeRunnable = new TimeRunnable();
		countSeconds = Gvariable.COUNT_TIME;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_card_lost_input, this);
		hintText = (TextView) findViewById(R.id.card_lost_input_hint_text);
		messageCodeText = (EditText) findViewById(R.id.card_lost_input_message_code);
		countContainer = findViewById(R.id.card_lost_input_count_container);
		countContainer.setOnClickListener(this);
		countText = (TextView) findViewById(R.id.card_lost_input_count_text);
		repeatText = (TextView) findViewById(R.id.card_lost_input_repeat_send);
		reportBtn = (Button) findViewById(R.id.card_lost_input_report_btn);
		reportBtn.setOnClickListener(this);
		countText.setText(countSeconds + "");
		setTimeState(0);
	}

	/**
	 * 通过ID来判断视图的方法
	 * <p>
	 * @param v
	 * 			视图
	 * 			1、计时容器显示重新获取文本时，重新获取验证码
	 * 			2、提交按钮则检查验证码并提交挂失申请
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		CardLostReportActivity act = (CardLostReportActivity) context;
		switch (id) {
		case R.id.card_lost_input_count_container:
			// The resend text's visibility serves as the sign that the countdown has ended, so
			// taps during a running count do nothing.
			if (repeatText.getVisibility() == View.VISIBLE) {
				try {
					// The code is requested first; then the counter is refilled, the count text is
					// shown again, and the ticking restarts.
					act.getCodeDate();
					resetCount();
					setTimeState(0);
					startCount();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.card_lost_input_report_btn:
			String vCodeStr = getVcodeString();
			// Empty or blank input gets a toast; otherwise the untrimmed code must pass
			// checkVcodeString before it is sent.
			if (vCodeStr != null && vCodeStr.trim().length() != 0) {
				if (CheckDataFormat.checkVcodeString(vCodeStr)) {
					try {
						act.checkVcode(vCodeStr);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, "验证码格式错误！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 开始计时的方法
	 */
	public void startCount() {
		// The first tick comes one second after this call; each call queues one more ticking
		// callback, so call it only when no count is running.
		handler.postDelayed(timeRunnable, 1000L);
	}

	/**
	 * 停止计时的方法
	 */
	public void stopCount() {
		// Removes pending ticks but leaves countSeconds and the shown text as they are.
		handler.removeCallbacks(timeRunnable);
	}

	/**
	 * 重置倒计时的方法
	 */
	public void resetCount() {
		countSeconds = Gvariable.COUNT_TIME;
		countText.setText(countSeconds + "");
	}

	/**
	 * 设置时间状态的方法
	 * @param state
	 * 			0：显示计时文本模块，隐藏重新获取模块
	 * 			1：隐藏计时文本模块，显示重新获取模块
	 */
	public void setTimeState(int state) {
		// Any state other than 0 or 1 changes nothing.
		if (state == 0) {
			countText.setVisibility(View.VISIBLE);
			repeatText.setVisibility(View.INVISIBLE);
		} else if (state == 1) {
			countText.setVisibility(View.INVISIBLE);
			repeatText.setVisibility(View.VISIBLE);
		}
	}

	public String getVcodeString() {
		return messageCodeText.getText().toString();
	}

	/**
	 * 设置提示文本的方法
	 * <p>
	 * @param phoneNum
	 * 			手机号码
	 */
	public void setHintText(String phoneNum) {
		// phoneNum must have at least 11 characters, or substring throws; the first three and the
		// ninth to eleventh stay visible, so "12345678901" shows as "123*****901".
		String start = phoneNum.substring(0, 3);
		String end = phoneNum.substring(8, 11);
		hintText.setText("验证码已发送至： " + start + "*****" + end);
	}

	/**
	 * 每秒执行一次的倒计时任务
	 *
	 */
	private class TimeRunnable implements Runnable {

		@Override
		public void run() {
			// Example: with a count of 2, the first tick shows 1 and reposts; the next shows 0,
			// then resetCount puts the full value back, the ticking stops and the resend text
			// replaces the count.
			countSeconds--;
			countText.setText(countSeconds + "");
			if (countSeconds == 0) {
				resetCount();
				stopCount();
				setTimeState(1);
			} else
				handler.postDelayed(timeRunnable, 1000L);
		}

	}

}
