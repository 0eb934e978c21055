/*
 * Tests the business guide list and its detail screen against the stub server's 3047 list reply.
 * The reply is cached in a local SQLite table keyed by the MD5 of the request text. A cached reply
 * is used while it is under thirty minutes old, and at any age when there is no network. The
 * helpers rewrite the cache row's cachetime to set its age and clear the active network to go
 * offline. The last test holds the server's reply on a latch to check what the list shows while a
 * pull-to-refresh is still waiting.
 */
package com.lorvonia.cardforbphc.life;

import static com.lorvonia.cardforbphc.life.Screens.rows;
import static com.lorvonia.cardforbphc.life.Screens.text;
import static com.lorvonia.cardforbphc.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.CardBusinessGuideActivity;
import com.lorvonia.cardforbphc.activity.CardGuideDetailActivity;
import com.lorvonia.cardforbphc.bean.GuideBean;
import com.lorvonia.cardforbphc.testing.Faults;
import com.lorvonia.cardforbphc.testing.StubServerRule;
import com.lorvonia.cardforbphc.utils.database.BphcDB;
import com.lorvonia.cardforbphc.utils.database.DatabaseHelper;
import com.lorvonia.cardforbphc.utils.md5.Str2MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

    /** The list request as the screen builds it; its MD5 is the cache key. */
    private static final String LIST = "{\"head\":{\"trcd\":\"3047\"},\"body\":{\"PAGE\":\"0\",\"ROWS\":\"10\"}}";
    /**
     * A one-row reply with a title the server never sends, so a list showing it can only have come
     * from the cache.
     */
    private static final String CACHED = "{\"head\":{\"trcd\":\"3047\"},\"body\":{\"RTN_CODE\":\"000000\",\"RTN_MSG\":\"成功\","
            + "\"NEWS_LIST\":[{\"OPERATING_GUIDE_ID\":\"G900\",\"OPERATETITLE\":\"缓存的指南\",\"CONTENT\":\"\",\"SERIAL_NO\":\"1\"}]}}";

    @Before
    public void server() {
        StubServerRule.server();
    }

    /**
     * Waits for the screen's request to settle, so the returned list already shows whichever
     * reply, cached or fetched, the screen chose.
     */
    private static ListView open() {
        CardBusinessGuideActivity screen = Robolectric.setupActivity(CardBusinessGuideActivity.class);
        StubServerRule.settle();
        return screen.findViewById(R.id.business_guide_listview);
    }

    /** Dates the cached list reply the given number of minutes back. */
    private static void age(int minutes) {
        ContentValues values = new ContentValues();
        values.put("cachetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - minutes * 60_000L)));
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.update("bphcccache", values, "cacheid=?", new String[] {Str2MD5.MD5(LIST)});
        db.close();
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the screen takes as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void guidesListAndATapOpensTheGuide() {
        CardBusinessGuideActivity screen = Robolectric.setupActivity(CardBusinessGuideActivity.class);
        ListView list = screen.findViewById(R.id.business_guide_listview);
        // The 3047 reply has ten rows; row 1 is the guide with id G002.
        waitFor(() -> rows(list) == 10);
        assertEquals("市民卡临时挂失", text(list, 1, R.id.card_guide_item_text));
        Screens.tap(list, 1);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals("G002", ((GuideBean) open.getSerializableExtra("GUIDEBEAN")).getOPERATING_GUIDE_ID());

        CardGuideDetailActivity detail = Robolectric.buildActivity(CardGuideDetailActivity.class, open).setup().get();
        assertEquals("市民卡临时挂失", ((TextView) detail.findViewById(R.id.card_guide_detail_topic)).getText().toString());
        assertEquals("可通过客户端、服务热线或网点办理临时挂失，临时挂失有效期为7天，期满自动解挂。",
                ((TextView) detail.findViewById(R.id.card_guide_detail_text)).getText().toString());
    }

    @Test
    public void aCachedReplyServesForThirtyMinutesAndAtAnyAgeOffline() {
        // The first open has no cache, so it fetches from the server and stores the reply under
        // the request's MD5.
        ListView fetched = open();
        assertEquals(10, rows(fetched));
        BphcDB cache = new BphcDB(RuntimeEnvironment.getApplication());
        assertNotNull(cache.find(Str2MD5.MD5(LIST)));

        cache.update(Str2MD5.MD5(LIST), CACHED);
        age(29);
        // At 29 minutes the cached one-row reply is used with no fetch; at 30 the screen fetches
        // again and shows ten rows, so the limit is below thirty minutes.
        ListView fresh = open();
        assertEquals(1, rows(fresh));
        assertEquals("缓存的指南", text(fresh, 0, R.id.card_guide_item_text));

        age(30);
        assertEquals(10, rows(open()));

        cache.update(Str2MD5.MD5(LIST), CACHED);
        // A day-old entry would normally be refetched, but with no network it is still shown.
        age(24 * 60);
        offline();
        ListView stale = open();
        assertEquals(1, rows(stale));

        // Offline with nothing cached for the guide asked for.
        Screens.tap(stale, 0);
        assertEquals("服务网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aListScrolledWhileItsRefreshIsOnTheWayShowsNoRows() {
        ListView list = open();
        age(30);
        CountDownLatch replies = new CountDownLatch(1);
        // Wraps the server's own 3047 handler so that its reply waits on the latch, which keeps
        // the refresh pending while the test scrolls.
        Faults.wrap("3047", own -> body -> {
            replies.await();
            return own.handle(body);
        });
        View frame = list.getRootView().findViewById(R.id.business_guide_drag_layout);
        // Pulling the frame down 600 pixels on a thirty-minute-old cache starts a refresh request.
        Screens.pull(frame, 600);
        // The header closes; the finger then scrolls the list on before the reply is in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.pull(frame, -300);
        ShadowLooper.idleMainLooper();
        // While the held refresh is pending, the scrolled list has no child views.
        assertEquals(0, list.getChildCount());
        // Releasing the latch lets the held reply through, after which the list fills with all ten
        // rows.
        replies.countDown();
        waitFor(() -> rows(list) == 10);
    }
}
