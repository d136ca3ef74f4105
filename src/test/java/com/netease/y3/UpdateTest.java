/*
 * Drives the update check end to end. Each test writes the version answer to app/data.txt and a
 * zip package into the served folder, fakes WiFi, opens the check from the welcome screen or from
 * MoreFragment's list, waits for its threads and reads the dialog tagged dialog_update. A database
 * package must replace the data and its avatars, and an APK package must reach the installer. A
 * same-version answer, a non-answer or no WiFi must close the dialog without downloading.
 */
package com.netease.y3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import utils.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    final App app = new App();
    final Context context = RuntimeEnvironment.getApplication();
    File served;

    @Before
    public void serve() throws IOException {
        // Runs before each test so that answer and pack can write straight into the folder; mkdirs
        // leaves an existing folder as it is.
        served = new File(App.stub().getFolder(), "app");
        served.mkdirs();
    }

    /**
     * In these tests a first field of 1 led to a database update and 2 to an APK install. The
     * second field is the version, followed by the package URL and an optional size shown in the
     * dialog title.
     */
    void answer(String versionInfo) throws IOException {
        Files.write(new File(served, "data.txt").toPath(), versionInfo.getBytes("UTF-8"));
    }

    /** Writes a package of the given entries, each a file's bytes, at app/NAME on the stand-in. */
    void pack(String name, Object... entries) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(served, name)))) {
            // Entries alternate a String name and its byte[] content, so an odd count fails with
            // an index error after the last name.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                zip.write((byte[]) entries[i + 1]);
            }
        }
    }

    /**
     * Makes the active network a connected WiFi one through Robolectric's ConnectivityManager
     * shadow. Without it, the check only suggests WiFi and starts no thread.
     */
    void wifi() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static UpdateTaskFragment dialog(FragmentActivity activity) {
        return (UpdateTaskFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_update");
    }

    static String title(UpdateTaskFragment dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.dialog_title)).getText().toString();
    }

    /**
     * Opens the third tab and clicks the first row of MoreFragment's list, then joins the check
     * thread, which is null off WiFi. Only then does it settle, so that the result the thread
     * posts is applied before the title is read.
     */
    UpdateTaskFragment checkFromMore(MainActivity main) throws InterruptedException {
        main.getSupportActionBar().setSelectedNavigationItem(2);
        app.settle();
        shadowOf(MainScreenTest.list(main, "MoreFragment")).performItemClick(0);
        app.settle();
        UpdateTaskFragment dialog = dialog(main);
        if (dialog.mUpdateThread != null)
            dialog.mUpdateThread.join();
        app.settle();
        return dialog;
    }

    /**
     * Confirming starts mDownloadThread. Joining it and settling lets the download, the unpacking
     * and any follow-up screen finish before the test looks.
     */
    void confirm(UpdateTaskFragment dialog) throws InterruptedException {
        dialog.getView().findViewById(R.id.dialog_confirm).performClick();
        dialog.mDownloadThread.join();
        app.settle();
    }

    @Test
    public void aNewerDatabaseFromTheWelcomeScreenReplacesTheDatabase() throws Exception {
        // Builds a newer database from the bundled one: row 4 copies hero 1's columns but takes
        // its own name and the picture name h4.
        File db = File.createTempFile("data", ".db");
        FileUtil.writeStreamToFile(context.getAssets().open(Config.Y_DB_NAME), db);
        SQLiteDatabase newData = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        newData.execSQL("INSERT INTO unit SELECT 4, '新英雄', personal_spell_id, personal_spell_type, 'h4', control_ability,"
                + " attack_ability, mana_damage, defence_ability, assist_ability, spell_id0, spell_id1, spell_id2, spell_id3,"
                + " primary_item_id1, primary_item_id2, primary_item_id3, primary_item_id4, primary_item_id5,"
                + " primary_item_id6, discription, hero_introduction, property_tag, characteristic_description,"
                + " is_suitable_for_novice FROM unit WHERE id = 1");
        newData.close();
        // The package holds the new data.db and an avatar for h4 that reuses h1's picture bytes,
        // so the hero's detail screen has a picture to load.
        pack("db.zip", "data.db", Files.readAllBytes(db.toPath()), "assets/avator/h4.jpg",
                context.getAssets().open("avator/h1.jpg").readAllBytes());
        answer("1,4,http://updates.example/app/db.zip,2KB");
        wifi();

        WelcomeActivity welcome = app.launch();
        UpdateTaskFragment dialog = dialog(welcome);
        dialog.mUpdateThread.join();
        app.settle();
        assertEquals("有新版本（更新大小：2KB），是否更新？", title(dialog));
        confirm(dialog);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals(4, prefs.getInt(Config.KEY_DB_VERSION, 0));
        assertEquals(0, prefs.getInt(Config.KEY_AUTO_UPDATE, 1));
        // The avatar is unpacked into the external files folder when that is writable, and into
        // the internal one otherwise.
        File assets = Func.isExternalStorageWritable() ? context.getExternalFilesDir(null) : context.getFilesDir();
        assertTrue(new File(assets, "avator/h4.jpg").isFile());
        MainActivity main = app.next(welcome, MainActivity.class);
        ListAdapter heroes = MainScreenTest.list(main, "HeroListFragment").getAdapter();
        assertEquals(4, heroes.getCount());
        assertEquals("新英雄", heroes.getItem(3));
        shadowOf(MainScreenTest.list(main, "HeroListFragment")).performItemClick(3);
        HeroDetailActivity hero = app.next(main, HeroDetailActivity.class);
        assertNotNull(((ImageView) hero.findViewById(R.id.hero_pic)).getDrawable());

        WelcomeActivity again = app.launch();
        app.next(again, MainActivity.class);
    }

    @Test
    public void anApkPackageFromMoreGoesToTheInstaller() throws Exception {
        // Two bytes are enough here, because the test only follows the file as far as the
        // installer intent.
        pack("apk.zip", "y3.apk", new byte[] {'P', 'K'});
        answer("2,3,http://updates.example/app/apk.zip");
        MainActivity main = app.toMain();
        wifi();
        UpdateTaskFragment dialog = checkFromMore(main);
        assertEquals("有新版本，是否更新？", title(dialog));
        confirm(dialog);

        // The download ends by asking the platform to open y3.apk as a package archive, and the
        // dialog is gone afterwards.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/y3.apk"));
        assertNull(dialog(main));
    }

    @Test
    public void theSameVersionOrAnotherAnswerNeedsNoUpdate() throws Exception {
        MainActivity main = app.toMain();
        wifi();
        // Both version 3 and a body that isn't comma-separated must give the no-update title.
        for (String answer : new String[] {"1,3,http://updates.example/app/none.zip", "<html>busy</html>"}) {
            answer(answer);
            UpdateTaskFragment dialog = checkFromMore(main);
            assertEquals(context.getString(R.string.no_need_to_update), title(dialog));
            // After a further 1000 ms, the dialog must have dismissed itself.
            app.wait(1000);
            assertNull(dialog(main));
        }
    }

    @Test
    public void offWifiTheDialogOnlySuggestsWifi() throws Exception {
        MainActivity main = app.toMain();
        UpdateTaskFragment dialog = checkFromMore(main);
        assertNull(dialog.mUpdateThread);
        assertEquals(context.getString(R.string.update_suggestion), title(dialog));
        app.wait(1000);
        assertNull(dialog(main));
    }
}
