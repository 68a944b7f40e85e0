package com.telritec.mobile.news.entity;

/**
 * Entity that represent an edition type: the id and the name of an edition, ordered as a
 * {@link NewspaperIdLabel}.
 *
 */
public class EditionType extends NewspaperIdLabel {

	public EditionType() {
		super(null);
	}
}
