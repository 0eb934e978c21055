/*
 * One shared instance holds the current code: setCode stores it, and each createBitmap call draws
 * a fresh 120 x 48 image. Colours, heights and lines are chosen at random each time, so two calls
 * give different pictures of the same code.
 */
package com.lorvonia.cardforbphc.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Draws the image code the server returns (4 characters) into a bitmap, each character in its
 * own colour and height, over a few noise lines.
 */
public class SecretCode {
    private static final int WIDTH = 120;
    private static final int HEIGHT = 48;
    private static SecretCode instance;
    private String code = "";
    private Random random = new Random();

    public static SecretCode getInstance() {
        if (instance == null) {
            instance = new SecretCode();
        }
        return instance;
    }

    public void setCode(String code) {
        // A null code is kept as an empty string, which draws only the background and the noise
        // lines.
        this.code = code == null ? "" : code;
    }

    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xee, 0xee, 0xee));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(32);
        paint.setFakeBoldText(true);
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(randomColor());
            // Characters start at x 8, 36, 64 and 92, so four fit within the 120 px width; the
            // baseline falls between 32 and 41 of the 48 px height.
            canvas.drawText(String.valueOf(code.charAt(i)), 8 + i * 28, 32 + random.nextInt(10), paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < 3; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    private int randomColor() {
        // Each channel stays below 160, which keeps every colour darker than the 0xee grey
        // background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
