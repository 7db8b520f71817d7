package com.beltetor.sdk.config;

import com.beltetor.sdk.config.SettingsManager.Scope;
import com.beltetor.sdk.utilities.StringUtility;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * An individual instance of a settings manager value with type and scope
 * information
 */
public class SettingsValue implements Serializable {
	private static final long serialVersionUID = 6297419565666938543L;

	private String type;
	private String value;
	private Scope scope;

	private long expiresOn;
	private long ttl;

	@SuppressWarnings("unused")
	private SettingsValue() {

	}

	/**
	 * Initializes an instance of a settings value
	 * 
	 * @param value
	 *            Value of config setting
	 * @param type
	 *            Valid type string
	 * @param scope
	 *            Scope of config setting
	 */
	public SettingsValue(String value, String type, SettingsManager.Scope scope) {
		if (StringUtility.isNullOrEmpty(type)) {
			throw new IllegalArgumentException("'type' cannot be null or empty");
		}
		this.type = type;
		// A null value becomes an empty string because writeUTF cannot write null.
		this.value = value == null ? "" : value;
		this.scope = scope;
	}

	/**
	 * Only type, value and scope are stored, so expiresOn and ttl come back as 0 and must be set
	 * by the reader. An unknown scope name makes Scope.valueOf throw IllegalArgumentException.
	 */
	private void readObject(ObjectInputStream in) throws IOException {
		type = in.readUTF();
		value = in.readUTF();
		scope = Scope.valueOf(in.readUTF());
	}

	/**
	 * The field order must match readObject, and a null scope fails here on name().
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeUTF(type);
		out.writeUTF(value);
		out.writeUTF(scope.name());
	}

	protected long getExpiresOn() {
		return this.expiresOn;
	}

	protected Scope getScope() {
		return this.scope;
	}

	protected long getTtl() {
		return this.ttl;
	}

	protected String getType() {
		return this.type;
	}

	protected String getValue() {
		return this.value;
	}

	protected void setExpiresOn(long expiresOn) {
		this.expiresOn = expiresOn;
	}

	protected void setTtl(long ttl) {
		this.ttl = ttl;
	}

}
