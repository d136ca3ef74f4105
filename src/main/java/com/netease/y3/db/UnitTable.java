/*
 * Names the unit table and the keys that getAllHeros puts into each hero Bundle. That method reads
 * 25 columns by position and stores them under these keys. The table's column order therefore has
 * to match that method's mapping, which differs from the order written here; for example, icon is
 * read after the two personal spell columns.
 */
package com.netease.y3.db;

import android.provider.BaseColumns;

public class UnitTable implements BaseColumns {
    public final static String TABLE_NAME = "unit";

    public final static String COL_ID = "id";
    public final static String COL_NAME = "name";
    public final static String COL_ICON = "icon";

    public final static String COL_P_SPELL_ID = "personal_spell_id";
    public final static String COL_P_SPELL_TYPE = "personal_spell_type";
    public final static String COL_P_SPELL = "personal_spell";

    /**
     * getAllHeros parses these five ability columns to ints, while it keeps the spell and item id
     * columns below as strings.
     */
    public final static String COL_CONTROL = "control_ability";
    public final static String COL_ATTACK = "attack_ability";
    public final static String COL_MANA = "mana_damage";
    public final static String COL_DEFENCE = "defence_ability";
    public final static String COL_ASSIST = "assist_ability";

    public final static String COL_SPELL_0 = "spell_id0";
    public final static String COL_SPELL_1 = "spell_id1";
    public final static String COL_SPELL_2 = "spell_id2";
    public final static String COL_SPELL_3 = "spell_id3";

    public final static String COL_PRIMARY_ITEM_1 = "primary_item_id1";
    public final static String COL_PRIMARY_ITEM_2 = "primary_item_id2";
    public final static String COL_PRIMARY_ITEM_3 = "primary_item_id3";
    public final static String COL_PRIMARY_ITEM_4 = "primary_item_id4";
    public final static String COL_PRIMARY_ITEM_5 = "primary_item_id5";
    public final static String COL_PRIMARY_ITEM_6 = "primary_item_id6";

    public final static String COL_DISCRIPTION = "discription";
    public final static String COL_HERO_INTRODUCTION = "hero_introduction";
    public final static String COL_PROPERTY_TAG = "property_tag";
    public final static String COL_C_DES = "characteristic_description";
    public final static String COL_IS_SUITABLE_FOR_NOVICE = "is_suitable_for_novice";

    public final static String EXT_COL_HERO_GUIDE = "guide";

    /**
     * Private so the constant holder is never instantiated.
     */
    private UnitTable() {

    }
}
