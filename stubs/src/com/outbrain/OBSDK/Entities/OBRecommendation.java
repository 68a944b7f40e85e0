// Stand-in for the Outbrain SDK's OBRecommendation: the SDK is not served by any registry here.
// Serializable because OutbrainLink writes it into a Parcel with writeSerializable.
package com.outbrain.OBSDK.Entities;

import java.io.Serializable;

public class OBRecommendation implements Serializable {

    private final String mUrl;
    private final String mContent;
    private final String mSourceName;
    private final boolean mPaid;
    private final OBThumbnail mThumbnail;

    public OBRecommendation(String url, String content, String sourceName, boolean paid, OBThumbnail thumbnail) {
        mUrl = url;
        mContent = content;
        mSourceName = sourceName;
        mPaid = paid;
        mThumbnail = thumbnail;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getContent() {
        return mContent;
    }

    public String getSourceName() {
        return mSourceName;
    }

    public boolean isPaid() {
        return mPaid;
    }

    public OBThumbnail getThumbnail() {
        return mThumbnail;
    }
}
