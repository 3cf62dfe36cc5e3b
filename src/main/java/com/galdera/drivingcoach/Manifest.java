/*
 * Holds string constants naming the app's push-message permission and a platform device-stats
 * permission.
 */
package com.galdera.drivingcoach;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.galdera.drivingcoach.permission.JPUSH_MESSAGE";
        public static final String UPDATE_DEVICE_STATS="android.permission.UPDATE_DEVICE_STATS";
    }
}
