/*
 * Defines int constants for status and command-acknowledgement codes. The values run without gaps
 * from 0x01 to 0x15, so each code is distinct, and callers compare against them by value. Codes
 * 0x01 to 0x0B report service start, connection, time sync, offline sync progress and
 * blood-pressure measurement states.
 */
package com.yc.wanjia.listener;

public class ICallbackStatus {
	/**蓝牙服务启动*/
	 public final static int BLE_SERVICE_START_OK=0x01;
	 /**蓝牙连接状态-断开 */
	 public final static int  DISCONNECT_STATUS=0x02;
     /**蓝牙连接状态-链接成功 */
	 public final static int  CONNECTED_STATUS=0x03;
	 /**设置APP时间状态-成功*/
	 public final static int SYNC_TIME_OK=0x04;
	 /**设备距离步数、热量离线同步状态-同步中*/
	 public final static int OFFLINE_STEP_SYNCING=0x05;
	 /**设备距离步数、热量离线同步状态--同步成功*/
	 public final static int OFFLINE_STEP_SYNC_OK=0x06;
	 /**设备血压离线同步状态-同步中*/
	 public final static int OFFLINE_BLOOD_PRESSURE_SYNCING=0x07;
	 /**设备血压离线同步状态-同步成功*/
	 public final static int OFFLINE_BLOOD_PRESSURE_SYNC_OK=0x08;
	 /**血压测量超时*/
	 public final static int BLOOD_PRESSURE_TEST_TIME_OUT=0x09;
	 /**血压测量错误*/
	 public final static int BLOOD_PRESSURE_TEST_ERROR=0x0A;
	 /**血压测量开始测量*/
	 public final static int BLOOD_PRESSURE_TEST_START=0x0B;

	 /**应答-唤醒设备*/
	 public final static int BP_BLE_WAKE_COMMAND_OK=0x0C;
	 /**应答-开始测量*/
	 public final static int BP_BLE_START_TEST_BP_COMMAND_OK=0x0D;
	 /**应答-停止测量*/
	 public final static int BP_BLE_STOP_TEST_BP_COMMAND_OK=0x0E;
	 /**应答-获取血压历史记录*/
	 public final static int BP_BLE_GET_BP_HISTORY_COUNT_COMMAND_OK=0x0F;
	 /**应答-同步血压历史数据*/
	 public final static int BP_BLE_SYNC_BP_HISTORY_DATA_COMMAND_OK=0x10;
	 /**应答-同步步数历史数据*/
	 public final static int BP_BLE_SYNC_STEP_HISTORY_DATA_COMMAND_OK=0x11;
	 /**应答-定时血压检测*/
	 public final static int BP_BLE_SET_TIMED_TEST_BP_COMMAND_OK=0x12;
	 /**应答-查询状态电量*/
	 public final static int BP_BLE_STATUS_BATTERY_COMMAND_OK=0x13;
	 /**应答-查询版本信息/页面信息/mac地址*/
	 public final static int BP_BLE_VERSION_MAC_COMMAND_OK=0x14;
	 /**应答-删除定时检测*/
	 public final static int  BP_BLE_SET_TIMED_DEL_COMMAND_OK=0x15;
	 
	 
}
