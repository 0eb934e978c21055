/*
 * Keeps one checked RadioButton among all buttons nested anywhere in this layout. Every button
 * found when a view is added gets mChildListener. When the user checks a button, that listener
 * calls check(id), which walks the tree and checks only that id, and then reports the id to
 * mListener. mChecking stops the check changes made during that walk from being reported again.
 */
package com.lorvonia.cardforbphc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A RadioGroup whose RadioButtons may sit at any depth inside it (RadioGroup only sees direct
 * children): checking one unchecks the others. A tap on a button reports its id; check(int) only
 * sets the start state (PaymethodActivity calls it after setting its listener, which answers by
 * closing the screen).
 */
public class NFCRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(NFCRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener mListener;
    /**
     * True only while check() walks the tree, so the setChecked(true) it triggers neither
     * re-enters check nor fires mListener.
     */
    private boolean mChecking = false;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Unchecking events are ignored; only the newly checked button drives the group.
            if (isChecked && !mChecking) {
                check(button.getId());
                if (mListener != null) {
                    mListener.onCheckedChanged(NFCRadioGroup.this, button.getId());
                }
            }
        }
    };

    public NFCRadioGroup(Context context) {
        super(context);
    }

    public NFCRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        listen(child);
    }

    /** Buttons in nested layouts are inflated before their layout is added, so walk the tree. */
    private void listen(View view) {
        // Setting mChildListener replaces any change listener the button already had.
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(mChildListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                listen(group.getChildAt(i));
            }
        }
    }

    /**
     * Called directly, this changes the checked button without calling mListener.
     */
    public void check(int id) {
        mChecking = true;
        setChecked(this, id);
        mChecking = false;
    }

    private void setChecked(View view, int id) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(view.getId() == id);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setChecked(group.getChildAt(i), id);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }
}
