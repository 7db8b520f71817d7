package com.yandex.metrica.ads.video;

import android.text.TextUtils;

import com.yandex.metrica.ads.video.core.CoreUtils;
import com.yandex.metrica.ads.video.models.blocksinfo.BlocksInfo;

/**
 * use BlocksInfoRequest.Builder(...) for instantiating the request
 */
public final class BlocksInfoRequest {
    private final String partnerId;
    private final RequestListener<BlocksInfo> requestListener;
    private final String categoryId;

    /**
     * The package-private constructor leaves the Builder as the only public way in, so partnerId
     * has already been checked there.
     */
    BlocksInfoRequest(String partnerId, RequestListener<BlocksInfo> requestListener, String categoryId) {
        this.partnerId = partnerId;
        this.requestListener = requestListener;
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public RequestListener<BlocksInfo> getRequestListener() {
        return requestListener;
    }


    /**
     * target parameters to fine tune the request
     * currently expected :
     *  - [required] partnerId
     *  - [optional] category
     */
    public static final class Builder {

        private final String partnerId;
        private final RequestListener<BlocksInfo> requestListener;

        // default value if category not set
        private String categoryId = "0";

        /**
         * BlocksInfoRequest builder constructor
         * @param partnerId partner id, must not be empty
         */
        public Builder(String partnerId, RequestListener<BlocksInfo> requestListener) {
            this.partnerId = partnerId;
            this.requestListener = requestListener;

            // Throws IllegalArgumentException "PageId not set!" when partnerId is null or empty,
            // so build() never sees an empty partner. requestListener is not checked.
            CoreUtils.requireNotEmpty(this.partnerId, "PageId");
        }

        /**
         * Without setCategory, the request carries the default category "0".
         */
        public BlocksInfoRequest build() {
            return new BlocksInfoRequest(
                    partnerId,
                    requestListener,
                    categoryId
            );
        }

        /**
         * @param categoryId category of provided ads, must not be empty
         */
        public Builder setCategory(String categoryId) {
            // Null or "" is rejected here rather than silently keeping the "0" default.
            if (TextUtils.isEmpty(categoryId)) {
                throw new IllegalArgumentException("categoryId is empty");
            }
            this.categoryId = categoryId;
            return this;
        }
    }
}
