/*
 * onCreate sets mContext, registers the screen with PynooApplication so exit() can finish it, and
 * passes the intent extras to bindParam; onDestroy unregisters it. Subclasses call super.onCreate
 * before setContentView, so bindParam runs before any views exist.
 */
package com.alneren.android.pynoo.controllers.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.alneren.android.pynoo.PynooApplication;
import com.alneren.android.pynoo.utils.SystemUtil;

/**
 * Base of the app's screens: mContext is the activity, the intent's extras reach bindParam before
 * the subclass builds its views, Up finishes, and the main screen can ask for "back twice to exit".
 */
public abstract class YCBaseFragmentActivity extends AppCompatActivity {

    public Context mContext;
    private boolean pressBackToExit;
    private long lastBackTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        PynooApplication.getInstance().addActivity(this);
        // getExtras returns null when the intent has no extras, so bindParam must accept null.
        bindParam(getIntent().getExtras());
    }

    protected abstract void bindParam(Bundle bundle);

    protected void setPressBackToExit(boolean pressBackToExit) {
        this.pressBackToExit = pressBackToExit;
    }

    @Override
    public void onBackPressed() {
        if (!pressBackToExit) {
            super.onBackPressed();
            return;
        }
        long now = System.currentTimeMillis();
        // lastBackTime starts at 0, so the first press always shows the toast. Example: presses at
        // 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms show the toast again and restart the
        // window.
        if (now - lastBackTime > 2000) {
            lastBackTime = now;
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
        } else {
            SystemUtil.exitApp(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen instead of opening a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so exit() no longer sees this screen.
        PynooApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
