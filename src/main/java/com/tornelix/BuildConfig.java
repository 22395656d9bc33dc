package com.tornelix;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
