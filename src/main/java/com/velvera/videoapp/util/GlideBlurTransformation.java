/*
 * Glide calls transform with the decoded image. The image is shrunk by SAMPLING and copied into an
 * int array, then blurred along rows into a second array and along columns back into the first.
 * The pixels are then written into a mutable bitmap that stays at the reduced size. getId puts
 * both constants into the cache key.
 */
package com.velvera.videoapp.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Blurs an image for Glide: scales it down, then runs a box blur over the rows and the columns.
 */
public class GlideBlurTransformation extends BitmapTransformation {
    private static final int SAMPLING = 4;
    private static final int RADIUS = 4;

    public GlideBlurTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // For example, 1000x600 becomes 250x150; max keeps at least one pixel for sides under 4.
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);
        Bitmap bitmap = Bitmap.createScaledBitmap(toTransform, width, height, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] blurred = new int[pixels.length];
        boxBlur(pixels, blurred, width, height, 1, width);
        // Swapping the lengths and steps turns the second pass into a column pass: width lines of
        // height pixels, each pixel width apart.
        boxBlur(blurred, pixels, height, width, width, 1);
        // createScaledBitmap can return the input itself when the size does not change, and
        // writing into it would alter Glide's source, so a copy is made then.
        Bitmap result = bitmap.isMutable() && bitmap != toTransform
                ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its RADIUS neighbours on either side along one direction: lines of
     * the given length, step apart, lineStep between lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges: at i = 0 it covers 0..4, so count is 5
                // instead of the inner 9.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int pixel = in[start + k * step];
                    // >>> keeps alpha positive, where >> would turn 255 into -1.
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xFF;
                    g += (pixel >> 8) & 0xFF;
                    b += pixel & 0xFF;
                    count++;
                }
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
    }

    @Override
    public String getId() {
        return "GlideBlurTransformation(" + SAMPLING + "," + RADIUS + ")";
    }
}
