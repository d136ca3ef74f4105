/*
 * Compile-time constants for the app: the debug switch read by Debug, the data update address, the
 * channel, the bundled database name and version, image directory names, the statistics SDK code
 * and version, and the SharedPreferences file name along with the keys stored in it.
 */
package com.netease.y3;

public class Config {
    /**
     * Because this is false and final, every Debug.i call logs nothing.
     */
    public static final boolean Y_DEBUG = false;

    public static final String Y_UPDATE_URL = "http://game-data.example/app/data.txt";  // 游戏数据更新url
    public static final String Y_CHANNEL = "m.portal.example";  // 当前游戏渠道
    public static final String Y_DB_NAME = "data.db";  // 内置数据库名
    public static final int Y_DB_VERSION = 3; // 内置数据库版本

    public static final String Y_DIR_AVATOR = "avator"; // 英雄图目录名
    public static final String Y_DIR_SKILL = "skill"; // 技能图目录名
    public static final String Y_DIR_EQUIP = "equip"; // 装备图目录名
    public static final String Y_DIR_ITEM = "pvpitem"; // 物品图目录名

    public static final String Y_STAT_CODE = "YOUR_STAT_APP_KEY";  // 统计分析sdk 设置的code
    public static final String Y_STAT_VERSION = "1.2.2";  // 统计分析 版本号

    // sharedprefence
    public static final String Y_PRERE = "PRERE"; // sharedprefence 名称

    public static final String KEY_INIT = "INIT";  // 是否初始化
    public static final String KEY_ACCESS_TIMES = "ACCESS_TIMES";   // 使用次数
    public static final String KEY_DB_FILE = "DB_FILE";  // 数据库文件地址
    public static final String KEY_DB_VERSION = "DB_VERSION"; // 数据库版本
    public static final String KEY_AUTO_UPDATE = "AUTO_UPDATE";  // 是否自动更新
}
