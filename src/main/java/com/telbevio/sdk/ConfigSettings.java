package com.telbevio.sdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The app's settings as the server gives them when a session starts: the modules enabled for it
 * (e.g. "social") and the features under test (e.g. "orientation_vertical"). Both are empty until
 * then.
 */
public final class ConfigSettings {
	private static final ConfigSettings instance = new ConfigSettings();

	/**
	 * Volatile, and always replaced whole rather than changed in place, so readers on any thread
	 * see a complete array.
	 */
	public volatile String[] modules = new String[0];
	public volatile String[] testFeatures = new String[0];

	public static ConfigSettings getInstance() {
		return instance;
	}

	/**
	 * Both are replaced together. A field missing from the answer becomes empty, not the old
	 * value.
	 */
	void read(JsonObject answer) {
		modules = strings(answer, "modules");
		testFeatures = strings(answer, "testFeatures");
	}

	private static String[] strings(JsonObject answer, String name) {
		if (!answer.has(name)) {
			return new String[0];
		}
		JsonArray array = answer.getAsJsonArray(name);
		String[] values = new String[array.size()];
		for (int i = 0; i < values.length; i++) {
			// getAsString reads both strings and numbers, e.g. 3 becomes "3".
			values[i] = array.get(i).getAsString();
		}
		return values;
	}
}
