package com.telritec.mobile.news.entity;

/**
 * Entity that represent an edition type: the id and the name of an edition.
 *
 */
public class EditionType implements Comparable<EditionType> {

    /** Fields *********************************************/

	private String mId;
	private String mLabel;

    /** Various methods ************************************/

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		mLabel = label;
	}

    /**
     * Orders by label; a null label sorts first.
     */
    @Override
    public int compareTo(EditionType another) {
        if (mLabel == null) {
            return another.getLabel() == null ? 0 : -1;
        }
        return another.getLabel() == null ? 1 : mLabel.compareTo(another.getLabel());
    }
}
