/*
 * Parsers read an InputStream through parse, then expose the typed result through getResult.
 */
package com.telritec.mobile.common.interfaces;

import java.io.InputStream;

public interface IParser<T> {
    void parse(final InputStream is);
    T getResult();
}
