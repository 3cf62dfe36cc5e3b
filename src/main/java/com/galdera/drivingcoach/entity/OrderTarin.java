/*
 * Pairs mCouse with mTime. Both are public and set by the single two-argument constructor, which
 * leaves no no-argument way to create an instance.
 */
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
	public OrderTarin(String mCouse, String mTime) {
		this.mCouse = mCouse;
		this.mTime = mTime;
	}

}
