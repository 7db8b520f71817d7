package com.telbevio.sdk;

/**
 * An item of an offer filter's list, by id and name; items are the same and ordered by id.
 */
public class FilterItem implements Comparable<FilterItem> {
	public int id;
	public String name;

	@Override
	public boolean equals(Object other) {
		// Equal by id alone, names ignored; hashCode and compareTo agree, so sets and maps keep
		// one item per id.
		return other instanceof FilterItem && ((FilterItem) other).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public int compareTo(FilterItem other) {
		return Integer.compare(id, other.id);
	}
}
