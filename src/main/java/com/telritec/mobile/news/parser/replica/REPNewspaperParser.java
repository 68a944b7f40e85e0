/*
 * Fills an existing REPNewspaper with its pages and articles from the newspaper's XML description,
 * matching each element by its full tag path. A "cahier" sets the folder name for the pages inside
 * it. A "page" opens mCurrentPage, and its nested app and pdf elements supply file names. Each
 * article with a non-blank urlDPIJson is loaded from mZipDirectory and collects rectangle
 * coordinates until its end tag adds it to the page. A closed page is kept only if its PDF file
 * exists in the archive directory.
 */
package com.telritec.mobile.news.parser.replica;

import android.text.TextUtils;

import com.telritec.mobile.common.parser.handler.AbstractPathParserHandler;
import com.telritec.mobile.common.util.StringUtils;
import com.telritec.mobile.news.entity.replica.REPArticle;
import com.telritec.mobile.news.entity.replica.REPCoordinate;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.entity.replica.REPPage;
import com.telritec.mobile.news.webservice.DataProvider;

import java.io.File;
import java.util.Map;

public class REPNewspaperParser extends AbstractPathParserHandler<REPNewspaper> {
    
    private int          mAppVersion       = 1;
    private int          mWsVersion        = 1;
    private REPPage      mCurrentPage      = null;
    private REPArticle   mCurrentArticle   = null;
    private String       mCurrentFolderName   = null;
    private File         mZipDirectory;
    
    public REPNewspaperParser(final REPNewspaper newspaper, final File zipDir, final int appFluxVersion) {
        super(newspaper);
        this.mZipDirectory = zipDir;
        this.mAppVersion = appFluxVersion;
    }
    
    @Override
    protected void startElement(final String tagPath, final Map<String, String> tagAttributes) {
        if ("/journal".equals(tagPath)) {
            if (tagAttributes.containsKey("version")) {
                // Dots are removed before parsing, so version "1.0" becomes 10.
                this.mWsVersion = Integer.parseInt(tagAttributes.get("version").replace(".", ""));
            }
        } else if ("/journal/cahier".equals(tagPath)) {
            this.mCurrentFolderName = tagAttributes.get("name");
        } else if ("/journal/cahier/page".equals(tagPath)) {
            this.mCurrentPage = new REPPage();
            this.mCurrentPage.setId(tagAttributes.get("id"));
            this.mCurrentPage.setEditionName(tagAttributes.get("edition_name"));
            this.mCurrentPage.setFolderName(this.mCurrentFolderName);
            this.mCurrentPage.setPageNumber(tagAttributes.get("page"));
            // page_absolute_index must be an integer string; otherwise Integer.valueOf throws
            // NumberFormatException out of this method.
            this.mCurrentPage.setAbsoluteIndex(Integer.valueOf(tagAttributes.get("page_absolute_index")));
            // These ids are copied from the newspaper given to the constructor, so it must already
            // carry them.
            this.mCurrentPage.setLExtRef(model.getLExtRef());
            this.mCurrentPage.setNewspaperId(model.getId());
        } else if ("/journal/cahier/page/app".equals(tagPath)) {
            // Only file names are stored; they are resolved against mZipDirectory when the files
            // are used.
            this.mCurrentPage.setJpgFileName(StringUtils.getLastBitFromUrl(tagAttributes.get("url")));
        } else if ("/journal/cahier/page/pdf".equals(tagPath)) {
            this.mCurrentPage.setPdfFileName(StringUtils.getLastBitFromUrl(tagAttributes.get("url")));
        }  else if ("/journal/cahier/page/articles/article".equals(tagPath) && tagAttributes.containsKey("urlDPIJson") && !TextUtils.isEmpty(tagAttributes.get("urlDPIJson").trim())) {
            this.mCurrentArticle = new REPArticle();
            this.mCurrentArticle.setArticle(DataProvider.getREPArticle(this.mZipDirectory, StringUtils.getLastBitFromUrl(tagAttributes.get("urlDPIJson"))));
        } else if ("/journal/cahier/page/articles/article/coords/coord".equals(tagPath)) {
            String x1 = tagAttributes.get("x1");
            String x2 = tagAttributes.get("x2");
            String y1 = tagAttributes.get("y1");
            String y2 = tagAttributes.get("y2");
            
            // A coordinate is kept only inside a loaded article and only when all four corners are
            // present; non-numeric values make Float.valueOf throw.
            if(this.mCurrentArticle != null && !TextUtils.isEmpty(x1) && !TextUtils.isEmpty(x2)&& !TextUtils.isEmpty(y1) && !TextUtils.isEmpty(y2)) {
                REPCoordinate coordinate = new REPCoordinate();
                coordinate.setX1(Float.valueOf(x1));
                coordinate.setY1(Float.valueOf(y1));
                coordinate.setX2(Float.valueOf(x2));
                coordinate.setY2(Float.valueOf(y2));
                this.mCurrentArticle.addCoordinate(coordinate);
            }
        }
    }
    
    @Override
    protected void endElement(final String tagPath, final String value) {
        if ("/journal/cahier/page".equals(tagPath)) {
            // A page whose PDF name is missing, or whose PDF file is not in the archive directory,
            // is dropped together with its articles.
            if(!TextUtils.isEmpty(this.mCurrentPage.getPdfFileName()) && new File(this.mZipDirectory, this.mCurrentPage.getPdfFileName()).exists()) {
                model.addPage(this.mCurrentPage);
            }
            // Cleared so that a later page starts fresh and nothing is added to a page that has
            // already closed.
            this.mCurrentPage = null;
        } else if ("/journal/cahier/page/articles/article".equals(tagPath)) {
            if (this.mCurrentArticle != null) {
                this.mCurrentPage.addArticle(this.mCurrentArticle);
            }
            // Cleared so that coordinates appearing after this article's end are not attached to
            // it.
            this.mCurrentArticle = null;
        }
    }
    
}
