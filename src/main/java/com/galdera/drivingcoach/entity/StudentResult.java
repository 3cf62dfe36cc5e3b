/*
 * Read-only reply holding an integer flag and a list of MyStudentMessage entries.
 */
package com.galdera.drivingcoach.entity;

import java.util.ArrayList;

public class StudentResult {
	private int flag;
	private ArrayList<MyStudentMessage> message;
	public int getFlag() {
		return flag;
	}
	public ArrayList<MyStudentMessage> getMessage() {
		return message;
	}
}
