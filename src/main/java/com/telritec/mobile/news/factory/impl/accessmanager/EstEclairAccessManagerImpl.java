/*
 * Inherits every default access rule and replaces only the paid-article logo with EST_ECLAIR.
 */
package com.telritec.mobile.news.factory.impl.accessmanager;

public class EstEclairAccessManagerImpl extends DefaultAccessManagerImpl {

    public EstEclairAccessManagerImpl() {}

    @Override
    public PaidArticleLogo getPaidArticleLogo() {
        return PaidArticleLogo.EST_ECLAIR;
    }

}
