package com.lorvonia.cardforbphc.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.CardNewsDetailsActivity;
import com.lorvonia.cardforbphc.activity.HomeActivity;
import com.lorvonia.cardforbphc.activity.SplashActivity;
import com.lorvonia.cardforbphc.testing.StubServerRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void server() {
        StubServerRule.server();
    }

    @Test
    public void splashShowsTheExpiryToastAndStays() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        StubServerRule.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("测试版已过期!", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void theBottomBarSwitchesTheFourTabs() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        TextView title = home.findViewById(R.id.channel_title_inner_text);
        assertEquals("home", tabs.getCurrentTabTag());
        int[] bar = {R.id.channel_card_outer_container, R.id.channel_bran_outer_container,
                R.id.channel_user_outer_container, R.id.channel_home_outer_container};
        String[] tags = {"card", "bran", "user", "home"};
        int[] titles = {R.string.card, R.string.bran, R.string.user, R.string.home};
        int[] texts = {R.id.channel_card_inner_text, R.id.channel_bran_inner_text,
                R.id.channel_user_inner_text, R.id.channel_home_inner_text};
        for (int i = 0; i < bar.length; i++) {
            home.findViewById(bar[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(tags[i], tabs.getCurrentTabTag());
            assertEquals(home.getString(titles[i]), title.getText().toString());
            assertEquals(home.getResources().getColor(R.color.cf3614d),
                    ((TextView) home.findViewById(texts[i])).getCurrentTextColor());
            assertNotNull(home.getSupportFragmentManager().findFragmentByTag(tags[i]));
        }
        assertEquals(home.getResources().getColor(R.color.c8c8c8c),
                ((TextView) home.findViewById(R.id.channel_card_inner_text)).getCurrentTextColor());
    }

    @Test
    public void theTabBroadcastsOpenTheirTabsEachTimeHomeComesBack() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        String[] actions = {"CARD_SERVICE_CHANGE_TAB", "CARD_LOST_CHANGE_TAB"};
        String[] tags = {"card", "bran"};
        for (int i = 0; i < actions.length; i++) {
            controller.pause().stop();
            home.sendBroadcast(new Intent(actions[i]));
            ShadowLooper.idleMainLooper();
            controller.restart().resume();
            ShadowLooper.idleMainLooper();
            assertEquals(tags[i], tabs.getCurrentTabTag());
        }
        home.sendBroadcast(new Intent("HOME_ACTIVITY_CHANGE_TO_MYSELF"));
        ShadowLooper.idleMainLooper();
        assertEquals("user", tabs.getCurrentTabTag());
    }

    @Test
    public void theBannerShowsPushedNewsAndOpensThePageShown() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ViewPager pager = home.findViewById(R.id.viewpager);
        StubServerRule.settle();
        com.alibaba.fastjson.JSONArray pushed = StubServerRule.server().dispatch("3015",
                com.alibaba.fastjson.JSON.parseObject("{\"ROWS\":\"3\",\"PAGE\":\"0\",\"IS_PUSHED\":\"1\"}"))
                .getJSONArray("NEWS_LIST");
        // The first page shown is image 0: a tap opens the first pushed news, not the last.
        String shown = pushed.getJSONObject(0).getString("NEWS_ID");
        android.view.View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.view.View child = pager.getChildAt(i);
            if (pager.getAdapter().isViewFromObject(child, child)
                    && child.getLeft() - pager.getScrollX() == 0) {
                page = child;
            }
        }
        assertNotNull(page);
        page.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CardNewsDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(shown, next.getStringExtra("NEWS_ID"));

        // swiped on, the next page loads its news picture (purple), not the placeholder (blue)
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        StubServerRule.waitFor(() -> java.util.stream.IntStream.range(0, pager.getChildCount()).anyMatch(i -> {
            Drawable picture = ((ImageView) pager.getChildAt(i)).getDrawable();
            return picture instanceof BitmapDrawable
                    && Color.red(((BitmapDrawable) picture).getBitmap().getPixel(1, 1)) > 0x70;
        }));
    }
}
