/*
 * Checks the wallet and payment screens one activity at a time, mostly on the stub server. Tests
 * build each screen from the intent the previous screen started, read with Robolectric's shadowOf,
 * and replay results and broadcasts by hand. Faults swap server answers for error codes,
 * plain-text error pages or a dead network. Where a test changes the stub server's shared data, it
 * restores that data in a finally block.
 */
package com.lorvonia.cardforbphc.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.BindCardActivity;
import com.lorvonia.cardforbphc.activity.CardDetialActivity;
import com.lorvonia.cardforbphc.activity.CitizenWalletActivity;
import com.lorvonia.cardforbphc.activity.CitizenWalletRecordActivity;
import com.lorvonia.cardforbphc.activity.HomeActivity;
import com.lorvonia.cardforbphc.activity.RechargeActivity;
import com.lorvonia.cardforbphc.activity.MyWalletBindedActivity;
import com.lorvonia.cardforbphc.activity.MyWalletUnBindActivity;
import com.lorvonia.cardforbphc.activity.PaymentActivity;
import com.lorvonia.cardforbphc.activity.PaymentRectActivity;
import com.lorvonia.cardforbphc.activity.PaymethodActivity;
import com.lorvonia.cardforbphc.activity.PrePaymentActivity;
import com.lorvonia.cardforbphc.activity.PrePaymentRectActivity;
import com.lorvonia.cardforbphc.activity.SuccessActivity;
import com.lorvonia.cardforbphc.bean.CardBean;
import com.lorvonia.cardforbphc.testing.Faults;
import com.lorvonia.cardforbphc.testing.StubServerRule;
import com.lorvonia.cardforbphc.variable.BroadcastAction;
import com.lorvonia.cardforbphc.variable.Gvariable;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrFrameLayout;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** My wallet (unbound), the wallet balance screen, wallet transactions, water and rent payment. */
@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest {

    /**
     * Fetches the stub server before each test so that the screens built afterwards can reach it.
     */
    @Before
    public void server() {
        StubServerRule.server();
    }


    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * peekNextStartedActivity does not consume the intent, so the wait can poll it;
     * getNextStartedActivity then removes it, so the next call only sees the next activity
     * started.
     */
    private static String opened(HomeActivity home, int tile) {
        home.findViewById(tile).performClick();
        StubServerRule.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeTilesOpenRechargeAndTheWalletByBinding() {
        WalletFlows.loginBound(WalletFlows.CARD1, "张三");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        assertEquals(RechargeActivity.class.getName(), opened(home, R.id.home_card_reharge_imageview));
        assertEquals(MyWalletBindedActivity.class.getName(), opened(home, R.id.home_card_wallet_imageview));
        // Logging in again with no bound card changes which screen the wallet tile opens.
        WalletFlows.loginBound("", "");
        assertEquals(MyWalletUnBindActivity.class.getName(), opened(home, R.id.home_card_wallet_imageview));
    }

    /**
     * The toast log is reset first so that an older toast cannot end the wait.
     */
    private static String toast(HomeActivity home, int tile) {
        ShadowToast.reset();
        home.findViewById(tile).performClick();
        StubServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void walletTileTellsWhyNoBoundCardCameBack() {
        // 3017 says bound, 3009 has no card: its RTN_MSG
        WalletFlows.loginBound("10000000000000009999", "张三");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // A card number the server does not list as bound makes the lookup answer without the
        // card.
        assertEquals("未绑定公租卡", toast(home, R.id.home_card_wallet_imageview));
        // a 3009 success without CARD_LIST; a plain-text error page at 3017
        Faults.answer("3009", "000000", "成功");
        assertEquals("请求绑定卡信息失败", toast(home, R.id.home_card_wallet_imageview));
        Faults.plainTextErrors();
        assertEquals("服务网络异常，请稍后重试", toast(home, R.id.home_card_wallet_imageview));
        // None of the three failures started a screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void cardTabRechargeAnsweredAfterHomeIsGoneOpensNothing() {
        WalletFlows.loginBound(WalletFlows.CARD1, "张三");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.channel_card_outer_container).performClick();
        // Lets the tab switch finish before the recharge entry on the card tab is pressed.
        ShadowLooper.idleMainLooper();
        // Compared by reference: the bean being replaced is taken as the sign that the server has
        // answered.
        Object before = Gvariable.AccountBean;
        home.findViewById(R.id.guide_service_recharge_imageview).performClick();
        // The home screen is destroyed while its request is still pending, so the answer arrives
        // with no screen to open from.
        controller.pause().stop().destroy();
        StubServerRule.waitFor(() -> Gvariable.AccountBean != before);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void boundWalletShowsTheFailurePanelForAnErrorPage() {
        WalletFlows.loginBound(WalletFlows.CARD1, "张三");
        Faults.plainTextErrors();
        MyWalletBindedActivity mine = Robolectric.setupActivity(MyWalletBindedActivity.class);
        ViewAnimator switcher = mine.findViewById(R.id.my_wallet_binded_switcher);
        // The switcher shows the child whose index equals the Failure state's ordinal.
        StubServerRule.waitFor(() -> switcher.getDisplayedChild() == MyWalletBindedActivity.LoadDataState.Failure.ordinal());
    }

    @Test
    public void boundWalletShowsCardAndBalanceAndOpensTheirPages() {
        WalletFlows.loginBound(WalletFlows.CARD1, "张三");
        MyWalletBindedActivity mine = Robolectric.setupActivity(MyWalletBindedActivity.class);
        ViewAnimator switcher = mine.findViewById(R.id.my_wallet_binded_switcher);
        // Child 1 is the loaded content.
        StubServerRule.waitFor(() -> switcher.getDisplayedChild() == 1);
        assertEquals("公租卡", text(mine, R.id.my_wallet_binded_card_type));
        // The card number is shown masked, keeping its first four and last four digits.
        assertEquals("1000*****0001", text(mine, R.id.my_wallet_binded_card_no));
        // Integer division drops the cents, so this expectation holds only when the seeded wallet
        // balance is a whole number of yuan.
        long yuan = StubServerRule.server().wallets.find(WalletFlows.CARD1).balance / 100;
        assertEquals(yuan + ".00", text(mine, R.id.ec_wallet_binded_card_balance));
        mine.findViewById(R.id.my_wallet_binded_card_info).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(CardDetialActivity.class.getName(), next.getComponent().getClassName());
        mine.findViewById(R.id.ec_wallet_binded_card_info).performClick();
        next = shadowOf(mine).getNextStartedActivity();
        assertEquals(CitizenWalletRecordActivity.class.getName(), next.getComponent().getClassName());
        // The record screen receives the bound card as a serializable CardBean extra.
        assertEquals(WalletFlows.CARD1, ((CardBean) next.getSerializableExtra("CardBean")).getCardNo());
    }

    @Test
    public void unboundWalletOffersBindingAndClosesOnTheFinishBroadcast() {
        Intent in = new Intent().putExtra("source", "wallet");
        MyWalletUnBindActivity unbound = Robolectric.buildActivity(MyWalletUnBindActivity.class, in).setup().get();
        unbound.findViewById(R.id.my_wallet_unbind_bind).performClick();
        Intent next = shadowOf(unbound).getNextStartedActivity();
        assertEquals(BindCardActivity.class.getName(), next.getComponent().getClassName());
        // The source extra is passed through to the bind screen unchanged.
        assertEquals("wallet", next.getStringExtra("source"));
        unbound.sendBroadcast(new Intent(BroadcastAction.ActivityFinsh));
        // The broadcast is delivered asynchronously, so pending work runs before the finishing
        // check.
        StubServerRule.settle();
        assertTrue(unbound.isFinishing());
    }

    @Test
    public void walletBalanceScreenShowsTheBalanceAndOpensTheTransactions() {
        CardBean card = new CardBean("01", "张三", WalletFlows.CARD1);
        Intent in = new Intent().putExtra("Balance", "500").putExtra("WalletStatus", "02").putExtra("CardBean", card);
        CitizenWalletActivity wallet = Robolectric.buildActivity(CitizenWalletActivity.class, in).setup().get();
        // The balance comes from the intent extra, with no server call, and is shown with two
        // decimals: "500" becomes "500.00".
        assertEquals("500.00", text(wallet, R.id.citizen_wallet_balance));
        // With status "02" no warning dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
        wallet.findViewById(R.id.citizen_wallet_detail).performClick();
        Intent next = shadowOf(wallet).getNextStartedActivity();
        assertEquals(CitizenWalletRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(WalletFlows.CARD1, ((CardBean) next.getSerializableExtra("CardBean")).getCardNo());

        // under 1 元 keeps the 0; a frozen wallet gets the warning dialog
        in = new Intent().putExtra("Balance", "0.5").putExtra("WalletStatus", "03").putExtra("CardBean", card);
        wallet = Robolectric.buildActivity(CitizenWalletActivity.class, in).setup().get();
        // "0.5" becomes "0.50", keeping the leading zero.
        assertEquals("0.50", text(wallet, R.id.citizen_wallet_balance));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("市民钱包状态异常，请到公租卡中心进行咨询", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void walletTransactionsListTheWalletsTrades() {
        WalletFlows.loginBound(WalletFlows.CARD2, "李四");
        Intent in = new Intent().putExtra("CardBean", new CardBean("01", "李四", WalletFlows.CARD2));
        CitizenWalletRecordActivity records = Robolectric.buildActivity(CitizenWalletRecordActivity.class, in).setup().get();
        ViewAnimator switcher = records.findViewById(R.id.recharge_detail_switcher);
        ListView list = records.findViewById(R.id.recharge_detail_listview);
        // Item 0 can be null while the list is still loading, so the wait holds until a real row
        // is present.
        StubServerRule.waitFor(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null);
        // Child 0 of the switcher is the list itself.
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals(View.VISIBLE, records.findViewById(R.id.recharge_detail_drag_layout).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2026年10月", ((TextView) row.findViewById(R.id.recharge_detail_item_calendar)).getText().toString());
        assertEquals("充值", ((TextView) row.findViewById(R.id.recharge_detail_item_cardno)).getText().toString());
        assertEquals("+100.00", ((TextView) row.findViewById(R.id.recharge_detail_item_money)).getText().toString());
    }

    @Test
    public void walletTransactionsShowAFailedLoadAndPageAgainAfterARefresh() {
        WalletFlows.loginBound(WalletFlows.CARD1, "张三");
        // The stub wallet's private trades list is reached by reflection and edited in place; the
        // copy taken next restores it in the finally block.
        List<com.alibaba.fastjson.JSONObject> trades =
                ReflectionHelpers.getField(StubServerRule.server().wallets.find(WalletFlows.CARD1), "trades");
        List<com.alibaba.fastjson.JSONObject> kept = new ArrayList<>(trades);
        Intent in = new Intent().putExtra("CardBean", new CardBean("01", "张三", WalletFlows.CARD1));
        try {
            trades.clear();
            // Twelve copies of one trade give one full page of 10 and a second page of 2.
            for (int i = 0; i < 12; i++) {
                trades.add(kept.get(0));
            }
            // the first page fails (an error page, then no network): the error hint, not the loading view
            String error = RuntimeEnvironment.getApplication().getString(R.string.recharge_detail_hint_error);
            CitizenWalletRecordActivity records = null;
            for (Runnable fault : new Runnable[] {Faults::plainTextErrors, Faults::networkDown}) {
                fault.run();
                records = Robolectric.buildActivity(CitizenWalletRecordActivity.class, in).setup().get();
                ViewAnimator switcher = records.findViewById(R.id.recharge_detail_switcher);
                // Child 2 is showing while the load is in progress; once it changes, child 1 with
                // the error hint is expected.
                StubServerRule.waitFor(() -> switcher.getDisplayedChild() != 2);
                assertEquals(1, switcher.getDisplayedChild());
                assertEquals(error, text(records, R.id.recharge_detail_data_message));
            }

            // back online, a refresh loads page 1 and the bottom of the list the last page; after
            // another refresh the bottom loads the last page again
            Faults.reset();
            // records is the activity built by the last pass of the loop, which ran with the
            // network down.
            ListView list = records.findViewById(R.id.recharge_detail_listview);
            for (int round = 0; round < 2; round++) {
                PtrFrameLayout frame = records.findViewById(R.id.recharge_detail_drag_layout);
                ((PtrHandler) ReflectionHelpers.getField(frame, "mPtrHandler")).onRefreshBegin(frame);
                // Footer rows are left out of the count, so 10 means exactly the first page.
                StubServerRule.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 10);
                AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(records, "scrollListener");
                // A visible range that reaches the last item counts as scrolled to the bottom,
                // which asks for the next page.
                scroll.onScroll(list, 0, list.getCount(), list.getCount());
                StubServerRule.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() != 10);
                // 10 plus the last page of 2 gives 12; the second round shows that a refresh
                // starts paging over from page 1.
                assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());
            }
        } finally {
            trades.clear();
            trades.addAll(kept);
        }
    }

    @Test
    public void waterBillIsQueriedPaidWithTheChosenMethodAndSucceeds() {
        PrePaymentActivity pre = Robolectric.setupActivity(PrePaymentActivity.class);
        pre.findViewById(R.id.payment_pre_query).performClick();
        // An empty query number is refused with a toast and starts nothing.
        assertEquals("请输入要查询的编号", ShadowToast.getTextOfLatestToast());
        ((EditText) pre.findViewById(R.id.mQueryNo)).setText("000000001");
        pre.findViewById(R.id.payment_pre_query).performClick();
        Intent next = shadowOf(pre).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());

        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, next).setup().get();
        assertEquals("北京市自来水集团", text(pay, R.id.jfdw));
        pay.findViewById(R.id.recharge_method_select).performClick();
        Intent pick = shadowOf(pay).getNextStartedActivity();
        assertEquals(PaymethodActivity.class.getName(), pick.getComponent().getClassName());

        PaymethodActivity method = Robolectric.buildActivity(PaymethodActivity.class, pick).setup().get();
        // On this screen the first method is hidden and the second is preselected.
        assertEquals(View.GONE, method.findViewById(R.id.recharge_radio_10).getVisibility());
        assertTrue(((RadioButton) method.findViewById(R.id.recharge_radio_20)).isChecked());
        method.findViewById(R.id.recharge_radio_30).performClick();
        // Choosing a method finishes the picker at once.
        assertTrue(method.isFinishing());
        Intent result = shadowOf(method).getResultIntent();
        assertEquals(2, result.getIntExtra("pay-method", -1));
        // The picker's result is fed back to the payment screen by hand, as the system would
        // deliver it.
        shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, result);
        ImageView icon = pay.findViewById(R.id.pay_method_image);
        // Method 2 is expected to show the wologo drawable.
        assertEquals(R.drawable.wologo, shadowOf(icon.getDrawable()).getCreatedFromResId());

        pay.findViewById(R.id.pay_btn_submit).performClick();
        // Without an amount, submitting starts nothing.
        assertNull(shadowOf(pay).getNextStartedActivity());
        ((EditText) pay.findViewById(R.id.jfje)).setText("35.5");
        pay.findViewById(R.id.pay_btn_submit).performClick();
        Intent done = shadowOf(pay).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), done.getComponent().getClassName());
        // The success screen receives where it was opened from as the source extra.
        assertEquals("pay", done.getStringExtra("source"));

        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class, done).setup().get();
        assertEquals("缴费成功!", text(success, R.id.success_tip));
        success.findViewById(R.id.payment_pre_query).performClick();
        // The success screen's button only finishes it.
        assertTrue(success.isFinishing());
    }

    @Test
    public void rentIsQueriedAndPaid() {
        PrePaymentRectActivity pre = Robolectric.setupActivity(PrePaymentRectActivity.class);
        ((EditText) pre.findViewById(R.id.mQueryNo)).setText("1-1-101");
        pre.findViewById(R.id.payment_pre_query).performClick();
        Intent next = shadowOf(pre).getNextStartedActivity();
        assertEquals(PaymentRectActivity.class.getName(), next.getComponent().getClassName());

        PaymentRectActivity pay = Robolectric.buildActivity(PaymentRectActivity.class, next).setup().get();
        assertEquals("张三", text(pay, R.id.hzxm));
        // The rent amount is expected to be filled in already, so submitting works without typing
        // one.
        assertFalse(text(pay, R.id.jfje).isEmpty());
        pay.findViewById(R.id.pay_btn_submit).performClick();
        Intent done = shadowOf(pay).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("rent", done.getStringExtra("source"));
    }
}
