/*
 * Lets one component wait for a one-off callback that another component delivers through local
 * broadcasts, with a configurable timeout. waitForCall creates a random transaction id, registers
 * a receiver for it in the shared mReceivers map, schedules a timeout broadcast on the main
 * looper, and returns the id. The other side passes that id to incomingCall. Every registered
 * receiver hears both broadcast actions but acts only on its own id, so whichever of the call or
 * the timeout is handled first unregisters the receiver and fires the listener.
 */
package com.zaltator.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class AsyncCallbacksHelper {

    private static AsyncCallbacksHelper sInstance;
    /**
     * Receivers keyed by transaction id, guarded by synchronizing on the map itself; an entry
     * exists only while its receiver is registered with LocalBroadcastManager.
     */
    private final HashMap<String, CallbackBroadcastReceiver> mReceivers;

    public interface ICallbackListener {
        public void onSuccess(Bundle params);
        public void onTimeout();
    }

    /**
     * One receiver per pending transaction: it holds the id it answers to and the listener it
     * calls.
     */
    public class CallbackBroadcastReceiver extends BroadcastReceiver {

        public static final String EXTRAS_KEY_PARAM1 = "com.zaltator.extras.INTERNAL_PARAM1";

        private static final String EXTRAS_KEY_TRANSACTION_ID = "com.zaltator.extras.TRANSACTION_ID";
        private static final String EXTRAS_KEY_PARAMS = "com.zaltator.extras.PARAMS";

        private static final String ACTION_CALLBACK_CALL = "com.zaltator.action.CALLBACK_CALL";
        private static final String ACTION_TIMEOUT = "com.zaltator.action.CALLBACK_TIMEOUT";

        private ICallbackListener mCallbackListener;
        private String mTransactionId;

        public CallbackBroadcastReceiver(String transactionId, ICallbackListener callbackListener) {
            this.mTransactionId = transactionId;
            this.mCallbackListener = callbackListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Bundle params = intent.getExtras();
            Logger.v("CallbackBroadcastReceiver", String.format("onReceive started. action: %s", action));

            try {
                // A broadcast with no action makes the string switch throw; that, like missing
                // extras, ends in the catch below and is only logged.
                switch (action) {
                    case ACTION_CALLBACK_CALL:
                        String transactionId = params.getString(EXTRAS_KEY_TRANSACTION_ID);
                        // Every pending receiver gets every CALLBACK_CALL, so this id check picks
                        // the one transaction the call is meant for and the others ignore it.
                        if (mTransactionId.equals(transactionId)) {
                            Logger.v("CallbackBroadcastReceiver", "incoming call with transactionId: " + transactionId);
                            Bundle paramsBundle = params.getBundle(EXTRAS_KEY_PARAMS);

                            // Unregistering before calling the listener means a timeout broadcast
                            // sent afterwards for this id is no longer delivered to this receiver.
                            unregisterReceiver(context, transactionId);
                            mCallbackListener.onSuccess(paramsBundle);
                        }
                        break;

                    case ACTION_TIMEOUT:
                        transactionId = params.getString(EXTRAS_KEY_TRANSACTION_ID);
                        if (mTransactionId.equals(transactionId)) {
                            Logger.v("CallbackBroadcastReceiver", "time-out interrupt for transactionId: " + transactionId);
                            unregisterReceiver(context, transactionId);
                            mCallbackListener.onTimeout();
                        }
                        break;
                }
            }
            catch (Exception ex) {
                Logger.e("CallbackBroadcastReceiver", "error while handling incoming intent", ex);
            }
        }
    }

    private long getGameCallbackTimeoutInMs(Context context) {
        // Fallback used when the config is missing, unparsable or lacks the key, since any lookup
        // exception is ignored. For example, 10 becomes 10000 ms and a configured 30 becomes 30000
        // ms.
        int timeoutInSec = 10;
        try {
            timeoutInSec = ConfigurationManager.getInstance().getConfig(context).getInt(ConfigurationManager.Keys.WAITING_FOR_GAME_CALLBACKS_TIMEOUT_IN_SECONDS.toString());
        }
        catch (Exception ignored) { }
        return TimeUnit.MILLISECONDS.convert(timeoutInSec, TimeUnit.SECONDS);
    }

    public static AsyncCallbacksHelper getInstance() {
        if (sInstance == null)
            sInstance = new AsyncCallbacksHelper();
        return sInstance;
    }

    private AsyncCallbacksHelper() {
        mReceivers = new HashMap<>();
    }

    /**
     * Both actions share one filter, so each receiver gets calls and timeouts for every
     * transaction and must filter by id itself.
     */
    private static IntentFilter getReceiverIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CallbackBroadcastReceiver.ACTION_CALLBACK_CALL);
        filter.addAction(CallbackBroadcastReceiver.ACTION_TIMEOUT);
        return filter;
    }

    private void registerReceiver(Context context, String transactionId, CallbackBroadcastReceiver receiver) {
        synchronized (mReceivers) {

            Logger.v("AsyncCallbacksHelper", String.format("registering receiver (transactionId: %s)", transactionId));
            // waitForCall passes the application context here, which matches unregisterReceiver,
            // since that always unregisters through the application context.
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, getReceiverIntentFilter());
            mReceivers.put(transactionId, receiver);
        }
    }

    private void unregisterReceiver(Context context, String transactionId) {
        synchronized (mReceivers) {

            // remove returns null when the id was already handled or was never registered, for
            // example a second broadcast for a completed id; that case is only logged.
            CallbackBroadcastReceiver receiver = mReceivers.remove(transactionId);
            if (receiver != null) {
                Logger.v("AsyncCallbacksHelper", String.format("unregistering receiver (transactionId: %s)", transactionId));
                LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
            }
            else {
                Logger.v("AsyncCallbacksHelper", String.format("receiver not found. unable to unregister. (transactionId: %s)", transactionId));
            }
        }
    }

    /**
     * Delivers the result for an id returned by waitForCall. An unknown or already finished id
     * reaches no matching receiver and is ignored.
     */
    public void incomingCall(Context context, String transactionId, Bundle params) {
        Intent intent = new Intent(CallbackBroadcastReceiver.ACTION_CALLBACK_CALL);
        intent.putExtra(CallbackBroadcastReceiver.EXTRAS_KEY_TRANSACTION_ID, transactionId);
        intent.putExtra(CallbackBroadcastReceiver.EXTRAS_KEY_PARAMS, params);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns the transaction id, which the caller must hand to whoever will later call
     * incomingCall.
     */
    public String waitForCall(Context context, ICallbackListener callbackListener) {

        final Context appContext = context.getApplicationContext();

        String transactionId = UUID.randomUUID().toString();
        Logger.v("AsyncCallbacksHelper", "start waiting for call with transactionId: " + transactionId);

        // The receiver is registered before the timeout is posted, so the timeout broadcast finds
        // it unless the call already completed.
        registerReceiver(appContext, transactionId, new CallbackBroadcastReceiver(transactionId, callbackListener));

        final String finalTransactionId = transactionId;
        // The timeout runs on the main looper whatever thread calls this, and it is not cancelled
        // on success; it then simply matches no receiver.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(CallbackBroadcastReceiver.ACTION_TIMEOUT);
                intent.putExtra(CallbackBroadcastReceiver.EXTRAS_KEY_TRANSACTION_ID, finalTransactionId);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            }
        }, getGameCallbackTimeoutInMs(context));

        return transactionId;

    }
}
