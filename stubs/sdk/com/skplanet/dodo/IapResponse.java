/*
 * Stand-in for SK planet's T store plugin response (com.skplanet.dodo; served by no registry): the
 * JSON text of one answer.
 */
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {
    private final String mContent;

    IapResponse(String content) {
        mContent = content;
    }

    public int getContentLength() {
        return mContent.getBytes(StandardCharsets.UTF_8).length;
    }

    public String getContentToString() {
        return mContent;
    }
}
