/*
 * Drives the screens that read a citizen card over NFC, using a stub CitizenCard served through
 * ShadowCitizenIsoDep. CardTaps.tap delivers a card to an activity controller. The balance screen
 * then shows either the balance or the transaction list, depending on the PAGE_KIND extra it is
 * started with. The login, bind-card and change-password screens copy the card number into their
 * own field. NFC is switched on in setUp, and one test turns it off or removes it before the
 * screen is built, to check the settings dialog and the unsupported-device exit.
 */
package com.lorvonia.cardforbphc.card;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.BalanceActivity;
import com.lorvonia.cardforbphc.activity.BindCardActivity;
import com.lorvonia.cardforbphc.activity.CardModifyPwActivity;
import com.lorvonia.cardforbphc.activity.LoginActivity;
import com.lorvonia.cardforbphc.testing.CardTaps;
import com.lorvonia.cardforbphc.testing.ShadowCitizenIsoDep;
import com.lorvonia.cardforbphc.testing.StubServerRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubcard.CitizenCard;

import static com.lorvonia.cardforbphc.card.CardTestSupport.dialog;
import static com.lorvonia.cardforbphc.card.CardTestSupport.text;
import static com.lorvonia.cardforbphc.card.CardTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Balance and records by a tap, a card number filled by a tap, NFC missing or off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCitizenIsoDep.class)
public class CardReadingTest {

    private Context context;

    @Before
    public void setUp() {
        StubServerRule.server();
        context = RuntimeEnvironment.getApplication();
        // NFC is on by default here; the test for a missing or disabled adapter changes this
        // before building its screen.
        CardTaps.nfc(context, true);
    }

    /**
     * The balance and amounts are whole hundredths: 12345 shows as "123.45", a 5000 load as
     * "50.00" and a 250 purchase as "-2.50". The end date "20301231" shows as "2030-12-31".
     */
    private static CitizenCard card() {
        return new CitizenCard("10000000000000000001", "20150301", "20301231", 12345)
                .addRecord(CitizenCard.TYPE_LOAD, 5000, "20240102093000", "013700000001")
                .addRecord(CitizenCard.TYPE_PURCHASE, 250, "20240105181500", "000000000017");
    }

    /**
     * PAGE_KIND chooses which result pane the tap fills: "QUERY_BALANCE" for the balance,
     * "TRANS_RECORD" for the records.
     */
    private static ActivityController<BalanceActivity> balance(Context context, String kind) {
        return Robolectric.buildActivity(BalanceActivity.class,
                new Intent(context, BalanceActivity.class).putExtra("PAGE_KIND", kind)).setup();
    }

    @Test
    public void tapShowsBalanceNumberAndEndDate() {
        ActivityController<BalanceActivity> controller = balance(context, "QUERY_BALANCE");
        BalanceActivity activity = controller.get();
        // Before a tap, only the tip pane asking for a card is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.balance_tip_container).getVisibility());

        CardTaps.tap(controller, card());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.balance_result_container).getVisibility());
        assertEquals("123.45", text(activity, R.id.banlance_price_textview));
        assertEquals("10000000000000000001", text(activity, R.id.balance_card_no));
        assertEquals("公租卡", text(activity, R.id.balance_card_type));
        assertEquals("2030-12-31", text(activity, R.id.balance_card_validity));
        // The top-right switch offers the other page kind, here the transaction records.
        assertEquals("交易记录", text(activity, R.id.balance_page_kind_container));
    }

    @Test
    public void tapShowsRecordsNewestFirstWithSpendingGreen() {
        ActivityController<BalanceActivity> controller = balance(context, "TRANS_RECORD");
        BalanceActivity activity = controller.get();

        CardTaps.tap(controller, card());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.balance_detail_container).getVisibility());
        ListView list = activity.findViewById(R.id.detail_listview);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        // Position 0 is the purchase dated 2024-01-05 even though it was added after the older
        // load of 2024-01-02, which shows the list runs newest first.
        View spend = adapter.getView(0, null, list);
        assertEquals("2024-01-05", ((TextView) spend.findViewById(R.id.item_balance_detail_date)).getText().toString());
        assertEquals("消费", ((TextView) spend.findViewById(R.id.item_balance_detail_type)).getText().toString());
        TextView spendPrice = spend.findViewById(R.id.item_balance_detail_price);
        assertEquals("-2.50", spendPrice.getText().toString());
        assertEquals(context.getResources().getColor(R.color.c35be05), spendPrice.getCurrentTextColor());
        View load = adapter.getView(1, null, list);
        assertEquals("充值", ((TextView) load.findViewById(R.id.item_balance_detail_type)).getText().toString());
        TextView loadPrice = load.findViewById(R.id.item_balance_detail_price);
        assertEquals("50.00", loadPrice.getText().toString());
        assertEquals(context.getResources().getColor(R.color.cfe6100), loadPrice.getCurrentTextColor());

        // The top-right text switches to the balance of the same read.
        activity.findViewById(R.id.balance_page_kind_container).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.balance_result_container).getVisibility());
        assertEquals("123.45", text(activity, R.id.banlance_price_textview));
    }

    @Test
    public void tapFillsTheCardNumberFields() {
        // Each screen is given its own tap; all three must put the same 20-digit card number into
        // their card number field.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        CardTaps.tap(login, card());
        assertEquals("10000000000000000001", text(login.get(), R.id.login_username));

        ActivityController<BindCardActivity> bind = Robolectric.buildActivity(BindCardActivity.class).setup();
        CardTaps.tap(bind, card());
        assertEquals("10000000000000000001", text(bind.get(), R.id.bind_card_step_one_card_number));

        ActivityController<CardModifyPwActivity> modify = Robolectric.buildActivity(CardModifyPwActivity.class).setup();
        CardTaps.tap(modify, card());
        assertEquals("10000000000000000001", text(modify.get(), R.id.modify_pass_card_no));
    }

    @Test
    public void nfcOffShowsTheSettingsDialogAndNoNfcCloses() {
        // NFC must be off before setup, because the check and its dialog run when the screen is
        // created.
        CardTaps.nfc(context, false);
        BalanceActivity activity = balance(context, "QUERY_BALANCE").get();
        Dialog d = dialog();
        assertNotNull(d);
        assertEquals("未开启 NFC 功能， 前往设置开启 NFC 功能 ？", text(d, R.id.txt_title));
        d.findViewById(R.id.btn_pos).performClick();
        // The dialog's positive button opens the system settings screen rather than an
        // NFC-specific page.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // With no adapter at all, no dialog is offered: the screen shows a toast and finishes at
        // once.
        CardTaps.noNfc();
        BalanceActivity closed = balance(context, "QUERY_BALANCE").get();
        assertEquals("您的手机不支持NFC功能，无法查询余额/交易记录", toast());
        assertTrue(closed.isFinishing());
    }
}
