/*
 * Cordova plugin that lets JavaScript pick a device account through the Google Play services
 * account chooser and get back the chosen account name. For "getAccount", execute stores the
 * callback in a field and passes the first argument's options to pickUserAccount. That method
 * builds the chooser intent on Cordova's thread pool and starts it. onActivityResult later answers
 * through the stored callback, so the callback stays open with a kept NO_RESULT until then.
 */
package com.zaltator.plugins;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.AccountPicker;
import com.zaltator.managers.Logger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This plugin provides Google Account Access.
 */
public class ZaltatorAccountPicker extends CordovaPlugin {

    /**
     * The only action execute accepts; any other action is logged and execute returns false.
     */
    public static final String ACTION_GET_ACCOUNT = "getAccount";

    /**
     * Ties the chooser started in pickUserAccount to onActivityResult; results carrying any other
     * request code are ignored.
     */
    private static final int REQUEST_CODE_PICK_ACCOUNT = 2000;

    /**
     * Numeric errors passed to JavaScript: 901 for unreadable options, 902 when the result object
     * cannot be built, 910 when the chooser is cancelled.
     */
    private static final int STATUS_CODE_INVALID_PARAMS = 901;
    private static final int STATUS_CODE_INTERNAL_ERROR = 902;
    private static final int STATUS_CODE_USER_CANCELED = 910;

    /**
     * Set by each execute call and read later by onActivityResult, so a newer call replaces the
     * callback of one still waiting.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        this.callbackContext = callbackContext;
        boolean result;

        switch(action){
            case ACTION_GET_ACCOUNT:
                pickUserAccount(args.getJSONObject(0), callbackContext);
                // NO_RESULT with keepCallback leaves the JavaScript callback open, so success or
                // error can still arrive after execute has returned.
                PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
                r.setKeepCallback(true);
                callbackContext.sendPluginResult(r);
                result = true;
                break;
            default:
                Logger.w("ZaltatorWebApp", "unknown action: " + action);
                result = false;
                break;
        }

        return result;
    }

    private void pickUserAccount(final JSONObject arg_object, final CallbackContext callbackContext) {

        // Runs off the calling thread, so execute returns before the chooser starts; JSON failures
        // are reported from here as error 901.
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    String descriptionOverrideText = null;
                    // A missing or non-boolean "always_prompt_for_account" throws JSONException
                    // and ends in error 901.
                    boolean always_prompt = arg_object.getBoolean("always_prompt_for_account"); // can raise Exception
                    JSONArray jAllowedAccountTypes = arg_object.optJSONArray("allowable_account_types");
                    String[] allowedAccountTypes;

                    // Without "allowable_account_types" only accounts of type "com.google" are
                    // offered.
                    if (jAllowedAccountTypes == null) {
                        allowedAccountTypes = new String[] { "com.google" };
                    } else {
                        allowedAccountTypes = new String[jAllowedAccountTypes.length()];
                        for (int i = 0; i < jAllowedAccountTypes.length(); i++) {
                            // An element that cannot be read as a string throws, so the whole
                            // request fails with 901.
                            String accountType = jAllowedAccountTypes.getString(i); // can raise Exception
                            if (accountType != null) {
                                allowedAccountTypes[i] = accountType;
                            }
                        }
                    }

                    // isNull is true for both a missing key and a JSON null, and either leaves the
                    // chooser's default text.
                    if (arg_object.isNull("description_override_text")) {
                        ; // do nothing, leave descriptionOverrideText = null
                    } else {
                        descriptionOverrideText = arg_object.optString("description_override_text", null);
                    }

                    Intent intent = AccountPicker.newChooseAccountIntent(
                            null,               // selectedAccount
                            null,               // allowableAccounts
                            allowedAccountTypes,// allowableAccountTypes
                            always_prompt,      // alwaysPromptForAccount
                            descriptionOverrideText,   // descriptionOverrideText
                            null,   // @nullable String addAccountAuthTokenType
                            null,   // @nullable String[] addAccountRequiredFeatures
                            null    // @nullable Bundle addAccountOptions
                    );

                    // Passing this plugin makes Cordova route the chooser's result to
                    // onActivityResult below.
                    cordova.startActivityForResult(ZaltatorAccountPicker.this, intent, REQUEST_CODE_PICK_ACCOUNT);
                } catch (JSONException e) {
                    callbackContext.error(STATUS_CODE_INVALID_PARAMS);
                }
            }
        });

        PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
        r.setKeepCallback(true);
        callbackContext.sendPluginResult(r);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            // Receiving a result from the AccountPicker

            if (resultCode == Activity.RESULT_OK) {
                try {
                    JSONObject result_object = new JSONObject();
                    // The chosen name is read from the KEY_ACCOUNT_NAME extra and returned as
                    // {"account_name": ...}.
                    result_object.put("account_name", intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                    callbackContext.success(result_object);
                } catch (JSONException e) {
                    callbackContext.error(STATUS_CODE_INTERNAL_ERROR);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The account picker dialog closed without selecting an account.
                callbackContext.error(STATUS_CODE_USER_CANCELED);
            }
        }
    }
}
