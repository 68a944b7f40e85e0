// Stand-in for the Outbrain SDK's Outbrain entry point: the SDK is not served by any registry
// here and its recommendation server cannot be reached. Recommendations are asked, off the main
// thread, of the recommendations service of the local replacement server
// (http://recommendations.example/, reached through the JVM's proxy setting); the answer or the
// failure is given to the listener on the main looper.
package com.outbrain.OBSDK;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;
import com.outbrain.OBSDK.Entities.OBThumbnail;
import com.outbrain.OBSDK.FetchRecommendations.OBRequest;
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class Outbrain {

    private static final String RECOMMENDATIONS_URL = "http://recommendations.example/odb?key=%s&widgetId=%s&idx=%d&url=%s";

    private static String sAppKey;

    public static void register(Context context, String appKey) {
        sAppKey = appKey;
    }

    /**
     * Answers on the main looper: a failure if register was not called or the service cannot be
     * read, otherwise the recommendations found for the request's URL.
     */
    public static void fetchRecommendations(final OBRequest request, final RecommendationsListener listener) {
        final String appKey = sAppKey;
        new Thread(new Runnable() {
            @Override
            public void run() {
                OBRecommendationsResponse response = null;
                Exception failure = null;
                try {
                    if (null == appKey) {
                        throw new IllegalStateException("Outbrain.register was not called");
                    }
                    response = read(String.format(Locale.ROOT, RECOMMENDATIONS_URL, URLEncoder.encode(appKey, "UTF-8"),
                            URLEncoder.encode(request.getWidgetId(), "UTF-8"), request.getWidgetIndex(), URLEncoder.encode(request.getUrl(), "UTF-8")));
                } catch (Exception e) {
                    failure = e;
                }
                final OBRecommendationsResponse answer = response;
                final Exception error = failure;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != error) {
                            listener.onOutbrainRecommendationsFailure(error);
                        } else {
                            listener.onOutbrainRecommendationsSuccess(answer);
                        }
                    }
                });
            }
        }).start();
    }

    private static OBRecommendationsResponse read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONArray documents = new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("documents");
            List<OBRecommendation> recommendations = new ArrayList<>();
            for (int i = 0; i < documents.length(); i++) {
                JSONObject document = documents.getJSONObject(i);
                JSONObject thumbnail = document.getJSONObject("thumbnail");
                recommendations.add(new OBRecommendation(document.getString("url"), document.getString("content"),
                        document.getString("source"), document.getBoolean("paid"),
                        new OBThumbnail(thumbnail.getString("url"), thumbnail.getInt("width"), thumbnail.getInt("height"))));
            }
            return new OBRecommendationsResponse(recommendations);
        } finally {
            connection.disconnect();
        }
    }

    public static String getUrl(OBRecommendation recommendation) {
        return recommendation == null ? null : recommendation.getUrl();
    }
}
