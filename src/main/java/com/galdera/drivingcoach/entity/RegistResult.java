/*
 * Read-only reply with an integer flag and a message, plus token, key and coachId strings, a
 * subset of LoginMessage's fields.
 */
package com.galdera.drivingcoach.entity;

public class RegistResult {
	private int flag;
	private String message;
	private String token;
	private String key;
	private String coachId;
	public int getFlag() {
		return flag;
	}
	public String getMessage() {
		return message;
	}
	public String getToken() {
		return token;
	}
	public String getKey() {
		return key;
	}
	public String getCoachId() {
		return coachId;
	}
}
