package com.telbevio.sdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A request to the TelbeVio server: posted on the {@link EventBus}, sent by the
 * {@link ApiClient} as a JSON object to the path under the server's address, and answered with a
 * JSON object or an error.
 */
public class ApiRequest extends Event {
	private final String path;
	private final JsonObject params = new JsonObject();
	/**
	 * Volatile because it is set on the client's worker and read on the main thread.
	 */
	private volatile JsonObject response;
	private EventListener listener;

	public ApiRequest(String path) {
		this.path = path;
	}

	public final String getPath() {
		return path;
	}

	/**
	 * A null value is sent as JSON null.
	 */
	public final void put(String name, String value) {
		params.addProperty(name, value);
	}

	public final void put(String name, Number value) {
		params.addProperty(name, value);
	}

	public final void put(String name, Boolean value) {
		params.addProperty(name, value);
	}

	public final void put(String name, JsonElement value) {
		params.add(name, value);
	}

	/**
	 * A copy of the parameters, so the client can add the session to it.
	 */
	final JsonObject getParams() {
		// A deep copy, so the session the client adds never ends up in params, and a request sent
		// again carries no old session.
		return params.deepCopy();
	}

	/**
	 * The server's answer; null until the request is answered, or when it failed.
	 */
	public final JsonObject getResponse() {
		return response;
	}

	/**
	 * Takes the server's answer on the client's worker thread, before any listener hears of it;
	 * a request that keeps fields of the answer for itself reads them here.
	 */
	protected void setResponse(JsonObject response) {
		// Overrides call super first, so that getResponse gives the answer.
		this.response = response;
	}

	final EventListener getListener() {
		return listener;
	}

	/**
	 * The listener that hears the outcome of the request; the screens call it by both names.
	 */
	public final void setListener(EventListener listener) {
		this.listener = listener;
	}

	public final void setCallback(EventListener callback) {
		setListener(callback);
	}
}
