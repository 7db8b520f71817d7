package com.jaltezo.moregames.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.jaltezo.core.exceptions.NoNetworkConnectionException;
import com.jaltezo.core.exceptions.ServerUnavailableException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Process-wide HTTP helper that posts form parameters and returns raw response streams.
 */
public class Connector {

	private static final String TAG = "Welberex more games: Connector";

	private Context mContext;
	private DefaultHttpClient mHttpClient;

	private static Connector instance;

	private Connector(Context context) {
		// The first context passed in is kept for the life of the instance.
		mContext = context;

		// Creates the HTTP client
		mHttpClient = new DefaultHttpClient();

		// Sets timeout
		HttpParams params = mHttpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params,
				ConnectionSettings.TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(params, ConnectionSettings.TIMEOUT_SOCKET);

		// Disables Expect: 100-continue, so the body is sent without waiting for an interim reply
		// from the server.
		mHttpClient.getParams()
				.setParameter("http.protocol.expect-continue", false);
	}	

	
	/**
	 * Later calls ignore their context argument and return the existing instance.
	 */
	public static synchronized Connector getInstance(Context context) {
		if (null == instance) {
			instance = new Connector(context);
		}
		return instance;
	}
	
	/**
	 * <p>
	 * Method produces new instance of Connector and replaces the shared one
	 * </p>
	 * 
	 * @param context
	 *            context used by the new instance
	 * @return new generated instance
	 */
	public static Connector produceNewInstance(Context context) {
		Log.d(TAG, "instance = new Connector(context);");
		// Not synchronized; the previous instance's client is not shut down here.
		instance = new Connector(context);
		return instance;
	}

	/**
	 * <p>
	 * Method assign null to instance, don't cares about reference.
	 * </p>
	 */
	public static void makeInstanceNull() {
		Log.d(TAG, "instance = null;");
		instance = null;
	}

	public void closeConnection() {
		Log.d(TAG, "shutdown connection");
		if (null != mHttpClient && null != mHttpClient.getConnectionManager()) {
			// After shutdown this client cannot send requests; a new instance is needed.
			mHttpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 
	 * @return <b>true</b> if Internet connection is available
	 */
	public boolean checkNetworkStatus() {
		ConnectivityManager connMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		// Counts only a CONNECTED state; connecting or suspended networks are reported as offline.
		if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
			return true;
		else
			return false;
	}
	
	/**
	 * <p>Method check conection to the network
	 * If Internet connection doesn't available - NoNetworkConnectionException will be thrown</p>
	 * @throws NoNetworkConnectionException
	 * @return <b>true</b> if Internet connection is available
	 */
	private boolean isNetworkAvailable() throws NoNetworkConnectionException {
		if (!checkNetworkStatus()) {
			throw new NoNetworkConnectionException();
		}
		return true;
	}
	

	/**
	 * <p>
	 * Posts the parameters to the given URL and returns the response body
	 * </p>
	 * @throws NoNetworkConnectionException 
	 */
	public synchronized InputStream getResourcesFromResponse(final String url, 
			final Map<String,String> map) throws ServerUnavailableException, NoNetworkConnectionException {
		Log.i(TAG, "Request to server - " + url);
		// Throws NoNetworkConnectionException before any request is attempted.
		isNetworkAvailable();
		HttpPost post = new HttpPost(url);
		List<NameValuePair> listOfParamateres = prepareParametrs(map);
		try {
			UrlEncodedFormEntity mEntity = new UrlEncodedFormEntity(listOfParamateres, "UTF-8");
			post.setEntity(mEntity);
			// Non-2xx status codes are not checked; their body is returned as a normal stream.
			HttpResponse response = mHttpClient.execute(post);	
			Log.i(TAG, "Request to server - "+ url + " ended");
			// The caller owns the stream and must close it to release the connection.
			final InputStream inputStream = response.getEntity().getContent();
			return inputStream;
		} catch (Exception e) {
			Log.e(TAG, "Exeption during request execution", e);
			// Every failure, including encoding and I/O, is reported as
			// ServerUnavailableException.
			throw new ServerUnavailableException(e);
		} 
	}
	
	public List<NameValuePair> prepareParametrs(Map<String, String> map){
		ArrayList<NameValuePair> valuePairs=new ArrayList<NameValuePair>();
		 Iterator it=map.entrySet().iterator();
	        while(it.hasNext()){
	            Map.Entry pairs=(Map.Entry)it.next();
	     
	    // Entries with a null value are skipped instead of being sent, for example a pid missing
	    // from the properties.
	    if(pairs.getValue()!=null) {
	    	valuePairs.add(new BasicNameValuePair(pairs.getKey().toString(), pairs.getValue().toString()));
	    	// Logs every parameter sent, including the uuid.
	    	Log.i(TAG, pairs.getKey().toString()+"="+pairs.getValue().toString()+";");
	        }else {
	            Log.w(TAG, pairs.getKey().toString() + " is null");
	        }
	    } 
	    return valuePairs;
	}
	

}
