package com.galdera.drivingcoach;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
