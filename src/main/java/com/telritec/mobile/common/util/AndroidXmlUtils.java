package com.telritec.mobile.common.util;

import java.util.LinkedHashMap;

/**
 * XML parsing Utils.
 */
public class AndroidXmlUtils {
	private static final String TAG = AndroidXmlUtils.class.getSimpleName();

	/**
	 * Converts an array resource into a LinkedHashMap.
	 * @param array		Non null array resource
	 * @param delimiter	Non null string delimiter
	 * @return 			a LinkedHashMap<String, String> object. Note that if a key appears in the array resource several
	 * times, only the last version will be kept
	 */
	public static LinkedHashMap<String, String> getMapFromArrayResource(String[] array, String delimiter) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		for (String str : array) {
			// split() treats the delimiter as a regular expression, so characters like "|" or "."
			// need escaping. For example "a:b" with ":" gives key "a" and value "b".
			String[] arr = str.split(delimiter);
			// An entry without the delimiter throws ArrayIndexOutOfBoundsException. Any parts
			// after the second are dropped.
			map.put(arr[0], arr[1]);
		}
		return map;
	}
}
