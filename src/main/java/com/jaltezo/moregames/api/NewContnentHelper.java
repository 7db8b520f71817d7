/*
 * Opens the MoreGames tab activity and reports counts of fresh games and news once a background
 * service has refreshed the data. The first request starts the service if it is not running,
 * registers a broadcast receiver for its status reply and broadcasts a repeat-download ping. Later
 * requests made before a reply only ping again. When the reply arrives, the receiver stores the
 * counts, hands them to the callback, opens any pending tab, then unregisters itself. From then on
 * mDataRecieved stays true, so later calls read counts from DBManager and open the tab at once;
 * launch failures fall back to the store URL from ApplicationParams.
 */
package com.jaltezo.moregames.api;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import com.jaltezo.moregames.activities.MoreGamesTabActivity;
import com.jaltezo.moregames.db.DBManager;
import com.jaltezo.moregames.services.MoreGamesConnectionService;
import com.jaltezo.moregames.utils.ApplicationParams;

import java.util.Calendar;

/**
 * Class that launching MoreGames tab in game or apps.
 * <p>
 * startMoreGamesModule(LaunchEnum.DEFAULT) is the way to launch MoreGames tab in this module.
 */
public class NewContnentHelper implements MoreGamesAction {

    /**
     * Built per setup with that setup's callback, and held so stopServiceConnection can unregister
     * it.
     */
    private DataFromServiceReciever mConnectionWithService;

    /**
     * Static, so shared by every helper instance; written only by the receiver, from the reply
     * extras.
     */
    private static int mNewsAmount;
    private static int mGamesAmount;
    /**
     * Set true by the first reply and never reset, which switches later calls to direct database
     * reads.
     */
    private boolean     mDataRecieved;
    /**
     * True while a receiver is registered and waiting; cleared by the receiver itself after a
     * reply or by stopServiceConnection.
     */
    private boolean     mInitilized;
    private static final String TAG = "NewContentHelper";
    /**
     * Tab waiting to be opened when the reply arrives; cleared after each reply.
     */
    private LaunchEnum mLaunchEnum;
    private DBManager mDBManager;

    private Context mContext;

    public NewContnentHelper(Context context) {
        mContext = context;
        mDBManager = DBManager.getInstance(context);
        ApplicationParams.init(context);
    }

    /**
     * Checking for new games and news in database, after refresh. Callback needed
     * @see MoreGamesAction
     * @param callback
     */
    public void getModuleUpdates(MoreGamesAction callback) {
        // Three cases. With data already in, the counts come at once from the database. With no
        // receiver yet, one is set up. With a receiver already waiting, it only gets another ping
        // and keeps the callback it was built with, so this call's callback is not the one
        // notified.
        if(mDataRecieved)
            callback.processNewData(getFreshGamesAmount(), getFreshNewsAmount());
        else
            if(!mInitilized)
                initServiceConnection(callback);
            else
                requestRepeatDownload();;
    }

    /**
     * Launch Morelames tab with tabIndex as parameter
     * @see LaunchEnum
     * @param tabIndex - tab index
     */
    public void startMoreGamesModule(LaunchEnum tabIndex) {
        // Any exception from starting the activity or setting up the service lands in the catch
        // and opens the store link instead.
        try {
            if(mDataRecieved)
                startModuleGUI(tabIndex);
            else
                if(!mInitilized) {
                    // Kept for the launch that follows the data (processNewData).
                    mLaunchEnum = tabIndex;
                    // Passing this makes processNewData open the tab, and the receiver then skips
                    // its own launch so the tab does not open twice.
                    initServiceConnection(this);
                }
                else {
                    // Opened by the pending receiver once its data arrives.
                    mLaunchEnum = tabIndex;
                    requestRepeatDownload();
                }
        }
        catch(Exception e) {
            Log.w(TAG, "MoreGamesModule cannot be started, dropping back to market link.");
            startGooglePlayMoreGames();
        }
    }

    /**
     * Compares against the current time in milliseconds, so news expiring at or before now is not
     * counted, and the database call also deletes news already past expiry. Returns -1 before any
     * reply.
     */
    private int getFreshNewsAmount() {
        long time = 0;
        if(mDataRecieved) {
            Calendar cal = Calendar.getInstance();
            time = cal.getTimeInMillis();
            return mDBManager.getFreshNewsCount(time);
        }
        else
            return -1;
    }
    /**
     * Counts games still flagged new in the database; -1 before the first reply.
     */
    private int getFreshGamesAmount() {
        if(mDataRecieved)
            return mDBManager.getFreshGamesCount();
        else
            return -1;
    }
    
    private void startGooglePlayMoreGames() {

        Intent intent = new Intent(Intent.ACTION_VIEW); 
        
        // The URL is viewed with a generic VIEW intent; with no app able to handle it, the failure
        // is only logged.
        intent.setData(Uri.parse(ApplicationParams.getMoreGamesURL()));
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.i(TAG, "No Market application installed: Stopping module");
            return;
        }
    }

    /**
     * The parameter, not the field of the same name, picks the tab sent as the target_tab extra.
     * The shown calls reach here only after mDataRecieved is set, so DEFAULT never sees the -1
     * placeholders.
     */
    private void startModuleGUI(LaunchEnum mLaunchEnum) {
        final Intent moreGamesTabIntent = new Intent(mContext, MoreGamesTabActivity.class);
        int target_index = 0;
        switch (mLaunchEnum) {
            case MY_GAMES:
                target_index = 3;
                break;
            case GAMES:
                target_index = 1;
                break;
            case NEWS:
                target_index = 2;
                break;
            case HOT:
                target_index = 0;
                break;
            case DEFAULT:
                target_index = getDefaultTargetTabIndex();
                break;
            default:
                target_index = 0;
                break;
        }
        moreGamesTabIntent.putExtra("target_tab", target_index);

        mContext.startActivity(moreGamesTabIntent);
    }

    private int getDefaultTargetTabIndex() {
        int target_index;
        // The news tab (2) wins only with strictly more fresh news than fresh games: 3 games and 5
        // news gives 2, while 4 and 4 gives the games tab (1).
        if(getFreshGamesAmount() < getFreshNewsAmount())
            target_index = 2;
        else
            target_index = 1;
        return target_index;
    }

    /**
     * Matches the running services by the service's class name.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list of running services, and the match is by the
        // service class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MoreGamesConnectionService.class.getName()
                    .equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void initServiceConnection(MoreGamesAction callback) {
        // The service is started only when not found running, so an existing one is not sent a
        // second start.
        if(!isMyServiceRunning()) {           
            Intent mServiceIntent = new Intent(mContext.getApplicationContext(), MoreGamesConnectionService.class);
            mContext.startService(mServiceIntent);
        }
        IntentFilter filter = new IntentFilter("com.elinext.android.welberex.SUBMIT_STATUS");
        mConnectionWithService = new DataFromServiceReciever(callback);
        // The receiver is registered before the ping so a reply to it cannot come before anything
        // listens; not exported, so only this app's broadcasts reach it.
        mContext.registerReceiver(mConnectionWithService, filter, Context.RECEIVER_NOT_EXPORTED);
        requestRepeatDownload();
        mInitilized = true;
    }

    private void requestRepeatDownload() {
        Intent pingService = new Intent("com.elinext.android.welberex.REPEAT_DOWNLOAD");
        // Fire-and-forget: nothing is awaited here, and whatever arrives on the status action goes
        // to the registered receiver.
        mContext.sendBroadcast(pingService);
    }

    /**
     * Unregisters only while mInitilized is true, because unregistering a receiver twice throws;
     * after a reply the receiver has already cleared the flag, so this then only stops the
     * service.
     */
    public void stopServiceConnection() {
        if(isMyServiceRunning())
            mContext.stopService(new Intent(mContext.getApplicationContext(), MoreGamesConnectionService.class));
        if(mInitilized) {
            mContext.unregisterReceiver(mConnectionWithService);
            mInitilized = false;
        }
    }

    /**
     * The helper is its own callback for the first startMoreGamesModule call: it opens the tab
     * asked for once the data is in.
     */
    @Override
    public void processNewData(int gamesAmount, int newsAmount) {
        // The counts passed in are ignored; a DEFAULT tab is resolved from the database instead.
        startModuleGUI(mLaunchEnum);
    }

    /**
     * Serves a single reply: after handling the first broadcast it unregisters itself.
     */
    private class DataFromServiceReciever extends BroadcastReceiver {
        private MoreGamesAction mMoreGamesAction;
        //constructor
        public DataFromServiceReciever(MoreGamesAction callbackObject) {
            super();
            mMoreGamesAction = callbackObject;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "Data received");

            // A key missing from the extras bundle reads as 0.
            mNewsAmount = intent.getExtras().getInt("news_updates_count");
            mGamesAmount = intent.getExtras().getInt("games_updates_count");
            mDataRecieved = true;

            if(mMoreGamesAction != null)
                mMoreGamesAction.processNewData(mGamesAmount, mNewsAmount);
            // Skipped when the callback is the helper itself, because its processNewData has
            // already opened the tab.
            if(mLaunchEnum != null && mMoreGamesAction != NewContnentHelper.this)
                startModuleGUI(mLaunchEnum);
            mLaunchEnum = null;

            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is only logged.
                mContext.unregisterReceiver(this);
            }
            catch(IllegalArgumentException e) {
                Log.i(TAG, "Reciever not registered");
            }

            // Lets a later request register a new receiver, though with mDataRecieved now true
            // neither public method takes that path.
            mInitilized = false;
        }
    }
}
