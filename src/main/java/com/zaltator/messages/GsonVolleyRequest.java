/*
 * Sends a ZaltatorApiRequest subclass as a JSON body through Volley and turns the JSON reply into
 * an object of the output type T. The method, URL and headers come from the request object. The
 * retry policy comes from the configuration, and caching is off. Two Gson instances split the
 * work: the sender writes only @Expose fields of the input type R, and the receiver reads every
 * field of T.
 */
package com.zaltator.messages;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.zaltator.managers.ConfigurationManager;
import com.zaltator.managers.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * R is the class whose fields are serialized into the body. T is the type handed to the response
 * listener.
 */
public class GsonVolleyRequest<R,T> extends Request<T> {
    private static final String TAG = "GsonVolleyRequest";

    /**
     * the type of the base object to send
     */
    private Class<R> mInputType;

    /**
     * the type of the base object to receive
     */
    private Class<T> mOutputType;

    /**
     * gson deserializer
     */
    protected Gson mGsonReceiver;

    /**
     * gson serializer
     */
    protected Gson mGsonSender;

    /**
     * encoding of bodies
     */
    private static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * the listener to pass the result/error to
     */
    private Response.Listener<T> mListener;

    /**
     * the object to send along the request
     */
    private ZaltatorApiRequest mObject;

    /**
     * the HTTP method and url are taken from the given request object
     */
    public GsonVolleyRequest(Context ctx, ZaltatorApiRequest object, Class<R> inputType, Class<T> outputType,
            Response.Listener<T> responseListener, Response.ErrorListener errorListener) {
        // The method and URL are fixed here from the request object. The HttpMethod numbering
        // matches Volley's Request.Method, so the value is passed through unchanged.
        super(object.getMethod(), object.getParameterizedUrl().toString(), errorListener);

        mListener = responseListener;
        mInputType = inputType;
        mOutputType = outputType;
        mObject = object;

        // only fields marked with expose annotations will be serialized
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only @Expose fields are written, so subclass fields such as those of PostUsersRequest go
        // out while the inherited mCtx stays out of the body.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        // The receiver has no expose filter, so every matching field of T is filled.
        mGsonSender = gsonBuilder.create();

        // receiving all fields
        mGsonReceiver = new Gson();

        try {
        // If any key is missing or unreadable, the block stops and Volley's default retry policy
        // is kept. The first timeout grows by timeout times the backoff multiplier on each retry.
        int socketTimeout = ConfigurationManager.getInstance().getConfig(ctx).getInt(ConfigurationManager.Keys.SOCKET_TIMEOUT_MS.toString());
        int maxRetries = ConfigurationManager.getInstance().getConfig(ctx).getInt(ConfigurationManager.Keys.SOCKET_MAX_RETRIES.toString());
        double backoff = ConfigurationManager.getInstance().getConfig(ctx).getDouble(ConfigurationManager.Keys.SOCKET_BACKOFF_MULT.toString());
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, maxRetries, (float)backoff);
        setRetryPolicy(policy);
        } catch (JSONException|ConfigurationManager.ConfigNotFoundException e) {
            Logger.w(TAG, "missing configuration. unable to set retry policy");
        }
        // Caching is off, so each send goes to the network.
        setShouldCache(false);
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public byte[] getBody() {
        byte[] result = null;

        // Fields are taken from mInputType and its superclasses under their SerializedName keys.
        // Null fields are left out by Gson's defaults, so a PostUsersRequest with no push id sends
        // no "push_notification_id" key.
        String json = mGsonSender.toJson(mObject, mInputType);
        Logger.v(TAG, String.format("json built. url: %s. body: %s", super.getUrl(), json));

        try {
            // The body is encoded as UTF-8. If encoding fails, getBody returns null.
            result = json.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            Logger.w(TAG, String.format("Unsupported Encoding while trying to get the bytes using %s", PROTOCOL_CHARSET));
        }

        return result;
    }

    @Override
    public String getBodyContentType() {
        // This is a fixed type that matches the JSON that getBody produces.
        return "application/json";
    }

    @Override
    public HashMap<String, String> getHeaders() {
        // A fresh header map is built from the request object on each call.
        return mObject.getHeaderParams();
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result = null;

        try {
            // The text is decoded with the charset from the Content-Type header. Volley falls back
            // to ISO-8859-1 when none is given.
            String json =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // JSON keys with no matching field are ignored, and absent keys leave fields at their
            // defaults. An empty body makes Gson return null, which is delivered as a successful
            // null result.
            T objectRepresentation = mGsonReceiver.fromJson(json, mOutputType);
            Logger.v(TAG, String.format("json received. status: %d. %s: %s", response.statusCode, mOutputType.getName(), json));
            result = Response.success(objectRepresentation,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, "error while parsing response", e);
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            Logger.e(TAG, "error while parsing response", e);
            // Text that is not valid JSON for T becomes a ParseError, which goes to the error
            // listener.
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
