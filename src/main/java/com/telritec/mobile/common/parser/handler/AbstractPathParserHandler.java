package com.telritec.mobile.common.parser.handler;

import com.telritec.mobile.common.helper.ExceptionHelper;
import com.telritec.mobile.common.interfaces.IParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Abstract class which allows to parse xml documents. It has to be extended for every xml file.
 * Elements are reported with their full path from the root.
 * 
 * @param <T> the type of the model
 */
public abstract class AbstractPathParserHandler<T> extends DefaultHandler implements IParser<T> { 

	private static final String TAG = AbstractPathParserHandler.class.getSimpleName();

	// model instance
	private StringBuilder content;
	/**
	 * Holds the path of the open elements, for example "/root/item". It grows at each start tag
	 * and shrinks at each end tag.
	 */
	private StringBuilder tagPath = new StringBuilder();
	private Map<String,String> tagAttributes;
	protected T model;

	/**
	 * Constructor instantiating the model through its default constructor
	 * @param modelClass model class
	 */
	public AbstractPathParserHandler(final Class<T> modelClass) {
		try {
			// Needs a public no-argument constructor. If instantiation fails the model stays null,
			// and getResult() returns null.
			model = modelClass.newInstance();
		} catch (InstantiationException e) {
			ExceptionHelper.handleException(TAG, e);
		} catch (IllegalAccessException e) {
			ExceptionHelper.handleException(TAG, e);
		}
	}

	/**
	 * Constructor
	 * @param model model
	 */
	public AbstractPathParserHandler(final T model) {
		this.model = model;
	}

	/**
	 * Triggered when the end of an element is reached
	 * @param uri uri
	 * @param localName localName
	 * @param qName qName
	 */
	@Override
	public void endElement(final String uri, final String localName,
			final String qName) throws SAXException {
		// The callback gets the full path before the element is removed from it. The value is the
		// text gathered since the most recent start tag, so a parent that closes after its
		// children sees only the text after its last child opened.
		endElement(tagPath.toString(), content.toString());
		// Removes "/" plus the local name, e.g. "/a/bc" with "bc" deletes from 5 - 2 - 1 = 2 to 5,
		// leaving "/a". Start and end tags must balance.
		tagPath.delete(tagPath.length() - localName.length() -1, tagPath.length());
	}

	/**
	 * Triggered when there is a start element coming across in document.
	 * @param uri uri
	 * @param localName localName
	 * @param qName qName
	 * @param atts attributes
	 */
	@Override
	public void startElement(final String uri, final String localName,
			final String qName, final Attributes atts) throws SAXException {
		// The buffer is created at the first start tag, which SAX always reports before any
		// characters. After that it is reused and emptied for each element.
		if (content == null) {
			content = new StringBuilder();
		} else {
			content.delete(0, content.length());
		}
		
		tagPath.append("/").append(localName);
		
		// A single map is reused and cleared for each element. Subclasses that keep attributes
		// must copy them in startElement.
		if(tagAttributes != null){
			tagAttributes.clear();
		} else {
			tagAttributes = new HashMap<String, String>();
		}

		for (int i = 0; i < atts.getLength(); i++) {
			// Keys are local names, so a namespace prefix is dropped. Two attributes with the same
			// local name keep only the last value.
			tagAttributes.put(atts.getLocalName(i), atts.getValue(i));
		}

		startElement(tagPath.toString(), tagAttributes);
	}

	/**
	 * Triggered when there is text in the document.
	 * @param ch chars
	 * @param start start
	 * @param length length
	 * @throws SAXException
	 */
	@Override
	public void characters(final char[] ch, final int start, final int length)
			throws SAXException {
		// SAX may split one text node across several calls, so the chunks are appended rather than
		// assigned.
		content.append(ch, start, length);
	}

	/**
	 * parser
	 * @param is inputStream
	 */
	@Override
	public void parse(final InputStream is) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The tag paths are built from local names, which only a namespace-aware parser fills.
		factory.setNamespaceAware(true);
		try {
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			SAXParser saxParser;
			saxParser = factory.newSAXParser();

			// This handler receives the callbacks directly, so one instance should parse only one
			// document at a time.
			saxParser.parse(is, this);

		} catch (ParserConfigurationException e) {
			// Every failure is only logged, and getResult() still returns the model as far as it
			// was filled.
			ExceptionHelper.handleException(TAG, e);
		} catch (SAXException e) {
			ExceptionHelper.handleException(TAG, e);
		} catch (IOException e) {
			ExceptionHelper.handleException(TAG, e);
		}
	}

	/**
	 * Returns the parser's object
	 * @return object
	 */
	@Override
	public T getResult() {
		return this.model;
	}

	/**
	 * Triggered when there is a start element coming across in document.
	 * @param path path
	 * @param attributes attributes
	 */
	protected abstract void startElement(final String path, final Map<String,String> attributes);

	/**
	 * Triggered when the end of an element is reached
	 * 
	 * @param path path
	 * @param value 
	 */
	protected abstract void endElement(final String path, String value);

}
