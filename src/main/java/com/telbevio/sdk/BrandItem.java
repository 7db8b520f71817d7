package com.telbevio.sdk;

/**
 * A brand the offers may be filtered by.
 */
public class BrandItem extends FilterItem {
}
