package com.zaltator.messages;

/**
 * Base of the zaltator API's answers. The typed requests read no field of their answers, so the
 * base holds none.
 */
public class ZaltatorApiResponse {
}
