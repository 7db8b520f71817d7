package com.telvinix.resourcesmanager;

/**
 * Class that reports about downloading progress
 * 
 */
interface DownloadStateCallback {
	/**
	 * Reports about percent of downloaded file
	 * 
	 * @param downloaded
	 * @param contentLength
	 */
	void downloadProgress(long downloaded, long contentLength);
	
	/**
	 * Report about failed download
	 */
	void onError();
	
	/**
	 * Report about successful download
	 */
	void downloadComplete();
	
	/**
	 * Report about finish of http header loading(checking process)
	 */
	void checkingComplete();

	/**
	 * Failure variant that names the file being written.
	 */
	void onError(String downloadingFilePath);

	/**
	 * Called before any data, with the length the server reports, which may be -1.
	 */
	void startDownload(long contentLength);
}
