/*
 * Robolectric test of the share screen. It reads the QR bitmap from the share icon, decodes it
 * with ZXing and checks that it holds the client's share URL on the stub server's domain. It then
 * checks that the WeChat button gives the "install the client" toast. Finally, it follows the
 * Weibo button into SinaShareActivity and passes that activity's own answer intent back to it, so
 * the activity shows a success toast and finishes.
 */
package com.lorvonia.cardforbphc.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.ShareActivity;
import com.lorvonia.cardforbphc.share.sina.SinaShareActivity;
import com.lorvonia.cardforbphc.testing.StubServerRule;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void server() {
        StubServerRule.server();
    }

    @Test
    public void theQrCodeCarriesTheShareUrlAndWeChatAndWeiboShareIt() throws Exception {
        ShareActivity screen = Robolectric.setupActivity(ShareActivity.class);
        // Compound drawables come in left, top, right, bottom order, so index 1 is the QR image
        // drawn above the icon's text.
        Bitmap qr = ((BitmapDrawable) ((TextView) screen.findViewById(R.id.share_rcode_icon))
                .getCompoundDrawables()[1]).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // getPixels copies the whole bitmap row by row into an ARGB array, which
        // RGBLuminanceSource takes with the same width and height.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Read as the pure image it is: the finder search misses a few of the codes a port gives.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The decoded text must equal the share URL the REST client builds and must start with the
        // stub server's domain, so the code is made from that server's address.
        assertEquals(CitizenCardRestClient.shareUrl(), text);
        assertTrue(text.startsWith(StubServerRule.server().domain()));

        // The WeChat stand-in has no client installed.
        screen.findViewById(R.id.share_to_wx_image).performClick();
        // No WeChat client is installed, so tapping its button shows only a toast and starts
        // nothing.
        assertEquals("请安装微信客户端进行分享！", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.share_to_sina_image).performClick();
        Intent weibo = shadowOf(screen).getNextStartedActivity();
        assertEquals(SinaShareActivity.class.getName(), weibo.getComponent().getClassName());
        ActivityController<SinaShareActivity> sina = Robolectric.buildActivity(SinaShareActivity.class, weibo).setup();
        // The Weibo stand-in answers the request as its client does, by an intent back.
        Intent answer = shadowOf(sina.get()).getNextStartedActivity();
        sina.newIntent(answer);
        ShadowLooper.idleMainLooper();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The success toast is shown and the share activity finishes itself.
        assertTrue(sina.get().isFinishing());
    }
}
