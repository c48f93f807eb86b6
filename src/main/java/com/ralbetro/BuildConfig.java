package com.ralbetro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
