// Stand-in for Fabric's AsyncTask: the Fabric SDK is not served by any registry here. It is the
// platform AsyncTask: doInBackground runs on a worker thread, onPreExecute and onPostExecute on
// the main looper.
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
