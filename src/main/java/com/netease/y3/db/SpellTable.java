/*
 * Names the spell table; getSpells uses these strings as Bundle keys for the columns it selects.
 */
package com.netease.y3.db;

public class SpellTable {
    public final static String TABLE_NAME = "spell";

    public final static String COL_ID = "id";
    public final static String COL_NAME = "name";
    public final static String COL_ICON_ID = "icon";
    public final static String COL_DESCRIPTION = "description";
    public final static String COL_TOOLTIP_ID = "tooltip_id";
    public final static String COL_TOOLTIP = "tooltips";
}
