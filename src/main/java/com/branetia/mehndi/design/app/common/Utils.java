/*
 * Static helpers for images. One stamps a translucent red text mark near the lower right corner of
 * a copy of a bitmap. Another converts dp values to pixels. A third saves a bitmap as a PNG in a
 * folder on external storage named by App._BASE_FOLDER, with the file name built from the item's
 * title and id.
 */
package com.branetia.mehndi.design.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;

import com.branetia.mehndi.design.app.App;
import com.branetia.mehndi.design.app.model.ArtItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Utils {
    private static final String text="Mehndi Design";
    public static final File _BASE_PATH = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/" + App._BASE_FOLDER);

    public static Bitmap writeTextOnDrawable(Bitmap b,Typeface tf) {

        // Draws on a mutable ARGB_8888 copy, so the caller's bitmap is left unchanged.
        Bitmap bm = b.copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        // An alpha of 90 out of 255 makes the red text about 35% opaque.
        paint.setAlpha(90);
        if (tf != null)
            paint.setTypeface(tf);

        int w = b.getWidth();
        int h = b.getHeight();
        // The text size is one twentieth of the shorter side; for example, an 800x600 bitmap gives
        // 600 / 20 = 30 px.
        float tSize = ((w<h)?w:h);
        tSize/=20f;
        paint.setTextSize(tSize);

        Rect textRect = new Rect();
        paint.getTextBounds(text,0 , text.length(), textRect);


        Canvas canvas = new Canvas(bm);

        // Puts the text's right edge tSize/2 in from the right side and its bottom tSize/2 above
        // the bottom, using the measured bounds to offset from the baseline; with w = 800 and
        // tSize = 30, the text ends at about x = 785.
        canvas.drawText(text, textRect.left + w-tSize/2.0f-paint.measureText(text), -textRect.bottom + h-tSize/2.0f, paint);
        return bm;
    }

    public static int convertToPixels(Context context, int nDP) {
        final float conversionScale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dp at density
        // 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int) ((nDP * conversionScale) + 0.5f);
    }

    public static File onSave(ArtItem item, Bitmap bitmap) {
        // The mkdirs result is not checked; if the folder cannot be made, the FileOutputStream
        // below throws and the method returns null.
        if (!_BASE_PATH.exists()) {
            _BASE_PATH.mkdirs();
        }
        // If a file with this name already exists it is returned without being rewritten. A failed
        // write closes the stream, deletes the partial file and returns null.
        File file = new File(_BASE_PATH, item.getTitle() + item.getId() + ".png");
        if (!file.exists()) {
            OutputStream outStream = null;
            try {
                outStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (outStream != null)
                        outStream.close();
                } catch (Exception ignored) {
                }
                file.delete();
                file = null;
            }
        }
        return file;
    }
}
