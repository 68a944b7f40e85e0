/*
 * Turns an XML list of editions, grouped under dates, into a map from edition id to the newspapers
 * filed under that id. The superclass is given an empty HashMap as its model and drives
 * startElement and endElement. A "date" element sets the date stamped on every later edition and
 * supplement. An "edition" element opens a current newspaper, later "supplement" elements attach
 * to it, and its closing tag files it into the map. Local file paths are set only if the downloads
 * directory could be resolved when the parser was built.
 */
package com.telritec.mobile.news.parser.replica;

import android.content.Context;

import com.telritec.mobile.common.exception.ExternalStorageUnmountedException;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.parser.handler.AbstractXMLParserHandler;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.helper.ExceptionHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class REPEditionsAllParser extends AbstractXMLParserHandler<HashMap<String, List<REPNewspaper>>> {
    
    private static final String TAG               = REPEditionsAllParser.class.getSimpleName();
    
    private Context             mContext;
    private Locale              mLocale;
    private int                 mWsVersion        = 1;
    private REPNewspaper        mCurrentNewspaper = null;
    /**
     * Carried over from the last "date" element, so editions take the date of the nearest
     * preceding date tag.
     */
    private Date                mCurrentDate;
    /**
     * Stays null when the downloads directory cannot be obtained, and in that case no local paths
     * are set on the newspapers.
     */
    private String              mDownloadDirectoryAbsolutePath = null;
    
    public REPEditionsAllParser(final Context context) {
        super(new HashMap<String, List<REPNewspaper>>());
        this.mContext = context;
        this.mLocale = AppManager.getLocale();
        try {
            this.mDownloadDirectoryAbsolutePath = AppHelper.getDownloadsDirectory(mContext).getAbsolutePath();
        } catch (ExternalStorageUnmountedException e) {
            // The failure is reported and construction still succeeds; parsing then runs without
            // local paths.
            ExceptionHelper.handleException(TAG, e, false);
        }
    }
    
    @Override
    protected void startElement(final String tagName, final Map<String, String> tagAttributes) {
        try {
            if ("dates".equals(tagName)) {
                if (tagAttributes.containsKey("version")) {
                    // Dots are removed before parsing, so version "1.2" becomes 12.
                    this.mWsVersion = Integer.parseInt(tagAttributes.get("version").replace(".", ""));
                }
            } else if ("date".equals(tagName)) {
                // Expects year, month and day as eight digits. On ParseException the error is
                // reported and the previous date is kept.
                this.mCurrentDate = new SimpleDateFormat("yyyyMMdd", this.mLocale).parse(tagAttributes.get("value"));
            } else if ("edition".equals(tagName)) {
                this.mCurrentNewspaper = new REPNewspaper();
                setCommonAttributes(tagAttributes, this.mCurrentNewspaper);
                // The edition id comes from "lRegroup" and is the key used in the map when the
                // edition closes.
                this.mCurrentNewspaper.setEditionId(tagAttributes.get("lRegroup"));
                this.mCurrentNewspaper.setEditionName(tagAttributes.get("lName"));
                this.mCurrentNewspaper.setPurchaseId(tagAttributes.get("zone"));
                this.mCurrentNewspaper.setIsSupplement(false);
            } else if ("supplement".equals(tagName)) {
                // A supplement needs an enclosing edition, because it copies that edition's name
                // and is stored only inside it, never as its own entry in the map.
                REPNewspaper supplement = new REPNewspaper();
                setCommonAttributes(tagAttributes, supplement);
                // Unlike an edition, a supplement takes its edition id from "zone".
                supplement.setEditionId(tagAttributes.get("zone"));
                supplement.setEditionName(this.mCurrentNewspaper.getEditionName());
                supplement.setSupplementId(tagAttributes.get("product"));
                supplement.setSupplementName(tagAttributes.get("name"));
                supplement.setIsSupplement(true);
                this.mCurrentNewspaper.addSupplement(supplement);
            }
        } catch (ParseException e) {
            ExceptionHelper.handleException(TAG, e, true);
        }
    }
    
    @Override
    protected void endElement(final String tagName, final String value) {
        if ("edition".equals(tagName)) {
            // Editions with the same id, for example the same edition on several dates, share one
            // list, in document order.
            if (!model.containsKey(mCurrentNewspaper.getEditionId())) {
                model.put(mCurrentNewspaper.getEditionId(), new ArrayList<REPNewspaper>());
            }
            model.get(mCurrentNewspaper.getEditionId()).add(mCurrentNewspaper);
        }
    }
    
    private void setCommonAttributes(final Map<String, String> tagAttributes, final REPNewspaper n) {
        n.setDate(this.mCurrentDate);
        n.setId(tagAttributes.get("extRef"));
        n.setLExtRef(tagAttributes.get("lExtRef"));
        // Thumbnail URLs are switched to the app variant, so "x_lis.jpg" becomes "x_app.jpg". A
        // missing attribute gives an empty string rather than null.
        n.setThumbnaiFulllUrl(tagAttributes.get("urlThumb") != null ? tagAttributes.get("urlThumb").replace("_lis.jpg", "_app.jpg") : "");
        n.setThumbnailHalfUrl(tagAttributes.get("urlIphoneThumb") != null ? tagAttributes.get("urlIphoneThumb").replace("_lis.jpg", "_app.jpg"): "");
        n.setFullPdfUrl(tagAttributes.get("urlFullPdf"));
        n.setZipUrl(tagAttributes.get("urlZip"));
        n.setZipSize(tagAttributes.containsKey("sizeZip") ? tagAttributes.get("sizeZip") : null);
        // Access is granted only when the attribute equals "true", ignoring case; a missing
        // attribute means no access.
        n.setHasAccess(tagAttributes.get("access") != null && "true".equalsIgnoreCase(tagAttributes.get("access")));
        
        if(this.mDownloadDirectoryAbsolutePath != null) {
            // For newspaper id "A1", the PDF and ZIP are placed at "<downloads>/A1.pdf" and
            // "<downloads>/A1.zip", while the unzipped files go to "<filesDir>/A1" in the app's
            // internal storage.
            n.setFullPdfAbsolutePath(String.format(this.mLocale, "%s/%s.pdf", this.mDownloadDirectoryAbsolutePath, n.getId()));
            n.setZipAbsolutePath(String.format(this.mLocale, "%s/%s.zip", this.mDownloadDirectoryAbsolutePath, n.getId()));
            n.setUnzippedFilesFolderAbsolutePath(String.format(this.mLocale, "%s/%s", this.mContext.getFilesDir(), n.getId()));
        }
    }
}
