/*
 * Drives the temporary loss report screen against the stub server through both ways in. One way
 * uses the bound card number and its service password. The other uses the holder's name, ID number
 * and service password. Each way fetches an SMS code, and the code the server recorded is read
 * back from server.accounts and typed in. The tests then check the card's lost flag and status on
 * the server's own Card object. A fault-injection pass checks that network failures and plain-text
 * error replies take the loading popup down and still let a later submit succeed.
 */
package com.lorvonia.cardforbphc.card;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.CardLostReportActivity;
import com.lorvonia.cardforbphc.testing.Faults;
import com.lorvonia.cardforbphc.testing.StubServerRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Account;
import stubserver.Card;
import stubserver.StubServer;

import static com.lorvonia.cardforbphc.card.CardTestSupport.bind;
import static com.lorvonia.cardforbphc.card.CardTestSupport.click;
import static com.lorvonia.cardforbphc.card.CardTestSupport.dialog;
import static com.lorvonia.cardforbphc.card.CardTestSupport.freshCard;
import static com.lorvonia.cardforbphc.card.CardTestSupport.loading;
import static com.lorvonia.cardforbphc.card.CardTestSupport.loggedIn;
import static com.lorvonia.cardforbphc.card.CardTestSupport.text;
import static com.lorvonia.cardforbphc.card.CardTestSupport.toast;
import static com.lorvonia.cardforbphc.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Temporary loss report (3009, 3025 type 1 or 2, 3002, 3003, 3012). */
@RunWith(RobolectricTestRunner.class)
public class CardLostReportTest {

    /**
     * Kept so the tests can read the SMS code the stub server issued for a mobile number.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServerRule.server();
    }

    private static void set(CardLostReportActivity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * The code-entry pane only becomes visible once a code has been requested and accepted, so
     * this marks the move to the second step.
     */
    private static boolean codePaneShown(CardLostReportActivity a) {
        return a.findViewById(R.id.card_lost_input_container).getVisibility() == View.VISIBLE;
    }

    /**
     * Typing the code and pressing report sends the code check; the result arrives asynchronously
     * and callers wait on a toast, dialog or loading state.
     */
    private void enterCode(CardLostReportActivity a, String code) {
        set(a, R.id.card_lost_input_message_code, code);
        click(a, R.id.card_lost_input_report_btn);
    }

    @Test
    public void reportsTheBoundCardLost() {
        Account account = loggedIn();
        Card card = freshCard("冯三", "110105197001010101", "123456");
        bind(account, card);
        CardLostReportActivity a = Robolectric.buildActivity(CardLostReportActivity.class).setup().get();
        // The screen fills the bound card number by itself after setup, asynchronously, so the
        // test waits for it; the field is then read-only.
        waitFor(() -> card.cardNo.equals(text(a, R.id.card_lost_index_card_no)));
        assertFalse(a.findViewById(R.id.card_lost_index_card_no).isFocusable());

        set(a, R.id.card_lost_index_card_pw, "123456");
        click(a, R.id.card_lost_index_card_get_code);
        // Both conditions are needed: the pane can show before the server has stored the code, and
        // smsCode returns null until it has.
        waitFor(() -> codePaneShown(a) && server.accounts.smsCode(account.mobile) != null);
        // The mobile is masked to its first three and its last three characters. For the 11-digit
        // "13700000042" the hint reads "验证码已发送至： 137*****042", with a space after the colon on
        // this screen.
        assertEquals("验证码已发送至： " + account.mobile.substring(0, 3) + "*****" + account.mobile.substring(8),
                text(a, R.id.card_lost_input_hint_text));

        enterCode(a, server.accounts.smsCode(account.mobile));
        waitFor(() -> dialog() != null);
        Dialog d = dialog();
        assertEquals("临时挂失成功", text(d, R.id.txt_title));
        // The server's Card object is the same instance the test created, so its fields show what
        // the report request changed.
        assertTrue(card.lost);
        assertEquals("临时挂失", card.status);
        d.findViewById(R.id.btn_pos).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void forgottenNumberByNameAndIdAndItsErrors() {
        Account account = loggedIn();
        Card card = freshCard("陈四", "11010519700101011X", "123456");
        CardLostReportActivity a = Robolectric.buildActivity(CardLostReportActivity.class).setup().get();
        click(a, R.id.card_lost_pw_index_textview);
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_lost_forgetpw_container).getVisibility());

        set(a, R.id.card_lost_forgetpw_name, "陈四");
        set(a, R.id.card_lost_forgetpw_userid, "11010519700101011X");
        set(a, R.id.card_lost_forgetpw_servicepw, "111111");
        click(a, R.id.card_lost_forgetpw_get_code);
        // A wrong service password is rejected before any code is sent, so the code pane must stay
        // hidden.
        waitFor(() -> "卡服务密码错误".equals(toast()));
        assertFalse(codePaneShown(a));

        set(a, R.id.card_lost_forgetpw_servicepw, "123456");
        click(a, R.id.card_lost_forgetpw_get_code);
        waitFor(() -> codePaneShown(a) && server.accounts.smsCode(account.mobile) != null);
        String code = server.accounts.smsCode(account.mobile);
        // Picks a code that is certain to differ from the real one: 000001 if the real code is
        // 000000, otherwise 000000.
        enterCode(a, code.equals("000000") ? "000001" : "000000");
        waitFor(() -> "验证失败".equals(toast()));
        assertFalse(card.lost);

        // The code check fails on the network or gets an error page: the loading popup goes, the
        // code can be sent again.
        Faults.networkDown();
        enterCode(a, code);
        // The popup is shown at once when the check is sent, before any reply, so it can be
        // asserted right after the click.
        assertTrue(loading(a));
        waitFor(() -> !loading(a));
        Faults.plainTextErrors();
        enterCode(a, code);
        assertTrue(loading(a));
        waitFor(() -> !loading(a));
        // With faults cleared, the code issued earlier still passes; two failed transport attempts
        // did not use it up.
        Faults.reset();
        enterCode(a, code);
        waitFor(() -> dialog() != null);
        assertTrue(card.lost);
    }
}
