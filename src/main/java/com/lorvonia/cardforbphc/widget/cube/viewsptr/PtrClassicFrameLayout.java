/*
 * Each constructor inflates the classic header and installs it through setHeaderView, along with a
 * ClassicHeader as the UI handler, so the header exists before onFinishInflate looks for one.
 * PtrFrameLayout then calls ClassicHeader as a pull moves through its states, and ClassicHeader
 * updates the arrow, progress bar and texts. The time of the last finished refresh is saved in
 * SharedPreferences under the key set by setLastUpdateTimeRelateObject. Until that is called, no
 * time is shown or saved.
 */
package com.lorvonia.cardforbphc.widget.cube.viewsptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * PtrFrameLayout with the classic header: an arrow, the state text ("下拉刷新", "释放刷新",
 * "正在刷新", "刷新完成") and the time since the last refresh of the screen given by
 * setLastUpdateTimeRelateObject.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {
    private static final String SHARED_PREFERENCE_NAME = "cube_ptr_classic_last_update";
    private String mLastUpdateTimeKey;
    private ImageView mRotateView;
    private TextView mTitleTextView;
    private TextView mLastUpdateTextView;
    private ProgressBar mProgressBar;

    public PtrClassicFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    private void initHeader() {
        // The header is inflated against this layout but not attached; setHeaderView adds it with
        // its own match-parent, wrap-content params.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.cube_ptr_classic_default_header, this, false);
        mRotateView = (ImageView) header.findViewById(R.id.ptr_classic_header_rotate_view);
        mTitleTextView = (TextView) header.findViewById(R.id.ptr_classic_header_rotate_view_header_title);
        mLastUpdateTextView = (TextView) header.findViewById(R.id.ptr_classic_header_rotate_view_header_last_update);
        mProgressBar = (ProgressBar) header.findViewById(R.id.ptr_classic_header_rotate_view_progressbar);
        setHeaderView(header);
        setPtrUIHandler(new ClassicHeader());
    }

    /** The last refresh time is kept per screen (the class of the object given). */
    public void setLastUpdateTimeRelateObject(Object object) {
        // The key is the class name, so all screens of the same class share one saved time; a null
        // object throws here.
        mLastUpdateTimeKey = object.getClass().getName();
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private String getLastUpdateTime() {
        // -1 means there is no key or no saved time, and the caller then hides the line.
        long last = mLastUpdateTimeKey == null ? -1 : getPreferences().getLong(mLastUpdateTimeKey, -1);
        if (last < 0) {
            return null;
        }
        // Worked cases: 45 s shows seconds, 150 s shows 2 minutes, 7200 s shows 2 hours, and from
        // 86400 s on the saved time itself is shown as month-day hour:minute.
        long seconds = (System.currentTimeMillis() - last) / 1000;
        StringBuilder sb = new StringBuilder(getContext().getString(R.string.cube_ptr_last_update));
        if (seconds < 60) {
            sb.append(seconds).append(getContext().getString(R.string.cube_ptr_seconds_ago));
        } else if (seconds < 3600) {
            sb.append(seconds / 60).append(getContext().getString(R.string.cube_ptr_minutes_ago));
        } else if (seconds < 24 * 3600) {
            sb.append(seconds / 3600).append(getContext().getString(R.string.cube_ptr_hours_ago));
        } else {
            // SimpleDateFormat uses the device's default locale and time zone.
            sb.append(new SimpleDateFormat("MM-dd HH:mm").format(new Date(last)));
        }
        return sb.toString();
    }

    private class ClassicHeader implements PtrUIHandler {

        @Override
        public void onUIReset(PtrFrameLayout frame) {
            // Back to the resting look: the arrow is upright and shown, and the spinner is hidden.
            mRotateView.setRotation(0);
            mRotateView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onUIRefreshPrepare(PtrFrameLayout frame) {
            // Runs once as the content first leaves its rest position, so the age shown is fresh
            // for each pull.
            mTitleTextView.setText(R.string.cube_ptr_pull_down_to_refresh);
            String lastUpdate = getLastUpdateTime();
            mLastUpdateTextView.setText(lastUpdate);
            mLastUpdateTextView.setVisibility(lastUpdate == null ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onUIRefreshBegin(PtrFrameLayout frame) {
            mRotateView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mTitleTextView.setText(R.string.cube_ptr_refreshing);
        }

        @Override
        public void onUIRefreshComplete(PtrFrameLayout frame) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mTitleTextView.setText(R.string.cube_ptr_refresh_complete);
            // The time is saved when the refresh ends, so the next pull shows how long ago this
            // one finished.
            if (mLastUpdateTimeKey != null) {
                getPreferences().edit().putLong(mLastUpdateTimeKey, System.currentTimeMillis()).apply();
            }
        }

        @Override
        public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, int moveOffset,
                                       int headerHeight, float delta, float percent) {
            // Only a finger-driven pull before refreshing changes the text, so the spring-back
            // animation does not flip it.
            if (status != PTR_STATUS_PREPARE || !isUnderTouch) {
                return;
            }
            // percent is the offset divided by the header height; with the default ratio 1.2, a
            // 100 px header shows the release text from 120 px on and turns the arrow 180 degrees.
            boolean release = percent >= frame.getRatioOfHeaderHeightToRefresh();
            mTitleTextView.setText(release ? R.string.cube_ptr_release_to_refresh : R.string.cube_ptr_pull_down_to_refresh);
            mRotateView.setRotation(release ? 180 : 0);
        }
    }
}
