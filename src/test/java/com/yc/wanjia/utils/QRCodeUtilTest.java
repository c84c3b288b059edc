package com.yc.wanjia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The profile's QR code carries the member id, which the friends scan reads back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeUtilTest {

    @Test
    public void theCodeDecodesBackToTheMemberId() throws Exception {
        Bitmap qr = QRCodeUtil.createQRCodeBitmap("1024586", 480, 480);
        int[] pixels = new int[480 * 480];
        qr.getPixels(pixels, 0, 480, 0, 0, 480, 480);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(480, 480, pixels)));

        assertEquals("1024586", new QRCodeReader().decode(image).getText());
        assertNull(QRCodeUtil.createQRCodeBitmap("", 480, 480));
    }
}
