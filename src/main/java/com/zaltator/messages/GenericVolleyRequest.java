/*
 * Wraps a GenericZaltatorApiRequest as a Volley request. The method, URL, body, content type and
 * headers all come from that request object. The response body is returned as raw text with its
 * status code, with no deserialization into a typed object. The constructor sets a retry policy
 * from the configuration and turns caching off. Volley then pulls the body and headers when it
 * sends, calls parseNetworkResponse on the reply, and passes the result to deliverResponse.
 */
package com.zaltator.messages;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.zaltator.managers.ConfigurationManager;
import com.zaltator.managers.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * a generic volley request that doesn't need gson deserialization. use when the result is not known in advance
 */
public class GenericVolleyRequest extends Request<GenericZaltatorApiResponse> {
    private static final String TAG = "GenericVolleyRequest";

    /**
     * the listener to pass the result/error to
     */
    private Response.Listener<GenericZaltatorApiResponse> mListener;

    /**
     * The wrapped request. getBody, getBodyContentType and getHeaders read from it each time
     * Volley asks for them.
     */
    private GenericZaltatorApiRequest mGenericZaltatorRequest;

    public GenericVolleyRequest(Context ctx, GenericZaltatorApiRequest request, Response.Listener<GenericZaltatorApiResponse> responseListener,
                                Response.ErrorListener errorListener) {
        // The method and URL are read once, here. The HttpMethod constants (GET=0 through PATCH=7)
        // use the same numbers as Volley's Request.Method, so they pass straight through.
        super(request.getMethod(), request.getParameterizedUrl().toString(), errorListener);

        mListener = responseListener;
        mGenericZaltatorRequest = request;

        try {
            // If any of the three keys is missing or unreadable, the whole block is skipped and
            // Volley's default retry policy stays. For example, a timeout of 5000 ms with backoff
            // 1.5 grows to 12500 ms and then 31250 ms over two retries.
            int socketTimeout = ConfigurationManager.getInstance().getConfig(ctx).getInt(ConfigurationManager.Keys.SOCKET_TIMEOUT_MS.toString());
            int maxRetries = ConfigurationManager.getInstance().getConfig(ctx).getInt(ConfigurationManager.Keys.SOCKET_MAX_RETRIES.toString());
            double backoff = ConfigurationManager.getInstance().getConfig(ctx).getDouble(ConfigurationManager.Keys.SOCKET_BACKOFF_MULT.toString());
            // DefaultRetryPolicy takes the backoff multiplier as a float, so the configured double
            // is narrowed.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, maxRetries, (float)backoff);
            setRetryPolicy(policy);
        } catch (JSONException|ConfigurationManager.ConfigNotFoundException e) {
            Logger.w(TAG, "missing configuration. unable to set retry policy");
        }

        // Caching is off, so every send of this request goes to the network.
        setShouldCache(false);
    }

    @Override
    protected void deliverResponse(GenericZaltatorApiResponse response) {
        // With no listener the parsed response is dropped without notice.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public byte[] getBody() {
        return mGenericZaltatorRequest.getBody();
    }

    @Override
    public String getBodyContentType() {
        return mGenericZaltatorRequest.getBodyContentType();
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return mGenericZaltatorRequest.getHeaderParams();
    }

    @Override
    public Priority getPriority() {
        // HIGH priority lets Volley dispatch these ahead of NORMAL or LOW requests waiting in its
        // queue.
        return Priority.HIGH;
    }

    @Override
    protected Response<GenericZaltatorApiResponse> parseNetworkResponse(NetworkResponse response) {
        Response<GenericZaltatorApiResponse> result = null;

        try {
            // The text is decoded with the charset from the Content-Type header. Volley's
            // parseCharset falls back to ISO-8859-1 when the header names none.
            String json =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // The body is kept as text, so any payload, JSON or not, gives a successful result
            // here.
            GenericZaltatorApiResponse objectRepresentation = new GenericZaltatorApiResponse(response.statusCode, json);

            Logger.v(TAG, String.format("json received. status: %d. msg: %s", response.statusCode, json));
            result = Response.success(objectRepresentation,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, "error while parsing response", e);
            // An unknown charset name becomes a ParseError, which Volley passes to the error
            // listener.
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            Logger.e(TAG, ":error while parsing response", e);
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
