package com.telbevio.sdk;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Reads the lists and objects of the server's answers into the SDK's data models.
 */
final class Parsed {
	private static final Gson gson = new Gson();

	private Parsed() {
	}

	static <T> DataList<T> list(JsonElement array, Class<T> type) {
		DataList<T> list = new DataList<T>();
		// A missing or non-array element gives an empty list, never null.
		if (array != null && array.isJsonArray()) {
			for (JsonElement item : array.getAsJsonArray()) {
				list.add(gson.fromJson(item, type));
			}
		}
		return list;
	}

	static <T> T object(JsonElement object, Class<T> type) {
		// A null element gives null.
		return gson.fromJson(object, type);
	}
}
