/*
 * Bottom dialog with one or two number wheels for editing a stored age, height, weight or interval
 * time, read from and written back to SPUtil. Builder.create inflates the layout and hooks up the
 * buttons. initWheelWiew then picks the mode, sets the title and bounds, and seeds newValue and
 * newValue2 from the stored value. The wheel listeners keep those offsets current as the user
 * scrolls, and saveData adds the lower limits back and writes the result. The stored unit flag
 * switches height and weight between metric and imperial wheels. The calls must come in the order
 * create, then initWheelWiew, then saveData.
 */
package com.yc.wanjia.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.yc.wanjia.R;
import com.yc.wanjia.utils.DecimalUtils;
import com.yc.wanjia.utils.SPUtil;
import com.yc.wanjia.utils.UnitUtils;
import com.yc.wanjia.wheel.NumericWheelAdapter;
import com.yc.wanjia.wheel.OnWheelChangedListener;
import com.yc.wanjia.wheel.OnWheelScrollListener;
import com.yc.wanjia.wheel.WheelView;

/**
 * The dialog adds no behaviour of its own; all setup lives in Builder.
 */
public class BodyInformationSelectDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "BodySelectDialog";

    public BodyInformationSelectDialog(Context context) {
        super(context);
    }

    public BodyInformationSelectDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Keeps the views, the current mode and the two wheel offsets shared by initWheelWiew, the
     * listeners and saveData.
     */
    public static class Builder {
        private Context context;
        private TextView tv_title;
        private WheelView wheel, wheel2;
        private Button comfire, cancel;
        private DialogInterface.OnClickListener confirmClickListener, cancelClickListener;
        private TextView decimal;
        /**
         * These hold wheel item indexes, measured from each wheel's lower limit, not the values
         * themselves. For example, age 30 is stored here as 27.
         */
        private int newValue, newValue2;
        BodyInformationSelectDialog dialog;

        //年龄
        private final int MAX_AGE = 100;
        //身高
        private final int MAX_HEIGHT = 241;
        /**
         * Imperial height uses a feet wheel from 3 to 7 and an inch wheel from 0 to 11.
         */
        private final int MAX_HEIGHT2 = 7;
        private final int MAX_HEIGHT3 = 11;
        //体重
        private final int MAX_WEIGHT = 255;
        /**
         * The second weight wheel holds tenths, from 0 to 9, shown after the decimal separator.
         */
        private final int MAX_WEIGHT2 = 9;

        //循环时间
        private final int MAX_CYCLE_TIME = 120;


        //年龄
        private final int MIN_AGE = 3;
        //身高
        private final int MIN_HEIGHT = 91;
        private final int MIN_HEIGHT2 = 3;
        private final int MIN_HEIGHT3 = 0;
        //体重
        private final int MIN_WEIGHT = 20;
        private final int MIN_WEIGHT2 = 0;

        //循环时间
        private final int MIN_CYCLE_TIME = 30;

        /**
         * Stays 0 until initWheelWiew picks a mode. While it is 0, saveData matches no case and
         * writes nothing.
         */
        private int WHEEL_STATUS = 0;
        private final int AGE_STATUS = 1;
        private final int HEIGHT_STATUS = 2;
        private final int WEIGHT_STATUS = 3;
        private final int CYCLE_TIME_STATUS = 4;

        private final int scale = 1;
        /**
         * Step for the interval wheel. Items are counted in steps of 30 from 30, so an interval of
         * 90 is item (90 - 30) / 30 = 2.
         */
        private final int cycle_time_scale = 30;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConfirmButton(DialogInterface.OnClickListener listener) {
            confirmClickListener = listener;
            return this;
        }


        public Builder setCancelButton(DialogInterface.OnClickListener listener) {
            cancelClickListener = listener;
            return this;
        }


        public BodyInformationSelectDialog create() {
            // Must run before initWheelWiew or isShowing, because both use views and the dialog
            // object assigned here.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //自定义Dialog的主题
            dialog = new BodyInformationSelectDialog(context, R.style.BottomAnimDialogStyle);
            View layout = inflater.inflate(R.layout.body_information_select_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tv_title = layout.findViewById(R.id.title);

            wheel = layout.findViewById(R.id.passw_1);
            wheel2 = layout.findViewById(R.id.passw_2);
            wheel.setWheelBackgroundResource(R.drawable.body_wheel_bg);
            wheel2.setWheelBackgroundResource(R.drawable.body_wheel_bg);
            // The second wheel and the decimal separator stay hidden unless initWheelWiew shows
            // them, for imperial height or for weight.
            wheel2.setVisibility(View.GONE);
            decimal = layout.findViewById(R.id.decimal);
            decimal.setVisibility(View.GONE);
            comfire = layout.findViewById(R.id.comfire);
            cancel = layout.findViewById(R.id.cancel);
            // Listeners are attached only if they were set before create. Setting them afterwards
            // has no effect on the buttons.
            if (confirmClickListener != null) {
                comfire.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Only forwards the click with the dialog and BUTTON_POSITIVE. It neither
                        // dismisses the dialog nor calls saveData.
                        confirmClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            if (cancelClickListener != null) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        cancelClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });

            }

            initUI();
            // Back presses and outside taps do not close the dialog, so closing is left to the
            // button listeners.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(layout);
            return dialog;
        }

        public boolean isShowing() {
            return dialog.isShowing();
        }

        public void initUI() {

        }

        /**
         * An unknown mode leaves the title empty.
         */
        public void setTitle(int wheel_status) {
            String titleStr = "";
            switch (wheel_status) {
                case AGE_STATUS:
                    titleStr = context.getResources().getString(R.string.personage_age);
                    break;
                case HEIGHT_STATUS:
                    titleStr = context.getResources().getString(R.string.personage_height);
                    break;
                case WEIGHT_STATUS:
                    titleStr = context.getResources().getString(R.string.personage_weight);
                    break;
                case CYCLE_TIME_STATUS:
                    titleStr = "间隔时间";
                    break;
            }
            tv_title.setText(titleStr);
        }

        /**
         * Chooses the starting item by matching upLimit against the known maxima. For example, a
         * stored age of 30 starts at item 27. The change listeners are attached only after the
         * starting item is set.
         */
        private void initWheel(int lowLimit, int upLimit, int scaleValue) {
            wheel.setAdapter(new NumericWheelAdapter(lowLimit, upLimit, scaleValue));
            if (upLimit == MAX_AGE) {
                wheel.setCurrentItem(SPUtil.getInstance().getPersonageAge() - MIN_AGE);
            } else if (upLimit == MAX_HEIGHT || upLimit == MAX_HEIGHT2) {
                // For imperial height, the first character of the converted string is read as feet
                // and offset from 3.
                if (SPUtil.getInstance().getMetriceUnit()) {
                    wheel.setCurrentItem(SPUtil.getInstance().getPersonageHeight() - MIN_HEIGHT);
                } else {
                    String mPerHeight = UnitUtils.cmToFoot(SPUtil.getInstance().getPersonageHeight());
                    String footStr = mPerHeight.substring(0, 1);
                    int newValue = Integer.valueOf(footStr).intValue() - MIN_HEIGHT2;
                    wheel.setCurrentItem(newValue);

                }
            } else if (upLimit == MAX_WEIGHT || upLimit == UnitUtils.kgToPoundInt(255.9f)) {
                if (SPUtil.getInstance().getMetriceUnit()) {
                    int newValue = (int) SPUtil.getInstance().getPersonageWeight();
                    wheel.setCurrentItem(newValue - MIN_WEIGHT);
                } else {
                    int newValue = (int) UnitUtils.kgToPoundFloat(SPUtil.getInstance().getPersonageWeight());
                    newValue = newValue > 564 ? 564 : newValue;
                    wheel.setCurrentItem(newValue - UnitUtils.kgToPound(MIN_WEIGHT));
                }
            }
            else if (upLimit == MAX_CYCLE_TIME || upLimit == MIN_CYCLE_TIME) {
                // Converts the stored interval to a step index. For example, 60 gives (60 - 30) /
                // 30 = 1.
                wheel.setCurrentItem((SPUtil.getInstance().getLoopTime() - MIN_CYCLE_TIME) / MIN_CYCLE_TIME);
            }
            wheel.addChangingListener(changedListener);
            wheel.addScrollingListener(scrolledListener);
            wheel.setValueTextColor(context.getResources().getColor(R.color.setting_bg_color));
            // Cyclic wheels wrap from the last item back to the first.
            wheel.setCyclic(true);
            wheel.setInterpolator(new AnticipateOvershootInterpolator());
        }


        private void initWheel2(int lowLimit, int upLimit, int scaleValue) {
            wheel2.setAdapter(new NumericWheelAdapter(lowLimit, upLimit, scaleValue));
            if (upLimit == MAX_HEIGHT3) {
                String mPerHeight = UnitUtils.cmToFoot(SPUtil.getInstance().getPersonageHeight());
                int newValue = 7;
                // The inch value is read from the characters after the feet digit and separator,
                // leaving out the final character. The default of 7 is used only when the string
                // is empty.
                if (mPerHeight.length() > 0) {
                    String mInch = mPerHeight.substring(2, mPerHeight.length() - 1);
                    newValue = Integer.valueOf(mInch).intValue();
                }
                newValue = newValue - MIN_HEIGHT3;
                wheel2.setCurrentItem(newValue);
            }
            else if (upLimit == MAX_WEIGHT2 || upLimit == UnitUtils.kgToPound(MAX_WEIGHT2)) {
                if (SPUtil.getInstance().getMetriceUnit()) {
                    float value = SPUtil.getInstance().getPersonageWeight();
                    // Takes the fraction and turns it into tenths: 65.37 gives 0.37, and rounding
                    // 3.7 gives 4. A fraction of .95 or more stays at 9, as the whole part is not
                    // carried.
                    float valueFloat = value - (int) value;
                    newValue2 = Math.min(DecimalUtils.getInstance().roundingToInt(valueFloat * 10), MAX_WEIGHT2);
                    wheel2.setCurrentItem(newValue2 - MIN_WEIGHT2);
                } else {
                    // The imperial path takes the same tenths step, but from the weight converted
                    // to pounds.
                    float value = UnitUtils.kgToPoundFloat(SPUtil.getInstance().getPersonageWeight());
                    float valueFloat = value - (int) value;
                    newValue2 = Math.min(DecimalUtils.getInstance().roundingToInt(valueFloat * 10), MAX_WEIGHT2);
                    wheel2.setCurrentItem(newValue2 - UnitUtils.kgToPound(MIN_WEIGHT2));
                }
            }
            wheel2.addChangingListener(changedListener2);
            wheel2.addScrollingListener(scrolledListener2);
            wheel2.setCyclic(true);
            wheel2.setInterpolator(new AnticipateOvershootInterpolator());
        }


        /**
         * Sets the title and mode, then seeds the offsets from stored values, so saveData writes
         * the same value back if the user never scrolls. Must be called after create.
         */
        public void initWheelWiew(int wheel_status) {
            setTitle(wheel_status);
            switch (wheel_status) {
                case AGE_STATUS:
                    WHEEL_STATUS = AGE_STATUS;
                    newValue = SPUtil.getInstance().getPersonageAge() - MIN_AGE;
                    initWheel(MIN_AGE, MAX_AGE, 1);
                    break;
                case HEIGHT_STATUS:
                    WHEEL_STATUS = HEIGHT_STATUS;
                    if (SPUtil.getInstance().getMetriceUnit()) {
                        float height = SPUtil.getInstance().getPersonageHeight();
                        newValue = (int) height - MIN_HEIGHT;
                        initWheel(MIN_HEIGHT, MAX_HEIGHT, 1);
                    } else {
                        // Imperial height uses a second wheel for inches.
                        wheel2.setVisibility(View.VISIBLE);
                        String mPerHeight = UnitUtils.cmToFoot(SPUtil.getInstance().getPersonageHeight());
                        String footStr = mPerHeight.substring(0, 1);
                        String inch = mPerHeight.substring(2, mPerHeight.length() - 1);
                        newValue = Integer.valueOf(footStr).intValue() - MIN_HEIGHT2;
                        newValue2 = Integer.valueOf(inch).intValue() - MIN_HEIGHT3;
                        initWheel(MIN_HEIGHT2, MAX_HEIGHT2, 1);
                        initWheel2(MIN_HEIGHT3, MAX_HEIGHT3, 1);
                    }
                    break;
                case WEIGHT_STATUS:
                    WHEEL_STATUS = WEIGHT_STATUS;
                    // Weight always shows the whole-number wheel, the separator and the tenths
                    // wheel.
                    wheel2.setVisibility(View.VISIBLE);
                    decimal.setVisibility(View.VISIBLE);
                    if (SPUtil.getInstance().getMetriceUnit()) {

                        float value = SPUtil.getInstance().getPersonageWeight();
                        newValue = (int) value - MIN_WEIGHT;
                        initWheel(MIN_WEIGHT, MAX_WEIGHT, 1);
                        initWheel2(MIN_WEIGHT2, MAX_WEIGHT2, 1);
                    } else {
                        float value = UnitUtils.kgToPoundFloat(SPUtil.getInstance().getPersonageWeight());
                        newValue = (int) value - UnitUtils.kgToPound(MIN_WEIGHT);
                        // The wheel bounds are the kilogram limits of 20 and 255.9 converted to
                        // whole pounds.
                        initWheel(UnitUtils.kgToPoundInt(MIN_WEIGHT), UnitUtils.kgToPoundInt(255.9f), 1);
                        initWheel2(MIN_WEIGHT2, MAX_WEIGHT2, 1);
                    }
                    break;
                //间隔时间
                case CYCLE_TIME_STATUS:
                    WHEEL_STATUS = CYCLE_TIME_STATUS;
                    newValue = (SPUtil.getInstance().getLoopTime() - MIN_CYCLE_TIME) / MIN_CYCLE_TIME;
                    initWheel(MIN_CYCLE_TIME, MAX_CYCLE_TIME, cycle_time_scale);
                    break;
            }
        }

        /**
         * Adds each wheel's lower limit back to its offset and stores the result. For example, age
         * offset 27 saves 30, and metric height offset 79 saves 170.
         */
        public void saveData() {
            switch (WHEEL_STATUS) {
                case AGE_STATUS:
                    SPUtil.getInstance().setPersonageAge(newValue + MIN_AGE);
                    break;
                case HEIGHT_STATUS:
                    if (SPUtil.getInstance().getMetriceUnit()) {
                        SPUtil.getInstance().setPersonageHeight((newValue + MIN_HEIGHT));
                    } else {
                        // Feet and inches are rebuilt from the offsets and converted to
                        // centimetres before saving, so height is always saved in centimetres.
                        int foot = newValue + MIN_HEIGHT2;
                        int inch = newValue2 + MIN_HEIGHT3;
                        String footStr = String.valueOf(foot);
                        String inchStr = String.valueOf(inch);
                        SPUtil.getInstance().setPersonageHeight(UnitUtils.footToCm(footStr, inchStr));
                    }
                    break;
                case WEIGHT_STATUS:
                    if (SPUtil.getInstance().getMetriceUnit()) {
                        // Adds whole kilograms to tenths. For example, offset 45 plus 20, with a
                        // tenths item of 4, gives 65.4.
                        float value = newValue + MIN_WEIGHT + DecimalUtils.getInstance().roundingToFloat(1, newValue2 / 10f);
                        SPUtil.getInstance().setPersonageWeight(value);
                    } else {
                        Log.d(TAG, " 保存之前的 newValue =" + newValue + ",(UnitUtils.kgToPound(MIN_WEIGHT)) =" + UnitUtils.kgToPound(MIN_WEIGHT) + ",最终 =" + DecimalUtils.getInstance().roundingToInt(UnitUtils.poundToKgFloat(newValue + UnitUtils.kgToPound(MIN_WEIGHT) + newValue2 / 10f)));

                        // Builds the pound value from its whole and tenths parts, converts it to
                        // kilograms, and caps the result at 255.9, the same top as the metric
                        // wheel.
                        float saveWeight = newValue + UnitUtils.kgToPound(MIN_WEIGHT) + newValue2 / 10f;
                        Log.d(TAG, " 英制1 saveWeight =" + saveWeight + ",newValue2 =" + newValue2 + ",newValue2/10f =" + newValue2 / 10f);
                        saveWeight = UnitUtils.poundToKgFloat(saveWeight);
                        Log.d(TAG, " 英制2 saveWeight =" + saveWeight);
                        if (saveWeight > 255.9f) {
                            saveWeight = 255.9f;
                        }
                        SPUtil.getInstance().setPersonageWeight(saveWeight);
                        Log.d(TAG, " 英制3 saveWeight =" + saveWeight);
                    }
                    break;
                //间隔时间
                case CYCLE_TIME_STATUS:
                    // Turns the step index back into the interval. For example, index 2 gives 2 ×
                    // 30 + 30 = 90.
                    SPUtil.getInstance().setLoopTime(newValue * MIN_CYCLE_TIME + MIN_CYCLE_TIME);
                    break;
            }
        }


        /**
         * Wheel scrolled listener
         */
        private OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {

            }
        };


        /**
         * Wheel changed listener
         */
        private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
            // Records the item index of the main wheel. saveData reads it later.
            public void onChanged(WheelView wheel, int oldValue, int mNewValue) {
                newValue = mNewValue;
            }
        };

        /**
         * Wheel scrolled listener
         */
        private OnWheelScrollListener scrolledListener2 = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {

            }
        };


        /**
         * Wheel changed listener
         */
        private OnWheelChangedListener changedListener2 = new OnWheelChangedListener() {
            // Records the item index of the second wheel, either inches or tenths.
            public void onChanged(WheelView wheel, int oldValue, int mNewValue) {
                newValue2 = mNewValue;
            }
        };


    }

}
