package com.seltedex;

public final class BuildConfig {
    public final static boolean DEBUG = true;

}
