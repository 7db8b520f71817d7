/*
 * Runs the game as the main activity and connects its helper subsystems to the Android lifecycle.
 * Init parses game.xml into settings, download, billing and offers sections and initialises the
 * tools. It then either has the resources manager check downloads, and that manager's success
 * callback starts the game, or starts the game directly. startGame initialises the engine and the
 * purchase and offers managers and routes purchase results to the tools. Lifecycle, intent, key
 * and activity-result callbacks are passed on to the tools and managers. On API 19 and above, the
 * system bars are hidden in immersive mode and hidden again after a delay when they reappear.
 */
package com.telvinix.integrationactivity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.telvinix.FortumoBillingCallback;
import com.telvinix.GameActivity;
import com.telvinix.PostCallback;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.offers.manager.OffersManager;
import com.telvinix.purchase.manager.PurchaseManager;
import com.telvinix.purchase.manager.PurchaseOperationListener;
import com.telvinix.resourcesmanager.ResourcesManager;
import com.telvinix.sf.MainActivity;
import com.telvinix.tools.TelvinixTools;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntegrationActivity extends MainActivity implements GameActivity, PostCallback,
		FortumoBillingCallback {

	private static final String GAME_XML = "game.xml";
	private static final String DOWNLOAD = "download";
	private static final String BILLING = "billing";
	private static final String OFFERS = "offers";

	/**
	 * Read once when the class loads and compared against 19, the API level that added immersive
	 * sticky mode.
	 */
	private static final int CURRENT_API_VERSION = android.os.Build.VERSION.SDK_INT;
	private static final int VISIBILITY_CHANGE_TIMEOUT = 5000; //ms

	private TelvinixTools mTools = new TelvinixTools(this);
	private boolean mUseResourceManager = true;
	/**
	 * Makes startGame act only on its first call; later calls, such as from the download callback,
	 * do nothing.
	 */
	private boolean mGameStarted = false;

	private Node mSettingsXml = null;
	private Node mDownloadSettings = null;
	private Node mBillingSettings = null;
	private Node mOffersSettings = null;

	/**
	 * Hides the bars again after a delay on any system UI visibility change, e.g. when a swipe
	 * reveals them.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void UiChangeListener() {
		final View decorView = getView();
		if (decorView != null) {
			decorView.setOnSystemUiVisibilityChangeListener
					(new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							setSystemUiVisibilityDelayed();
						}
					});
		}
	}

	/**
	 * Besides setting the immersive flags, copies the decor view's current width and height into
	 * the inherited metrics so they follow the full-screen size.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setSystemUiVisibility() {
		final View decorView = getView();
		if (decorView != null) {
			decorView.setSystemUiVisibility
					(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			if (metrics != null) {
				metrics.widthPixels = decorView.getWidth();
				metrics.heightPixels = decorView.getHeight();
			}
		}
	}

	/**
	 * Each call starts a new thread that sleeps VISIBILITY_CHANGE_TIMEOUT (5000 ms) and then posts
	 * the update to the main thread, since views may only be changed there. An interrupt only ends
	 * the wait early.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setSystemUiVisibilityDelayed() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(VISIBILITY_CHANGE_TIMEOUT);
				} catch (InterruptedException ignored) {
				}
				postToMainThread(new Runnable() {
					@Override
					public void run() {
						setSystemUiVisibility();
					}
				});
			}
		}).start();
	}

	/**
	 * Parse errors are only printed, so mTools.init may receive a null settings node. If the
	 * resources manager fails to initialise, stopGame is called and the start branch below still
	 * runs.
	 */
	@Override
	protected void Init() {
		try {
			parseGameXml();
		} catch (TelvinixException e) {
			e.printStackTrace();
		}
		
		mTools.init(mSettingsXml);
		
		try {
			initResourcesManager();
		} catch (TelvinixException e) {
			e.printStackTrace();
			stopGame();
		}
		
		if (mUseResourceManager) {
			startResourcesManager();
		} else {
			startGame();
		}
	}
	
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public File getExternalDir() {
		return getExternalFilesDir();
	}

	@Override
	public PostCallback getCallback() {
		return this;
	}

	protected TelvinixTools getTelvinixTools() {
		return mTools;
	}

	/**
	 * A download section is required while the resource manager is enabled, which is the default
	 * until game.xml sets enabled to false. A successful download starts the game and a failed one
	 * stops it.
	 */
	protected void initResourcesManager() throws TelvinixException {
		if (mUseResourceManager) {
			if (mDownloadSettings == null) {
				throw new TelvinixException();
			}
			
			ResourcesManager.init(this, mDownloadSettings, Utils.isHdDevice(this) ? "Tablet" : "Phone",
					new ResourcesManager.ResourceManagerCallback() {
				public void downloadFailed() { stopGame(); }
				public void downloadSucessfull() { startGame(); }
			});
		}
	}
	
	/**
	 * Every subsystem sees each result, the resources manager only when enabled, and super is
	 * called last.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mTools.handleActivityResult(requestCode, resultCode, data);
		if(mUseResourceManager) {
			ResourcesManager.handleActivityResult(requestCode, resultCode, data);
		}
		PurchaseManager.handleActivityResult(requestCode, resultCode, data);
		OffersManager.handleActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTools.onCreate(savedInstanceState);
		PurchaseManager.onCreate(savedInstanceState);
		OffersManager.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		mTools.onDestroy();
		PurchaseManager.onDestroy();
		OffersManager.onDestroy();
		super.onDestroy();
		
		// Ends the whole process after teardown, so no static manager state carries over into a
		// later launch.
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mTools.onBackPressed()) {
				return true;
			}
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		mTools.OnNewIntent(intent);
		PurchaseManager.onNewIntent(intent);
		if (mUseResourceManager) {
			ResourcesManager.onNewIntent();
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		mTools.onPause();
		PurchaseManager.onPause();
		OffersManager.onPause();
		super.onPause();
	}
	
	/**
	 * Only the resources manager receives permission results, and only when enabled. Its errors
	 * are printed and not rethrown.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (mUseResourceManager) {
			try {
				ResourcesManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
			} catch (TelvinixException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		mTools.onResume();
		PurchaseManager.onResume();
		OffersManager.onResume();
		super.onResume();
		if (CURRENT_API_VERSION >= 19) {
			setSystemUiVisibilityDelayed();
		}
	}

	@Override
	protected void onStart() {
		// super.onStart runs before the subsystems here, while onPause and onStop call super after
		// them.
		super.onStart();
		mTools.onStart();
		PurchaseManager.onStart();
		OffersManager.onStart();
		if (CURRENT_API_VERSION >= 19) {
			setSystemUiVisibility();
			UiChangeListener();
		}
	}

	@Override
	protected void onStop() {
		mTools.onStop();
		PurchaseManager.onStop();
		OffersManager.onStop();
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (CURRENT_API_VERSION >= 19) {
			setSystemUiVisibilityDelayed();
		}
	}
	
	protected void parseGameXml() throws TelvinixException {
		// Without the .loadmain marker file, game.xml is unpacked from assets into the external
		// directory before parsing; with the marker, the existing external copy is parsed as it
		// is.
		if (new File(getExternalFilesDir(), ".loadmain").exists() == false) {
			try {
				Utils.unpackAssetsFile(GAME_XML, this, getExternalFilesDir());
			} catch (IOException e) {
				e.printStackTrace();
				throw new TelvinixException();
			}
		}
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(new File(getExternalFilesDir(), GAME_XML));
		} catch (Exception e) {
			e.printStackTrace();
			throw new TelvinixException();
		}

		// The root is taken to be the document's first child, so a comment or processing
		// instruction before the settings element makes the check below throw.
		NodeList children = doc.getChildNodes();
		if (children.getLength() > 0) {
			mSettingsXml = children.item(0);
		}

		if (mSettingsXml == null || !mSettingsXml.getNodeName().equals("settings")) {
			throw new TelvinixException();
		}
		
		NamedNodeMap attributes = mSettingsXml.getAttributes();
		// A debug value above zero sets the log level to 2; a value that is not a number counts as
		// zero.
		Node debug = attributes.getNamedItem("debug");
		if (debug != null) {
			int level;
			try {
				level = Integer.parseInt(debug.getNodeValue());
			} catch (Exception e) {
				level = 0;
			}
			if (level > 0) {
				Log.setLogLevel(2);
			}
		}

		// When a section appears more than once, the last one is kept. A download section without
		// an enabled attribute leaves the resource manager on.
		children = mSettingsXml.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String name = child.getNodeName();
			if (name.equals(DOWNLOAD)) {
				mDownloadSettings = child;
				Node enabled = mDownloadSettings.getAttributes().getNamedItem("enabled");
				if (enabled != null) {
					mUseResourceManager = Boolean.parseBoolean(enabled.getNodeValue());
				}
			} else if (name.equals(BILLING)) {
				mBillingSettings = child;
			} else if (name.equals(OFFERS)) {
				mOffersSettings = child;
			}
		}
	}
	
	@Override
	public void postToGameThread(Runnable r) {
		// The runnable is dropped when no game thread exists yet.
		if (gameThread != null) {
			gameThread.post(r);
		}
	}
	
	@Override
	public void postToMainThread(Runnable r) {
		this.post(r);
	}
	
	protected void setTelvinixTools(TelvinixTools tools) {
		mTools = tools;
	}

	protected void startGame() {
		if (!mGameStarted) {
			mGameStarted = true;
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			// Both strings must match exactly; only that device gets a 24-bit back buffer, set
			// before super.Init.
			if(manufacturer.equals("Amazon") && model.equals("Kindle Fire")) {
				setBackBufferColorDepth(24);
			}
			super.Init();
			if (CURRENT_API_VERSION >= 19) {
				setSystemUiVisibilityDelayed();
			}
			mTools.onGameStarted();
			
			// Billing and offers start only when game.xml has their sections, but the purchase
			// listener below is registered either way.
			if (mBillingSettings != null) {
				PurchaseManager.init(this, mBillingSettings);
			}
			
			if (mOffersSettings != null) {
				OffersManager.init(this, mOffersSettings);
			}

			PurchaseManager.addPurchaseListener(new PurchaseOperationListener() {
				@Override
				public void OnPurchaseOperationComplete(PurchaseMessage message) {
					mTools.processPurchaseMessage(message);
				}
			});
		}
	}
	
	protected void startResourcesManager() {
		ResourcesManager.checkResources();
	}
}
