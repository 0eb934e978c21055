/*
 * Query form for card progress, with name and ID number fields and a query button. The button does
 * not read the fields itself; it tells the host CardScheActivity to choose page state 1 and to
 * hide its result view. Reading the inputs is left to getInputName and getInputId, which validate
 * the text, show a toast on bad input and return null. The context must be a CardScheActivity.
 */
package com.lorvonia.cardforbphc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.CardScheActivity;
import com.lorvonia.cardforbphc.utils.check.CheckDataFormat;

/**
 * 卡进度查询视图类
 *
 */
public class CardScheQueryView extends LinearLayout implements View.OnClickListener {

	private Context context;

	private Button queryButton;

	private EditText queryName;

	private EditText queryId;

	public CardScheQueryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CardScheQueryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CardScheQueryView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_card_sche_query, this);
		queryButton = (Button) findViewById(R.id.card_sche_query_button);
		queryButton.setOnClickListener(this);
		queryName = (EditText) findViewById(R.id.card_sche_query_name);
		queryId = (EditText) findViewById(R.id.card_sche_query_id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.card_sche_query_button:
			// The cast happens only for the query button, so a different context fails only when
			// that button is tapped.
			CardScheActivity act = (CardScheActivity) context;
			act.pageStateChoose(1);
			act.setResultViewInVisible();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取名称输入框输入文本的方法
	 * <p>
	 * @return
	 * 			名称
	 */
	public String getInputName() {
		// Returns null, after a toast, when the name is empty or only spaces; otherwise it returns
		// the untrimmed text.
		String content = null;
		String name = queryName.getText().toString();
		if (name != null && name.trim().length() != 0) {
			content = name;
		} else {
			Toast.makeText(context, "姓名不能为空", Toast.LENGTH_SHORT).show();
		}

		return content;
	}

	/**
	 * 获取身份证输入框输入文本的方法
	 * <p>
	 * @return
	 * 			正确格式下，返回身份证号码
	 */
	public String getInputId() {
		// Returns the ID only when it is not blank and checkCertificateId accepts it; each failure
		// shows its own toast and gives null, so callers must check for null.
		String content = null;
		String Id = queryId.getText().toString();
		if (Id != null && Id.trim().length() != 0) {
			if (CheckDataFormat.checkCertificateId(Id)) {
				content = Id;
			} else {
				Toast.makeText(context, "身份证号格式错误", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, "身份证号不能为空", Toast.LENGTH_SHORT).show();
		}

		return content;
	}
}
