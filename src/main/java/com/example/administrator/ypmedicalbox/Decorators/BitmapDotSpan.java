/*
 * Draws a bitmap under a line of text as that line's span background.
 */
package com.example.administrator.ypmedicalbox.Decorators;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * Draws the given bitmap centred under the day's number as the day's mark.
 */
public class BitmapDotSpan implements LineBackgroundSpan {
    private Bitmap bitmap;

    public BitmapDotSpan(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                               CharSequence charSequence, int start, int end, int lineNum) {
        // The x offset centres the bitmap: with left 0, right 100 and a 20 px wide bitmap it
        // starts at 40. Its top edge sits at the line's bottom, so it is drawn below the text.
        canvas.drawBitmap(bitmap, (left + right - bitmap.getWidth()) / 2f, bottom, paint);
    }
}
