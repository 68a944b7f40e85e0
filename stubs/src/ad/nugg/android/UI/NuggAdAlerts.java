// Stand-in for the nugg.ad SDK's NuggAdAlerts: the SDK is not served by any registry here.
// Plain AlertDialogs: the disclaimer stores the approval when accepted, the survey shows its page
// in a WebView.
package ad.nugg.android.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import ad.nugg.android.Config.LocalStorage;

public class NuggAdAlerts {

    public interface DisclaimerDialogListener {
        void onComplete(Boolean wasAccepted);
    }

    public static void showDisclaimerDialog(final Context context, final DisclaimerDialogListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("nugg.ad")
                .setMessage("This app uses nugg.ad to show ads that match your interests. Do you accept?")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LocalStorage.setDisclaimerApproved(context);
                        listener.onComplete(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onComplete(false);
                    }
                })
                .show();
    }

    public static void showSurveyDialog(Context context, String iframeURL) {
        WebView webView = new WebView(context);
        webView.loadUrl(iframeURL);
        new AlertDialog.Builder(context)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
