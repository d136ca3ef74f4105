/*
 * Names the tooltip table that getTooltip reads and saveTooltip updates.
 */
package com.netease.y3.db;

public class TooltipTable {

    public final static String TABLE_NAME = "tooltip";

    public final static String COL_ID = "id";
    public final static String COL_NAME = "name";
    public final static String COL_TOOLTIP = "tooltips";
}
