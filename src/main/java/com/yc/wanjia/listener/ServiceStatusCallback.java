/*
 * Single-method callback through which an int service state is reported.
 */
package com.yc.wanjia.listener;

public interface ServiceStatusCallback{
	   
	/**
	 * 返回service状态
	 * @param state
	 */
		public void OnServiceStatuslt(int state);
}
