/*
 * Chooses which section fragment subclass renders a DPISection, from its template and, for
 * FIL_INFO and NUMERIC_EDITION, from whether the screen is large or extra-large; any other
 * template falls back to the tile fragment.
 */
package com.telritec.mobile.news.strategy;

import android.content.Context;

import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.fragment.AbstractSectionFragment;
import com.telritec.mobile.news.fragment.SectionTemplateGalleryFragment;
import com.telritec.mobile.news.fragment.SectionTemplateIdalgoFragment;
import com.telritec.mobile.news.fragment.SectionTemplateSmartFragment;
import com.telritec.mobile.news.fragment.SectionTemplateTileFragment;
import com.telritec.mobile.news.fragment.SectionTemplateTimelineLiveFragment;

public class TemplateSectionStrategy {
    /**
     * currentIndex is passed on only when the smart fragment is built; every other branch ignores
     * it.
     */
    public static AbstractSectionFragment instantiateSectionFragment(Context context, DPISection sectionToShow, int currentIndex) {
        AbstractSectionFragment fragment;
        
        if (sectionToShow.getTemplate() == DPISection.DPISectionTemplate.SPORT_RESULT) {
            fragment = SectionTemplateIdalgoFragment.newInstance(sectionToShow);
        } else if (sectionToShow.getTemplate() == DPISection.DPISectionTemplate.GALLERY) {
            fragment = SectionTemplateGalleryFragment.newInstance(sectionToShow);
        } else if (sectionToShow.getTemplate() == DPISection.DPISectionTemplate.TIMELINE_LIVE) {
            fragment = SectionTemplateTimelineLiveFragment.newInstance(sectionToShow);
        } else if ((sectionToShow.getTemplate() == DPISection.DPISectionTemplate.SMARTPHONE) || !AppHelper.isLargeOrXLargeScreen(context) && (sectionToShow.getTemplate() == DPISection.DPISectionTemplate.FIL_INFO)) {
            // Reached for SMARTPHONE on any screen, or FIL_INFO on a screen that is not large,
            // since && binds tighter than ||; a FIL_INFO section on a large screen ends in the
            // tile fragment.
            fragment = SectionTemplateSmartFragment.newInstance(sectionToShow, currentIndex);
        } else if (sectionToShow.getTemplate() == DPISection.DPISectionTemplate.NUMERIC_EDITION && !AppHelper.isLargeOrXLargeScreen(context)) {
            // On a large screen NUMERIC_EDITION skips this branch and also gets the tile fragment.
            fragment = SectionTemplateSmartFragment.newInstance(sectionToShow, currentIndex);
        } else {
            fragment = SectionTemplateTileFragment.newInstance(sectionToShow);
        }

        return fragment;
    }
}
