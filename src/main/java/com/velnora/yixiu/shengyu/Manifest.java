/*
 * Holds two custom permission-name string constants, each prefixed with this application's package
 * name.
 */
package com.velnora.yixiu.shengyu;

public final class Manifest { 
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.velnora.yixiu.shengyu.permission.C2D_MESSAGE";
        public static final java.lang.String JPUSH_MESSAGE="com.velnora.yixiu.shengyu.permission.JPUSH_MESSAGE";
    }
}
