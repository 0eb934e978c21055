/*
 * Checks that the lost-card help screen's location icon closes the help screen and leaves
 * HomeActivity on the outlets tab. HomeActivity is started and pushed to the background before the
 * help screen opens, as it would be under a real back stack. The tab is then read from the static
 * HomeActivity.mCurTabId once the home screen is resumed.
 */
package com.lorvonia.cardforbphc.card;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.CardLostIntroActivity;
import com.lorvonia.cardforbphc.activity.HomeActivity;
import com.lorvonia.cardforbphc.testing.StubServerRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.lorvonia.cardforbphc.card.CardTestSupport.click;
import static com.lorvonia.cardforbphc.card.CardTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Loss-report help; its location icon sends HomeActivity to the outlets tab. */
@RunWith(RobolectricTestRunner.class)
public class CardLostIntroTest {

    @Before
    public void setUp() {
        // Every test needs the stub server in place before any activity is built, because screens
        // may send requests while they are set up.
        StubServerRule.server();
    }

    @Test
    public void locationIconSwitchesHomeToTheOutletsTab() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Lets the home screen's start-up requests finish before it is paused, so no late reply
        // lands while the help screen is in front.
        StubServerRule.settle();
        // Pausing and stopping puts the home screen in the background, so that restart and resume
        // below run its return path.
        home.pause().stop();

        CardLostIntroActivity intro = Robolectric.buildActivity(CardLostIntroActivity.class).setup().get();
        assertTrue(text(intro, R.id.lost_intro_detail).contains("临时挂失有效期为：5天"));
        // The click must finish the help screen; the tab change only shows up once the home screen
        // comes back.
        click(intro, R.id.lost_intro_location);
        assertTrue(intro.isFinishing());
        StubServerRule.settle();

        // mCurTabId is static, so the assertion reads whatever tab the resumed home screen last
        // selected, not state held by this controller.
        home.restart().resume();
        StubServerRule.settle();
        assertEquals(R.id.channel_bran_outer_container, HomeActivity.mCurTabId);
    }
}
