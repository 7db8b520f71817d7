/*
 * Shows a download screen for resource files and drives ResourcesManager through it: onCreate
 * reads the exitQuery, stopOnError and checkWiFi extras, registers two callback objects and calls
 * ResourcesManager.downloadStarted. ResourcesManager reports back through these callbacks, which
 * may run off the main thread, so each one that touches the UI reposts its work with
 * runOnUiThread. A WiFi check decides whether to ask the user before calling
 * ResourcesManager.startDownload. Progress events update the bar and text, completion finishes
 * with RESULT_OK, and errors either restart the download or show a retry or error dialog. One
 * dialog at a time is tracked in mAlertDialog, and closeAlert runs before each new dialog is
 * shown.
 */
package com.telvinix.resourcesmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvinix.resourcesmanager.ResourcesManager.AskDownload;

import java.util.Locale;

public final class ResourceDownloaderActivity extends Activity {

    /**
     * Request code for the settings screens opened from the WiFi and retry dialogs;
     * onActivityResult restarts the download whenever a result with this code arrives, whatever
     * its result code.
     */
    static final int WIFI_REQUEST_CODE = 0x11a5;

    /**
     * These hide the inherited Activity constants of the same names, so the value passed to
     * setResult is 1 for a cancelled download and 2 for a finished one.
     */
    static final int RESULT_CANCELED = 1;
    static final int RESULT_OK = 2;

    private boolean mExitQuery;
    private boolean mStopOnError;
    private Bundle mExtras;
    private LinearLayout mLayout;
    private ProgressBar mProgressBar;
    private TextView mPercentsView;
    /**
     * Policy read from the "checkWiFi" extra; checkWiFi downgrades it to Never once the user
     * accepts a download, so the next pass starts the download instead of asking again.
     */
    private AskDownload mCheckWiFi;

    /**
     * Lets ResourcesManager request the WiFi prompt and query dialog state; the two queries read
     * volatile fields directly, while the two actions are reposted to the UI thread.
     */
    private ActivityCallback mActivityCallback = new ActivityCallback() {
        @Override
        public void checkWiFi(double size) {
            // Stored before posting so the prompt built on the UI thread can show the size in
            // megabytes.
            mDownloadSize = size;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mThis.checkWiFi();
                }
            });

        }

        @Override
        public boolean isWiFiChecked() {
            return sWiFiChecked;
        }

        @Override
        public void closeAlert() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mThis.closeAlert();
                }
            });
        }

        @Override
        public boolean isAlertShowing() {
            // Relies on closeAlert resetting the field to null, so a dismissed dialog no longer
            // counts as showing.
            return mAlertDialog != null;
        }

    };

    private volatile AlertDialog mAlertDialog = null;
    private volatile double mDownloadSize = -1;

    /**
     * Static, so a completed WiFi check carries over to later instances of this activity within
     * the same process.
     */
    private static volatile boolean sWiFiChecked = false;

    /**
     * Receives download events; downloadComplete does nothing here, and the screen closes only on
     * checkingComplete, which ResourcesDownloader sends after the last file in its list is renamed
     * into place.
     */
    private DownloadStateCallback mDownloadState = new DownloadStateCallback() {

        @Override
        public void downloadProgress(final long current, final long total) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The long byte counts are narrowed to int because the progress bar's position
                    // and max are ints.
                    mThis.downloadProgress((int) current, (int) total);
                }
            });
        }

        @Override
        public void startDownload(final long size) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mThis.initProgressBar(size, false);
                }
            });
        }

        @Override
        public void downloadComplete() {
            ;
        }

        @Override
        public void checkingComplete() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mThis.downloadComplete();
                }

            });
        }

        @Override
        public void onError() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With stopOnError the user chooses in the retry dialog; otherwise the
                    // download is stopped and started again at once.
                    if (mStopOnError) {
                        showRetryDialog();
                    } else {
                        ResourcesManager.stopDownload();
                        ResourcesManager.startDownload();
                    }
                }
            });
        }

        @Override
        public void onError(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null message is dropped without logging or a dialog; a non-null one is
                    // always logged and shown only when stopOnError is set.
                    if (null != message) {
                        Utils.logError(message);
                        if (mStopOnError) {
                            mThis.onError(message);
                        }
                    }
                }
            });
        }

    };

    /**
     * Highest percentage reached so far; setProgress only raises it and initProgressBar resets it
     * to 0.
     */
    private int mProgressPercents = 0;
    /**
     * Lets the callbacks reach this activity's private methods, whose names are hidden inside the
     * callbacks by methods of the same name; it is set in onCreate before the callbacks are
     * registered.
     */
    private volatile ResourceDownloaderActivity mThis = null;

    @Override
    public void onBackPressed() {
        // With exitQuery the download is paused while a confirmation is shown: Yes finishes with
        // RESULT_CANCELED, No calls startDownload again and cancels the dialog.
        if (mExitQuery) {
            closeAlert();

            ResourcesManager.stopDownload();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.quit).setCancelable(false)
                    .setPositiveButton(R.string.yes, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            closeActivity(RESULT_CANCELED);
                        }
                    }).setNegativeButton(R.string.no, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int paramInt) {
                            ResourcesManager.startDownload();
                            dialog.cancel();
                        }
                    });
            mAlertDialog = builder.create();
            mAlertDialog.show();
        } else {
            // closeActivity stops the download and sets the result before the default back
            // handling runs.
            closeActivity(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WIFI_REQUEST_CODE) {
            // Runs on return from either settings screen, so the download resumes whether or not
            // the user changed anything.
            ResourcesManager.startDownload();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public View getView() {
        return mLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mExtras = getIntent().getExtras();
        setContentView(R.layout.download_resources);

        mLayout = (LinearLayout) findViewById(R.id.download_layout);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBarDownload);
        mProgressBar.setProgress(0);
        // A very large placeholder max keeps the bar near empty until startDownload supplies the
        // real size through initProgressBar.
        mProgressBar.setMax(Integer.MAX_VALUE);
        mPercentsView = (TextView) findViewById(R.id.textDownloadPercents);

        mExitQuery = mExtras.getBoolean("exitQuery");
        mStopOnError = mExtras.getBoolean("stopOnError");
        // If the extra is absent the field is null, which checkWiFi treats like Never.
        mCheckWiFi = (AskDownload) mExtras.get("checkWiFi");

        // Keeps the screen on so the device does not sleep during a long download.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must be set before the callbacks are registered, because they dereference mThis on the
        // UI thread.
        mThis = this;

        ResourcesManager.setDownloadStateCallback(mDownloadState);
        ResourcesManager.setActivityCallback(mActivityCallback);

        ResourcesManager.downloadStarted(this);
    }

    /**
     * Once sWiFiChecked is set, the download starts directly. With Always the prompt is shown on
     * any connection; with Only3G it is skipped when WiFi is connected or connecting, by switching
     * to Never and recursing. Never, or a null policy, marks the check done and starts the
     * download.
     */
    private void checkWiFi() {
        closeAlert();

        if (sWiFiChecked) {
            ResourcesManager.startDownload();
            return;
        }

        if (mCheckWiFi == AskDownload.Always || mCheckWiFi == AskDownload.Only3G) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (mCheckWiFi == AskDownload.Only3G && isWifiOn()) {
                mCheckWiFi = AskDownload.Never;
                checkWiFi();
                return;
            }
            // The size is shown in whole megabytes: 52428800 bytes gives 52428800 / 1024 / 1024 =
            // 50; before checkWiFi(double) has supplied a size the value is -1 and shows as 0.
            builder.setMessage(String.format(
                    getString(R.string.download_suggestion),
                    (int) (mDownloadSize / 1024d / 1024d)));
            // On WiFi the user only confirms; otherwise they can open WiFi settings, whose return
            // triggers onActivityResult, or accept mobile data.
            if (isWifiOn()) {
                builder.setPositiveButton(R.string.download, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int paramInt) {
                        // Switching to Never and recursing reaches the else branch, which sets
                        // sWiFiChecked and starts the download.
                        mCheckWiFi = AskDownload.Never;
                        checkWiFi();
                    }
                });
            } else {
                builder.setPositiveButton(R.string.wifi_button, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int parramInt) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivityForResult(intent, WIFI_REQUEST_CODE);
                    }
                });
                builder.setNeutralButton(R.string.internet3g_button, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int paramInt) {
                        mCheckWiFi = AskDownload.Never;
                        checkWiFi();
                    }
                });
            }
            builder.setNegativeButton(R.string.exit_button, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int paramInt) {
                    closeActivity(RESULT_CANCELED);
                }
            });

            // Dismissing the prompt with back counts as exit, the same as the negative button.
            builder.setCancelable(true).setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    closeActivity(RESULT_CANCELED);
                }
            });

            mAlertDialog = builder.create();
            mAlertDialog.show();
        } else {
            sWiFiChecked = true;
            ResourcesManager.startDownload();
        }
    }

    /**
     * The exit paths in this class go through here, so the download is stopped before the result
     * is set and the activity finishes.
     */
    private void closeActivity(int result) {
        ResourcesManager.stopDownload();
        setResult(result);
        finish();
    }

    /**
     * Dismiss errors are ignored so the reference is always cleared, which is what isAlertShowing
     * checks.
     */
    private void closeAlert() {
        if (mAlertDialog != null) {
            try {
                mAlertDialog.dismiss();
            } catch (Exception e) {
            }
            mAlertDialog = null;
        }
    }

    /**
     * Converts byte counts to megabytes with one decimal: current 1572864 and total 10485760 give
     * "1.5/10.0" followed by the megabytes label; String.format uses the default locale, so the
     * decimal separator may be a comma.
     */
    private String convertProgress(int current, int total) {
        String currentStr = String.format("%.1f", (float) current / (1024 * 1024));
        String totalStr = String.format("%.1f", (float) total / (1024 * 1024));
        String str = currentStr + "/" + totalStr + " " + getString(R.string.loader_megabytes);
        return str;
    }

    private void downloadComplete() {
        closeActivity(RESULT_OK);
    }

    private void downloadProgress(int current, int total) {
        setProgress(getString(R.string.loader_downloading_progress) + " "
                + convertProgress(current, total), current, total);
    }

    /**
     * Called with reset false from startDownload, so the current position is kept and only the max
     * changes; runOnUiThread runs the body at once when already on the UI thread.
     */
    private void initProgressBar(final long size, final boolean reset) {
        mProgressPercents = 0;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (reset) {
                    mProgressBar.setProgress(0);
                }
                mProgressBar.setMax((int) size);
            }
        });
    }

    /**
     * A WiFi network that is still connecting counts as on.
     */
    private boolean isWifiOn() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnectedOrConnecting();
    }

    /**
     * Reached on the UI thread from the onError(String) callback; it pauses 300 ms before
     * replacing any open dialog with an error dialog, and cancelling that dialog ends the activity
     * with RESULT_CANCELED.
     */
    private void onError(String message) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
        }

        closeAlert();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String errorMessage = message;
        // For a Korean locale a fixed localized network error text replaces the incoming message.
        if (Locale.getDefault().getLanguage().equals("ko")) {
            errorMessage = getString(R.string.network_connection_error_ko);
        }
        builder.setMessage(errorMessage)
                .setTitle(getString(R.string.error_dialog_caption)).setCancelable(true)
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        closeActivity(RESULT_CANCELED);
                    }
                });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    private void setProgress(final String text, final int progress, final int max) {

        if (mPercentsView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mPercentsView.setText(new SpannableString(text == null ? "" : text));

                        mProgressBar.setProgress(progress);
                    } catch (Exception e) {
                        Utils.logWarn("setProgress error");
                    }
                }
            });
        }

        // The multiplication is done in long so large byte counts do not overflow: progress
        // 30000000 of max 60000000 gives 3000000000 / 60000000 = 50, whereas 100 * 30000000 in int
        // arithmetic would exceed Integer.MAX_VALUE.
        int percents = (int) (100l * progress / max);
        if (percents > mProgressPercents) {
            mProgressPercents = percents;
        }
    }

    /**
     * Offered when stopOnError is set and an error arrives without a message. Retry calls
     * startDownload; the settings button opens the general settings with WIFI_REQUEST_CODE so the
     * download restarts on return; exit or cancel finishes with RESULT_CANCELED.
     */
    private void showRetryDialog() {
        closeAlert();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.retry_downloading);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.retry_button, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int paramInt) {
                ResourcesManager.startDownload();
            }
        });
        builder.setNeutralButton(R.string.network_settings, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int paramInt) {
                Intent intent;
                intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivityForResult(intent, WIFI_REQUEST_CODE);
            }
        });
        builder.setNegativeButton(R.string.exit_button, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int paramInt) {
                closeActivity(RESULT_CANCELED);
            }
        });

        builder.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closeActivity(RESULT_CANCELED);
            }
        });

        mAlertDialog = builder.create();
        // show can throw when the activity's window is no longer valid; that failure is ignored
        // here.
        try {
            mAlertDialog.show();
        } catch (Exception e) {
            ;
        }
    }

}
