package com.galdera.drivingcoach.entity;

public class YongJIu {
    /**
     * Static, so one value is shared by every caller; it holds "等待" until set.
     */
    private static String JieShu="等待";

    public static String getJieShu() {
        return JieShu;
    }

    public static void setJieShu(String jieShu) {
        JieShu = jieShu;
    }
}
