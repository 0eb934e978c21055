/*
 * Drives the three-step registration screen in Robolectric against the stub server. The first test
 * enters from the login screen, opens the agreement, gets an SMS code, confirms it, sets a
 * password and then logs in with the new account. The second test checks what each step refuses,
 * and that an error reply hides the loading overlay. Both tests read progress from the
 * ViewAnimator's displayed child and read the code the stub server stored, so they wait with
 * StubServerRule.waitFor instead of expecting replies at once. setUp resets the shared
 * AccountTestSupport state before every test.
 */
package com.lorvonia.cardforbphc.account;

import static com.lorvonia.cardforbphc.account.AccountTestSupport.clickForToast;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.dialog;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.dialogTitle;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.freshMobile;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.login;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.startedClass;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.text;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ViewAnimator;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.LoginActivity;
import com.lorvonia.cardforbphc.activity.RegAgreementActivity;
import com.lorvonia.cardforbphc.activity.RegisterActivity;
import com.lorvonia.cardforbphc.testing.Faults;
import com.lorvonia.cardforbphc.testing.StubServerRule;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * The shared StubServer held by AccountTestSupport, copied here in setUp once reset has run.
     */
    private StubServer server;

    @Before
    public void setUp() {
        AccountTestSupport.reset();
        // Read after reset, so the field holds whatever server reset leaves in
        // AccountTestSupport.server.
        server = AccountTestSupport.server;
    }

    /**
     * Index of the visible register_switcher child: 0 is the phone step, 1 the SMS code step and 2
     * the password step, as the tests below move through them.
     */
    private static int step(RegisterActivity activity) {
        return ((ViewAnimator) activity.findViewById(R.id.register_switcher)).getDisplayedChild();
    }

    @Test
    public void registerFromLoginWithTheAgreementThenLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        // The register button only records a started activity, so the test checks its target and
        // then builds RegisterActivity from that same intent, which keeps any extras it carries.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();

        activity.findViewById(R.id.register_agreement).performClick();
        assertEquals(RegAgreementActivity.class.getName(), startedClass(activity));
        // The agreement click is only recorded as well, so the test builds RegAgreementActivity
        // itself to check that its text holds the terms heading.
        RegAgreementActivity agreement = Robolectric.buildActivity(RegAgreementActivity.class).setup().get();
        assertTrue(text(agreement, R.id.registation_textview).contains("服务条款"));

        String mobile = freshMobile();
        type(activity, R.id.register_step_one_phone_num, mobile);
        activity.findViewById(R.id.register_step_one_get_captcha).performClick();
        // Waits for both the move to step two and the code being stored on the server, because
        // that code is typed in next.
        StubServerRule.waitFor(() -> step(activity) == 1 && server.accounts.smsCode(mobile) != null);
        // The masked number keeps the first three characters and everything from index 8 on: for
        // 13512345678 the label should read 135*****678.
        assertEquals(mobile.substring(0, 3) + "*****" + mobile.substring(8),
                text(activity, R.id.register_step_two_target_phone));

        type(activity, R.id.register_step_two_msg_captcha, server.accounts.smsCode(mobile));
        activity.findViewById(R.id.register_step_two_next).performClick();
        StubServerRule.waitFor(() -> step(activity) == 2);

        type(activity, R.id.register_step_three_password, "newpass1");
        type(activity, R.id.register_step_three_confirm, "newpass1");
        activity.findViewById(R.id.register_step_three_register).performClick();
        // Success shows a dialog, and its positive button finishes the screen; by then the account
        // exists on the server.
        Dialog done = dialog();
        assertEquals("注册成功", dialogTitle(done));
        done.findViewById(R.id.btn_pos).performClick();
        assertTrue(activity.isFinishing());
        assertNotNull(server.accounts.find(mobile));

        // login returns the login screen, and its finishing shows the new password is accepted;
        // AccountUtil then reports a session.
        assertTrue(login(mobile, "newpass1").isFinishing());
        assertTrue(AccountUtil.isLogin(activity));
    }

    @Test
    public void eachStepRefusesWhatItChecks() {
        String taken = freshMobile();
        // The number is registered beforehand so that the duplicate check in step one has
        // something to refuse.
        server.accounts.create(taken, "secret1");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        // step one: the agreement must be ticked, the number 11 digits and not yet registered
        activity.findViewById(R.id.register_readed).performClick();
        // The tick box starts ticked, so the click above unticks it and this valid-length number
        // is refused for the agreement alone; the next click ticks it again.
        type(activity, R.id.register_step_one_phone_num, taken);
        assertEquals("请勾选我已阅读", clickForToast(activity, R.id.register_step_one_get_captcha));
        activity.findViewById(R.id.register_readed).performClick();
        // Seven digits fail the eleven-digit rule.
        type(activity, R.id.register_step_one_phone_num, "1350000");
        assertEquals("请输入正确的手机号", clickForToast(activity, R.id.register_step_one_get_captcha));
        // This number passes the local checks and is refused by the server's duplicate check, so
        // the screen stays on step 0 and no code is stored for it.
        type(activity, R.id.register_step_one_phone_num, taken);
        assertEquals("您输入的手机码已经注册，请更换其他手机号码重试。",
                clickForToast(activity, R.id.register_step_one_get_captcha));
        assertEquals(0, step(activity));
        assertNull(server.accounts.smsCode(taken));

        // step two: six characters, and the code the server sent
        String mobile = freshMobile();
        type(activity, R.id.register_step_one_phone_num, mobile);
        activity.findViewById(R.id.register_step_one_get_captcha).performClick();
        StubServerRule.waitFor(() -> step(activity) == 1 && server.accounts.smsCode(mobile) != null);
        // Three characters fail the six-character rule before anything is sent.
        type(activity, R.id.register_step_two_msg_captcha, "123");
        assertEquals("请输入正确的验证码", clickForToast(activity, R.id.register_step_two_next));
        // Chooses a six-digit code that always differs from the stored one: 111111 if the server
        // sent 000000, otherwise 000000.
        String wrong = server.accounts.smsCode(mobile).equals("000000") ? "111111" : "000000";
        type(activity, R.id.register_step_two_msg_captcha, wrong);
        assertEquals("验证失败", clickForToast(activity, R.id.register_step_two_next));
        // The server's refusal keeps the screen on step two.
        assertEquals(1, step(activity));

        // step three: six characters, typed twice alike
        type(activity, R.id.register_step_two_msg_captcha, server.accounts.smsCode(mobile));
        activity.findViewById(R.id.register_step_two_next).performClick();
        StubServerRule.waitFor(() -> step(activity) == 2);
        // Five characters fail the minimum length; the next attempt types 123456 and 123457, which
        // fail the match check, so no account is ever created.
        type(activity, R.id.register_step_three_password, "12345");
        assertEquals("至少6任意字符", clickForToast(activity, R.id.register_step_three_register));
        type(activity, R.id.register_step_three_password, "123456");
        type(activity, R.id.register_step_three_confirm, "123457");
        assertEquals("两次密码输入不一致", clickForToast(activity, R.id.register_step_three_register));
        assertNull(server.accounts.find(mobile));

        // a plain-text error page takes the loading overlay down again
        Faults.plainTextErrors();
        // With plain-text errors switched on, the register request fails, and the test only asks
        // that the loading overlay goes back to GONE.
        type(activity, R.id.register_step_three_confirm, "123456");
        activity.findViewById(R.id.register_step_three_register).performClick();
        StubServerRule.waitFor(() -> activity.findViewById(R.id.register_loading).getVisibility() == View.GONE);
    }
}
