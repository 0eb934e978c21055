/*
 * Walks through the update check on the user tab. When the stub server's latest version equals the
 * app's, a toast reports nothing newer. After version 2 is published with an APK body, a dialog
 * offers it, and its positive button starts DownloadService. The test then runs that service
 * itself and compares the saved file with the published bytes.
 */
package com.lorvonia.cardforbphc.account;

import static com.lorvonia.cardforbphc.account.AccountTestSupport.clickForToast;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.dialog;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.dialogTitle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.HomeActivity;
import com.lorvonia.cardforbphc.testing.StubServerRule;
import com.lorvonia.cardforbphc.update.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private StubServer server;

    @Before
    public void setUp() {
        AccountTestSupport.reset();
        server = AccountTestSupport.server;
    }

    @Test
    public void theUserTabOffersANewerVersionAndDownloadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The user tab is opened and the main looper idled, so the update row exists and responds
        // before it is clicked.
        home.findViewById(R.id.channel_user_outer_container).performClick();
        ShadowLooper.idleMainLooper();

        // the app's version (1) is the server's latest
        server.accounts.publishVersion(1, "1.0", "", new byte[0]);
        assertEquals("已是最新版本", clickForToast(home, R.id.user_navigation_update));

        // The body is distinct, non-empty text, so the final byte comparison proves the download
        // wrote the published content.
        byte[] apk = "new version".getBytes(StandardCharsets.UTF_8);
        server.accounts.publishVersion(2, "1.1", "修复已知问题", apk);
        home.findViewById(R.id.user_navigation_update).performClick();
        Dialog offer = dialog();
        // The title joins a fixed prefix with the published version name 1.1, and the message is
        // the published note text.
        assertEquals("发现新版本 V1.1", dialogTitle(offer));
        assertEquals("修复已知问题", ((TextView) offer.findViewById(R.id.txt_msg)).getText().toString());
        offer.findViewById(R.id.btn_pos).performClick();

        // The download URL is the server domain plus /card/download/card-<name>.apk, here
        // card-1.1.apk, passed in the Sources extra.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        assertEquals(server.domain() + "/card/download/card-1.1.apk", started.getStringExtra("Sources"));
        // Toasts are cleared so that the wait below matches only the toast from this download.
        ShadowToast.reset();
        // A started service is only recorded, so the test builds the service from the recorded
        // intent and calls onStartCommand with start id 1.
        DownloadService service = Robolectric.buildService(DownloadService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        String done = app.getString(R.string.download_success);
        StubServerRule.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // The download is saved as BXCardApp.apk in the app's external files directory.
        assertArrayEquals(apk, Files.readAllBytes(new File(service.getExternalFilesDir(null), "BXCardApp.apk").toPath()));
        // A finished download starts an ACTION_VIEW activity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }
}
