/*
 * Decodes an image stream with power-of-two downsampling under static width and height limits,
 * which the bitmap loader sets once from the screen and then passes back in.
 */
package com.mivorio.dev623845.app692430;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps within size limits. A limit of 0 means it is not set and puts no bound.
 */
public final class BitmapUtils {

    /**
     * Package-visible so the loader can assign them. Both stay 0 until assigned.
     */
    static int maxWidth = 0;
    static int maxHeight = 0;

    public static boolean isMaxSizeSet() {
        return maxWidth > 0 && maxHeight > 0;
    }

    public static int getMaxWidth() {
        return maxWidth;
    }

    public static int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Reads the image's bounds first, then decodes it with the smallest power-of-two sample size
     * that brings it within the limits. Returns null when the stream holds no image.
     */
    public static Bitmap decodeStream(InputStream is, int maxWidth, int maxHeight) throws IOException {
        // The stream is read once into memory, so it can be decoded twice.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int count;
        while ((count = is.read(chunk)) != -1) {
            buffer.write(chunk, 0, count);
        }
        // The whole encoded image is held in memory while it is decoded.
        byte[] data = buffer.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are allocated; the call only fills outWidth and
        // outHeight.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int sampleSize = 1;
        // For example, a 4000 by 3000 image with limits of 1920: 4000/1 and 4000/2 = 2000 are both
        // too wide, 4000/4 = 1000 fits, so sampleSize is 4 and the result is about 1000 by 750.
        // With both limits at 0 the loop never runs.
        while ((maxWidth > 0 && options.outWidth / sampleSize > maxWidth)
                || (maxHeight > 0 && options.outHeight / sampleSize > maxHeight)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
