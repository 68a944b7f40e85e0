/*
 * Supplies the list of NewspaperIdLabel entries that the editions dialog works from.
 */
package com.telritec.mobile.news.interfaces.fragment;

import com.telritec.mobile.news.entity.NewspaperIdLabel;

import java.util.List;

public interface IEditionsDialogFragment {
    List<NewspaperIdLabel> getListNewspaperIdLabel();
}
