/*
 * Records one run as seven strings. An instance is built either complete through the
 * seven-argument constructor, or partially through the two-argument one and then filled in by
 * setters. Declaring constructors removes the implicit no-argument one, so every instance starts
 * from one of these two.
 */
package com.galdera.drivingcoach.entity;

public class DriverRecordMessage {
	String driverNum;//训练编号
	String coachText;//训练教练
	String startTime;//训练时间
	String startPerson;//开始人
	String sudentText;//训练学员
	String driverState;//训练状态
	String startType;//开始方式
	 	
	/**
	 * Parameters arrive in a different order from the field declarations: startTime is second and
	 * coachText fourth, so callers must follow this signature, not the field list.
	 */
	public DriverRecordMessage(String driverNum, String startTime,
							   String startPerson,  String coachText,
							   String sudentText, String driverState,
							   String startType) {
		this.driverNum = driverNum;
		this.startTime = startTime;
		this.startPerson = startPerson;
		this.coachText = coachText;
		this.sudentText = sudentText;
		this.driverState = driverState;
		this.startType = startType;
	}
	
	/**
	 * Sets only driverNum and coachText; the other five fields stay null until their setters run.
	 */
	public DriverRecordMessage(String driverNum, String coachText){
		this.driverNum =  driverNum;
		this.coachText =  coachText;
	}
	
	public String getDriverNum() {
		return driverNum;
	}
	public void setDriverNum(String driverNum) {
		this.driverNum = driverNum;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getStartPerson() {
		return startPerson;
	}
	public void setStartPerson(String startPerson) {
		this.startPerson = startPerson;
	}
	public String getCoachText() {
		return coachText;
	}
	public void setCoachText( String coachText) {
		this.coachText = coachText;
	}
	public  String getSudentText() {
		return sudentText;
	}
	public void setSudentText( String  sudentText) {
		this.sudentText = sudentText;
	}
	public String getDriverState() {
		return driverState;
	}
	public void setDriverState(String driverState) {
		this.driverState = driverState;
	}
	
	public String getStartType() {
		return startType;
	}
	public void setStartType(String startType) {
		this.startType = startType;
	}
	
}
