// Stand-in for the Baidu map SDK's VersionInfo: names this stand-in's version only.
package com.baidu.mapapi;

public class VersionInfo {
    public static String getApiVersion() {
        return "stand-in";
    }
}
