/*
 * Holds seven String fields for one record, with plain accessors and a toString that prints six of
 * them in a bracketed list.
 */
package com.galdera.drivingcoach.entity;

public class TeachrecordMessage {
    private String CoachId;
    private String ApplyNo;
    private String  StudentId;
    private String Context;
    private String CoachName;
    private String UpdateDt;

    /**
     * SubjectType is the one field left out of the toString output.
     */
    private String SubjectType;

    public String getSubjectType() {
        return SubjectType;
    }

    public void setSubjectType(String subjectType) {
        SubjectType = subjectType;
    }

    public String getCoachId() {
        return CoachId;
    }

    public void setCoachId(String coachId) {
        CoachId = coachId;
    }

    public String getApplyNo() {
        return ApplyNo;
    }

    public void setApplyNo(String applyNo) {
        ApplyNo = applyNo;
    }

    public String getStudentId() {
        return StudentId;
    }

    public void setStudentId(String studentId) {
        StudentId = studentId;
    }

    public String getContext() {
        return Context;
    }

    public void setContext(String context) {
        Context = context;
    }

    public String getCoachName() {
        return CoachName;
    }

    public void setCoachName(String coachName) {
        CoachName = coachName;
    }

    public String getUpdateDt() {
        return UpdateDt;
    }

    public void setUpdateDt(String updateDt) {
        UpdateDt = updateDt;
    }



    @Override
    public String toString() {
        // String concatenation turns null fields into the text null, so with only CoachId set to
        // c1 the result is [CoachId=c1, ApplyNo=null, StudentId=null, Context=null,
        // CoachName=null, UpdateDt=null]; a new field appears here only if it is added by hand.
        return "[" +
                "CoachId=" + CoachId +
                ", ApplyNo=" + ApplyNo +
                ", StudentId=" + StudentId +
                ", Context=" + Context +
                ", CoachName=" + CoachName +
                ", UpdateDt=" + UpdateDt +
                ']';
    }
}
