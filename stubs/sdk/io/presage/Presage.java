/*
 * Stand-in for Ogury Presage's SDK (io.presage, served by no registry). Once it has a context and
 * is started, adToServe serves an ad of the kind asked for on the main thread: it opens the
 * placeholder screen of standin.AdScreen and tells the handler the ad was found, then, when it is
 * closed, that it was closed. Not started, it tells the handler, from the main thread, that no ad
 * was found.
 */
package io.presage;

import android.content.Context;

import io.presage.utils.IADHandler;

import standin.AdScreen;
import standin.SdkRecord;

public final class Presage {
    private static final Presage sInstance = new Presage();

    private Context mContext;
    private boolean mStarted;

    private Presage() {
    }

    public static Presage getInstance() {
        return sInstance;
    }

    public synchronized void setContext(Context context) {
        mContext = context;
    }

    public synchronized void start() {
        mStarted = mContext != null;
        SdkRecord.add("Presage.start", mStarted);
    }

    public void adToServe(String kind, final IADHandler handler) {
        Context context;
        synchronized (this) {
            context = mStarted ? mContext : null;
        }
        SdkRecord.add("Presage.adToServe", kind);
        if (context == null) {
            AdScreen.post(new Runnable() {
                @Override
                public void run() {
                    handler.onAdNotFound();
                }
            });
            return;
        }
        AdScreen.show(context, "Ogury " + kind, new Runnable() {
            @Override
            public void run() {
                handler.onAdFound();
            }
        }, new Runnable() {
            @Override
            public void run() {
                handler.onAdClosed();
            }
        });
    }
}
