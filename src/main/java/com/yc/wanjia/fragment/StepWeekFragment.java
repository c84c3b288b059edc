/*
 * Shows step statistics for 52 consecutive seven-day ranges, ending with the current one, in a
 * horizontally scrolling bar list. Each range is a label of two eight-digit dates joined by "~".
 * onCreateView builds these labels and zero-filled parallel lists, starts a background task that
 * sums stored records per range, and sets the adapter at once on the defaults. When the task
 * finishes it rounds calories and distance to two decimals, swaps in the new lists and sets a
 * fresh adapter. The visible item count depends on screen width, and selecting a position shows
 * the average, goal percentage, distance and calories for that range.
 */
package com.yc.wanjia.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @描述 运动数据界面的周 Fragment
 */
public class StepWeekFragment extends Fragment {

    private final String TAG = "StepWeekFragment";
    private View view;
    private TextView calendar;//日历
    private TextView tv_step;// 显示日期内的步数
    private TextView tv_goal;//显示达到的目标百分比
    private TextView tv_distance;//显示日期内的距离
    private TextView tv_calories;//显示活动量
    private TextView distance_unit;//显示单位
    private StepWeekDataAdapter barAdapter;
    private AutoLocateHorizontalView horizontalView;//横向列表
    private List<Integer> stepArr = new ArrayList<>();
    private List<Float> caloriesArr = new ArrayList<>();
    private List<Float> distanceArr = new ArrayList<>();
    private List<Integer> validDayArr = new ArrayList<>();
    /**
     * weekArr and the four value lists are parallel, one entry per range, oldest first.
     */
    private List<String> weekArr = new ArrayList<>();

    private UTESQLOperate mySQLOperate;
    private Context mContext;
    /**
     * Visible bar count, reduced to 5 in onCreateView on screens narrower than 720 pixels.
     */
    private int itemCount = 7;

    public static StepWeekFragment getInstance(){
        return new StepWeekFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.week_stati_fragemt, container, false);
        initView();
        getWeekArr();
        new aysncTaskInitData().execute();//初始化数据
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();//获取屏幕显示信息
        if (displayMetrics.widthPixels < 720) {//低于720的话，列表的个数为5
            itemCount = 5;
        }
        barAdapter = new StepWeekDataAdapter(mContext,stepArr,weekArr);
        horizontalView.setItemCount(itemCount) ;//设置个数
        // Index 51 is the last of the 52 ranges, the one built for the current week.
        horizontalView.setInitPos(51) ;
        horizontalView.setBgColor(false) ;
        horizontalView.setAdapter(barAdapter);
        horizontalView.setOnSelectedPositionChangedListener(new AutoLocateHorizontalView.OnSelectedPositionChangedListener() {
            @Override
            public void selectedPositionChanged(int pos) {
                Log.i("sss","pos="+pos+",weekArr.size="+weekArr.size());
                // A position past the end is clamped to the last range.
                if (pos > weekArr.size()-1) {
                    pos = weekArr.size() - 1;
                }
                // The label is two eight-character dates with "~" at index 8, so characters 0–7
                // are the start and 9–16 the end.
                String startDate = weekArr.get(pos).substring(0,8);
                String endDate = weekArr.get(pos).substring(9,17);
                int steps = stepArr.get(pos);
                int validDay = validDayArr.get(pos);
                // Zero means no record in the range, so steps is 0 too; 7 only avoids dividing by
                // zero.
                if(validDay==0){
                    validDay = 7;//防止出现除0异常
                }
                int averageSteps = (int) (((float)steps / validDay) + 0.5f);
                int percent = (int)((float) (averageSteps*100)/SPUtil.getInstance().getTodayStepsTargetInt() + 0.5f);
                calendar.setText(CalendarUtil.displayDateFormat(startDate)+"~"+CalendarUtil.displayDateFormat(endDate));
                tv_step.setText(averageSteps+"");
                tv_goal.setText(StringUtil.getInstance(mContext).getStringResourcesPercent(percent));
                float dis = distanceArr.get(pos);
                if(!SPUtil.getInstance().getMetriceUnit()){//单位转换
                    dis = UnitUtils.kmToMale(dis);
                }
                tv_distance.setText(DistanceUtils.getInstance().distanceToDisplay(dis));
                tv_calories.setText(DistanceUtils.getInstance().caloriesToDisplay( caloriesArr.get(pos)));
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
     * 获取以现在为基础往前52周（含本周）的数组，一周是7天
     */
    private void getWeekArr() {
        // Only dayOfWeek shapes the dates. weekOfMonth cancels out in i - weekOfMonth and just
        // sets the loop bounds.
        String month = CalendarUtil.getMonth(0);
        int weekOfMonth = CalendarUtil.getWeekOfMonth(month);
        int dayOfWeek = CalendarUtil.getDayOfWeek(month);//得到当前是周几
        int weekOfMonth_end = weekOfMonth +1;
        // The bounds run from weekOfMonth - 51 up to weekOfMonth, which is 52 iterations.
        int weekOfMonth_begin = weekOfMonth_end -52;
        for(int i=weekOfMonth_begin; i<weekOfMonth_end; i++){
            // day is 0 on the last iteration, -7 on the one before, and -357 on the first.
            int day = (i-weekOfMonth)*7;//距离现在的日期差值
            // For the last range with dayOfWeek 3, the offsets passed to getCalendar are -2 and 4.
            // Each earlier range shifts both offsets back by 7.
            String week = CalendarUtil.getCalendar( 1 - dayOfWeek + day) +"~"+CalendarUtil.getCalendar( 7 - dayOfWeek + day);
            weekArr.add(week);
        }

        int size = weekArr.size();
        // Each value list gets one default per range; a valid-day default of 7 keeps averages
        // defined before the task returns.
        for(int i=0;i<size;i++){
            stepArr.add(0);
            caloriesArr.add(0f);
            distanceArr.add(0f);
            validDayArr.add(7);//默认是有效天数为7天（一周）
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
            int size = weekArr.size();
            mySQLOperate = UTESQLOperate.getInstance(mContext);
            List<StepInfo> list = mySQLOperate.queryStepDataAll();
            // A null query result makes onPostExecute return early, keeping the zero defaults.
            if (list == null) return null;
            int list_size = list.size();
            for(int i=0; i<size; i++){
                String week_str = weekArr.get(i);//如 20190315~20190321
                // The yyyyMMdd integers compare in calendar order, so one numeric range test
                // selects the week's records.
                int startDate = Integer.valueOf(week_str.substring(0,8));//20190315
                int endDate = Integer.valueOf(week_str.substring(9,17));//20190321
                int validDay = 0;//一周的数据
                float mcalories = 0;
                float mdistance = 0;
                int mstep = 0;
                // Every record is scanned once per range, so the work is 52 times the number of
                // records.
                for(int j=0; j<list_size; j++){
                    String day = list.get(j).getCalendar();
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
                    }
                    // The scan for this range stops after seven matching records.
                    if(validDay >= 7){
                        break;
                    }
                }
                step_arr.add(mstep);
                // Locale.US symbols force a '.' separator so Float.valueOf can parse the text on
                // any device locale, e.g. 123.4567 formats as "123.46" and parses back to 123.46.
                DecimalFormat df=new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
                float roundCalories = Float.valueOf(df.format(mcalories));
                calories_arr.add(roundCalories);
                DecimalFormat df1=new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
                float roundDistance = Float.valueOf(df1.format(mdistance));
                distance_arr.add(roundDistance);
                validDay_arr.add(validDay);
            }
            // weekArr itself is passed along with the new lists.
            arr.add(new StepDataArrayInfo(step_arr,calories_arr,distance_arr,weekArr,validDay_arr));
            return arr;
        }

        @Override
        protected void onPostExecute(ArrayList<StepDataArrayInfo> list) {
            super.onPostExecute(list);
            if(list ==null) return;
            stepArr = new ArrayList<>();
            caloriesArr = new ArrayList<>();
            distanceArr = new ArrayList<>();
            stepArr = list.get(0).getStepArr();
            caloriesArr = list.get(0).getCaloriesArr();
            distanceArr = list.get(0).getDistanceArr();
            // Replacing the fields lets the selection listener, which reads them at call time, see
            // the summed values.
            validDayArr = list.get(0).getValidDayArr();
            // A fresh adapter over the new stepArr makes the bars show the summed steps.
            barAdapter = new StepWeekDataAdapter(mContext,stepArr,weekArr) ;
            horizontalView.setAdapter(barAdapter);
        }
    }
}
