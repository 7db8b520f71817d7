/*
 * Contract for cloud load and save, set up through initCloudSaves with a string key map.
 */
package com.telvinix.tools;

import java.util.Map;

public interface CloudSave
{
	void cloudLoad();
	
	void cloudSave();
	
	void initCloudSaves(Map<String, String> keys);
}
