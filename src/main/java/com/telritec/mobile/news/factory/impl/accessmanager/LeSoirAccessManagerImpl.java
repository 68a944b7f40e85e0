/*
 * Keeps the default access rules and only reports the LE_SOIR paid-article logo instead of none.
 */
package com.telritec.mobile.news.factory.impl.accessmanager;

public class LeSoirAccessManagerImpl extends DefaultAccessManagerImpl {

    public LeSoirAccessManagerImpl() {}

    @Override
    public PaidArticleLogo getPaidArticleLogo() {
        return PaidArticleLogo.LE_SOIR;
    }

}
