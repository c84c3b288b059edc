/*
 * Shows one day's total steps, distance and calories read from the local database.
 * GlobalVariable.stepDayPageCount counts days back from the current day: the back arrow raises it,
 * the ahead arrow lowers it but not below 0. Each change, and each step_calendar_action_wanjia
 * broadcast, posts UPDATE_UI_MSG, whose handler calls updateStepUI for the matching date. The
 * receiver is registered in onCreateView and unregistered in onDestroy.
 */
package com.yc.wanjia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.yc.wanjia.R;
import com.yc.wanjia.info.StepInfo;
import com.yc.wanjia.sql.UTESQLOperate;
import com.yc.wanjia.utils.CalendarUtil;
import com.yc.wanjia.utils.DecimalUtils;
import com.yc.wanjia.utils.DistanceUtils;
import com.yc.wanjia.utils.GlobalVariable;
import com.yc.wanjia.utils.SPUtil;
import com.yc.wanjia.utils.UnitUtils;

public class StepDayFragment extends Fragment implements View.OnClickListener{
	private Context mContext;
	 private final String TAG="FragmentStepDetailsDay";
	/**
	 * Read once in onCreateView, so a unit change shows only after the view is recreated.
	 */
	private boolean	isMetriceUnit=true;
	private final String zeroValue="0";
	private final  int UPDATE_UI_MSG=1;

	public TextView  totalStep,totalDistance,totalCalories;
	public TextView totalDistance_unit;
	public TextView tv_calendar;
	private ImageView calendar_back,calendar_ahead;

	/**
	 * Returns a new fragment on every call; the paging position lives in
	 * GlobalVariable.stepDayPageCount, not in the instance.
	 */
	public static StepDayFragment getInstance(){
		return new StepDayFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_step_details_day, container, false);
		mContext = getActivity();
		IntentFilter filter = new IntentFilter();
		filter.addAction("step_calendar_action_wanjia");
		// Lets another component force a refresh of the shown day while this fragment exists.
		mContext.registerReceiver(mReceiver, filter);
		isMetriceUnit= SPUtil.getInstance().getMetriceUnit();
		mFindViewById(view);
		// Each new view starts at offset 0, the current day, whatever page was shown before.
		GlobalVariable.stepDayPageCount = 0;
		mHandler.sendEmptyMessage(UPDATE_UI_MSG);
		return view;
	}

	private void mFindViewById(View view) {
		totalStep = view.findViewById(R.id.totalStep);
		totalDistance = view.findViewById(R.id.totalDistance);
		totalCalories = view.findViewById(R.id.totalCalories);
		totalDistance_unit = view.findViewById(R.id.totalDistance_unit);
		tv_calendar = view.findViewById(R.id.tv_calendar);
		calendar_back = view.findViewById(R.id.calendar_back);
		calendar_ahead = view.findViewById(R.id.calendar_ahead);
		// The unit label is fixed here from the setting read above, matching the conversion in
		// updateStepUI.
		totalDistance_unit.setText(isMetriceUnit ? R.string.kilometer : R.string.units_imperial);
		calendar_back.setOnClickListener(this);
		calendar_ahead.setOnClickListener(this);
	}
	private String getStringResources(int resId){
		return mContext.getResources().getString(resId);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.calendar_back :
				// Back has no limit; each press moves one day further into the past.
				GlobalVariable.stepDayPageCount ++;
				mHandler.sendEmptyMessage(UPDATE_UI_MSG);
				break;
			case R.id.calendar_ahead :
				// Also guards taps while calendar_ahead is not clickable, so the count never goes
				// below 0.
				if (GlobalVariable.stepDayPageCount <= 0) return;
				GlobalVariable.stepDayPageCount --;
				mHandler.sendEmptyMessage(UPDATE_UI_MSG);
				break;
		}
	}
	
	
	private final Handler mHandler= new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_UI_MSG :
					// The count is negated into a day offset: count 2 queries the date
					// CalendarUtil returns for offset -2, and the label uses the same offset.
					updateStepUI(CalendarUtil.getCalendar(-GlobalVariable.stepDayPageCount));
					break;
			}
			super.handleMessage(msg);
		};
	};

	private void updateStepUI(String queryDate) {
		calendar_ahead.setClickable(GlobalVariable.stepDayPageCount > 0);//大于0表示查询过去的数据，才能往后翻
		tv_calendar.setText(CalendarUtil.displayDateFormat(-GlobalVariable.stepDayPageCount));
		StepInfo stepInfo = UTESQLOperate.getInstance(mContext).queryStepData(queryDate);

		int step = 0;
		if(stepInfo!=null){
			step = stepInfo.getTotalSteps();
		}
		// Totals show only when a row exists with a positive step count; a row with zero steps
		// shows all zeros, even if it stores distance or calories.
		if(stepInfo!=null&&step>0){
			float calories = stepInfo.getTotalCalories();
			// Calories are rounded with scale 0 through DecimalUtils; a negative result is shown
			// as 0.
			float roundCalories = DecimalUtils.getInstance().roundingToFloat(0,calories);
			float distance = stepInfo.getTotalDistance();
			// Converted with UnitUtils.kmToMale only when the stored unit setting is not metric.
			distance=isMetriceUnit?distance:UnitUtils.kmToMale(distance);
			totalStep.setText(String.valueOf(step));//这里的步数需要去取数据库里面的数据
			totalDistance.setText(DistanceUtils.getInstance().distanceToDisplay(distance));
			if(roundCalories<0){
				totalCalories.setText(zeroValue);
			}else{
				totalCalories.setText(DistanceUtils.getInstance().caloriesToDisplay(roundCalories));
			}

		}else{//数据库没有存储数据
			Log.d(TAG,"空");
			resetToZero();
		}

	}

	/**
	 * Uses the same formatters as real values, so the empty state matches their display format.
	 */
	private void resetToZero(){
		totalStep.setText(zeroValue);
		totalDistance.setText(DistanceUtils.getInstance().distanceToDisplay(0));
		totalCalories.setText(DistanceUtils.getInstance().caloriesToDisplay(0));
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action is in the filter; the check ignores any other action that reaches
			// the receiver.
			if (intent.getAction().equals("step_calendar_action_wanjia")) {
				mHandler.sendEmptyMessage(UPDATE_UI_MSG);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
	}
}
