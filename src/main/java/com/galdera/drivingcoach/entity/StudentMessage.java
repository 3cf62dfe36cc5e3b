/*
 * Carries one student's details as fifteen String fields, each exposed through a getter and setter
 * that pass the reference in or out without checks.
 */
package com.galdera.drivingcoach.entity;

public class StudentMessage {
    /**
     * Fields begin with a capital letter while setter parameters begin lowercase, so the setters
     * can assign without this. and still reach the field; a parameter renamed to match a field
     * exactly would shadow it, and the assignment would only set the parameter to itself.
     */
    private String  StudentId;
    private String  StudentName;
    private String  StudentTell;
    private String  Prove;
    /**
     * StudentSex and Sex are separate fields with no code tying them together, so setting one
     * leaves the other unchanged.
     */
    private String  StudentSex;

    private String  IdentityCard;
    private String  TeachModels;
    private String    Sex;
    private String  SubjectType2Hour;
    /**
     * The accessors mirror the field spelling, so these are getSubjecttype3Hour and
     * setSubjecttype3Hour with a lowercase t, unlike the SubjectType2Hour pair.
     */
    private String  Subjecttype3Hour;

    private String StudentImg;
    private String  CoachId;
    private String  ApplyPreDate;

    private String ApplyState;
    /**
     * strApplyPreDate is independent of ApplyPreDate, since nothing here derives one from the
     * other, and its setter needs this. because the parameter has the same name as the field.
     */
    private String strApplyPreDate;

    public String getStudentId() {
        return StudentId;
    }

    public void setStudentId(String studentId) {
        StudentId = studentId;
    }

    public String getStudentName() {
        return StudentName;
    }

    public void setStudentName(String studentName) {
        StudentName = studentName;
    }

    public String getStudentTell() {
        return StudentTell;
    }

    public void setStudentTell(String studentTell) {
        StudentTell = studentTell;
    }

    public String getProve() {
        return Prove;
    }

    public void setProve(String prove) {
        Prove = prove;
    }

    public String getStudentSex() {
        return StudentSex;
    }

    public void setStudentSex(String studentSex) {
        StudentSex = studentSex;
    }

    public String getIdentityCard() {
        return IdentityCard;
    }

    public void setIdentityCard(String identityCard) {
        IdentityCard = identityCard;
    }

    public String getTeachModels() {
        return TeachModels;
    }

    public void setTeachModels(String teachModels) {
        TeachModels = teachModels;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getSubjectType2Hour() {
        return SubjectType2Hour;
    }

    public void setSubjectType2Hour(String subjectType2Hour) {
        SubjectType2Hour = subjectType2Hour;
    }

    public String getSubjecttype3Hour() {
        return Subjecttype3Hour;
    }

    public void setSubjecttype3Hour(String subjecttype3Hour) {
        Subjecttype3Hour = subjecttype3Hour;
    }

    public String getStudentImg() {
        return StudentImg;
    }

    public void setStudentImg(String studentImg) {
        StudentImg = studentImg;
    }

    public String getCoachId() {
        return CoachId;
    }

    public void setCoachId(String coachId) {
        CoachId = coachId;
    }

    public String getApplyPreDate() {
        return ApplyPreDate;
    }

    public void setApplyPreDate(String applyPreDate) {
        ApplyPreDate = applyPreDate;
    }

    public String getApplyState() {
        return ApplyState;
    }

    public void setApplyState(String applyState) {
        ApplyState = applyState;
    }

    public String getStrApplyPreDate() {
        return strApplyPreDate;
    }

    public void setStrApplyPreDate(String strApplyPreDate) {
        this.strApplyPreDate = strApplyPreDate;
    }
}
