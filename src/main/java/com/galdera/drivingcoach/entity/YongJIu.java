/*
 * Keeps one static String, shared by all callers, that each setJieShu call replaces.
 */
package com.galdera.drivingcoach.entity;

public class YongJIu {
    private static String JieShu="等待";

    public static String getJieShu() {
        return JieShu;
    }

    public static void setJieShu(String jieShu) {
        JieShu = jieShu;
    }
}
