/*
 * Carries one coach's profile as a flat set of String fields: location, school and pricing, then
 * documents, vehicle data and a group of Is-prefixed switches. Every field starts as null and
 * changes only through its setter. No method validates, converts or links values, so all parsing
 * and consistency checks fall to whoever fills or reads the object. Each accessor pair mirrors its
 * field's spelling, including the lower-case letters inside getCoachcertificate and
 * getDrivinglicence.
 */
package com.galdera.drivingcoach.entity;

public class CoachDetailsMessage {
	/**
	 * Province and City are held independently; nothing here checks that the city belongs to the
	 * province.
	 */
	private String Province;
	private String City;
	private String CoachName;
	private String CoachImg;
	/**
	 * CoachId is a String, so identifiers must be compared with equals rather than ==, and a
	 * leading zero or non-numeric id is kept as given.
	 */
	private String CoachId;
	private String CoachSex;
	/**
	 * UnitPrice, StarLevel and TeachAge are stored as text; a caller that does arithmetic or
	 * sorting on them must parse them first and handle null or non-numeric strings itself.
	 */
	private String UnitPrice;
	private String TeachModels;
	private String StarLevel;
	private String SchoolName;
	private String SchoolId;
	private String TeachAge;
	/**
	 * QualificationCode through CarPhotos are separate strings with no shared format enforced;
	 * each setter accepts any value, including an empty string.
	 */
	private String QualificationCode;
	private String Coachcertificate;
	private String Drivinglicence;
	private String License;
	private String CarPhotos;
	/**
	 * CoachTell and IdentityCard hold personal details as plain text; nothing here masks or
	 * formats them.
	 */
	private String CoachTell;
	private String IdentityCard;
	private String Address;
	private String CarNumber;
	private String CarModelName;
	/**
	 * The seven Is-prefixed fields are Strings rather than booleans, so null, an empty string and
	 * any other text are distinct states, and callers must compare the text with equals instead of
	 * using the value as a condition.
	 */
	private String IsAutoApply;
	private String IsAutoStart;
	private String IsAutoPause;
	private String IsAutoFinish;
	private String IsAutoContinue;
	private String IsEnableButtonDrive;
	private String IsUseQrDriver;
	public String getProvince() {
		return Province;
	}
	public void setProvince(String province) {
		Province = province;
	}
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	public String getCoachName() {
		return CoachName;
	}
	public void setCoachName(String coachName) {
		CoachName = coachName;
	}
	public String getCoachImg() {
		return CoachImg;
	}
	public void setCoachImg(String coachImg) {
		CoachImg = coachImg;
	}
	public String getCoachId() {
		return CoachId;
	}
	public void setCoachId(String coachId) {
		CoachId = coachId;
	}
	public String getCoachSex() {
		return CoachSex;
	}
	public void setCoachSex(String coachSex) {
		CoachSex = coachSex;
	}
	public String getUnitPrice() {
		return UnitPrice;
	}
	public void setUnitPrice(String unitPrice) {
		UnitPrice = unitPrice;
	}
	public String getTeachModels() {
		return TeachModels;
	}
	public void setTeachModels(String teachModels) {
		TeachModels = teachModels;
	}
	public String getStarLevel() {
		return StarLevel;
	}
	public void setStarLevel(String starLevel) {
		StarLevel = starLevel;
	}
	public String getSchoolName() {
		return SchoolName;
	}
	public void setSchoolName(String schoolName) {
		SchoolName = schoolName;
	}
	public String getSchoolId() {
		return SchoolId;
	}
	public void setSchoolId(String schoolId) {
		SchoolId = schoolId;
	}
	public String getTeachAge() {
		return TeachAge;
	}
	public void setTeachAge(String teachAge) {
		TeachAge = teachAge;
	}
	public String getQualificationCode() {
		return QualificationCode;
	}
	public void setQualificationCode(String qualificationCode) {
		QualificationCode = qualificationCode;
	}
	public String getCoachcertificate() {
		return Coachcertificate;
	}
	public void setCoachcertificate(String coachcertificate) {
		Coachcertificate = coachcertificate;
	}
	public String getDrivinglicence() {
		return Drivinglicence;
	}
	public void setDrivinglicence(String drivinglicence) {
		Drivinglicence = drivinglicence;
	}
	public String getLicense() {
		return License;
	}
	public void setLicense(String license) {
		License = license;
	}
	public String getCarPhotos() {
		return CarPhotos;
	}
	public void setCarPhotos(String carPhotos) {
		CarPhotos = carPhotos;
	}
	public String getCoachTell() {
		return CoachTell;
	}
	public void setCoachTell(String coachTell) {
		CoachTell = coachTell;
	}
	public String getIdentityCard() {
		return IdentityCard;
	}
	public void setIdentityCard(String identityCard) {
		IdentityCard = identityCard;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getCarNumber() {
		return CarNumber;
	}
	public void setCarNumber(String carNumber) {
		CarNumber = carNumber;
	}
	public String getCarModelName() {
		return CarModelName;
	}
	public void setCarModelName(String carModelName) {
		CarModelName = carModelName;
	}
	public String getIsAutoApply() {
		return IsAutoApply;
	}
	public void setIsAutoApply(String isAutoApply) {
		IsAutoApply = isAutoApply;
	}
	public String getIsAutoStart() {
		return IsAutoStart;
	}
	public void setIsAutoStart(String isAutoStart) {
		IsAutoStart = isAutoStart;
	}
	public String getIsAutoPause() {
		return IsAutoPause;
	}
	public void setIsAutoPause(String isAutoPause) {
		IsAutoPause = isAutoPause;
	}
	public String getIsAutoFinish() {
		return IsAutoFinish;
	}
	public void setIsAutoFinish(String isAutoFinish) {
		IsAutoFinish = isAutoFinish;
	}
	public String getIsAutoContinue() {
		return IsAutoContinue;
	}
	public void setIsAutoContinue(String isAutoContinue) {
		IsAutoContinue = isAutoContinue;
	}
	public String getIsEnableButtonDrive() {
		return IsEnableButtonDrive;
	}
	public void setIsEnableButtonDrive(String isEnableButtonDrive) {
		IsEnableButtonDrive = isEnableButtonDrive;
	}
	public String getIsUseQrDriver() {
		return IsUseQrDriver;
	}
	public void setIsUseQrDriver(String isUseQrDriver) {
		IsUseQrDriver = isUseQrDriver;
	}

}
