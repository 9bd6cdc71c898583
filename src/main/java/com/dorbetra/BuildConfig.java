package com.dorbetra;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
