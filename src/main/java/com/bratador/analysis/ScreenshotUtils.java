/*
 * One static helper that renders the window's view tree into memory, so it captures only what
 * those views draw into a canvas.
 */
package com.bratador.analysis;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Screenshots of the app's own window for playback recording.
 */
class ScreenshotUtils {

    /**
     * Draws the activity's decor view into a new mutable bitmap. Returns null when the window is
     * not laid out yet or drawing fails, so the caller can use a black frame instead.
     */
    static Bitmap takeScreenshot(Activity activity) {
        try {
            View decorView = activity.getWindow().getDecorView();
            int width = decorView.getWidth();
            int height = decorView.getHeight();
            // Width and height are zero before the first layout, and createBitmap throws for a
            // zero size.
            if (width <= 0 || height <= 0) {
                return null;
            }
            // ARGB_8888 uses 4 bytes per pixel, so 1080x2340 is about 10 MB. The caller owns the
            // returned bitmap.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // draw renders the decor view and all its children into the bitmap, not the live
            // screen.
            decorView.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            Logger.logErrorWithException(ScreenshotUtils.class, "takeScreenshot", e);
            return null;
        }
    }
}
