/*
 * Stores REPNewspaper objects as JSON strings in three private SharedPreferences stores, one per
 * DB value, each keyed by newspaper ID. Every public method picks its store through getPrefs,
 * which reads the static fields set by init, so init must run before any other call. Writes use
 * commit, so they finish before the call returns.
 */
package com.telritec.mobile.news.manager.replica;

import android.content.Context;
import android.content.SharedPreferences;

import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DBNewspapersManager
{
	private static SharedPreferences mSharedPreferencesPurchasesEmptyNewspapers;
	private static SharedPreferences mSharedPreferencesPurchasesFullNewspapers;
	private static SharedPreferences mSharedPreferencesInAppPurchases;

	private static final String PREF_PURCHASE__EMPTY_NEWSPAPERS = "db_purchases__empty_newspaper";
	private static final String PREF_PURCHASE__FULL_NEWSPAPERS = "db_purchases__full_newspaper";
	private static final String PREF_IN_APP_PURCHASE = "db_inAppPurchase";

	public static void init(Context context)
	{
		mSharedPreferencesPurchasesEmptyNewspapers = context.getSharedPreferences(PREF_PURCHASE__EMPTY_NEWSPAPERS, Context.MODE_PRIVATE);
		mSharedPreferencesPurchasesFullNewspapers = context.getSharedPreferences(PREF_PURCHASE__FULL_NEWSPAPERS, Context.MODE_PRIVATE);
		mSharedPreferencesInAppPurchases = context.getSharedPreferences(PREF_IN_APP_PURCHASE, Context.MODE_PRIVATE);
	}

	public static List<REPNewspaper> getAll(DB db)
	{
		List<REPNewspaper> newspapers = new ArrayList<>();

		for (String newspaperID : getPrefs(db).getAll().keySet())
		{
			newspapers.add(new Gson().fromJson(getPrefs(db).getString(newspaperID, ""), REPNewspaper.class));
		}

		// Only the empty newspapers purchases are sorted
		if (DB.PURCHASES_EMPTY_NEWSPAPERS == db)
		{
			// Uses REPNewspaper's own ordering; the other stores keep whatever order
			// SharedPreferences.getAll gives, which is not specified.
			Collections.sort(newspapers);
		}

		return newspapers;
	}

	public static REPNewspaper get(DB db, String newspaperID)
	{
		// Gson returns null for a null string, so an unknown ID yields null rather than throwing.
		return new Gson().fromJson(getPrefs(db).getString(newspaperID, null), REPNewspaper.class);
	}

	public static void add(DB db, REPNewspaper newspaper)
	{
		if (null != newspaper)
		{
			// A null newspaper is silently ignored, and storing an existing ID overwrites the
			// earlier entry.
			getPrefs(db).edit().putString(newspaper.getId(), new Gson().toJson(newspaper)).commit();
		}
	}

	public static void remove(DB db, REPNewspaper newspaper)
	{
		assert null != newspaper;
		getPrefs(db).edit().remove(newspaper.getId()).commit();
	}

	public static boolean contains(DB db, String newspaperID)
	{
		return getPrefs(db).contains(newspaperID);
	}

	public static int count(DB db)
	{
		return getPrefs(db).getAll().size();
	}

	private static SharedPreferences getPrefs(DB db)
	{
		// Any value other than the two purchase stores, including IN_APP_PURCHASE and null, falls
		// through to the in-app store.
		return DB.PURCHASES_EMPTY_NEWSPAPERS == db ? mSharedPreferencesPurchasesEmptyNewspapers :
				DB.PURCHASES_FULL_NEWSPAPERS == db ? mSharedPreferencesPurchasesFullNewspapers :
						mSharedPreferencesInAppPurchases;
	}

	public enum DB
	{
		PURCHASES_EMPTY_NEWSPAPERS,
		PURCHASES_FULL_NEWSPAPERS,
		IN_APP_PURCHASE
	}
}
