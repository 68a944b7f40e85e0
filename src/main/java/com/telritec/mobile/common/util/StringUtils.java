/*
 * Static string helpers with no shared state: case changes on the first character, one-sided
 * whitespace trimming, a leading-vowel test, the last path segment of a URL, and a test for any of
 * several substrings.
 */
package com.telritec.mobile.common.util;

import android.annotation.SuppressLint;
import android.net.Uri;

/**
 * Silences the lint warning for the locale-less toLowerCase in startsWithVowel, which lowercases
 * with the default locale.
 */
@SuppressLint("DefaultLocale")
public class StringUtils {

  public static String capitalize(String line) {
    return (line == null || line.length() == 0)
        ? line
        : Character.toUpperCase(line.charAt(0)) + line.substring(1);
  }

  public static String getLastBitFromUrl(final String url) {
    return (url == null || "".equals(url.trim()))
        ? null
        : Uri.parse(url.replace("embed://", "embed:/")).getLastPathSegment();
  }

  /**
   * A null text throws, an empty one gives false, and "y" counts as a vowel.
   */
  public static boolean startsWithVowel(String text) {

    String textLow = text.toLowerCase();

    return (textLow.length() != 0)
        && (textLow.startsWith("a")
            || textLow.startsWith("e")
            || textLow.startsWith("i")
            || textLow.startsWith("o")
            || textLow.startsWith("u")
            || textLow.startsWith("y"));
  }

  /**
   * Unlike capitalize, a null text throws here.
   */
  public static String firstLetterToUppercase(String text) {

    char[] strArray = text.toCharArray();
    if (text.length() >= 1) {

      strArray[0] = Character.toUpperCase(strArray[0]);
      text = new String(strArray);
    }

    return text;
  }

  public static String trimLeft(String text) {

    int i = 0;
    // Stops at the first non-whitespace index, so "  ab" gives i = 2 and "ab", and all-whitespace
    // text gives "".
    while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
      i++;
    }

    return text.substring(i);
  }

  public static String trimRight(String text) {

    int i = text.length() - 1;
    // For "ab  " i ends at 1 and substring(0, 2) is "ab"; for "" i starts at -1 and the result is
    // "".
    while (i >= 0 && Character.isWhitespace(text.charAt(i))) {
      i--;
    }
    return text.substring(0, i + 1);
  }

  public static boolean containsFromArrayList(
      final String stringToTest, final String[] arrayOfStrings) {

    // A null source throws, while a null or empty array gives false.
    if (null == stringToTest) {
      throw new NullPointerException("The source can't be null");
    }
    if (null != arrayOfStrings && arrayOfStrings.length >= 1) {
      for (final String str : arrayOfStrings) {
        if (stringToTest.contains(str)) {
          return true;
        }
      }
      return false;
    } else {
      return false;
    }
  }
}
