/*
 * Read-only reply holding an integer flag and a list of TaskMessage entries.
 */
package com.galdera.drivingcoach.entity;

import java.util.ArrayList;

public class TaskResult {
	private int flag;
	private ArrayList<TaskMessage> message;
	public int getFlag() {
		return flag;
	}
	public ArrayList<TaskMessage> getMessage() {
		return message;
	}
}
