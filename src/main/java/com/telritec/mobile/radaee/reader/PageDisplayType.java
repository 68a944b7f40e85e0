/*
 * Page layout modes, each tied to a fixed integer code from 1 to 7 that getType returns.
 */
package com.telritec.mobile.radaee.reader;

public enum PageDisplayType {
    FILL_HORIZONTAL(1),
    FILL_SCROLL(2),
    FILL_VERTICAL(3),
    FILL_VERTICAL_EX(4),
    FILL_REFLOW(5),
    FILL_DUAL(6),
    FILL_VERTICAL_BIS(7);

	private int type;

	PageDisplayType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
	
}
