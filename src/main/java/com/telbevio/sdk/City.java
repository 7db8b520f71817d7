/*
 * A city of a country's list: its id and its name.
 */
package com.telbevio.sdk;

public class City {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
