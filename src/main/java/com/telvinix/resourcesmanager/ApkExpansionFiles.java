package com.telvinix.resourcesmanager;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Google Play contains a mechanism for expanding the APK file with two zip-files.
 * This class takes expansion files info and paks from google play.
 * 
 */
class ApkExpansionFiles {	
	// Check callback constants sCheckSuccess
	private static final int CHECK_WAIT = 0; // Checking wright now
	/**
	 * Values 1..3 are final outcomes; a later checkLicense call rechecks unless the state is
	 * CHECK_ALLOW.
	 */
	private static final int CHECK_ALLOW = 1; //Checking yielded positive results
	private static final int CHECK_NOT_ALLOW = 2; //Checking gave negative result
	private static final int CHECK_ERROR = 3; //Request error get
	
	/**
	 * An application can have two expansion files: "main" and "patch".
	 * Resources can be obtained from google play: MAIN_FILE_URL_INDEX or PATCH_FILE_URL_INDEX.
	 */
	static final int MAIN_FILE_URL_INDEX = 0;
	static final int PATCH_FILE_URL_INDEX = 1;
	
	/**
	 * Shared by start, setCallback and checkLicense; written from the license checker's callback,
	 * so readers may see CHECK_WAIT until a result arrives.
	 */
	private static int sCheckSuccess;
	
	private static Context sContext = null;
	
	// Developer public key, can be taken from google play
	private static String sBase64PublicKey;
	// Salt for the obfuscator (placeholder values)
	private static final byte [] SALT = new byte [] {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	
	private static AESObfuscator sObfuscator;
	private static LicenseChecker sChecker;
	private static APKExpansionPolicy sAep;
	private static String sDeviceId;	
	
	static void start(Context context, String base64PublicKey) {
		try {
			sContext = context;
			sCheckSuccess = CHECK_WAIT;
			
			// Getting a device ID
			sDeviceId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			
			// Setting up application obfuscator
			sObfuscator = new AESObfuscator(SALT, sContext.getPackageName(), sDeviceId);
		
			// Network policy for LVL
			sAep = new APKExpansionPolicy(sContext, sObfuscator);
			// Clears results stored by an earlier check, so the file names, URLs and count come
			// only from this check.
			sAep.resetPolicy();
			sBase64PublicKey = base64PublicKey;
		
			sChecker = new LicenseChecker(
					sContext, sAep,
					sBase64PublicKey	
			);
		
			// Step 1 : Make sure that user has a module in Google Play.
			// Callback is called when google can "happily allow" or "have a fatal error"
			sChecker.checkAccess(new LicenseCheckerCallback() {
				@Override
				public void allow(int policyreason) {
					sCheckSuccess = CHECK_ALLOW;
					// A callback set after the result arrives is served by setCallback instead,
					// which replays the stored state.
					if (sCallback != null) {
						sCallback.onSuccess();
					}
					Utils.logWarn("Check allowed");
				}
				
				@Override
				public void dontAllow(int policyReason) {
					sCheckSuccess = CHECK_NOT_ALLOW;
					if (sCallback != null) {
						// Passes the local state constant (2 or 3), not the policy reason as
						// checkLicense does.
						sCallback.onError(sCheckSuccess);
					}
					Utils.logWarn("Check did not allow. reason=" + Integer.valueOf(policyReason).toString());
				}
				
				@Override
				public void applicationError(int errorCode) {
					sCheckSuccess = CHECK_ERROR;
					if (sCallback != null) {
						sCallback.onError(sCheckSuccess);
					}
					Utils.logWarn("Check error. errorCode=" + Integer.valueOf(errorCode).toString());
				}
			});
		} catch (Exception e) {
			// do nothing
		}
	}
	
	private static ApkExpansionFilesCallback sCallback = null;
	static void setCallback(ApkExpansionFilesCallback callback) {
		// Replays an already known result at once; with CHECK_WAIT nothing is called and the
		// callback waits for the checker.
		switch(sCheckSuccess) {
		case CHECK_ALLOW:
			callback.onSuccess();
			break;
		case CHECK_ERROR:
			// Failures are replayed as -1 because the original reason or error code is not stored.
			callback.onError(-1);
			break;
		case CHECK_NOT_ALLOW:
			callback.onError(-1);
			break;
		}
		sCallback = callback;
	}
	
	/**
	 * Checks the license in Google Play and reports the result to the given callback.
	 * If the check has already been allowed, reports success at once.
	 */
	public static void checkLicense(Context context, String base64PublicKey, ApkExpansionFilesCallback callback) {
		// A check already allowed is never repeated; any other state, including a check still
		// waiting, starts a new one.
		if (sCheckSuccess != CHECK_ALLOW) {
			try {
				sContext = context;
				sCheckSuccess = CHECK_WAIT;
				
				// Getting a device ID
				sDeviceId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				
				// Setting up application obfuscator
				sObfuscator = new AESObfuscator(SALT, sContext.getPackageName(), sDeviceId);
			
				// Network policy for LVL
				sAep = new APKExpansionPolicy(sContext, sObfuscator);
				sAep.resetPolicy();
				sBase64PublicKey = base64PublicKey;
			
				sChecker = new LicenseChecker(
						sContext, sAep,
						sBase64PublicKey	
				);
			
				// Step 1 : Make sure that user has a module in Google Play.
				// Callback is called when google can "happily allow" or "have a fatal error"
				sChecker.checkAccess(new LicenseCheckerCallback() {
					@Override
					public void allow(int policyreason) {
						sCheckSuccess = CHECK_ALLOW;
						Utils.logWarn("Check allowed");
						callback.onSuccess();
					}
					
					@Override
					public void dontAllow(int policyReason) {
						sCheckSuccess = CHECK_NOT_ALLOW;
						Utils.logWarn("Check did not allow. reason=" + Integer.valueOf(policyReason).toString());
						// Unlike start, this reports the checker's own reason code rather than
						// CHECK_NOT_ALLOW.
						callback.onError(policyReason);
					}
					
					@Override
					public void applicationError(int errorCode) {
						sCheckSuccess = CHECK_ERROR;
						Utils.logWarn("Check error. errorCode=" + Integer.valueOf(errorCode).toString());
						callback.onError(errorCode);
					}
				});
			} catch (Exception e) {
				// do nothing
			}
		} else
			callback.onSuccess();
	}
	
	/**
	 * Get the name of an Android Expansion File reported by the license check.
	 * 
	 * @param fileIndex An index of the Expansion Files file.
	 * @return The file name if the check was allowed, otherwise null
	 */
	static String getExpansionFileName(int fileIndex) {
		// sAep is only set once a check starts, so reading it before CHECK_ALLOW would fail.
		return sCheckSuccess == CHECK_ALLOW ? sAep.getExpansionFileName(fileIndex) : null;
	}
	
	/**
	 * Pick a version of an Android Expansion File from a file name.
	 * 
	 * @param expFileName An Android Expansion File name.
	 * @return A version of an Android Expansion File from a file name.
	 */
	 private static int getExpansionFileVersion(String expFileName) {
		// For "main.12.com.example.obb" the replacement yields "12"; a name that does not match is
		// returned whole and fails to parse, giving 0.
		Pattern expFileVersionNamePattern = Pattern.compile("((main)|(patch))\\.([0-9]+)\\..*");
    	Matcher expFileVersionNameMatcher = expFileVersionNamePattern.matcher(expFileName);
    	String expFileVersionName = expFileVersionNameMatcher.replaceAll("$4");
    	int version = 0;
    	try
    	{
    		version = Integer.parseInt(expFileVersionName);
    	}
    	catch(NumberFormatException nfe){}
    	// Empty text and unparsable text both end as version 0.
    	return ((expFileVersionName == null || expFileVersionName.length() == 0) ? 0 : version);
	}   
	static String getExpansionFilesDir() {
		return getExpansionFilesDir(sContext);
	}
	static String getExpansionFilesDir(Context context) {
		// Also creates the directory when it is absent; a failed mkdirs is not reported.
		String ExpansionFilesPath = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + context.getPackageName() + "/";
		
		File expFilesDirectory = new File(ExpansionFilesPath);
		if (!expFilesDirectory.exists())
			expFilesDirectory.mkdirs();
		
		return ExpansionFilesPath;
	}

	/**
	 * Get URLs for an Expansion Files.
	 * @return URL to the Expansion Files or null.
	 */
	static String getExpansionURL(int urlIndex) {
		// Index is MAIN_FILE_URL_INDEX or PATCH_FILE_URL_INDEX.
		return sCheckSuccess == CHECK_ALLOW ? sAep.getExpansionURL(urlIndex) : null;	
	}
	/**
	 * Get count of Expansion Files.
	 * 
	 * @return The count of Expansion Files for an application or 0 if none.
	 */
	static int getExpansionFilesCount() {
		return sCheckSuccess == CHECK_ALLOW ? sAep.getExpansionURLCount() : 0;
	}
	
	/**
	 * Delete old versions of an Android Expansion Files.
	 * 
	 * @param expFileName A full Name of an Android Expansion File.
	 */
	static void deleteOldVersion(String expFileName) {
		try
		{
			// Take the part of the name before the first dot ("main" or "patch")
			String expFileMainName = expFileName.substring(0, expFileName.indexOf("."));
			int expFileVersion = getExpansionFileVersion(expFileName);
			File expFilesDirectory = new File(getExpansionFilesDir());
			if (expFilesDirectory.exists())
			{
				// Take all the Expansion Files starting with the same part
				File[] expFiles = expFilesDirectory.listFiles(
						new FilenameFilter() {
							@Override
							public boolean accept(File dir, String filename) {
								// Matches by prefix only, so "main" also matches any other file
								// whose name starts with "main".
								return filename.startsWith(expFileMainName);
							}
						}
						);
				
				// Remove all old version
				for (File file : expFiles) {
					// Files whose version cannot be read count as 0 and are deleted when the
					// current version is above 0; the current and newer versions are kept.
					if (getExpansionFileVersion(file.getName()) < expFileVersion)
						file.delete();
				}
			}
		}
		catch (Exception e) {
			Utils.logWarn("deleteOldversion error");
		}
	}
	
	/**
	 * Delete all files from the files directory except "game.xml", "version" and ".test" ones.
	 *
	 */
	static void deleteResourcesOnFileSystem() {
		// External files directory, or internal files directory if there is no external one
		File directory = sContext.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable.
		if (directory == null)
			directory = sContext.getFilesDir(); 
		File[] files = directory.listFiles(
				new FilenameFilter() {
					@Override
					public boolean accept(File dir,	String filename) {
						// Prefix tests, so names such as "version.txt" or "game.xml.bak" are kept
						// as well.
						return !filename.startsWith("game.xml") && !filename.startsWith("version") && !filename.startsWith(".test");
					}
				}
				);
		
		for (File file : files)
			Utils.delete(file);
	}
	
}
