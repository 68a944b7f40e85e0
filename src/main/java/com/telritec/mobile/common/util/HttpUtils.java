package com.telritec.mobile.common.util;

import android.content.Context;

import com.telritec.mobile.common.exception.HttpRequestException;
import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.helper.ExceptionHelper;
import com.telritec.mobile.common.manager.LogsManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Utils class for all Http requests.
 */
public class HttpUtils {

	private static final String TAG = HttpUtils.class.getSimpleName();

	private static final boolean LOGS_ENABLED = false;
	
	// The default encoding used when encoding request parameters
	public static final String DEFAULT_URL_ENCODING = "UTF-8";
	
	/**
	 * 60 000 ms, i.e. 60 seconds, used for both the connect and read timeouts.
	 */
	private static final int DEFAULT_TIMEOUT = 1000 * 60;

	/**
	 * Request an HTTP request using GET
	 * @param context The context necessary to display logs
	 * @param uri The uri of the GET URL
	 * @return The response InputStream
	 * @throws IOException
	 * @throws HttpRequestException If the requested URL returns http error code
	 */
	public static InputStream get(Context context, String uri) throws IOException, HttpRequestException {
		return get(context, uri, null);
	}
	
	/**
	 * Request an HTTP request using GET with custom headers
	 * @param context The context necessary to display logs
	 * @param uri The uri of the GET URL
	 * @param xHeaders custom headers to set to the request
	 * @return The response InputStream
	 * @throws IOException
	 * @throws HttpRequestException If the requested URL returns http error code
	 */
	public static InputStream get(Context context, String uri, Map<String, String> xHeaders) throws IOException,
	HttpRequestException {
		
		LogsManager.log(LogsManager.LogType.HTTP_REQUEST, "------------------");
		LogsManager.log(LogsManager.LogType.HTTP_REQUEST, "------ GET -------");
		LogsManager.log(LogsManager.LogType.HTTP_REQUEST, "------------------");

		// Installs a new process-wide cookie store, so cookies from earlier requests are never
		// sent with this one.
		resetCookiesManager();

		URL url = new URL(uri);
		
		LogsManager.log(LogsManager.LogType.HTTP_REQUEST, String.format(AppHelper.getLocale(context), "URL: %s", uri));

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setReadTimeout(DEFAULT_TIMEOUT);
		connection.setConnectTimeout(DEFAULT_TIMEOUT);
		
		if(xHeaders != null) {

			LogsManager.log(LogsManager.LogType.HTTP_REQUEST, "HEADERS:");
			
			for (String headerName : xHeaders.keySet()) {

				LogsManager.log(LogsManager.LogType.HTTP_REQUEST, String.format(AppHelper.getLocale(context),
						".      %s  --->  %s", headerName, xHeaders.get(headerName)));
			
				// Headers must be set before connect(). HttpURLConnection throws
				// IllegalStateException once connected.
				connection.setRequestProperty(headerName, xHeaders.get(headerName));
			}		
		}

		connection.connect();

		// Only a 2xx response returns a stream. Anything else throws HttpRequestException.
		return handleWebResponse(context, connection);
	}

	/**
	 * Request an HTTP request using POST. method will add a "connection: close" header on request.
	 * 
	 * @param context The context necessary to display log
	 * @param uri The URI of the POST request to execute
	 * @param parameters The parameters of the POST request
	 * @return The response InputStream
	 * @throws IOException
	 * @throws HttpRequestException If the requested URL returns http error code
	 */
	public static InputStream post(Context context, String uri, Map<String, String> parameters) throws IOException,
	HttpRequestException {
		return post(context, uri, parameters, null, null);
	}

	/**
	 * Request an HTTP request using POST. method will add a "connection: close" header on request.
	 * @param context The context necessary to display log
	 * @param uri The URI of the POST request to execute
	 * @param json The body of the HTTP Request
	 * @return The response InputStream
	 * @throws IOException
	 * @throws HttpRequestException If the requested URL returns http error code
	 */
	public static InputStream post(Context context, String uri, Map<String, String> xHeaders, String json) throws IOException,
	HttpRequestException {
		return post(context, uri, null, xHeaders, json);
	}

	/**
	 * Request an HTTP request using POST. method will add a "connection: close" header on request.
	 * @param context The context necessary to display log
	 * @param uri The URI of the POST request to execute
	 * @param parameters The parameters of the POST request
	 * @param xHeaders custom headers to set to the request
	 * @return The response InputStream
	 * @throws IOException
	 * @throws HttpRequestException If the requested URL returns http error code
	 */
	public static InputStream post(Context context, String uri, Map<String, String> parameters, Map<String, String> xHeaders)
			throws IOException, HttpRequestException {
		return post(context, uri, parameters, xHeaders, null);
	}

	/**
	 * Request an HTTP request using POST. method will add a "connection: close" header on request.
	 * @param context The context necessary to display log
	 * @param uri The URI of the POST request to execute
	 * @param parameters The parameters of the POST request
	 * @param xHeaders custom headers to set to the request
	 * @param json The body of the HTTP Request
	 * @return The response InputStream
	 * @throws IOException
	 * @throws HttpRequestException If the requested URL returns http error code
	 */
	private static InputStream post(Context context, String uri, Map<String, String> parameters, Map<String, String> xHeaders,
			String json)
			throws IOException, HttpRequestException {

		byte[] data = null;

		LogsManager.log(LogsManager.LogType.HTTP_REQUEST, "------------------");
		LogsManager.log(LogsManager.LogType.HTTP_REQUEST, "------ POST ------");
		LogsManager.log(LogsManager.LogType.HTTP_REQUEST, "------------------");

		resetCookiesManager();
		URL url = new URL(uri);

		LogsManager.log(LogsManager.LogType.HTTP_REQUEST, String.format(AppHelper.getLocale(context), "URL: %s", uri));

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		// The fixed headers are set before the custom headers, so a custom header with the same
		// name replaces them.
		connection.setRequestProperty("Connection", "close");
		if (json != null) {
			connection.setRequestProperty("Content-Type", "application/json");
		} else {
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		}

		connection.setReadTimeout(DEFAULT_TIMEOUT);
		connection.setConnectTimeout(DEFAULT_TIMEOUT);
		connection.setUseCaches(false);

		// Allow writing a request body
		connection.setDoOutput(true);

		if (xHeaders != null) {

			LogsManager.log(LogsManager.LogType.HTTP_REQUEST, "HEADERS:");

			for (String headerName : xHeaders.keySet()) {

				LogsManager.log(LogsManager.LogType.HTTP_REQUEST, String.format(AppHelper.getLocale(context),
						".      %s  --->  %s", headerName, xHeaders.get(headerName)));

				connection.setRequestProperty(headerName, xHeaders.get(headerName));
			}
		}

		if (parameters != null) {

			// Getting the parameters
			String parametersString = formatRequestParameters(context, parameters, true, true);
			// getBytes() uses the platform default charset. The encoded string is ASCII, so its
			// byte count equals its length.
			data = parametersString.getBytes();
			// Must be called before connect(). It sends a Content-Length header instead of
			// buffering the body.
			connection.setFixedLengthStreamingMode(data.length);
		}

		connection.connect();

		// The JSON body is sent without a streaming mode, so the connection buffers it to compute
		// the length. The public overloads never pass both parameters and JSON.
		if (json != null) {
			data = json.getBytes();
		}

		OutputStream outputStream = null;

		try {
			// Sending data
			if (data != null) {
				outputStream = connection.getOutputStream();
				outputStream.write(data);
				outputStream.flush();
			}

		} finally {
			FileUtils.closeOutputStream(outputStream);
		}

		// Reading the response code here is what completes the request after the body is sent.
		return handleWebResponse(context, connection);
	}

	/**
	 * Downloads the file resulting from a GET HTTP request using its URI into an output file.
	 *
	 * @param context The context necessary to display logs
	 * @param uri  The URI of the GET HTTP request
	 * @param outputFile the downloaded file will be written into this output file
	 * @return true if case of success, else false
	 * @throws IOException
	 * @throws HttpRequestException If the requested URL returns http error code
	 */
	public static boolean download(Context context, String uri, File outputFile) throws IOException,
	HttpRequestException {
		return download(context, uri, null, outputFile);
	}

	/**
	 * Downloads the file resulting from a GET HTTP request using its URI into an output file, 
	 * with custom headers.
	 *
	 * @param context The context necessary to display logs
	 * @param uri  The URI of the GET HTTP request
	 * @param outputFile the downloaded file will be written into this output file
	 * @return true if case of success, else false
	 * @throws IOException
	 * @throws HttpRequestException If the requested URL returns http error code
	 */
	public static boolean download(Context context, String uri, Map<String, String> xHeaders, File outputFile)
			throws IOException, HttpRequestException {

		// Every failure, including an HTTP error code, is logged and returns false, so the
		// declared exceptions are not thrown in practice.
		boolean success = false;

		try {

			// Any old file is removed first, so a failed download leaves no stale content at that
			// path.
			if(outputFile.exists()) {
				outputFile.delete();
			}

			FileUtils.writeStreamToFile(get(context, uri, xHeaders), outputFile);

			success = true;

		} catch (Exception e) {
			ExceptionHelper.handleException(TAG, e);
		}

		return success;
	}

	/**
	 * This method allows to reset the cookies manager.
	 */
	private static void resetCookiesManager() {
		// Replaces the JVM-wide default handler, which affects every HttpURLConnection in the
		// process, not only these requests.
		CookieHandler.setDefault(new CookieManager());
	}

	/**
	 * Prepares request parameters, encoding them in UTF-8 encoding
	 * @param context The context necessary to display log
	 * @param postParams A Map containing parameters to encode
	 * @param logParameter set to true to log the parameters
	 * @return the formatted parameters
	 */
	public static String formatRequestParameters(Context context, final Map<String, String> postParams, boolean logParameter) {
		// This public entry point always encodes. Unencoded output is only reachable internally.
		return formatRequestParameters(context, postParams, true, logParameter);
	}

	/**
	 * Prepares request parameters, optionally encoding them in UTF-8 encoding
	 * @param context The context necessary to display log
	 * @param postParams A Map containing parameters to encode
	 * @param encode set to true to URL-encode the values
	 * @param logParameters set to true to log the parameters
	 * @return the formatted parameters
	 */
	private static String formatRequestParameters(Context context, final Map<String, String> postParams,
			final boolean encode, boolean logParameters) {

		StringBuilder params = new StringBuilder();
		// Parameters follow the map's iteration order. An empty map yields "".
		Iterator<String> it = postParams.keySet().iterator();

		if(logParameters) {
			LogsManager.log(LogsManager.LogType.HTTP_REQUEST, "PARAMETERS:");
		}

		try {

			while (it.hasNext()) {
				String parameterName = it.next();
				String value;

				if (encode) {
					// Only values are encoded. Names are written as given, and a null value makes
					// URLEncoder throw NullPointerException.
					value =  URLEncoder.encode(postParams.get(parameterName), DEFAULT_URL_ENCODING);
				} else {
					value =  postParams.get(parameterName);
				}

				params.append(String.format("%s=%s",  parameterName, value));

				if(logParameters) {
					// Logs the value after encoding, which is exactly what is sent.
					LogsManager.log(LogsManager.LogType.HTTP_REQUEST,String.format(AppHelper.getLocale(context),
							".      %s  --->  %s", parameterName, value));
				}

				if (it.hasNext()) {
					params.append("&");
				}
			}

		} catch (UnsupportedEncodingException e) {
			// If this is ever reached, the parameters built so far are returned and the rest are
			// dropped.
			ExceptionHelper.handleException(TAG, e);
		}

		return params.toString();
	}

	/**
	 * Gets the input stream depending on response HTTP code
	 * @param context The context necessary to display logs
	 * @param connection The HttpUrlConnection whose response we want to get the InputStream
	 * @return The InputStream containing response
	 * @throws IOException If the first byte cannot be read for any reason other than the end of
	 * the file, if the input stream has been closed, or if some other I/O error occurs.
	 * @throws HttpRequestException if the server returned any error http code.
	 * If an exception occured, connection is disconnected
	 */
	private static InputStream handleWebResponse(Context context, HttpURLConnection connection) throws IOException,
	HttpRequestException {

		InputStream result;

		LogsManager.log(LogsManager.LogType.HTTP_REQUEST, String.format("RESPONSE CODE: %s", connection.getResponseCode()));
		LogsManager.log(LogsManager.LogType.HTTP_REQUEST, String.format("RESPONSE MESSAGE: %s", connection.getResponseMessage()));

		// Only 200 to 299 count as success. 1xx, 3xx and error codes all go to the exception
		// branch.
		if (connection.getResponseCode() >= 200 && connection.getResponseCode() < 300) {
			
		    result = new BufferedInputStream(connection.getInputStream());
		    
		} else {
			
			HttpRequestException httpException = new HttpRequestException(
					String.format(AppHelper.getLocale(context), "Failed: HTTP error code: %d with message : %s",
							connection.getResponseCode(), connection.getResponseMessage()));
			
			// The status code travels with the exception so callers can branch on it without
			// parsing the message.
			httpException.setStatusCode(connection.getResponseCode());

			// getErrorStream() may be null when the server sent no body. displayBody skips logging
			// in that case.
			InputStream errorStream = connection.getErrorStream();
			displayBody(context, errorStream);
			// Disconnecting only after the error body has been read keeps that body available for
			// the log.
			connection.disconnect();
			
			throw httpException;
		}
		
		return result;
	}

	/**
	 * Displays html body from an input stream as a string
	 * @param context The applications context (to get the language)
	 * @param inputStream Stream where html response is written
	 * @return A stream over the bytes read, or the given stream if nothing could be read
	 */
	private static InputStream displayBody(Context context, InputStream inputStream) {

		if (inputStream != null) {
			
			try {
				// 2 MB is the chunk size for each read, not a limit. The whole error body is
				// collected in memory.
				byte[] bytes = new byte[1024 * 1024 * 2];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int n = -1;
				while((n = inputStream.read(bytes)) != -1) {
					bos.write(bytes, 0, n);
				}
				
				LogsManager.log(
						LogsManager.LogType.HTTP_REQUEST,
						String.format(AppHelper.getLocale(context),
								"BODY: %s",
								APIUpgradeHelper.fromHtml(FileUtils.readBuffer(new BufferedReader(new InputStreamReader(
										new ByteArrayInputStream(bos.toByteArray())))))));
				// The original stream is consumed at this point, so a fresh stream over the same
				// bytes is returned for reuse.
				inputStream = new ByteArrayInputStream(bos.toByteArray());
			} catch (IOException e) {
				ExceptionHelper.handleException(TAG, e);
			}
		}
		
		return inputStream;
	}
}
