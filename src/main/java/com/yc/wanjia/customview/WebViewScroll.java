package com.yc.wanjia.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The friends page's WebView, inflated from the layout. */
public class WebViewScroll extends WebView {

    /**
     * Only the inflation constructor exists, so this view can't be built from a context alone.
     */
    public WebViewScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
