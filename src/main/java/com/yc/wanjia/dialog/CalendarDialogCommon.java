/*
 * Shows a month calendar in a DialogFragment, with dates that have data highlighted from the list
 * passed in. Tapping a date works out its day distance from CalendarUtil.getCalendar(0). It stores
 * that distance in a GlobalVariable page-count field picked by dialogType, sends a matching
 * broadcast, and dismisses the dialog after a short delay. The Today button does the same with a
 * count of 0. The background colour and date list are read only in onCreateDialog, so they must be
 * set before the dialog is created; dialogType is read at click time.
 */
package com.yc.wanjia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yc.wanjia.R;
import com.yc.wanjia.customview.MonthDateView;
import com.yc.wanjia.customview.WeekDayView;
import com.yc.wanjia.utils.CalendarUtil;
import com.yc.wanjia.utils.GlobalVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历时间选择公共弹框
 */
public class CalendarDialogCommon extends DialogFragment {
    private final String TAG = CalendarDialogCommon.class.getSimpleName();
    // 头部--星期
    private WeekDayView mWeekDayView;

    /**
     * Used to send the broadcasts. When neither the three-argument constructor nor setContext
     * supplied it, onCreateDialog falls back to the host activity.
     */
    private Context mContext;

    // 延时关闭弹框
    private Handler mHandler;

    // 日历实例
    private MonthDateView monthDateView;

    // 页面刷新开关时间
    private static final int REFRESH_DELAY = 1000;

    // 日历显示日期
    private TextView tv_date, tv_week;

    // 上个月，下个月，回到今天
    private ImageView iv_left, iv_right;
    private Button tv_today, cancel;
    // 有信息的日期
    private List<String> dateList = new ArrayList<>();

    private AlertDialog.Builder builder;

    // 控制显示的弹框类型
    private int dialogType = 0;
    // 弹框背景色
    private int BG_COLOR = 0xFF1FD36D;
    private RelativeLayout rl_bg;

    /**
     * Here the caller gives the context; after the no-argument constructor, which the system uses
     * to recreate the dialog, onCreateDialog takes it from the activity.
     */
    public CalendarDialogCommon(Context context, List<String> dateList, int bg_color) {
        mContext = context;
        BG_COLOR = bg_color;
        mHandler = new Handler();
        // Stored as given and handed to monthDateView in onCreateDialog, where it replaces the
        // empty default list.
        this.dateList = dateList;

    }

    /**
     * Leaves mContext null, dateList empty and the default green background, so only the activity
     * fallback in onCreateDialog supplies a context.
     */
    public CalendarDialogCommon() {
        mHandler = new Handler();
    }

    /**
     * Values for setDialogType; each picks which page-count field and broadcast action a date or
     * Today click uses.
     */
    public final static int TYPE_STEP = 0;
    public final static int TYPE_SLEEP = 1;
    public final static int TYPE_RATE = 2;
    public final static int TYPE_BP = 3;
    public final static int TYPE_TEMPERATURE = 4;
    public final static int TYPE_OXYGEN = 5;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stays empty, so no day is marked as having tasks; only dateList marks days.
        List<Integer> daysHasThingList = new ArrayList<>();
        if (mContext == null) {
            mContext = getActivity();
        }

        builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_date, null);

        rl_bg = rootView.findViewById(R.id.rl_bg);
        mWeekDayView = rootView.findViewById(R.id.mWeekDayView);
        // BG_COLOR is applied here only, so setBackgroundColor has an effect only if called before
        // the dialog is created.
        rl_bg.setBackgroundColor(BG_COLOR);
        mWeekDayView.setBackgroundColor(BG_COLOR);
        iv_left = rootView.findViewById(R.id.iv_left);
        iv_right = rootView.findViewById(R.id.iv_right);
        monthDateView = rootView
                .findViewById(R.id.monthDateView);
        tv_date = rootView.findViewById(R.id.date_text);
        tv_week = rootView.findViewById(R.id.week_text);
        tv_today = rootView.findViewById(R.id.tv_today);
        cancel = rootView.findViewById(R.id.cancel);
        monthDateView.setTextView(tv_date, tv_week);
        monthDateView.setmCircleColor(getResources().getColor(R.color.blue));
        // 设置有工作任务的日子,所有有数据的日子
        monthDateView.setDaysHasThingList(daysHasThingList);
        monthDateView.setDaysHasDataList(dateList);
        // 点击日期跳转
        monthDateView.setDateClick(new MonthDateView.DateClick() {
            @Override
            public void onClickOnDate() {
                if (monthDateView.getmSelDay() == 0) {  //没有选择任何日期，返回0
                    return;
                }
                int year = monthDateView.getmSelYear();
                // Adds 1 to the view's month value before formatting.
                int month = monthDateView.getmSelMonth() + 1;
                int day = monthDateView.getmSelDay();
                Log.i("RateDynamicHistory", "点击了：" + year + "" + month + "" + day);
                // 格式化字符串日期
                String oneDayCalendar = year + (month < 10 ? ("0" + month) : (month + ""))
                        + (day < 10 ? ("0" + day) : ("" + day));

                // Only an 8-character string goes on, and other lengths do nothing. If distanceDay
                // is 0 or more, the page count is stored, a broadcast is sent, and mRunnable
                // dismisses the dialog 100 ms later; a negative distance leaves the dialog open.
                if (oneDayCalendar.length() == 8) {
                    int distanceDay = CalendarUtil.getDayDistance(CalendarUtil.getCalendar(0), oneDayCalendar);
                    Log.i("RateDynamicHistory", "距离天数distanceDay=" + distanceDay + ",oneDayCalendar=" +
                            oneDayCalendar + ",今天=" + CalendarUtil.getCalendar(0));
                    // 把distanceDay通过广播通知对应页面
                    if (distanceDay >= 0) {
                        // 选择历史日历后，能对指定页面切换到对应的pageCount
                        if (dialogType == TYPE_STEP) {
                            // A dialogType outside 0 to 5 matches no branch, but the dismiss is
                            // still posted.
                            GlobalVariable.stepDayPageCount = distanceDay;
                            mContext.sendBroadcast(new Intent("step_calendar_action_wanjia"));
                        } else if (dialogType == TYPE_SLEEP) {
                            GlobalVariable.sleepDayPageCount = distanceDay;
                            mContext.sendBroadcast(new Intent("sleep_calendar_action_wanjia"));
                        } else if (dialogType == TYPE_RATE) {
                            GlobalVariable.rateDayPageCount = distanceDay;
                            mContext.sendBroadcast(new Intent("rate_calendar_action_wanjia"));
                        } else if (dialogType == TYPE_BP) {
                            GlobalVariable.bpDayPageCount = distanceDay;
                            mContext.sendBroadcast(new Intent("Bp_calendar_action_wanjia"));
                        } else if (dialogType == TYPE_TEMPERATURE) {
                            GlobalVariable.rateDayPageCount = distanceDay;
                            mContext.sendBroadcast(new Intent("temperature_calendar_action_wanjia"));
                        } else if (dialogType == TYPE_OXYGEN) {
                            GlobalVariable.rateDayPageCount = distanceDay;
                            mContext.sendBroadcast(new Intent("oxygen_calendar_action_wanjia"));
                        }
                        // 稍后隐藏日历
                        mHandler.postDelayed(mRunnable, 100);
                    }
                }
            }
        });
        builder.setView(rootView);
        // Must run after the findViewById calls above, because it uses those view fields.
        setOnlistener();
        return builder.create();
    }

    private void setOnlistener() {
        iv_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                monthDateView.onLeftClick();
            }
        });
        iv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                monthDateView.onRightClick();
            }
        });
        tv_today.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves the calendar to today and resets the page count for the chosen type to 0,
                // as in the date-click branches.
                monthDateView.setTodayToView();
                // 设置图表切换1天到今天,pageCount=0
                if (dialogType == TYPE_STEP) {
                    GlobalVariable.stepDayPageCount = 0;
                    mContext.sendBroadcast(new Intent("step_calendar_action_wanjia"));
                } else if (dialogType == TYPE_SLEEP) {
                    GlobalVariable.sleepDayPageCount = 0;
                    mContext.sendBroadcast(new Intent("sleep_calendar_action_wanjia"));
                } else if (dialogType == TYPE_RATE) {
                    GlobalVariable.rateDayPageCount = 0;
                    mContext.sendBroadcast(new Intent("rate_calendar_action_wanjia"));
                } else if (dialogType == TYPE_BP) {
                    GlobalVariable.bpDayPageCount = 0;
                    mContext.sendBroadcast(new Intent("Bp_calendar_action_wanjia"));
                } else if (dialogType == TYPE_TEMPERATURE) {
                    GlobalVariable.rateDayPageCount = 0;
                    mContext.sendBroadcast(new Intent("temperature_calendar_action_wanjia"));
                } else if (dialogType == TYPE_OXYGEN) {
                    GlobalVariable.rateDayPageCount = 0;
                    mContext.sendBroadcast(new Intent("oxygen_calendar_action_wanjia"));
                }
                // REFRESH_DELAY / 5 is 200 ms, twice the delay used after a date click.
                mHandler.postDelayed(mRunnable, REFRESH_DELAY / 5);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog at once, without a broadcast or any page-count change.
                dismiss();
            }
        });
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    // 关闭弹框
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Both click paths post this same Runnable, so removeCallbacks drops any second queued
            // copy and dismiss runs once.
            dismiss();
            mHandler.removeCallbacks(mRunnable);
        }
    };

    /**
     * Read when a date or Today is clicked, so it may be set before or after the dialog is
     * created.
     */
    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public void setBackgroundColor(int bgColor) {
        this.BG_COLOR = bgColor;
    }

}
