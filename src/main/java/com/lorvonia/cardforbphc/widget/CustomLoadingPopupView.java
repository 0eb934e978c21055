/*
 * Shows a small loading popup with a tip text, sized to wrap its content, focusable and with a
 * transparent background; ShowPopupView places it at the centre with no offset.
 */
package com.lorvonia.cardforbphc.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;

public class CustomLoadingPopupView extends PopupWindow implements PopupWindow.OnDismissListener{

	private View contentView;
	
	public CustomLoadingPopupView(Context context,String tips) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		contentView = inflater.inflate(R.layout.popup_custom_loading,null);
		
		TextView tipView=(TextView) contentView.findViewById(R.id.loading_tip);
		tipView.setText(tips);
		
		// 设置PopupWindow的View
		this.setContentView(contentView);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可获取焦点
		this.setFocusable(true);
		
		// Together with focus, this lets a touch outside the popup dismiss it.
		this.setOutsideTouchable(true);
		
		// Colour value 0 is fully transparent, so only the inflated layout shows.
		ColorDrawable colorDrawable = new ColorDrawable(0);
		this.setBackgroundDrawable(colorDrawable);
	}
	
	
	public void ShowPopupView(){
        if(contentView!=null){
        	
        	showAtLocation(getContentView(), Gravity.CENTER, 0, 0);
        }
    }
	

	@Override
	public void onDismiss() {
		if(contentView==null){
		}
	}  
	
}
