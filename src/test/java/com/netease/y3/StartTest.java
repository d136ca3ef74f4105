/*
 * Runs the app's first start, then a second one. The first must show the welcome text, copy the
 * database to the file named under Config.KEY_DB_FILE, record init 1 and Config.Y_DB_VERSION in
 * the default preferences, set Y3Application.DB_FILE to the same absolute path and give DataReader
 * three heroes.
 */
package com.netease.y3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.netease.y3.db.DataReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    final App app = new App();

    @Test
    public void firstStartInstallsTheDatabaseAndSecondKeepsIt() {
        WelcomeActivity welcome = app.launch();
        TextView word = (TextView) welcome.findViewById(R.id.welcome_word);
        assertEquals("欢迎使用\nY3游戏助手", word.getText().toString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        File db = new File(prefs.getString(Config.KEY_DB_FILE, null));
        assertTrue(db.isFile());
        assertEquals(1, prefs.getInt(Config.KEY_INIT, 0));
        assertEquals(Config.Y_DB_VERSION, prefs.getInt(Config.KEY_DB_VERSION, 0));
        assertEquals(db.getAbsolutePath(), Y3Application.DB_FILE);
        DataReader reader = DataReader.getReader(welcome);
        assertEquals(3, reader.getAllHeros().size());
        reader.close();

        // After 1500 ms of waiting, the welcome screen must have moved on to MainActivity.
        app.wait(1500);
        app.next(welcome, MainActivity.class);

        // Stamping the file with 1000 ms means a rewrite on the second start would change its
        // modification time. An unchanged stamp therefore shows that the database was kept.
        db.setLastModified(1000L);
        app.toMain();
        assertEquals(1000L, db.lastModified());
    }
}
