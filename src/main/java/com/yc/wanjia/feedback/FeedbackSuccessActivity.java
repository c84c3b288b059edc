package com.yc.wanjia.feedback;

import android.os.Bundle;
import android.view.View;

import com.yc.wanjia.BaseDrawsActivity;
import com.yc.wanjia.R;

/** Shown after a feedback was sent; back and "done" both close it. */
public class FeedbackSuccessActivity extends BaseDrawsActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_success);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    /**
     * Back and done both lead here, so any click finishes; any other view given this listener
     * would close the screen too.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
