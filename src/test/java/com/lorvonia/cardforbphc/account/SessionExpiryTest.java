/*
 * Checks how the app behaves once its saved token has been ended on the stub server. The first
 * test triggers the recharge tile's token check on the home screen and expects a relogin dialog,
 * cleared login state and a way back to the login screen. The second test logs out from settings
 * with a token the server no longer holds and expects a quiet logout with no dialog. Each test
 * starts from a new account that loginNew logs in after reset.
 */
package com.lorvonia.cardforbphc.account;

import static com.lorvonia.cardforbphc.account.AccountTestSupport.dialog;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.dialogTitle;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.loginNew;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.HomeActivity;
import com.lorvonia.cardforbphc.activity.LoginActivity;
import com.lorvonia.cardforbphc.activity.SettingActivity;
import com.lorvonia.cardforbphc.testing.StubServerRule;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.account.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Account;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    private StubServer server;

    @Before
    public void setUp() {
        AccountTestSupport.reset();
        server = AccountTestSupport.server;
    }

    @Test
    public void anEndedTokenAtAGateLogsOutAndOffersToLogInAgain() {
        String mobile = loginNew("secret1");
        // a login elsewhere: the server issues a new token and this one ends
        server.accounts.login(server.accounts.find(mobile));
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        // the recharge tile's gate asks 3017 first; its reply must not run on into the gate
        activity.findViewById(R.id.home_card_reharge_imageview).performClick();

        // The dialog is taken first, and settle then lets the remaining background work finish, so
        // the checks below see the final state and not one in the middle of the reply.
        Dialog expired = dialog();
        StubServerRule.settle();
        assertEquals("登录已过期，请重新登录", dialogTitle(expired));
        // The local session is fully cleared: isLogin is false, the token is null and the saved
        // logininfo reply is gone.
        assertFalse(AccountUtil.isLogin(activity));
        assertNull(AccountUtil.getToken(activity));
        assertNull(SPUtil.getString(activity, "Account", "logininfo", null));
        // The dialog's negative button is the one that leads to the login screen.
        expired.findViewById(R.id.btn_neg).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void logoutWithAnEndedTokenShowsNoReloginDialog() {
        String mobile = loginNew("secret1");
        Account account = server.accounts.find(mobile);
        // With the server account's token cleared, the token the app still holds is no longer
        // recognised.
        account.token = null;
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.setting_exit).performClick();

        // 3020 answers 112031, which logout takes as done: the saved replies go, no dialog opens
        StubServerRule.waitFor(() -> SPUtil.getString(activity, "Account", "logininfo", null) == null);
        // settle runs before the dialog check, so a dialog that opened late would still be caught.
        StubServerRule.settle();
        assertNull(ShadowDialog.getLatestDialog());
        // The saved accountinfo reply is removed along with logininfo, and the screen finishes.
        assertNull(SPUtil.getString(activity, "Account", "accountinfo", null));
        assertTrue(activity.isFinishing());
    }
}
