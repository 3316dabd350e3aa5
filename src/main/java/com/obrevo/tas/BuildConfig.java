package com.obrevo.tas;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
