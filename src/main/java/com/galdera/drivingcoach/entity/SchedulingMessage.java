/*
 * Holds four strings and two int numbers, CoachNo and ClassNo, each read and written by a plain
 * getter and setter.
 */
package com.galdera.drivingcoach.entity;

public class SchedulingMessage {
	private String ClassDate;//日期
	private String ClassTime;//时间段
	private String ApplyPeopleNum;//人数
	/**
	 * CoachNo and ClassNo are int primitives, so they read 0 until set and a real 0 cannot be told
	 * apart from unset; ApplyPeopleNum, by contrast, is text and may be null.
	 */
	private int CoachNo;//训练编号
	private String ExerciSesubject;//训练科目
	private int ClassNo ;//训练课程的编号
	public int getCoachNo() {
		return CoachNo;
	}
	public int getClassNo() {
		return ClassNo;
	}
	
	public void setClassNo(int classNo) {
		this.ClassNo = classNo;
	}
	public String getExerciSesubject() {
		return ExerciSesubject;
	}
	public void setExerciSesubject(String exerciSesubject) {
		ExerciSesubject = exerciSesubject;
	}
	public void setCoachNo(int coachNo) {
		this.CoachNo = coachNo;
	}
	public String getClassDate() {
		return ClassDate;
	}
	public void setClassDate(String classDate) {
		ClassDate = classDate;
	}
	public String getClassTime() {
		return ClassTime;
	}
	public void setClassTime(String classTime) {
		ClassTime = classTime;
	}
	public String getApplyPeopleNum() {
		return ApplyPeopleNum;
	}
	public void setApplyPeopleNum(String applyPeopleNum) {
		ApplyPeopleNum = applyPeopleNum;
	}

}
