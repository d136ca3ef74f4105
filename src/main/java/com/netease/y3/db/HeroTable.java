/*
 * Names the hero table and its columns; getHeroGuide uses these strings as Bundle keys for the
 * nine columns it reads by position. The private constructor keeps this constant holder from being
 * instantiated.
 */
package com.netease.y3.db;

import android.provider.BaseColumns;

public class HeroTable implements BaseColumns {
    public final static String TABLE_NAME = "hero";

    public final static String COL_ID = "id";

    public final static String COL_INTRODUCE = "introduce";
    public final static String COL_REC = "recommendation";
    public final static String COL_REC_SPELLS = "recommendation_spells";
    public final static String COL_TIPS_SELF = "tips_self";
    public final static String COL_TIPS_ALLY = "tips_ally";
    public final static String COL_TIPS_ENEMY = "tips_enemy";
    public final static String COL_LANE = "lane";
    public final static String COL_BIOGRAPHY = "biography";

    private HeroTable() {

    }
}
