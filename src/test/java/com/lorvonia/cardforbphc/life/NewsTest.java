package com.lorvonia.cardforbphc.life;

import static com.lorvonia.cardforbphc.life.Screens.rows;
import static com.lorvonia.cardforbphc.life.Screens.text;
import static com.lorvonia.cardforbphc.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.CardNewsDetailsActivity;
import com.lorvonia.cardforbphc.activity.CardNewsInfoActivity;
import com.lorvonia.cardforbphc.testing.StubServerRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void server() {
        StubServerRule.server();
    }

    /** A finger pulls the view down by the given distance and lets go. */
    private static void pull(View frame, int distance) {
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 20 + distance; y += 20) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + distance + 40, MotionEvent.ACTION_UP, 100, 20 + distance, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newsPageOnScrollResetOnPullAndOpenTheirDetails() {
        CardNewsInfoActivity screen = Robolectric.setupActivity(CardNewsInfoActivity.class);
        ListView list = screen.findViewById(R.id.card_info_news_listview);
        waitFor(() -> rows(list) == 10);
        assertEquals("市民卡客户端全新上线", text(list, 0, R.id.item_card_news_title));
        assertEquals("市民卡客户端正式上线，支持余额查询、充值与网点查询。", text(list, 0, R.id.item_card_news_summary).trim());
        Screens.scrollToEnd(list);
        waitFor(() -> rows(list) == 14);
        Screens.scrollToEnd(list);
        assertEquals(1, list.getFooterViewsCount());

        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        pull(screen.findViewById(R.id.card_info_news_drag_layout), 600);
        waitFor(() -> rows(list) == 10);

        Screens.tap(list, 3);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals("N004", open.getStringExtra("NEWS_ID"));
        CardNewsDetailsActivity detail = Robolectric.buildActivity(CardNewsDetailsActivity.class, open).setup().get();
        TextView source = detail.findViewById(R.id.card_news_detail_news_subtitle);
        waitFor(() -> source.getText().length() > 0);
        assertEquals("市民卡服务中心", source.getText().toString());
        assertEquals("新增十家合作商户", ((TextView) detail.findViewById(R.id.card_news_detail_news_title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.card_news_detail_news_content)).getText().toString()
                .contains("本月新增十家合作商户，持卡消费享折扣。"));
    }
}
