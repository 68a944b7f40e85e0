/*
 * Callback that receives the index of a page that has changed.
 */
package com.telritec.mobile.radaee.reader;

public interface PageChangeNoticationInterface {

	void pageChanged(int index);
    
}
