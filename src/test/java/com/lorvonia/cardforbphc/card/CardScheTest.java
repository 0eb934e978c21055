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

import static com.lorvonia.cardforbphc.card.CardTestSupport.click;
import static com.lorvonia.cardforbphc.card.CardTestSupport.text;
import static com.lorvonia.cardforbphc.card.CardTestSupport.toast;
import static com.lorvonia.cardforbphc.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;

/** Job 24: card-making progress (3011). */
@RunWith(RobolectricTestRunner.class)
public class CardScheTest {

    @Before
    public void setUp() {
        StubServerRule.server();
    }

    private static void query(CardScheActivity a, String name, String id) {
        ((EditText) a.findViewById(R.id.card_sche_query_name)).setText(name);
        ((EditText) a.findViewById(R.id.card_sche_query_id)).setText(id);
        click(a, R.id.card_sche_query_button);
    }

    private static boolean resultShown(CardScheActivity a) {
        return a.findViewById(R.id.card_sche_result_container).getVisibility() == View.VISIBLE;
    }

    private static int color(CardScheActivity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void showsTheStageOfAnApplication() {
        CardScheActivity a = Robolectric.buildActivity(CardScheActivity.class).setup().get();
        query(a, "王五", "110105199002020022");
        waitFor(() -> resultShown(a));
        assertEquals("2099-01-05", text(a, R.id.card_sche_result_apply_date));
        assertEquals("2099-01-12", text(a, R.id.card_sche_result_create_date));
        int done = a.getResources().getColor(R.color.ced5f4a);
        assertEquals(done, color(a, R.id.card_sche_result_apply_text));
        assertEquals(Color.WHITE, color(a, R.id.card_sche_result_create_text));
        assertEquals(a.getResources().getColor(R.color.c6e6e6e), color(a, R.id.card_sche_result_get_text));
    }

    @Test
    public void pastFetchDateNoRecordAndBadId() {
        CardScheActivity a = Robolectric.buildActivity(CardScheActivity.class).setup().get();
        // Fetched in 2015: a past fetch date shows the fetch stage as the current one.
        query(a, "张三", "110105194912310021");
        waitFor(() -> resultShown(a));
        assertEquals("2015-03-20", text(a, R.id.card_sche_result_get_date));
        assertEquals(Color.WHITE, color(a, R.id.card_sche_result_get_text));

        click(a, R.id.cardsche_top_back);
        query(a, "无名", "110105200001010012");
        waitFor(() -> "没有办卡申请记录".equals(toast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_sche_query_container).getVisibility());

        query(a, "王五", "12345");
        assertEquals("身份证号格式错误", toast());
    }
}
