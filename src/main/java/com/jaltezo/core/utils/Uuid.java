/*
 * Derives a numeric device id by XOR-ing the telephony device id's hash, shifted left 16 bits,
 * with half of the ANDROID_ID read as a hex number. Either source may be absent, and the result is
 * 0 when both are.
 */
package com.jaltezo.core.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.math.BigInteger;

public final class Uuid {
	
	private static final String TAG = "Uuid";

	public static final long getUuid(final Context c) {
		 long id = 0;
		 
		 String androId = android.provider.Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		 TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		 // The telephony id is read only below Android 10 (Q); from there on only ANDROID_ID
		 // contributes.
		 String tmDevice = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? tm.getDeviceId() : null;
		 if(tmDevice != null)
			 id |= (long)tmDevice.hashCode() << 16;
		 
		 if( androId != null ){
			 // ANDROID_ID is parsed as base 16; a value that is not hex makes the BigInteger
			 // constructor throw NumberFormatException.
			 BigInteger biId = new BigInteger(androId, 16);
			 BigInteger two = new BigInteger("2");
			 // longValue keeps only the low 64 bits of the halved value.
			 id ^= biId.divide(two).longValue();
		 }
		 
		 Log.i(TAG, "Id=" + id);
		 
		 return id;
	}
	
}
