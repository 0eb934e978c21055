/*
 * Shows fixed lost-card instructions and offers two ways out. The back image just finishes, while
 * the location image first sends a broadcast with the action "CARD_LOST_CHANGE_TAB" and then
 * finishes, so any receiver registered for that action can react as this screen closes. The text
 * is set in onCreate right after the views are looked up, before the listeners are attached.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;

public class CardLostIntroActivity extends BaseNfcCardNoActivity implements
		View.OnClickListener {
	private ImageView backImage;
	private ImageView locationImage;
	private TextView contentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_lost_intro);

		backImage = (ImageView) findViewById(R.id.card_lost_intro_top_back);
		locationImage = (ImageView) findViewById(R.id.lost_intro_location);
		contentText = (TextView) findViewById(R.id.lost_intro_detail);
		contentText.setText(getFormatString());
		backImage.setOnClickListener(this);
		locationImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.card_lost_intro_top_back:
			finish();
			break;
		case R.id.lost_intro_location:
			Intent broadCastIntent = new Intent(
					"CARD_LOST_CHANGE_TAB");
			sendBroadcast(broadCastIntent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Joins the paragraphs with "\n" and opens each with eight spaces, which gives each paragraph
	 * a first-line indent inside a single TextView.
	 */
	public String getFormatString() {
		return "        持卡人遗失公租卡后，由申请人本人携带有效证件（身份证或户口本）原件，先至本市商业银行服务网点办理金融服务功能和居民健康卡功能的挂失手续后，再到公租卡服务网点办理公共服务功能的挂失手续。"
				+ "\n"
				+ "        持卡人因故不能办理挂失的，可通过本市商业银行服务热线“024-96178”进行临时挂失。"
				+ "\n"
				+ "        如需撤销临时挂失，由申领人本人携带有效原件（身份证或户口本）至本市商业银行服务网点办理。"
				+ "\n"
				+ "        临时挂失有效期为：5天，即办理临时挂失 5天后自动撤销挂失。临时挂失生效后，持卡人仍应在5天内办理正式挂失手续，并申请补领新卡。"
				+ "\n"
				+ "        公租卡公共服务、银行、居民健康卡等应用功能在临时挂失、正式挂失后立即冻结，冻结前发生的损失由本人承担；"
				+ "\n" + "        公租卡电子现金功能不记名、不挂失、不计息。";
	}
}
