/*
 * Holds seven strings for one entry of a ShouRuResult list, each starting null and passed through
 * its accessors unchanged.
 */
package com.galdera.drivingcoach.entity;

public class ShouRuMessage {
    /**
     * ApplyNo and StudentId are compared as strings, so formatting differences such as leading
     * zeros make otherwise equal ids unequal.
     */
    private String ApplyNo;
    private String StudentId;
    private String SubjectType;
    private String StudentName;
    private String PayDate;
    /**
     * DriveHour and FinishPay are text, so totals built from them need parsing and a rule for
     * null; nothing here ties them to ShouRuResult's totalMoney.
     */
    private String DriveHour;
    private String FinishPay;
	public String getFinishPay() {
		return FinishPay;
	}
	public void setFinishPay(String finishPay) {
		FinishPay = finishPay;
	}
	public String getApplyNo() {
		return ApplyNo;
	}
	public void setApplyNo(String applyNo) {
		ApplyNo = applyNo;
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
	public String getStudentName() {
		return StudentName;
	}
	public void setStudentName(String studentName) {
		StudentName = studentName;
	}
	public String getPayDate() {
		return PayDate;
	}
	public void setPayDate(String payDate) {
		PayDate = payDate;
	}
	public String getDriveHour() {
		return DriveHour;
	}
	public void setDriveHour(String driveHour) {
		DriveHour = driveHour;
	}
    
}
