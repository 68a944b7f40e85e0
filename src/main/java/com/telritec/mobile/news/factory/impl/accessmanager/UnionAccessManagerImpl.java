/*
 * Same access behavior as the default policy, except that the paid-article logo is UNION.
 */
package com.telritec.mobile.news.factory.impl.accessmanager;

public class UnionAccessManagerImpl extends DefaultAccessManagerImpl {

    public UnionAccessManagerImpl() {}

    @Override
    public PaidArticleLogo getPaidArticleLogo() {
        return PaidArticleLogo.UNION;
    }

}
