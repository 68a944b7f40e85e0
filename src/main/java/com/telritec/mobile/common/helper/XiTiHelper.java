/*
 * Wraps a static tag set by init. sendPage does nothing until init has run; after that it sends
 * the page with level2 "200" on large or extra-large screens and "100" otherwise.
 */
package com.telritec.mobile.common.helper;

import android.content.Context;

import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;

public class XiTiHelper {

	private static ATTag sATTag;
	
	public static void init(Context context, String subDomain, String siteId){
		sATTag = ATTag.init(context, subDomain, siteId, ATTag.IdentifierType.ANDROID_ID);
	}
	
	public static void sendPage(Context context, String page) {
		
		if (sATTag != null) {
			ATParams atp = new ATParams();
			if (AppHelper.isLargeOrXLargeScreen(context)) {
				atp.setLevel2("200");
			} else {
				atp.setLevel2("100");
			}

			atp.setPage(page);
	
			atp.xt_sendTag();
		}
	}
}
