package com.lorvonia.cardforbphc.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.EditPersonalInfoActivity;
import com.lorvonia.cardforbphc.activity.HomeActivity;
import com.lorvonia.cardforbphc.activity.LoginActivity;
import com.lorvonia.cardforbphc.activity.MyWalletUnBindActivity;
import com.lorvonia.cardforbphc.activity.SettingActivity;
import com.lorvonia.cardforbphc.bean.AccountBean;
import com.lorvonia.cardforbphc.testing.StubServerRule;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.variable.Gvariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Account;

@RunWith(RobolectricTestRunner.class)
public class UserTabTest {

    @Before
    public void server() {
        StubServerRule.server();
    }

    private HomeActivity openUserTab() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.channel_user_outer_container).performClick();
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static String started(HomeActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void loggedOutShowsTheLoginEntry() {
        HomeActivity home = openUserTab();
        assertEquals("未登录", ((TextView) home.findViewById(R.id.user_navigation_state)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_navigation_login).getVisibility());
        home.findViewById(R.id.user_navigation_login).performClick();
        assertEquals(LoginActivity.class.getName(), started(home));
        home.findViewById(R.id.user_navigation_setting).performClick();
        assertEquals(SettingActivity.class.getName(), started(home));
    }

    @Test
    public void loggedInShowsTheMobileAndOpensProfileAndWallet() {
        Account account = StubServerRule.server().accounts.login(
                StubServerRule.server().accounts.create("13900000901", "pw1234"));
        Application app = RuntimeEnvironment.getApplication();
        AccountUtil.login(app, account.mobile, account.token, account.batchNo, account.tdek, account.pik, account.mak);
        Gvariable.AccountBean = new AccountBean(account.registerDate, "0", "", "0", account.mobile, "", "");
        HomeActivity home = openUserTab();
        assertEquals("13900000901", ((TextView) home.findViewById(R.id.user_navigation_state)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.user_navigation_login).getVisibility());
        home.findViewById(R.id.user_navigation_state).performClick();
        assertEquals(EditPersonalInfoActivity.class.getName(), started(home));
        home.findViewById(R.id.user_navigation_wallet).performClick();
        StubServerRule.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(MyWalletUnBindActivity.class.getName(), started(home));
    }
}
