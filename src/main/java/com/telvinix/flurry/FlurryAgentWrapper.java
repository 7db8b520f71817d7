/*
 * Sends game analytics events to Flurry after filtering them by settings read from XML. load picks
 * the API key, and init reads the write_log and show_toasts flags and the white and black lists,
 * then starts the agent with that key. onStart and onStop open and close sessions. Most public
 * event methods build a name and pass it to onEvent, which applies the filters, sends the event,
 * and optionally shows a toast and writes a log line. onUniqueCustomEvent also records names in
 * private shared preferences, so a name already recorded is not sent again.
 */
package com.telvinix.flurry;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.telvinix.GameActivity;
import com.telvinix.PostCallback;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FlurryAgentWrapper extends TelvinixWrapper{
	private static final String TAG = "TelvinixFlurryWrapper";
	
	private static final String FLURRY_EVENT_NODE_NAME 		= "event";
	private static final String FLURRY_EVENT_NODE_ID_ATTR	= "id";
	private static final String FLURRY_WRITE_LOG			= "write_log";
	private static final String FLURRY_SHOW_TOASTS			= "show_toasts";
	private static final String FLURRY_WHITE_LIST			= "white_list";
	private static final String FLURRY_BLACK_LIST			= "black_list";
	private static final String FLURRY_API_KEY				= "flurry_app_id";
	/**
	 * isBadAndroidId treats an Android ID equal to this the same as a missing one, and load then
	 * uses a fixed key literal instead of the string resource.
	 */
	private static final String BAD_DEVICE_ID 				= "9774d56d682e549c";
	private static final String PREFERENCES 				= "flurry_prefs";
		
	private String mApiKey;
	private Context mContext;
	private PostCallback mCallback;
	
	private boolean mShowToasts = false;
	private boolean mWriteLog = false;
	/**
	 * Filter entries are regular expressions. When the white list is non-empty it alone decides,
	 * and the black list is ignored.
	 */
	private ArrayList<String> mWhiteList = new ArrayList<String>();
	private ArrayList<String> mBlackList = new ArrayList<String>();
	
	public FlurryAgentWrapper(GameActivity activity, TelvinixTools tools) {
		super(activity, tools);
		mContext = activity.getActivity();
		mCallback = activity.getCallback();
	}
	
	/**
	 * Returns true when eventName fully matches any entry, because String.matches anchors the
	 * pattern at both ends; e.g. entry Level_.*_Start matches Level_3_Start but not
	 * Level_3_Start_x. A null name or an empty list gives false, and an entry that is not a valid
	 * pattern throws PatternSyntaxException.
	 */
	private boolean doesFilterListContainsEvent(ArrayList<String> filterList, String eventName) {
		if (eventName != null) {
			for (String eventFilter : filterList) {
				if (eventName.matches(eventFilter)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Counts as occurred only when the key holds the exact string written by saveUniqueEvent; an
	 * absent key reads as empty and gives false.
	 */
	private boolean hasUniqueEventOccured(String eventName) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String eventHasOccured = prefs.getString(eventName, "");
		return eventHasOccured.equals("occured");
	}
	
	private boolean isBadAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		return  (androidId == null || androidId.equals(BAD_DEVICE_ID));
	}

	private void onEvent(String name) {
		onEvent(name, null);
	}
	
	/**
	 * Filters see only the bare name, not the arg. With an arg, Flurry gets a one-entry map under
	 * the key arg, and the toast and log show name:arg, e.g. Level_2:easy.
	 */
	private void onEvent(String name, String arg) {
		String toLog = arg == null ? name : name + ":" + arg;

		// A non-empty white list blocks every name it does not match; the black list is consulted
		// only when the white list is empty.
		if (mWhiteList.size() > 0) {
			if (!doesFilterListContainsEvent(mWhiteList, name)) {
				Log.e(TAG, "Sending result: ✖ " + toLog + ". The white list is not empty and the event is not in it.");
				return;
			}
		} else if (doesFilterListContainsEvent(mBlackList, name)) {
			Log.e(TAG, "Sending result: ✖ " + toLog + ". It is in the black list.");
			return;
		}

		if (arg == null) {
			FlurryAgent.onEvent(name);
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("arg", arg);
			FlurryAgent.onEvent(name, map);
		}
		
		if (mShowToasts) {
			final String eventLogName = toLog;
			// Toasts must be made on the UI thread, so the toast is posted through the activity
			// callback instead of being shown on the caller's thread.
			mCallback.postToMainThread( new Runnable() {
				public void run() {
					Toast
						.makeText(mContext, eventLogName, Toast.LENGTH_LONG)
						.show();
				}
			});
		}
		
		if (mWriteLog) {
			Log.i(TAG, "Sending result: ✔ " + toLog + ". Event has been sent successfully");
		}
	}
	
	private void printEventFilterToLog(String filterName, ArrayList<String> filterlist) {
		if (filterlist.size() == 0) {
			Log.i(TAG, "Flurry event filter " + filterName + " is empty");
		} else {
			Log.i(TAG, "Flurry event filter " + filterName + ":");
			for (String filterEvent : filterlist) {
				Log.i(TAG, "\t " + filterEvent);
			}
		}
	}
	
	/**
	 * Collects the id attribute of each direct child element named event. Text nodes, other
	 * elements and event elements without an id are skipped, and a null node leaves the list
	 * unchanged.
	 */
	private void readEventsToFilter(Node filterXmlNode, ArrayList<String> eventsList) {
		if (filterXmlNode != null) {
			NodeList children = filterXmlNode.getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				Node child = children.item(j);
				String name = child.getNodeName();
				NamedNodeMap childAttrs = child.getAttributes();
				if (name.equals(FLURRY_EVENT_NODE_NAME) && childAttrs != null) {
					Node eventNameNode = childAttrs.getNamedItem(FLURRY_EVENT_NODE_ID_ATTR);
					if (eventNameNode != null) {
						eventsList.add(eventNameNode.getNodeValue());
					}
				}
			}
		}
	}
	
	private void saveUniqueEvent(String eventName) {
		SharedPreferences.Editor prefEditor = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		prefEditor.putString(eventName, "occured");
		// commit writes synchronously, so the mark is stored before onUniqueCustomEvent returns.
		prefEditor.commit();
	}
	
	/**
	 * Flags use Boolean.parseBoolean, so only a case-insensitive true enables them; a missing
	 * attribute keeps the default false.
	 */
	@Override
	public void init(Node xmlNode) throws TelvinixException {
		NamedNodeMap attributes = xmlNode.getAttributes();
		Node writeLog = attributes.getNamedItem(FLURRY_WRITE_LOG);
		if(writeLog != null) {
			mWriteLog = Boolean.parseBoolean(writeLog.getNodeValue());
		}
		
		Node showToast = attributes.getNamedItem(FLURRY_SHOW_TOASTS);
		if (showToast != null) {
			mShowToasts = Boolean.parseBoolean(showToast.getNodeValue());
		}
		
		NodeList children = xmlNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String name = child.getNodeName();
			
			if (name.equals(FLURRY_WHITE_LIST)) {
				// Clearing before reading means that when several white_list or black_list
				// elements appear, only the last one's entries remain.
				mWhiteList.clear();
				readEventsToFilter(child, mWhiteList);
			}
			if (name.equals(FLURRY_BLACK_LIST)) {
				mBlackList.clear();
				readEventsToFilter(child, mBlackList);
			}
		}
		
		printEventFilterToLog("WHITE LIST", mWhiteList);
		printEventFilterToLog("BLACK LIST", mBlackList);
		
		if (mWhiteList.size() > 0 && mBlackList.size() > 0) {
			Log.w(TAG, "Black list won't be used, white list is not empty.");
		}
		
		FlurryAgent.setReportLocation(false);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
		// mApiKey is set only by load; until load has run it is null here.
		FlurryAgent.init(mContext, mApiKey);
	}

	@Override
	public void load() throws TelvinixException {
		// When the Android ID is null or equals BAD_DEVICE_ID, a fixed key literal replaces the
		// flurry_app_id string resource.
		if (isBadAndroidId(mContext)) {
			mApiKey = "123QWEASD";
		} else {
			mApiKey = Utils.getStringResource(mContext, FLURRY_API_KEY);
		}
		// A missing resource must yield an empty string here. A null key would throw a
		// NullPointerException rather than a TelvinixException.
		if (mApiKey.length() == 0) {
			throw new TelvinixException();
		}
	}

	public void onButtonTellAFriend() {
		// When player taps the InviteFriend button
		onEvent("InviteFriend_Tap");
	}

	public void onChapterComplete(String chapter) {
		// When player completes a chapter
		onEvent("Chapter_" + chapter + "_Complete");
	}

	public void onChapterStart(String chapter) {
		// When player starts a chapter
		onEvent("Chapter_" + chapter + "_Start");
	}
	
	public void onCustomEvent(String event) {
		onEvent(event);
	}
	
	public void onCustomEvent(String event, String arg) {
		onEvent(event, arg);
	}

	/**
	 * Calls FlurryAgent directly, so unlike onEvent the white and black lists and toasts do not
	 * apply; only write_log is honoured. The other Facebook methods and onTwitterButton work the
	 * same way.
	 */
	public void onFacebookButton() {
		// When player taps the Facebook button
		FlurryAgent.onEvent("Facebook_Tap");
		if(mWriteLog) {
			Log.i(TAG, "Facebook_Tap");
		}

	}

	public void onFacebookCancel() {
		// When player cancels the Facebook Posting
		FlurryAgent.onEvent("Facebook_Cancel");
		if(mWriteLog) {
			Log.i(TAG, "Facebook_Cancel");
		}

	}

	public void onFacebookSend() {
		// When player send a message to Facebook
		FlurryAgent.onEvent("Facebook_Send");
		if(mWriteLog) {
			Log.i(TAG, "Facebook_Send");
		}

	}

	public void onLevelComplete(String level) {
		// When player completes a level
		onEvent("Level_" + level + "_Complete");
	}

	public void onLevelStart(String level) {
		// When player starts a level
		onEvent("Level_" + level + "_Start");
	}

	public void onMoreGames() {
		// When player taps the MoreGames button
		onEvent("MoreGames_Tap");
	}

	public void onNewsletter() {
		// When player taps the Subscribe button
		onEvent("Subscribe_Tap");
	}

	public void onNoThanks() {
		// When player taps the NoThanks button
		onEvent("RateIT_No");
	}

	public void onPurchaseButton() {
		// When player taps the Purchase button
		onEvent("IAPCatalog_Open");
	}

	public void onPurchaseCompleted(String product) {
		// When player has completed the purchase of the product
		onEvent("IAP_" + product + "_Success");
	}

	public void onPurchaseScreenClose(String product) {
		// When player closes the purchase screen of the product
		onEvent("IAP_" + product + "_Close");
	}

	public void onRateIt() {
		// When player taps the Yes button
		onEvent("RateIT_Yes");
	}

	public void onRemindMeLater() {
		// When player taps the RemindLater button
		onEvent("RateIT_Later");
	}
	
	@Override
	public void onStart() {
		// Opens a session with the key chosen by load; onStop ends it with the same context.
		FlurryAgent.onStartSession(mContext, mApiKey);
		Log.i(TAG,"session started");
	}

	public void onStartPurchase(String product) {
		// When player starts to purchase the product
		onEvent("IAP_" + product + "_Buy");
	}

	public void onStartUnlock(String unlock) {
		// When player starts to unlock the unlock
		onEvent("Unlock_" + unlock + "_Buy");
	}

	@Override
	public void onStop() {
		FlurryAgent.onEndSession(mContext);
		Log.i(TAG,"session stopped");
	}

	public void onTwitterButton() {
		// When player taps the twitter button
		FlurryAgent.onEvent("Twitter_Tap");
		if(mWriteLog) {
			Log.i(TAG, "Twitter_Tap");
		}

	}

	/**
	 * The name is saved after onEvent even when the filters drop it, so a filtered unique event is
	 * not sent on later calls either.
	 */
	public void onUniqueCustomEvent(String event) {
		if (!hasUniqueEventOccured(event)) {
			onEvent(event);
			saveUniqueEvent(event);
		}
	}

	public void onUnlockCompleted(String unlock) {
		// When player has completed to unlock the unlock
		onEvent("Unlock_" + unlock + "_Success");
	}

	public void onUnlockScreenClose(String unlock) {
		// When player closes the unlock screen
		onEvent("Unlock_" + unlock + "_Close");
	}
}
