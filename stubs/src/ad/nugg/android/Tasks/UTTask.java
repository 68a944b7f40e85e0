// Stand-in for the nugg.ad SDK's UTTask: the SDK is not served by any registry here and its UT
// server cannot be reached, so the feedback is never sent and the task reports a failure, later
// on the main looper.
package ad.nugg.android.Tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ad.nugg.android.UTProduct;

import java.io.IOException;

public class UTTask {

    private final UTTaskListener mListener;

    public interface UTTaskListener {
        void onResponse();

        void onFailure(Exception e);
    }

    public UTTask(Context context, UTProduct[] products, UTTaskListener listener) {
        mListener = listener;
    }

    public void execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onFailure(new IOException("UT not sent: no nugg.ad server"));
            }
        });
    }
}
