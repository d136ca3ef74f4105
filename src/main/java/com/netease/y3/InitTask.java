package com.netease.y3;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import utils.FileUtil;

/**
 * Start-up work run by WelcomeActivity after the settings are loaded: installs the bundled
 * database on the first run, or when Config.Y_DB_VERSION is above the stored DB_VERSION.
 */
public class InitTask {

	public static void run(Context context) {
		// The copy is skipped only when already initialised and the bundled database is not newer.
		// Otherwise the installed file is overwritten.
		if (Y3Application.APP_INIT == 1 && Config.Y_DB_VERSION <= Y3Application.DB_VERSION) {
			return;
		}
		File db = context.getDatabasePath(Config.Y_DB_NAME);
		try {
			db.getParentFile().mkdirs();
			FileUtil.writeStreamToFile(context.getAssets().open(Config.Y_DB_NAME), db);
		} catch (IOException e) {
			e.printStackTrace();
			// No state is saved on failure, so the next start tries the copy again.
			return;
		}
		Func.saveState(context, Config.KEY_DB_FILE, db.getAbsolutePath());
		Func.saveState(context, Config.KEY_DB_VERSION, Config.Y_DB_VERSION);
		// KEY_INIT is written last. If the process ends before this line, the next start copies
		// the database again.
		Func.saveState(context, Config.KEY_INIT, 1);
		Y3Application.updateSettings(context);
		Debug.i("InitTask installed " + Config.Y_DB_NAME + " to " + db.getAbsolutePath());
	}
}
