/*
 * Robolectric tests of the outlet screens against the stub server. They cover the outlet list,
 * which pages five at a time and is narrowed by the type, service and area filters, as well as
 * keyword search, the outlet detail with its business rows and call confirm, and the nearby-bus
 * list. They also cover how the list and detail screens handle a reply that lacks a field, a page
 * past the end, or a plain-text error. Gvariable.location is static state shared by all tests, so
 * a test that sets it clears it again, and Faults replies are set before the screen that should
 * meet them is built.
 */
package com.lorvonia.cardforbphc.life;

import static com.lorvonia.cardforbphc.life.Screens.rows;
import static com.lorvonia.cardforbphc.life.Screens.text;
import static com.lorvonia.cardforbphc.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.baidu.location.BDLocation;
import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.AroundBusActivity;
import com.lorvonia.cardforbphc.activity.BranActivity;
import com.lorvonia.cardforbphc.activity.BranDetialActivity;
import com.lorvonia.cardforbphc.activity.SearchBranActivity;
import com.lorvonia.cardforbphc.bean.BranchBean;
import com.lorvonia.cardforbphc.testing.Faults;
import com.lorvonia.cardforbphc.testing.StubServerRule;
import com.lorvonia.cardforbphc.variable.Gvariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OutletsTest {

    @Before
    public void server() {
        StubServerRule.server();
    }

    /**
     * Opens one filter by clicking its header view, then taps the given row of the shared
     * condition list that the click shows.
     */
    private static void pick(BranActivity screen, int filter, int position) {
        screen.findViewById(filter).performClick();
        Screens.tap((ListView) screen.findViewById(R.id.bran_condition_filter), position);
    }

    @Test
    public void outletsComeFiveAPageAndTheFiltersNarrowThem() {
        // located in one district, 全市 still lists the whole city's twelve
        Gvariable.location = new BDLocation();
        // Gives the shared location a district before the screen starts, so the list starts with a
        // district known.
        Gvariable.location.setDistrict("东城区");
        BranActivity screen = Robolectric.setupActivity(BranActivity.class);
        waitFor(() -> rows((ListView) screen.findViewById(R.id.bran_list)) >= 5);
        ListView list = screen.findViewById(R.id.bran_list);
        // The first wait only needs five rows. The remainder check then shows the first load came
        // in whole pages of five.
        assertEquals(0, rows(list) % 5);
        // With twelve outlets the pages give 5, then 10, then 12, since the third page carries
        // only two.
        Screens.scrollToEnd(list);
        waitFor(() -> rows(list) == 10);
        Screens.scrollToEnd(list);
        waitFor(() -> rows(list) == 12);
        // A scroll past the last page sends one more request, settle lets it finish, and a further
        // scroll must still leave twelve rows.
        Screens.scrollToEnd(list);
        StubServerRule.settle();
        Screens.scrollToEnd(list);
        assertEquals(12, rows(list));
        // Past the last page the list ends with the "all loaded" footer.
        TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("已全部加载", footer.getText().toString());

        // Self-service outlets (BRANCH_TYPE 23), then those of them that top up, then in one area.
        pick(screen, R.id.bran_outlet_type, 3);
        waitFor(() -> rows((ListView) screen.findViewById(R.id.bran_list)) == 3);
        ListView selfService = screen.findViewById(R.id.bran_list);
        assertEquals("类型：自助网点", text(selfService, 0, R.id.item_bran_type));
        // Row 2 of the service filter keeps all three self-service outlets, so the count stays at
        // 3 after settle, not after a wait.
        pick(screen, R.id.bran_servie_type, 2);
        StubServerRule.settle();
        assertEquals(3, rows((ListView) screen.findViewById(R.id.bran_list)));
        // Row 1 of the area filter leaves one outlet, and the area header then reads 东城区.
        pick(screen, R.id.bran_city_proper, 1);
        waitFor(() -> rows((ListView) screen.findViewById(R.id.bran_list)) == 1);
        assertEquals("东城地铁站自助网点", text((ListView) screen.findViewById(R.id.bran_list), 0, R.id.item_bran_name));
        assertEquals("东城区", ((TextView) screen.findViewById(R.id.bran_city_proper_tv)).getText().toString());
        // No self-service outlet reports a loss: the blank view.
        pick(screen, R.id.bran_servie_type, 3);
        StubServerRule.settle();
        ViewAnimator switcher = screen.findViewById(R.id.bran_switcher);
        assertEquals(3, switcher.getDisplayedChild());
        // Clears the static location so later tests don't start with this district.
        Gvariable.location = null;
    }

    @Test
    public void searchListsTheOutletsByName() {
        BranActivity outlets = Robolectric.setupActivity(BranActivity.class);
        // The search box on the list screen is only a link. Clicking it starts SearchBranActivity
        // instead of searching in place.
        outlets.findViewById(R.id.bran_search_keyword).performClick();
        Intent search = shadowOf(outlets).getNextStartedActivity();
        assertEquals(SearchBranActivity.class.getName(), search.getComponent().getClassName());

        SearchBranActivity screen = Robolectric.buildActivity(SearchBranActivity.class, search).setup().get();
        ((EditText) screen.findViewById(R.id.search_bran_keyword)).setText("营业");
        // The result list may not exist until results arrive, so the wait checks for null before
        // it counts rows.
        waitFor(() -> screen.findViewById(R.id.bran_list) != null
                && rows((ListView) screen.findViewById(R.id.bran_list)) == 4);
        ListView list = screen.findViewById(R.id.bran_list);
        // Each of the four rows must have the typed text inside 营业网点 in its name.
        for (int i = 0; i < 4; i++) {
            assertTrue(text(list, i, R.id.item_bran_name).contains("营业网点"));
        }
    }

    @Test
    public void detailsShowTheOutletAndCallAfterTheConfirm() {
        BranActivity outlets = Robolectric.setupActivity(BranActivity.class);
        // The tap needs row 0 bound, so the test first waits for the first page.
        waitFor(() -> rows((ListView) outlets.findViewById(R.id.bran_list)) >= 5);
        Screens.tap(outlets.findViewById(R.id.bran_list), 0);
        Intent open = shadowOf(outlets).getNextStartedActivity();
        // The tapped row's BranchBean is passed whole as the Serializable extra "bean", and its
        // number is B001.
        assertEquals("B001", ((BranchBean) open.getSerializableExtra("bean")).getNo());

        BranDetialActivity screen = Robolectric.buildActivity(BranDetialActivity.class, open).setup().get();
        ViewAnimator switcher = screen.findViewById(R.id.bran_detial_switcher);
        // Child 1 of the detail switcher is the loaded view, and the test waits for it before
        // reading any field.
        waitFor(() -> switcher.getDisplayedChild() == 1);
        assertEquals("市民卡服务中心（东城总店）", ((TextView) screen.findViewById(R.id.bran_detial_name)).getText().toString());
        assertEquals("自有网点", ((TextView) screen.findViewById(R.id.bran_detial_type)).getText().toString());
        assertEquals("周一至周日", ((TextView) screen.findViewById(R.id.bran_detial_time_weekday)).getText().toString());
        assertEquals("13:30-17:30", ((TextView) screen.findViewById(R.id.bran_detial_time_pm)).getText().toString());
        // Seven business types make three rows of three.
        LinearLayout business = screen.findViewById(R.id.brans_support_business);
        // Business types are laid out three to a row, so seven types make rows of 3, 3 and 1.
        // Child 2 is the last row, and its first text is the seventh type.
        assertEquals(3, business.getChildCount());
        assertEquals("查询", ((TextView) business.getChildAt(2).findViewById(R.id.business_type_item_text_first)).getText().toString());

        // Tapping the phone only opens a confirm dialog. Screens.confirm returns its title, the
        // number, and presses the positive button.
        screen.findViewById(R.id.bran_detial_tell).performClick();
        assertEquals("555-0001", Screens.confirm());
        Intent call = shadowOf(screen).getNextStartedActivity();
        // The call intent is ACTION_CALL, so it dials at once, and its data is the number as a
        // tel: URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:555-0001"), call.getData());
    }

    @Test
    public void nearbyBusesOfAnOutletOrNone() {
        // The detail is built straight from an intent holding a bean with number B001, without
        // going through the list screen.
        Intent detail = new Intent().putExtra("bean", new BranchBean("", "21", "B001", "", ""));
        BranDetialActivity outlet = Robolectric.buildActivity(BranDetialActivity.class, detail).setup().get();
        outlet.findViewById(R.id.bran_detial_bus).performClick();
        Intent open = shadowOf(outlet).getNextStartedActivity();
        // The bus screen gets only the outlet number, as the BRANCH_NO string extra.
        assertEquals("B001", open.getStringExtra("BRANCH_NO"));

        AroundBusActivity screen = Robolectric.buildActivity(AroundBusActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.around_bus_list);
        waitFor(() -> rows(list) == 3);
        assertEquals("12路", text(list, 0, R.id.bus_list_name));
        assertEquals("湖滨路口站", text(list, 0, R.id.bus_list_station));
        assertEquals(View.GONE, screen.findViewById(R.id.around_no_bus).getVisibility());

        // For B005 the server has no buses. Settle and an idle let the reply be handled, and then
        // the empty-state view shows while the list is hidden.
        AroundBusActivity none = Robolectric.buildActivity(AroundBusActivity.class,
                new Intent().putExtra("BRANCH_NO", "B005")).setup().get();
        StubServerRule.settle();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, none.findViewById(R.id.around_no_bus).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.around_bus_list).getVisibility());
    }

    @Test
    public void eachOutletListPagesOnItsOwnToItsEnd() {
        // This server answers a page past the last with success and no rows.
        Faults.wrap("3006", own -> body -> {
            try {
                return own.handle(body);
            } catch (StubServer.Reply none) {
                return com.alibaba.fastjson.JSON.parseObject("{\"RTN_CODE\":\"000000\",\"BRANCH_LIST\":[]}");
            }
        });
        BranActivity outlets = Robolectric.setupActivity(BranActivity.class);
        ListView list = outlets.findViewById(R.id.bran_list);
        waitFor(() -> rows(list) >= 5);
        Screens.scrollToEnd(list);
        waitFor(() -> rows(list) == 10);

        // A search lists its own outlets meanwhile.
        outlets.findViewById(R.id.bran_search_keyword).performClick();
        SearchBranActivity search = Robolectric.buildActivity(SearchBranActivity.class,
                shadowOf(outlets).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_bran_keyword)).setText("营业");
        waitFor(() -> search.findViewById(R.id.bran_list) != null
                && rows((ListView) search.findViewById(R.id.bran_list)) == 4);
        StubServerRule.settle();

        // After the search, scrolling the first list goes on to its third page, 12 rows. The empty
        // fourth page then leaves twelve rows and the "all loaded" footer.
        Screens.scrollToEnd(list);
        waitFor(() -> rows(list) == 12);
        Screens.scrollToEnd(list);
        StubServerRule.settle();
        Screens.scrollToEnd(list);
        assertEquals(12, rows(list));
        TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("已全部加载", footer.getText().toString());
    }

    @Test
    public void detailsShowTheFailureViewForAReplyWithoutAFieldOrNotJson() {
        Intent open = new Intent().putExtra("bean", new BranchBean("", "21", "B001", "", ""));
        // The detail reply loses CONTACT_PHONE, and the screen then shows switcher child 2, the
        // failure view, rather than the loaded one.
        Faults.wrap("3007", own -> body -> {
            com.alibaba.fastjson.JSONObject reply = own.handle(body);
            reply.remove("CONTACT_PHONE");
            return reply;
        });
        ViewAnimator noPhone = Robolectric.buildActivity(BranDetialActivity.class, open).setup().get()
                .findViewById(R.id.bran_detial_switcher);
        waitFor(() -> noPhone.getDisplayedChild() == 2);

        // A reply that is not JSON at all leads to the same failure child for a second detail
        // screen built from the same intent.
        Faults.plainTextErrors();
        ViewAnimator errorPage = Robolectric.buildActivity(BranDetialActivity.class, open).setup().get()
                .findViewById(R.id.bran_detial_switcher);
        waitFor(() -> errorPage.getDisplayedChild() == 2);
    }
}
