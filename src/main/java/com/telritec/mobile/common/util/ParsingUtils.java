package com.telritec.mobile.common.util;

import com.telritec.mobile.common.exception.ParseException;
import com.telritec.mobile.common.helper.ExceptionHelper;
import com.telritec.mobile.common.interfaces.IParser;

import java.io.BufferedInputStream;
import java.io.InputStream;

/** Parsing Utils is used to consolidate the code to parse input stream. */
public class ParsingUtils {

  /**
   * Tag passed to ExceptionHelper when parsing fails.
   */
  private static final String TAG = ParsingUtils.class.getSimpleName();

  /**
   * A parsing method to parse an inputstream with a given parser
   *
   * @param <T> The return type produce by the parser
   * @param inputstream The input stream to parse
   * @param parser The parser that will parse the input stream
   * @return the result of the parse
   * @throws ParseException if something is going wrong during the parse
   */
  public static <T> T parse(InputStream inputstream, IParser<T> parser) throws ParseException {

    BufferedInputStream bufferedInput = null;
    try {
      bufferedInput = new BufferedInputStream(inputstream);
      parser.parse(bufferedInput);
      return parser.getResult();
    } catch (Exception e) {
      ExceptionHelper.handleException(TAG, e);
    } finally {
      // Runs on success and on failure, after the parser's result has been read.
      FileUtils.closeBufferInputStream(bufferedInput);
    }

    // Reached only when parsing threw. The exception goes to ExceptionHelper first, and the caller
    // then gets a bare ParseException, never a null result.
    throw new ParseException();
  }
}
