/*
 * Read-only reply holding an integer flag and a list of JiaXiaoMessage entries.
 */
package com.galdera.drivingcoach.entity;

import java.util.ArrayList;

public class JiaXiaoResult {
	private int flag;
	private ArrayList<JiaXiaoMessage> message;
	public int getFlag() {
		return flag;
	}
	public ArrayList<JiaXiaoMessage> getMessage() {
		return message;
	}
}
