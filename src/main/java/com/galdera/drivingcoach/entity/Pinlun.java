/*
 * Holds seven strings and two float scores, with a toString that prints all nine fields in
 * declaration order.
 */
package com.galdera.drivingcoach.entity;

/**
 * 评论的实体类
 */
public class Pinlun {

	String CoachId;
	String Context;//评论信息
	String UpdateDt;//时间
	/**
	 * CoachScore and SchoolScore are float primitives, so an unset score reads 0.0 and cannot be
	 * told apart from a real zero.
	 */
	float CoachScore;//评论星星
	float SchoolScore;
	String StudentId;
	String SchoolId;
	String ApplyNo;
	String StudentName;

	public String getCoachId() {
		return CoachId;
	}
	public void setCoachId(String coachId) {
		CoachId = coachId;
	}
	public String getContext() {
		return Context;
	}
	public void setContext(String context) {
		Context = context;
	}
	public String getUpdateDt() {
		return UpdateDt;
	}
	public void setUpdateDt(String updateDt) {
		UpdateDt = updateDt;
	}
	public float getCoachScore() {
		return CoachScore;
	}
	public void setCoachScore(float coachScore) {
		CoachScore = coachScore;
	}
	public float getSchoolScore() {
		return SchoolScore;
	}
	public void setSchoolScore(float schoolScore) {
		SchoolScore = schoolScore;
	}
	public String getStudentId() {
		return StudentId;
	}
	public void setStudentId(String studentId) {
		StudentId = studentId;
	}
	public String getSchoolId() {
		return SchoolId;
	}
	public void setSchoolId(String schoolId) {
		SchoolId = schoolId;
	}

	public String getApplyNo() {
		return ApplyNo;
	}
	public void setApplyNo(String applyNo) {
		ApplyNo = applyNo;
	}

	public String getStudentName() {
		return StudentName;
	}
	
	public void setStudentName(String studentName) {
		StudentName = studentName;
	}
	/**
	 * Builds the text by concatenation, so null fields print as null and floats in their default
	 * form. A fresh instance gives Pinlun [CoachId=null, Context=null, UpdateDt=null,
	 * CoachScore=0.0, and so on.
	 */
	@Override
	public String toString() {
		return "Pinlun [CoachId=" + CoachId + ", Context=" + Context
				+ ", UpdateDt=" + UpdateDt + ", CoachScore=" + CoachScore
				+ ", SchoolScore=" + SchoolScore + ", StudentId=" + StudentId
				+ ", SchoolId=" + SchoolId + ", ApplyNo=" + ApplyNo
				+ ", StudentName=" + StudentName + "]";
	}

}
