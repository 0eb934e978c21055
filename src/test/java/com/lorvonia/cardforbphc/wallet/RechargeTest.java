/*
 * Drives the recharge screen end to end against the stub server and simulated card taps, checking
 * the card balance, the wallet balance and the server order state after each flow. Each test logs
 * in a bound account and opens the screen with open(), then uses toPassword() and typePassword()
 * to reach and pass the password step. The tests then observe the outcome through the current
 * fragment, dialogs, toasts and AccountUtil's recharge type. Faults and network() bend server
 * answers and connectivity between steps, so the order of calls inside a test decides which
 * request fails.
 */
package com.lorvonia.cardforbphc.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.MyWalletBindedActivity;
import com.lorvonia.cardforbphc.activity.RechargeActivity;
import com.lorvonia.cardforbphc.fragment.RechargeContentFragment;
import com.lorvonia.cardforbphc.fragment.RechargeInputFragment;
import com.lorvonia.cardforbphc.fragment.RechargeResultFailFragment;
import com.lorvonia.cardforbphc.fragment.RechargeResultSuccessFragment;
import com.lorvonia.cardforbphc.testing.CardTaps;
import com.lorvonia.cardforbphc.testing.Faults;
import com.lorvonia.cardforbphc.testing.ShadowCitizenIsoDep;
import com.lorvonia.cardforbphc.testing.StubServerRule;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubcard.CitizenCard;
import stubserver.WalletService;

/** Recharge from the citizen wallet onto the card, its recovery, its records and its errors. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCitizenIsoDep.class)
public class RechargeTest {

    /**
     * Rebuilt by every open() call, so a test that opens the screen twice works on the second
     * activity from then on.
     */
    private ActivityController<RechargeActivity> controller;
    private RechargeActivity recharge;

    /**
     * Fetches the stub server and switches NFC on for the application before each test, so card
     * taps can reach the activity.
     */
    @Before
    public void setUp() {
        StubServerRule.server();
        CardTaps.nfc(RuntimeEnvironment.getApplication(), true);
    }


    /**
     * The stub server's wallet store, read for wallet balances and order states before and after a
     * recharge.
     */
    private static WalletService wallets() {
        return StubServerRule.server().wallets;
    }

    /** Opens the recharge screen (3009 answered) as the home tile does when logged in and bound. */
    private void open(String cardNo, String holder) {
        WalletFlows.loginBound(cardNo, holder);
        // setup() runs the activity to the resumed state, which starts its bound card lookup.
        controller = Robolectric.buildActivity(RechargeActivity.class).setup();
        recharge = controller.get();
        // The lookup answers asynchronously, so this polls the activity's private bindCardNo field
        // and returns only once it is set.
        StubServerRule.waitFor(() -> ReflectionHelpers.getField(recharge, "bindCardNo") != null);
    }

    /**
     * The private mCurrentFragment field tells which stage the screen is at: content, password
     * input, or a success or failure result.
     */
    private Fragment page() {
        return ReflectionHelpers.getField(recharge, "mCurrentFragment");
    }

    private String text(int id) {
        return ((TextView) recharge.findViewById(id)).getText().toString();
    }

    /** Taps the card (3036), picks the amount and the wallet (3037), presses recharge. */
    private void toPassword(CitizenCard card, int amountId) {
        CardTaps.tap(controller, card);
        String balance = String.format("%d.%02d元", card.balance() / 100, card.balance() % 100);
        StubServerRule.waitFor(() -> page() instanceof RechargeContentFragment
                && balance.equals(text(R.id.recharge_citizen_card_balance)));
        recharge.findViewById(amountId).performClick();
        recharge.findViewById(R.id.recharge_type_choose_layout).performClick();
        // Picks the citizen wallet in the latest dialog; the wait that follows holds until the
        // wallet's usable balance is shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recharge_pocket).performClick();
        StubServerRule.waitFor(() -> recharge.findViewById(R.id.recharge_money_can_use).getVisibility() == View.VISIBLE);
        recharge.findViewById(R.id.recharge_content_recharge_btn).performClick();
        // Lets pending work finish so the password page is in place before any digits are typed.
        StubServerRule.settle();
    }

    /**
     * Each character must be '0' to '9': c - '0' indexes the key table, so any other character
     * throws ArrayIndexOutOfBoundsException.
     */
    private void typePassword(String digits) {
        int[] keys = {R.id.recharge_card_table_num_0, R.id.recharge_card_table_num_1, R.id.recharge_card_table_num_2,
                R.id.recharge_card_table_num_3, R.id.recharge_card_table_num_4, R.id.recharge_card_table_num_5,
                R.id.recharge_card_table_num_6, R.id.recharge_card_table_num_7, R.id.recharge_card_table_num_8,
                R.id.recharge_card_table_num_9};
        for (char c : digits.toCharArray()) {
            recharge.findViewById(keys[c - '0']).performClick();
        }
    }

    private static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString();
    }

    /**
     * Only changes what ConnectivityManager reports; tests that need the app to react also send a
     * CONNECTIVITY_ACTION broadcast themselves.
     */
    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * The order number of the current recharge, used to look that order up on the stub server.
     */
    private String outWarrantId() {
        return AccountUtil.getApplyResult(recharge).getOutwarrantid();
    }

    @Test
    public void rechargeLoadsTheCardFromTheWallet() {
        open(WalletFlows.CARD1, "张三");
        // another card tapped and taken away first: the next tap reads the card now on the phone
        CitizenCard other = new CitizenCard(WalletFlows.CARD2, "20150301", "20301231", 700);
        // The first card is read and then removed, so the assertions below prove the next tap
        // reads the card now on the phone rather than the earlier one.
        CardTaps.tap(controller, other);
        StubServerRule.waitFor(() -> page() instanceof RechargeContentFragment);
        CardTaps.takeAway(other);
        CitizenCard card = new CitizenCard(WalletFlows.CARD1, "20150301", "20301231", 1000);
        toPassword(card, R.id.recharge_value_text_20);
        assertEquals(WalletFlows.CARD1, text(R.id.recharge_citizen_card_no));
        assertEquals("市民钱包余额", text(R.id.recharge_type_choose_text));
        assertTrue(page() instanceof RechargeInputFragment);
        long walletBefore = wallets().find(WalletFlows.CARD1).balance;

        typePassword("123456");
        StubServerRule.waitFor(() -> page() instanceof RechargeResultSuccessFragment);
        StubServerRule.settle();
        // Worked numbers: the card held 1000 cents and 20 yuan is loaded, so 10.00 becomes 30.00
        // and the wallet loses exactly 2000.
        assertEquals("10.00元", text(R.id.recharge_before_money_textview));
        assertEquals("20.00元", text(R.id.recharge_money_textview));
        assertEquals("30.00元", text(R.id.recharge_after_money_textview));
        assertEquals("市民钱包圈入", text(R.id.recharge_method_textview));
        assertEquals(3000, card.balance());
        assertEquals(walletBefore - 2000, wallets().find(WalletFlows.CARD1).balance);
        assertEquals("done", wallets().order(outWarrantId()).state);
        // -1 is the recharge type left once a recharge has fully finished, also checked after an
        // undo.
        assertEquals(-1, AccountUtil.getRechargeType(recharge));
    }

    @Test
    public void interruptedRechargeResumesOnTheNextTapWithoutASecondDebit() {
        open(WalletFlows.CARD1, "张三");
        CitizenCard card = new CitizenCard(WalletFlows.CARD1, "20150301", "20301231", 500);
        toPassword(card, R.id.recharge_value_text_10);
        // Read after the amount is chosen but before the password, so the later checks measure
        // only what this recharge debits.
        long walletBefore = wallets().find(WalletFlows.CARD1).balance;

        // the card leaves the phone while 3038 is on its way: no load, the order stays open
        typePassword("123456");
        // Removing the card right after the password leaves the load undone while the order is
        // already debited.
        CardTaps.takeAway(card);
        StubServerRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("请将卡片再次放到NFC感应区重试", dialogTitle());
        // 3 is the type the screen keeps while it waits for the card to come back.
        assertEquals(3, AccountUtil.getRechargeType(recharge));
        assertEquals(500, card.balance());
        // The wallet is already debited 1000 at this point although the card still shows 500.
        assertEquals(walletBefore - 1000, wallets().find(WalletFlows.CARD1).balance);
        String order = outWarrantId();

        // the next tap finds the order (3045), resumes it (3038 + OUT_WARRANTID), loads, confirms
        CardTaps.tap(controller, card);
        StubServerRule.waitFor(() -> page() instanceof RechargeResultSuccessFragment);
        // 500 plus the resumed 1000 gives 1500, while the wallet total stays at one debit of 1000
        // and the order number is unchanged.
        assertEquals(1500, card.balance());
        assertEquals(walletBefore - 1000, wallets().find(WalletFlows.CARD1).balance);
        assertEquals(order, outWarrantId());
        assertEquals("done", wallets().order(order).state);
    }

    @Test
    public void givingUpAfterTheCardWasTakenAwayUndoesTheDebit() {
        open(WalletFlows.CARD1, "张三");
        CitizenCard card = new CitizenCard(WalletFlows.CARD1, "20150301", "20301231", 0);
        toPassword(card, R.id.recharge_value_text_30);
        long walletBefore = wallets().find(WalletFlows.CARD1).balance;
        typePassword("123456");
        CardTaps.takeAway(card);
        StubServerRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String order = outWarrantId();

        // The dialog's positive button gives up the recharge; the test then expects the order
        // undone and the wallet restored to its earlier balance.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        StubServerRule.waitFor(() -> "undone".equals(wallets().order(order).state));
        StubServerRule.settle();
        assertEquals(walletBefore, wallets().find(WalletFlows.CARD1).balance);
        assertEquals(0, card.balance());
        assertEquals(-1, AccountUtil.getRechargeType(recharge));
        // The recharge tip view is expected visible again once the undo has finished.
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.recharge_tip_view).getVisibility());
    }

    @Test
    public void aConfirmLostWithTheNetworkIsResentWhenItReturns() {
        open(WalletFlows.CARD1, "张三");
        CitizenCard card = new CitizenCard(WalletFlows.CARD1, "20150301", "20301231", 0);
        toPassword(card, R.id.recharge_value_text_10);
        typePassword("123456");
        // Cutting the network right after the password lets the card load succeed while the
        // confirm cannot reach the server.
        network(false);
        // 1 is the recharge type kept while a loaded card waits for its confirm to be resent.
        StubServerRule.waitFor(() -> AccountUtil.getRechargeType(recharge) == 1);
        assertEquals(1000, card.balance());
        String order = outWarrantId();
        // The card already shows 1000, while the server order is still "applied".
        assertEquals("applied", wallets().order(order).state);

        network(true);
        // The app resends only when told of a connectivity change, so the broadcast is sent by
        // hand after network(true).
        recharge.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StubServerRule.waitFor(() -> page() instanceof RechargeResultSuccessFragment);
        assertEquals("done", wallets().order(order).state);
        assertEquals(-1, AccountUtil.getRechargeType(recharge));
    }

    @Test
    public void aConfirmLostWithTheNetworkIsResentByAnotherScreen() {
        open(WalletFlows.CARD1, "张三");
        CitizenCard card = new CitizenCard(WalletFlows.CARD1, "20150301", "20301231", 0);
        toPassword(card, R.id.recharge_value_text_10);
        typePassword("123456");
        network(false);
        StubServerRule.waitFor(() -> AccountUtil.getRechargeType(recharge) == 1);
        String order = outWarrantId();
        // The recharge screen is destroyed, so only another screen can still resend the pending
        // confirm.
        controller.pause().stop().destroy();

        network(true);
        MyWalletBindedActivity mine = Robolectric.setupActivity(MyWalletBindedActivity.class);
        mine.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StubServerRule.waitFor(() -> "done".equals(wallets().order(order).state));
        // The type is read through the other screen's context, showing the pending state is stored
        // outside the destroyed activity.
        StubServerRule.waitFor(() -> AccountUtil.getRechargeType(mine) == -1);
    }

    @Test
    public void aPreRechargeTheServerFailsShowsTheFailurePageKeepingTheOrder() {
        // The same flow runs once per fault: an error page served as plain text, then a dead
        // network.
        for (Runnable fault : new Runnable[] {Faults::plainTextErrors, Faults::networkDown}) {
            // Clears the previous iteration's fault so that each pass starts with a working server
            // for the steps before the password.
            Faults.reset();
            open(WalletFlows.CARD1, "张三");
            CitizenCard card = new CitizenCard(WalletFlows.CARD1, "20150301", "20301231", 0);
            toPassword(card, R.id.recharge_value_text_10);
            // Applied only after the password page is reached, so just the requests that follow
            // the password meet the fault.
            fault.run();
            typePassword("123456");
            StubServerRule.waitFor(() -> page() instanceof RechargeResultFailFragment);
            assertEquals(3, AccountUtil.getRechargeType(recharge));
            // The card stays at 0 and the type at 3, so the order is kept for a later try.
            assertEquals(0, card.balance());
        }
    }

    @Test
    public void aConfirmOrAnUndoTheServerRefusesStaysPending() {
        // the confirm refused: the card holds the load, the order waits for its resend
        open(WalletFlows.CARD1, "张三");
        CitizenCard card = new CitizenCard(WalletFlows.CARD1, "20150301", "20301231", 0);
        toPassword(card, R.id.recharge_value_text_10);
        // Forces the server's answer to the confirm, so the card load succeeds and only the
        // confirm is refused.
        Faults.answer("3039", "120148", "圈存确认信息与订单不符");
        typePassword("123456");
        // Waits for either result page so that a wrong outcome fails the assertion instead of
        // timing out.
        StubServerRule.waitFor(() -> page() instanceof RechargeResultSuccessFragment
                || page() instanceof RechargeResultFailFragment);
        assertTrue(page() instanceof RechargeResultFailFragment);
        assertEquals(1000, card.balance());
        assertEquals(1, AccountUtil.getRechargeType(recharge));
        assertEquals("applied", wallets().order(outWarrantId()).state);

        // the undo refused: it is kept for the next tap
        Faults.reset();
        // A second account and screen for the undo half; the reset above keeps the earlier confirm
        // refusal from leaking in.
        open(WalletFlows.CARD1, "张三");
        card = new CitizenCard(WalletFlows.CARD1, "20150301", "20301231", 0);
        toPassword(card, R.id.recharge_value_text_30);
        typePassword("123456");
        CardTaps.takeAway(card);
        StubServerRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String order = outWarrantId();
        // Set after the dialog is showing, so it hits the undo sent by the dialog button and not
        // the earlier steps.
        Faults.answer("3040", "120145", "市民钱包状态异常");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        StubServerRule.waitFor(() -> AccountUtil.getRechargeType(recharge) != 3);
        // 2 is the type the screen keeps for an undo the server refused, while the order stays
        // "applied".
        assertEquals(2, AccountUtil.getRechargeType(recharge));
        assertEquals("applied", wallets().order(order).state);
    }

    @Test
    public void rechargeRecordsListTheCardsLoadsAndTapsWorkAfterwards() {
        open(WalletFlows.CARD1, "张三");
        // The top-right text switches between recharge and records; the title check below confirms
        // the records page is showing.
        recharge.findViewById(R.id.recharge_page_kind_text).performClick();
        assertEquals(recharge.getString(R.string.recharge_tab_detail_title), text(R.id.recharge_top_title));
        StubServerRule.waitFor(() -> recharge.findViewById(R.id.recharge_detail_drag_layout).getVisibility() == View.VISIBLE);
        ListView list = recharge.findViewById(R.id.recharge_detail_listview);
        boolean seeded = false;
        // Rows without a money field are skipped; the seeded row is found by its number, and only
        // its amount decides the result.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView money = row.findViewById(R.id.recharge_detail_item_money);
            if (money != null && "C201611050001".equals(((TextView) row.findViewById(R.id.recharge_detail_item_ac)).getText().toString())) {
                seeded = "50.00元".equals(money.getText().toString());
            }
        }
        assertTrue(seeded);

        // back to 充值 (top right) and to the records again: they are listed again
        recharge.findViewById(R.id.recharge_page_kind_text).performClick();
        StubServerRule.settle();
        recharge.findViewById(R.id.recharge_page_kind_text).performClick();
        StubServerRule.waitFor(() -> recharge.findViewById(R.id.recharge_detail_drag_layout).getVisibility() == View.VISIBLE);
        ListView again = recharge.findViewById(R.id.recharge_detail_listview);
        // Going back and forth reloads the records, and the same row count shows the list was
        // rebuilt rather than appended to.
        assertEquals(list.getAdapter().getCount(), again.getAdapter().getCount());

        // back to 充值: the records list goes, and a tap opens the recharge page alone
        recharge.findViewById(R.id.recharge_page_kind_text).performClick();
        StubServerRule.settle();
        CardTaps.tap(controller, new CitizenCard(WalletFlows.CARD1, "20150301", "20301231", 2500));
        StubServerRule.waitFor(() -> page() instanceof RechargeContentFragment);
        StubServerRule.settle();
        // The 2500-cent card balance is shown as "25.00元".
        assertEquals("25.00元", text(R.id.recharge_citizen_card_balance));
        // findViewById returning null shows the records list was taken out of the hierarchy, not
        // just hidden.
        assertNull(recharge.findViewById(R.id.recharge_detail_listview));
    }

    @Test
    public void wrongPasswordFrozenWalletAndShortBalanceStopTheRecharge() {
        open(WalletFlows.CARD1, "张三");
        CitizenCard card = new CitizenCard(WalletFlows.CARD1, "20150301", "20301231", 0);
        toPassword(card, R.id.recharge_value_text_10);
        long walletBefore = wallets().find(WalletFlows.CARD1).balance;
        typePassword("654321");
        StubServerRule.waitFor(() -> "市民钱包支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused password clears the entered digits and changes neither balance.
        assertEquals("", text(R.id.recharge_card_pass_char_1));
        assertEquals(walletBefore, wallets().find(WalletFlows.CARD1).balance);
        assertEquals(0, card.balance());

        // the wallet has less than the amount: refused on the page (3037) and by the server (3038)
        WalletService.Wallet wallet = wallets().find(WalletFlows.CARD1);
        long kept = wallet.balance;
        try {
            wallet.balance = 4050;
            recharge.findViewById(R.id.recharge_top_back).performClick();
            toPassword(card, R.id.recharge_value_text_50);
            // The wallet holds 4050 cents, shown as 40.50 yuan, so choosing 50 yuan (5000) is
            // refused on the page with a toast.
            assertEquals("40.50元", text(R.id.recharge_money_can_use));
            assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
            assertTrue(page() instanceof RechargeContentFragment);
            // 40 yuan (4000) fits within 4050 and passes the page check.
            recharge.findViewById(R.id.recharge_value_text_40).performClick();
            recharge.findViewById(R.id.recharge_content_recharge_btn).performClick();
            StubServerRule.settle();
            // The wallet is lowered below 4000 only after the page check, so the refusal now has
            // to come from the server.
            wallet.balance = 3000;
            typePassword("123456");
            StubServerRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("市民钱包余额不足", dialogTitle());
            // The refused recharge leaves the wallet untouched at 3000.
            assertEquals(3000, wallet.balance);
            // given up, the records and back to 充值: the next tap shows the recharge page again
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            recharge.findViewById(R.id.recharge_page_kind_text).performClick();
            StubServerRule.settle();
            recharge.findViewById(R.id.recharge_page_kind_text).performClick();
            StubServerRule.settle();
            CardTaps.tap(controller, card);
            StubServerRule.waitFor(() -> page() instanceof RechargeContentFragment);
            // isShown needs the view and all its parents visible, so this confirms the recharge
            // page returned in full.
            assertTrue(recharge.findViewById(R.id.recharge_citizen_card_balance).isShown());
        } finally {
            wallet.balance = kept;
        }

        // a frozen wallet is refused when chosen
        ShadowToast.reset();
        // The second card's wallet is expected frozen on the stub server, so choosing it must be
        // refused.
        open(WalletFlows.CARD2, "李四");
        CardTaps.tap(controller, new CitizenCard(WalletFlows.CARD2, "20150301", "20301231", 0));
        StubServerRule.waitFor(() -> page() instanceof RechargeContentFragment);
        recharge.findViewById(R.id.recharge_type_choose_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recharge_pocket).performClick();
        // The toast log is reset above, so any toast seen here comes from choosing the frozen
        // wallet.
        StubServerRule.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("市民钱包已冻结，请到市民中心进行咨询。", ShadowToast.getTextOfLatestToast());
        // The usable balance row stays hidden when the wallet is refused.
        assertFalse(recharge.findViewById(R.id.recharge_money_can_use).getVisibility() == View.VISIBLE);
    }
}
