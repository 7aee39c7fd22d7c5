/*
 * Robolectric tests of the ranking screen and the attendance screen, run against the backend
 * through helpers inherited from AppTestSupport, such as login, waitUntil, waitForToast, text and
 * click. The ranking tests either post a step record or plant an unknown token in the loginToken
 * prefs, and then build HomePaimingActivity. The attendance tests go through openAttendance, which
 * logs in and plants a GPS fix. The thread-snapshot helpers bracket a case so it can check that no
 * looper thread outlives the screen's work.
 */
package com.example.baoguangtiyu.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.example.baoguangtiyu.AppTestSupport;
import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.util.HttpUtils;
import com.example.baoguangtiyu.util.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RankingAttendanceTest extends AppTestSupport {

    /**
     * Logs in, then grants both location permissions and sets the GPS provider's last known
     * location on the shadows before buildActivity(...).setup(). The fix is stamped with the
     * current time.
     */
    private static HomeKaoqinActivity openAttendance(double lat, double lon) throws Exception {
        login("20230101", "123456");
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        // The LocationManager shadow is reached through the application context, which is the same
        // context the activity is built on.
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return Robolectric.buildActivity(HomeKaoqinActivity.class).setup().get();
    }

    /** After steps were posted, the ranking shows today's first place with their steps. */
    @Test
    public void rankingShowsFirstPlace() throws Exception {
        // The record runs from todayAt(8) for 600000 ms, which is ten minutes, so it counts toward
        // today's ranking.
        long t = todayAt(8);
        // The body is a map-style string rather than JSON, and it is posted with a null token.
        HttpUtils.postForm(Server.HTTP_STEP, "{ringmac=C5217B409E02, data=[{startTime=" + t + ", endTime=" + (t + 600000)
                + ", step=5300, distance=4000, calorie=200}]}", null);
        login("20230101", "123456");
        final HomePaimingActivity a = Robolectric.buildActivity(HomePaimingActivity.class).setup().get();
        // Polls because the first-place name is filled in only after the ranking has loaded.
        waitUntil("first place", () -> text(a, R.id.code_one_name).equals("李娜"));
        assertEquals("5300", text(a, R.id.code_one_num));
        // Exactly one row is expected, the single student who has steps.
        assertEquals(1, ((ListView) a.findViewById(R.id.paihang_list_view)).getAdapter().getCount());
    }

    /** Rule: a token the server does not know shows its message on the ranking, and no worker thread is left waiting. */
    @Test
    public void rankingExpiredToken() throws Exception {
        // "expired" is a token the server does not recognise, so the ranking request comes back
        // with the server's message.
        prefs("loginToken").edit().putString("token", "expired").commit();
        // The threads alive before the screen is built, compared later by assertNoLooperLeft.
        java.util.Set<Thread> before = threads();
        Robolectric.buildActivity(HomePaimingActivity.class).setup();
        waitForToast("登录已失效，请重新登录");
        assertNoLooperLeft(before);
    }

    /** A fix at 东操场 puts the student in range; tapping clock-in records the attendance and shows its time. */
    @Test
    public void attendanceInRange() throws Exception {
        // These coordinates fall inside 东操场's range.
        final HomeKaoqinActivity a = openAttendance(39.9043, 116.4075);
        waitUntil("place", () -> text(a, R.id.text_addr).equals("您已到达考勤范围：东操场"));
        click(a, R.id.kao_qin_re);
        waitForToast("打卡成功");
        // Waits until the clock-in time reads as HH:mm:ss, for example 08:03:27.
        waitUntil("clock-in time", () -> text(a, R.id.textView8).matches("\\d{2}:\\d{2}:\\d{2}"));
    }

    /** A fix far from every place reads 考勤范围：无 and a tap needs no clock-in. */
    @Test
    public void attendanceOutOfRange() throws Exception {
        // These coordinates are far from every attendance place.
        final HomeKaoqinActivity a = openAttendance(31.2304, 121.4737);
        waitUntil("no place", () -> text(a, R.id.text_addr).equals("考勤范围：无"));
        click(a, R.id.kao_qin_re);
        waitForToast("不需要打卡");
        // With no clock-in the time field keeps its placeholder "--".
        assertEquals("--", text(a, R.id.textView8));
    }
}
