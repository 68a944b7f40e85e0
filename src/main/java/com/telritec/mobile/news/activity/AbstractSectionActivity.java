/*
 * Base for screens that show one DPISection. onCreate inflates a shared section layout into the
 * base activity's drawer and reads the section from the launching intent. It then themes the
 * toolbar and, on first creation only, adds the fragment built by TemplateSectionStrategy. If the
 * intent has no extras, the activity finishes at once.
 */
package com.telritec.mobile.news.activity;

import android.os.Bundle;
import android.view.View;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.strategy.TemplateSectionStrategy;

public abstract class AbstractSectionActivity extends AbstractBaseActivity {

    public final static String EXTRA__SECTION = "extra.section";
    public     static       String TAG               = AbstractSectionActivity.class.getSimpleName();

    protected DPISection mSection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View mainView = APIUpgradeHelper.inflate(getLayoutInflater(), R.layout.activity_abstract_section, false);
        // Inserted at index 0 so it comes before the drawer layout's existing children.
        mDrawerLayout.addView(mainView, 0);

        Bundle bundle = getIntent().getExtras();

        if (bundle == null) { finish(); }
        else {
            // Stays null if the extra is absent, and is passed on to the strategy as is.
            mSection = bundle.getParcelable(EXTRA__SECTION);
            ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, true, true);

            // On recreation the fragment manager restores the earlier fragment itself, so adding
            // again would stack a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.linearLayout, TemplateSectionStrategy.instantiateSectionFragment(this, mSection, 1))
                        .commit();
            }
        }
    }
}
