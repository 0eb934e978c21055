/*
 * Static helpers that the life-screen tests use to read list rows through the adapter, tap rows,
 * scroll, drag a view with synthetic touch events and answer the confirm dialog. All but pull idle
 * the main looper afterwards, so handlers that the action posts have run when they return.
 */
package com.lorvonia.cardforbphc.life;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the life screens' tests read off a list and the confirm dialog. */
final class Screens {

    private Screens() {
    }

    /** Data rows of a list, footers left out. */
    static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet counts as zero rows, so waitFor can poll before the first
        // load. With 14 data rows and one footer the count is 15 - 1 = 14.
        return adapter == null ? 0 : adapter.getCount() - list.getFooterViewsCount();
    }

    /** The text of one view of a list row, as the adapter binds it. */
    static String text(ListView list, int position, int id) {
        // getView is called with no view to reuse, so it binds a new row view for the position,
        // even one that is not on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static void tap(ListView list, int position) {
        // The view, position and id are passed to performItemClick in one call, so the item-click
        // listener runs as if the row were touched.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Scrolls to the end, as the user does to see more. */
    static void scrollToEnd(ListView list) {
        // The last adapter position includes a footer if there is one, so the list scrolls past
        // the last data row.
        list.setSelection(list.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
    }

    /**
     * A finger drags the view by the given distance, down if positive (a pull), up if not (a
     * scroll on), and lets go; the looper is not run.
     */
    static void pull(View frame, int distance) {
        // For 600 the finger starts at y 20 and moves down 20 px in each of 30 moves to y 620. For
        // -600 it starts at 620 and moves up to 20.
        int from = distance > 0 ? 20 : 20 - distance;
        int step = distance > 0 ? 20 : -20;
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= Math.abs(distance) / 20; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, from + step * i, 0));
        }
        // The up event comes 40 ms after the last move, with the finger at from + distance.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.abs(distance) + 40, MotionEvent.ACTION_UP, 100, from + distance, 0));
    }

    /** The title of the dialog on top and a tap on its positive button. */
    static String confirm() {
        // Reads the most recent dialog Robolectric has seen, so it must be called right after the
        // click that shows the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString();
        dialog.findViewById(R.id.btn_pos).performClick();
        ShadowLooper.idleMainLooper();
        return title;
    }
}
