package com.telvinix;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Full-screen spinner shown while work runs; closed from anywhere through the static close().
 */
public class WaitActivity extends Activity {

    /**
     * Holds the latest instance so close() can finish it without a reference.
     */
    private static WaitActivity sThis;

    /**
     * Set by a close() that came before the screen was created, so that the screen then closes.
     */
    private static boolean sClosePending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sThis = this;
        if (sClosePending) {
            sClosePending = false;
            close();
        }

        LinearLayout linearLayoutMain = new LinearLayout(this);
        linearLayoutMain.setGravity(Gravity.CENTER);
        linearLayoutMain.setOrientation(1);
        setContentView(linearLayoutMain, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        ProgressBar ProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        linearLayoutMain.addView(ProgressBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back cancels the wait; the caller sees RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED);
            close();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Safe to call repeatedly: the reference is cleared, so a second call only marks the next
     * screen to close as soon as it is created.
     */
    public static void close() {
        if (sThis != null) {
            sThis.finish();
            sThis = null;
        } else {
            sClosePending = true;
        }
    }
}
