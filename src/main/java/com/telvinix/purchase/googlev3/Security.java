package com.telvinix.purchase.googlev3;

import android.text.TextUtils;
import android.util.Base64;

import com.telvinix.diag.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the store: an RSA signature (SHA1withRSA) over the data,
 * verified with the app's Base64 X.509 public key.
 */
public class Security {
	private static final String TAG = "IABUtil/Security";

	/**
	 * False, never an exception, for empty data, a missing signature or a key that does not decode,
	 * so a placeholder key refuses every purchase.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)
				|| TextUtils.isEmpty(signature)) {
			Log.e(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// The signature covers the exact UTF-8 bytes of the JSON as received, so the data must
			// not be reparsed or reformatted before this check.
			verifier.update(signedData.getBytes("UTF-8"));
			if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return true;
			}
			Log.e(TAG, "Signature verification failed.");
		} catch (Exception e) {
			Log.e(TAG, "Purchase verification failed: " + e);
		}
		return false;
	}
}
