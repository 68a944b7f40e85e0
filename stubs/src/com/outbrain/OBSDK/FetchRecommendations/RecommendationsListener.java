// Stand-in for the Outbrain SDK's RecommendationsListener: the SDK is not served by any registry
// here.
package com.outbrain.OBSDK.FetchRecommendations;

import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;

public interface RecommendationsListener {
    void onOutbrainRecommendationsSuccess(OBRecommendationsResponse recommendations);

    void onOutbrainRecommendationsFailure(Exception e);
}
