/*
 * Robolectric tests of CustomActivity, a calendar of daily step marks with a per-day list of
 * figures and a 补打卡 row. The @Before login keeps the token that steps and the direct backend posts
 * use. LEGACY graphics lets ShadowCanvas record drawn text. drawn then renders the calendar to a
 * bitmap, which lets mark read a day's symbol and tap find where to touch. rows binds each
 * RecyclerView item itself to read its text.
 */
package com.example.baoguangtiyu.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.baoguangtiyu.AppTestSupport;
import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.util.HttpUtils;
import com.example.baoguangtiyu.util.Server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

/**
 * Legacy graphics keeps ShadowCanvas's drawn-text history, which drawn relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CustomActivityTest extends AppTestSupport {

    /**
     * Captured once per test instance, so every check uses the same day.
     */
    private final Calendar now = Calendar.getInstance();
    private final int today = now.get(Calendar.DAY_OF_MONTH);
    private String token;

    @Before
    public void logIn() throws Exception {
        token = login("20230101", "123456");
    }

    /**
     * Posts a record from todayAt(hour) to todayAt(hour + 1) with the given steps, 3000 distance
     * and 150 calories; the rows expect those values.
     */
    private void steps(int hour, int step) {
        HttpUtils.postForm(Server.HTTP_STEP, "{code=0, data=[{startTime=" + todayAt(hour) + ", endTime=" + todayAt(hour + 1)
                + ", step=" + step + ", distance=3000, calorie=150}], dataType=1282, token=" + token + ", ringmac=D34F128A6C01}", token);
    }

    /** The texts the calendar draws, in order. */
    private static List<ShadowCanvas.TextHistoryEvent> drawn(CustomActivity a) {
        // Needs the view already laid out, since the bitmap takes its width and height.
        View v = a.findViewById(R.id.calendarView);
        Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<ShadowCanvas.TextHistoryEvent> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i));
        }
        return texts;
    }

    /** The mark drawn in the day's cell, "" for none. */
    private static String mark(CustomActivity a, int day) {
        String mark = null;
        for (ShadowCanvas.TextHistoryEvent e : drawn(a)) {
            if (mark != null && e.text.matches("\\d+")) {
                break;
            }
            if (mark != null && e.text.length() == 1 && "●✔✘".contains(e.text)) {
                return e.text;
            }
            if (e.text.equals(String.valueOf(day))) {
                mark = "";
            }
        }
        return mark;
    }

    /** Taps the calendar where it draws the day's number. */
    private static void tap(CustomActivity a, int day) {
        View v = a.findViewById(R.id.calendarView);
        for (ShadowCanvas.TextHistoryEvent e : drawn(a)) {
            if (e.text.equals(String.valueOf(day))) {
                long t = SystemClock.uptimeMillis();
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, e.x, e.y, 0));
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, e.x, e.y, 0));
                // Runs the work the touch posted on the main looper, such as the day change.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    /**
     * Creates and binds a holder for each position with view type 0, without layout, and reads
     * each item's tv_article_content text.
     */
    @SuppressWarnings("unchecked")
    private static List<String> rows(CustomActivity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.tv_article_content)).getText().toString());
        }
        return rows;
    }

    private static CustomActivity open(int day, String mark) throws Exception {
        CustomActivity a = Robolectric.buildActivity(CustomActivity.class).setup().get();
        waitUntil("mark " + mark, () -> mark.equals(mark(a, day)));
        return a;
    }

    private static void waitSteps(CustomActivity a, String steps) throws Exception {
        // The trailing newline keeps "420" from matching a first row of "步数：4200".
        waitUntil("steps " + steps, () -> rows(a).get(0).startsWith("步数：" + steps + "\n"));
    }

    private static int daka(CustomActivity a) {
        return a.findViewById(R.id.home_daka_re).getVisibility();
    }

    /** Today unclocked is ●; a tap lists its figures (the marks set on the UI thread) and shows 补打卡; replenishing hides the row and marks the day ✘ (under goal); no worker is left in a looper. */
    @Test
    public void markTapAndReplenish() throws Exception {
        steps(8, 4200);
        // Heart values of 72 and 90 give the highest and lowest shown in the second row.
        HttpUtils.postForm(Server.HTTP_HR, "{code=0, data=[{startTime=" + todayAt(8) + ", heartValue=72}, {startTime="
                + todayAt(9) + ", heartValue=90}], dataType=1286, token=" + token + ", ringmac=D34F128A6C01}", token);
        java.util.Set<Thread> before = threads();
        CustomActivity a = open(today, "●");
        final Thread[] marking = new Thread[1];
        // Replaces the field with a calendar that only records the thread calling setSchemeDate.
        // findViewById still returns the laid-out calendar, so tap and mark keep using it.
        a.mCalendarView = new com.haibin.calendarview.CalendarView(a, null) {
            @Override
            public void setSchemeDate(java.util.Map<String, com.haibin.calendarview.Calendar> schemes) {
                marking[0] = Thread.currentThread();
            }
        };
        tap(a, today);
        waitSteps(a, "4200");
        // Marks must be set on the main thread.
        assertSame(Looper.getMainLooper().getThread(), marking[0]);
        List<String> rows = rows(a);
        assertEquals("步数：4200\n卡路里：150\n距离：3000米", rows.get(0));
        assertEquals("心率（最高）：90\n心率（最低）:72", rows.get(1));
        // Before clocking in, the time row has no value after its label.
        assertEquals("打卡时间：", rows.get(6));
        assertEquals(View.VISIBLE, daka(a));
        ((ViewGroup) a.findViewById(R.id.home_daka_re)).getChildAt(1).performClick();
        waitForToast("补打卡成功！");
        waitUntil("row hidden", () -> daka(a) == View.GONE);
        // A fresh screen shows ✘, because 4200 steps fall under the goal.
        CustomActivity b = open(today, "✘");
        tap(b, today);
        waitUntil("clock time", () -> rows(b).get(6).length() > "打卡时间：".length());
        assertEquals(View.GONE, daka(b));
        assertNoLooperLeft(before);
    }

    /** A clocked-in day over the goal is ✔ and keeps 补打卡 hidden; a tap titles its day, fl_current goes back to today. */
    @Test
    public void goalMetTitleAndToday() throws Exception {
        // 6500 steps plus a clock-in through HTTP_DAKA makes today ✔.
        steps(8, 6500);
        HttpUtils.post(Server.HTTP_DAKA, new JSONObject(), token);
        CustomActivity a = open(today, "✔");
        assertEquals(now.get(Calendar.YEAR) + "", text(a, R.id.tv_year));
        // Any other day of the month: today 1 picks 2, today 15 picks 1.
        int other = today == 1 ? 2 : 1;
        tap(a, other);
        // That day has no steps, so its first row reads 0.
        waitSteps(a, "0");
        assertEquals((now.get(Calendar.MONTH) + 1) + "月" + other + "日", text(a, R.id.tv_month_day));
        // fl_current moves back to today, whose 6500 steps come back.
        click(a, R.id.fl_current);
        waitSteps(a, "6500");
        assertEquals((now.get(Calendar.MONTH) + 1) + "月" + today + "日", text(a, R.id.tv_month_day));
        assertEquals(now.get(Calendar.YEAR) + "", text(a, R.id.tv_year));
        assertEquals(View.GONE, daka(a));
    }
}
