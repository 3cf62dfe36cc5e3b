/*
 * Bundles an int flag, one StudentMessage and a list of TeachrecordMessage entries into a single
 * result object.
 */
package com.galdera.drivingcoach.entity;

import java.util.ArrayList;

public class StudentInfoResult {
    private int flag;
    private StudentMessage student;
    private ArrayList<TeachrecordMessage> teachrecord;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public  StudentMessage getStudent() {
        return student;
    }

    public void setStudent( StudentMessage student) {
        this.student = student;
    }

    public ArrayList<TeachrecordMessage> getTeachrecord() {
        return teachrecord;
    }

    /**
     * The list is stored by reference, so changes made through the list returned by getTeachrecord
     * also show up in this object.
     */
    public void setTeachrecord(ArrayList<TeachrecordMessage> teachrecord) {
        this.teachrecord = teachrecord;
    }
}
