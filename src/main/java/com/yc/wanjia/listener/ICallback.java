package com.yc.wanjia.listener;

import com.yc.wanjia.info.BPVOneDayInfo;

/**
 * Callback for command results and blood pressure readings with codes.
 */
public interface ICallback {
	/**
	 * 返回操作是否成功
	 * @param state true执行成功，false执行失败
	 * @param statusType 命令类型
	 */
	public void OnResult(boolean state,int statusType);
	public void onBloodPressureChange(int state,BPVOneDayInfo bpvOneDayInfo);
}
