package com.yc.wanjia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** Decodes an image file scaled down (by a power of two) to about the requested size. */
public class GetBitmapFromFile {

    /** Returns null when the file can't be decoded. */
    public static Bitmap getBitmapFromFile(File file, int reqWidth, int reqHeight, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image size and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        // Doubles while both halved sides stay at least as large as requested: 1000x800 for
        // 200x200 stops at 4, giving 250x200. An unreadable file skips the loop.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
