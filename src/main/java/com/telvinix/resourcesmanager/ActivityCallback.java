package com.telvinix.resourcesmanager;

/**
 * Callback interface to activity which runs the resources downloading.
 * 
 */
interface ActivityCallback {
	/**
	 * Check true/false
	 * 
	 * @return true if Wi-Fi checking is over
	 */
	boolean isWiFiChecked();
	
	/**
	 * Shows Wi-Fi quest dialog
	 * @param downloadProgress
	 */
	void checkWiFi(double downloadProgress);
	
	/**
	 * Used fot closing an activity alert.
	 */
	void closeAlert();
	
	/**
	 * Checks if there is any alert on top of screen.
	 * @return true if any alert is found.
	 */
	boolean isAlertShowing();

}
