package com.netease.mobidroid;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * DATracker performs asynchronous tracking and recording of custom events and user sessions.
 */
public final class DATracker {
    // The internal handler that processes the tracker's messages on the background thread
    private Handler handler;

    // Lazy singleton
    private static DATracker instance = null;


    /**
     * One background-priority thread is started when the class loads and shared by every handler;
     * its looper runs all session and event work off the caller's thread.
     */
    private static final HandlerThread handlerThread =
            createHandlerThread(SessionHandler.class.getSimpleName());

    private DATracker(final Context context, final String appKey, final String appVersion,
            final String appChannel) {
        // With a null context or an empty app key no handler is created, so every later public
        // call on this instance dereferences a null handler.
        if (context != null && appKey != null && appKey.length() != 0) {
            this.handler = new SessionHandler(context, appKey, appVersion, appChannel, handlerThread.getLooper());
            // MSG_INIT is queued first, so the session handler sees it before any message sent
            // through the public methods.
            this.handler.sendMessage(handler.obtainMessage(SessionHandler.MSG_INIT));
        }
    }

    static HandlerThread createHandlerThread(String handlerThreadName) {
        final HandlerThread handlerThread =
                new HandlerThread(handlerThreadName, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        return handlerThread;
    }

    private void sendSessionStart() {
        handler.sendMessage(handler.obtainMessage(SessionHandler.MSG_OPEN_SESSION));

    }

    /**
     * Get the singleton of mobidroid tracker object, creating it on the first call.
     */
    public static synchronized DATracker enableTracker(final Activity activity, String appKey, String appVersion,
                                                               String appChannel) {
        // Only a call with a non-null activity creates the instance, and only while there is none
        // with a handler; later calls return it unchanged and ignore their new key, version and
        // channel.
        if ((instance == null || instance.handler == null) && activity != null) {
            // The application context is kept rather than the activity, so the background handler
            // does not hold the activity alive.
            instance = new DATracker(activity.getApplicationContext(), appKey,
                                            appVersion, appChannel);
        }
        return instance;
    }

    /**
     * Get the singleton of mobidroid tracker object.
     *
     * @return the singleton if DATracker.enableTracker has been called,
     *         null otherwise.
     */
    public static synchronized DATracker getInstance() {
        // log an error if not enabled
        if (instance == null) {
            // Returns null after logging; callers must check before using the result.
            Log.e(DATracker.class.getSimpleName(),
                        "DATracker is not enabled, please call enableTracker first");
        }
        return instance;
    }

    /**
     * Requests an upload of the stored data.
     */
    protected void sendUploadRequest() {
        handler.sendMessage(handler.obtainMessage(SessionHandler.MSG_UPLOAD));
    }

    /**
     * End the session due to application shutting down.
     */
    public void close() {
        // Messages run in the order sent on one looper, so events tracked before close are handled
        // before it.
        handler.sendMessage(handler.obtainMessage(SessionHandler.MSG_CLOSE_SESSION));
    }

    /**
     * Check if the session should be restarted.
     */
    public void resume() {
        handler.sendMessage(handler.obtainMessage(SessionHandler.MSG_RESUME_SESSION));
    }

    /**
     * Start tracking an event occurrence without additional user-defined attributes.
     *
     * @param eventId the event to track.
     */
    public void trackEvent(String eventId) {
        trackEvent(eventId, null);
    }

    /**
     * Track an event occurrence with optional user-defined attributes.
     *
     * @param eventId
     *            A String identifying the event.
     * @param hashMap
     *            A Map of Strings containing custom attributes
     *            or null.
     */
    public void trackEvent(String eventId, Map hashMap) {
        // Verify the event ID first.
        if (eventId == null || eventId.length() == 0) {
            Log.d(DATracker.class.getName(),
                        "Invalid event id");
            return;
        } else {
            // The event is queued as MSG_LOG_EVENT with the raw map; the map is read later on the
            // background thread, so changes made after this call may show up.
            handler.sendMessage(handler.obtainMessage(SessionHandler.MSG_LOG_EVENT,
                new KeyValuePair(eventId, hashMap)));
            return;
        }
    }

    /**
     * Track an exception occurrence without additional user-defined attributes.
     * @param e Exception to be tracked.
     */
    public void trackException(Exception e) {
        Map hashMap = new HashMap();
        hashMap.put("name", e.toString());
        // getLocalizedMessage can return null; the event formatter then writes the text null for
        // this attribute.
        hashMap.put("reason", e.getLocalizedMessage());
        trackEvent("Exception", hashMap);
    }

    /**
     * Track an exception occurrence with callstack information but without additional user-defined attributes.
     * @param e Exception to be tracked.
     */
    public void trackExceptionWithCallstack(Exception e) {
        Map hashMap = new HashMap();
        hashMap.put("name", e.toString());
        hashMap.put("reason", e.getLocalizedMessage());

        final StringWriter writer = new StringWriter();
        // Auto-flush is on, but the explicit flushes below still run before the text is read.
        final PrintWriter printWriter = new PrintWriter(writer, true);
        e.printStackTrace(printWriter);

        printWriter.flush();
        writer.flush();
        String callstack = writer.toString();

        hashMap.put("callstack", callstack);
        trackEvent("Exception", hashMap);
    }
}
