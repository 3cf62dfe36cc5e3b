/*
 * Holds three String values with plain getters and setters.
 */
package com.galdera.drivingcoach.entity;

public class TarinState {

	/**
	 * Fields have no access modifier, so classes in this package can read or write them directly
	 * without the setters.
	 */
	String startType;

	public String getStartType() {
		return startType;
	}

	public void setStartType(String startType) {
		this.startType = startType;
	}

	String driverNum;
	String driverState;

	public String getDriverNum() {
		return driverNum;
	}

	public void setDriverNum(String driverNum) {
		this.driverNum = driverNum;
	}

	public String getDriverState() {
		return driverState;
	}

	public void setDriverState(String driverState) {
		this.driverState = driverState;
	}

}
