/*
 * Holds two independent strings, coachDeal and heaDline, each stored and returned unchanged
 * through its accessors, with no default beyond null.
 */
package com.galdera.drivingcoach.entity;

public class DrivingMessage {
	private String coachDeal;
	private String heaDline;
	public String getHeaDline() {
		return heaDline;
	}
	public void setHeaDline(String heaDline) {
		this.heaDline = heaDline;
	}
	public String getCoachDeal() {
		return coachDeal;
	}
	public void setCoachDeal(String coachDeal) {
		this.coachDeal = coachDeal;
	}
	

}
