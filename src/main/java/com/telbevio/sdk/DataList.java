package com.telbevio.sdk;

import java.util.ArrayList;

/**
 * A list the server gave.
 */
public class DataList<T> extends ArrayList<T> {
}
