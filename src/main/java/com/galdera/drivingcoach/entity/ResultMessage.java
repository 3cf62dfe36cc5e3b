/*
 * Read-only reply with an integer flag, a message and an expense kept as a string.
 */
package com.galdera.drivingcoach.entity;

public class ResultMessage {
	private int flag;
	private String message;
	private String expense;
	public int getFlag() {
		return flag;
	}
	public String getMessage() {
		return message;
	}
	public String getExpense() {
		return expense;
	}
}
