/*
 * Exercises the settings screen. GPS and NFC rows report device state and each leads through a
 * dialog to a system settings screen. The push-message switch is stored in ConfigUtil and mirrored
 * by its icon and by PushManager. Logout is shown only when logged in, ends the session locally at
 * once and then on the server. Robolectric shadows set the device state before the activity is
 * built, and pause and resume make the screen read it again.
 */
package com.lorvonia.cardforbphc.account;

import static com.lorvonia.cardforbphc.account.AccountTestSupport.dialog;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.dialogTitle;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.loginNew;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.SettingActivity;
import com.lorvonia.cardforbphc.testing.StubServerRule;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.account.ConfigUtil;
import com.lorvonia.cardforbphc.utils.account.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import stubserver.Account;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The test application, used both for the system services and for reading saved replies after
     * the activity finishes.
     */
    private Application app;

    @Before
    public void setUp() {
        AccountTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the resource id that the setting_message ImageView's drawable was created from, so
     * on and off are compared by drawable resource.
     */
    private static int icon(SettingActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.setting_message)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsShowGpsNfcAndPushAndLogoutEndsTheSession() {
        // NFC hardware first: the adapter is looked up once, by the first screen
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // The package manager must report the NFC feature as well, and the adapter starts disabled
        // so that the first read shows the off label.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS starts enabled, the opposite of NFC, so a swapped label would fail.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        String mobile = loginNew("secret1");
        Account account = AccountTestSupport.server.accounts.find(mobile);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();

        assertEquals("已开启", text(activity, R.id.setting_location_text));
        assertEquals("未开启", text(activity, R.id.setting_nfc_text));
        // Both states are flipped, and after pause and resume the labels follow, so the screen
        // reads them again on its way back to the foreground.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        controller.pause().resume();
        assertEquals("未开启", text(activity, R.id.setting_location_text));
        assertEquals("已开启", text(activity, R.id.setting_nfc_text));

        // each row's dialog leads to the system settings
        activity.findViewById(R.id.setting_location_layout).performClick();
        Dialog gps = dialog();
        assertEquals("未开启定位功能，是否前往设置开启定位服务？", dialogTitle(gps));
        gps.findViewById(R.id.btn_pos).performClick();
        // The location dialog's positive button starts the location source settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.setting_nfc_layout).performClick();
        Dialog nfc = dialog();
        assertEquals("关闭NFC功能,前往设置关闭NFC功能?", dialogTitle(nfc));
        nfc.findViewById(R.id.btn_pos).performClick();
        // The NFC row leads to the general settings action, not an NFC-specific one.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // the push switch: stored in ConfigUtil, shown by the icon, followed by the push service
        assertTrue(ConfigUtil.getMessageSwitch(activity));
        // A new login starts with the switch on and the on icon.
        assertEquals(R.drawable.setting_btn_on, icon(activity));
        activity.findViewById(R.id.setting_message).performClick();
        // One click turns off the stored flag, the icon and the push service together; a second
        // click turns the flag and the service back on.
        assertFalse(ConfigUtil.getMessageSwitch(activity));
        assertEquals(R.drawable.setting_btn_off, icon(activity));
        assertFalse(PushManager.isPushEnabled(activity));
        activity.findViewById(R.id.setting_message).performClick();
        assertTrue(ConfigUtil.getMessageSwitch(activity));
        assertTrue(PushManager.isPushEnabled(activity));

        // logout: local at once, the server ends the token (3020) and the saved replies go
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_exit).getVisibility());
        activity.findViewById(R.id.setting_exit).performClick();
        // Finishing and losing the login happen straight after the click, before any server reply.
        assertTrue(activity.isFinishing());
        assertFalse(AccountUtil.isLogin(activity));
        // Only once the server has answered is the saved logininfo removed; by then the account's
        // token is null and accountinfo is gone as well.
        StubServerRule.waitFor(() -> SPUtil.getString(app, "Account", "logininfo", null) == null);
        assertNull(account.token);
        assertNull(SPUtil.getString(app, "Account", "accountinfo", null));
        // Returns the static NFC hardware flag to false so later tests do not see NFC hardware.
        ShadowNfcAdapter.setNfcHardwareExists(false);
    }

    @Test
    public void logoutIsOfferedOnlyWhenLoggedIn() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // No one has logged in after reset in this test, so the exit row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.setting_exit).getVisibility());
    }
}
