/*
 * Holds the Flurry provider settings in one lazily created shared instance, reading and writing
 * string values in the inherited mJsonSettings under the apiKey, adSpace and testMode keys.
 * initializeMandatoryFields and initializeOptionalFields list the keys that validateMandatoryField
 * and validateOptionalField check, and any failure in those checks marks the given result invalid
 * with an invalid key value error.
 */
package com.supersonic.adapters.flurry;

import android.text.TextUtils;

import com.supersonic.mediationsdk.config.AbstractAdapterConfig;
import com.supersonic.mediationsdk.config.ConfigValidationResult;
import com.supersonic.mediationsdk.utils.ErrorBuilder;
import com.supersonic.mediationsdk.utils.SupersonicUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FlurryConfig extends AbstractAdapterConfig {

    public static final String KEY_API_KEY = "apiKey";
    public static final String KEY_AD_SPACE = "adSpace";
    public static final String KEY_TEST_MODE = "testMode";

    public static final String PROVIDER_NAME = "Flurry";

    // Singleton
    private static FlurryConfig mInstance = null;

    private FlurryConfig() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the adapter and every
     * other caller share its settings.
     */
    public synchronized static FlurryConfig getConfigObj() {
        if (mInstance == null) {
            mInstance = new FlurryConfig();
        }
        return mInstance;
    }

    /**
     * Adds no checks beyond the per-field ones.
     */
    @Override
    protected void adapterPostValidation(JSONObject configurations, ConfigValidationResult validationResult) {
    }

    private void validateAdSpace(String adSpace, ConfigValidationResult validationResult) {
        validateNonEmptyString(KEY_AD_SPACE, adSpace, validationResult);
    }

    private void validateApiKey(String apiKey, ConfigValidationResult validationResult) {
        validateNonEmptyString(KEY_API_KEY, apiKey, validationResult);
    }

    private void validateTestMode(String testMode, ConfigValidationResult validationResult) {
        validateBoolean(KEY_TEST_MODE, testMode, validationResult);
    }

    public String getAdSpace() {
        return SupersonicUtils.get(mJsonSettings, KEY_AD_SPACE);
    }

    public String getApiKey() {
        return SupersonicUtils.get(mJsonSettings, KEY_API_KEY);
    }

    /**
     * Package-private access to the inherited max videos value, which the adapter gives to its
     * helper as the session limit.
     */
    int getMaxVideos() {
        return getMaxVideosToPresent();
    }

    @Override
    protected String getProviderName() {
        return PROVIDER_NAME;
    }

    @Override
    protected ArrayList<String> initializeMandatoryFields() {
        ArrayList<String> result = new ArrayList<String>();
        result.add(KEY_API_KEY);
        result.add(KEY_AD_SPACE);
        return result;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> result = new ArrayList<String>();
        // This key is written as a literal and checked with an int value through the inherited
        // validateMaxVideos.
        result.add("maxVideosPerSession");
        result.add(KEY_TEST_MODE);
        return result;
    }

    public boolean isEnabledTestMode() {
        String testMode = SupersonicUtils.get(mJsonSettings, KEY_TEST_MODE);
        // Null or empty means off; otherwise Boolean.valueOf parses the value ignoring case, so
        // "TRUE" gives true and "yes" gives false.
        return TextUtils.isEmpty(testMode) ? false : Boolean.valueOf(testMode);
    }

    public void setAdSpace(String adSpace) {
        SupersonicUtils.put(mJsonSettings, KEY_AD_SPACE, adSpace);
    }

    public void setApiKey(String apiKey) {
        SupersonicUtils.put(mJsonSettings, KEY_API_KEY, apiKey);
    }

    public void setTestMode(boolean testMode) {
        // Stored as the string "true" or "false", the same form that isEnabledTestMode parses and
        // validateTestMode reads.
        SupersonicUtils.put(mJsonSettings, KEY_TEST_MODE, String.valueOf(testMode));
    }

    @Override
    protected void validateMandatoryField(JSONObject providerSettings, String fieldKey, ConfigValidationResult validationResult) {
        try {
            // A missing key throws JSONException and a non-string value throws ClassCastException
            // at the cast; both mark the field invalid.
            String fieldValue = (String) providerSettings.get(fieldKey);
            // Keys other than these two pass without any check.
            if (KEY_API_KEY.equals(fieldKey)) {
                validateApiKey(fieldValue, validationResult);
            } else if (KEY_AD_SPACE.equals(fieldKey)) {
                validateAdSpace(fieldValue, validationResult);
            }
        } catch (JSONException e) {
            validationResult.setInvalid(ErrorBuilder.buildInvalidKeyValueError(fieldKey, getProviderName(), null));
            e.printStackTrace();
        } catch (Throwable e) {
            validationResult.setInvalid(ErrorBuilder.buildInvalidKeyValueError(fieldKey, getProviderName(), null));
        }
    }

    @Override
    protected void validateOptionalField(JSONObject providerSettings, String fieldKey, ConfigValidationResult validationResult) {
        try {
            if ("maxVideosPerSession".equals(fieldKey)) {
                // getInt accepts numbers and numeric strings; anything else throws JSONException
                // and marks the field invalid.
                validateMaxVideos(providerSettings.getInt(fieldKey), validationResult);
            } else if (KEY_TEST_MODE.equals(fieldKey)) {
                // testMode must be a JSON string; a JSON boolean fails the cast and is reported
                // invalid without reaching validateTestMode.
                validateTestMode((String) providerSettings.get(fieldKey), validationResult);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            validationResult.setInvalid(ErrorBuilder.buildInvalidKeyValueError(fieldKey, getProviderName(), null));
        } catch (Throwable e) {
            validationResult.setInvalid(ErrorBuilder.buildInvalidKeyValueError(fieldKey, getProviderName(), null));
        }
    }

}
