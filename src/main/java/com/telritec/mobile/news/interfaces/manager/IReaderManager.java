package com.telritec.mobile.news.interfaces.manager;

import com.telritec.mobile.news.entity.replica.REPNewspaper;

/**
 * pageIndex is given only on success; the error callback carries no detail.
 */
public interface IReaderManager {

    /**
     * Called when the newspaper workflow succeeded.
     * @param newspaper that we intend to read
     * @param workflowStatus the workflow status the run ended at
     */
    void onNewspaperWorkflowSuccess(REPNewspaper newspaper, int workflowStatus);

    /**
     * Called when the newspaper workflow failed.
     */
    void onNewspaperWorkflowError();

}
