// Stand-in for the chart library's line chart: draws each data set as a line scaled to the view,
// with the axes as set; no animation, touch, zoom or legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

public class LineChart extends View {
    private static final int LABEL_COUNT = 5;

    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Description mDescription = new Description();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    /**
     * The library's default no-data text is "No chart data available."; this stub shows "No data".
     */
    private String mNoDataText = "No data";
    private boolean mDrawBorders = false;

    private final float mDensity;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final DecimalFormat mFormat = new DecimalFormat("0.##");

    // value range of the drawn area, set at each draw
    private float mMinX, mMaxX, mMinY, mMaxY;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(1.5f * mDensity);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(Math.max(1f, 0.5f * mDensity));
        mTextPaint.setTextSize(10 * mDensity);
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    /**
     * The library's setData does not redraw by itself, so callers there follow it with
     * invalidate(); this stub invalidates here.
     */
    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    /**
     * In the library this recalculates axis ranges and offsets without redrawing. Here it only
     * schedules a redraw, because ranges are recomputed at each draw.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            if (mNoDataText != null && mNoDataText.length() > 0) {
                mTextPaint.setColor(Color.rgb(247, 189, 51));
                mTextPaint.setTextSize(12 * mDensity);
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
                mTextPaint.setTextSize(10 * mDensity);
            }
            return;
        }
        computeRange();
        computeContentRect();
        RectF content = mViewPortHandler.getContentRect();

        drawYAxis(canvas, mAxisLeft, content.left, Paint.Align.RIGHT, content.left - 4 * mDensity);
        drawYAxis(canvas, mAxisRight, content.right, Paint.Align.LEFT, content.right + 4 * mDensity);
        drawXAxis(canvas, content);
        if (mDrawBorders) {
            mGridPaint.setColor(Color.GRAY);
            canvas.drawRect(content, mGridPaint);
        }

        List<LineDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            drawDataSet(canvas, sets.get(i), i);
        }

        String description = mDescription.getText();
        if (description != null && description.length() > 0) {
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - 4 * mDensity,
                    getHeight() - getPaddingBottom() - 4 * mDensity, mTextPaint);
        }
    }

    /**
     * Both y axes share this one range taken from all the data. In the library, each axis covers
     * only the sets bound to it and honours any minimum or maximum set on it.
     */
    private void computeRange() {
        mMinX = mData.getXMin();
        mMaxX = mData.getXMax();
        float span = mData.getYMax() - mData.getYMin();
        if (span == 0) {
            span = Math.abs(mData.getYMax()) > 0 ? Math.abs(mData.getYMax()) : 1f;
        }
        // a tenth of the span above and below, so the points keep off the edges
        mMinY = mData.getYMin() - span * 0.1f;
        mMaxY = mData.getYMax() + span * 0.1f;
    }

    private void computeContentRect() {
        float pad = 8 * mDensity;
        float textHeight = mTextPaint.getTextSize();
        float left = getPaddingLeft() + pad;
        float top = getPaddingTop() + pad + textHeight;
        float right = getWidth() - getPaddingRight() - pad;
        float bottom = getHeight() - getPaddingBottom() - pad;
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom -= textHeight + 4 * mDensity;
            } else {
                top += textHeight + 4 * mDensity;
            }
        }
        float labelWidth = Math.max(mTextPaint.measureText(mFormat.format(mMinY)),
                mTextPaint.measureText(mFormat.format(mMaxY))) + 4 * mDensity;
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()) {
            left += labelWidth;
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()) {
            right -= labelWidth;
        }
        mViewPortHandler.setContentRect(left, top, right, bottom);
    }

    private float toPixelX(float x) {
        RectF content = mViewPortHandler.getContentRect();
        if (mMaxX == mMinX) {
            return content.centerX();
        }
        return content.left + (x - mMinX) / (mMaxX - mMinX) * content.width();
    }

    private float toPixelY(float y) {
        RectF content = mViewPortHandler.getContentRect();
        return content.bottom - (y - mMinY) / (mMaxY - mMinY) * content.height();
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float lineX, Paint.Align align, float labelX) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(align);
        // Labels fall at five even steps across the padded range, not at the rounded intervals the
        // library picks.
        for (int i = 0; i < LABEL_COUNT; i++) {
            float value = mMinY + (mMaxY - mMinY) * i / (LABEL_COUNT - 1);
            float y = toPixelY(value);
            if (axis.isDrawGridLinesEnabled()) {
                mGridPaint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, mGridPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(mFormat.format(value), labelX, y + mTextPaint.getTextSize() / 3, mTextPaint);
            }
        }
        if (axis.isDrawZeroLineEnabled() && mMinY <= 0 && mMaxY >= 0) {
            mGridPaint.setColor(Color.GRAY);
            canvas.drawLine(content.left, toPixelY(0), content.right, toPixelY(0), mGridPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            mGridPaint.setColor(axis.getAxisLineColor());
            canvas.drawLine(lineX, content.top, lineX, content.bottom, mGridPaint);
        }
    }

    private void drawXAxis(Canvas canvas, RectF content) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        int count = mMaxX == mMinX ? 1 : LABEL_COUNT;
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            float value = count == 1 ? mMinX : mMinX + (mMaxX - mMinX) * i / (count - 1);
            float x = toPixelX(value);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mGridPaint.setColor(Color.LTGRAY);
                canvas.drawLine(x, content.top, x, content.bottom, mGridPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                float y = bottom ? content.bottom + 4 * mDensity + mTextPaint.getTextSize()
                        : content.top - 4 * mDensity;
                canvas.drawText(mFormat.format(value), x, y, mTextPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            float y = bottom ? content.bottom : content.top;
            mGridPaint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(content.left, y, content.right, y, mGridPaint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, int index) {
        List<Entry> entries = set.getValues();
        if (entries == null || entries.isEmpty()) {
            return;
        }
        mPath.reset();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (i == 0) {
                mPath.moveTo(toPixelX(e.getX()), toPixelY(e.getY()));
            } else {
                mPath.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
            }
        }
        mLinePaint.setColor(set.getColor());
        canvas.drawPath(mPath, mLinePaint);

        mCirclePaint.setColor(set.getCircleColor());
        mTextPaint.setColor(set.getColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // A dot is drawn at every point whatever the set's circle setting, which the library
        // honours.
        for (Entry e : entries) {
            float x = toPixelX(e.getX());
            float y = toPixelY(e.getY());
            canvas.drawCircle(x, y, 3 * mDensity, mCirclePaint);
            if (set.isDrawValuesEnabled()) {
                String text = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(e.getY(), e, index, mViewPortHandler)
                        : mFormat.format(e.getY());
                canvas.drawText(text, x, y - 6 * mDensity, mTextPaint);
            }
        }
    }
}
