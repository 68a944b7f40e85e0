package com.telritec.mobile.common.util;

import android.content.Context;

import com.telritec.mobile.common.exception.HttpRequestException;
import com.telritec.mobile.common.exception.WebserviceException;
import com.telritec.mobile.common.helper.ExceptionHelper;
import com.telritec.mobile.common.interfaces.IParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Utils class for all data parsing operations
 */
public class DataProviderUtils {

	// Tag
	private static final String TAG = DataProviderUtils.class.getSimpleName();

	/**
	 * Parse the given InputStream using the given IParser
	 * @param inputStream The InputStream to parsed
	 * @param parser	IParser that will parse the InputStream
	 * @return The IParser embeds the parsed object, so method return it using its getResult() 
	 * @throws IOException If the first byte cannot be read for any reason other than the end of
	 * the file, if the input stream has been closed, or if some other I/O error occurs.
	 */
	public static <T> T parse(final InputStream inputStream, final IParser<T> parser) throws IOException {
		// Parser implementations log their own errors, so a malformed stream still returns a
		// possibly partial or null result rather than throwing.
		parser.parse(inputStream);
		return parser.getResult();
	}
	
	/**
	 * Parse the given xml filename using the given IParser
	 * @param fileName The filename of file to parse
	 * @param parser	IParser that will parse the file
	 * @return The IParser embeds the parsed object, so method return it using its getResult() 
	 * @throws IOException If the first byte cannot be read for any reason other than the end of
	 * the file, if the input stream has been closed, or if some other I/O error occurs.
	 * @throws WebserviceException If the file does not exists
	 */
	public static <T> T loadFileAndParse(String fileName, IParser<T> parser) throws IOException, WebserviceException {
		try {
	        // A null name or a missing file skips parsing and falls through to the
	        // WebserviceException below.
	        if(fileName != null && new File(fileName).exists()) {
				BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(fileName));
				try {
					parser.parse(inputStream);
					return parser.getResult();
				} finally {
					FileUtils.closeBufferInputStream(inputStream);
				}
	        }
			
		} catch (IOException e) {
			// A file that disappears between the check and the open is logged here, then reported
			// as a WebserviceException.
			ExceptionHelper.handleException(TAG, e);
		}

		throw new WebserviceException();
	}
	
	/**
	 * Execute an HTTP request (using POST instead of GET if parameters are not null) to download a webpage content and parse
	 * it using given IParser.
	 * 
	 * @param uri 	The URI where the file can be downloaded.
	 * @param httpParameters	The httpParameters required for the request.
	 * @param parser The IParser used to parse the webpage content.
	 * @return the IParser which parsed the downloaded file
	 * @throws WebserviceException in case of exception when downloading
	 */
	public static <T> T downloadAndParseWithPostParams(Context context, String uri,Map<String, String> httpParameters, IParser<T> parser)
			throws WebserviceException {
        BufferedInputStream inputStream = null;

        try {
        	
        	// The request's response
        	InputStream responseInputStream;
        	
        	// A null map selects GET. Any non-null map, even an empty one, sends a POST with a
        	// form-encoded body.
        	if(httpParameters == null)
        		responseInputStream = HttpUtils.get(context, uri);
        	else
        		responseInputStream = HttpUtils.post(context, uri, httpParameters);
        		
            inputStream = new BufferedInputStream(responseInputStream);
    		
        	// The parser must consume the stream within this call, because the finally block
        	// closes it before the result reaches the caller.
        	parser.parse(inputStream);
			return parser.getResult();

        } catch (IOException | HttpRequestException e) {
        	// Network failures and non-2xx responses are logged and then reported as
        	// WebserviceException. Runtime exceptions still propagate.
        	ExceptionHelper.handleException(TAG, e);
	        
		} finally {
			FileUtils.closeBufferInputStream(inputStream);
		}
        
       	throw new WebserviceException();
	}	
	
	/**
	 * Execute an HTTP GET request to download a webpage content and parse it using given IParser.
	 * 
	 * @param uri 	The URI where the file can be downloaded.
	 * @param parser The IParser used to parse the webpage content.
	 * @return the IParser which parsed the downloaded file
	 * @throws WebserviceException in case of exception when downloading
	 */
	public static <T> T downloadAndParse(Context context, String uri, IParser<T> parser)
			throws WebserviceException {
		// Passing null parameters is what selects GET in the shared method.
		return downloadAndParseWithPostParams(context, uri, null, parser);
	}

}
