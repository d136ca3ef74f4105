/*
 * Names the item table and the columns that DataReader selects and uses as Bundle keys.
 */
package com.netease.y3.db;

public class ItemTable {
    public final static String TABLE_NAME = "item";

    public final static String COL_ID = "id";
    public final static String COL_NAME = "name";
    public final static String COL_ICON_ID = "icon_id";
    public final static String COL_TOOLTIP_ID = "tooltip_id";
    public final static String COL_PRICE = "sell_price";

}
