/*
 * Base of the API requests. Each subclass supplies its HTTP method and extends getParameterizedUrl
 * by appending its own path to host plus "api/2". The host is resolved once and cached in a static
 * field shared by every request. The identity headers are rebuilt from the context on each call.
 */
package com.zaltator.messages;

import android.content.Context;
import android.net.Uri;

import com.zaltator.entities.Id;
import com.zaltator.managers.ZaltatorManager;

import java.util.HashMap;

public abstract class ZaltatorApiRequest {
    private static final String PATH_PREFIX = "api/2";
    private static final String PRODUCTION_URL_HOST = "https://android.adservice.example";
    private static final String DEBUG_URL_PREFIX_CONFIGURATION_FILE_PATH = "zaltator-debug-url-prefix.config";
    /**
     * Set on the first getHost call and never reset afterwards. A changed host resource is
     * therefore not seen until the process restarts.
     */
    private static Uri URL_HOST = null;
    protected static final String UNIQUE_USER_TYPE_INSTALLATION_ID = "install_id";
    protected static final String PLATFORM_ANDROID = "android";

    protected Context mCtx;

    public ZaltatorApiRequest(Context ctx) {
        mCtx = ctx;
    }

    public HashMap<String, String> getHeaderParams() {
        HashMap<String, String> result = new HashMap<>();

        // Every request carries the same installation, device, app and platform identity headers.
        result.put("unique-user-id", Id.installationId(mCtx));
        result.put("unique-user-id-type", UNIQUE_USER_TYPE_INSTALLATION_ID);
        result.put("device-id", Id.deviceId(mCtx));
        result.put("app-id", ZaltatorManager.getInstance().getZaltatorAppId(mCtx));
        result.put("platform", PLATFORM_ANDROID);

        return result;
    }

    protected Uri getHost() {
        if (URL_HOST == null) {
        	if (URL_HOST == null) {
                // The string resource zaltator_api_host, where the app has one, replaces the
                // production host.
                int setting = mCtx.getResources().getIdentifier("zaltator_api_host", "string", mCtx.getPackageName());
                // getIdentifier returns 0 when the app defines no zaltator_api_host string, which
                // selects the production host.
                URL_HOST = Uri.parse(setting != 0 ? mCtx.getString(setting) : PRODUCTION_URL_HOST);
            }
        }

        return URL_HOST;
    }

    /**
     * return the full url without the parameters for this method
     * @return
     */
    public Uri getParameterizedUrl() {
        // The prefix is appended as an encoded path, so the slash in "api/2" is kept. Subclasses
        // then append their own segments in the same way.
        Uri parameterizedUrl = Uri.withAppendedPath(getHost(), PATH_PREFIX);

        return parameterizedUrl;
    }
    abstract public int getMethod();
}
