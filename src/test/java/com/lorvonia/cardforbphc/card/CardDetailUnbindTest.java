/*
 * Tests the card details screen and unbinding. Details load from the server into a ViewAnimator,
 * where child 1 shows the card and child 2 shows a failure. The unbind button opens a password
 * screen, and the sixth digit sends the request. The right password unbinds the card, sets bflag
 * to "0", opens the unbound wallet and closes both screens. A wrong password keeps the binding,
 * and a card not bound to this account leaves the details screen on failure.
 */
package com.lorvonia.cardforbphc.card;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.CardDetialActivity;
import com.lorvonia.cardforbphc.activity.MyWalletUnBindActivity;
import com.lorvonia.cardforbphc.activity.UnboundCardActivity;
import com.lorvonia.cardforbphc.bean.CardBean;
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

import static com.lorvonia.cardforbphc.card.CardTestSupport.bind;
import static com.lorvonia.cardforbphc.card.CardTestSupport.click;
import static com.lorvonia.cardforbphc.card.CardTestSupport.freshCard;
import static com.lorvonia.cardforbphc.card.CardTestSupport.loggedIn;
import static com.lorvonia.cardforbphc.card.CardTestSupport.text;
import static com.lorvonia.cardforbphc.card.CardTestSupport.toast;
import static com.lorvonia.cardforbphc.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Card details (3019) and unbind (3005). */
@RunWith(RobolectricTestRunner.class)
public class CardDetailUnbindTest {

    /**
     * Indexed by digit, as in the bind test: KEYS[d] is the key for d.
     */
    private static final int[] KEYS = {R.id.unbound_card_num_key_0, R.id.unbound_card_num_key_1,
            R.id.unbound_card_num_key_2, R.id.unbound_card_num_key_3, R.id.unbound_card_num_key_4,
            R.id.unbound_card_num_key_5, R.id.unbound_card_num_key_6, R.id.unbound_card_num_key_7,
            R.id.unbound_card_num_key_8, R.id.unbound_card_num_key_9};

    @Before
    public void setUp() {
        // Called only for its side effect; the returned server is not kept.
        StubServerRule.server();
    }

    /**
     * Builds an intent for either screen, carrying a CardBean made from the stub card's type, name
     * and number under the "CardBean" extra.
     */
    private static Intent with(Class<?> type, Card card) {
        return new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("CardBean", new CardBean(card.cardType, card.name, card.cardNo));
    }

    /**
     * 1 means the details loaded, and 2 means the query was refused.
     */
    private static int state(CardDetialActivity activity) {
        return ((ViewAnimator) activity.findViewById(R.id.card_detial_switcher)).getDisplayedChild();
    }

    @Test
    public void detailsShowTheCardAndUnbindClosesThem() {
        Account account = loggedIn();
        Card card = freshCard("孙八", "110105197001010055", "123456");
        bind(account, card);
        CardDetialActivity details = Robolectric.buildActivity(CardDetialActivity.class,
                with(CardDetialActivity.class, card)).setup().get();

        // The details arrive after a server reply, so the test waits for child 1 before reading
        // them.
        waitFor(() -> state(details) == 1);
        assertEquals(card.cardNo, text(details, R.id.card_detial_card_num));
        assertEquals("正常", text(details, R.id.card_detial_card_state));
        ListView apps = details.findViewById(R.id.card_detial_list);
        // The application list has two rows; the second (index 1) is built with no view to reuse
        // and shows the public transport entry.
        assertEquals(2, apps.getAdapter().getCount());
        assertEquals("公共交通", ((TextView) apps.getAdapter().getView(1, null, apps)
                .findViewById(R.id.card_detial_type)).getText().toString());

        // The unbind button starts UnboundCardActivity, which the test builds from that intent so
        // the CardBean goes with it.
        click(details, R.id.card_detial_unbound);
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(UnboundCardActivity.class.getName(), next.getComponent().getClassName());
        UnboundCardActivity unbind = Robolectric.buildActivity(UnboundCardActivity.class, next).setup().get();
        for (char c : "123456".toCharArray()) {
            click(unbind, KEYS[c - '0']);
        }
        // The sixth digit sends the unbind; on success the screen finishes, shows a toast, clears
        // the account's card and sets bflag to "0".
        waitFor(unbind::isFinishing);
        assertEquals("解绑成功", toast());
        assertEquals("", account.boundCard);
        assertEquals("0", Gvariable.AccountBean.getBflag());
        assertEquals(MyWalletUnBindActivity.class.getName(),
                shadowOf(unbind).getNextStartedActivity().getComponent().getClassName());
        // The details screen also finishes once the unbind succeeds.
        waitFor(details::isFinishing);
    }

    @Test
    public void wrongPasswordKeepsTheCardAndAnUnboundCardShowsFailure() {
        Account account = loggedIn();
        Card card = freshCard("周九", "110105197001010066", "123456");
        bind(account, card);
        UnboundCardActivity unbind = Robolectric.buildActivity(UnboundCardActivity.class,
                with(UnboundCardActivity.class, card)).setup().get();
        // 654321 differs from the card's password 123456.
        for (char c : "654321".toCharArray()) {
            click(unbind, KEYS[c - '0']);
        }
        waitFor(() -> "卡服务密码错误，请重新输入".equals(toast()));
        // After a refusal the sixth password box is cleared and the screen stays open, so the user
        // can type again.
        assertEquals("", text(unbind, R.id.unbound_card_pass_6));
        assertFalse(unbind.isFinishing());
        assertEquals(card.cardNo, account.boundCard);

        Card other = freshCard("吴十", "110105197001010077", "123456");
        // This card was created but never bound, so details end on child 2 with the not-bound
        // toast.
        CardDetialActivity details = Robolectric.buildActivity(CardDetialActivity.class,
                with(CardDetialActivity.class, other)).setup().get();
        waitFor(() -> state(details) == 2);
        assertEquals("该公租卡未绑定到本账户", toast());
    }
}
