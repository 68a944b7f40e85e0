/*
 * Shows one replica newspaper page as a PDF and opens the article reader when a tap lands on an
 * article. newInstance stores the page and unzip directory in the arguments, and onCreate reads
 * them back. onCreateView joins the directory with the page's PDF file name, opens that file as a
 * Radaee Document and hands it to the PDFReader view only when Open returns success. onDestroyView
 * closes the view and the document. Each onResume sends a page view to both analytics trackers.
 */
package com.telritec.mobile.news.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telritec.mobile.common.fragment.AbstractVisibilityFragment;
import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.activity.ArticlesReaderPageActivity;
import com.telritec.mobile.news.entity.replica.REPArticle;
import com.telritec.mobile.news.entity.replica.REPPage;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.widget.PDFReader;
import com.radaee.pdf.Document;

import java.io.File;

public class ReaderFragment extends AbstractVisibilityFragment {

    public static final String ARG__PAGE = "arg.page";
    public static final String ARG__UNZIP_DIRECTORY = "arg.unzip_directory";
    public static final String ARG__POSITION = "arg.position";
    public static final String EXTRA__BUNDLE = "extra.bundle";

    private static final String TAG = ReaderFragment.class.getSimpleName();

    private static final int RADAEE__SUCCESS = 0;
    private static final int RADAEE__ERROR_PWD = -1;
    private static final int RADAEE__ERROR_UNKNOWN_ENCRYPTION = -2;
    private static final int RADAEE__ERROR_INVALID_FORMAT = -3;
    private static final int RADAEE__ERROR_ACCESS_DENIED_OR_INVALID_FILE = -10;

    private REPPage mPage;
    private File mUnzipDirectory;

    private PDFReader mPDFReader;
    private Document mDocument;

    /**
     * REPPage goes in as Serializable here but as Parcelable in the click listener, so the type
     * has to support both.
     */
    public static ReaderFragment newInstance(final REPPage newspaperPage, final File unzipDirectory) {
        final ReaderFragment f = new ReaderFragment();

        final Bundle args = new Bundle();
        args.putSerializable(ARG__PAGE, newspaperPage);
        args.putSerializable(ARG__UNZIP_DIRECTORY, unzipDirectory);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is assumed non-null, so the fragment has to be built through newInstance.
        mPage = (REPPage) getArguments().getSerializable(ARG__PAGE);
        mUnzipDirectory = (File) getArguments().getSerializable(ARG__UNZIP_DIRECTORY);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View mainView = inflater.inflate(R.layout.fragment_np_reader_page, container, false);

        mPDFReader = (PDFReader) mainView.findViewById(R.id.pdfReader);
        mPDFReader.setOnAbsolutePDFPositionClickListener(new OnArticleCLickListener(getActivity()));

        // Default Radaee file.
        mUnzipDirectory = (File) getArguments().getSerializable(ARG__UNZIP_DIRECTORY);
        if (mUnzipDirectory != null && mPage.getPdfFileName() != null) {
            final File pdf = new File(mUnzipDirectory, mPage.getPdfFileName());

            // With no directory, no file name or no regular file at that path, the view is left
            // without a document and no error is logged.
            if (pdf.isFile() && pdf.exists()) {
                mDocument = new Document();
                // The return code picks the branch. Only 0 passes the document to the view; every
                // other code is only logged, yet mDocument stays set and is still closed in
                // onDestroyView.
                final int ret = mDocument.Open(pdf.getAbsolutePath(), "");
                switch (ret) {
                    case RADAEE__ERROR_PWD:
                        Log.i(TAG, "Error Radaee: need input password.");
                        break;
                    case RADAEE__ERROR_ACCESS_DENIED_OR_INVALID_FILE:
                        Log.i(TAG, "Error Radaee: access denied or invalid file.");
                        break;
                    case RADAEE__ERROR_UNKNOWN_ENCRYPTION:
                        Log.i(TAG, "Error Radaee: unknown encryption.");
                        break;
                    case RADAEE__ERROR_INVALID_FORMAT:
                        Log.i(TAG, "Error Radaee: invalid format.");
                        break;
                    case RADAEE__SUCCESS:
                        mPDFReader.PDFOpen(mDocument, false, null);
                        break;
                    default:
                        Log.i(TAG, "Error Radaee: unknown");
                        break;
                }
            }
        }

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With LExtRef "X", newspaper id 12 and page 3, the path is "/X|12|3", and the same string
        // goes to both trackers.
        final String pageAnalytics = String.format("/%s|%s|%s", mPage.getLExtRef(), mPage.getNewspaperId(), mPage.getPageNumber());
        AnalyticsManager.sendGAView(getActivity(), pageAnalytics, CredentialsManager.getLoginId(), CredentialsManager.getStatus(), CredentialsManager.getRole(), mPage.getLExtRef());
        AnalyticsManager.trackXitiPage(getActivity(), pageAnalytics);
    }

    @Override
    public void onDestroyView() {
        // The view was given mDocument in PDFOpen, so it is closed before the document it renders.
        if (mPDFReader != null) {
            mPDFReader.PDFClose();
        }
        
        if (mDocument != null) {
            mDocument.Close();
        }

        // Clearing the fields makes isZoomed return false until the next onCreateView.
        mPDFReader = null;
        mDocument = null;
        mUnzipDirectory = null;

        super.onDestroyView();
    }

    public boolean isZoomed() {
        return mPDFReader != null && mPDFReader.isZoomed();
    }

    @Override
    public void onFragmentDisplayed() {
        // Useless here
    }

    private class OnArticleCLickListener implements PDFReader.OnAbsolutePDFPositionClickListener {

        private Context mContext;

        OnArticleCLickListener(final Context context) {
            mContext = context;
        }

        @Override
        public void onClick(float width, float height, float absoluteX, float absoluteY) {
            // Tap coordinates become fractions of the page size: width 1000, height 1500 and a tap
            // at (250, 750) give (0.25, 0.5). If no article is found there, the tap does nothing.
            final REPArticle pdfArticle = mPage.getArticleForPosition(absoluteX / width, absoluteY / height);
            if (pdfArticle != null) {
                final Intent i = new Intent(mContext, ArticlesReaderPageActivity.class);
                final Bundle b = new Bundle();
                b.putParcelable(ARG__PAGE, mPage);
                // The reader gets the page and this article's index in the page's article list.
                // indexOf gives -1 if the article is not in that list.
                b.putInt(ARG__POSITION, mPage.getArticles().indexOf(pdfArticle));
                i.putExtra(EXTRA__BUNDLE, b);
                mContext.startActivity(i);
            }
        }
    }

}
