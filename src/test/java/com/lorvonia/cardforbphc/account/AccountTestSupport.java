/*
 * Shared steps for the account tests. reset() takes the stub server at the start of each test, and
 * freshMobile() and loginNew() create accounts on it. login(), clickForToast() and dialog() drive
 * an activity, then block in StubServerRule.waitFor until the reply shows up as a toast, a dialog
 * or a new account bean. startedClass() reads which activity a click started.
 */
package com.lorvonia.cardforbphc.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.LoginActivity;
import com.lorvonia.cardforbphc.testing.StubServerRule;
import com.lorvonia.cardforbphc.variable.Gvariable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** Shared steps of the account tests: fresh mobiles and a login through LoginActivity. */
final class AccountTestSupport {

    /**
     * The counter starts at a random point below 90,000,000, so separate runs against the shared
     * server seldom reuse a mobile. That start also leaves room for ten million calls before the
     * eight digits in freshMobile overflow.
     */
    private static final AtomicInteger NEXT = new AtomicInteger(new Random().nextInt(90_000_000));

    private AccountTestSupport() {
    }

    /** The stub server, taken once per test by reset(): StubServerRule.server() also logs out. */
    static StubServer server;

    /** Starts a test: the stub server and an empty login state. */
    static void reset() {
        server = StubServerRule.server();
    }

    /** A mobile no other test has used: the stub server is shared. */
    static String freshMobile() {
        // incrementAndGet hands out each value once; a counter at 1234 returns 1235 and gives
        // 13500001235, an 11-character mobile.
        return String.format("135%08d", NEXT.incrementAndGet());
    }

    /** A new account on the stub server, logged in through LoginActivity; returns its mobile. */
    static String loginNew(String password) {
        String mobile = freshMobile();
        server.accounts.create(mobile, password);
        LoginActivity login = login(mobile, password);
        // A successful login leaves LoginActivity finishing; a screen still open was refused, and
        // the latest toast gives the reason.
        if (!login.isFinishing()) {
            throw new AssertionError("login failed: " + ShadowToast.getTextOfLatestToast());
        }
        return mobile;
    }

    /** Types the mobile and password into LoginActivity and taps login; waits for the reply. */
    static LoginActivity login(String mobile, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.login_username, mobile);
        type(activity, R.id.login_password, password);
        // Clearing old toasts first stops the wait from ending on one left by an earlier step.
        ShadowToast.reset();
        // The old bean reference is kept so the wait compares by identity: any new account object
        // set by the reply ends it, even one equal to the last.
        Object before = Gvariable.AccountBean;
        activity.findViewById(R.id.login_loginbtn).performClick();
        // a success ends with 3017's account; a refusal with a toast
        StubServerRule.waitFor(() -> Gvariable.AccountBean != before || ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clears the toasts, clicks, and waits for a toast. */
    static String clickForToast(Activity activity, int id) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        StubServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The widget.AlertDialog now showing, waiting for one to open. */
    static Dialog dialog() {
        // Requiring isShowing as well as a dialog means a dialog that was created but not yet
        // shown, or one already dismissed, is not returned.
        StubServerRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String dialogTitle(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString();
    }

    static String startedClass(Activity activity) {
        // Each call removes the next started intent from the shadow's queue, so consecutive calls
        // see consecutive starts; null means nothing was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
