package com.robot.trex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
