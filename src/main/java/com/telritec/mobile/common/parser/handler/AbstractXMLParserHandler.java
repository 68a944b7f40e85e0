package com.telritec.mobile.common.parser.handler;

import android.util.Log;

import com.telritec.mobile.common.interfaces.IParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Abstract class which allows to parse xml documents. It has to be extended for
 * every xml file
 * 
 * @param <T>
 *            the type of the model
 */
public abstract class AbstractXMLParserHandler<T> extends DefaultHandler
		implements IParser<T> {

	// LOG TAG
	private static final String TAG = AbstractXMLParserHandler.class
			.getSimpleName();

	// model instance
	private StringBuilder content;
	/**
	 * A single map is reused and cleared for each element, so subclasses must copy attributes they
	 * keep.
	 */
	private Map<String, String> tagAttributes;
	protected T model;

	/**
	 * Constructor
	 * 
	 * @param model
	 *            model
	 */
	public AbstractXMLParserHandler(final T model) {
		this.model = model;
	}

	/**
	 * Triggered when the end of an element is reached
	 * 
	 * @param uri
	 *            uri
	 * @param localName
	 *            localName
	 * @param qName
	 *            qName
	 */
	@Override
	public void endElement(final String uri, final String localName,
			final String qName) throws SAXException {
		// Only the local name is passed, so elements with the same name at different depths cannot
		// be told apart here. The value is the text since the most recent start tag.
		endElement(localName, content.toString());
	}

	/**
	 * Triggered when there is a start element coming across in document.
	 * 
	 * @param uri
	 *            uri
	 * @param localName
	 *            localName
	 * @param qName
	 *            qName
	 * @param atts
	 *            attributes
	 */
	@Override
	public void startElement(final String uri, final String localName,
			final String qName, final Attributes atts) throws SAXException {

		// The buffer is created at the first start tag, which SAX reports before any characters.
		// It is emptied for each new element.
		if (content == null) {
			content = new StringBuilder();
		} else {
			content.delete(0, content.length());
		}

		if (tagAttributes != null) {
			tagAttributes.clear();
		} else {
			tagAttributes = new HashMap<String, String>();
		}

		for (int i = 0; i < atts.getLength(); i++) {
			// Keys are local names. Duplicate local names keep the last value.
			tagAttributes.put(atts.getLocalName(i), atts.getValue(i));
		}

		startElement(localName, tagAttributes);
	}

	/**
	 * Triggered when there is text in the document.
	 * 
	 * @param ch
	 *            chars
	 * @param start
	 *            start
	 * @param length
	 *            length
	 * @throws SAXException
	 */
	@Override
	public void characters(final char[] ch, final int start, final int length)
			throws SAXException {
		// SAX may deliver one text node in several chunks, so they are appended.
		content.append(ch, start, length);
	}

	/**
	 * parser
	 * 
	 * @param is
	 *            inputStream
	 */
	@Override
	public void parse(final InputStream is) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// startElement and endElement read the local name, which only a namespace-aware parser fills.
		factory.setNamespaceAware(true);
		try {
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			SAXParser saxParser;
			saxParser = factory.newSAXParser();

			saxParser.parse(is, this);

		} catch (Exception e) {
			Log.e(TAG, "Exception: ", e);
		}
	}

	@Override
	public T getResult() {
		return this.model;
	}

	/**
	 * Triggered when there is a start element coming across in document.
	 * 
	 * @param path
	 *            path
	 * @param attributes
	 *            attributes
	 */
	protected abstract void startElement(final String path,
			final Map<String, String> attributes);

	/**
	 * Triggered when the end of an element is reached
	 * 
	 * @param path
	 *            path
	 * @param value
	 */
	protected abstract void endElement(final String path, String value);
}
