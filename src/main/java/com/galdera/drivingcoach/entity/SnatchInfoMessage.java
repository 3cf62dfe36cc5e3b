/*
 * Holds nine text fields for one order record, each read and written only through its plain getter
 * and setter pair, with no validation, conversion or link between fields.
 */
package com.galdera.drivingcoach.entity;

/**
 * 抢单实体类
 * 
 */
public class SnatchInfoMessage {

	/**
	 * Every field is a String that stays null until its setter runs; values such as costs or
	 * counts are kept as text, so any caller doing arithmetic on them must parse them first.
	 */
	private String pointNum;
	private String pracSub;
	private String driverTime;
	private String driverCost;
	private String pointTime;
	/**
	 * driverAdd exists only here and not in YYDriverInfoMessage, which otherwise repeats most of
	 * these fields.
	 */
	private String driverAdd;
	private String needSelect;
	private String studentName;
	private String studentPhone;

	public String getPointNum() {
		return pointNum;
	}

	public void setPointNum(String pointNum) {
		this.pointNum = pointNum;
	}

	public String getPracSub() {
		return pracSub;
	}

	public void setPracSub(String pracSub) {
		this.pracSub = pracSub;
	}

	public String getDriverTime() {
		return driverTime;
	}

	public void setDriverTime(String driverTime) {
		this.driverTime = driverTime;
	}

	public String getDriverCost() {
		return driverCost;
	}

	public void setDriverCost(String driverCost) {
		this.driverCost = driverCost;
	}

	public String getPointTime() {
		return pointTime;
	}

	public void setPointTime(String pointTime) {
		this.pointTime = pointTime;
	}

	public String getDriverAdd() {
		return driverAdd;
	}

	public void setDriverAdd(String driverAdd) {
		this.driverAdd = driverAdd;
	}

	public String getNeedSelect() {
		return needSelect;
	}

	public void setNeedSelect(String needSelect) {
		this.needSelect = needSelect;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getStudentPhone() {
		return studentPhone;
	}

	public void setStudentPhone(String studentPhone) {
		this.studentPhone = studentPhone;
	}

}
