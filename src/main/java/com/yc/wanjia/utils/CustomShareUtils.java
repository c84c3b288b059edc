package com.yc.wanjia.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.yc.wanjia.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shares a screenshot of a view: the view is drawn into a bitmap, saved as a PNG in the app's
 * pictures folder and offered to the system share sheet through the app's FileProvider.
 */
public class CustomShareUtils {
    private static final String TAG = "CustomShareUtils";
    private static CustomShareUtils instance;
    private final Context mContext;

    private CustomShareUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static CustomShareUtils getInstance(Context context) {
        // Rebuilt when a different application context is passed; otherwise the one instance is
        // reused.
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new CustomShareUtils(context);
        }
        return instance;
    }

    public void shareApk(View view) {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Painted white first so transparent areas of the view come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        // The file name is fixed, so each share overwrites the previous screenshot.
        File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "bp_share_wanjia.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "shareApk save failed", e);
            // When saving fails nothing is shared.
            return;
        }
        // The authority must match the FileProvider declared for package name plus
        // ".fileprovider".
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, mContext.getString(R.string.share_to));
        // Needed because the chooser is started from the application context, not an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(chooser);
    }
}
