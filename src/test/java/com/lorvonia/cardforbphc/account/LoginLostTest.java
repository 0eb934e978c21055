/*
 * Walks LoginLostActivity's three pages against the stub server. The first page sends a mobile and
 * the image code the server drew, the second the SMS code it sent, and the third the new password
 * twice. The stub server exposes both codes by mobile, so the tests read the right answers from it
 * and derive wrong ones that can never match. One test completes a reset started from the login
 * screen and then checks which password works. The other meets each page's refusals in turn and
 * then steps back through the pages.
 */
package com.lorvonia.cardforbphc.account;

import static com.lorvonia.cardforbphc.account.AccountTestSupport.clickForToast;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.freshMobile;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.login;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.text;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.LoginActivity;
import com.lorvonia.cardforbphc.activity.LoginLostActivity;
import com.lorvonia.cardforbphc.testing.StubServerRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginLostTest {

    private StubServer server;

    @Before
    public void setUp() {
        AccountTestSupport.reset();
        server = AccountTestSupport.server;
    }

    private static boolean shown(LoginLostActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Types the mobile, focuses the code field (3032) and waits for the drawn image code. */
    private String askImageCode(LoginLostActivity activity, String mobile) {
        type(activity, R.id.login_lost_pw_servicephoneno, mobile);
        // Focus goes to the mobile field first, so moving it to the code field is a real focus
        // change, which is what asks for the image.
        activity.findViewById(R.id.login_lost_pw_servicephoneno).requestFocus();
        activity.findViewById(R.id.login_lost_check_code_text).requestFocus();
        // Once the server holds the code, settle() lets the reply reach the screen before the
        // image view is checked.
        StubServerRule.waitFor(() -> server.accounts.imageCode(mobile) != null);
        StubServerRule.settle();
        ImageView image = activity.findViewById(R.id.login_lost_check_code_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        return server.accounts.imageCode(mobile);
    }

    @Test
    public void resetFromLoginThenOnlyTheNewPasswordLogsIn() {
        String mobile = freshMobile();
        server.accounts.create(mobile, "oldpass1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_lost_pw).performClick();
        // The next screen is built from the intent that LoginActivity started, so
        // LoginLostActivity receives whatever the login screen put in it.
        LoginLostActivity activity = Robolectric.buildActivity(LoginLostActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        type(activity, R.id.login_lost_check_code_text, askImageCode(activity, mobile));
        activity.findViewById(R.id.login_lost_pw_get_code).performClick();
        // The wait needs both the second page showing and the SMS code existing on the server,
        // because the code is typed next.
        StubServerRule.waitFor(() -> shown(activity, R.id.login_lost_check_view) && server.accounts.smsCode(mobile) != null);
        // The hint masks the middle of the mobile: for 13500001235 the first three digits and the
        // digits from index 8 stay, giving 135*****235.
        assertTrue(text(activity, R.id.login_lost_check_hint_text).endsWith(mobile.substring(0, 3) + "*****" + mobile.substring(8)));

        type(activity, R.id.login_lost_check_message_code, server.accounts.smsCode(mobile));
        activity.findViewById(R.id.login_lost_next_tip_btn).performClick();
        StubServerRule.waitFor(() -> shown(activity, R.id.login_lost_update_view));

        type(activity, R.id.login_lost_update_pw_edittext, "newpass1");
        type(activity, R.id.login_lost_update_pw_re_edittext, "newpass1");
        activity.findViewById(R.id.login_lost_update_pw_submit).performClick();
        StubServerRule.waitFor(activity::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        // The old password must now be refused with the wrong-credentials toast, and the new one
        // accepted.
        assertFalse(login(mobile, "oldpass1").isFinishing());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(login(mobile, "newpass1").isFinishing());
    }

    @Test
    public void eachPageRefusesWhatItChecks() {
        LoginLostActivity activity = Robolectric.buildActivity(LoginLostActivity.class).setup().get();

        // page one: a valid mobile, the 4-character code the server drew, a registered mobile
        assertEquals("手机号码不能为空", clickForToast(activity, R.id.login_lost_pw_get_code));
        // This has eleven digits, yet the format check still refuses it.
        type(activity, R.id.login_lost_pw_servicephoneno, "12345678901");
        assertEquals("手机号码格式错误", clickForToast(activity, R.id.login_lost_pw_get_code));
        String unknown = freshMobile();
        // An unregistered mobile still gets an image code, so the code checks can pass and the
        // registration check is reached last.
        String code = askImageCode(activity, unknown);
        type(activity, R.id.login_lost_check_code_text, "abc");
        assertEquals("验证码格式错误", clickForToast(activity, R.id.login_lost_pw_get_code));
        // The guess has the code's length but a different first character, so it is always wrong.
        type(activity, R.id.login_lost_check_code_text, code.startsWith("A") ? "BBBB" : "AAAA");
        assertEquals("图形验证码错误", clickForToast(activity, R.id.login_lost_pw_get_code));
        type(activity, R.id.login_lost_check_code_text, code);
        assertEquals("该手机号未注册", clickForToast(activity, R.id.login_lost_pw_get_code));
        // Every refusal keeps the first page on screen.
        assertTrue(shown(activity, R.id.login_lost_input_view));

        // page two: six digits, the code the server sent
        String mobile = freshMobile();
        server.accounts.create(mobile, "oldpass1");
        type(activity, R.id.login_lost_check_code_text, askImageCode(activity, mobile));
        activity.findViewById(R.id.login_lost_pw_get_code).performClick();
        StubServerRule.waitFor(() -> shown(activity, R.id.login_lost_check_view) && server.accounts.smsCode(mobile) != null);
        type(activity, R.id.login_lost_check_message_code, "12a");
        assertEquals("验证码格式错误", clickForToast(activity, R.id.login_lost_next_tip_btn));
        // Chosen so it can never equal the code that was sent.
        String wrong = server.accounts.smsCode(mobile).equals("000000") ? "111111" : "000000";
        type(activity, R.id.login_lost_check_message_code, wrong);
        // The refusal comes from the server's reply, so this waits for that exact text rather than
        // for any toast.
        ShadowToast.reset();
        activity.findViewById(R.id.login_lost_next_tip_btn).performClick();
        StubServerRule.waitFor(() -> "验证失败".equals(ShadowToast.getTextOfLatestToast()));

        // page three: the new password twice alike, six characters at least
        type(activity, R.id.login_lost_check_message_code, server.accounts.smsCode(mobile));
        activity.findViewById(R.id.login_lost_next_tip_btn).performClick();
        StubServerRule.waitFor(() -> shown(activity, R.id.login_lost_update_view));
        // Five characters, one short of the minimum the page accepts.
        type(activity, R.id.login_lost_update_pw_edittext, "12345");
        assertEquals("新密码格式错误！", clickForToast(activity, R.id.login_lost_update_pw_submit));
        type(activity, R.id.login_lost_update_pw_edittext, "newpass1");
        type(activity, R.id.login_lost_update_pw_re_edittext, "newpass2");
        assertEquals("确认密码与输入密码不同！", clickForToast(activity, R.id.login_lost_update_pw_submit));
        assertFalse(activity.isFinishing());

        // back: one page back at a time, then the screen closes
        activity.onBackPressed();
        assertTrue(shown(activity, R.id.login_lost_check_view));
        activity.onBackPressed();
        assertTrue(shown(activity, R.id.login_lost_input_view));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
