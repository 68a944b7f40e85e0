// Stand-in for the Outbrain SDK's OBRecommendationsResponse: the SDK is not served by any
// registry here.
package com.outbrain.OBSDK.Entities;

import java.util.ArrayList;
import java.util.List;

public class OBRecommendationsResponse {

    private final ArrayList<OBRecommendation> mRecommendations;

    public OBRecommendationsResponse(List<OBRecommendation> recommendations) {
        mRecommendations = new ArrayList<>(recommendations);
    }

    public ArrayList<OBRecommendation> getAll() {
        return mRecommendations;
    }
}
