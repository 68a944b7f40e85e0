// Stand-in for the Outbrain SDK's recommendation thumbnail: the SDK is not served by any registry
// here. Serializable as part of OBRecommendation.
package com.outbrain.OBSDK.Entities;

import java.io.Serializable;

public class OBThumbnail implements Serializable {

    private final String mUrl;
    private final int mWidth;
    private final int mHeight;

    public OBThumbnail(String url, int width, int height) {
        mUrl = url;
        mWidth = width;
        mHeight = height;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
