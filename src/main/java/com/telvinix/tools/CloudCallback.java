/*
 * Callbacks that report whether a cloud load or a cloud save succeeded or failed.
 */
package com.telvinix.tools;

public interface CloudCallback
{
	public void onCloudLoadFailed();
	
	public void onCloudLoadSuccessful();
	
	public void onCloudSaveFailed();
	
	public void onCloudSaveSuccessful();
}
