/*
 * Tests the card service password change flow on a logged-in account with a bound card. The first
 * form takes the old, new and repeated passwords and requests an SMS code. The code pane then
 * sends the code, and a correct code finishes the screen and changes the stored password. The
 * server keeps the password as an MD5 hex string, so checks compare card.servicePassword with md5
 * of the expected plain password. Local mismatch checks, server-side rejections, a wrong code and
 * a network fault must each leave the password unchanged.
 */
package com.lorvonia.cardforbphc.card;

import android.view.View;
import android.widget.EditText;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.CardModifyPwActivity;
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
import static com.lorvonia.cardforbphc.card.CardTestSupport.freshCard;
import static com.lorvonia.cardforbphc.card.CardTestSupport.loading;
import static com.lorvonia.cardforbphc.card.CardTestSupport.loggedIn;
import static com.lorvonia.cardforbphc.card.CardTestSupport.md5;
import static com.lorvonia.cardforbphc.card.CardTestSupport.text;
import static com.lorvonia.cardforbphc.card.CardTestSupport.toast;
import static com.lorvonia.cardforbphc.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Change the card service password (3009, 3025, 3002, 3003, 3013). */
@RunWith(RobolectricTestRunner.class)
public class CardServicePasswordTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServerRule.server();
    }

    /**
     * Every call presses the get-code button, so each one restarts the flow from the first form
     * with these three values.
     */
    private static void fill(CardModifyPwActivity a, String oldPw, String newPw, String repeat) {
        ((EditText) a.findViewById(R.id.modify_pass_old_password)).setText(oldPw);
        ((EditText) a.findViewById(R.id.modify_pass_new_password)).setText(newPw);
        ((EditText) a.findViewById(R.id.modify_pass_repeat_password)).setText(repeat);
        click(a, R.id.card_modify_pass_get_code_button);
    }

    /**
     * The screen loads the bound card number after setup, so callers get the activity only once
     * that number is shown.
     */
    private static CardModifyPwActivity open(Card card) {
        CardModifyPwActivity a = Robolectric.buildActivity(CardModifyPwActivity.class).setup().get();
        waitFor(() -> card.cardNo.equals(text(a, R.id.modify_pass_card_no)));
        return a;
    }

    @Test
    public void changesThePasswordAfterTheSmsCode() {
        Account account = loggedIn();
        Card card = freshCard("郑一", "110105197001010088", "123456");
        bind(account, card);
        CardModifyPwActivity a = open(card);
        assertFalse(a.findViewById(R.id.modify_pass_card_no).isFocusable());

        fill(a, "123456", "654321", "654321");
        waitFor(() -> a.findViewById(R.id.card_modify_pass_receive_container).getVisibility() == View.VISIBLE
                && server.accounts.smsCode(account.mobile) != null);
        // Same masking as the loss report, but without a space after the colon: "13700000042"
        // gives "验证码已发送至：137*****042".
        assertEquals("验证码已发送至：" + account.mobile.substring(0, 3) + "*****" + account.mobile.substring(8),
                text(a, R.id.card_modify_pass_receive_mobile_no));

        ((EditText) a.findViewById(R.id.card_modify_pass_receive_code_no)).setText(server.accounts.smsCode(account.mobile));
        click(a, R.id.card_modify_pass_rquest_btn);
        // The screen finishes only on success, so this wait marks the server's acceptance.
        waitFor(a::isFinishing);
        assertEquals("卡服务密码修改成功", toast());
        assertEquals(md5("654321"), card.servicePassword);
    }

    @Test
    public void mismatchWrongOldPasswordAndWrongCodeChangeNothing() {
        Account account = loggedIn();
        Card card = freshCard("王二", "110105197001010099", "123456");
        bind(account, card);
        CardModifyPwActivity a = open(card);

        fill(a, "123456", "654321", "654322");
        // A repeat that does not match is caught on the device; the toast is there with no wait
        // and nothing is sent.
        assertEquals("新密码与重复密码不一致", toast());

        fill(a, "111111", "654321", "654321");
        waitFor(() -> "卡服务密码错误".equals(toast()));
        // After the server rejects the old password, the first form stays on screen for another
        // try.
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_modify_pass_container).getVisibility());

        fill(a, "123456", "654321", "654321");
        waitFor(() -> server.accounts.smsCode(account.mobile) != null);
        // Chooses a code that cannot equal the issued one, as in the loss report test.
        String wrong = server.accounts.smsCode(account.mobile).equals("000000") ? "000001" : "000000";
        ((EditText) a.findViewById(R.id.card_modify_pass_receive_code_no)).setText(wrong);
        click(a, R.id.card_modify_pass_rquest_btn);
        waitFor(() -> "验证失败".equals(toast()));
        assertTrue(!a.isFinishing());
        // The stored hash is still that of the original password, so the wrong code changed
        // nothing on the server.
        assertEquals(md5("123456"), card.servicePassword);

        // The code check fails on the network: the loading popup goes; the system back key
        // then goes from the code page back to the form.
        Faults.networkDown();
        click(a, R.id.card_modify_pass_rquest_btn);
        // The loading popup is up as soon as the request is sent, before the network failure is
        // reported.
        assertTrue(loading(a));
        waitFor(() -> !loading(a));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_modify_pass_container).getVisibility());
    }
}
