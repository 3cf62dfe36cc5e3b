package com.galdera.drivingcoach.entity;

/**
 * flag reads 0 until set, and message is a single Pinlun that is null if unset.
 */
public class PingJiaResult {
	int flag;
	Pinlun message;
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public Pinlun getMessage() {
		return message;
	}
	public void setMessage(Pinlun message) {
		this.message = message;
	}

}
