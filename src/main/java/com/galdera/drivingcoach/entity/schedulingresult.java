/*
 * Pairs an int flag, which is 0 until set, with a MessageResult, the same flag-plus-payload shape
 * as StudentInfoResult.
 */
package com.galdera.drivingcoach.entity;

public class schedulingresult {
    private int flag;
    private MessageResult message;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public MessageResult getMessage() {
        return message;
    }

    public void setMessage(MessageResult message) {
        this.message = message;
    }


}
