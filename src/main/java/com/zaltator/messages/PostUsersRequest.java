/*
 * Registers this installation by POSTing to "users" under the versioned base URL. The constructor
 * fills the installation id, its id type, the source and the metadata. GsonVolleyRequest then
 * writes the @Expose fields under their SerializedName keys.
 */
package com.zaltator.messages;

import android.content.Context;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zaltator.entities.Id;
import com.zaltator.entities.Metadata;

/**
 * zaltator users request
 */
public class PostUsersRequest extends ZaltatorApiRequest {
    public static final int SOURCE_ID_NATIVE = 1;

    @Expose
    @SerializedName("unique_user_id")
    public String uniqueUserId;

    @Expose
    @SerializedName("unique_user_id_type")
    public String uniqueUserIdType;

    @Expose
    @SerializedName("source_id")
    public int sourceId;

    @Expose
    @SerializedName("metadata")
    public Metadata metadata;

    /**
     * The constructor does not set this field. While it is null, Gson leaves
     * "push_notification_id" out of the body.
     */
    @Expose
    @SerializedName("push_notification_id")
    public String gcmRegisterId;

    public PostUsersRequest(Context ctx) {
        super(ctx);
        uniqueUserId = Id.installationId(ctx);
        uniqueUserIdType = UNIQUE_USER_TYPE_INSTALLATION_ID;
        // Set to SOURCE_ID_NATIVE, which is 1.
        sourceId = SOURCE_ID_NATIVE;
        metadata = Metadata.getMetadata(ctx, false);
    }

    @Override
    public int getMethod() {
        return GenericZaltatorApiRequest.HttpMethod.POST;
    }

    /**
     * return the full url without the parameters for this method
     * @return
     */
    public Uri getParameterizedUrl() {
        // This gives host/api/2/users.
        Uri parameterizedUrl = Uri.withAppendedPath(super.getParameterizedUrl(), "users");

        return parameterizedUrl;
    }
}
