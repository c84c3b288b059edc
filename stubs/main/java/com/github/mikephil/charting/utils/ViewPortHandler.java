/*
 * Stand-in for MPAndroidChart (not served): the chart's view port (the touch matrix):
 * horizontal zoom (at least 1) and pan, kept inside the content area.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {
    private final RectF content = new RectF();
    private float scaleX = 1f;
    private float transX;

    /** Takes the matrix's x scale and translation as the view port, limits them and writes them back. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        float[] v = new float[9];
        newMatrix.getValues(v);
        scaleX = v[Matrix.MSCALE_X];
        transX = v[Matrix.MTRANS_X];
        pan(0f);
        newMatrix.setScale(scaleX, 1f);
        newMatrix.postTranslate(transX, 0f);
        if (invalidate) {
            chart.invalidate();
        }
        return newMatrix;
    }

    public RectF getContentRect() { return content; }

    public float getScaleX() { return scaleX; }

    public float getTransX() { return transX; }

    /** Moves the view port by dx pixels, no further than the content's ends. */
    public void pan(float dx) {
        scaleX = Math.max(1f, scaleX);
        transX = Math.min(0f, Math.max(-content.width() * (scaleX - 1f), transX + dx));
    }
}
