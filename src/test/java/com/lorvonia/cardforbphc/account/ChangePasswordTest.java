/*
 * Checks ModifyRegisterPassActivity against the stub server. A successful change must log the user
 * out, clear the server-side token and leave only the new password working. Each bad input and a
 * wrong old password must be refused with its own toast, leaving the session untouched.
 */
package com.lorvonia.cardforbphc.account;

import static com.lorvonia.cardforbphc.account.AccountTestSupport.clickForToast;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.login;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.loginNew;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.startedClass;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.LoginActivity;
import com.lorvonia.cardforbphc.activity.ModifyRegisterPassActivity;
import com.lorvonia.cardforbphc.testing.StubServerRule;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Before
    public void setUp() {
        AccountTestSupport.reset();
    }

    /**
     * All three fields are written on every call, empty ones included, so text from an earlier
     * step never carries over.
     */
    private static void fill(ModifyRegisterPassActivity activity, String old, String fresh, String confirm) {
        type(activity, R.id.modify_register_pass_old_pass, old);
        type(activity, R.id.modify_register_pass_new_pass, fresh);
        type(activity, R.id.modify_register_pass_con_pass, confirm);
    }

    @Test
    public void changeLogsOutAndOnlyTheNewPasswordLogsIn() {
        String mobile = loginNew("oldpass1");
        ModifyRegisterPassActivity activity = Robolectric.buildActivity(ModifyRegisterPassActivity.class).setup().get();

        fill(activity, "oldpass1", "newpass1", "newpass1");
        activity.findViewById(R.id.modify_register_pass_modify_pass).performClick();
        // The screen finishes only after the server's reply has been handled, so waiting on
        // isFinishing covers both the request and the logout that follows.
        StubServerRule.waitFor(activity::isFinishing);

        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountUtil.isLogin(activity));
        // Once logged out, the screen sends the user on to LoginActivity.
        assertEquals(LoginActivity.class.getName(), startedClass(activity));
        assertNull(AccountTestSupport.server.accounts.find(mobile).token);
        // A refused login leaves LoginActivity open and an accepted one finishes it, so
        // isFinishing tells the two outcomes apart.
        assertFalse(login(mobile, "oldpass1").isFinishing());
        assertTrue(login(mobile, "newpass1").isFinishing());
    }

    @Test
    public void wrongOldPasswordAndBadInputAreRefused() {
        String mobile = loginNew("oldpass1");
        ModifyRegisterPassActivity activity = Robolectric.buildActivity(ModifyRegisterPassActivity.class).setup().get();

        // The first click has every field empty, and each later fill satisfies one more check. The
        // toasts therefore follow the screen's order: old password present and long enough, new
        // password long enough, confirmation present and equal, and only then the server's verdict
        // on the old password.
        assertEquals("原密码不能为空", clickForToast(activity, R.id.modify_register_pass_modify_pass));
        fill(activity, "old1", "newpass1", "newpass1");
        assertEquals("至少6位任意字符", clickForToast(activity, R.id.modify_register_pass_modify_pass));
        fill(activity, "oldpass1", "new1", "new1");
        assertEquals("至少6任意字符", clickForToast(activity, R.id.modify_register_pass_modify_pass));
        fill(activity, "oldpass1", "newpass1", "");
        assertEquals("确认码不能为空", clickForToast(activity, R.id.modify_register_pass_modify_pass));
        fill(activity, "oldpass1", "newpass1", "newpass2");
        assertEquals("两次密码输入不同", clickForToast(activity, R.id.modify_register_pass_modify_pass));
        fill(activity, "wrongpass", "newpass1", "newpass1");
        assertEquals("原密码错误", clickForToast(activity, R.id.modify_register_pass_modify_pass));

        // None of the refusals may close the screen or end the session.
        assertFalse(activity.isFinishing());
        assertTrue(AccountUtil.isLogin(activity));
        // The token stored on the device must still match the one the server holds for this
        // mobile.
        assertEquals(AccountUtil.getToken(activity), AccountTestSupport.server.accounts.find(mobile).token);
    }
}
