/*
 * Declares a class with no members, so it holds no state or behavior.
 */
package com.telritec.mobile.news.app;

public class AppUpgrade {
}
