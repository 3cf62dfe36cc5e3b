/*
 * Bundles fourteen strings covering vehicle, stage, duration, cost and student details, all null
 * until their setters run. No method derives one value from another, so driverTime, pointTime and
 * driverCost are never checked against each other. Flags such as needSelect and isPrice have no
 * fixed encoding here.
 */
package com.galdera.drivingcoach.entity;

public class MSDriverInfoMessage {
	String carModel;    //车辆类型
	String pracClass;    //练习阶段
	String pointNum;  //段落
	String pracSub;  //练习科目
	String driverTime;  //训练时长
	String driverCost;  //训练费用
	String pointTime;//段落时长
	/**
	 * needSelect and isPrice are strings, not booleans, so callers compare text with equals and
	 * must decide how null is treated.
	 */
	String needSelect;  //是否需要选择
	String studentName;//学员姓名
	String isPrice;//是否显示费用
	/**
	 * The accessors keep these exact spellings, getStudentid and getHeadIame, so any lookup by
	 * name must match them.
	 */
	String studentid;
	String headIame;
	String coachState;//教练的状态
	String studentPhone;//学员的电话号码

	public String getHeadIame() {
		return headIame;
	}
	public void setHeadIame(String headIame) {
		this.headIame = headIame;
	}
	public String getStudentid() {
		return studentid;
	}
	public void setStudentid(String studentid) {
		this.studentid = studentid;
	}
	public String getCarModel() {
		return carModel;
	}
	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}
	public String getPracClass() {
		return pracClass;
	}
	public void setPracClass(String pracClass) {
		this.pracClass = pracClass;
	}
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
	/**
	 * studentPhone is plain text with no formatting or validation.
	 */
	public String getStudentPhone() {
		return studentPhone;
	}
	public void setStudentPhone(String studentPhone) {
		this.studentPhone = studentPhone;
	}
	public String getIsPrice() {
		return isPrice;
	}
	public void setIsPrice(String isPrice) {
		this.isPrice = isPrice;
	}
	public String getCoachState() {
		return coachState;
	}
	public void setCoachState(String coachState) {
		this.coachState = coachState;
	}

	
}
