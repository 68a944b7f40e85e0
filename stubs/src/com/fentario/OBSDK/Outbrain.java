// Stand-in for the Outbrain SDK's Outbrain entry point: the SDK is not served by any registry
// here and its recommendation server cannot be reached. Recommendations are computed locally
// from the request: with no Outbrain server there are none, so every answer is an empty response.
package com.fentario.OBSDK;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fentario.OBSDK.Entities.OBRecommendation;
import com.fentario.OBSDK.Entities.OBRecommendationsResponse;
import com.fentario.OBSDK.FetchRecommendations.OBRequest;
import com.fentario.OBSDK.FetchRecommendations.RecommendationsListener;

import java.util.ArrayList;

public class Outbrain {

    private static String sAppKey;

    public static void register(Context context, String appKey) {
        sAppKey = appKey;
    }

    /**
     * Answers on the main looper: a failure if register was not called, otherwise a response
     * holding the recommendations found for the request (none without an Outbrain server).
     */
    public static void fetchRecommendations(final OBRequest request, final RecommendationsListener listener) {
        final boolean registered = sAppKey != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!registered) {
                    listener.onOutbrainRecommendationsFailure(new IllegalStateException("Outbrain.register was not called"));
                } else {
                    listener.onOutbrainRecommendationsSuccess(new OBRecommendationsResponse(new ArrayList<OBRecommendation>()));
                }
            }
        });
    }

    public static String getUrl(OBRecommendation recommendation) {
        return recommendation == null ? null : recommendation.getUrl();
    }
}
