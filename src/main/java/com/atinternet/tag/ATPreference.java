/*
 * Collects preference-related names as public compile-time string constants; because each is a
 * static final literal, Java copies its value into any code that uses it, so changing one means
 * recompiling those users.
 */
package com.atinternet.tag;

/**
 * Keys used to store the preferences
 * 
 */
public class ATPreference {

	/**
	 * Each of the twelve values here is a distinct string, so no two keys collide when used side
	 * by side.
	 */
	public static final String AT_PREFS = "ATPrefs";
	public static final String AT_SESSION_LIFETIME = "ATSessionLifeTime";
	public static final String AT_TVTRACKING_URL = "ATTVTrackingUrl";
	public static final String AT_FIRST_LAUNCH = "ATFirstLaunch";
	public static final String AT_FIRST_LAUNCH_COUNT = "ATFirstLaunchCount";
	public static final String AT_LAST_LAUNCH = "ATLastLaunch";
	public static final String AT_REFERRER = "ATReferrer";
	public static final String AT_DIRECT_CAMPAIGN = "ATDirectCampaign";
	public static final String AT_REMANENT_PRIORITY = "ATRemamentPriority";
	public static final String AT_REMANENT_CAMPAIGN = "ATRemanentCampaign";
	public static final String AT_CRASH_DETECTED = "ATCrashDetected";
	public static final String AT_LAST_HIT_SEND = "ATLastHitSend";
}
