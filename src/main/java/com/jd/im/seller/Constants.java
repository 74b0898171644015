package com.jd.im.seller;

/**
 * APK 常量类
 */
public final class Constants {
}
