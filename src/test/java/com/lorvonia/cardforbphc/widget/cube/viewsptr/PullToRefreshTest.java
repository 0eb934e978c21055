/*
 * Robolectric test of the pull-to-refresh frame: a ListView is wrapped in a PtrClassicFrameLayout,
 * laid out on the main looper, then dragged by synthetic touch events of set lengths. The
 * handler's checkCanDoRefresh gates each pull through the canPull field and onRefreshBegin counts
 * into refreshes, so assertions read that count and the list's top offset after each pull. Every
 * pull idles the looper for two seconds of fake time so the spring-back or header animation ends
 * before checking.
 */
package com.lorvonia.cardforbphc.widget.cube.viewsptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    private int refreshes;
    private boolean canPull = true;

    /**
     * Sends one event at x=50 with down time and event time both now; it is recycled after
     * dispatch because MotionEvent.obtain takes it from a pool.
     */
    private static void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 50, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Drags down by distance in ten equal MOVE steps from y=100, e.g. distance 170 gives moves at
     * 117, 134 and so on up to 270, then UP at the end point.
     */
    private static void pull(View v, float distance) {
        touch(v, MotionEvent.ACTION_DOWN, 100);
        for (int i = 1; i <= 10; i++) {
            touch(v, MotionEvent.ACTION_MOVE, 100 + distance * i / 10);
        }
        touch(v, MotionEvent.ACTION_UP, 100 + distance);
        // Robolectric's paused main looper runs no posted animation steps by itself, so two
        // seconds of idle let them finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aLongPullRefreshesAndAShortOneSpringsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PtrClassicFrameLayout frame = new PtrClassicFrameLayout(activity);
        ListView list = new ListView(activity);
        frame.addView(list);
        // Called by hand because the frame is built in code rather than inflated, so nothing else
        // calls it.
        frame.onFinishInflate();
        frame.setLastUpdateTimeRelateObject(this);
        frame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout f, View content, View header) {
                // A refresh may start only when the test's flag allows it and the default check
                // finds the list pullable.
                return canPull && PtrDefaultHandler.checkContentCanBePulledDown(f, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout f) {
                refreshes++;
            }
        });
        frame.setResistance(1.7f);
        // With resistance 1.7, a finger pull of header*1.7 moves the header about 1.0 header
        // height, under the 1.2 threshold, while header*4 gives about 2.35, over it.
        frame.setRatioOfHeaderHeightToRefresh(1.2f);
        // Keeps the header open at its own height during a refresh, which is why list.getTop()
        // equals header after the long pull.
        frame.setKeepHeaderWhenRefresh(true);
        activity.setContentView(frame);
        // Runs the pending layout pass so the header has a measured height before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        int header = frame.mHeaderView.getHeight();
        assertTrue(header > 0);

        // Under 1.2 header heights after resistance: springs back, no refresh.
        pull(frame, header * 1.7f);
        assertEquals(0, refreshes);
        assertEquals(0, list.getTop());

        // The handler may refuse the pull.
        canPull = false;
        // header*4 passes the threshold, so only the handler's refusal keeps refreshes at 0.
        pull(frame, header * 4);
        assertEquals(0, refreshes);
        canPull = true;

        // Past it: one refresh, the header stays in view until refreshComplete closes it.
        pull(frame, header * 4);
        assertEquals(1, refreshes);
        assertEquals(header, list.getTop());
        // refreshComplete starts the header closing; the idle below lets it finish, so the list is
        // back at top 0.
        frame.refreshComplete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, list.getTop());
    }
}
