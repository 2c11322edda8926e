package com.velnora.yixiu.shengyu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
