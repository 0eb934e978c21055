/*
 * Shared setup and screen reads for the card tests. It creates stub-server accounts and cards with
 * numbers that do not collide, signs an account into the app, and records a binding on both sides.
 * It also reads toasts, dialogs, text views and the loading popup. The login and bind helpers
 * write the app's own session state (AccountUtil prefs and the static Gvariable.AccountBean), so
 * every test that calls them replaces whatever an earlier test left there.
 */
package com.lorvonia.cardforbphc.card;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvonia.cardforbphc.activity.BaseNfcCardNoActivity;
import com.lorvonia.cardforbphc.bean.AccountBean;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.variable.Gvariable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Account;
import stubserver.Card;
import stubserver.StubServer;

import com.lorvonia.cardforbphc.testing.StubServerRule;

/** Logins, cards on record and screen reads shared by the card tests. */
final class CardTestSupport {

    /**
     * One counter feeds both mobiles and card numbers, so no two calls in a run get the same
     * value. The start comes from the clock, so values differ between runs.
     */
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));

    private CardTestSupport() {
    }

    static String freshMobile() {
        // Always "137" plus eight zero-padded digits: 42 gives "13700000042", an 11-character
        // number that the masking assertions cut at 3 and 8.
        return String.format("137%08d", SEQ.incrementAndGet());
    }

    /** A fresh account logged in as the app's login leaves it (prefs and Gvariable.AccountBean). */
    static Account loggedIn() {
        StubServer server = StubServerRule.server();
        // The account is created with a fixed password and logged in at the server, which supplies
        // the token and keys copied into the app below.
        Account a = server.accounts.login(server.accounts.create(freshMobile(), "pw1234"));
        Context ctx = RuntimeEnvironment.getApplication();
        AccountUtil.login(ctx, a.mobile, a.token, a.batchNo, a.tdek, a.pik, a.mak);
        // The bind flag is read from the account now; bind() rebuilds this bean after it changes.
        Gvariable.AccountBean = new AccountBean(a.registerDate, a.bindFlag(), a.name, a.level, a.mobile, "", "");
        return a;
    }

    /** A fresh card on record at the server with this holder and 6-digit service password. */
    static Card freshCard(String name, String paperNo, String password) {
        Card card = new Card();
        // "2000" plus sixteen zero-padded digits makes a 20-character number: 43 gives
        // "20000000000000000043".
        card.cardNo = String.format("2000%016d", SEQ.incrementAndGet());
        card.cardType = "01";
        card.name = name;
        card.paperNo = paperNo;
        // Stored as the MD5 hex of the plain password, which is the form the service password
        // tests compare against.
        card.servicePassword = md5(password);
        card.status = "正常";
        card.apps = com.alibaba.fastjson.JSON.parseArray(
                "[{\"APP_NAME\":\"电子钱包\",\"APP_TYPE\":\"01\"},{\"APP_NAME\":\"公共交通\",\"APP_TYPE\":\"02\"}]");
        card.currentStatus = "4";
        card.lost = false;
        // Returns what the server's card list hands back, which the tests then read for status and
        // password changes.
        return StubServerRule.server().cards.add(card);
    }

    /** Binds the card to the account at the server, as 3004 leaves it. */
    static void bind(Account a, Card card) {
        // Changes the server's account object directly instead of sending a bind request; the app
        // bean is rebuilt so the screens see the new bind flag, name and level.
        a.boundCard = card.cardNo;
        a.name = card.name;
        a.level = "1";
        Gvariable.AccountBean = new AccountBean(a.registerDate, a.bindFlag(), a.name, a.level, a.mobile, "", "");
    }

    /**
     * Lower-case hex of the MD5 of the UTF-8 bytes, always 32 characters; any failure becomes an
     * IllegalStateException.
     */
    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String toast() {
        // Null when no toast has been shown yet, so waits that compare with equals simply keep
        // polling.
        return ShadowToast.getLatestToast() == null ? null : String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed counts as none, so waits for dialog() only end on one
        // that is still open.
        return d != null && d.isShowing() ? d : null;
    }

    static String text(Dialog d, int id) {
        View v = d.findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Whether the screen's loading popup (BaseNfcCardNoActivity.showLoadingDialog) is up. */
    static boolean loading(android.app.Activity a) {
        try {
            // Reads the private loadingDialog field by reflection; if the field is renamed or
            // retyped, this throws IllegalStateException or ClassCastException.
            java.lang.reflect.Field f = BaseNfcCardNoActivity.class.getDeclaredField("loadingDialog");
            f.setAccessible(true);
            android.widget.PopupWindow popup = (android.widget.PopupWindow) f.get(a);
            return popup != null && popup.isShowing();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
