/*
 * Base access policy with no pass, no per-section paid check and no paid logo. An article is
 * readable at once when it is free or when SSOManager reports access rights; otherwise the
 * fragment shows its authentication view. A newspaper without access launches
 * AuthenticationActivity in kiosk context and canDownloadNewspaper returns false.
 * EstEclairAccessManagerImpl, LeSoirAccessManagerImpl and UnionAccessManagerImpl override only the
 * logo.
 */
package com.telritec.mobile.news.factory.impl.accessmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;

import com.telritec.mobile.news.activity.AuthenticationActivity;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.factory.interfaces.IAccessManagerFactory;
import com.telritec.mobile.news.interfaces.fragment.IArticleDetailFragment;
import com.telritec.mobile.news.manager.SSOManager;

public class DefaultAccessManagerImpl implements IAccessManagerFactory {

    public DefaultAccessManagerImpl() {}

    @Override
    public boolean usePass() {
        return false;
    }

    @Override
    public boolean checkPaidArticleBySection() {
        return false;
    }

    @Override
    public PaidArticleLogo getPaidArticleLogo() {
        return PaidArticleLogo.NONE;
    }

    @Override
    public void canReadArticle(Context context, LoaderManager loaderManager, DPIArticle article,
            IArticleDetailFragment articleDetailFragment) {
        // The decision is made synchronously; context and loaderManager are not used here.
        if(article.isFreeAccess() || SSOManager.hasAccessRights()) {
            articleDetailFragment.hideAuthenticationView();
        } else {
            articleDetailFragment.displayAuthenticationView();
        }
    }

    @Override
    public boolean canDownloadNewspaper(Context context, REPNewspaper newspaper) {
        if(!newspaper.hasAccess()) {
            Intent intent = new Intent(context, AuthenticationActivity.class);
            // NEW_TASK lets the start succeed from a non-activity context; SINGLE_TOP reuses an
            // authentication screen already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Sends the KIOSK constant's ordinal, so the receiver maps an int back, and reordering
            // the enum changes its meaning.
            intent.putExtra("extra.authentication_context", AuthenticationActivity.AuthenticationContext.valueOf(AuthenticationActivity.AuthenticationContext.KIOSK.name()).ordinal());
            // Always false here, because this branch runs only when the newspaper has no access.
            intent.putExtra("extra.force_has_right_access", newspaper.hasAccess());
            Bundle b = new Bundle();
            b.putParcelable("extra.newspaper", newspaper);
            intent.putExtras(b);
            context.startActivity(intent);
            return false;
        }
        return true;
    }

}
