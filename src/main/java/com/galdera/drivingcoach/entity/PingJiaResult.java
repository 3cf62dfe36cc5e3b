/*
 * Wraps an int flag, which reads 0 until set, with one Pinlun message that stays null until
 * setMessage runs.
 */
package com.galdera.drivingcoach.entity;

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
