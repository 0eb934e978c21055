/*
 * Tests binding a card to the logged-in account. Step one takes the holder's name and the card
 * number, a ten-key pad then takes the six-digit card password, and the server sends an SMS code.
 * Confirming that code binds the card and opens the bound wallet. The second test walks through
 * the refusals: wrong password, unknown card number, wrong SMS code and a bind refused through
 * Faults. Accounts and cards are created on the StubServerRule server by loggedIn and freshCard.
 */
package com.lorvonia.cardforbphc.card;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ViewAnimator;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.BindCardActivity;
import com.lorvonia.cardforbphc.activity.MyWalletBindedActivity;
import com.lorvonia.cardforbphc.testing.Faults;
import com.lorvonia.cardforbphc.testing.StubServerRule;
import com.lorvonia.cardforbphc.variable.Gvariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Account;
import stubserver.Card;
import stubserver.StubServer;

import static com.lorvonia.cardforbphc.card.CardTestSupport.click;
import static com.lorvonia.cardforbphc.card.CardTestSupport.dialog;
import static com.lorvonia.cardforbphc.card.CardTestSupport.freshCard;
import static com.lorvonia.cardforbphc.card.CardTestSupport.loading;
import static com.lorvonia.cardforbphc.card.CardTestSupport.loggedIn;
import static com.lorvonia.cardforbphc.card.CardTestSupport.text;
import static com.lorvonia.cardforbphc.card.CardTestSupport.toast;
import static com.lorvonia.cardforbphc.testing.StubServerRule.settle;
import static com.lorvonia.cardforbphc.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bind a card (3023, 3002, 3003, 3004, 3017). */
@RunWith(RobolectricTestRunner.class)
public class BindCardTest {

    /**
     * Indexed by digit, so KEYS[d] is the on-screen key for d; the order 0 to 9 must be kept.
     */
    private static final int[] KEYS = {R.id.bind_card_step_three_num_key_0, R.id.bind_card_step_three_num_key_1,
            R.id.bind_card_step_three_num_key_2, R.id.bind_card_step_three_num_key_3,
            R.id.bind_card_step_three_num_key_4, R.id.bind_card_step_three_num_key_5,
            R.id.bind_card_step_three_num_key_6, R.id.bind_card_step_three_num_key_7,
            R.id.bind_card_step_three_num_key_8, R.id.bind_card_step_three_num_key_9};

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServerRule.server();
    }

    /**
     * Every test opens the screen with the same source extra, "mine".
     */
    private static BindCardActivity open() {
        return Robolectric.buildActivity(BindCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindCardActivity.class).putExtra("source", "mine"))
                .setup().get();
    }

    /**
     * stepOne fills both fields and presses next without waiting, because the move to the password
     * pad happens at once.
     */
    private static void stepOne(BindCardActivity activity, String name, String cardNo) {
        ((EditText) activity.findViewById(R.id.bind_card_step_one_card_holder_name)).setText(name);
        ((EditText) activity.findViewById(R.id.bind_card_step_one_card_number)).setText(cardNo);
        click(activity, R.id.bind_card_step_one_next);
    }

    /**
     * Each character maps to a key by c - '0', so '4' presses KEYS[4]; only the digits 0 to 9 are
     * valid, and anything else indexes outside the array.
     */
    private static void typePassword(BindCardActivity activity, String digits) {
        for (char c : digits.toCharArray()) {
            click(activity, KEYS[c - '0']);
        }
    }

    /**
     * Switcher child 1 holds the bind_card_step_three password pad and child 2 the
     * bind_card_step_two SMS views, so the ids do not follow the index.
     */
    private static int step(BindCardActivity activity) {
        return ((ViewAnimator) activity.findViewById(R.id.bind_card_switcher)).getDisplayedChild();
    }

    @Test
    public void bindsTheCardAndOpensTheBoundWallet() {
        Account account = loggedIn();
        Card card = freshCard("赵六", "110105197001010033", "123456");
        BindCardActivity activity = open();

        stepOne(activity, "赵六", card.cardNo);
        assertEquals(1, step(activity));
        typePassword(activity, "123456");
        // The sixth digit sends the password check with no button press; the test waits for the
        // SMS step and for the code stored on the server.
        waitFor(() -> step(activity) == 2 && server.accounts.smsCode(account.mobile) != null);
        // The same masking as registration: the first three characters, five stars, then
        // everything from index 8.
        assertEquals(account.mobile.substring(0, 3) + "*****" + account.mobile.substring(8),
                text(activity, R.id.bind_card_step_two_target_phone));

        ((EditText) activity.findViewById(R.id.bind_card_step_two_msg_captcha))
                .setText(server.accounts.smsCode(account.mobile));
        click(activity, R.id.bind_card_step_two_next);
        // Success shows a dialog, and by then the server account holds this card number.
        waitFor(() -> dialog() != null);
        assertEquals("绑定成功", text(dialog(), R.id.txt_title));
        assertEquals(card.cardNo, account.boundCard);

        // The positive button finishes the screen, records the card in Gvariable.AccountBean with
        // bflag "1" and the holder's name, and opens the bound wallet.
        dialog().findViewById(R.id.btn_pos).performClick();
        waitFor(activity::isFinishing);
        assertEquals("1", Gvariable.AccountBean.getBflag());
        assertEquals("赵六", Gvariable.AccountBean.getName());
        assertEquals(MyWalletBindedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordUnknownCardAndWrongCodeDoNotBind() {
        Account account = loggedIn();
        Card card = freshCard("钱七", "110105197001010044", "123456");
        BindCardActivity activity = open();

        stepOne(activity, "钱七", card.cardNo);
        typePassword(activity, "111111");
        // A wrong password leaves the pad step open and clears the first password box.
        waitFor(() -> "卡服务密码错误，请重新输入".equals(toast()));
        assertEquals(1, step(activity));
        assertEquals("", text(activity, R.id.bind_card_step_three_card_pass_1));

        // The back button returns to step one, so stepOne can run again.
        click(activity, R.id.bind_card_back);
        // This twenty-digit number was never created on the server, so the server does not find
        // it.
        stepOne(activity, "钱七", "29990000000000000000");
        typePassword(activity, "123456");
        waitFor(() -> "未查询到该公租卡信息".equals(toast()));
        assertEquals(1, step(activity));

        click(activity, R.id.bind_card_back);
        stepOne(activity, "钱七", card.cardNo);
        typePassword(activity, "123456");
        waitFor(() -> step(activity) == 2 && server.accounts.smsCode(account.mobile) != null);
        // The wrong code is chosen so that it always differs from the stored one.
        String wrong = server.accounts.smsCode(account.mobile).equals("000000") ? "000001" : "000000";
        ((EditText) activity.findViewById(R.id.bind_card_step_two_msg_captcha)).setText(wrong);
        click(activity, R.id.bind_card_step_two_next);
        waitFor(() -> "验证失败".equals(toast()));
        // settle lets any late bind reply land, so the empty boundCard proves nothing was bound.
        settle();
        assertEquals("", account.boundCard);
        assertTrue(!activity.isFinishing());

        // The bind itself is refused: its message shows and the loading popup goes.
        Faults.answer("3004", "112012", "该公租卡已被其他账户绑定");
        ((EditText) activity.findViewById(R.id.bind_card_step_two_msg_captcha))
                .setText(server.accounts.smsCode(account.mobile));
        // The correct code is typed this time, so only the injected 3004 answer refuses the bind.
        click(activity, R.id.bind_card_step_two_next);
        waitFor(() -> "该公租卡已被其他账户绑定".equals(toast()));
        assertFalse(loading(activity));
    }
}
