package com.telritec.mobile.news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.radaee.pdf.Document;
import com.telritec.mobile.radaee.reader.PageChangeNoticationInterface;
import com.telritec.mobile.radaee.reader.PageDisplayType;

/**
 * Shows the page of an opened Radaee {@link Document}. A pinch zooms the page (1x to 4x) and a
 * drag then moves it; a tap is reported to the {@link OnAbsolutePDFPositionClickListener} at its
 * place on the unzoomed page, with the unzoomed page size.
 */
public class PDFReader extends View {

    private static final String TAG = PDFReader.class.getSimpleName();

    private static final float MAX_SCALE = 4f;

    /**
     * Receives a tap at (absoluteX, absoluteY) on a page of width x height.
     */
    public interface OnAbsolutePDFPositionClickListener {
        void onClick(float width, float height, float absoluteX, float absoluteY);
    }

    private Document mDocument;
    private PageDisplayType mPageDisplayType = PageDisplayType.FILL_HORIZONTAL;
    private OnAbsolutePDFPositionClickListener mOnAbsolutePDFPositionClickListener;
    private float mScale = 1f;
    private final Paint mPaint = new Paint();
    private final ScaleGestureDetector mScaleGestureDetector;
    private final GestureDetector mGestureDetector;

    public PDFReader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                scrollToInside(getScrollX(), getScrollY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mDocument != null && mOnAbsolutePDFPositionClickListener != null) {
                    mOnAbsolutePDFPositionClickListener.onClick(getWidth(), getHeight(),
                            (e.getX() + getScrollX()) / mScale, (e.getY() + getScrollY()) / mScale);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollToInside(getScrollX() + (int) distanceX, getScrollY() + (int) distanceY);
                return true;
            }
        });
    }

    /**
     * @param document             an opened document
     * @param isDualPage           true to show two pages side by side
     * @param pageChangeNotication told of the page shown, may be null
     */
    public void PDFOpen(Document document, boolean isDualPage, PageChangeNoticationInterface pageChangeNotication) {
        mDocument = document;
        mPageDisplayType = isDualPage ? PageDisplayType.FILL_DUAL : PageDisplayType.FILL_HORIZONTAL;
        mScale = 1f;
        scrollTo(0, 0);
        if (pageChangeNotication != null) {
            pageChangeNotication.pageChanged(0);
        }
        invalidate();
    }

    public void PDFClose() {
        mDocument = null;
        mScale = 1f;
        invalidate();
    }

    public boolean isZoomed() {
        return mScale > 1f;
    }

    public void setOnAbsolutePDFPositionClickListener(OnAbsolutePDFPositionClickListener listener) {
        mOnAbsolutePDFPositionClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDocument == null) {
            return;
        }
        // The renderer draws no content: each page shows as a white sheet with a grey edge.
        canvas.save();
        canvas.scale(mScale, mScale);
        int pages = PageDisplayType.FILL_DUAL == mPageDisplayType ? 2 : 1;
        float pageWidth = getWidth() / (float) pages;
        for (int i = 0; i < pages; i++) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(i * pageWidth, 0, (i + 1) * pageWidth, getHeight(), mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.GRAY);
            canvas.drawRect(i * pageWidth, 0, (i + 1) * pageWidth, getHeight(), mPaint);
        }
        canvas.restore();
    }

    // Keeps the zoomed page covering the view.
    private void scrollToInside(int x, int y) {
        int maxX = (int) (getWidth() * (mScale - 1f));
        int maxY = (int) (getHeight() * (mScale - 1f));
        scrollTo(Math.max(0, Math.min(maxX, x)), Math.max(0, Math.min(maxY, y)));
    }
}
