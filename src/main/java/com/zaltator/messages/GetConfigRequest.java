/*
 * Builds a GET request for the app's configuration. It appends "apps/<app
 * id>/android/configuration" to the versioned base URL from ZaltatorApiRequest.
 */
package com.zaltator.messages;

import android.content.Context;
import android.net.Uri;

import com.zaltator.managers.ZaltatorManager;

public class GetConfigRequest extends ZaltatorApiRequest {
    public GetConfigRequest(Context ctx) {
        super(ctx);
    }

    @Override
    public int getMethod() {
        return GenericZaltatorApiRequest.HttpMethod.GET;
    }

    @Override
    public Uri getParameterizedUrl() {
        // The slashes survive because withAppendedPath appends the segment as an already-encoded
        // path.
        Uri parameterizedUrl = Uri.withAppendedPath(super.getParameterizedUrl(),
                String.format("apps/%s/%s/configuration",
                        ZaltatorManager.getInstance().getZaltatorAppId(mCtx),
                        PLATFORM_ANDROID));

        return parameterizedUrl;
    }
}
