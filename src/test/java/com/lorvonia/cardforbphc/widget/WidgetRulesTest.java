/*
 * Robolectric tests of the app's widgets. Each test builds a widget on a throwaway activity or on
 * the application context, drives it through clicks or calls, and asserts visibility, checked
 * state, listener calls or decoded output. The dialog test shares the clicks list across its three
 * dialogs, so each later assertion still expects the entries from earlier clicks. The QR test
 * needs no activity: it reads its generated bitmap back with ZXing's reader.
 */
package com.lorvonia.cardforbphc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorvonia.cardforbphc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * Log of listener names in click order. JUnit makes a new test object for each test method, so
     * entries only pile up within one test.
     */
    private final List<String> clicks = new ArrayList<String>();

    /**
     * Gives a listener that appends name to clicks, so one assertion checks both which buttons
     * fired and their order, e.g. [pos, neg] after the two clicks below.
     */
    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(name);
            }
        };
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden. A missing id makes
     * findViewById return null and this throws NullPointerException.
     */
    private static boolean shown(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void alertDialogButtonsRunTheirListenerThenClose() {
        // setup() drives the activity through create, start and resume, so it has a window a
        // dialog can attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new AlertDialog(activity).builder().setTitle("t", null).setMsg("m")
                .setPositiveButton("确定", record("pos")).setNegativeButton("取消", record("neg")).show();
        // getLatestDialog gives the most recently shown dialog, so it is read right after each
        // show().
        Dialog two = ShadowDialog.getLatestDialog();
        // With both buttons set, the title's message, both buttons and the divider line between
        // them must all be visible.
        assertTrue(shown(two, R.id.btn_pos) && shown(two, R.id.btn_neg) && shown(two, R.id.img_line) && shown(two, R.id.txt_msg));
        // The dialog must run the listener and then close itself; no dismiss is called here.
        two.findViewById(R.id.btn_pos).performClick();
        assertEquals("[pos]", clicks.toString());
        assertFalse(two.isShowing());

        // One button spans the dialog alone: no line, no second button.
        new AlertDialog(activity).builder().setTitle("t").setNegativeButton("知道了", record("neg")).show();
        Dialog one = ShadowDialog.getLatestDialog();
        assertTrue(shown(one, R.id.btn_neg));
        assertFalse(shown(one, R.id.btn_pos) || shown(one, R.id.img_line) || shown(one, R.id.txt_msg));
        one.findViewById(R.id.btn_neg).performClick();
        // Still starts with pos from the first dialog, because clicks is shared across the whole
        // test.
        assertEquals("[pos, neg]", clicks.toString());
        assertFalse(one.isShowing());

        // A title alone gets one "确定" that closes it; a plain application context works too.
        new AlertDialog(RuntimeEnvironment.getApplication()).builder().setTitle("该功能尚未开放").show();
        Dialog titleOnly = ShadowDialog.getLatestDialog();
        assertTrue(titleOnly.isShowing());
        // The cast requires btn_pos to be a Button; any other widget type fails here with
        // ClassCastException.
        Button ok = (Button) titleOnly.findViewById(R.id.btn_pos);
        assertEquals("确定", ok.getText().toString());
        assertFalse(shown(titleOnly, R.id.btn_neg));
        ok.performClick();
        assertFalse(titleOnly.isShowing());
    }

    @Test
    public void businessTypeRowShowsAFullSetAfterAShortOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BransGridItemView row = new BransGridItemView(activity);
        // The all-null call comes first so the loop below catches any text or divider it left
        // hidden once the full set is given.
        row.setMessage(null, null, null);
        row.setMessage("办卡", "充值", "挂失");
        for (int id : new int[] {R.id.business_type_item_text_first, R.id.business_type_vertical_line_first,
                R.id.business_type_item_text_second, R.id.business_type_vertical_line_second,
                R.id.business_type_item_text_third}) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }
    }

    @Test
    public void nestedRadioButtonsAreExclusive() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a and b sit one level down inside a plain LinearLayout while c is a direct child, so the
        // group must treat nested and direct radio buttons as one exclusive set.
        LinearLayout row = new LinearLayout(activity);
        RadioButton a = new RadioButton(activity);
        a.setId(R.id.recharge_radio_10);
        RadioButton b = new RadioButton(activity);
        b.setId(R.id.recharge_radio_20);
        row.addView(a);
        row.addView(b);
        RadioButton c = new RadioButton(activity);
        c.setId(R.id.recharge_radio_30);
        NFCRadioGroup group = new NFCRadioGroup(activity);
        group.addView(row);
        group.addView(c);
        final List<Integer> reported = new ArrayList<Integer>();
        group.setOnCheckedChangeListener(new NFCRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(NFCRadioGroup g, int checkedId) {
                reported.add(checkedId);
            }
        });

        // check() sets the start state without reporting it.
        group.check(R.id.recharge_radio_20);
        assertTrue(b.isChecked());
        assertFalse(a.isChecked() || c.isChecked());
        assertTrue(reported.isEmpty());

        // performClick on an unchecked RadioButton checks it; the group must then uncheck
        // whichever sibling was checked, nested or not, and report the new id.
        c.performClick();
        assertTrue(c.isChecked());
        assertFalse(a.isChecked() || b.isChecked());
        a.performClick();
        assertTrue(a.isChecked());
        assertFalse(b.isChecked() || c.isChecked());
        // Two reports, in click order, radio_30 then radio_10; the earlier check() added none.
        assertEquals(2, reported.size());
        assertEquals(R.id.recharge_radio_30, (int) reported.get(0));
        assertEquals(R.id.recharge_radio_10, (int) reported.get(1));
    }

    @Test
    public void qrCodeWithLogoDecodesToItsText() throws Exception {
        String url = "http://127.0.0.1:8001/card/appUpgrade";
        // The 80x80 solid logo goes into the 400x400 code; the decode below passes only if the
        // code still reads with the logo in place.
        Bitmap logo = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        logo.eraseColor(0xfff3614d);
        Bitmap qr = QRCodeUtil.createQRImage(url, 400, 400, logo);
        // Stride 400 copies the whole image row by row into the ARGB int array that
        // RGBLuminanceSource takes.
        int[] pixels = new int[400 * 400];
        qr.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 400, pixels)));
        // decode throws if no code is found, which fails the test through throws Exception.
        assertEquals(url, new QRCodeReader().decode(image).getText());
    }
}
