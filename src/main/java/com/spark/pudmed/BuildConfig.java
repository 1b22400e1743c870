package com.spark.pudmed;

/** The build's version, sent to the server with every request. */
public final class BuildConfig {
    public static final int VERSION_CODE = 1;
}
