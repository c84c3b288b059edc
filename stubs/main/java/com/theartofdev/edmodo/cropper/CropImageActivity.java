/*
 * Stand-in for Android-Image-Cropper's crop screen (not served). With no one to move a crop
 * window, it crops at once: it decodes the image of the intent's Uri (content or file), takes the
 * centred largest region of the requested shape (square with a fixed ratio, else all of it),
 * scales it down to fit the requested size if one is given, writes it as a JPEG into the cache
 * dir and returns RESULT_OK with the file's Uri as the intent data. If the image can't be read or
 * written it returns result code 204 (the library's error code) without a Uri.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int RESULT_ERROR = 204;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        try {
            Bitmap src;
            try (InputStream is = getContentResolver().openInputStream(in.getData())) {
                src = BitmapFactory.decodeStream(is);
            }
            int w = src.getWidth(), h = src.getHeight();
            if (in.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false)) {
                w = h = Math.min(w, h);
            }
            Bitmap out = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
            int reqW = in.getIntExtra(CropImage.EXTRA_WIDTH, 0), reqH = in.getIntExtra(CropImage.EXTRA_HEIGHT, 0);
            float scale = reqW > 0 && reqH > 0 ? Math.min(1f, Math.min(reqW / (float) w, reqH / (float) h)) : 1f;
            if (scale < 1f) {
                out = Bitmap.createScaledBitmap(out, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
            }
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream os = new FileOutputStream(file)) {
                out.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(RESULT_ERROR, new Intent());
        }
        finish();
    }
}
