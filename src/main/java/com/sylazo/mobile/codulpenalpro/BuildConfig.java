package com.sylazo.mobile.codulpenalpro;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
