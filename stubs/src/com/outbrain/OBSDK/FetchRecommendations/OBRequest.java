// Stand-in for the Outbrain SDK's OBRequest: the SDK is not served by any registry here.
package com.outbrain.OBSDK.FetchRecommendations;

/** What is asked for: the article URL, the widget index on the page and the widget id. */
public class OBRequest {

    private final String mUrl;
    private final int mWidgetIndex;
    private final String mWidgetId;

    public OBRequest(String url, int widgetIndex, String widgetId) {
        mUrl = url;
        mWidgetIndex = widgetIndex;
        mWidgetId = widgetId;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getWidgetIndex() {
        return mWidgetIndex;
    }

    public String getWidgetId() {
        return mWidgetId;
    }
}
