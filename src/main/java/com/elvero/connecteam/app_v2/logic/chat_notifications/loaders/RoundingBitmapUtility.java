/*
 * Draws a bitmap into a new ARGB_8888 bitmap shaped as a circle. Without a color, the output is a
 * square as wide as the shorter side, and only the pixels inside the inscribed circle keep the
 * image. With a color, the output is large enough for the whole image to sit centred inside a
 * filled circle of that color.
 */
package com.elvero.connecteam.app_v2.logic.chat_notifications.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class RoundingBitmapUtility {
    private final Context context;
    private final Bitmap bitmap;
    /**
     * Set only by the three-argument constructor; it selects the color mode in every branch of
     * getRoundedBitmapWithColor.
     */
    private boolean useColorForBackground = false;
    private int color;

    public RoundingBitmapUtility(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    public RoundingBitmapUtility(Context context, Bitmap bitmap, int color) {
        this.context = context;
        this.bitmap = bitmap;
        this.color = color;

        useColorForBackground = true;
    }

    public Bitmap buildRoundedBitmap() {
        return getRoundedBitmapWithColor();
    }

    private Bitmap getRoundedBitmapWithColor() {

        int inputBitmapWidth = bitmap.getWidth();
        int inputBitmapHeight = bitmap.getHeight();

        float sourceSpaceRadius;
        Bitmap outputBitmap;

        if (useColorForBackground) {
            // Half the diagonal, so the image's corners touch the circle: for 300x400 the diagonal
            // is 500, the radius 250.0, and the output side 250 << 1 = 500.
            float radius = (float) Math.sqrt(inputBitmapHeight * inputBitmapHeight + inputBitmapWidth * inputBitmapWidth) / 2f;
            sourceSpaceRadius = radius;

            radius = (int)radius << 1;

            outputBitmap = Bitmap.createBitmap((int) radius, (int) radius, Bitmap.Config.ARGB_8888);

        } else {
            int bitmapDiameter;

            // The side is the shorter dimension and the radius is its integer half, e.g. 200x100
            // gives a 100x100 output with radius 50.
            if (inputBitmapWidth > inputBitmapHeight) {
                bitmapDiameter = inputBitmapHeight;
                outputBitmap = Bitmap.createBitmap(inputBitmapHeight, inputBitmapHeight, Bitmap.Config.ARGB_8888);
                sourceSpaceRadius = bitmapDiameter >> 1;

            } else {
                bitmapDiameter = inputBitmapWidth;
                outputBitmap = Bitmap.createBitmap(inputBitmapWidth, inputBitmapWidth, Bitmap.Config.ARGB_8888);
                sourceSpaceRadius = bitmapDiameter >> 1;
            }
        }

        Canvas canvas = new Canvas(outputBitmap);

        final Paint paint = new Paint();
        final Rect sourceRectFull = new Rect(0, 0, inputBitmapWidth, inputBitmapHeight);

        Rect destinationRect;

        if (useColorForBackground) {
            // Centres the unscaled image in the output; for 300x400 with radius 250 this gives the
            // rectangle (100, 50, 400, 450).
            destinationRect = new Rect(
                    (int)(sourceSpaceRadius - (inputBitmapWidth >> 1)),
                    (int)(sourceSpaceRadius - (inputBitmapHeight >> 1)),
                    (int)((inputBitmapWidth >> 1) + sourceSpaceRadius),
                    (int)((inputBitmapHeight >> 1) + sourceSpaceRadius)
            );

        } else {
            // The image is drawn unscaled at the origin, so for 200x100 only its left 100x100 part
            // lands in the output.
            destinationRect = sourceRectFull;
        }

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);

        if (useColorForBackground) {
            paint.setColor(this.color);
        }

        // Without a color the circle uses the default paint color and acts only as a mask for
        // SRC_IN; with a color it is the visible background.
        canvas.drawCircle(sourceSpaceRadius, sourceSpaceRadius, sourceSpaceRadius, paint);

        if (useColorForBackground) {
            // SRC_OVER paints the whole image over the colored circle.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        } else {
            // SRC_IN keeps image pixels only where the circle was drawn, leaving the corners
            // transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }

        canvas.drawBitmap(bitmap, sourceRectFull, destinationRect, paint);

        return outputBitmap;
    }
}
