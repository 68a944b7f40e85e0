package com.telritec.mobile.news.strategy;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.entity.dpi.DPISection.DPISectionTemplate;
import com.telritec.mobile.news.fragment.SectionTemplateGalleryFragment;
import com.telritec.mobile.news.fragment.SectionTemplateIdalgoFragment;
import com.telritec.mobile.news.fragment.SectionTemplateSmartFragment;
import com.telritec.mobile.news.fragment.SectionTemplateTileFragment;
import com.telritec.mobile.news.fragment.SectionTemplateTimelineLiveFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TemplateSectionStrategyTest {

    /** The fragment for a section with this template; null keeps the section's default one. */
    private static Class<?> fragmentFor(DPISectionTemplate template) {
        Context context = RuntimeEnvironment.getApplication();
        DPISection section = new DPISection(context);
        if (template != null) {
            section.setTemplate(template);
        }
        return TemplateSectionStrategy.instantiateSectionFragment(context, section, 0).getClass();
    }

    @Test
    public void phoneShowsSmartListsBesidesTheDedicatedTemplates() {
        assertEquals(SectionTemplateIdalgoFragment.class, fragmentFor(DPISectionTemplate.SPORT_RESULT));
        assertEquals(SectionTemplateGalleryFragment.class, fragmentFor(DPISectionTemplate.GALLERY));
        assertEquals(SectionTemplateTimelineLiveFragment.class, fragmentFor(DPISectionTemplate.TIMELINE_LIVE));
        assertEquals(SectionTemplateSmartFragment.class, fragmentFor(null));
        assertEquals(SectionTemplateSmartFragment.class, fragmentFor(DPISectionTemplate.FIL_INFO));
        assertEquals(SectionTemplateSmartFragment.class, fragmentFor(DPISectionTemplate.NUMERIC_EDITION));
        assertEquals(SectionTemplateTileFragment.class, fragmentFor(DPISectionTemplate.TILE));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsTilesBesidesTheDedicatedTemplates() {
        assertEquals(SectionTemplateIdalgoFragment.class, fragmentFor(DPISectionTemplate.SPORT_RESULT));
        assertEquals(SectionTemplateTileFragment.class, fragmentFor(null));
        assertEquals(SectionTemplateTileFragment.class, fragmentFor(DPISectionTemplate.FIL_INFO));
        assertEquals(SectionTemplateTileFragment.class, fragmentFor(DPISectionTemplate.NUMERIC_EDITION));
        assertEquals(SectionTemplateSmartFragment.class, fragmentFor(DPISectionTemplate.SMARTPHONE));
    }
}
