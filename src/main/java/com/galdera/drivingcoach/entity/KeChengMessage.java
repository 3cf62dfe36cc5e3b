/*
 * Groups a date, a subject type and a count with the list of EntitiesRusult entries they belong
 * to.
 */
package com.galdera.drivingcoach.entity;

import java.util.ArrayList;

public class KeChengMessage {
	private String ApplyDate;  //日期
	private String SubjectType ;//  科目/车型
	/**
	 * ApplyNum is a separate string, not derived from Entities; nothing keeps it equal to the list
	 * size, so the two can disagree.
	 */
	private String ApplyNum ;//  总人数
	private ArrayList<EntitiesRusult> Entities ;//  学员信息列表
	public String getApplyDate() {
		return ApplyDate;
	}
	public void setApplyDate(String applyDate) {
		ApplyDate = applyDate;
	}
	public String getApplyNum() {
		return ApplyNum;
	}
	public void setApplyNum(String applyNum) {
		ApplyNum = applyNum;
	}
	public String getSubjectType() {
		return SubjectType;
	}
	public void setSubjectType(String subjectType) {
		SubjectType = subjectType;
	}
	public ArrayList<EntitiesRusult> getEntities() {
		return Entities;
	}
	public void setEntities(ArrayList<EntitiesRusult> entities) {
		Entities = entities;
	}

}
