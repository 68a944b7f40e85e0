/*
 * Callback told the new ArticlesManager.SectionStatus of a DPISection each time the manager
 * updates it.
 */
package com.telritec.mobile.news.interfaces.manager;

import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.manager.dpi.ArticlesManager;

public interface IArticlesManager {
    void statusUpdated(DPISection section, ArticlesManager.SectionStatus sectionStatus);
}
