package com.privera.uplayunityfeatures;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
