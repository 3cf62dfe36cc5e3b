/*
 * Holds thirteen package-private String fields for one order record, each reached through a getter
 * and setter that store the value as given.
 */
package com.galdera.drivingcoach.entity;

/**
 * 抢单实体类
 */
public class YYDriverInfoMessage {
    /**
     * Eight fields share names with SnatchInfoMessage fields, but the two classes share no
     * supertype, so moving data between them means copying each field through its accessors;
     * carModel, isPrice, studentid, headIame and pracClass exist only here, and driverAdd only
     * there.
     */
    String carModel;
    String pointNum;
    String driverCost;
    String pracSub;
    String driverTime;
    String pointTime;
    String needSelect;
    String studentName;
    String studentPhone;
    /**
     * isPrice is a String rather than a boolean, so its meaning depends on the values callers
     * agree to store.
     */
    String isPrice;
    /**
     * studentid is spelled all lowercase, giving getStudentid and setStudentid, unlike the
     * getStudentId of StudentMessage and TaskMessage.
     */
    String studentid;
    /**
     * The accessors keep the field's spelling as getHeadIame and setHeadIame, so renaming the
     * field means renaming both methods and their callers.
     */
    String headIame;
    String pracClass;

    public String getPracClass() {
        return pracClass;
    }

    public void setPracClass(String pracClass) {
        this.pracClass = pracClass;
    }

    public String getHeadIame() {
        return headIame;
    }

    public void setHeadIame(String headIame) {
        this.headIame = headIame;
    }

    public String getStudentid() {
        return studentid;
    }

    public void setStudentid(String studentid) {
        this.studentid = studentid;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getPointNum() {
        return pointNum;
    }

    public void setPointNum(String pointNum) {
        this.pointNum = pointNum;
    }

    public String getDriverCost() {
        return driverCost;
    }

    public void setDriverCost(String driverCost) {
        this.driverCost = driverCost;
    }

    public String getPracSub() {
        return pracSub;
    }

    public void setPracSub(String pracSub) {
        this.pracSub = pracSub;
    }

    public String getDriverTime() {
        return driverTime;
    }

    public void setDriverTime(String driverTime) {
        this.driverTime = driverTime;
    }

    public String getPointTime() {
        return pointTime;
    }

    public void setPointTime(String pointTime) {
        this.pointTime = pointTime;
    }

    public String getNeedSelect() {
        return needSelect;
    }

    public void setNeedSelect(String needSelect) {
        this.needSelect = needSelect;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentPhone() {
        return studentPhone;
    }

    public void setStudentPhone(String studentPhone) {
        this.studentPhone = studentPhone;
    }

    public String getIsPrice() {
        return isPrice;
    }

    public void setIsPrice(String isPrice) {
        this.isPrice = isPrice;
    }
}
