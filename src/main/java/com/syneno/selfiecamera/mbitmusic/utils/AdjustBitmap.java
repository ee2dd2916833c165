/*
 * Decodes an image file in two passes. The first reads only its size, and the second decodes it at
 * a power-of-two sample size chosen from that size.
 */
package com.syneno.selfiecamera.mbitmusic.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class AdjustBitmap {
    /** Decodes the image, halving it with inSampleSize until it fits width x height. */
    public static Bitmap decodeFile(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        // Doubles until both scaled sides fit. For example, 1000x600 into 200x200 is too wide at
        // 1, 2 and 4, and fits as 125x75 at 8.
        while (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
