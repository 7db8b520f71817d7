package com.telvinix.purchase.samsung;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.sec.android.iap.IAPConnector;
import com.telvinix.diag.Log;
import com.telvinix.purchase.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Client of the Samsung in-app purchase package (com.sec.android.iap): checks that it is installed
 * and signed, opens its account and payment screens, binds its service to initialise, read the
 * account's purchase inbox and confirm a purchase against that inbox, and shows the dialogs of
 * these steps. Service calls run on a worker thread; the listeners hear their results on the main
 * thread.
 */
public class SamsungIapHelper {
	private static final String TAG = "SamsungIapHelper";

	public static final int IAP_MODE_COMMERCIAL = 0;
	public static final int IAP_MODE_TEST_SUCCESS = 1;
	public static final int IAP_ERROR_NONE = 0;
	public static final int IAP_ERROR_BIND = -1;

	private static final String IAP_PACKAGE_NAME = "com.sec.android.iap";
	private static final String IAP_SERVICE_ACTION = "com.sec.android.iap.service.iapService";
	private static final String ACCOUNT_ACTIVITY = IAP_PACKAGE_NAME + ".activity.AccountActivity";
	private static final String PAYMENT_ACTIVITY = IAP_PACKAGE_NAME + ".activity.PaymentMethodListActivity";
	private static final String IAP_STORE_PAGE = "samsungapps://ProductDetail/" + IAP_PACKAGE_NAME;
	private static final String VERIFY_INBOX_START_DATE = "20130101";
	private static final int VERIFY_INBOX_SIZE = 100;

	private static SamsungIapHelper sInstance;

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private int mMode;
	private IAPConnector mConnector;
	private ServiceConnection mServiceConn;
	private ProgressDialog mProgressDialog;
	private Thread mRunningTask;
	private String mItemGroupId = "";

	private OnInitIapListener mOnInitIapListener;
	private OnVerificationListener mOnVerificationListener;
	private OnGetInboxListListener mOnGetInboxListListener;
	private OnGetItemListListener mOnGetItemListListener;

	public interface OnIapBindListener {
		void onBindIapFinished(int result);
	}

	public interface OnInitIapListener {
		void onSucceedInitIap();
	}

	public interface OnVerificationListener {
		void OnVerificationSucceed(VerificationVO vo);
	}

	public interface OnGetInboxListListener {
		void OnSucceedGetInboxList(ArrayList<InBoxVO> itemList);
	}

	/** For the product list of the store; the game asks for none. */
	public interface OnGetItemListListener {
	}

	/**
	 * The application context is kept so the process-wide helper never holds on to an activity.
	 */
	private SamsungIapHelper(Context context, int mode) {
		mContext = context.getApplicationContext();
		mMode = mode;
	}

	/** One helper per process; a later call only changes its mode. */
	public static synchronized SamsungIapHelper getInstance(Context context, int mode) {
		if (sInstance == null) {
			sInstance = new SamsungIapHelper(context, mode);
		} else {
			// A later call's context is ignored; only the mode changes.
			sInstance.setMode(mode);
		}
		return sInstance;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setOnInitIapListener(OnInitIapListener listener) {
		mOnInitIapListener = listener;
	}

	public void setOnVerificationListener(OnVerificationListener listener) {
		mOnVerificationListener = listener;
	}

	public void setOnGetInboxListListener(OnGetInboxListListener listener) {
		mOnGetInboxListListener = listener;
	}

	public void setOnGetItemListListener(OnGetItemListListener listener) {
		mOnGetItemListListener = listener;
	}

	public boolean isInstalledIapPackage(Context context) {
		try {
			context.getPackageManager().getApplicationInfo(IAP_PACKAGE_NAME, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The installed package is taken as the store's only when it carries a signature. */
	public boolean isValidIapPackage(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(IAP_PACKAGE_NAME,
					PackageManager.GET_SIGNATURES);
			return info.signatures != null && info.signatures.length > 0;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Opens the store page of the purchase package, or says it is missing when no store opens. */
	public void installIapPackage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(IAP_STORE_PAGE));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showIapDialog(activity, activity.getString(R.string.samsung_in_app_purchase),
					activity.getString(R.string.samsung_msg_iap_is_not_installed), false, null);
		}
	}

	public void showProgressDialog(Context context) {
		// A dialog already showing is closed first, so only one is ever kept.
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(context.getString(R.string.samsung_waiting_ing));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Cleared even when it was not showing, so a later dismiss does nothing.
		mProgressDialog = null;
	}

	/** A message with one OK button, which runs onClick and, when finish is set, ends the activity. */
	public void showIapDialog(final Activity activity, String title, String message, final boolean finish,
			final Runnable onClick) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (onClick != null) {
							onClick.run();
						}
						if (finish) {
							activity.finish();
						}
					}
				}).show();
	}

	/** The store's account screen; its result comes back under request code 2. */
	public void startAccountActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(IAP_PACKAGE_NAME, ACCOUNT_ACTIVITY));
		activity.startActivityForResult(intent, 2);
	}

	/** Binds the store's service; the listener hears IAP_ERROR_NONE or IAP_ERROR_BIND. */
	public void bindIapService(final OnIapBindListener listener) {
		// Already connected: the listener hears at once, on the caller's thread, and no second
		// bind is made.
		if (mConnector != null) {
			listener.onBindIapFinished(IAP_ERROR_NONE);
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mConnector = IAPConnector.Stub.asInterface(service);
				// The platform calls this on the main thread.
				listener.onBindIapFinished(mConnector != null ? IAP_ERROR_NONE : IAP_ERROR_BIND);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// mServiceConn stays, so dispose can still unbind; a task started now fails as not
				// bound.
				mConnector = null;
			}
		};
		Intent intent = new Intent(IAP_SERVICE_ACTION);
		intent.setPackage(IAP_PACKAGE_NAME);
		// False means the service could not be bound and no callback will follow, so the failure
		// is reported here.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onBindIapFinished(IAP_ERROR_BIND);
		}
	}

	/** Initialises the bound service in the current mode; a failure is shown, not thrown. */
	public void safeInitIap(final Activity activity) {
		runTask(activity, R.string.samsung_msg_failed_to_initialize_iap, new Task() {
			@Override
			public Runnable run(IAPConnector connector) throws Exception {
				final Bundle result = connector.init(mMode);
				// A missing STATUS_CODE reads as -1, a failure. The error string only reaches the
				// log; the user sees the fixed failure message.
				if (result.getInt("STATUS_CODE", -1) != IAP_ERROR_NONE) {
					throw new IllegalStateException(result.getString("ERROR_STRING"));
				}
				return new Runnable() {
					@Override
					public void run() {
						if (mOnInitIapListener != null) {
							mOnInitIapListener.onSucceedInitIap();
						}
					}
				};
			}
		});
	}

	/** The store's payment screen for one item; its result comes back under requestCode. */
	public void startPurchase(Activity activity, int requestCode, String itemGroupId, String itemId) {
		// Remembered because verifyPurchaseResult reads the inbox of this group, not of one passed
		// to it.
		mItemGroupId = itemGroupId;
		Bundle extras = new Bundle();
		extras.putString("THIRD_PARTY_NAME", activity.getPackageName());
		extras.putString("ITEM_GROUP_ID", itemGroupId);
		extras.putString("ITEM_ID", itemId);
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(IAP_PACKAGE_NAME, PAYMENT_ACTIVITY));
		intent.putExtras(extras);
		activity.startActivityForResult(intent, requestCode);
	}

	/** Reads the inbox entries start..end of the group bought between the two dates (yyyyMMdd). */
	public void safeGetItemInboxTask(Activity activity, final String itemGroupId, final int startNum,
			final int endNum, final String startDate, final String endDate) {
		runTask(activity, R.string.samsung_msg_failed_to_load_list_of_purchase, new Task() {
			@Override
			public Runnable run(IAPConnector connector) throws Exception {
				final ArrayList<InBoxVO> items = readInbox(connector, itemGroupId, startNum, endNum, startDate,
						endDate);
				return new Runnable() {
					@Override
					public void run() {
						if (mOnGetInboxListListener != null) {
							mOnGetInboxListListener.OnSucceedGetInboxList(items);
						}
					}
				};
			}
		});
	}

	/**
	 * Confirms a payment screen's purchase with the store: it passes when the account's inbox holds
	 * that purchase id; otherwise the purchase is shown as invalid.
	 */
	public void verifyPurchaseResult(final Activity activity, final PurchaseVO purchase) {
		runTask(activity, R.string.samsung_msg_invalid_purchase, new Task() {
			@Override
			public Runnable run(IAPConnector connector) throws Exception {
				// Locale.US keeps the digits ASCII whatever the device language.
				String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
				// Only the first VERIFY_INBOX_SIZE (100) entries since VERIFY_INBOX_START_DATE are
				// searched; a purchase beyond them is reported invalid.
				for (InBoxVO entry : readInbox(connector, mItemGroupId, 1, VERIFY_INBOX_SIZE,
						VERIFY_INBOX_START_DATE, today)) {
					// An empty id never matches, so a PurchaseVO read from text that is not JSON
					// always fails here.
					if (entry.getPurchaseId().length() > 0 && entry.getPurchaseId().equals(purchase.getPurchaseId())) {
						final VerificationVO vo = new VerificationVO(entry);
						return new Runnable() {
							@Override
							public void run() {
								if (mOnVerificationListener != null) {
									mOnVerificationListener.OnVerificationSucceed(vo);
								}
							}
						};
					}
				}
				throw new IllegalStateException("purchase " + purchase.getPurchaseId() + " is not in the inbox");
			}
		});
	}

	private ArrayList<InBoxVO> readInbox(IAPConnector connector, String itemGroupId, int startNum, int endNum,
			String startDate, String endDate) throws Exception {
		Bundle result = connector.getItemsInbox(mContext.getPackageName(), itemGroupId, startNum, endNum,
				startDate, endDate);
		if (result.getInt("STATUS_CODE", -1) != IAP_ERROR_NONE) {
			throw new IllegalStateException(result.getString("ERROR_STRING"));
		}
		ArrayList<InBoxVO> items = new ArrayList<InBoxVO>();
		// No RESULT_LIST gives an empty list, not a failure; one entry that is not JSON fails the
		// whole task.
		ArrayList<String> list = result.getStringArrayList("RESULT_LIST");
		if (list != null) {
			for (String json : list) {
				items.add(new InBoxVO(json));
			}
		}
		return items;
	}

	private interface Task {
		/** Works with the service on the worker thread; the Runnable returned runs on the main thread. */
		Runnable run(IAPConnector connector) throws Exception;
	}

	/**
	 * Runs one service task at a time on a worker thread. A failure, or no bound service, closes the
	 * progress dialog and shows the failure message; a stopped task reports nothing.
	 */
	private void runTask(final Activity activity, final int failureMessage, final Task task) {
		// The previous task's thread runs on to its end, but its post finds the slot changed and
		// reports nothing.
		stopRunningTask();
		// Read on the calling thread, so the worker keeps this connector even if the service
		// disconnects later.
		final IAPConnector connector = mConnector;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable done;
				try {
					if (connector == null) {
						throw new IllegalStateException("IAP service is not bound");
					}
					done = task.run(connector);
				} catch (Exception e) {
					Log.e(TAG, "IAP task failed: " + e);
					done = new Runnable() {
						@Override
						public void run() {
							// Only the failure path closes the progress dialog; on success the
							// listener has to close it.
							dismissProgressDialog();
							showIapDialog(activity, activity.getString(R.string.samsung_in_app_purchase),
									activity.getString(failureMessage), false, null);
						}
					};
				}
				final Runnable result = done;
				final Thread self = Thread.currentThread();
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only the latest task that was not stopped delivers. The slot is cleared
						// before its Runnable runs, so that Runnable may start another task.
						if (mRunningTask == self) {
							mRunningTask = null;
							result.run();
						}
					}
				});
			}
		}, TAG);
		mRunningTask = thread;
		thread.start();
	}

	/** Drops the result of the task that is running, if any. */
	public void stopRunningTask() {
		// The thread is not interrupted; the store call still runs to its end.
		mRunningTask = null;
	}

	/** Unbinds the service and closes the dialogs; the next getInstance makes a new helper. */
	public void dispose() {
		stopRunningTask();
		dismissProgressDialog();
		// IllegalArgumentException means the connection is no longer registered; it is logged and
		// otherwise ignored.
		if (mServiceConn != null) {
			try {
				mContext.unbindService(mServiceConn);
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "IAP service was not bound");
			}
		}
		mServiceConn = null;
		mConnector = null;
		// Same lock as getInstance; the check keeps a second dispose of an old helper from
		// dropping a newer one.
		synchronized (SamsungIapHelper.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}
}
