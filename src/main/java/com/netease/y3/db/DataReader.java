/*
 * Reads hero, item, spell and tooltip data from the SQLite file named by Y3Application.DB_FILE and
 * turns rows into Bundles keyed by the column-name constants of the table classes. getReader hands
 * out the helper; each query method opens a readable database, walks a Cursor from its first row
 * and closes it before returning. Columns are read by position, so each mapping depends on the
 * table's column order or on the query's select list. onCreate creates no tables, so the file must
 * already hold the schema.
 */
package com.netease.y3.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.netease.y3.Debug;
import com.netease.y3.Y3Application;

import java.util.ArrayList;

public class DataReader extends SQLiteOpenHelper {
    /**
     * Shared instance that getReader checks before building a new helper.
     */
    public static DataReader mReader;
    public final static String SEPSTR = "|";

    /**
     * Returns mReader when it is set and can still open a readable database. If mReader is null,
     * or opening throws SQLiteException, it builds a new helper from the current DB_FILE and
     * DB_VERSION, so updateSettings must have run first. The new helper is returned without being
     * stored in mReader.
     */
    public static DataReader getReader(Context context) {
        if (mReader != null) {
            try {
                mReader.getReadableDatabase();
            } catch (SQLiteException ee) {
                return new DataReader(context, Y3Application.DB_FILE, null, Y3Application.DB_VERSION);
            }
            return mReader;
        } else {
            return new DataReader(context, Y3Application.DB_FILE, null, Y3Application.DB_VERSION);
        }
    }

    public DataReader(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Empty: the database file is expected to already contain its tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Only logs; no schema change is made when DB_VERSION is above the file's stored version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Debug.i("database upgrade");
    }

    /**
     * 获取hero详细介绍
     */
    public Bundle getHeroGuide(int id) {
        // Filters on the hero table's id; UnitTable.COL_ID and HeroTable.COL_ID both hold "id".
        // The method returns null when no row matches; otherwise it reads only the first row,
        // columns 0 to 8 by position.
        String sql = "Select * From " + HeroTable.TABLE_NAME + " WHERE " + UnitTable.COL_ID + "=?";
        Bundle hero = null;
        SQLiteDatabase reader = getReadableDatabase();
        String[] selectionArgs = {
            String.valueOf(id)
        };// 查询参数必须是字符串型数组
        Cursor c = reader.rawQuery(sql, selectionArgs);
        // 移动到第一行
        c.moveToFirst();

        // The loop breaks after one pass, so it acts as an if on the first row.
        while (!c.isAfterLast()) {
            hero = new Bundle();
            hero.putInt(HeroTable.COL_ID, c.getInt(0));
            hero.putString(HeroTable.COL_INTRODUCE, c.getString(1));
            hero.putString(HeroTable.COL_REC, c.getString(2));
            hero.putString(HeroTable.COL_REC_SPELLS, c.getString(3));
            hero.putString(HeroTable.COL_TIPS_SELF, c.getString(4));
            hero.putString(HeroTable.COL_TIPS_ALLY, c.getString(5));
            hero.putString(HeroTable.COL_TIPS_ENEMY, c.getString(6));
            hero.putString(HeroTable.COL_LANE, c.getString(7));
            hero.putString(HeroTable.COL_BIOGRAPHY, c.getString(8));
            break;
        }
        c.close();
        return hero;
    }

    /**
     * Builds one Bundle per unit row, in the order the query returns them.
     */
    public ArrayList<Bundle> getAllHeros() {
        ArrayList<Bundle> herolist = new ArrayList<Bundle>();

        SQLiteDatabase reader = getReadableDatabase();

        // 游标查询
        Cursor c = reader.rawQuery("SELECT * FROM " + UnitTable.TABLE_NAME, null);

        // 移动到第一行
        c.moveToFirst();

        while (!c.isAfterLast()) {
            Bundle hero = new Bundle();
            hero.putInt(UnitTable.COL_ID, c.getInt(0));
            hero.putString(UnitTable.COL_NAME, c.getString(1));
            hero.putString(UnitTable.COL_P_SPELL_ID, c.getString(2));
            hero.putInt(UnitTable.COL_P_SPELL_TYPE, c.getInt(3));
            hero.putString(UnitTable.COL_ICON, c.getString(4));
            // The five ability columns are read as strings and parsed to ints; a null or
            // non-numeric value makes Integer.valueOf throw NumberFormatException.
            hero.putInt(UnitTable.COL_CONTROL, Integer.valueOf(c.getString(5)));
            hero.putInt(UnitTable.COL_ATTACK, Integer.valueOf(c.getString(6)));
            hero.putInt(UnitTable.COL_MANA, Integer.valueOf(c.getString(7)));
            hero.putInt(UnitTable.COL_DEFENCE, Integer.valueOf(c.getString(8)));
            hero.putInt(UnitTable.COL_ASSIST, Integer.valueOf(c.getString(9)));
            hero.putString(UnitTable.COL_SPELL_0, c.getString(10));
            hero.putString(UnitTable.COL_SPELL_1, c.getString(11));
            hero.putString(UnitTable.COL_SPELL_2, c.getString(12));
            hero.putString(UnitTable.COL_SPELL_3, c.getString(13));
            hero.putString(UnitTable.COL_PRIMARY_ITEM_1, c.getString(14));
            hero.putString(UnitTable.COL_PRIMARY_ITEM_2, c.getString(15));
            hero.putString(UnitTable.COL_PRIMARY_ITEM_3, c.getString(16));
            hero.putString(UnitTable.COL_PRIMARY_ITEM_4, c.getString(17));
            hero.putString(UnitTable.COL_PRIMARY_ITEM_5, c.getString(18));
            hero.putString(UnitTable.COL_PRIMARY_ITEM_6, c.getString(19));
            hero.putString(UnitTable.COL_DISCRIPTION, c.getString(20));
            hero.putString(UnitTable.COL_HERO_INTRODUCTION, c.getString(21));
            hero.putString(UnitTable.COL_PROPERTY_TAG, c.getString(22));
            hero.putString(UnitTable.COL_C_DES, c.getString(23));
            hero.putString(UnitTable.COL_IS_SUITABLE_FOR_NOVICE, c.getString(24));

            herolist.add(hero);
            // 继续移动游标项下一行
            c.moveToNext();
        }
        c.close();
        // 返回列表
        return herolist;
    }

    /**
     * Joins item with sellitem on item id, so only items with a sellitem row appear. An item with
     * several sellitem rows appears once per row, each time with that row's shop class.
     */
    public ArrayList<Bundle> getAllItems() {
        ArrayList<Bundle> result = new ArrayList<Bundle>();

        SQLiteDatabase reader = getReadableDatabase();

        String sql = "SELECT i." + ItemTable.COL_ID + ", i." + ItemTable.COL_NAME + ", i." + ItemTable.COL_ICON_ID + ", i." + ItemTable.COL_TOOLTIP_ID + ", s."
                + SellItemTable.COL_SHOP_CLASS + " FROM " + ItemTable.TABLE_NAME + " AS i JOIN " + SellItemTable.TABLE_NAME + " AS s ON i." + ItemTable.COL_ID + "=s." + SellItemTable.COL_ITEM_ID;

        // 游标查询
        Cursor c = reader.rawQuery(sql, null);

        // 移动到第一行
        c.moveToFirst();

        while (!c.isAfterLast()) {
            Bundle item = new Bundle();
            item.putInt(ItemTable.COL_ID, c.getInt(0));
            item.putString(ItemTable.COL_NAME, c.getString(1));
            item.putString(ItemTable.COL_ICON_ID, c.getString(2));
            item.putString(ItemTable.COL_TOOLTIP_ID, c.getString(3));
            item.putString(SellItemTable.COL_SHOP_CLASS, c.getString(4));

            result.add(item);
            // 继续移动游标项下一行
            c.moveToNext();
        }
        c.close();

        return result;
    }

    public ArrayList<Bundle> getItems(String[] items) {
        ArrayList<Bundle> result = new ArrayList<Bundle>();

        SQLiteDatabase reader = getReadableDatabase();

        // Builds a comma-separated id list for the IN clause, then cuts off the trailing comma.
        // Example: {"3","7"} gives "3,7," and then "3,7". An empty array leaves length 0, so
        // subSequence(0, -1) throws.
        StringBuffer s = new StringBuffer();
        for (String item : items) {
            s.append(item).append(",");
        }

        // Rows come back in the order SQLite returns them, not the order of items, and a repeated
        // id yields one row; getItemsOrderly keeps input order instead.
        String sql = "SELECT i." + ItemTable.COL_ID + ", i." + ItemTable.COL_NAME + ", i." + ItemTable.COL_ICON_ID + ", i." + ItemTable.COL_TOOLTIP_ID + " FROM " + ItemTable.TABLE_NAME
                + " as i WHERE i." + ItemTable.COL_ID + " in(" + s.subSequence(0, s.length() - 1).toString() + ") ";

        // 游标查询
        Cursor c = reader.rawQuery(sql, null);

        // 移动到第一行
        c.moveToFirst();

        while (!c.isAfterLast()) {
            Bundle item = new Bundle();
            item.putInt(ItemTable.COL_ID, c.getInt(0));
            item.putString(ItemTable.COL_NAME, c.getString(1));
            item.putString(ItemTable.COL_ICON_ID, c.getString(2));
            item.putString(ItemTable.COL_TOOLTIP_ID, c.getString(3));

            result.add(item);
            // 继续移动游标项下一行
            c.moveToNext();
        }
        c.close();
        return result;
    }

    /**
     * Runs one query per id so results follow the order of items. Ids with no matching row are
     * skipped, so the list can be shorter than the input.
     */
    public ArrayList<Bundle> getItemsOrderly(String[] items) {
        ArrayList<Bundle> result = new ArrayList<Bundle>();

        SQLiteDatabase reader = getReadableDatabase();

        for (String item : items) {

            String sql = "SELECT i." + ItemTable.COL_ID + ", i." + ItemTable.COL_NAME + ", i." + ItemTable.COL_ICON_ID + ", i." + ItemTable.COL_TOOLTIP_ID + " FROM " + ItemTable.TABLE_NAME + " as i WHERE i."
                    + ItemTable.COL_ID + "=" + item;

            // 游标查询
            Cursor c = reader.rawQuery(sql, null);

            // 移动到第一行
            c.moveToFirst();
            if (!c.isAfterLast()) {
                Bundle bundle = new Bundle();
                bundle.putInt(ItemTable.COL_ID, c.getInt(0));
                bundle.putString(ItemTable.COL_NAME, c.getString(1));
                bundle.putString(ItemTable.COL_ICON_ID, c.getString(2));
                bundle.putString(ItemTable.COL_TOOLTIP_ID, c.getString(3));

                result.add(bundle);
            }

            c.close();

        }

        return result;
    }

    /**
     * Returns an array as long as items, where position i holds the icon id for items[i]; an id
     * with no row leaves null at that position.
     */
    public String[] getItemIcons(String[] items) {
        String[] result = new String[items.length];

        SQLiteDatabase reader = getReadableDatabase();

        int i = 0;
        for (String item : items) {

            String sql = "SELECT i." + ItemTable.COL_ICON_ID + " FROM " + ItemTable.TABLE_NAME + " as i WHERE i." + ItemTable.COL_ID + "=" + item;

            // 游标查询
            Cursor c = reader.rawQuery(sql, null);

            // 移动到第一行
            c.moveToFirst();
            if (!c.isAfterLast()) {
                result[i] = c.getString(0);
            }
            c.close();

            i++;
        }

        return result;
    }

    /**
     * Runs one query per id, and the list gets one entry per input id, in input order. An id with
     * no row adds null; if several rows match, the Bundle from the last one is kept.
     */
    public ArrayList<Bundle> getSpells(String[] items) {
        ArrayList<Bundle> result = new ArrayList<Bundle>();

        SQLiteDatabase reader = getReadableDatabase();
        Debug.i("ids:" + items.length);
        for (String item : items) {

            String sql = "SELECT id, icon, name, description, tooltip_id " + " FROM " + SpellTable.TABLE_NAME + " WHERE id=" + item;

            // 游标查询
            Cursor c = reader.rawQuery(sql, null);

            // 移动到第一行
            c.moveToFirst();
            Bundle spell = null;
            while (!c.isAfterLast()) {

                spell = new Bundle();

                spell.putInt(SpellTable.COL_ID, c.getInt(0));
                // Icon and tooltip ids are stored as ints here, whereas the item methods store
                // icon ids as strings.
                spell.putInt(SpellTable.COL_ICON_ID, c.getInt(1));
                spell.putString(SpellTable.COL_NAME, c.getString(2));
                spell.putString(SpellTable.COL_DESCRIPTION, c.getString(3));
                spell.putInt(SpellTable.COL_TOOLTIP_ID, c.getInt(4));

                // 继续移动游标项下一行
                c.moveToNext();
            }
            result.add(spell);
            c.close();
        }
        Debug.i("result:" + result.size());
        return result;
    }

    /**
     * Returns the text in column 1 of the first tooltip row with this id, or null when the id is
     * null, empty or matches nothing.
     */
    public String getTooltip(String id) {
        Debug.i("request tooltip from db(id=" + id + ")");
        String ret = null;
        if (id == null || id.isEmpty()) {
            return null;
        }
        String sql = "SELECT * FROM " + TooltipTable.TABLE_NAME + " WHERE id=" + id;
        SQLiteDatabase reader = getReadableDatabase();
        // 游标查询
        Cursor c = reader.rawQuery(sql, null);

        // 移动到第一行
        c.moveToFirst();

        while (!c.isAfterLast()) {
            ret = c.getString(1);
            break;
        }
        c.close();
        return ret;
    }

    /**
     * Overwrites the tooltips column of an existing row found by id; nothing is inserted when the
     * id has no row, and a null argument returns without writing.
     */
    public void saveTooltip(String id, String tooltip) {
        if (id == null || tooltip == null) {
            return;
        }
        String sql = "UPDATE " + TooltipTable.TABLE_NAME + " SET tooltips=? WHERE id=?";
        String[] selectionArgs = {
            tooltip, id
        };

        SQLiteDatabase writer = getWritableDatabase();
        writer.execSQL(sql, selectionArgs);
    }

    /**
     * Reads the four sub_id columns of one item and returns the non-zero ones as strings, in
     * column order. Example: sub ids 12, 0, 30, 0 give {"12","30"}. Returns null when the item is
     * missing or all four values are zero.
     */
    public String[] getSubItems(int id) {
        String sql = "SELECT sub_id1,sub_id2,sub_id3,sub_id4 FROM " + ItemTable.TABLE_NAME + " WHERE "
                + ItemTable.COL_ID + "=?";
        SQLiteDatabase reader = getReadableDatabase();
        String[] selectionArgs = {
            String.valueOf(id)
        };// 查询参数必须是字符串型数组
        Cursor c = reader.rawQuery(sql, selectionArgs);
        // 移动到第一行
        c.moveToFirst();
        while (!c.isAfterLast()) {
            int i = 0;
            ArrayList<Integer> arr = new ArrayList<Integer>();
            for (i = 0; i < 4; i++) {
                int n = c.getInt(i);
                if (n != 0) {
                    arr.add(Integer.valueOf(c.getInt(i)));
                }
            }
            c.close();
            if (arr.size() > 0) {
                String[] s = new String[arr.size()];
                for (i = 0; i < s.length; i++) {
                    s[i] = String.valueOf(arr.get(i));
                }
                return s;
            }
            break;
        }
        c.close();
        return null;
    }

    /**
     * Finds the items that list this id in any of their four sub_id columns and returns their ids
     * as strings, or null when there are none.
     */
    public String[] getSupItems(int id) {
        String sql = "SELECT " + ItemTable.COL_ID + " FROM " + ItemTable.TABLE_NAME + " WHERE sub_id1=" + id + " or sub_id2=" + id + " or "
                + "sub_id3=" + id + " or sub_id4=" + id;
        SQLiteDatabase reader = getReadableDatabase();
        Cursor c = reader.rawQuery(sql, null);
        // moveToNext from the cursor's starting position before the first row lands on the first
        // row, the same as moveToFirst.
        c.moveToNext();
        ArrayList<String> arr = new ArrayList<String>();
        while (!c.isAfterLast()) {
            arr.add(String.valueOf(c.getInt(0)));
            c.moveToNext();
        }
        c.close();
        if (arr.size() > 0) {
            String[] s = new String[arr.size()];
            for (int i = 0; i < s.length; i++) {
                s[i] = arr.get(i);
            }
            return s;
        }
        return null;
    }

}
