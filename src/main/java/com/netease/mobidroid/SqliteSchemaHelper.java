package com.netease.mobidroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Helper to create a database and corresponding tables. Used internally to manage access to the
 * SQLite database. App developers should not interact with it directly.
 */
final class SqliteSchemaHelper extends SQLiteOpenHelper {
    /** The database version. */
    private static final int DATABASE_VERSION = 1;

    /** SQL to create the head_metrics table. */
    private static final String CREATE_HEAD_METRICS_SQL =
            "CREATE TABLE head_metrics (metrics_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "upload_num INTEGER, json_str TEXT)";

    /** SQL to create the events table. */
    private static final String CREATE_EVENTS_SQL =
            "CREATE TABLE events (event_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "metrics_id INTEGER, json_str TEXT NOT NULL)";

    /** SQL to create the information table. */
    private static final String CREATE_INFORMATION_SQL =
            "CREATE TABLE information (scheme_version INTEGER PRIMARY KEY, last_upload_num INTEGER, "
                + "last_session_num INTEGER, last_session_start INTEGER, last_close_event_id INTEGER, "
                + "last_close_event_json TEXT, app_key CHAR(64), opt_out BOOLEAN, persisted_time INTEGER)";

    /** SQL to insert initial values into the information table. */
    private static final String INSERT_INFORMATION_SQL =
            "INSERT INTO information (scheme_version, last_upload_num, last_session_num, opt_out, "
                + "persisted_time) values (" + DATABASE_VERSION + ", 0, 0, 0, 0)";

    /**
     * Creates a new SchemaHelper.
     *
     * @param context The current context (like the current activity)
     */
    public SqliteSchemaHelper(Context context) {
        super(context, TrackerConstants.databaseFileName, null, DATABASE_VERSION);
    }

    /**
     * Creates a new database.
     *
     * @param database The database.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Enable full auto vacuum
        database.execSQL("PRAGMA auto_vacuum = FULL;");
        // Enable foreign key support
        database.execSQL("PRAGMA foreign_keys = ON;");
        // Create all tables
        database.execSQL(CREATE_HEAD_METRICS_SQL);
        database.execSQL(CREATE_EVENTS_SQL);
        database.execSQL(CREATE_INFORMATION_SQL);
        // Insert the initial row into the information table.
        database.execSQL(INSERT_INFORMATION_SQL);
        // Now update the "persisted_time" value so we know the creation time of the database.
        ContentValues contentValues = new ContentValues();
        // Stored in seconds since the epoch, unlike the millisecond clock value.
        contentValues.put("persisted_time", System.currentTimeMillis() / 1000L);
        database.update("information", contentValues, null, null);
    }

    /**
     * Logs the upgrade of the existing database; no migration is performed.
     *
     * @param database The database.
     * @param oldVersion The old version.
     * @param newVersion The new version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The message says old data will be destroyed, but this method changes nothing; a new
        // version number keeps the old tables.
        Log.w(SqliteSchemaHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to " + newVersion
                        + ", which will destroy all old data");
    }
}
