package com.telbevio.sdk;

/**
 * A parameter that every request of a {@link JobGroup} carries, e.g. the advertiser of a card.
 */
public class TrackingParam {
	/**
	 * Package-private: classes in this package read the fields directly.
	 */
	final String name;
	final String value;

	public TrackingParam(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
