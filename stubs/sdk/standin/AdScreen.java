/*
 * Shared by the ad stand-ins of stubs/sdk: the plain placeholder screen that an ad or a video
 * "shows" (a dialog naming the ad, with a Close button), the plain placeholder a banner shows, and
 * the main-thread hand-off by which an ad SDK reports a load to the code's listener after the load
 * call has returned.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdScreen {
    private static Dialog sOpen;

    private AdScreen() {
    }

    /** Runs the runnable on the main thread after the current call has returned. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The placeholder a banner ad shows: its name on a coloured strip. */
    public static TextView banner(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(150, 90, 20));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * Opens the placeholder for the ad named by text on the main thread; onShown runs once it is
     * up, onClosed when it is closed (Close button, Back, dismiss or close()). Either may be null.
     */
    public static void show(final Context context, final String text, final Runnable onShown,
            final Runnable onClosed) {
        Runnable open = new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(context);
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setBackgroundColor(Color.rgb(40, 60, 120));
                TextView label = new TextView(context);
                label.setText(text);
                label.setTextColor(Color.WHITE);
                layout.addView(label);
                Button close = new Button(context);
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
                        synchronized (AdScreen.class) {
                            if (sOpen == dialog) {
                                sOpen = null;
                            }
                        }
                        SdkRecord.add("closed", text);
                        if (onClosed != null) {
                            onClosed.run();
                        }
                    }
                });
                dialog.show();
                synchronized (AdScreen.class) {
                    sOpen = dialog;
                }
                SdkRecord.add("shown", text);
                if (onShown != null) {
                    onShown.run();
                }
            }
        };
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(open);
        } else {
            post(open);
        }
    }

    /** Closes the placeholder that is open, if one is; tells whether one was. */
    public static boolean close() {
        Dialog open;
        synchronized (AdScreen.class) {
            open = sOpen;
            sOpen = null;
        }
        if (open == null) {
            return false;
        }
        open.dismiss();
        return true;
    }
}
