package com.galdera.drivingcoach.entity;

/**
 * flag reads 0 until set, and message is null when never set.
 */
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
