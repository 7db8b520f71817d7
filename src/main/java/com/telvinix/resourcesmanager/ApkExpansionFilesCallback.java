package com.telvinix.resourcesmanager;

/**
 * Callback from ApkExpansionFiles to the loading manager.
 * 
 */
interface ApkExpansionFilesCallback {	
	/**
	 * Ends up the post request for APK expansion files access.
	 * Called if the check was fine: the gate for a package in Google Play is open and one can start loading resources from it.
	 */
	void onSuccess();
	
	/**
	 * Ends up the post request for APK expansion files access.
	 * Called if the check fails.
	 * @param resultCode error code of the check, see {@link com.google.android.vending.licensing.LicenseCheckerCallback}
	 */
	void onError(int resultCode);
}
