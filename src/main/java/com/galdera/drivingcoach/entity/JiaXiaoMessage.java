/*
 * Read-only pair of strings, schoolId and schoolName, each with a getter.
 */
package com.galdera.drivingcoach.entity;

public class JiaXiaoMessage {
	private String schoolId;
	private String schoolName;
	public String getSchoolId() {
		return schoolId;
	}
	public String getSchoolName() {
		return schoolName;
	}
}
