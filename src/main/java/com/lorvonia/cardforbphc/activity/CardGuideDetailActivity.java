/*
 * Displays one guide entry received from the launching Intent: onCreate inflates the layout,
 * initView binds the back button and two text views, and initData reads the "GUIDEBEAN" extra and
 * pushes its title and content into those views. initView has to run before initData, because the
 * two setters write into fields that initView assigns. Tapping the back image ends the screen
 * through actFinish.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.bean.GuideBean;

import java.io.Serializable;

public class CardGuideDetailActivity extends BaseNfcCardNoActivity implements
		View.OnClickListener {
	private ImageView backImageView;
	private TextView guideTopic;
	private TextView guideContent;
	private WindowManager wm;
	private DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_guide_detail);

		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initView() {
		backImageView = (ImageView) findViewById(R.id.card_guide_detail_top_back);
		backImageView.setOnClickListener(this);
		guideTopic = (TextView) findViewById(R.id.card_guide_detail_topic);
		guideContent = (TextView) findViewById(R.id.card_guide_detail_text);
	}

	public void initData() {
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// If the extra is absent or is not a GuideBean, the check below fails and both text views
		// keep whatever text the layout defines.
		Serializable obj = getIntent().getSerializableExtra("GUIDEBEAN");
		if (obj instanceof GuideBean) {
			GuideBean bean = (GuideBean) obj;
			setTopicText(bean.getOPERATETITLE());
			setFullText(bean.getCONTENT());
		}
	}

	public void setTopicText(String topicString) {
		guideTopic.setText(topicString);
	}

	public void setFullText(String contentText) {
		guideContent.setText(contentText);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.card_guide_detail_top_back:
			actFinish();
			break;

		default:
			break;
		}
	}
}
