/*
 * Pairs a jiaxiaoID with a jiaxiaoName as two independent strings; nothing ties one to the other
 * or checks either for null.
 */
package com.galdera.drivingcoach.entity;

/**
 * 驾校name
 * 
 */
public class DirivingName {
	private String jiaxiaoID;
	private String jiaxiaoName;
	
	public String getJiaxiaoID() {
		return jiaxiaoID;
	}
	public void setJiaxiaoID(String jiaxiaoID) {
		this.jiaxiaoID = jiaxiaoID;
	}
	public String getJiaxiaoName() {
		return jiaxiaoName;
	}
	public void setJiaxiaoName(String jiaxiaoName) {
		this.jiaxiaoName = jiaxiaoName;
	}
	

}
