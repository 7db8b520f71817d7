/*
 * Shared by the ad stand-ins of stubs/sdk: the plain placeholder screen that an ad or a video
 * "shows" (a dialog naming the ad, with a Close button), and the main-thread hand-off by which an
 * ad SDK reports a load to the code's listener after the load call has returned.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdScreen {
    private AdScreen() {
    }

    /** Runs the runnable on the main thread after the current call has returned. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Opens the placeholder for the ad named by text on the activity's UI thread; onShown runs once
     * it is up, onClosed when it is closed (Close button, Back or dismiss). Either may be null.
     */
    public static void show(final Activity activity, final String text, final Runnable onShown,
            final Runnable onClosed) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity);
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setBackgroundColor(Color.rgb(40, 60, 120));
                TextView label = new TextView(activity);
                label.setText(text);
                label.setTextColor(Color.WHITE);
                layout.addView(label);
                Button close = new Button(activity);
                close.setText("Close");
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                layout.addView(close);
                dialog.setContentView(layout);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        SdkRecord.add("closed", text);
                        if (onClosed != null) {
                            onClosed.run();
                        }
                    }
                });
                dialog.show();
                SdkRecord.add("shown", text);
                if (onShown != null) {
                    onShown.run();
                }
            }
        });
    }
}
