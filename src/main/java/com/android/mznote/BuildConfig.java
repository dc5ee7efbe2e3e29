package com.android.mznote;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
