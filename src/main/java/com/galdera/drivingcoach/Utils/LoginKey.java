/*
 * Process-wide static store for the logged-in coach's session values, such as the signing key,
 * coach id, location and course. Other code writes the values through setters and reads them
 * through getters. For example, DriverTask reads coachId and key to sign its requests. Each field
 * is null until its setter is called, and the fields have no synchronization.
 */
package com.galdera.drivingcoach.Utils;

public class LoginKey {
	/**
	 * Passed as the key to RSAUtils.EncryptAsDoNet when DriverTask signs its requests.
	 */
	private static String key ;
	/**
	 * First segment of the signed text; if it is never set, string concatenation inserts "null".
	 */
	private static String coachId;
	private static String coachName;
	private static String coachImg;
	private static String trainState;
	private static String pointNum;
	private static String IsUseQrDriver;
	private static String IsEnableButtonDrive;
	private static String RegistrationID;
	private static String erweimatime;
	private static String studenttel;
	private static String studentLongitude;
	private static String studentlLatitude;
	private static String Longitude;
	private static String Latitude;
	private static String TiaoZhuang;
	private static String Date;
	private static String Time;
	private static String Kemu;
	private static String Province;
	private static String schoolid;
	/**
	 * Boxed value, so the getter returns null before setIstijiao is called, and unboxing that null
	 * to boolean throws NullPointerException.
	 */
	private static Boolean istijiao;
	public static String getProvince() {
		return Province;
	}

	public static void setProvince(String province) {
		Province = province;
	}

	public static String getSchoolid() {
		return schoolid;
	}

	public static void setSchoolid(String schoolid) {
		LoginKey.schoolid = schoolid;
	}

	public static Boolean getIstijiao() {
		return istijiao;
	}

	public static void setIstijiao(Boolean istijiao) {
		LoginKey.istijiao = istijiao;
	}

	public static String getKey() {
		return key;
	}

	public static void setKey(String key) {
		LoginKey.key = key;
	}

	public static String getRegistrationID() {
		return RegistrationID;
	}

	public static void setRegistrationID(String registrationID) {
		RegistrationID = registrationID;
	}

	public static String getPointNum() {
		return pointNum;
	}

	public static void setPointNum(String pointNum) {
		LoginKey.pointNum = pointNum;
	}

	

	public static String getIsUseQrDriver() {
		return IsUseQrDriver;
	}

	public static void setIsUseQrDriver(String isUseQrDriver) {
		IsUseQrDriver = isUseQrDriver;
	}

	public static String getIsEnableButtonDrive() {
		return IsEnableButtonDrive;
	}

	public static void setIsEnableButtonDrive(String isEnableButtonDrive) {
		IsEnableButtonDrive = isEnableButtonDrive;
	}

	public static String getCoachName() {
		return coachName;
	}

	public static void setCoachName(String coachName) {
		LoginKey.coachName = coachName;
	}

	public static String getCoachId() {
		return coachId;
	}

	public static void setCoachId(String coachId) {
		LoginKey.coachId = coachId;
	}

	public static String getCoachImg() {
		return coachImg;
	}

	public static void setCoachImg(String coachImg) {
		LoginKey.coachImg = coachImg;
	}

	public static String getTrainState() {
		return trainState;
	}

	public static void setTrainState(String trainState) {
		LoginKey.trainState = trainState;
	}

	

	public static String getErweimatime() {
		return erweimatime;
	}

	public static void setErweimatime(String erweimatime) {
		LoginKey.erweimatime = erweimatime;
	}

	public static String getStudenttel() {
		return studenttel;
	}

	public static void setStudenttel(String studenttel) {
		LoginKey.studenttel = studenttel;
	}

	public static String getStudentLongitude() {
		return studentLongitude;
	}

	public static void setStudentLongitude(String studentLongitude) {
		LoginKey.studentLongitude = studentLongitude;
	}

	public static String getStudentlLatitude() {
		return studentlLatitude;
	}

	public static void setStudentlLatitude(String studentlLatitude) {
		LoginKey.studentlLatitude = studentlLatitude;
	}

	public static String getLongitude() {
		return Longitude;
	}

	public static void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public static String getLatitude() {
		return Latitude;
	}

	public static void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public static String getTiaoZhuang() {
		return TiaoZhuang;
	}

	public static void setTiaoZhuang(String tiaoZhuang) {
		TiaoZhuang = tiaoZhuang;
	}

	public static String getDate() {
		return Date;
	}

	public static void setDate(String date) {
		Date = date;
	}

	public static String getTime() {
		return Time;
	}

	public static void setTime(String time) {
		Time = time;
	}

	public static String getKemu() {
		return Kemu;
	}

	public static void setKemu(String kemu) {
		Kemu = kemu;
	}

}
