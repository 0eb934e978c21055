/*
 * A pull is a small state machine kept in mStatus. It is INIT at rest and becomes PREPARE once
 * movePos first moves the offset away from 0. startRefresh sets LOADING, refreshComplete sets
 * COMPLETE, and tryToReset returns to INIT when the offset is back at 0 outside LOADING. The touch
 * methods track the finger and move everything through movePos, and animateTo drives the same
 * movePos for spring-back and closing. mOffset alone records how far the header is pulled, and
 * onLayout reads it. No touch is handled until the content, the header and setPtrHandler are all
 * present.
 */
package com.lorvonia.cardforbphc.widget.cube.viewsptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.lorvonia.cardforbphc.R;

/**
 * Pull-to-refresh container: a header above one content view. Pulling the content down (when the
 * PtrHandler says it may be pulled) moves both by the finger's distance divided by the resistance.
 * Released past ratio x header height, it refreshes (PtrHandler.onRefreshBegin) and keeps the
 * header in view until refreshComplete(); a shorter pull springs back.
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * Values for mStatus; UI handlers receive the current one in onUIPositionChange.
     */
    public final static byte PTR_STATUS_INIT = 1;
    public final static byte PTR_STATUS_PREPARE = 2;
    public final static byte PTR_STATUS_LOADING = 3;
    public final static byte PTR_STATUS_COMPLETE = 4;

    protected View mHeaderView;
    protected View mContent;
    private int mHeaderId;
    private int mContentId;
    private PtrHandler mPtrHandler;
    private PtrUIHandler mPtrUIHandler;

    /**
     * Finger travel is divided by this: a 34 px move adds 20 px of offset at 1.7.
     */
    private float mResistance = 1.7f;
    /**
     * The offset needed to refresh, as a multiple of the header height: 120 px for a 100 px
     * header.
     */
    private float mRatioOfHeaderHeightToRefresh = 1.2f;
    /**
     * mDurationToClose times both the spring-back and the move to the refresh position;
     * mDurationToCloseHeader times the close after refreshComplete.
     */
    private int mDurationToClose = 200;
    private int mDurationToCloseHeader = 1000;
    /**
     * When true, a refresh starts during the drag as soon as the threshold is reached, instead of
     * on release.
     */
    private boolean mPullToRefresh = false;
    private boolean mKeepHeaderWhenRefresh = true;
    /**
     * Returned from both touch methods during LOADING and COMPLETE; with the default false, the
     * content gets the touches and this layout ignores them.
     */
    private boolean mInterceptEventWhileWorking = false;

    private byte mStatus = PTR_STATUS_INIT;
    /**
     * Distance in pixels that the header and content sit below rest; the touch path keeps it at 0
     * or more.
     */
    private int mOffset = 0;
    /**
     * mLastY is the previous finger Y, used for the delta of each move; mDownY stays at the press
     * point for the slop test.
     */
    private float mLastY;
    private float mDownY;
    private boolean mDragging = false;
    private int mTouchSlop;
    /**
     * At most one animation runs at a time: a new animation, or a press on a header that is still
     * moving, cancels the old one.
     */
    private ValueAnimator mAnimator;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Missing attributes fall back to the field values set above.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.PtrFrameLayout, 0, 0);
        mHeaderId = arr.getResourceId(R.styleable.PtrFrameLayout_ptr_header, 0);
        mContentId = arr.getResourceId(R.styleable.PtrFrameLayout_ptr_content, 0);
        mResistance = arr.getFloat(R.styleable.PtrFrameLayout_ptr_resistance, mResistance);
        mRatioOfHeaderHeightToRefresh = arr.getFloat(R.styleable.PtrFrameLayout_ptr_ratio_of_header_height_to_refresh, mRatioOfHeaderHeightToRefresh);
        mDurationToClose = arr.getInt(R.styleable.PtrFrameLayout_ptr_duration_to_close, mDurationToClose);
        mDurationToCloseHeader = arr.getInt(R.styleable.PtrFrameLayout_ptr_duration_to_close_header, mDurationToCloseHeader);
        mPullToRefresh = arr.getBoolean(R.styleable.PtrFrameLayout_ptr_pull_to_fresh, mPullToRefresh);
        mKeepHeaderWhenRefresh = arr.getBoolean(R.styleable.PtrFrameLayout_ptr_keep_header_when_refresh, mKeepHeaderWhenRefresh);
        arr.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The header given by ptr_header, or set by a subclass; the content is the other child. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mHeaderView == null && mHeaderId != 0) {
            mHeaderView = findViewById(mHeaderId);
        }
        if (mContentId != 0) {
            mContent = findViewById(mContentId);
        }
        // Without ptr_content, the first child that is not the header becomes the content; the
        // loop stops once one is found.
        for (int i = 0; i < getChildCount() && mContent == null; i++) {
            if (getChildAt(i) != mHeaderView) {
                mContent = getChildAt(i);
            }
        }
        if (mHeaderView != null) {
            // Moving the header to the end of the child list draws it above the content.
            mHeaderView.bringToFront();
        }
    }

    protected void setHeaderView(View header) {
        // Any previous header is removed first, so there is only ever one header child.
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected void setPtrUIHandler(PtrUIHandler handler) {
        mPtrUIHandler = handler;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The frame takes the size its parent allows, and each child is measured with measureChild
        // against the same specs.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // Example: with offset 50 and a 100 px header, the header spans -50 to 50 and the content
        // starts at 50; at offset 0 the header sits fully above the top.
        int top = getPaddingTop() + mOffset;
        if (mHeaderView != null) {
            mHeaderView.layout(left, top - getHeaderHeight(), left + mHeaderView.getMeasuredWidth(), top);
        }
        if (mContent != null) {
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
        }
    }

    private int getHeaderHeight() {
        return mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
    }

    private int getOffsetToRefresh() {
        return (int) (getHeaderHeight() * mRatioOfHeaderHeightToRefresh);
    }

    /**
     * During LOADING and COMPLETE, touches are not tracked and no new pull can start.
     */
    private boolean isWorking() {
        return mStatus == PTR_STATUS_LOADING || mStatus == PTR_STATUS_COMPLETE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (mContent == null || mHeaderView == null || mPtrHandler == null) {
            return false;
        }
        if (isWorking()) {
            return mInterceptEventWhileWorking;
        }
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            onDown(e);
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            checkDragStart(e);
        }
        // Once a drag starts, the gesture is taken from the child, so the rest of it arrives in
        // onTouchEvent.
        return mDragging;
    }

    private void onDown(MotionEvent e) {
        mDownY = mLastY = e.getY();
        // A header still on its way back is caught by the finger.
        mDragging = mOffset > 0;
        if (mDragging && mAnimator != null) {
            mAnimator.cancel();
        }
    }

    /** A drag starts past the touch slop downwards, if the handler lets the content be pulled. */
    private void checkDragStart(MotionEvent e) {
        // Only downward travel past the slop counts, and the handler is asked on each move until
        // it agrees; upward movement never starts a drag.
        if (!mDragging && e.getY() - mDownY > mTouchSlop
                && mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView)) {
            mDragging = true;
            // Resetting mLastY here keeps the slop distance out of the offset.
            mLastY = e.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mContent == null || mHeaderView == null || mPtrHandler == null) {
            return false;
        }
        if (isWorking()) {
            return mInterceptEventWhileWorking;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDown(e);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    checkDragStart(e);
                    break;
                }
                // The int cast drops fractions, so each move adds whole pixels only: 10 px at 1.7
                // adds 5, since 5.88 is truncated.
                float delta = (e.getY() - mLastY) / mResistance;
                mLastY = e.getY();
                // Pulling back up stops at 0, so the content never moves above its rest position.
                movePos(Math.max(0, mOffset + (int) delta), true);
                if (mPullToRefresh && mStatus == PTR_STATUS_PREPARE && mOffset >= getOffsetToRefresh()) {
                    startRefresh();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // On release past the threshold a refresh starts; otherwise the views spring back
                // to 0, which returns the status to INIT through tryToReset.
                if (mStatus == PTR_STATUS_PREPARE && mOffset >= getOffsetToRefresh()) {
                    startRefresh();
                } else if (!isWorking()) {
                    animateTo(0, mDurationToClose);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startRefresh() {
        // The status becomes LOADING before the animation starts, so tryToReset cannot reset it
        // even when mKeepHeaderWhenRefresh is false and the offset reaches 0.
        mStatus = PTR_STATUS_LOADING;
        if (mPtrUIHandler != null) {
            mPtrUIHandler.onUIRefreshBegin(this);
        }
        animateTo(mKeepHeaderWhenRefresh ? getHeaderHeight() : 0, mDurationToClose);
        if (mPtrHandler != null) {
            // The handler's refresh work begins only after the UI has switched and the header is
            // on its way to its refresh position.
            mPtrHandler.onRefreshBegin(this);
        }
    }

    /** The refresh is over: the header shows it, then closes. */
    public void refreshComplete() {
        // Calls outside LOADING, such as a second call, are ignored.
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        mStatus = PTR_STATUS_COMPLETE;
        if (mPtrUIHandler != null) {
            mPtrUIHandler.onUIRefreshComplete(this);
        }
        animateTo(0, mDurationToCloseHeader);
        // If the offset is already 0, animateTo produces no move and so no reset, so this call
        // resets at once; otherwise the reset happens when the animation reaches 0.
        tryToReset();
    }

    private void animateTo(int to, int duration) {
        // Cancelling the running animation keeps two animations from moving the views against each
        // other; the new one starts from the current offset.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, to);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Animated moves pass isUnderTouch false, so handlers can tell them apart from
                // finger moves.
                movePos((Integer) animation.getAnimatedValue(), false);
            }
        });
        mAnimator.start();
    }

    private void movePos(int to, boolean isUnderTouch) {
        int delta = to - mOffset;
        // With no change there is no status change and no callback.
        if (delta == 0) {
            return;
        }
        // Leaving 0 from rest enters PREPARE and calls onUIRefreshPrepare before any position
        // callback.
        if (mOffset == 0 && mStatus == PTR_STATUS_INIT) {
            mStatus = PTR_STATUS_PREPARE;
            if (mPtrUIHandler != null) {
                mPtrUIHandler.onUIRefreshPrepare(this);
            }
        }
        mOffset = to;
        // The views are shifted in place instead of laid out again; onLayout puts them in the same
        // spot because it also reads mOffset.
        mHeaderView.offsetTopAndBottom(delta);
        mContent.offsetTopAndBottom(delta);
        invalidate();
        if (mPtrUIHandler != null) {
            int height = getHeaderHeight();
            mPtrUIHandler.onUIPositionChange(this, isUnderTouch, mStatus, mOffset, height, delta,
                    height == 0 ? 0 : (float) mOffset / height);
        }
        tryToReset();
    }

    private void tryToReset() {
        // Reached from PREPARE after a spring-back, or from COMPLETE after the close; LOADING
        // stays in place even at offset 0.
        if (mOffset == 0 && mStatus != PTR_STATUS_LOADING && mStatus != PTR_STATUS_INIT) {
            mStatus = PTR_STATUS_INIT;
            if (mPtrUIHandler != null) {
                mPtrUIHandler.onUIReset(this);
            }
        }
    }

    public float getRatioOfHeaderHeightToRefresh() {
        return mRatioOfHeaderHeightToRefresh;
    }

    /**
     * Until this is set, both touch methods return false, so no pull is possible.
     */
    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void setResistance(float resistance) {
        mResistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mRatioOfHeaderHeightToRefresh = ratio;
    }

    public void setDurationToClose(int duration) {
        mDurationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    public void setPullToRefresh(boolean pullToRefresh) {
        mPullToRefresh = pullToRefresh;
    }

    public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
        mKeepHeaderWhenRefresh = keepOrNot;
    }

    public void setInterceptEventWhileWorking(boolean yes) {
        mInterceptEventWhileWorking = yes;
    }
}
