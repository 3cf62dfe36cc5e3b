/*
 * Read-only holder of a list of SchedulingMessage entries, the field Entities.
 */
package com.galdera.drivingcoach.entity;

import java.util.ArrayList;

public class MessageResult {
	private ArrayList<SchedulingMessage> Entities;
	public ArrayList<SchedulingMessage> getEntities() {
		return Entities;
	}
}
