/*
 * Exercises EditPersonalInfoActivity: the fields it shows for the logged-in account, the avatar
 * flow and where its buttons lead. The avatar flow is a gallery pick, then a crop, then an upload
 * to the stub server. It is driven through the activity shadow: each started intent is taken with
 * getNextStartedActivityForResult and answered with receiveResult, as the gallery and the crop app
 * would answer. The second test changes the account bean before the screen is built, so the bound
 * and certified labels show. It also checks the cancelled-pick and download-document branches.
 */
package com.lorvonia.cardforbphc.account;

import static com.lorvonia.cardforbphc.account.AccountTestSupport.login;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.loginNew;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.startedClass;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.BindCardActivity;
import com.lorvonia.cardforbphc.activity.EditPersonalInfoActivity;
import com.lorvonia.cardforbphc.activity.ModifyRegisterPassActivity;
import com.lorvonia.cardforbphc.testing.StubServerRule;
import com.lorvonia.cardforbphc.variable.Gvariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Account;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        AccountTestSupport.reset();
    }

    @Test
    public void profileShowsTheAccountAndUploadsThePickedAvatar() throws Exception {
        String mobile = loginNew("secret1");
        Account account = AccountTestSupport.server.accounts.find(mobile);
        EditPersonalInfoActivity activity = Robolectric.buildActivity(EditPersonalInfoActivity.class).setup().get();

        assertEquals(mobile, text(activity, R.id.edit_personal_info_uname));
        assertEquals("否", text(activity, R.id.edit_personal_info_bind_tag));
        assertEquals(activity.getString(R.string.bind), text(activity, R.id.edit_personal_info_bind_action));
        assertEquals("-", text(activity, R.id.edit_personal_info_true_name));
        assertEquals("普通用户", text(activity, R.id.edit_personal_info_user_level));
        // The screen shows only the date part, the text before the first space of the server's
        // register date.
        assertEquals(account.registerDate.split(" ")[0], text(activity, R.id.edit_personal_info_register_time));

        // the gallery returns a picture, the crop writes the square file it was asked for
        activity.findViewById(R.id.edit_personal_info_head).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(activity.getCacheDir(), "picked.jpeg");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop intent names where its result must go. The test writes a 64 by 64 JPEG there,
        // since the activity reads that file once the crop reports success.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap square = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            square.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Cleared so the wait below ends on the upload's toast and not an older one.
        ShadowToast.reset();
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        StubServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(Gvariable.Head);
        // The server files the photo under the account's mobile and the name it chose.
        assertTrue(account.photoUrl.endsWith("/card/photo/" + mobile + "/" + account.photoName));
        // the next login's 3017 carries the avatar's address on the stub server
        login(mobile, "secret1");
        assertEquals(account.photoUrl, Gvariable.AccountBean.getPhotourl());

        // startedClass removes each start in turn, so each click is checked against the intent it
        // started.
        activity.findViewById(R.id.edit_personal_info_modify_pass).performClick();
        assertEquals(ModifyRegisterPassActivity.class.getName(), startedClass(activity));
        activity.findViewById(R.id.edit_personal_info_bind_card).performClick();
        assertEquals(BindCardActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void aBoundCertifiedAccountShowsSoACancelledPickUploadsNothingAndADownloadIsCroppedAsItIs() {
        String mobile = loginNew("secret1");
        Account account = AccountTestSupport.server.accounts.find(mobile);
        // These are set before setup(), so the screen reads the changed bean when it builds its
        // labels.
        Gvariable.AccountBean.setBflag("1");
        Gvariable.AccountBean.setLevel("1");
        Gvariable.AccountBean.setName("张三");
        EditPersonalInfoActivity activity = Robolectric.buildActivity(EditPersonalInfoActivity.class).setup().get();

        assertEquals("是", text(activity, R.id.edit_personal_info_bind_tag));
        assertEquals(activity.getString(R.string.unbound), text(activity, R.id.edit_personal_info_bind_action));
        assertEquals("张三", text(activity, R.id.edit_personal_info_true_name));
        assertEquals("认证用户", text(activity, R.id.edit_personal_info_user_level));

        // a cancelled pick starts no crop and uploads nothing
        activity.findViewById(R.id.edit_personal_info_head).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled pick returns no data intent at all.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(Gvariable.Head);
        // Still empty, because nothing was uploaded for this account.
        assertEquals("", account.photoUrl);

        // a download picked as a document (an id with no colon) goes to the crop as it is
        String downloads = "com.android.providers.downloads.documents";
        // Registering a provider for PROVIDER_INTERFACE under the downloads authority lets
        // DocumentsContract recognise the URI below as a document URI, which sends the pick
        // handling down its document branch.
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = downloads;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        // The document id "42" has no colon, so there is no type prefix to split off.
        Uri download = DocumentsContract.buildDocumentUri(downloads, "42");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(download));
        // The crop receives the download URI unchanged.
        assertEquals(download, shadowOf(activity).getNextStartedActivityForResult().intent.getData());

        activity.findViewById(R.id.edit_personal_info_bind_card).performClick();
        // With the bind flag at "1", the bind button opens MyWalletBindedActivity instead of
        // BindCardActivity.
        assertEquals("com.lorvonia.cardforbphc.activity.MyWalletBindedActivity", startedClass(activity));
    }
}
