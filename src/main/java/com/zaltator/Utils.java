/*
 * Helpers for the SDK: a connectivity check, a permission check, the current time in milliseconds,
 * the app-private "zaltator" directory, the shared preferences file, cancelling the SDK's
 * status-bar notification, and caching app icons as PNG files. Icon caching runs from
 * saveSharingAppsIcons through saveDrawableToPNGFile to drawableToBitmap, and writes one
 * "<package>.png" per app. getAppIconUriAsString later reads those files back under the same
 * naming rule. Files are written only into getZaltatorDir, and this class never creates that
 * directory.
 */
package com.zaltator;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Time;

import com.zaltator.components.GcmBroadcastReceiver;
import com.zaltator.managers.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class Utils {
    private static final String PREF_FILE_NAME = "zaltator_prefs";
    private static final String ZALTATOR_DIR_NAME = "zaltator";

    /**
     * The result is true only when there is an active network and it reports connected. With no
     * active network, getActiveNetworkInfo returns null and the result is false. "connectivity" is
     * the value of Context.CONNECTIVITY_SERVICE.
     */
    public static boolean checkNetworkAvailable(Context context) {
        ConnectivityManager mConnection = (ConnectivityManager) context.getSystemService("connectivity");
        boolean connected = false;
        NetworkInfo networkInfo = mConnection.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            connected = true;
        }
        return connected;
    }

    public static boolean checkPermission(Context context, String permission) {
        // This also passes when the caller is this app itself, not only for an IPC caller.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A BitmapDrawable hands back the bitmap it already holds. Any other drawable is rendered at
     * its intrinsic size, so a 48x48 vector gives a 48x48 ARGB bitmap. A drawable with no
     * intrinsic size reports -1, and createBitmap throws for that; saveDrawableToPNGFile catches
     * the exception.
     */
    public static Bitmap drawableToBitmap(Drawable d) {
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would draw into an empty rectangle. This call changes the
        // bounds of the drawable that was passed in.
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }

    public static String getAppIconUriAsString(Context context, String packageName) {
        // Mirrors the file name used by saveDrawableToPNGFile: "<package>.png" in the zaltator
        // directory.
        File file = new File(getZaltatorDir(context), String.valueOf(packageName) + ".png");
        // Returns a file: URI for an icon saved earlier, or null if that package's icon was never
        // written.
        if (file.exists()) {
            return file.toURI().toString();
        }
        return null;
    }

    public static int getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    public static long getCurrentTime() {
        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        return now.toMillis(false);
    }

    public static File getZaltatorDir(Context context) {
        return new File(context.getFilesDir(), ZALTATOR_DIR_NAME);
    }

    /**
     * Mode 0 is MODE_PRIVATE. Going through the application context means the preferences never
     * hold a reference to an activity.
     */
    public static SharedPreferences getZaltatorPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_FILE_NAME, 0);
    }

    /**
     * Cancels only the notification whose id is GcmBroadcastReceiver.NOTIFICATION_ID; other
     * notifications from this app stay.
     */
    public static void removeBarNotifications(Context context) {
        ((NotificationManager) context.getSystemService("notification")).cancel(GcmBroadcastReceiver.NOTIFICATION_ID);
    }

    /**
     * Any exception, including a missing zaltator directory or a drawable with no intrinsic size,
     * is logged and gives false. The finally block closes the stream on every path, and a failure
     * while closing is only logged, so it does not change the returned value.
     */
    public static boolean saveDrawableToPNGFile(Context context, Drawable drawable, String fileName) {
        FileOutputStream fos = null;
        try {
            Bitmap icon = drawableToBitmap(drawable);
            // An icon already saved for the same name is overwritten.
            File backup = new File(getZaltatorDir(context), String.valueOf(fileName) + ".png");
            fos = new FileOutputStream(backup);
            // PNG is lossless, so the quality value of 100 has no effect.
            icon.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return true;
        } catch (Exception e) {
            Logger.e("Utils", "error while saving drawable file", e);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException exception) {
                    Logger.w("Utils", "error while closing file output stream", exception);
                }
            }
        }
    }

    /**
     * Only the action, the type and the categories decide which activities match; the extras do
     * not. A package with several matching activities is written once for each of them, and each
     * write replaces the last.
     */
    public static void saveSharingAppsIcons(Context context) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", "subject");
        intent.putExtra("android.intent.extra.TEXT", "msg");
        intent.putExtra("sms_body", "msg");
        List<ResolveInfo> sharingApps = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : sharingApps) {
            try {
                saveDrawableToPNGFile(context, context.getPackageManager().getApplicationIcon(info.activityInfo.packageName), info.activityInfo.packageName);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }
}
