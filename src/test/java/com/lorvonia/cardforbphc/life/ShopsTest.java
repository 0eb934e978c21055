/*
 * Robolectric tests of the shop list and detail screens against the stub server. A simulated GPS
 * position in LocationManager places the user. The tests then check paging by ten, then four, and
 * the distance sort and its distance text. They also check the area filter, keyword search sent by
 * the keyboard action, the empty view, and the shop detail with its call confirm. The last two
 * tests cover a distance sort chosen before any position exists, and whether later pages keep the
 * REGION of the first. The later one wraps the stub's list handler with Faults to record each
 * request and empty every page after the first.
 */
package com.lorvonia.cardforbphc.life;

import static com.lorvonia.cardforbphc.life.Screens.rows;
import static com.lorvonia.cardforbphc.life.Screens.text;
import static com.lorvonia.cardforbphc.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.baidu.location.BDLocation;
import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.ShopDetailActivity;
import com.lorvonia.cardforbphc.activity.ShopStoresActivity;
import com.lorvonia.cardforbphc.testing.Faults;
import com.lorvonia.cardforbphc.testing.StubServerRule;
import com.lorvonia.cardforbphc.variable.Gvariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

    @Before
    public void server() {
        StubServerRule.server();
    }

    /** GPS on, at the given place (WGS84 as LocationManager reports it). */
    private static void locate(double longitude, double latitude) {
        // The shadow LocationManager enables GPS first and then reports a Location with the
        // current time, so the screen's location code gets a recent position.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * Opens a filter by clicking its container, then taps a row of the condition list that opens.
     */
    private static void pick(ShopStoresActivity screen, int filter, int position) {
        screen.findViewById(filter).performClick();
        Screens.tap((ListView) screen.findViewById(R.id.shop_stores_condition_filter), position);
    }

    @Test
    public void shopsByLocationKeywordAreaAndDistance() {
        locate(116.2861, 39.8582);
        ShopStoresActivity screen = Robolectric.setupActivity(ShopStoresActivity.class);
        ListView list = screen.findViewById(R.id.shop_stores_location_listview);
        // Ten shops make the first page, and the scroll to the end brings the other four.
        waitFor(() -> rows(list) == 10);
        Screens.scrollToEnd(list);
        waitFor(() -> rows(list) == 14);
        assertEquals("悦来茶餐厅", text(list, 0, R.id.item_shop_message_name));

        // Nearest first, the distance from the reported place as the server words it.
        pick(screen, R.id.shop_stores_sort_container, 1);
        waitFor(() -> text(list, 0, R.id.item_shop_message_name).equals("丰台咖啡馆"));
        // its first page fills the screen, so the second follows; the next filter waits for it
        waitFor(() -> rows(list) == 14);
        assertEquals("距离最近", ((TextView) screen.findViewById(R.id.shop_stores_sort_text)).getText().toString());
        // Near shops show whole metres, such as 350m, and farther ones show kilometres with one
        // decimal, such as 1.2km, as row 9 does here.
        assertTrue(text(list, 0, R.id.item_shop_message_distance).matches("\\d+m"));
        assertTrue(text(list, 9, R.id.item_shop_message_distance).matches("\\d+\\.\\dkm"));

        // Area row 1 narrows the list to three shops whose addresses start with 东城区.
        pick(screen, R.id.shop_stores_area_container, 1);
        waitFor(() -> rows(list) == 3);
        assertTrue(text(list, 0, R.id.item_shop_message_address).startsWith("地址：东城区"));

        EditText keyword = screen.findViewById(R.id.shop_search_edittext);
        keyword.setText("书店");
        // The search is sent by the keyboard's send action on the field, not by typing alone.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> rows(list) == 1);
        assertEquals("东城书店", text(list, 0, R.id.item_shop_message_name));

        // Nothing matches: the blank view.
        keyword.setText("花店");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ViewAnimator switcher = screen.findViewById(R.id.shop_stores_switcher);
        // With no match the switcher shows child 3, the blank view, instead of an empty list.
        waitFor(() -> switcher.getDisplayedChild() == 3);
    }

    @Test
    public void aShopTapShowsItsDetailsAndCallsAfterTheConfirm() {
        locate(116.4161, 39.9281);
        ShopStoresActivity stores = Robolectric.setupActivity(ShopStoresActivity.class);
        ListView list = stores.findViewById(R.id.shop_stores_location_listview);
        waitFor(() -> rows(list) == 10);
        Screens.tap(list, 2);
        // The tap does not start the detail at once, so the test waits until an intent is queued
        // before it takes it.
        waitFor(() -> shadowOf(stores).peekNextStartedActivity() != null);
        Intent open = shadowOf(stores).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), open.getComponent().getClassName());

        ShopDetailActivity screen = Robolectric.buildActivity(ShopDetailActivity.class, open).setup().get();
        assertEquals("东城书店", ((TextView) screen.findViewById(R.id.shop_detail_message_name)).getText().toString());
        assertEquals("555-0203", ((TextView) screen.findViewById(R.id.shop_detail_message_phone)).getText().toString());
        assertEquals("图书文具，市民卡会员满百减十。",
                ((TextView) screen.findViewById(R.id.shop_detail_message_description)).getText().toString());
        // The detail's distance ends in m, which fits the position set by locate.
        assertTrue(((TextView) screen.findViewById(R.id.shop_detail_message_distance)).getText().toString().endsWith("m"));

        // As on the outlet detail, the phone tap only confirms, and the call starts after the
        // positive button.
        screen.findViewById(R.id.shop_detail_message_phone).performClick();
        assertEquals("555-0203", Screens.confirm());
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:555-0203"), call.getData());
    }

    @Test
    public void distanceSortBeforeAnyFixListsTheShops() {
        // GPS on, no fix yet, the shared location cleared.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is on but no Location is reported, and the shared location is null. Sorting by
        // distance then still has to list the first ten shops.
        Gvariable.location = null;
        ShopStoresActivity screen = Robolectric.setupActivity(ShopStoresActivity.class);
        pick(screen, R.id.shop_stores_sort_container, 1);
        ListView list = screen.findViewById(R.id.shop_stores_location_listview);
        waitFor(() -> rows(list) == 10);
    }

    @Test
    public void laterPagesKeepTheFirstPagesDistrictAndAnEmptyPageEndsTheList() {
        // This server holds ten shops; each request's REGION is noted.
        List<String> regions = new CopyOnWriteArrayList<>();
        // Each request's REGION goes into a thread-safe list, since requests may run off the test
        // thread. Every page but "1" gets an empty MCT_LIST, so ten shops fill exactly one page.
        Faults.wrap("3034", own -> body -> {
            regions.add(body.getString("REGION"));
            com.alibaba.fastjson.JSONObject reply = own.handle(body);
            if (!"1".equals(body.getString("PAGE"))) {
                reply.put("MCT_LIST", new com.alibaba.fastjson.JSONArray());
            }
            return reply;
        });
        locate(116.4161, 39.9281);
        ShopStoresActivity screen = Robolectric.setupActivity(ShopStoresActivity.class);
        ListView list = screen.findViewById(R.id.shop_stores_location_listview);
        waitFor(() -> rows(list) == 10);

        // 默认排序 drops the district; the location SDK's next fix, in a district, leaves page
        // two without one.
        pick(screen, R.id.shop_stores_sort_container, 0);
        // The first load and the re-sort for 默认排序 make two requests. The wait needs both and ten
        // rows again.
        waitFor(() -> regions.size() == 2 && rows(list) == 10);
        BDLocation fix = new BDLocation();
        fix.setDistrict("东城区");
        // A location with a district is handed straight to the screen's inner listener, as the
        // location SDK would deliver it.
        screen.new MyLocationListener().onReceiveLocation(fix);
        Screens.scrollToEnd(list);
        // The scroll asks for page two, the third request, and settle lets its empty reply be
        // handled.
        waitFor(() -> regions.size() == 3);
        StubServerRule.settle();
        Screens.scrollToEnd(list);
        // All three REGION values are empty strings, so page two kept the first page's empty
        // district despite the new location.
        assertEquals("[, , ]", regions.toString());
        // The empty second page adds nothing, so ten rows remain and the list ends with the "all
        // loaded" footer.
        assertEquals(10, rows(list));
        TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("已全部加载", footer.getText().toString());
    }
}
