/*
 * Names the sellitem table; getAllItems joins on itemid and copies shop_class into each item
 * Bundle.
 */
package com.netease.y3.db;

public class SellItemTable {
    public final static String TABLE_NAME = "sellitem";

    public final static String COL_ID = "id";
    public final static String COL_SHOP_ID = "shop_id";
    public final static String COL_ITEM_ID = "itemid";
    public final static String COL_SHOP_CLASS = "shop_class";

    public final static String COL_DESCRIPTION = "description";

}
