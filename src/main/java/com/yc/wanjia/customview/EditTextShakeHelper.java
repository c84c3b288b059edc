/*
 * Builds one sideways shake animation per helper and replays it on any field passed to shake.
 */
package com.yc.wanjia.customview;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * Shakes a field sideways to show that its input was refused.
 */
public class EditTextShakeHelper {
    private final Animation shakeAnimation;

    public EditTextShakeHelper(Context context) {
        // 8 dp in pixels: on a screen with density 2 the field moves up to 16 px.
        float shift = 8 * context.getResources().getDisplayMetrics().density;
        shakeAnimation = new TranslateAnimation(0, shift, 0, 0);
        shakeAnimation.setDuration(500);
        // Four full swings within 500 ms, ending back at the start position.
        shakeAnimation.setInterpolator(new CycleInterpolator(4));
    }

    public void shake(EditText editText) {
        editText.startAnimation(shakeAnimation);
    }
}
