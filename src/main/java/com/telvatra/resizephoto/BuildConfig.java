package com.telvatra.resizephoto;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
