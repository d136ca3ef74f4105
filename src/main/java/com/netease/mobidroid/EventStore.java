/*
 * Wraps a single writable SQLite handle, opened through SqliteSchemaHelper, and reads and writes
 * its three tables. Records go into events with metrics_id NULL, meaning not yet uploaded; an
 * upload adds a head_metrics row, stamps its generated id onto every unsent event with
 * assignMetricsIdToEvents, reads everything back with queryAllMetricsJson, and clearAll then
 * removes stamped events and all headers. The information table holds one row of counters, app
 * key, timestamps and a pending close record, and every update to it has no WHERE clause.
 */
package com.netease.mobidroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The main interface for accessing the database. Offers a variety of operations.
 */
public class EventStore {

    /** The database where data is stored. */
    private SQLiteDatabase database;

    /**
     * Guarded by the EventStore class lock, which both getInstance and deleteDatabase hold.
     */
    private static EventStore instance;

    /**
     * EventStore is a singleton. Don't initialize it directly using a constructor. Use
     * EventStore#getInstance to create an instance of the class.
     *
     * @param context The context of the calling Activity. Used to get access to the app's database.
     */
    private EventStore(Context context) {
        // Opening for write runs SqliteSchemaHelper.onCreate on a new file, creating the tables
        // and the single information row the other methods read.
        SqliteSchemaHelper openHelper = new SqliteSchemaHelper(context);
        database = openHelper.getWritableDatabase();
    }

    /**
     * Gets an instance of the EventStore singleton. Use it to access the database.
     *
     * @param context The context of the calling Activity. Used to get access to the app's database.
     * @return The EventStore singleton.
     */
    public static synchronized EventStore getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored until deleteDatabase
        // clears the instance.
        if (instance == null) {
            instance = new EventStore(context);
        }

        return instance;
    }

    boolean insertEvent(String jsonStr) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("json_str", jsonStr);
        // SQLiteDatabase.insert returns -1 on failure, which becomes false; metrics_id is left
        // NULL, so the row counts as unsent.
        return database.insert("events", null, contentValues) != -1;
    }

    long insertHeadMetrics(String jsonStr, long uploadNum) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("json_str", jsonStr);
        contentValues.put("upload_num", uploadNum);
        // Returns the new autoincrement metrics_id, or -1 on failure, for use with
        // assignMetricsIdToEvents.
        return database.insert("head_metrics", null, contentValues);
    }

    boolean assignMetricsIdToEvents(long metricsId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("metrics_id", metricsId);
        // update returns the number of changed rows, so this is true even when no event was
        // unsent; with three unsent events, all three get the given id.
        return (database.update("events", contentValues, "metrics_id is NULL", null) >= 0);
    }

    long countUnsentEvents() {
        String countSql = "select count(*) from events where metrics_id is NULL";
        Cursor cursor = database.rawQuery(countSql, null);
        long count = 0;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }

            cursor.close();
        }

        return count;
    }

    long nextSessionNum() {
        database.beginTransaction();

        try {
            // The increment and the read share one transaction, so the returned number is the one
            // just written; the row starts at 0, so the first call returns 1. With no row the
            // result stays 0.
            String sessionNumSql = "UPDATE information SET last_session_num = (last_session_num + 1)";
            database.execSQL(sessionNumSql);
            Cursor cursor = database.query("information", new String[] {"last_session_num"}, null, null,
                    null, null, null);
            long sessionNum = 0;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sessionNum = cursor.getLong(0);
                }

                cursor.close();
            }

            database.setTransactionSuccessful();
            return sessionNum;
        } finally {
            database.endTransaction();
        }
    }

    long nextUploadNum() {
        database.beginTransaction();

        try {
            // Same increment and read as nextSessionNum, applied to last_upload_num.
            String uploadNumSql = "UPDATE information SET last_upload_num = (last_upload_num + 1)";
            database.execSQL(uploadNumSql);
            Cursor cursor = database.query("information", new String[] {"last_upload_num"}, null, null,
                    null, null, null);
            long uploadNum = 0;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    uploadNum = cursor.getLong(0);
                }

                cursor.close();
            }

            database.setTransactionSuccessful();
            return uploadNum;
        } finally {
            database.endTransaction();
        }
    }

    boolean updateAppKey(String appKeyValue) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("app_key", appKeyValue);
        // True when at least one information row changed.
        return database.update("information", contentValues, null, null) > 0;
    }

    String queryAppKey() {
        // Stored key
        String key = null;
        Cursor cursor = database.query("information", new String[] {"app_key"}, null, null,
                null, null, null);

        // See if the key exists
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                key = cursor.getString(0);
            }

            // Close up
            cursor.close();
        }

        return key;
    }

    /**
     * Returns the seconds-since-epoch value onCreate wrote when the database was created, or 0
     * when no row is found.
     */
    long getPersistedTime() {
        Cursor cursor = database.query("information", new String[] {"persisted_time"}, null, null,
                null, null, null);
        long persistedTimestamp = 0;

        // See if the time exists
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                persistedTimestamp = cursor.getLong(0);
            }

            // Close up
            cursor.close();
        }

        return persistedTimestamp;
    }

    long getDatabaseSize() {
        // Size in bytes of the main database file on disk, not a row count.
        return new File(database.getPath()).length();
    }

    long getEventCount() {
        // Counts every event row, including those already assigned to a header.
        return DatabaseUtils.queryNumEntries(database, "events");
    }

    boolean updateLastSessionStart(long timestamp) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("last_session_start", timestamp);
        return database.update("information", contentValues, null, null) > 0;
    }

    long getLastSessionStart() {
        Cursor cursor = database.query("information", new String[] {"last_session_start"}, null, null,
                null, null, null);
        long lastStartedSession = 0;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lastStartedSession = cursor.getLong(0);
            }

            cursor.close();
        }

        return lastStartedSession;
    }

    boolean updateLastCloseEventJson(String jsonStr) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("last_close_event_json", jsonStr);
        return database.update("information", contentValues, null, null) > 0;
    }

    /**
     * Reads the stored close record and then writes NULL over it, so each stored value is returned
     * once and a second call returns null.
     */
    String popLastCloseEventJson() {
        String lastCloseEventJson = null;
        Cursor cursor = database.query("information", new String[] {"last_close_event_json"}, null,
                null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lastCloseEventJson = cursor.getString(0);
            }

            cursor.close();
        }

        updateLastCloseEventJson(null);
        return lastCloseEventJson;
    }

    String queryAllMetricsJson() {
        // Tags header rows 0 and event rows 1, then sorts by metrics_id and tag, so each header is
        // followed by the events stamped with its id; SQLite sorts NULL first, so unsent events
        // come before every header. For example, header 5 with events A and B yields header 5, A,
        // B, and since each record ends in a newline the result has one record per line.
        Cursor cursor = database.rawQuery(
            "SELECT * FROM (SELECT h.json_str As 'json', h.metrics_id as 'id', 0 " +
                "FROM head_metrics h UNION ALL " +
                "SELECT e.json_str as 'json', e.metrics_id as 'id', 1 FROM events e) " +
                "ORDER BY 2, 3", null
        );
        StringBuilder stringBuilder = new StringBuilder();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    stringBuilder.append(cursor.getString(0));
                } while (cursor.moveToNext());
            }

            // Close up
            cursor.close();
        }

        return stringBuilder.toString();
    }

    /**
     * These three let a caller group several store calls; commitTransaction only marks success,
     * and endTransaction must still follow to commit, or to roll back when success was never
     * marked.
     */
    void beginTransaction() {
        database.beginTransaction();
    }

    void commitTransaction() {
        database.setTransactionSuccessful();
    }

    void endTransaction() {
        database.endTransaction();
    }

    boolean clearAll() {
        database.beginTransaction();

        try {
            // Only stamped events are deleted, so events recorded after the last
            // assignMetricsIdToEvents survive; both deletes commit together or not at all.
            database.delete("events", "metrics_id IS NOT NULL", null);
            database.delete("head_metrics", null, null);
            database.setTransactionSuccessful();
            return true;
        } finally {
            database.endTransaction();
        }
    }

    boolean deleteDatabase(Context context) {
        synchronized (EventStore.class) {
            // Clearing the instance first makes the next getInstance reopen a fresh database; the
            // open handle is closed before its file is deleted.
            instance = null;
            database.close();
            // Returns whether the platform removed the database file.
            return context.deleteDatabase(TrackerConstants.databaseFileName);
        }
    }
}
