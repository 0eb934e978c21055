package com.lorvonia.cardforbphc.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvonia.cardforbphc.testing.CardTaps;
import com.lorvonia.cardforbphc.testing.ShadowCitizenIsoDep;
import com.lorvonia.cardforbphc.testing.StubServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubcard.CitizenCard;

/**
 * The start: runs the app in its host, Robolectric, against the stub server on a loopback port.
 * -Dstart=ACTIVITY (default: the manifest's launcher, SplashActivity), -Dstart.extras=K=V,K=V,
 * -Dstart.tap=CARD_NO taps a stand-in citizen card (balance 123.45, one load and one purchase).
 * Prints what the screen shows and saves a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowCitizenIsoDep.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServerRule.server();
        String name = System.getProperty("start", "");
        if (name.isEmpty()) {
            name = "SplashActivity";
        }
        Class<?> type = Class.forName("com.lorvonia.cardforbphc.activity." + name);
        String tap = System.getProperty("start.tap", "");
        if (!tap.isEmpty()) {
            CardTaps.nfc(RuntimeEnvironment.getApplication(), true);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup();
        StubServerRule.settle();
        if (!tap.isEmpty()) {
            CardTaps.tap(controller, new CitizenCard(tap, "20150301", "20301231", 12345)
                    .addRecord(CitizenCard.TYPE_LOAD, 5000, "20261201093000", "000000000001")
                    .addRecord(CitizenCard.TYPE_PURCHASE, 200, "20261203181500", "000000000002"));
            StubServerRule.settle();
        }
        Activity activity = controller.get();
        show(name, activity);
    }

    static void show(String name, Activity activity) throws Exception {
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        View root = activity.getWindow().getDecorView();
        printTexts(root, "  ");
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        Intent next = org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("started: " + next.getComponent());
        }
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start-" + name + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + out.getAbsolutePath());
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
