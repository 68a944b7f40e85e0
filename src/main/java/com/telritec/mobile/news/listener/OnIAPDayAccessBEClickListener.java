/*
 * Handles a tap on the day-access purchase button. If SSOManager reports an active in-app
 * purchase, it shows a long toast saying access is still valid instead of buying again, and
 * otherwise it starts the purchase for the set newspaper.
 */
package com.telritec.mobile.news.listener;

import android.view.View;
import android.widget.Toast;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.manager.InAppPurchaseManager;
import com.telritec.mobile.news.manager.SSOManager;

/**
 * A {@link View.OnClickListener} used when a user click to "buy day" button in the
 * paying layout.
 */
public class OnIAPDayAccessBEClickListener extends AbstractBuyButtonClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        if (SSOManager.isInAppPurchaseActive(view.getContext())) {
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.toast__paying__24h_access_always_valid),
                    Toast.LENGTH_LONG).show();
        } else if(mNewspaper != null) {
            InAppPurchaseManager.launchPurchase(mActivity, mNewspaper);
        }
    }
}
