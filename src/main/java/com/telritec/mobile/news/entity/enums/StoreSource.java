package com.telritec.mobile.news.entity.enums;

/** List the store sources we could make request to */
public enum StoreSource {
    /** Request sent to the Kiosk Front-Office service */
    KIOSK,

    /** Request sent to the Supplements Store Service */
    SUPPLEMENTS,

    /** Request sent to the User's subscriptions */
    PURCHASES
}
