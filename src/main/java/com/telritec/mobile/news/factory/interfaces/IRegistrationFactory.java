package com.telritec.mobile.news.factory.interfaces;

/**
 * Registration switches; each method answers one separate yes/no question.
 */
public interface IRegistrationFactory {

    /**
     * Check if connect is used in the app
     * @return true if connect should be use
     */
    public boolean useConnect();

    /**
     * Check if registration is active in the app
     * @return true if activated
     */
    public boolean isActive();
}
