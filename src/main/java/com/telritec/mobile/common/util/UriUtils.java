package com.telritec.mobile.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.telritec.mobile.common.helper.AppHelper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Uri Utils is used to consolidate the code for every uri manipulation. */
public class UriUtils {

  // ===========================================================
  // Methods
  // ===========================================================
  @SuppressWarnings("deprecation")
  public static String encodeUri(Context context, String uri) {
    String encodedWebServiceUrl = null;

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      encodedWebServiceUrl = encodeUriBeforeJB(context, uri);
    } else {
      encodedWebServiceUrl = encodeUriSinceJB(uri);
    }

    return encodedWebServiceUrl;
  }

  /**
   * Read the webservice url and transform it into a correct uri, rebuilding it from its scheme,
   * host, port and path and re-encoding each query parameter
   */
  public static String encodeUriBeforeJB(Context context, String uri) {
    Uri webServiceUrl = Uri.parse(uri);

    // Names are read from the original uri before its query is dropped below.
    Set<String> parametersKey = getQueryParameterNames(webServiceUrl);

    // Rebuilding from scheme, host, port and path drops the query, the fragment and any user info.
    String url = getUriWithoutParameter(context, webServiceUrl);
    Uri newWebserviceUrl = Uri.parse(url);

    Uri.Builder uriBuilder = newWebserviceUrl.buildUpon();

    for (String parameterKey : parametersKey) {
      // getQueryParameter returns the first value of a repeated key, so "a=1&a=2" becomes "a=1".
      String parameterValue = webServiceUrl.getQueryParameter(parameterKey);

      uriBuilder.appendQueryParameter(parameterKey, parameterValue);
    }

    return uriBuilder.build().toString();
  }

  /**
   * Read the webservice url and transform it into a correct uri, re-encoding each query parameter
   * with the platform's query parameter names
   */
  @SuppressLint("NewApi")
  public static String encodeUriSinceJB(String uri) {
    Uri webServiceUrl = Uri.parse(uri);

    Uri.Builder uriBuilder = webServiceUrl.buildUpon();

    // Clearing first keeps the appended parameters from doubling the original ones. Path and
    // fragment are kept.
    uriBuilder.clearQuery();

    Set<String> parametersKey = webServiceUrl.getQueryParameterNames();

    for (String parameterKey : parametersKey) {
      // Only the first value of a repeated key survives, as in encodeUriBeforeJB.
      String parameterValue = webServiceUrl.getQueryParameter(parameterKey);

      uriBuilder.appendQueryParameter(parameterKey, parameterValue);
    }

    return uriBuilder.build().toString();
  }

  /**
   * Construit une url sans les parametres
   *
   * @param context le contexte
   * @param uri l'uri
   * @return L'url au format scheme://host:port/path
   */
  public static String getUriWithoutParameter(Context context, Uri uri) {
    if (uri.isOpaque()) {
      throw new UnsupportedOperationException("This isn't a hierarchical URI.");
    }

    String scheme = uri.getScheme();
    String host = uri.getHost();
    int port = uri.getPort();
    String path = uri.getPath();

    return String.format(
        AppHelper.getLocale(context),
        "%s://%s%s%s",
        scheme,
        host,
        port > 0 ? ":" + port : "",
        path);
  }

  public static Set<String> getQueryParameterNames(Uri uri) {
    if (uri.isOpaque()) {
      throw new UnsupportedOperationException("This isn't a hierarchical URI.");
    }

    // Splitting the encoded query means an encoded '&' or '=' cannot break a parameter. Each name
    // is decoded afterwards.
    String query = uri.getEncodedQuery();
    if (query == null) {
      return Collections.emptySet();
    }

    Set<String> names = new LinkedHashSet<>();
    int start = 0;
    // An empty query still yields one empty name, because the body runs once. A trailing '&' adds
    // no name.
    do {
      int next = query.indexOf('&', start);
      int end = (next == -1) ? query.length() : next;

      // An '=' beyond this parameter's end belongs to a later one, so "a&b=1" gives "a" and "b".
      int separator = query.indexOf('=', start);
      if (separator > end || separator == -1) {
        separator = end;
      }

      String name = query.substring(start, separator);
      names.add(Uri.decode(name));

      // Move start past the '&' to the next parameter.
      start = end + 1;
    } while (start < query.length());

    // Names keep their first-appearance order and the set cannot be modified.
    return Collections.unmodifiableSet(names);
  }
}
