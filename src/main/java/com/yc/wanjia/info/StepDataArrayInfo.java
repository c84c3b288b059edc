/*
 * Bundles five parallel lists used for step figures: steps, calories, distance, the date labels of
 * a week, and valid-day values. The constructor passes each list to its setter. Each setter stores
 * the caller's reference, so the field initializers' empty lists are replaced and later changes
 * the caller makes show through the getters.
 */
package com.yc.wanjia.info;

import java.util.ArrayList;
import java.util.List;

public class StepDataArrayInfo {
/**步数*/
private List<Integer> stepArr = new ArrayList<Integer>();
/**卡路里*/
private List<Float> caloriesArr = new ArrayList<Float>();
/**距离*/
private List<Float> distanceArr = new ArrayList<Float>();
/**有效天数*/
private List<Integer> validDayArr = new ArrayList<Integer>();
/**显示一周的日期*/
private List<String> weekArr = new ArrayList<String>();
/**
 * 
 * @param stepArr 步数
 * @param caloriesArr 卡路里
 * @param distanceArr 距离
 * @param weekArr 显示一周的日期
 * @param validDayArr 有效天数
 */
public StepDataArrayInfo(List<Integer> stepArr, List<Float> caloriesArr,
		List<Float> distanceArr, List<String> weekArr,
		List<Integer> validDayArr) {
	super();
	// A null argument is stored as null, so that getter then returns null rather than an empty
	// list.
	setStepArr(stepArr);
	setCaloriesArr(caloriesArr);
	setDistanceArr(distanceArr);
	setWeekArr(weekArr);
	setValidDayArr(validDayArr);
}
public List<Integer> getStepArr() {
	return stepArr;
}
public void setStepArr(List<Integer> stepArr) {
	this.stepArr = stepArr;
}
public List<Float> getCaloriesArr() {
	return caloriesArr;
}
public void setCaloriesArr(List<Float> caloriesArr) {
	this.caloriesArr = caloriesArr;
}
public List<Float> getDistanceArr() {
	return distanceArr;
}
public void setDistanceArr(List<Float> distanceArr) {
	this.distanceArr = distanceArr;
}
public List<String> getWeekArr() {
	return weekArr;
}
public void setWeekArr(List<String> weekArr) {
	this.weekArr = weekArr;
}
public List<Integer> getValidDayArr() {
	return validDayArr;
}
public void setValidDayArr(List<Integer> validDayArr) {
	this.validDayArr = validDayArr;
}



}
