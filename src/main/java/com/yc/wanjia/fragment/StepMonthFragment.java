/*
 * Shows step statistics for twelve consecutive calendar months, ending with the current one, in a
 * horizontally scrolling bar list. onCreateView first builds the month labels and zero-filled
 * parallel lists so the list can draw at once. It then starts a background task that scans every
 * stored step record and sums steps, calories and distance per month, counting the records that
 * fall in each. When the task finishes it swaps in the new lists and sets a fresh adapter.
 * Selecting a position reads the same index from every list to show a daily average, a goal
 * percentage, the distance in the chosen unit, and calories.
 */
package com.yc.wanjia.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.yc.wanjia.R;
import com.yc.wanjia.customview.AutoLocateHorizontalView;
import com.yc.wanjia.info.StepDataArrayInfo;
import com.yc.wanjia.info.StepInfo;
import com.yc.wanjia.sql.UTESQLOperate;
import com.yc.wanjia.utils.CalendarUtil;
import com.yc.wanjia.utils.DistanceUtils;
import com.yc.wanjia.utils.SPUtil;
import com.yc.wanjia.utils.StringUtil;
import com.yc.wanjia.utils.UnitUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 运动数据界面的月 Fragment
 */
public class StepMonthFragment extends Fragment {

    private final String TAG = "StepWeekFragment";
    private View view;
    private TextView calendar;//日历
    private TextView tv_step;// 显示日期内的步数
    private TextView tv_goal;//显示达到的目标百分比
    private TextView tv_distance;//显示日期内的距离
    private TextView tv_calories;//显示活动量
    private TextView distance_unit;//显示单位
    private StepMonthListViewAdapter barAdapter;
    private AutoLocateHorizontalView horizontalView;//横向列表
    /**
     * stepArr, caloriesArr, distanceArr and validDayArr are parallel to monthArr, one entry per
     * month, so one position indexes all five.
     */
    private List<Integer> stepArr = new ArrayList<>();
    private List<Float> caloriesArr = new ArrayList<>();
    private List<Float> distanceArr = new ArrayList<>();
    private List<Integer> validDayArr = new ArrayList<>();
    private List<String> monthArr = new ArrayList<>();
    private UTESQLOperate mySQLOperate;
    private Context mContext;
    public static StepMonthFragment getInstance(){
        return new StepMonthFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.month_stati_fragemt, container, false);
        initView();
        getMonthArr();
        // The task reads monthArr on a background thread, so getMonthArr must have filled it
        // before this call; until the task finishes, the adapter and listener see the zero
        // defaults.
        new aysncTaskInitData().execute();//初始化数据
        barAdapter = new StepMonthListViewAdapter(mContext,stepArr,monthArr);
        horizontalView.setItemCount(7) ;//设置个数
        // Index 11 is the last of the twelve months, the one built from offset 0.
        horizontalView.setInitPos(11) ;
        horizontalView.setBgColor(false) ;
        horizontalView.setAdapter(barAdapter);
        horizontalView.setOnSelectedPositionChangedListener(new AutoLocateHorizontalView.OnSelectedPositionChangedListener() {
            @Override
            public void selectedPositionChanged(int pos) {
                // A position past the end is clamped to the last month.
                if (pos > monthArr.size()-1) {
                    pos = monthArr.size() - 1;
                }
                int steps = stepArr.get(pos);
                String date = monthArr.get(pos);
                int validDay = validDayArr.get(pos);
                // Zero means no record fell in that month, so steps is also 0 and any divisor
                // gives an average of 0; 30 only avoids dividing by zero.
                if(validDay==0){
                    validDay = 30;//防止出现除0异常
                }
                // Adding 0.5 before truncating rounds to the nearest step, e.g. 93000 steps over
                // 31 days gives 3000.0 + 0.5, which truncates to 3000.
                int averageSteps = (int) (((float)steps / validDay) + 0.5f);
                // Percent of the daily target, rounded the same way, e.g. an average of 7500
                // against a target of 10000 gives 75.0 + 0.5, which truncates to 75.
                int percent = (int)((float) (averageSteps*100)/SPUtil.getInstance().getTodayStepsTargetInt() + 0.5f);
                calendar.setText(CalendarUtil.subMonth(mContext,monthArr.get(pos)));
                tv_step.setText(averageSteps+"");
                tv_goal.setText(StringUtil.getInstance(mContext).getStringResourcesPercent(percent));
                float dis = distanceArr.get(pos);
                // Summed distance is treated as kilometres and converted only when the metric
                // setting is off.
                if(!SPUtil.getInstance().getMetriceUnit()){//单位转换
                    dis = UnitUtils.kmToMale(dis);
                }
                tv_distance.setText(DistanceUtils.getInstance().distanceToDisplay(dis));
                tv_calories.setText(DistanceUtils.getInstance().caloriesToDisplay(caloriesArr.get(pos)));
            }
        });
        horizontalView.setY(0);
        return view;
    }

    private void initView() {
        calendar = view.findViewById(R.id.calendar);
        tv_step = view.findViewById(R.id.tv_step);
        tv_goal = view.findViewById(R.id.tv_goal);
        tv_distance = view.findViewById(R.id.tv_distance);
        tv_calories = view.findViewById(R.id.tv_calories);
        distance_unit = view.findViewById(R.id.distance_unit);
        horizontalView = view.findViewById(R.id.auto_locate_horizontal_view);
        if (SPUtil.getInstance().getMetriceUnit()) {//单位
            distance_unit.setText(getStringResources(R.string.kilometer));//Unit::Km
        } else {
            distance_unit.setText(getStringResources(R.string.units_imperial));//Unit::Mile
        }
    }

    /**
     * 获取以现在为基础往前11个月（含本月）的数组
     */
    private void getMonthArr() {
        // Offsets -11 through 0 give twelve entries, oldest first.
        for(int i=-11;i<1;i++){
            String month = CalendarUtil.getMonth(i);
            Log.i("sss","c="+month);
            monthArr.add(month);
        }
        int size = monthArr.size();
        // Each parallel list gets one default per month, so selection callbacks can index them
        // before the database results arrive.
        for(int i=0;i<size;i++){
            stepArr.add(0);
            caloriesArr.add(0f);
            distanceArr.add(0f);
            validDayArr.add(30);//默认是有效天数为30天，这样计算的平均值不会出现问题
        }
    }

    private String getStringResources(int resId){
        return mContext.getResources().getString(resId);
    }


    private class aysncTaskInitData extends AsyncTask<Integer,Integer,ArrayList<StepDataArrayInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ArrayList<StepDataArrayInfo> doInBackground(Integer... integers) {
            ArrayList<StepDataArrayInfo> arr = new ArrayList<>();
            List<Integer> step_arr = new ArrayList<>();
            List<Float> calories_arr = new ArrayList<>();
            List<Float> distance_arr = new ArrayList<>();
            List<Integer> validDay_arr = new ArrayList<>();
            long startTime = System.currentTimeMillis();
            int size = monthArr.size();
            mySQLOperate = UTESQLOperate.getInstance(mContext);
            List<StepInfo> list = mySQLOperate.queryStepDataAll();
            // A null query result makes onPostExecute return early, leaving the zero defaults in
            // place.
            if (list == null) return null;
            int list_size = list.size();
            for(int i=0; i<size; i++){
                String month_str = monthArr.get(i);//如 201903
                // The first six characters are taken as yyyyMM.
                String month = month_str.substring(0,6);//201903
                int daycnt = CalendarUtil.dayCntOfMonth(month_str);//30
                // Dates become yyyyMMdd integers so a numeric range test matches calendar order,
                // e.g. 201903 with 31 days gives 20190301 to 20190331.
                int startDate = Integer.valueOf(month+"01");
                int endDate = Integer.valueOf(month+daycnt);
                int validDay = 0;//一个月中有数据的天数
                float mcalories = 0;
                float mdistance = 0;
                int mstep = 0;
                // Every record is scanned once per month, so the work is twelve times the number
                // of records.
                for(int j=0; j<list_size; j++){
                    String day = list.get(j).getCalendar();
                    // Records whose date is null, the literal "calendar" or not eight characters
                    // long are skipped before Integer.valueOf parses it.
                    if(day == null || day.equals("calendar") || day.length()!=8) {
                        continue;
                    }
                    int step = list.get(j).getTotalSteps();
                    float calories = list.get(j).getTotalCalories();
                    float distance = list.get(j).getTotalDistance();
                    int date = Integer.valueOf(day);
                    if(date >= startDate && date <= endDate){//合适的日期
                        mstep += step;
                        mcalories += calories;
                        mdistance = mdistance + distance;
                        validDay ++;
                        Log.i("sss","合适的日期= "+date+",步数="+mstep+",卡路里="+mcalories+",距离="+mdistance+",validDay="+validDay);
                    }
                    // The scan for this month stops once as many matching records as the month has
                    // days have been counted.
                    if(validDay >= daycnt){
                        break;
                    }
                }
                step_arr.add(mstep);
                calories_arr.add(mcalories);
                distance_arr.add(mdistance);
                validDay_arr.add(validDay);
            }
            Log.i("sss","整理数据耗时="+(System.currentTimeMillis()-startTime));
            // The result is a single-element list, and it shares monthArr itself rather than a new
            // list.
            arr.add(new StepDataArrayInfo(step_arr,calories_arr,distance_arr,monthArr,validDay_arr));
            return arr;
        }

        @Override
        protected void onPostExecute(ArrayList<StepDataArrayInfo> list) {
            super.onPostExecute(list);
            if(list ==null) return;
            stepArr = new ArrayList<>();
            caloriesArr = new ArrayList<>();
            distanceArr = new ArrayList<>();
            // The fields are replaced instead of filled, and the selection listener reads them at
            // call time, so later selections see the new sums.
            stepArr = list.get(0).getStepArr();
            caloriesArr = list.get(0).getCaloriesArr();
            distanceArr = list.get(0).getDistanceArr();
            validDayArr = list.get(0).getValidDayArr();
            // A new adapter is needed because the old one still holds the previous stepArr.
            barAdapter = new StepMonthListViewAdapter(mContext,stepArr,monthArr) ;
            horizontalView.setAdapter(barAdapter);
        }
    }
}
