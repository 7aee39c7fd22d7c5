// Stand-in for the calendar widget's month view: a grid of the shown month's days with their lunar
// day and scheme marks; a tap selects a day. The year choice is a grid of twelve years in its place.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends View {

    public interface OnCalendarSelectListener {
        /**
         * This stub never calls onCalendarOutOfRange; the library calls it when a day outside its
         * set date range is tapped.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int SELECTED_COLOR = 0xFF046CEA;
    private static final int TEXT_COLOR = 0xFF333333;
    private static final int LUNAR_COLOR = 0xFF999999;
    private static final int YEAR_ROWS = 4;
    private static final int YEAR_COLUMNS = 3;

    private final int mCurYear;
    private final int mCurMonth;
    private final int mCurDay;

    // the month shown: its days, their lunar texts, the week day of the 1st (0 = Sunday)
    private int mYear;
    private int mMonth;
    private final List<Calendar> mDays = new ArrayList<>();
    private final List<String> mLunars = new ArrayList<>();
    private int mFirstWeekDay;

    private Calendar mSelected;
    // set from the caller's worker thread, read when drawing and selecting
    private volatile Map<String, Calendar> mSchemes = new HashMap<>();

    private boolean mYearMode;
    private int mFirstYear;

    private OnCalendarSelectListener mSelectListener;
    private OnYearChangeListener mYearListener;

    private final float mDensity;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(SELECTED_COLOR);
        java.util.Calendar now = java.util.Calendar.getInstance();
        mCurYear = now.get(java.util.Calendar.YEAR);
        mCurMonth = now.get(java.util.Calendar.MONTH) + 1;
        mCurDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        showMonth(mCurYear, mCurMonth);
    }

    public int getCurYear() {
        return mCurYear;
    }

    public int getCurMonth() {
        return mCurMonth;
    }

    public int getCurDay() {
        return mCurDay;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        mYearListener = listener;
    }

    /** Marks the days of the map (keyed by Calendar.toString()) with their scheme; may be called from any thread. */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes = new HashMap<>(schemes);
        postInvalidate();
    }

    /** Shows the current month and selects today, telling the listener as a selection does. */
    public void scrollToCurrent() {
        mYearMode = false;
        showMonth(mCurYear, mCurMonth);
        select(mDays.get(mCurDay - 1), false);
    }

    /** Shows twelve years around the given one in place of the month; a tap on one shows that year. */
    public void showYearSelectLayout(int year) {
        mYearMode = true;
        mFirstYear = year - 5;
        invalidate();
    }

    private void showMonth(int year, int month) {
        mYear = year;
        mMonth = month;
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        mFirstWeekDay = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int count = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        mDays.clear();
        mLunars.clear();
        for (int day = 1; day <= count; day++) {
            Calendar calendar = new Calendar();
            calendar.setYear(year);
            calendar.setMonth(month);
            calendar.setDay(day);
            mDays.add(calendar);
            mLunars.add(calendar.getLunar());
        }
        requestLayout();
        invalidate();
    }

    private void select(Calendar calendar, boolean isClick) {
        Calendar scheme = mSchemes.get(calendar.toString());
        calendar.setScheme(scheme == null ? null : scheme.getScheme());
        calendar.setSchemeColor(scheme == null ? 0 : scheme.getSchemeColor());
        mSelected = calendar;
        invalidate();
        if (mSelectListener != null) {
            mSelectListener.onCalendarSelect(calendar, isClick);
        }
    }

    private int rowCount() {
        return (mFirstWeekDay + mDays.size() + 6) / 7;
    }

    private float headerHeight() {
        return 32 * mDensity;
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom() - headerHeight()) / rowCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (360 * mDensity) : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (headerHeight() + rowCount() * 52 * mDensity) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mYearMode) {
            drawYears(canvas);
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float cellWidth = cellWidth();
        float cellHeight = cellHeight();

        mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setTextSize(12 * mDensity);
        mTextPaint.setColor(LUNAR_COLOR);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], left + (i + 0.5f) * cellWidth, top + headerHeight() * 0.65f, mTextPaint);
        }

        Map<String, Calendar> schemes = mSchemes;
        for (int i = 0; i < mDays.size(); i++) {
            Calendar day = mDays.get(i);
            int cell = mFirstWeekDay + i;
            float cx = left + (cell % 7 + 0.5f) * cellWidth;
            float cellTop = top + headerHeight() + (cell / 7) * cellHeight;
            boolean selected = mSelected != null && mSelected.toString().equals(day.toString());
            boolean today = mYear == mCurYear && mMonth == mCurMonth && day.getDay() == mCurDay;

            if (selected) {
                float radius = Math.min(cellWidth, cellHeight) / 2 - 2 * mDensity;
                canvas.drawCircle(cx, cellTop + cellHeight / 2, radius, mCirclePaint);
            }
            mTextPaint.setTextSize(16 * mDensity);
            mTextPaint.setColor(selected ? 0xFFFFFFFF : today ? SELECTED_COLOR : TEXT_COLOR);
            canvas.drawText(String.valueOf(day.getDay()), cx, cellTop + cellHeight * 0.5f, mTextPaint);
            mTextPaint.setTextSize(10 * mDensity);
            mTextPaint.setColor(selected ? 0xFFFFFFFF : LUNAR_COLOR);
            canvas.drawText(mLunars.get(i), cx, cellTop + cellHeight * 0.78f, mTextPaint);

            Calendar scheme = schemes.get(day.toString());
            if (scheme != null && scheme.getScheme() != null) {
                mTextPaint.setTextSize(12 * mDensity);
                mTextPaint.setColor(scheme.getSchemeColor());
                canvas.drawText(scheme.getScheme(), cx + cellWidth * 0.32f, cellTop + 14 * mDensity, mTextPaint);
            }
        }
    }

    private void drawYears(Canvas canvas) {
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) YEAR_COLUMNS;
        float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) YEAR_ROWS;
        mTextPaint.setTextSize(18 * mDensity);
        for (int i = 0; i < YEAR_ROWS * YEAR_COLUMNS; i++) {
            int year = mFirstYear + i;
            mTextPaint.setColor(year == mYear ? SELECTED_COLOR : TEXT_COLOR);
            mTextPaint.setTypeface(year == mYear ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(String.valueOf(year), getPaddingLeft() + (i % YEAR_COLUMNS + 0.5f) * cellWidth,
                    getPaddingTop() + (i / YEAR_COLUMNS + 0.5f) * cellHeight + 6 * mDensity, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (mYearMode) {
                tapYear(event.getX() - getPaddingLeft(), event.getY() - getPaddingTop());
            } else {
                tapDay(event.getX() - getPaddingLeft(), event.getY() - getPaddingTop() - headerHeight());
            }
            performClick();
        }
        return true;
    }

    private void tapDay(float x, float y) {
        if (x < 0 || y < 0) {
            return;
        }
        int column = (int) (x / cellWidth());
        int row = (int) (y / cellHeight());
        int index = row * 7 + column - mFirstWeekDay;
        if (column < 7 && index >= 0 && index < mDays.size()) {
            select(mDays.get(index), true);
        }
    }

    private void tapYear(float x, float y) {
        int column = (int) (x * YEAR_COLUMNS / (getWidth() - getPaddingLeft() - getPaddingRight()));
        int row = (int) (y * YEAR_ROWS / (getHeight() - getPaddingTop() - getPaddingBottom()));
        if (x < 0 || y < 0 || column >= YEAR_COLUMNS || row >= YEAR_ROWS) {
            return;
        }
        int year = mFirstYear + row * YEAR_COLUMNS + column;
        mYearMode = false;
        showMonth(year, mMonth);
        if (mYearListener != null) {
            mYearListener.onYearChange(year);
        }
    }
}
