/*
 * Runs the tracker's session and upload logic one message at a time on the looper passed to the
 * constructor. handleMessage dispatches each message code to a method, and all of them share the
 * session fields and the EventStore singleton. A close event is not stored as an event at once: it
 * is held aside and is either inserted by the next openSession or dropped by resumeSession when
 * the app returns quickly. upload packs unsent events under a new metrics row and hands the JSON
 * to a WorkerHandler on a shared worker thread, which must later send MSG_CLEAR_UPLOADED or
 * MSG_RESET_UPLOADING to clear the uploading flag. logEvent stores nothing until a session has
 * been opened or resumed.
 */
package com.netease.mobidroid;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class SessionHandler extends Handler {
    public static final int MSG_INIT = 0;
    public static final int MSG_OPEN_SESSION = 1;
    public static final int MSG_CLOSE_SESSION = 2;
    public static final int MSG_UPLOAD = 3;
    public static final int MSG_LOG_EVENT = 4;
    public static final int MSG_RESUME_SESSION = 5;
    public static final int MSG_CLEAR_UPLOADED = 6;
    public static final int MSG_RESET_UPLOADING = 7;

    public static final String TAG = SessionHandler.class.getSimpleName();

    /**
     * One worker thread is created when the class loads and is shared by every SessionHandler
     * instance; each instance builds its own WorkerHandler on its looper.
     */
    private static final HandlerThread workerThread = DATracker.createHandlerThread(WorkerHandler.class.getSimpleName());
    private Context context;
    private String appKey;
    private String appVersion;
    private String channel;
    /**
     * Session state written by the methods below; the values are seconds since the epoch, taken
     * from System.currentTimeMillis() / 1000.
     */
    private String sessionId;
    private long sessionStartTime;
    /**
     * Stays 0 until closeSession or setSessionEndTime sets it, so a resume before any close sees a
     * huge interval and opens a new session.
     */
    private long sessionEndTime;
    private boolean sessionOpened;
    private boolean uploading;

    private Handler workerHandler;

    public SessionHandler(Context context, String apiKey, String appVersion, String channelId, Looper looper) {
        super(looper);
        this.context = context;
        this.appKey = apiKey;
        this.appVersion = appVersion;
        this.channel = channelId;
        sessionOpened = false;
        uploading = false;
        // The worker receives this handler as its first argument, alongside the worker thread's
        // looper.
        workerHandler = new WorkerHandler(this, workerThread.getLooper());
    }

    void init() {
        Log.i(TAG, "Initializing ...");
        // Initialisation only records the app key in the store; session state is untouched.
        EventStore.getInstance(this.context).updateAppKey(appKey);
    }

    void setSessionEndTime(long endTime) {
        sessionEndTime = endTime;
    }

    void logEvent(String key, Map<String, String> segmentation) {
        if (!isSessionOpened()) {
            Log.w(TAG, "Session is not opened, abort");
        } else {
            long currTimestamp = System.currentTimeMillis() / 1000;
            String eventStr = PayloadFormatter.buildEventJson(key, sessionId, currTimestamp, 0, 0, 0, segmentation);
            EventStore.getInstance(context).insertEvent(eventStr);
            Log.d(TAG, "Event is saved to db:\n" + eventStr);
        }
    }

    void setSessionOpened(boolean opened) {
        sessionOpened = opened;
    }

    void openSession() {
        Log.i(TAG, "Begin to open session");
        if (isSessionOpened()) {
            Log.w(TAG, "Session is already opened, abort");
        } else {
            EventStore store = EventStore.getInstance(context);
            // refuse to open a session once the database grows beyond this size
            if (store.getDatabaseSize() > TrackerConstants.maxStoredEvents) {
                Log.e(TAG, "Database is over size, abort open");
                setSessionOpened(false);
            } else {
                // The close event queued by the previous closeSession is moved into the event
                // table before the transaction, so the next upload carries it. If the insert fails
                // it is put back, so a later open retries it.
                String closeEventStr = store.popLastCloseEventJson();
                if (closeEventStr != null) {
                    if (!store.insertEvent(closeEventStr)) {
                        Log.w(TAG, "Failed to save the queued close session event to db, restore it to queue");
                        store.updateLastCloseEventJson(closeEventStr);
                    }
                    Log.d(TAG, "Queued close session event is saved to db");
                }
                // Reading the last start, storing the new one, bumping the session number and
                // inserting the open event commit together; if any step throws or the insert fails,
                // endTransaction runs without a commit and sessionOpened stays false.
                store.beginTransaction();
                try {
                    //get the last session start to compute duration
                    long lastSessionStart = store.getLastSessionStart();

                    //generate open session
                    sessionStartTime = System.currentTimeMillis() / 1000;
                    //update last session start time
                    store.updateLastSessionStart(sessionStartTime);
                    long sessionNum = store.nextSessionNum();
                    sessionId = UUID.randomUUID().toString().toUpperCase();
                    long sessionDuration = 0;
                    // Duration is the gap since the previous session's start, not this session's
                    // length: a last start of 1000 and a new start of 1600 give 600; on the first
                    // session the stored start is 0, so 0 is sent.
                    if (lastSessionStart > 0) {
                        sessionDuration = sessionStartTime - lastSessionStart;
                    }
                    String openSessionStr = PayloadFormatter.buildSessionStartJson(sessionId, sessionStartTime, sessionNum, sessionDuration, 0, 0);
                    Log.d(TAG, "Open session event is generated as: \n" + openSessionStr);
                    if (!store.insertEvent(openSessionStr)) {
                        Log.w(TAG, "Failed to save open session event to db, rollback");
                        return;
                    }
                    //commit
                    store.commitTransaction();
                    setSessionOpened(true);
                    Log.i(TAG, "Finish openning session");
                } finally {
                    store.endTransaction();
                }
            }
        }
    }

    void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    void resumeSession() {
        Log.i(TAG, "Begin to resume session");
        if (isSessionOpened()) {
            Log.w(TAG, "Session is already opened, abort");
        } else {
            // Example: a close at 1000 and a resume at 1045 give an interval of 45, compared
            // against sessionTimeoutSeconds.
            long now = System.currentTimeMillis() / 1000;
            long intervalBetweenCloseAndOpen = now - sessionEndTime;
            // a session closed within the last 60 seconds is reopened instead of starting a new one
            if (intervalBetweenCloseAndOpen <= TrackerConstants.sessionTimeoutSeconds) {
                // Reopening keeps the old sessionId and sessionStartTime, and dropping the queued
                // close event means the short break is never recorded.
                setSessionOpened(true);
                EventStore.getInstance(context).updateLastCloseEventJson(null);
                Log.d(TAG, "Resume decides to reopen the session, queued closed session event is removed.");
            } else {
                Log.d(TAG, "Resume decides to open a new session");
                // openSession has just inserted the previous session's close event and the new
                // open event, so the upload sends them straight away.
                openSession();
                upload();
            }
        }
    }

    void closeSession() {
        Log.i(TAG, "Begin to close session");
        if (!isSessionOpened()) {
            Log.w(TAG, "Session is not opened, abort");
        } else {
            // Recorded so that resumeSession can measure how long the app stayed closed.
            sessionEndTime = System.currentTimeMillis() / 1000;
            String closeSessionStr = PayloadFormatter.buildSessionCloseJson(sessionId, sessionStartTime, sessionEndTime, 0, 0);
            Log.d(TAG, "Close session event is generated as:\n" + closeSessionStr);
            EventStore store = EventStore.getInstance(context);
            // Held aside as the last close event rather than inserted, so that a quick resume can
            // discard it.
            boolean success = store.updateLastCloseEventJson(closeSessionStr);
            if (success) {
                Log.d(TAG, "Close session is queued to db");
                Log.i(TAG, "Finish closing session");
            } else {
                Log.w(TAG, "Failed to close session");
            }
            // The session is marked closed even when queuing the close event failed.
            setSessionOpened(false);
        }
    }

    void upload() {
        Log.i(TAG, "Begin to upload");
        // The flag is set once the upload is handed to the worker and cleared by the worker's
        // MSG_CLEAR_UPLOADED or MSG_RESET_UPLOADING, so a worker that never replies blocks all
        // later uploads.
        if (isUploading()) {
            Log.w(TAG, "Uploading is already in progress, abort");
        } else {
            EventStore store = EventStore.getInstance(context);
            long unmarkedCount = store.countUnsentEvents();
            // With nothing unsent, no metrics row is created and no upload number is taken.
            if (unmarkedCount <= 0) {
                Log.i(TAG, "No marked for uploading events exists, abort");
            } else {
                store.beginTransaction();
                try {
                    boolean success = true;
                    // The upload number, the header row and the event marking are done inside one
                    // transaction, so an early return leaves them uncommitted.
                    long metricsSeq = store.nextUploadNum();
                    Log.d(TAG, "Upload number is increased to " + Long.toString(metricsSeq));
                    long persistedTime = store.getPersistedTime();
                    String headerStr = PayloadFormatter.buildHeaderJson(metricsSeq, persistedTime, System.currentTimeMillis()/1000, appKey, appVersion, channel, context);
                    long metricsId = store.insertHeadMetrics(headerStr, metricsSeq);
                    // insertHeadMetrics signals failure with -1, which skips the event marking and
                    // leads to the rollback below.
                    if (metricsId == -1) {
                        Log.w(TAG, "Failed to save metrics to db");
                        success = false;
                    }
                    Log.d(TAG, "Save metrics to db with metrics id: " + Long.toString(metricsId));
                    if (success) {
                        // Links the unsent events to the new metrics row, which is what later
                        // queries use to group them into this batch.
                        success = store.assignMetricsIdToEvents(metricsId);
                        Log.d(TAG, "Mark events with metrics id " + Long.toString(metricsId));
                    }
                    if (success) {
                        store.commitTransaction();
                    } else {
                        Log.w(TAG, "Failed to prepare uploading, rollback");
                        return;
                    }
                } finally {
                    store.endTransaction();
                }

                // Built after the commit from the store's metrics rows; the payload is read
                // outside the transaction.
                String jsonStr = store.queryAllMetricsJson();
                Log.d(TAG, "Generate json string for uploading:\n" + jsonStr);
                // The worker receives the JSON and the receiver URL as a KeyValuePair.
                boolean success = workerHandler.sendMessage(workerHandler.obtainMessage(0, new KeyValuePair(jsonStr, TrackerConstants.receiverUrl)));
                // If the message cannot be queued, the committed metrics stay in the store and the
                // flag stays false, so a later upload can try again.
                if (!success) {
                    Log.w(TAG, "Failed to launch real uploading, abort");
                } else {
                    setUploading(true);
                    Log.i(TAG, "Finish preparing, launch real uploading ...");
                }
            }
        }
    }

    boolean isSessionOpened() {
        return sessionOpened;
    }

    boolean isUploading() {
        return uploading;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Any Throwable from a handler, including a ClassCastException from a malformed
        // MSG_LOG_EVENT payload, is logged and swallowed so the looper keeps running; the message
        // is not retried.
        try {
            switch (msg.what) {
                case MSG_INIT:
                    init();
                    break;
                case MSG_OPEN_SESSION:
                    openSession();
                    break;
                case MSG_CLOSE_SESSION:
                    closeSession();
                    break;
                case MSG_UPLOAD:
                    upload();
                    break;
                case MSG_LOG_EVENT: {
                    // MSG_LOG_EVENT requires a KeyValuePair whose key is the event name String and
                    // whose value is a Map of String to String.
                    KeyValuePair kv = (KeyValuePair) msg.obj;
                    logEvent((String) kv.key, (Map<String, String>) kv.value);
                    break;
                }
                case MSG_RESUME_SESSION:
                    resumeSession();
                    break;
                case MSG_CLEAR_UPLOADED:{
                    // Deletes the rows just sent; events logged during the upload are kept.
                    EventStore.getInstance(context).clearAll();
                    Log.i(TAG, "Uploaded data is deleted from db");
                    // Clearing the flag lets the next MSG_UPLOAD or resume start a new upload.
                    setUploading(false);
                    break;
                }
                case MSG_RESET_UPLOADING: {
                    // Leaves the stored rows in place, so the next upload includes them again.
                    setUploading(false);
                    break;
                }
                default:
                    // Unknown codes are only logged, with the full class name rather than TAG.
                    Log.i(SessionHandler.class.getName(), "Can't handle this message");
            }
        } catch (Throwable t) {
            Log.e(TAG, "Exception occurs, name: " + t.toString() + " reason: " + t.getLocalizedMessage());
        }
    }
}
