/*
 * Wraps a Dialog inflated from dialog_recharge_type, and the instance itself listens to both
 * tappable views. setCallback must be called before the user taps, or the choice is not reported.
 */
package com.lorvonia.cardforbphc.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.callback.RechargeCallBack;

/**
 * Choice of the recharge source, sliding down from the top. The citizen wallet (type 1) is the
 * only source; picking it reports 1 to the callback and closes the dialog.
 */
public class RechargeTypeDialog implements View.OnClickListener {
    private Dialog dialog;
    private RechargeCallBack callback;

    public RechargeTypeDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_recharge_type, null);
        view.findViewById(R.id.dialog_recharge_type_top_back).setOnClickListener(this);
        view.findViewById(R.id.dialog_recharge_pocket).setOnClickListener(this);
        dialog = new Dialog(context, R.style.recharge_type_dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // The window sits at the top at full width, as tall as its content, and uses the enter and
        // exit animations from recharge_type_animation.
        window.setGravity(Gravity.TOP);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.recharge_type_animation);
    }

    public void setCallback(RechargeCallBack callback) {
        this.callback = callback;
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The back view and any other click only dismiss the dialog; with no callback set, a pick
        // also just dismisses.
        if (v.getId() == R.id.dialog_recharge_pocket && callback != null) {
            callback.onRechargeTypeResultCallBack(1);
        }
        dialog.dismiss();
    }
}
