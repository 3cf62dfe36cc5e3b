/*
 * Describes one entry as nine strings, each starting null and passed through its getter and setter
 * without checks. KeChengMessage keeps a list of these objects, so one instance stands for one
 * element of that list.
 */
package com.galdera.drivingcoach.entity;

public class EntitiesRusult {
	private String ApplyState;
	/**
	 * The field and its accessors keep the spelling StudnetId, so any code that looks the value up
	 * by name must use that spelling.
	 */
	private String StudnetId;
	private String StudentName;
	private String Sex;
	/**
	 * SubjectType3Hour and SubjectType2Hour are text, so totals across entries need parsing and a
	 * rule for null.
	 */
	private String SubjectType3Hour;
	private String SubjectType2Hour;
	private String StudentImg;
	private String ApplyHour;//计约学时
	private String ApplyNo;
	public String getApplyState() {
		return ApplyState;
	}
	public void setApplyState(String applyState) {
		ApplyState = applyState;
	}
	public String getStudnetId() {
		return StudnetId;
	}
	public void setStudnetId(String studnetId) {
		StudnetId = studnetId;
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
	public String getSubjectType3Hour() {
		return SubjectType3Hour;
	}
	public void setSubjectType3Hour(String subjectType3Hour) {
		SubjectType3Hour = subjectType3Hour;
	}
	public String getSubjectType2Hour() {
		return SubjectType2Hour;
	}
	public void setSubjectType2Hour(String subjectType2Hour) {
		SubjectType2Hour = subjectType2Hour;
	}
	public String getStudentImg() {
		return StudentImg;
	}
	public void setStudentImg(String studentImg) {
		StudentImg = studentImg;
	}
	public String getApplyHour() {
		return ApplyHour;
	}
	public void setApplyHour(String applyHour) {
		ApplyHour = applyHour;
	}
	public String getApplyNo() {
		return ApplyNo;
	}
	public void setApplyNo(String applyNo) {
		ApplyNo = applyNo;
	}
}
