/*
 * Read-only result of a login reply: an integer flag and message, plus strings for token, key,
 * coach id, name, image and state. IsUseQrDriver and IsEnableButtonDrive are strings, not
 * booleans, so callers compare their text.
 */
package com.galdera.drivingcoach.entity;

public class LoginMessage {
	private int flag;
	private String message;
	private String token;
	private String key;
	private String coachId;
	private String coachName;
	private String coachImg;
	private String IsUseQrDriver;
	private String IsEnableButtonDrive;
	private String state;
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
	public String getCoachName() {
		return coachName;
	}
	public String getCoachImg() {
		return coachImg;
	}
	public String getIsUseQrDriver() {
		return IsUseQrDriver;
	}
	public String getIsEnableButtonDrive() {
		return IsEnableButtonDrive;
	}
	public String getState() {
		return state;
	}
}
