package com.telbevio.sdk;

/**
 * A location the offers may be filtered by.
 */
public class LocationItem extends FilterItem {
}
