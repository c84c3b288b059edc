/*
 * Holds four int values, each zero by default, set together through the four-argument constructor
 * or one at a time through the setters. It does no parsing or checking, so the values are whatever
 * the caller provides.
 */
package com.yc.wanjia.bpprotocol;

public class BpHistoryCountInfo {
	
	int dataLength = 0;//数据指令包长度
	int instructionFlag = 0;//指令标志位
	int user1DataCount = 0;//user1 数据包个数
	int user2DataCount = 0;//user2 数据包个数

	public BpHistoryCountInfo() {
		super();
	}
	
	/**
	 * Arguments are stored exactly as given, with no range or sign checks.
	 */
	public BpHistoryCountInfo(int dataLength, int instructionFlag, int user1DataCount, int user2DataCount) {
		super();
		this.dataLength = dataLength;
		this.instructionFlag = instructionFlag;
		this.user1DataCount = user1DataCount;
		this.user2DataCount = user2DataCount;
	}

	public int getDataLength() {
		return dataLength;
	}
	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}
	public int getInstructionFlag() {
		return instructionFlag;
	}
	public void setInstructionFlag(int instructionFlag) {
		this.instructionFlag = instructionFlag;
	}
	public int getUser1DataCount() {
		return user1DataCount;
	}
	public void setUser1DataCount(int user1DataCount) {
		this.user1DataCount = user1DataCount;
	}
	public int getUser2DataCount() {
		return user2DataCount;
	}
	public void setUser2DataCount(int user2DataCount) {
		this.user2DataCount = user2DataCount;
	}
	

}
