/*
 * Describes one record as twenty-two String fields, each with a getter and setter that store and
 * return the value unchanged; no method reads more than one field.
 */
package com.galdera.drivingcoach.entity;

public class TaskMessage {

	/**
	 * Field names start with a capital letter and setter parameters start lowercase, which is why
	 * each setter can assign without this.; a parameter sharing the exact field name would shadow
	 * it.
	 */
	private String StudentImg;
	
    /**
     * ApplyNo is also a field of TeachrecordMessage, so records of both kinds can carry the same
     * value, but nothing here links them.
     */
    private String ApplyNo;
    private String ApplyDateTime;
    private String CoachId;
    private String StudentId;
    private String StudentName;

    private String SubjectType;
    /**
     * HowHour, like CountMin, CountMoney and HourPrice, is text rather than a number; a caller
     * computing a total from HourPrice and HowHour must parse both first and handle null or
     * non-numeric input itself.
     */
    private String HowHour;
    /**
     * ApplyState, PayState, DriveState, CoachState and ConfirmState are five independent state
     * fields; setting one never changes another, so callers must keep them consistent.
     */
    private String ApplyState;
    private String PayState;
    private String Sex;

    private String Demand;
    private String Tip;
    /**
     * IsAddPrice is a String, not a boolean, so the values that mark yes or no are decided by the
     * code that sets and reads it.
     */
    private String IsAddPrice;

    private String DriveState;
    private String CoachState;// 学员报名状态

    private String CountMoney;
    private String CountMin;
    private String DriverTime;// 教练的约到时间
    private String DriverClassTime;//开始上课时间

    /**
     * HourPrice sits next to CountMoney, but this class derives neither from the other.
     */
    private String HourPrice;

    private String ConfirmState;

    public String getStudentImg() {
        return StudentImg;
    }

    public void setStudentImg(String studentImg) {
        StudentImg = studentImg;
    }

    public String getApplyNo() {
        return ApplyNo;
    }

    public void setApplyNo(String applyNo) {
        ApplyNo = applyNo;
    }

    public String getApplyDateTime() {
        return ApplyDateTime;
    }

    public void setApplyDateTime(String applyDateTime) {
        ApplyDateTime = applyDateTime;
    }

    public String getCoachId() {
        return CoachId;
    }

    public void setCoachId(String coachId) {
        CoachId = coachId;
    }

    public String getStudentId() {
        return StudentId;
    }

    public void setStudentId(String studentId) {
        StudentId = studentId;
    }

    public String getSubjectType() {
        return SubjectType;
    }

    public void setSubjectType(String subjectType) {
        SubjectType = subjectType;
    }

    public String getHowHour() {
        return HowHour;
    }

    public void setHowHour(String howHour) {
        HowHour = howHour;
    }

    public String getApplyState() {
        return ApplyState;
    }

    public void setApplyState(String applyState) {
        ApplyState = applyState;
    }

    public String getPayState() {
        return PayState;
    }

    public void setPayState(String payState) {
        PayState = payState;
    }

    public String getDemand() {
        return Demand;
    }

    public void setDemand(String demand) {
        Demand = demand;
    }

    public String getIsAddPrice() {
        return IsAddPrice;
    }

    public void setIsAddPrice(String isAddPrice) {
        IsAddPrice = isAddPrice;
    }

    public String getTip() {
        return Tip;
    }

    public void setTip(String tip) {
        Tip = tip;
    }

    public String getDriveState() {
        return DriveState;
    }

    public void setDriveState(String driveState) {
        DriveState = driveState;
    }

    public String getCountMoney() {
        return CountMoney;
    }

    public void setCountMoney(String countMoney) {
        CountMoney = countMoney;
    }

    public String getCoachState() {
        return CoachState;
    }

    public void setCoachState(String coachState) {
        CoachState = coachState;
    }

    public String getDriverTime() {
        return DriverTime;
    }

    public void setDriverTime(String driverTime) {
        DriverTime = driverTime;
    }

    public String getDriverClassTime() {
        return DriverClassTime;
    }

    public void setDriverClassTime(String driverClassTime) {
        DriverClassTime = driverClassTime;
    }

    public String getCountMin() {
        return CountMin;
    }

    public void setCountMin(String countMin) {
        CountMin = countMin;
    }

    public String getConfirmState() {
        return ConfirmState;
    }

    public void setConfirmState(String confirmState) {
        ConfirmState = confirmState;
    }

    public String getHourPrice() {
        return HourPrice;
    }

    public void setHourPrice(String hourPrice) {
        HourPrice = hourPrice;
    }

    public String getStudentName() {
        return StudentName;
    }

    public void setStudentName(String studentName) {
        StudentName = studentName;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }
}
