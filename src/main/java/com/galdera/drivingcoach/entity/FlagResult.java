/*
 * Holds one integer flag, readable only; nothing here sets it.
 */
package com.galdera.drivingcoach.entity;

public class FlagResult {
	private int flag;
	public int getFlag() {
		return flag;
	}
}
