/*
 * Checks the card-making progress query: a holder's name and ID number are sent, and the result
 * pane shows the application, making and fetch stages. Each stage has a date and a label colour.
 * The system back key, the title bar's back button and the error toasts return to or keep the
 * query pane. The query relies on holders the stub server already has on record as well as cards
 * added by the test.
 */
package com.lorvonia.cardforbphc.card;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.CardScheActivity;
import com.lorvonia.cardforbphc.testing.StubServerRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.Card;

import static com.lorvonia.cardforbphc.card.CardTestSupport.click;
import static com.lorvonia.cardforbphc.card.CardTestSupport.freshCard;
import static com.lorvonia.cardforbphc.card.CardTestSupport.text;
import static com.lorvonia.cardforbphc.card.CardTestSupport.toast;
import static com.lorvonia.cardforbphc.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Card-making progress (3011). */
@RunWith(RobolectricTestRunner.class)
public class CardScheTest {

    @Before
    public void setUp() {
        StubServerRule.server();
    }

    /**
     * Fills both fields and presses the query button; the reply is asynchronous, except for the
     * local ID format check.
     */
    private static void query(CardScheActivity a, String name, String id) {
        ((EditText) a.findViewById(R.id.card_sche_query_name)).setText(name);
        ((EditText) a.findViewById(R.id.card_sche_query_id)).setText(id);
        click(a, R.id.card_sche_query_button);
    }

    private static boolean resultShown(CardScheActivity a) {
        return a.findViewById(R.id.card_sche_result_container).getVisibility() == View.VISIBLE;
    }

    /**
     * Stage labels are told apart by their current text colour, so assertions compare resolved
     * colour values.
     */
    private static int color(CardScheActivity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void showsTheStageOfAnApplication() {
        // A card only at the first stage: it has an application date and empty making and fetch
        // dates.
        Card applied = freshCard("韩一", "110105199003030033", "123456");
        applied.currentStatus = "1";
        applied.applyDate = "2099-02-01";
        applied.makeDate = "";
        applied.fetchDate = "";
        CardScheActivity a = Robolectric.buildActivity(CardScheActivity.class).setup().get();
        query(a, "韩一", "110105199003030033");
        waitFor(() -> resultShown(a));
        // With no fetch date, the fetch icon stays hidden but keeps its space (INVISIBLE, not
        // GONE).
        assertEquals(View.INVISIBLE, a.findViewById(R.id.card_sche_result_get_icon).getVisibility());
        // The system back key goes back to the query page, as the title bar's back does.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_sche_query_container).getVisibility());

        // This holder is one the stub server already has on record, not one added by the test.
        query(a, "王五", "110105199002020022");
        waitFor(() -> resultShown(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_sche_result_get_icon).getVisibility());
        // Guards that the ID number sent in the query never reaches log output.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> String.valueOf(l.msg).contains("110105199002020022")));
        assertEquals("2099-01-05", text(a, R.id.card_sche_result_apply_date));
        assertEquals("2099-01-12", text(a, R.id.card_sche_result_create_date));
        // Three different colours are expected: the done colour for the application stage, white
        // for the making stage and another colour for the fetch stage.
        int done = a.getResources().getColor(R.color.ced5f4a);
        assertEquals(done, color(a, R.id.card_sche_result_apply_text));
        assertEquals(Color.WHITE, color(a, R.id.card_sche_result_create_text));
        assertEquals(a.getResources().getColor(R.color.c6e6e6e), color(a, R.id.card_sche_result_get_text));
    }

    @Test
    public void pastFetchDateNoRecordAndBadId() {
        CardScheActivity a = Robolectric.buildActivity(CardScheActivity.class).setup().get();
        // Fetched in 2015: a past fetch date shows every stage done.
        query(a, "张三", "110105194912310021");
        waitFor(() -> resultShown(a));
        assertEquals("2015-03-20", text(a, R.id.card_sche_result_get_date));
        assertEquals(a.getResources().getColor(R.color.ced5f4a), color(a, R.id.card_sche_result_get_text));

        click(a, R.id.cardsche_top_back);
        query(a, "无名", "110105200001010012");
        // A holder with no application gets a toast, and the screen stays on the query pane.
        waitFor(() -> "没有办卡申请记录".equals(toast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_sche_query_container).getVisibility());

        query(a, "王五", "12345");
        // Asserted without waiting: an ID of the wrong length is rejected on the device, before
        // any request.
        assertEquals("身份证号格式错误", toast());
    }
}
