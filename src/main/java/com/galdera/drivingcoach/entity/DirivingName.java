package com.galdera.drivingcoach.entity;

/**
 * 驾校name
 * 
 */
public class DirivingName {
	/**
	 * Both values are Strings, and the ID is not parsed or checked in this class.
	 */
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
