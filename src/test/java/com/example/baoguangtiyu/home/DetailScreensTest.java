/*
 * Tests the temperature, SpO2, blood pressure and heart rate detail screens against records posted
 * straight to the backend with the logged-in token. Each record is a form string stamped at an
 * hour of today, or of a day offset from today. open builds a screen and waits until txt_date_week
 * starts with the date and tiwen_list holds the expected number of rows. assertShown reads the
 * headline value, its status, each chart line's label and points, and the list rows; the threshold
 * tests post one reading per hour and compare only the row statuses.
 */
package com.example.baoguangtiyu.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.baoguangtiyu.AppTestSupport;
import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.util.HttpUtils;
import com.example.baoguangtiyu.util.Server;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest extends AppTestSupport {

    /**
     * Set by the login before each test and used both inside the posted body and as the request
     * token.
     */
    private String token;

    @Before
    public void logIn() throws Exception {
        token = login("20230101", "123456");
    }

    private void post(String url, int type, String... records) {
        // The body is brace-wrapped key=value text, not JSON: records are joined by comma and
        // space, and ringmac is the band's MAC without colons.
        HttpUtils.postForm(url, "{code=0, data=[" + String.join(", ", records) + "], dataType=" + type
                + ", token=" + token + ", ringmac=D34F128A6C01}", token);
    }

    private static long at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        // Starts at the hour today and adds whole days, so at(-1, 10) is 10:00 yesterday.
        c.setTimeInMillis(todayAt(hour));
        c.add(Calendar.DATE, day);
        return c.getTimeInMillis();
    }

    private static String rec(int day, int hour, String fields) {
        // For example rec(0, 8, "heartValue=72") gives {startTime=<08:00 today in ms>,
        // heartValue=72}.
        return "{startTime=" + at(day, hour) + ", " + fields + "}";
    }

    private static Activity open(Class<? extends Activity> screen, int rows) throws Exception {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        waitDay(a, 0, rows);
        return a;
    }

    private static void waitDay(Activity a, int day, int rows) throws Exception {
        // Formats noon of that day, which gives the day's date.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(at(day, 12));
        // Both conditions must hold, so the rows are never read while the list still shows another
        // day's count.
        waitUntil(date, () -> text(a, R.id.txt_date_week).startsWith(date)
                && ((ListView) a.findViewById(R.id.tiwen_list)).getAdapter().getCount() == rows);
    }

    /** Checks today's day, then yesterday's after txt_previous and today's again after txt_next. */
    private static void assertDays(Activity a, String[] today, String[] yesterday) throws Exception {
        assertShown(a, today);
        click(a, R.id.txt_previous);
        // The expected row count is the array length minus its first three entries, which are
        // value, status and chart.
        waitDay(a, -1, yesterday.length - 3);
        assertShown(a, yesterday);
        click(a, R.id.txt_next);
        waitDay(a, 0, today.length - 3);
        assertShown(a, today);
    }

    /** Checks a day: the latest value, its status, the chart's lines, then the list rows ("time value status"). */
    private static void assertShown(Activity a, String[] day) {
        assertEquals(day[0], text(a, R.id.txt_tiwen_num));
        assertEquals(day[1], text(a, R.id.txt_tiwen_status));
        StringBuilder lines = new StringBuilder();
        // Each data set becomes its label, its Y values and a semicolon, e.g. "体温 36.6 37.8;".
        for (LineDataSet set : ((LineChart) a.findViewById(R.id.line_graphic)).getData().getDataSets()) {
            lines.append(set.getLabel());
            for (Entry e : set.getValues()) {
                lines.append(" ").append(e.getY());
            }
            lines.append(";");
        }
        assertEquals(day[2], lines.toString());
        List<String> shown = new ArrayList<>();
        for (String[] row : rows(a)) {
            shown.add(String.join(" ", row));
        }
        // Entries from index 3 on must equal the rows in order.
        assertEquals(Arrays.asList(day).subList(3, day.length), shown);
    }

    private static List<String[]> rows(Activity a) {
        ListView list = a.findViewById(R.id.tiwen_list);
        ListAdapter adapter = list.getAdapter();
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Row views come straight from the adapter, so rows off screen are read too.
            View v = adapter.getView(i, null, list);
            rows.add(new String[] {((TextView) v.findViewById(R.id.item_time)).getText().toString(),
                    ((TextView) v.findViewById(R.id.item_value)).getText().toString(),
                    ((TextView) v.findViewById(R.id.item_status)).getText().toString()});
        }
        return rows;
    }

    private static List<String> statuses(Activity a) {
        List<String> statuses = new ArrayList<>();
        for (String[] row : rows(a)) {
            statuses.add(row[2]);
        }
        return statuses;
    }

    /** Posts one record per value of the field on today, an hour apart from 08:00, and opens the screen. */
    private Activity readingsOf(Class<? extends Activity> screen, String url, int type, String field, String... values)
            throws Exception {
        String[] records = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // The value is split on "/" to fill each %s, so "120/49" fills SBP and DBP and "94"
            // fills one field; value i is stamped at 08:00 plus i hours.
            records[i] = rec(0, 8 + i, String.format(field, (Object[]) values[i].split("/")));
        }
        post(url, type, records);
        // Waits until every posted reading is a row on today's list.
        return open(screen, values.length);
    }

    /** Temperature of today (latest value, status, chart, list); txt_previous shows yesterday's, txt_next today's again. */
    @Test
    public void temperatureByDay() throws Exception {
        // The 34.5 record is yesterday's and must stay off today's screen.
        post(Server.HTTP_CURRENT, 1289, rec(0, 8, "temp=36.6, bloodOxygen=98"), rec(0, 9, "temp=37.8, bloodOxygen=97"),
                rec(-1, 10, "temp=34.5, bloodOxygen=96"));
        Activity a = open(HomeTiwenActivity.class, 2);
        // Today's headline is the 09:00 reading, the later of the two.
        assertDays(a, new String[] {"37.8°", "低烧", "体温 36.6 37.8;", "08:00:00 36.6 正常", "09:00:00 37.8 低烧"},
                new String[] {"34.5°", "异常", "体温 34.5;", "10:00:00 34.5 异常"});
    }

    /** SpO2 of today and, through txt_previous and txt_next, of yesterday and today again. */
    @Test
    public void spo2ByDay() throws Exception {
        post(Server.HTTP_CURRENT, 1289, rec(0, 8, "temp=36.6, bloodOxygen=98"), rec(0, 9, "temp=36.7, bloodOxygen=93"),
                rec(-1, 10, "temp=36.5, bloodOxygen=97"));
        Activity a = open(HomeXueyangActivity.class, 2);
        // The list shows SpO2 as whole numbers while the chart holds floats, hence 98 against
        // 98.0.
        assertDays(a, new String[] {"93%", "过低", "血氧 98.0 93.0;", "08:00:00 98 正常", "09:00:00 93 过低"},
                new String[] {"97%", "正常", "血氧 97.0;", "10:00:00 97 正常"});
    }

    /** Blood pressure of today (two lines), and of yesterday and today again through txt_previous and txt_next. */
    @Test
    public void bloodPressureByDay() throws Exception {
        post(Server.HTTP_BLOOD, 1288, rec(0, 8, "SBP=118, DBP=76"), rec(0, 9, "SBP=135, DBP=95"), rec(-1, 10, "SBP=100, DBP=45"));
        Activity a = open(HomeXueyaActivity.class, 2);
        // Blood pressure has two chart lines, systolic then diastolic, and shows its values as
        // SBP/DBP.
        assertDays(a, new String[] {"135/95", "偏高", "收缩压 118.0 135.0;舒张压 76.0 95.0;", "08:00:00 118/76 正常", "09:00:00 135/95 偏高"},
                new String[] {"100/45", "偏低", "收缩压 100.0;舒张压 45.0;", "10:00:00 100/45 偏低"});
    }

    /** Heart rate of today, and of yesterday and today again through txt_previous and txt_next. */
    @Test
    public void heartRateByDay() throws Exception {
        post(Server.HTTP_HR, 1286, rec(0, 8, "heartValue=72"), rec(0, 9, "heartValue=105"), rec(-1, 10, "heartValue=45"));
        Activity a = open(HomeXinlvActivity.class, 2);
        assertDays(a, new String[] {"105", "偏快", "心率 72.0 105.0;", "08:00:00 72 正常", "09:00:00 105 偏快"},
                new String[] {"45", "偏慢", "心率 45.0;", "10:00:00 45 偏慢"});
    }

    /** Rule: a token the server does not know shows its message, and no worker thread is left waiting. */
    @Test
    public void expiredTokenShowsMessage() throws Exception {
        prefs("loginToken").edit().putString("token", "expired").commit();
        // Taken before the activity is built, so only threads started from then on are checked.
        java.util.Set<Thread> before = threads();
        Robolectric.buildActivity(HomeTiwenActivity.class).setup();
        waitForToast("登录已失效，请重新登录");
        assertNoLooperLeft(before);
    }

    /** Temperature below 35.0 异常, up to 37.5 正常, up to 38.5 低烧, above 高烧. */
    @Test
    public void temperatureThresholds() throws Exception {
        Activity a = readingsOf(HomeTiwenActivity.class, Server.HTTP_CURRENT, 1289, "temp=%s, bloodOxygen=98",
                "34.9", "35.0", "37.4", "37.5", "38.5", "38.6");
        // Traced boundaries: 34.9 is 异常, 35.0 and 37.4 are 正常, 37.5 and 38.5 are 低烧, and 38.6 is
        // 高烧.
        assertEquals(Arrays.asList("异常", "正常", "正常", "低烧", "低烧", "高烧"), statuses(a));
    }

    /** SpO2 below 95 过低, 95 to 100 正常, above 100 过高. */
    @Test
    public void spo2Thresholds() throws Exception {
        Activity a = readingsOf(HomeXueyangActivity.class, Server.HTTP_CURRENT, 1289, "temp=36.6, bloodOxygen=%s",
                "94", "95", "100", "101");
        assertEquals(Arrays.asList("过低", "正常", "正常", "过高"), statuses(a));
    }

    /** Diastolic below 50 偏低, 50 to 90 正常, above 90 偏高; a systolic above 140 or below 90 is not 正常. */
    @Test
    public void bloodPressureThresholds() throws Exception {
        Activity a = readingsOf(HomeXueyaActivity.class, Server.HTTP_BLOOD, 1288, "SBP=%s, DBP=%s",
                "120/49", "120/50", "120/90", "120/91", "141/80", "89/80");
        // 141/80 and 89/80 have a normal diastolic, so their 偏高 and 偏低 come from the systolic
        // alone.
        assertEquals(Arrays.asList("偏低", "正常", "正常", "偏高", "偏高", "偏低"), statuses(a));
    }

    /** Heart rate below 50 偏慢, 50 to 99 正常, from 100 偏快. */
    @Test
    public void heartRateThresholds() throws Exception {
        Activity a = readingsOf(HomeXinlvActivity.class, Server.HTTP_HR, 1286, "heartValue=%s", "49", "50", "99", "100");
        // 99 is the last 正常 value and 100 the first 偏快.
        assertEquals(Arrays.asList("偏慢", "正常", "正常", "偏快"), statuses(a));
    }
}
