// Stand-in for the nugg.ad SDK's RCPredictionTask: the SDK is not served by any registry here and
// its prediction server cannot be reached. Nothing is predicted, so the task answers an empty
// prediction (a JSON object with no targeting keys), later on the main looper.
package ad.nugg.android.Tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class RCPredictionTask {

    private final RCPredictionTaskListener mListener;

    public interface RCPredictionTaskListener {
        void onResponse(JSONObject jsonObject);

        void onShowSurvey(String iframeURL);

        void onFailure(Exception e);
    }

    /**
     * @param referrer optional "content,style" pair the server would have been sent
     */
    public RCPredictionTask(Context context, String referrer, RCPredictionTaskListener listener) {
        mListener = listener;
    }

    public void execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onResponse(new JSONObject());
            }
        });
    }
}
