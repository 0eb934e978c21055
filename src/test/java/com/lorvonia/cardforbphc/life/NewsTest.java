/*
 * Robolectric tests of the news list and its detail screen, run against the stub server that
 * @Before starts before each test. The list first loads ten rows, and a scroll to the end adds
 * four more. A pull on the drag layout reloads the first ten, and a row tap starts the detail
 * screen with NEWS_ID in its intent. The second test uses Faults to make loads fail or return
 * changed replies. Each Faults answer is reset after settle, so only the load started in between
 * gets it, and the following pull or page shows that the list still loads.
 */
package com.lorvonia.cardforbphc.life;

import static com.lorvonia.cardforbphc.life.Screens.rows;
import static com.lorvonia.cardforbphc.life.Screens.text;
import static com.lorvonia.cardforbphc.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.CardNewsDetailsActivity;
import com.lorvonia.cardforbphc.activity.CardNewsInfoActivity;
import com.lorvonia.cardforbphc.testing.Faults;
import com.lorvonia.cardforbphc.testing.StubServerRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void server() {
        StubServerRule.server();
    }

    @Test
    public void newsPageOnScrollResetOnPullAndOpenTheirDetails() {
        CardNewsInfoActivity screen = Robolectric.setupActivity(CardNewsInfoActivity.class);
        ListView list = screen.findViewById(R.id.card_info_news_listview);
        // The first page arrives asynchronously, so waitFor polls until the adapter holds ten data
        // rows.
        waitFor(() -> rows(list) == 10);
        assertEquals("市民卡客户端全新上线", text(list, 0, R.id.item_card_news_title));
        assertEquals("市民卡客户端正式上线，支持余额查询、充值与网点查询。", text(list, 0, R.id.item_card_news_summary).trim());
        Screens.scrollToEnd(list);
        waitFor(() -> rows(list) == 14);
        // A second scroll to the end, once all fourteen rows are shown, must leave exactly one
        // footer and must not add another.
        Screens.scrollToEnd(list);
        assertEquals(1, list.getFooterViewsCount());

        // The list goes back to its top before the pull, and the looper is idled so the new
        // selection is laid out before the touches arrive.
        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        Screens.pull(screen.findViewById(R.id.card_info_news_drag_layout), 600);
        // The pull replaces the fourteen rows with the first page's ten rather than adding to
        // them.
        waitFor(() -> rows(list) == 10);

        Screens.tap(list, 3);
        Intent open = shadowOf(screen).getNextStartedActivity();
        // Row index 3 is the fourth news item, and its id, N004, travels to the detail screen as
        // the NEWS_ID extra.
        assertEquals("N004", open.getStringExtra("NEWS_ID"));
        // The detail activity is built from the captured intent, so it sees exactly the extras the
        // list put there.
        CardNewsDetailsActivity detail = Robolectric.buildActivity(CardNewsDetailsActivity.class, open).setup().get();
        TextView source = detail.findViewById(R.id.card_news_detail_news_subtitle);
        // The detail loads its own reply, so the test waits until the subtitle has text before it
        // reads the fields.
        waitFor(() -> source.getText().length() > 0);
        assertEquals("市民卡服务中心", source.getText().toString());
        assertEquals("新增十家合作商户", ((TextView) detail.findViewById(R.id.card_news_detail_news_title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.card_news_detail_news_content)).getText().toString()
                .contains("本月新增十家合作商户，持卡消费享折扣。"));
    }

    @Test
    public void aFailedLoadEndsItsPullOrPageAndTheNextOneWorks() {
        // The first load meets an error code; a pull then shows the news, one without a summary.
        Faults.answer("3015", "999999", "系统繁忙");
        CardNewsInfoActivity screen = Robolectric.setupActivity(CardNewsInfoActivity.class);
        ListView list = screen.findViewById(R.id.card_info_news_listview);
        View frame = screen.findViewById(R.id.card_info_news_drag_layout);
        StubServerRule.settle();
        Faults.reset();
        // The wrapper calls the normal handler and then removes SUMMARY from the first NEWS_LIST
        // entry, so row 0 has no summary.
        Faults.wrap("3015", own -> body -> {
            com.alibaba.fastjson.JSONObject reply = own.handle(body);
            reply.getJSONArray("NEWS_LIST").getJSONObject(0).remove("SUMMARY");
            return reply;
        });
        Screens.pull(frame, 600);
        waitFor(() -> rows(list) == 10);
        // A missing SUMMARY is bound as an empty string, and the row still shows.
        assertEquals("", text(list, 0, R.id.item_card_news_summary));

        // A page that meets an error code is asked again at the next scroll to the end.
        Faults.answer("3015", "999999", "系统繁忙");
        // This scroll's page request meets the error answer, and the reset comes after settle so
        // that only this request gets it.
        Screens.scrollToEnd(list);
        StubServerRule.settle();
        Faults.reset();
        // A second scroll asks for the same page again. Growing from 10 to 14 rows shows that the
        // failed page neither was counted nor blocked later paging.
        Screens.scrollToEnd(list);
        waitFor(() -> rows(list) == 14);

        // A pull that meets an error page closes its header, so the next pull refreshes.
        list.setSelection(0);
        // Advances the main looper's clock by two seconds, so delayed main-thread work that
        // earlier loads queued has run before the pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Faults.plainTextErrors();
        Screens.pull(frame, 600);
        StubServerRule.settle();
        Faults.reset();
        // The clock is advanced again after the failed pull, so this pull starts from a list whose
        // header has closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.pull(frame, 600);
        waitFor(() -> rows(list) == 10);
    }
}
