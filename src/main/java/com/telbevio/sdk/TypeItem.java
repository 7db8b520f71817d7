package com.telbevio.sdk;

/**
 * A type the offers may be filtered by.
 */
public class TypeItem extends FilterItem {
}
