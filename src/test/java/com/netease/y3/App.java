package com.netease.y3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Drives the app as a user does: started from the launcher, then from screen to screen. The
 * app's AsyncTasks run on a paused executor so each step can wait until they are all done.
 */
public class App {
    /**
     * Tasks queued here run only when runAll is called.
     */
    final PausedExecutorService tasks = new PausedExecutorService();
    static StubServer stub;
    static File folder;

    /** The stand-in update server and collector, on the port the JVM's proxy settings name. */
    public static StubServer stub() throws IOException {
        // The folder and the server are static, so they outlive each App and each test. stopStub
        // followed by stub() starts a new server on the same folder.
        if (folder == null)
            folder = Files.createTempDirectory("stub").toFile();
        // The port comes from the http.proxyPort system property, so the app's HTTP requests reach
        // the stub as their proxy.
        if (stub == null)
            stub = new StubServer(Integer.getInteger("http.proxyPort"), folder);
        return stub;
    }

    public static void stopStub() {
        stub.stop();
        stub = null;
    }

    public App() {
        // From here on, every AsyncTask the app executes goes to this executor.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    /** Runs the queued AsyncTasks and main-looper work until nothing is left. */
    public void settle() {
        // Results posted to the main looper may start new tasks. So this repeats until a round of
        // runAll ran none.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void wait(int millis) {
        // idleFor moves the clock forward, so delayed posts due within millis run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Starts WelcomeActivity from the launcher and returns it once its start-up work is done. */
    public WelcomeActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        settle();
        return welcome;
    }

    /** Starts the activity the given one asked for last, as the system would. */
    public <T extends Activity> T next(Activity from, Class<T> expected) {
        return started(from, expected, -1).get();
    }

    /**
     * As next, but runs only the given number of rounds of AsyncTasks, or all for -1, and hands
     * back the controller, so that a test can recreate or leave the screen.
     */
    public <T extends Activity> ActivityController<T> started(Activity from, Class<T> expected, int rounds) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // This also fails when nothing was started and the intent is null.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        if (rounds < 0)
            settle();
        // With 0 rounds every query is left pending, so a test can leave the screen first.
        for (int i = 0; i < rounds; i++) {
            tasks.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    /** From the launcher to the main screen, through the welcome screen's delay. */
    public MainActivity toMain() {
        WelcomeActivity welcome = launch();
        // 1500 ms has to cover the welcome screen's delay before MainActivity is started.
        wait(1500);
        return next(welcome, MainActivity.class);
    }
}
