/*
 * Fetches a user bonus code from a remote HTTP service using static helpers. init stores the app
 * id, user id and hash key that every request needs, and the private getters throw
 * NullPointerException if init was not called. getUserBonusCode puts the ids into a map,
 * getResponse performs a blocking GET on the URL that buildUrl signs with an MD5 hash, and the
 * body is parsed as JSON. Network and parse failures are printed rather than thrown, so callers
 * see an empty response or a null code.
 */
package com.telvinix.alawarservices;

import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.sf.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class WelberexServicesAgent
{

	private static final String TAG = "TelvinixWelberexServicesAgent";

	private static final String BASE_URL = "http://services.example/entry.php";
	// String resource of the app that, where defined, takes the place of BASE_URL
	private static final String BASE_URL_SETTING = "welberex_services_url";
	private static final String ACTION_GET_BONUS_CODE = "get-user-bonus-code";

	private static final String KEY_USER_ID = "userid";
	private static final String KEY_APP_ID = "appid";

	/**
	 * Shared static state set once by init and read by every request.
	 */
	private static String s_AppId = null;
	private static String s_UserId = null;
	private static String s_HashKey = null;

	public static String getUserBonusCode()
	{
		String bonusCode = null;
		TreeMap<String, String> keyValueMap = new TreeMap<String, String>();
		keyValueMap.put(KEY_APP_ID, getAppId());
		keyValueMap.put(KEY_USER_ID, getUserId());
		String response = getResponse(ACTION_GET_BONUS_CODE, keyValueMap);

		Log.d(TAG, "Response for request for new user bonus code is: " + response);
		try
		{
			// An empty response from a failed request makes the JSON parse fail, so the method
			// then returns null.
			JSONObject json = new JSONObject(response);
			bonusCode = json.getJSONObject("Response").getString("code");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Log.d(TAG, "New bonus code is: " + bonusCode);

		return bonusCode;
	}

	/*
	 * Caution! This method can be lengthy.
	 * */
	public static String getResponse(String action, Map<String, String> keyValueMap)
	{
		// Stays empty unless the server answers 200, so every failure path returns an empty
		// string.
		String hashedValue = "";
		HttpClient client = new DefaultHttpClient();
		String requestString = buildUrl(action, keyValueMap);
		try
		{
			HttpGet getRequest = new HttpGet(requestString);
			HttpResponse response = client.execute(getRequest);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200)
			{
				HttpEntity entity = response.getEntity();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				entity.writeTo(out);
				out.close();
				hashedValue = out.toString();
			}
			else
			{
				// A non-200 status closes the body and throws, and the IOException handler below
				// turns that into the empty result.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}

		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return hashedValue;
	}

	private static String buildUrl(String action, Map<String, String> keyValueMap)
	{
		String url = Utils.getStringResource(MainActivity.self(), BASE_URL_SETTING, BASE_URL) + "?" + action;
		String keys = "";
		if (keyValueMap != null)
		{
			// Keys are sorted so that parameter order and the hashed key string are the same on
			// every call whatever the map's ordering.
			ArrayList<String> keyList = new ArrayList<String>(keyValueMap.keySet());
			Collections.sort(keyList);
			for (String key : keyList)
			{
				url = url + "&" + key + "=" + keyValueMap.get(key).toString();
				keys = keys + key;
			}
		}
		// Only the key names are hashed, not their values: for appid and userid the digest covers
		// "appiduserid" followed by the hash key.
		String valueToHash = keys + getHashKey();
		try
		{
			byte[] stringBytes = valueToHash.getBytes("UTF-8");
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// Reads the digest bytes as a positive number, so toString(16) gives its lowercase
			// hexadecimal form.
			BigInteger hexadecimal = new BigInteger(1, messageDigest.digest(stringBytes));
			String md5;
			md5 = hexadecimal.toString(16);
			url = url + "&hash=" + md5;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		Log.d(TAG, "Request url has been built. Url: " + url);

		return url;
	}

	/**
	 * Must run before getUserBonusCode or buildUrl, whose getters require all three values to be
	 * non-null.
	 */
	public static void init(String appId, String userId, String hashKey)
	{
		s_AppId = appId;
		s_UserId = userId;
		s_HashKey = hashKey;
	}

	private static String getUserId()
	{
		if (s_UserId != null)
			return s_UserId;

		throw new NullPointerException("Invalid UserId. WelberexServicesAgent wasn't inititalized.");
	}

	private static String getHashKey()
	{
		if (s_HashKey != null)
			return s_HashKey;

		throw new NullPointerException("Invalid UserId. WelberexServicesAgent wasn't inititalized.");
	}

	private static String getAppId()
	{
		if (s_AppId != null)
			return s_AppId;

		throw new NullPointerException("Invalid AppId. WelberexServicesAgent wasn't inititalized.");
	}

}
