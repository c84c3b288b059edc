/*
 * A bottom-sheet dialog for picking the hour and minute of a timed test. Its Builder inflates the
 * layout in create() and wires the confirm and cancel callbacks. initWheelWiew then fills two
 * cyclic wheels, hours 0–23 and minutes 0–59, from a BpTimedTestInfo. Change listeners copy each
 * wheel's latest value into newValue and newValue2, and getBpTimedTestInfo writes those into the
 * same object it was given. Calls must go create(), then initWheelWiew, then getBpTimedTestInfo,
 * since each step uses fields the previous one sets.
 */
package com.yc.wanjia.bpprotocol;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.yc.wanjia.R;
import com.yc.wanjia.wheel.NumericWheelAdapter;
import com.yc.wanjia.wheel.OnWheelChangedListener;
import com.yc.wanjia.wheel.OnWheelScrollListener;
import com.yc.wanjia.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class BpTimedTestTimeSetDialog extends Dialog implements View.OnClickListener{
    public BpTimedTestTimeSetDialog(Context context) {
        super(context);
    }
    public BpTimedTestTimeSetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Both button setters must be called before create(), which wires only listeners that are
     * already non-null.
     */
    public static class Builder {
        private Context mContext;
        private DialogInterface.OnClickListener confirmClickListener;
        private DialogInterface.OnClickListener cancelClickListener;
        BpTimedTestTimeSetDialog dialog;
        private TextView tv_title;
        private WheelView wheel, wheel2;
        private Button comfire, cancel;
        private final int MAX_HOUR = 23;
        private final int MAX_MINUTE = 59;
        private final int MIN_HOUR = 0;
        private final int MIN_MINUTE = 0;
        /**
         * Last values reported by the hour and minute wheels; they stay 0 until a wheel changes or
         * a non-null timeInfo seeds them.
         */
        private int newValue, newValue2;
        private final int scale = 1;
        List<BpTimedTestInfo> mAlarmClockInfoList = new ArrayList<>();

        /**
         * @param context ：上下文对象
         */
        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setConfirmButton(DialogInterface.OnClickListener listener) {
            this.confirmClickListener = listener;
            return this;
        }

        public Builder setCancelButton(DialogInterface.OnClickListener listener) {
            this.cancelClickListener = listener;
            return this;
        }

        /**
         * Builds a new dialog and new views on each call, storing them in the builder's fields.
         * Neither button closes the dialog by itself; the supplied listener receives the dialog
         * and BUTTON_POSITIVE or BUTTON_NEGATIVE and must dismiss it.
         */
        public BpTimedTestTimeSetDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //参数BottomAnimDialogStyle为自定义dialog样式
            dialog = new BpTimedTestTimeSetDialog(mContext, R.style.BottomAnimDialogStyle);
            View layout = inflater.inflate(R.layout.alarm_time_set_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv_title = layout.findViewById(R.id.title);
            wheel = layout.findViewById(R.id.passw_1);
            wheel2 = layout.findViewById(R.id.passw_2);
            wheel.setWheelBackgroundResource(R.drawable.body_wheel_bg);
            wheel2.setWheelBackgroundResource(R.drawable.body_wheel_bg);
            // The minute wheel is hidden here and shown again by initWheelWiew.
            wheel2.setVisibility(View.GONE);
            comfire = layout.findViewById(R.id.comfire);
            cancel = layout.findViewById(R.id.cancel);
            if (confirmClickListener != null){
                comfire.setOnClickListener(view -> confirmClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            }

            if (cancelClickListener != null){
                cancel.setOnClickListener(view -> cancelClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            }

            initUI();
            //点击dialog之外区域可取消
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * 该dialog是否显示
         */
        public boolean isShowing() {
            // Needs create() to have run first, since dialog is null before that.
            return dialog.isShowing();
        }

        public void setTitle() {
            String tempString = mContext.getResources().getString(R.string.alarm_time);
            tv_title.setText(tempString);
        }

        public void initUI() {
        }

        /**
         * @param scale  ：时、分轮的步距值
         */
        private void initWheel(int scale, BpTimedTestInfo timeInfo) {
            // The hour wheel spans 0–23 and the minute wheel 0–59, with step 1.
            wheel.setAdapter(new NumericWheelAdapter(MIN_HOUR, MAX_HOUR, scale));
            wheel2.setAdapter(new NumericWheelAdapter(MIN_MINUTE, MAX_MINUTE, scale));
            // With a null timeInfo the wheels keep their default positions and the stored values
            // are left unchanged.
            if (timeInfo != null) {
                int hour = timeInfo.getHour();
                int minute = timeInfo.getMinute();
                wheel.setCurrentItem(hour);
                wheel2.setCurrentItem(minute);
                newValue = hour;
                newValue2 = minute;
            }
            // The listener fields are set at construction time, so they already exist here even
            // though they are declared further down.
            wheel.addChangingListener(changedListener);
            wheel.addScrollingListener(scrolledListener);
            wheel.setCyclic(true);
            wheel.setInterpolator(new AnticipateOvershootInterpolator());
            wheel2.addChangingListener(changedListener2);
            wheel2.addScrollingListener(scrolledListener2);
            wheel2.setCyclic(true);
            wheel2.setInterpolator(new AnticipateOvershootInterpolator());
        }

        private OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        };
        private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int mNewValue) {
                newValue = mNewValue;
            }
        };

        private OnWheelScrollListener scrolledListener2 = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        };
        private OnWheelChangedListener changedListener2 = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int mNewValue) {
                newValue2 = mNewValue;
            }
        };


        BpTimedTestInfo timeInfo = null;
        /**
         * Keeps the passed object so that getBpTimedTestInfo later writes into it; requires
         * create() first, because it touches the title view and the wheels.
         */
        public void initWheelWiew(BpTimedTestInfo timeInfo) {
            this.timeInfo = timeInfo;
            setTitle();
            wheel2.setVisibility(View.VISIBLE);
            int scale = 1;
            initWheel(scale, timeInfo);
        }


        /**
         * Overwrites the hour and minute of the object given to initWheelWiew and returns that
         * same object; it fails if initWheelWiew was never called or was given null.
         */
        public BpTimedTestInfo getBpTimedTestInfo() {
            timeInfo.setHour(newValue);
            timeInfo.setMinute(newValue2);
            return timeInfo;
        }
    }

}
