/*
 * Stand-in for the QR scanner of com.yzq:zxing (not served). The camera is a device, so the
 * picture it would see is given as the starting intent's data (a content or file Uri of an
 * image). The QR code in it is decoded with zxing core and returned with RESULT_OK as the String
 * extra "codedContent", the library's result key; with no picture, or no code in it, the result
 * is RESULT_CANCELED.
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
    private static final String CODED_CONTENT = "codedContent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        try (InputStream is = getContentResolver().openInputStream(getIntent().getData())) {
            Bitmap bmp = BitmapFactory.decodeStream(is);
            int w = bmp.getWidth(), h = bmp.getHeight();
            int[] pixels = new int[w * h];
            bmp.getPixels(pixels, 0, w, 0, 0, w, h);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, pixels))), hints).getText();
            setResult(RESULT_OK, new Intent().putExtra(CODED_CONTENT, text));
        } catch (Exception e) {
            // no picture, or no QR code in it
        }
        finish();
    }
}
