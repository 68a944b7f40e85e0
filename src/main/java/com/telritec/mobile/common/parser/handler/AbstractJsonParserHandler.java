package com.telritec.mobile.common.parser.handler;

import com.telritec.mobile.common.helper.ExceptionHelper;
import com.telritec.mobile.common.interfaces.IParser;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Parser for json files. Reads the stream into a json object or array
 * and hands it to parseJson.
 */
public abstract class AbstractJsonParserHandler<T, V> implements IParser<T> {

	private static final String TAG = AbstractJsonParserHandler.class.getSimpleName();

	/**
	 * parser
	 * @param is inputStream
	 */
	@Override
	public void parse(final InputStream is) {
		// Reads the whole stream into memory as UTF-8 before tokenizing. The top-level value may
		// be an object, an array or a bare literal.
		try {
			String stream = IOUtils.toString(is, "UTF-8");
			Object o = new JSONTokener(stream).nextValue();
			// The cast to V is erased, so a wrong JSON shape fails inside the subclass's parseJson
			// and is caught below as a ClassCastException.
			parseJson((V) o);

		} catch (JSONException | ClassCastException | IOException e) {
			// Failures are only logged. getResult() then returns whatever state the subclass
			// reached.
			ExceptionHelper.handleException(TAG, e);
		}
	}

	/**
	 * parse json
	 * @param json json
	 */
	public abstract void parseJson(V json);

}
