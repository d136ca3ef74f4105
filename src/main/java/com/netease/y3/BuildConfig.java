package com.netease.y3;

final public class BuildConfig {
    final public static boolean DEBUG = true;
}
