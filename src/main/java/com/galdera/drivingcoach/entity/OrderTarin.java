package com.galdera.drivingcoach.entity;

public class OrderTarin {
	public String mCouse;
	public String mTime;
	
	public void setmTime(String mTime) {
		this.mTime = mTime;
	}
	public String getmCouse() {
		return mCouse;
	}
	public void setmCouse(String mCouse) {
		this.mCouse = mCouse;
	}
	public String getmTime() {
		return mTime;
	}
	/**
	 * This is the only constructor; with no no-argument one, both values must be given.
	 */
	public OrderTarin(String mCouse, String mTime) {
		this.mCouse = mCouse;
		this.mTime = mTime;
	}

}
