/*
 * Same base setup as BaseActivity, with the version gates moved: the translucent status bit is set
 * from KitKat on, and the transparent status bar step runs only from Marshmallow on, where it also
 * asks for dark status bar icons. Each instance is registered with ActivityManager in onCreate and
 * passed to finishActivity in onDestroy. A short toast helper is added for subclasses.
 */
package com.yc.wanjia;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.yc.wanjia.utils.ActivityManager;

public class BaseDrawsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        super.onCreate(savedInstanceState);
        // On KitKat through Lollipop MR1 the bar stays translucent, because initStatusBar below is
        // skipped under Marshmallow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        ActivityManager.getInstance().addActivity(this);

        //创建状态栏的管理实例
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        //激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        //设置一个颜色给系统栏
        tintManager.setStatusBarTintResource(0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initStatusBar(false);
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initStatusBar(boolean mIsFullScreen) {
        Window w = getWindow();
        if (mIsFullScreen) {
            w.requestFeature(Window.FEATURE_NO_TITLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
                // The second setSystemUiVisibility call replaces the first value rather than
                // adding to it, so both flags are passed together; the light status bar flag makes
                // the bar's icons dark for light backgrounds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    w.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Clearing the translucent flag after adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                // lets setStatusBarColor take effect, so the result is a transparent bar over
                // full-screen content.
                w.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().finishActivity(this);
    }

    /**
     * Short-length toast shown with this activity as its context.
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


}
