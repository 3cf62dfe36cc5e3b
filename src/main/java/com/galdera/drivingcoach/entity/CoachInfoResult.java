/*
 * Wraps an int flag, which reads 0 until set, with a CoachDetailsMessage that stays null until
 * setMessage stores one.
 */
package com.galdera.drivingcoach.entity;

public class CoachInfoResult {
	private int flag;
	private CoachDetailsMessage message;
	
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public CoachDetailsMessage getMessage() {
		return message;
	}
	public void setMessage(CoachDetailsMessage message) {
		this.message = message;
	}


}
