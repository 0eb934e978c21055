/*
 * Drives FeedbackActivity in two states. Logged in, an empty submission is refused, while real
 * text is stored on the stub server as "mobile: text" and the field is cleared. Logged out,
 * submitting opens a dialog whose positive button starts LoginActivity.
 */
package com.lorvonia.cardforbphc.account;

import static com.lorvonia.cardforbphc.account.AccountTestSupport.clickForToast;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.dialog;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.dialogTitle;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.loginNew;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.startedClass;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.text;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.FeedbackActivity;
import com.lorvonia.cardforbphc.activity.LoginActivity;
import com.lorvonia.cardforbphc.testing.StubServerRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void setUp() {
        AccountTestSupport.reset();
    }

    @Test
    public void aLoggedInUserSendsFeedback() {
        String mobile = loginNew("secret1");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        // Nothing has been typed yet, so this first click gets the empty-content refusal and sends
        // nothing.
        assertEquals("请输入您的建议内容！", clickForToast(activity, R.id.feedback_submit));
        type(activity, R.id.feedback_suggestion, "希望增加公交卡余额提醒");
        assertEquals("感谢您的反馈", clickForToast(activity, R.id.feedback_submit));

        assertEquals("", text(activity, R.id.feedback_suggestion));
        // The stub server records each suggestion prefixed with the sender's mobile, which ties it
        // to the logged-in account.
        assertTrue(AccountTestSupport.server.accounts.feedback.contains(mobile + ": 希望增加公交卡余额提醒"));
    }

    @Test
    public void feedbackAsksALoggedOutUserToLogIn() {
        // No login precedes this, so the submit below meets the not-logged-in branch instead of
        // reaching the server.
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(activity, R.id.feedback_suggestion, "建议");
        activity.findViewById(R.id.feedback_submit).performClick();

        Dialog ask = dialog();
        assertEquals("尚未登录，请登录！", dialogTitle(ask));
        ask.findViewById(R.id.btn_pos).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(activity));
    }
}
