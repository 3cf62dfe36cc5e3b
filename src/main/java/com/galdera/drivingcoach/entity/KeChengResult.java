/*
 * Wraps an int flag, which reads 0 until set, with a KeChengMessage that stays null until
 * setMessage stores one.
 */
package com.galdera.drivingcoach.entity;

public class KeChengResult {
	private int flag;
	private KeChengMessage message;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public KeChengMessage getMessage() {
		return message;
	}

	public void setMessage(KeChengMessage message) {
		this.message = message;
	}

}
