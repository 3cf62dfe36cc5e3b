/*
 * Holds four public strings, mName, mDistance, mTime and mFree, which the only constructor sets
 * together.
 */
package com.galdera.drivingcoach.entity;

public class NowTarinCar {
	/**
	 * The fields are public, so code can change them without the setters; declaring the
	 * four-argument constructor also removes the implicit no-argument one.
	 */
	public String mName;
	public String mDistance;
	public String mTime;
	public String mFree;

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmDistance() {
		return mDistance;
	}

	public void setmDistance(String mDistance) {
		this.mDistance = mDistance;
	}

	public String getmTime() {
		return mTime;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}

	public String getmFree() {
		return mFree;
	}

	public void setmFree(String mFree) {
		this.mFree = mFree;
	}

	public NowTarinCar(String mName, String mDistance, String mTime,
			String mFree) {
		super();
		this.mName = mName;
		this.mDistance = mDistance;
		this.mTime = mTime;
		this.mFree = mFree;
	}

}
