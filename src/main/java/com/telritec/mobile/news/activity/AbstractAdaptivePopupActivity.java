/*
 * Shows a subclass's screen either as a normal full-screen activity or inside a MaterialDialog,
 * depending on whether AppHelper.isLargeOrXLargeScreen reports a large screen. onCreate picks the
 * mode once and stores it in mIsSmartphone. It then inflates the layout the subclass names and
 * keeps its root in mMainView, so subclasses reach it through getMainView in either mode. Next it
 * themes either the toolbar or the dialog header. Cancelling the dialog finishes the activity, and
 * onDestroy dismisses the dialog. Subclasses supply the layouts, title, background colour and
 * padding choice through the abstract getters.
 */
package com.telritec.mobile.news.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.manager.ThemeManager;

public abstract class AbstractAdaptivePopupActivity extends AppCompatActivity {

    /**
     * True when AppHelper does not report a large or extra-large screen. It is set once at the
     * start of onCreate, and both later branches and subclasses read it.
     */
    protected boolean mIsSmartphone;

    /**
     * Stays null in smartphone mode, or when the dialog has no custom view. Every popup-only step
     * below is guarded on it.
     */
    private View mMaterialDialogCustomView;
    private View mMainView;

    private MaterialDialog mMaterialDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsSmartphone = !AppHelper.isLargeOrXLargeScreen(this);

        if (mIsSmartphone) {
            // Le smartphone n'utilise pas le MaterialDialog.
            // Il prend le composant représentant l'Activity
            setContentView(getSmartphoneLayoutResId());
            getApplication().setTheme(R.style.AppTheme);

            /*
             * Récupère le 'content', obtient son premier enfant (qui peut être le root de l'activity
             * courante), et le transmet via 'getMainView'
             */
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            // Index 0 of android.R.id.content is the root inflated by setContentView above, so
            // this lookup must come after that call.
            mMainView = contentView.getChildAt(0);
        }
        else {
            // Image l'Activity dans un MaterialDialog
            MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                    .customView(R.layout.activity_abstract_popup, false)
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog also finishes the hosting activity, so the two
                            // close together.
                            finish();
                        }
                    })
                    .show();

            mMaterialDialog = materialDialog;
            mMaterialDialogCustomView = materialDialog.getCustomView();

            // If the dialog returned no custom view, mMainView stays null and the popup layout is
            // never added.
            if (mMaterialDialogCustomView != null) {
                // Ajoute le composant représentant l'Activity dans le MaterialDialog
                mMainView = mMaterialDialogCustomView.findViewById(R.id.content);
                ((ViewGroup) mMainView).addView(APIUpgradeHelper.inflate(getLayoutInflater(), getPopupLayoutResId(), false));
            }
        }

        // Theme
        if (mIsSmartphone) {
            // In this mode R.id.toolbar must exist in the layout from getSmartphoneLayoutResId,
            // because it becomes the support action bar.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // Certain Activities override the title for the screen
            if (getActivityTitleResId() != 0) {
                ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), (Toolbar) findViewById(R.id.toolbar), false, true, getString(getActivityTitleResId()));
            }
            else {
                ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), (Toolbar) findViewById(R.id.toolbar), true, true);
            }
        }
        else {
            if (mMaterialDialogCustomView != null) {
                // Remove default padding set by MaterialDialog
                if (!hasDefaultPopupPadding()) {
                    mMainView.setPadding(0, 0, 0, 0);
                }

                mMainView.setBackgroundColor(APIUpgradeHelper.getColor(this, getBackgroundColorResId()));
                // The dialog header row takes ThemeManager's toolbar colour, so the popup header
                // matches the smartphone toolbar.
                mMaterialDialogCustomView.findViewById(R.id.linearLayout_toolbar).setBackgroundColor(ThemeManager.getToolbarBackgroundColor(this, null));

                // With a title id the header shows the title text. With 0 it shows the image view
                // instead.
                if (getActivityTitleResId() != 0) {
                    TextView textViewTitle = (TextView) mMaterialDialogCustomView.findViewById(R.id.textView);
                    textViewTitle.setVisibility(View.VISIBLE);
                    textViewTitle.setText(getString(getActivityTitleResId()));
                }
                else {
                    mMaterialDialogCustomView.findViewById(R.id.imageView).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, so its window is not left attached to a
        // destroyed activity. Clearing the field makes a later call skip the dismiss.
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
            mMaterialDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hamburger button on the header
        return item.getItemId() == android.R.id.home ? menuHome() : super.onOptionsItemSelected(item);
    }

    public boolean menuHome() {
        // Calls the superclass back handling directly, so an onBackPressed override in a subclass
        // is not run from the home button.
        super.onBackPressed();
        return true;
    }

    /**
     * In popup mode this is the dialog's content container, or null if the dialog had no custom
     * view.
     */
    protected View getMainView() {
        return mMainView;
    }

    /**
     * Looks up R.id.toolbar in the activity window, which only has content in smartphone mode. The
     * popup header title is not changed here.
     */
    protected void updateActivityTitle(int titleResId) {
        ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), (Toolbar) findViewById(R.id.toolbar), false, true, getString(titleResId));
    }

    /**
     * Layout set as the whole content view in smartphone mode. It must contain R.id.toolbar.
     */
    abstract int getSmartphoneLayoutResId();

    /**
     * Layout inflated into the dialog's content container in popup mode only.
     */
    abstract int getPopupLayoutResId();

    /**
     * String resource used for the title, or 0 for no custom title.
     */
    abstract int getActivityTitleResId();

    /**
     * Colour resource painted behind mMainView, applied in popup mode only.
     */
    abstract int getBackgroundColorResId();

    /**
     * Returning false strips MaterialDialog's padding from the popup container.
     */
    abstract boolean hasDefaultPopupPadding();


}
