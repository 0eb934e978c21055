/*
 * A reusable confirm dialog whose calls must come in order. builder() inflates the layout, hides
 * every part and creates the Dialog. The setters then make visible only the parts they fill, and
 * show() picks the button backgrounds before displaying it. Calling any setter before builder()
 * throws a NullPointerException, because the views are still null. Each button listener is wrapped
 * so the dialog always closes after the caller's code runs.
 */
package com.lorvonia.cardforbphc.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;

/**
 * Prompt dialog built in a chain: new AlertDialog(ctx).builder().setTitle(..).setPositiveButton(..).show().
 * A button click runs its listener, then closes the dialog. With no button set, one "确定" closes it.
 */
public class AlertDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private TextView txt_title;
    private TextView txt_msg;
    private Button btn_neg;
    private Button btn_pos;
    private ImageView img_line;
    /**
     * Record which buttons were set, so setLayout knows whether to show one button or two.
     */
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        btn_neg = (Button) view.findViewById(R.id.btn_neg);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        img_line = (ImageView) view.findViewById(R.id.img_line);
        // Every part starts hidden, so parts that are never set stay out of the layout.
        txt_title.setVisibility(View.GONE);
        txt_msg.setVisibility(View.GONE);
        btn_neg.setVisibility(View.GONE);
        btn_pos.setVisibility(View.GONE);
        img_line.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // A plain application context (the network client, the update checker) has no window
        // token of its own, so the dialog goes into an overlay window.
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // The card is 85% of the screen width, for example 918 px on a 1080 px screen; the int
        // cast drops any fraction.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (width * 0.85),
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public AlertDialog setTitle(String title) {
        txt_title.setText(title);
        txt_title.setVisibility(View.VISIBLE);
        return this;
    }

    /** The title, with a message under it when msg is not null. */
    public AlertDialog setTitle(String title, String msg) {
        setTitle(title);
        if (msg != null) {
            setMsg(msg);
        }
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txt_msg.setText(msg);
        txt_msg.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * With false, the back key no longer closes the dialog.
     */
    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * Unlike the other setters, this one returns nothing, so it must be called outside the chain.
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * A second call replaces the text and the listener; the button stays hidden until show().
     */
    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        btn_pos.setText(text);
        btn_pos.setOnClickListener(clickThenDismiss(listener));
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        btn_neg.setText(text);
        btn_neg.setOnClickListener(clickThenDismiss(listener));
        return this;
    }

    private View.OnClickListener clickThenDismiss(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The caller's listener runs before the dismiss; a null listener makes the
                    // button only close the dialog.
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        };
    }

    /** Shows the buttons that were set: two split by the line, or one spanning the width. */
    private void setLayout() {
        // The default "确定" button goes through setPositiveButton, so it sets showPosBtn and falls
        // into the single-button case below.
        if (!showPosBtn && !showNegBtn) {
            setPositiveButton("确定", null);
        }
        // Two buttons get left and right backgrounds with the divider line between them; a single
        // button gets the single background.
        if (showPosBtn && showNegBtn) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alertdialog_right_selector);
            btn_neg.setVisibility(View.VISIBLE);
            btn_neg.setBackgroundResource(R.drawable.alertdialog_left_selector);
            img_line.setVisibility(View.VISIBLE);
        } else if (showPosBtn) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
        } else {
            btn_neg.setVisibility(View.VISIBLE);
            btn_neg.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }

    public void show() {
        // setLayout must run before dialog.show so the buttons are visible on first display; a
        // second show() runs it again with the same flags.
        setLayout();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
