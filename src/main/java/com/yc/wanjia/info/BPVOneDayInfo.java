/*
 * Holds one blood-pressure reading: a date string, a time value, high and low pressure, a heart
 * rate and a heart-rate status. The six-argument constructor fills each field through its setter.
 */
package com.yc.wanjia.info;

public class BPVOneDayInfo implements Comparable<BPVOneDayInfo>{
	/*要记录日期，测量历史
	时间，高压，低压，数据值*/
	/**日期*/
	private String calendar;
	/**时间*/
	private int  BPV_time;
	/**高压*/
	private int  BPV_H;
	/**低压*/
	private int  BPV_L;
	/**心率值*/
	private int heartRate;
	/**心率状态*/
	private int heartRateStatus;
	
	public BPVOneDayInfo() {}
	public BPVOneDayInfo(String calendar, int BPV_time, int bPV_H, int bPV_L, int heartRate,int heartRateStatus) {
		super();
		setCalendar(calendar);
		setBPV_time(BPV_time);
		setBPV_H(bPV_H);
		setBPV_L(bPV_L);
		setHeartRate(heartRate);
		setHeartRateStatus(heartRateStatus);
	}
	
	

	
	public int getHeartRate() {
		return heartRate;
	}
	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}
	
	
	
	public int getHeartRateStatus() {
		return heartRateStatus;
	}
	public void setHeartRateStatus(int heartRateStatus) {
		this.heartRateStatus = heartRateStatus;
	}
	public String getCalendar() {
		return calendar;
	}
	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}
	
	public int getBPV_time() {
		return BPV_time;
	}
	
	public void setBPV_time(int bPV_time) {
		this.BPV_time = bPV_time;
	}
	public int getBPV_H() {
		return BPV_H;
	}
	public void setBPV_H(int bPV_H) {
		this.BPV_H = bPV_H;
	}
	public int getBPV_L() {
		return BPV_L;
	}
	public void setBPV_L(int bPV_L) {
		this.BPV_L = bPV_L;
	}
	@Override
	public int compareTo(BPVOneDayInfo another) {
		// Compares the other object's date to this one, so sorting puts dates that sort later
		// first; for example "b" comes before "a". Two readings with the same date compare as 0
		// whatever their time. A null date throws NullPointerException.
		return another.getCalendar().compareTo(this.getCalendar());
	}
}
