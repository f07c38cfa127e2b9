package com.calvetec.doctor.saver;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
