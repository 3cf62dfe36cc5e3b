/*
 * Read-only reply holding an integer flag and a list of BiaoQianMessage entries.
 */
package com.galdera.drivingcoach.entity;

import java.util.ArrayList;

public class PingJiaBiaoQianResult {
	private int flag;
	private ArrayList<BiaoQianMessage> message;
	public int getFlag() {
		return flag;
	}
	public ArrayList<BiaoQianMessage> getMessage() {
		return message;
	}
}
