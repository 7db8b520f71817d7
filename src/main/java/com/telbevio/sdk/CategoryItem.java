package com.telbevio.sdk;

/**
 * A category the offers may be filtered by.
 */
public class CategoryItem extends FilterItem {
}
