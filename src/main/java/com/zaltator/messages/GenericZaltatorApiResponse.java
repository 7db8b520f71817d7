package com.zaltator.messages;

/**
 * a wrapper around a zaltator API response
 */
public class GenericZaltatorApiResponse extends ZaltatorApiResponse {
    /**
     * the status code that the server returned
     */
    private int mStatusCode;

    /**
     * the result that the server sent back
     */
    private String mResult;

    /**
     * The raw body string is kept as is and never parsed, so callers decide how to read it. Any
     * status that Volley treats as success ends up here.
     */
    public GenericZaltatorApiResponse(int statusCode, String result) {
        mStatusCode = statusCode;
        mResult = result;
    }

    public String getResult() {
        return mResult;
    }

    /**
     * @return the response status code
     */
    public int getStatusCode() {
        return mStatusCode;
    }
}
