/*
 * Shows a splash screen with a two-part styled welcome text, loads settings and runs startup work
 * on a background task, then moves on to MainActivity. onCreate starts InitTask, and its
 * onPostExecute reads the auto-update flag that Y3Application.updateSettings filled in. It then
 * either goes through startUpdateTask or goes straight to showMainActivity. On Wi-Fi the update
 * dialog is shown and the main screen opens only when that dialog is dismissed; otherwise the main
 * screen opens after a 1.5 second delay.
 */
package com.netease.y3;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class WelcomeActivity extends SherlockFragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views built from here on.
        setTheme(R.style.Theme_Y3);
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        
        // setText looks up the welcome_word view, so it can only run after the layout is set.
        setText();

        // Settings and startup work run off the main thread; navigation happens later, in
        // onPostExecute.
        new InitTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.i("WelcomeActivity onResume.");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debug.i("WelcomeActivity onPause.");
    }

    /**
     * Only an active, connected Wi-Fi network leads to the update dialog; mobile data or no
     * network takes the local path.
     */
    private void startUpdateTask() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            showUpdateDialog();
        } else {
            Debug.i("Can't connect to NetWork, Working locally");
            // The delay keeps the splash visible for 1.5 seconds before the main screen replaces
            // it.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    showMainActivity();
                }
            }, 1500);
        }
    }

    /**
     * Finishing after starting MainActivity keeps the back button from returning to the splash.
     */
    public void showMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Splits the welcome string after its fourth character onto two lines: the first four
     * characters get monospace and the small style, the rest get the big style. Example: a
     * 10-character string becomes 4 chars, a newline and 6 chars (length 11), so the big span
     * covers indexes 4 to 11, including the newline. The string needs at least four characters or
     * substring throws.
     */
    void setText() {
        TextView mTextView = (TextView) findViewById(R.id.welcome_word);
        String mWelcomeWord = getResources().getString(R.string.welcome);
        SpannableString mspan = new SpannableString(mWelcomeWord.substring(0,
                4) + "\n" + mWelcomeWord.substring(4, mWelcomeWord.length()));

        // set font style
        TypefaceSpan mTypefaceSpan = new TypefaceSpan("monospace");
        mspan.setSpan(mTypefaceSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // set Font property
        TextAppearanceSpan mAppearanceSpan = new TextAppearanceSpan(this,
                R.style.welcomeword_small);
        mspan.setSpan(mAppearanceSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mAppearanceSpan = new TextAppearanceSpan(this, R.style.welcomeword_big);
        mspan.setSpan(mAppearanceSpan, 4, mspan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView.setText(mspan);
    }

    /**
     * Removes any earlier dialog under the same tag so repeated calls don't stack two copies, and
     * puts the transaction on the back stack.
     */
    public void showUpdateDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_update");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        UpdateTaskFragment newFragment = UpdateTaskFragment.newInstance(null);
        // On dismiss the main screen opens and the auto-update key is saved as 0, so the next
        // updateSettings reads 0 and startup skips the update check.
        newFragment.setUpdateListener(new UpdateTaskFragment.UpdateListener() {
            @Override
            public void onDismiss() {
                showMainActivity();
                Func.saveState(getApplicationContext(), Config.KEY_AUTO_UPDATE, 0);
            }
        });
        newFragment.show(ft, "dialog_update");
    }

    /**
     * updateSettings runs before the startup task so the static settings are loaded by the time
     * onPostExecute reads APP_AUTO_UPDATE.
     */
    class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Y3Application.updateSettings(WelcomeActivity.this);
            com.netease.y3.InitTask.run(WelcomeActivity.this);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // 1 is the default when the key is unset, so a first launch goes through the network
            // check.
            if (Y3Application.APP_AUTO_UPDATE == 1) {
                startUpdateTask();
            } else {
                showMainActivity();
            }
        }
    }

}
