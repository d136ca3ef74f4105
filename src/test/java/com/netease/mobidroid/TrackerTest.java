package com.netease.mobidroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;

import com.netease.y3.App;
import com.netease.y3.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    final Context context = RuntimeEnvironment.getApplication();
    EventStore store;
    File receiver;

    /** Waits until the tracker's session thread and its upload worker have done all their work. */
    static void drain() {
        HandlerThread session = ReflectionHelpers.getStaticField(DATracker.class, "handlerThread");
        HandlerThread worker = ReflectionHelpers.getStaticField(SessionHandler.class, "workerThread");
        shadowOf(session.getLooper()).idle();
        shadowOf(worker.getLooper()).idle();
        shadowOf(session.getLooper()).idle();
    }

    @Before
    public void freshTracker() throws IOException {
        drain();
        ReflectionHelpers.setStaticField(DATracker.class, "instance", null);
        EventStore old = ReflectionHelpers.getStaticField(EventStore.class, "instance");
        if (old != null)
            ((SQLiteDatabase) ReflectionHelpers.getField(old, "database")).close();
        ReflectionHelpers.setStaticField(EventStore.class, "instance", null);
        context.deleteDatabase(TrackerConstants.databaseFileName);
        store = EventStore.getInstance(context);
        receiver = new File(App.stub().getFolder(), "receiver");
        receiver.delete();
    }

    DATracker tracker() {
        return DATracker.enableTracker(Robolectric.buildActivity(Activity.class).get(), "key", "1.0", "channel");
    }

    String received() throws IOException {
        return new String(Files.readAllBytes(receiver.toPath()), "UTF-8");
    }

    @Test
    public void theMainScreenOpensASessionAndUploadsIt() throws IOException {
        new App().toMain();
        drain();
        String sent = received();
        assertTrue(sent, sent.startsWith("{\"dataType\":\"h\",\"uploadNum\":1,"));
        assertTrue(sent, sent.contains("\"appKey\":\"" + Config.Y_STAT_CODE + "\",\"appVersion\":\"" + Config.Y_STAT_VERSION
                + "\",\"appChannel\":\"" + Config.Y_CHANNEL + "\""));
        assertTrue(sent, sent.contains("\n{\"dataType\":\"s\",\"sessionUuid\":"));
        assertEquals(0, store.getEventCount());
    }

    @Test
    public void eventsAreStoredOnlyWhileASessionIsOpen() {
        DATracker tracker = tracker();
        tracker.trackEvent("early");
        drain();
        assertEquals(0, store.getEventCount());

        tracker.resume();
        drain();
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("say", "it's a \"quote\"\nline");
        tracker.trackEvent("tap", attributes);
        tracker.trackEvent("");
        tracker.trackException(new IOException("disk full"));
        tracker.trackExceptionWithCallstack(new IllegalStateException("bad"));
        drain();
        assertEquals(3, store.getEventCount());
        String json = store.queryAllMetricsJson();
        assertTrue(json, json.contains("\"eventId\":\"tap\""));
        assertTrue(json, json.contains("\"attributes\":{\"say\":\"it\\u0027s a \\\"quote\\\"\\nline\"}"));
        assertTrue(json, json.contains("\"name\":\"java.io.IOException: disk full\""));
        assertTrue(json, json.contains("\"reason\":\"disk full\""));
        assertTrue(json, json.contains("\"callstack\":\"java.lang.IllegalStateException: bad\\n\\tat "));
    }

    @Test
    public void theNetworkTypeNeedsTheNetworkStatePermission() {
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.requestedPermissions = new String[] {"android.permission.ACCESS_WIFI_STATE"};
        assertNull(DeviceInfo.getNetworkType(context));
        info.requestedPermissions = new String[] {"android.permission.ACCESS_NETWORK_STATE"};
        assertNotNull(DeviceInfo.getNetworkType(context));
    }

    @Test
    public void aFailedUploadKeepsTheRowsAndTheNextUploadSendsThem() throws IOException {
        DATracker tracker = tracker();
        App.stopStub();
        tracker.resume();
        drain();
        assertEquals(1, store.getEventCount());

        App.stub();
        tracker.trackEvent("retry");
        tracker.sendUploadRequest();
        drain();
        String sent = received();
        assertTrue(sent, sent.contains("\"dataType\":\"s\""));
        assertTrue(sent, sent.contains("\"eventId\":\"retry\""));
        assertEquals(0, store.getEventCount());
    }

    @Test
    public void theQueuedCloseRecordIsWrittenBeforeTheNextSessionStarts() throws IOException {
        DATracker tracker = tracker();
        tracker.resume();
        drain();
        receiver.delete();
        tracker.close();
        drain();
        assertEquals(0, store.getEventCount());

        SessionHandler session = ReflectionHelpers.getField(tracker, "handler");
        session.setSessionEndTime(System.currentTimeMillis() / 1000 - 61);
        tracker.resume();
        drain();
        String sent = received();
        int close = sent.indexOf("{\"dataType\":\"c\"");
        assertTrue(sent, close > 0 && close < sent.indexOf("{\"dataType\":\"s\""));
    }
}
