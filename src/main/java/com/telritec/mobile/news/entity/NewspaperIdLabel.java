package com.telritec.mobile.news.entity;

import java.util.List;

/**
 * Entity that represent a newspaper and its id.
 *
 */
public class NewspaperIdLabel implements Comparable<NewspaperIdLabel> {

	private static final String TAG = NewspaperIdLabel.class.getSimpleName();

    /** Fields *********************************************/

	private String mId;
	private String mLabel = null;

    /** Constructors ***************************************/

    /**
     * Constructs a NewspaperIdLabel.
     */
	public NewspaperIdLabel(String id) {
		mId = id;
	}

	/**
     * Constructs a NewspaperIdLabel.
     */
	public NewspaperIdLabel(String id, String label) {
		mId = id;
		mLabel = label;
	}

    /** Various methods ************************************/

	/**
	 * @return the id
	 */
	public String getId() {
		return mId;
	}

    /**
     * @param id String
     */
	public void setId(String id) {
		mId = id;
	}

	/**
	 * @return null if no label
	 */
	public String getLabel() {
		return mLabel;
	}

    /**
     * Sets the label (a null label is used as a switch in "compareTo" method)
     *
     * @param label String
     */
	public void setLabel(String label) {
		mLabel = label;
	}

    /**
     * Converts to an array of string.
     *
     * @param newspaperIdLabels List of newspaper IdLabel
     * @return An array of string
     */
    public static CharSequence[] toArray(List<NewspaperIdLabel> newspaperIdLabels) {
        if(newspaperIdLabels == null) {
            // A null list yields an empty array rather than null.
            return new CharSequence[0];
        }
        String[] labels = new String[newspaperIdLabels.size()];
        for(int i=0; i<newspaperIdLabels.size(); i++) {
            // An item without a label leaves a null entry at its index. The result is a String
            // array returned as CharSequence[].
            labels[i] = newspaperIdLabels.get(i).getLabel();
        }
        return labels;
    }

    /**
     * Converts to an array of string based on ids.
     *
     * @param newspaperIdLabels List of newspaper IdLabel
     * @return An array of string
     */
    public static CharSequence[] toArrayIds(List<NewspaperIdLabel> newspaperIdLabels) {
        if(newspaperIdLabels == null) {
            return new CharSequence[0];
        }
        String[] labels = new String[newspaperIdLabels.size()];
        for(int i=0; i<newspaperIdLabels.size(); i++) {
            labels[i] = newspaperIdLabels.get(i).getId();
        }
        return labels;
    }

    /**
     * Hash code of the id.
     *
     * @see Object::hashCode()
     */
    @Override
	public int hashCode() {
		// Hashes the id alone, so the id must be set before the object goes into a hash set or
		// map.
		return mId.hashCode();
	}

    /**
     * Equals if the newspaper has the same id.
     *
     * @see Object::equals()
     */
	@Override
	public boolean equals (Object o) {
		// A null id never equals anything. Another NewspaperIdLabel matches when its id
		// equals this id; a String matches only on the exact id, with no trimming.
		if (mId != null) {
			if (o instanceof NewspaperIdLabel) {
				if (mId.equals(((NewspaperIdLabel)o).getId())) return true;
			} else if (o instanceof String) {
				if (mId.equals(o)) return true;
			}
		}
		return false;
	}

    @Override
    public int compareTo(NewspaperIdLabel another) {
        // Orders by label. Two null labels compare as equal, and a null label on this side sorts
        // first.
        return mLabel == null ? (another.getLabel() == null ? 0 : -1) : (another.getLabel() == null ? 1 : mLabel.compareTo(another.getLabel()));
    }
}
