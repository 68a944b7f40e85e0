/*
 * Holds one process-wide Volley request queue, backed by a 1 MB disk cache and the
 * HttpURLConnection stack. It also offers static helpers that dump requests, successful responses
 * and errors to logcat. init must run before enqueue, because the queue field stays null until
 * then and enqueue would throw. The logging helpers do not touch the queue.
 */
package com.telritec.mobile.common.manager;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telritec.mobile.common.helper.ExceptionHelper;

import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class VolleyManager {

    public static final String TAG = VolleyManager.class.getSimpleName();

    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private static VolleyManager sInstance = new VolleyManager();

    private RequestQueue mRequestQueue;

    public static VolleyManager getInstance(){
        return sInstance;
    }

    private VolleyManager(){}

    /**
     * Each call builds and starts a new queue and replaces the reference held from any earlier
     * call.
     */
    public void init(Context context){

        Cache cache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024); // 1MB cap
        // Setup the network to use the HttpURLConnection stack.

        Network network = new BasicNetwork(new HurlStack());

        mRequestQueue = new RequestQueue(cache, network);
        // start launches Volley's cache and network dispatcher threads; requests added before
        // start are not processed.
        mRequestQueue.start();
    }

    public void enqueue(JsonObjectRequest jsonObjectRequest){
        mRequestQueue.add(jsonObjectRequest);
    }

    public static void logRequest(JsonObjectRequest jsonObjectRequest){
        try {

            // Fallback label, kept when the method code falls outside 0 to 7.
            String method = "GET";

            Log.i(TAG, " ");
            Log.i(TAG, "---------------------------------------");
            Log.i(TAG, "*************** REQUEST ***************");
            Log.i(TAG, " ");
            // Codes follow Volley's Request.Method constants, e.g. 1 prints POST and 7 prints
            // PATCH.
            switch (jsonObjectRequest.getMethod()){
                case 0: method = "GET";     break;
                case 1: method = "POST";    break;
                case 2: method = "PUT";     break;
                case 3: method = "DELETE";  break;
                case 4: method = "HEAD";    break;
                case 5: method = "OPTIONS"; break;
                case 6: method = "TRACE";   break;
                case 7: method = "PATCH";   break;
            }

            Log.i(TAG, String.format("METHOD: %s", method));
            Log.i(TAG, String.format("CONTENT TYPE: %s", jsonObjectRequest.getBodyContentType()));
            Log.i(TAG, String.format("URL: %s", jsonObjectRequest.getUrl()));

            if (jsonObjectRequest.getHeaders().size() == 0) {
                Log.i(TAG, "HEADERS: /");
            } else {
                Log.i(TAG, "HEADERS:");
                for (String key : jsonObjectRequest.getHeaders().keySet()) {
                    // The %S conversion upper-cases the header name, so content-type prints as
                    // CONTENT-TYPE.
                    Log.i(TAG, String.format("     %S -> %s", key, jsonObjectRequest.getHeaders().get(key)));
                }
            }

            // Requests without a body return null
            final byte[] body = jsonObjectRequest.getBody();
            // The body bytes are decoded as UTF-8 only for display.
            Log.i(TAG, String.format("BODY: %s", body == null ? "/" : IOUtils.toString(body, "UTF-8")));

            Log.i(TAG, "---------------------------------------");
            Log.i(TAG, " ");

        } catch (final AuthFailureError | IOException e) {
            // getHeaders and getBody can throw AuthFailureError, and the decode can throw
            // IOException. Either one stops the dump partway and goes to ExceptionHelper.
            ExceptionHelper.handleException(TAG, e);
        }
    }

    public static void logResponse(String url, JSONObject jsonObject) {
        Log.i(TAG, " ");
        Log.i(TAG, "---------------------------------------");
        Log.i(TAG, "*********** RESPONSE SUCCESS **********");
        Log.i(TAG, " ");
        Log.i(TAG, String.format("URL: %s", url));
        // The payload is logged at debug level, unlike the info-level framing lines; a null object
        // prints as a slash.
        Log.d(TAG, jsonObject != null ? jsonObject.toString() : "/");
        Log.i(TAG, "---------------------------------------");
        Log.i(TAG, " ");
    }

    public static void logError(String url, String jsonObject) {
        Log.i(TAG, " ");
        Log.i(TAG, "---------------------------------------");
        Log.i(TAG, "*********** RESPONSE ERROR ************");
        Log.i(TAG, " ");
        Log.i(TAG, String.format("URL: %s", url));
        Log.d(TAG, jsonObject == null ? "/" : jsonObject);
        Log.i(TAG, "---------------------------------------");
        Log.i(TAG, " ");
    }
}
