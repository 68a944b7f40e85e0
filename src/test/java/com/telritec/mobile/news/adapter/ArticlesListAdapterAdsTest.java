package com.telritec.mobile.news.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.TestFlags;
import com.telritec.mobile.news.entity.dpi.DPIArticle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticlesListAdapterAdsTest {

    /**
     * Rows of a section list: a = article, B = banner or IMU, N = native ad, P = newspaper. Each
     * native ad position p of conf_advertising_dfp_nativeAds_positions (4, 9, 14) comes after p-1
     * articles, counting no other row, and only if the list reaches it; the newspaper goes at
     * conf_template_phone_newspaperPosition (4) among articles and native ads. With advertising
     * off there are no ad rows and the newspaper is the fourth row, or the last one after fewer
     * than three articles.
     */
    @Test
    public void adsGoAtTheConfiguredPositions() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("BaaaPNaaaaaNaaB", rows(app, 10));
        assertEquals("BaaaPNaaaaaNaaaaaNB", rows(app, 13));
        assertEquals("aaaPaaaaaaa", rows(TestFlags.with(app, R.bool.conf_feature_advertising_enabled, false), 10));
        assertEquals("aaP", rows(TestFlags.with(app, R.bool.conf_feature_advertising_enabled, false), 2));
    }

    private static String rows(Context context, int articles) {
        ArticlesListAdapter adapter = new ArticlesListAdapter(context, null, ArticlesListAdapter.ArticlesListAdapterContext.SECTION_SMART, null, 0, "/", true);
        List<DPIArticle> list = new ArrayList<>();
        for (int i = 0; i < articles; i++) {
            list.add(new DPIArticle());
        }
        adapter.setArticles(list);
        // View types are the adapter's CellType ordinals: STANDARD 0, NEWSPAPER 3, AD_STANDARD 6, AD_NATIVE 7.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rows.append("a..P..BN".charAt(adapter.getItemViewType(i)));
        }
        return rows.toString();
    }
}
