package com.tj.sbdsg.android.baidu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
