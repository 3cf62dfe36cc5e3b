/*
 * Holds three String values, Versionid, FileSize and DownloadAddress, through plain getters and
 * setters.
 */
package com.galdera.drivingcoach.entity;

/**
 * 应用升级实体类
 * 
 */
public class UpdataRuanjian {

	/**
	 * Fields are package-private, and FileSize is text, so any size comparison needs the caller to
	 * parse it.
	 */
	String Versionid;
	String FileSize;
	String DownloadAddress;

	public String getVersionid() {
		return Versionid;
	}

	public void setVersionid(String versionid) {
		Versionid = versionid;
	}

	public String getFileSize() {
		return FileSize;
	}

	public void setFileSize(String fileSize) {
		FileSize = fileSize;
	}

	public String getDownloadAddress() {
		return DownloadAddress;
	}

	public void setDownloadAddress(String downloadAddress) {
		DownloadAddress = downloadAddress;
	}

}
