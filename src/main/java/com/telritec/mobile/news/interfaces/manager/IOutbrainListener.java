/*
 * Callback that receives Outbrain content as a DPILinksList once it is retrieved.
 */
package com.telritec.mobile.news.interfaces.manager;

import com.telritec.mobile.news.entity.dpi.DPILinksList;

public interface IOutbrainListener {
    void onGetOutbrainContent(DPILinksList linksList);
}
