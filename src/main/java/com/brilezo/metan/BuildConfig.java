package com.brilezo.metan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
