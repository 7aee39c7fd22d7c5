/*
 * Tests HomeActivity with the band file's light sleep raised from 270 to 275 minutes. openHome
 * logs in, builds the screen and waits until the step count reads 4200, the band's step record,
 * which marks the sync as done. The tests cover the dashboard figures, chart and PPG upload, and
 * navigation from the tabs and tiles. They also cover the sleep screen, an account without sleep,
 * an unknown token, the Bluetooth dialog and pull-to-refresh.
 */
package com.example.baoguangtiyu.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.baoguangtiyu.AppTestSupport;
import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.my.MyActivity;
import com.example.baoguangtiyu.sports.CustomActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    @Override
    protected String bandJson() {
        // With 150 deep plus 275 light minutes the total is 425, which reads 7小时5分, so the minutes
        // part is checked as well as the hours.
        return super.bandJson().replace("\"lightSleepTotal\":270", "\"lightSleepTotal\":275");
    }

    private HomeActivity openHome() throws Exception {
        login("20230101", "123456");
        final HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // 4200 is the step value of the band's only step record.
        waitUntil("synced steps", () -> text(a, R.id.home_sport_num).equals("4200"));
        return a;
    }

    /** The band's records reach the backend, the figures and the chart show them, PPG goes to addHRC, clock-in succeeds. */
    @Test
    public void dashboardShowsSyncedBand() throws Exception {
        HomeActivity a = openHome();
        // 08:30 is where the step record ends (08:00 plus 30 minutes).
        assertEquals("08:30", text(a, R.id.sport_times));
        assertEquals("150千卡", text(a, R.id.sport_kaluli));
        // The latest temperature and SpO2 come from the 09:00 record, 37.8 and 97.
        assertEquals("37.8°", text(a, R.id.home_tiwen_num));
        assertEquals("97%", text(a, R.id.home_xueyang_num));
        assertEquals("118/76", text(a, R.id.home_xueya_num));
        assertEquals("72", text(a, R.id.home_xinlv_num));
        assertEquals("7小时5分", text(a, R.id.home_shuiian_num));
        LineDataSet temps = ((LineChart) a.findViewById(R.id.line_graphic)).getData().getDataSetByIndex(0);
        // Two temperature points, 36.6 then 37.8 at index 1.
        assertEquals(2, temps.getValues().size());
        assertEquals(37.8f, temps.getValues().get(1).getY(), 0.001f);
        // The PPG upload happens in the background, so the test waits for the backend to hold the
        // data array.
        waitUntil("PPG at addHRC", () -> school.SchoolServer.ppgRecords().contains("[1, 2, 3, 4]"));
        // The handler is called directly with a null view.
        a.doDakaClick(null);
        waitForToast("打卡成功！");
    }

    /** The tabs and tiles open their screens; community is not open yet. */
    @Test
    public void tabsAndTilesOpenScreens() throws Exception {
        // No login or sync is needed, because only navigation is checked.
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        int[] ids = {R.id.home_paiming, R.id.home_kaoqin, R.id.home_wode, R.id.sport_re, R.id.home_tiwen,
                R.id.home_xueyang, R.id.home_xueya, R.id.home_xinlv, R.id.re_shuimian};
        Class<?>[] screens = {HomePaimingActivity.class, HomeKaoqinActivity.class, MyActivity.class, CustomActivity.class,
                HomeTiwenActivity.class, HomeXueyangActivity.class, HomeXueyaActivity.class, HomeXinlvActivity.class,
                HomeShuimianActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(a, ids[i]);
            // getNextStartedActivity consumes each Intent, so each click's screen is read exactly
            // once.
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        click(a, R.id.sheqv_re);
        waitForToast("功能暂未开放");
    }

    /** The sleep tile passes total, deep and light sleep to the sleep screen, which shows them and goes back Home. */
    @Test
    public void sleepScreenShowsHomeSleep() throws Exception {
        HomeActivity home = openHome();
        click(home, R.id.re_shuimian);
        Intent intent = shadowOf(home).getNextStartedActivity();
        HomeShuimianActivity a = Robolectric.buildActivity(HomeShuimianActivity.class, intent).setup().get();
        assertEquals("7小时5分", text(a, R.id.shuimian_total_num));
        // 150 deep minutes read 2小时30分 and 275 light minutes read 4小时35分.
        assertEquals("2小时30分", text(a, R.id.shenshuimian_total_num));
        assertEquals("4小时35分", text(a, R.id.qianshuimian_total_num));
        click(a, R.id.wode_shebei_fanghui);
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Rule: with no sleep recorded, total, deep and light sleep read 0小时0分. */
    @Test
    public void noSleepReadsZero() throws Exception {
        // Logs in as a different student, for whom the screen must show no sleep.
        login("20230102", "654321");
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil("sleep text", () -> text(a, R.id.home_shuiian_num).equals("0小时0分"));
        click(a, R.id.re_shuimian);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The tile must pass the zero strings as extras too, not only show them.
        assertEquals("0小时0分", intent.getStringExtra("deepSleepTotalStr"));
        assertEquals("0小时0分", intent.getStringExtra("lightSleepTotalStr"));
    }

    /** Rule: a token the server does not know shows the server's failure message. */
    @Test
    public void invalidTokenShowsServerMessage() throws Exception {
        prefs("loginToken").edit().putString("token", "expired").commit();
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitForToast("登录已失效，请重新登录");
    }

    /** Rule: with Bluetooth off and the connect permission granted, 确定 in the dialog turns Bluetooth on. */
    @Test
    public void confirmTurnsBluetoothOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Bluetooth starts off so the screen shows its dialog; the permission granted above lets
        // 确定 turn it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("打开蓝牙成功");
    }

    /** Rule: pulling the page down re-syncs the band, so a record added after the first sync shows. */
    @Test
    public void pullToRefreshResyncs() throws Exception {
        HomeActivity a = openHome();
        long t = todayAt(9);
        String added = bandJson().replace("\"1282\":[", "\"1282\":[{\"startTime\":" + t + ",\"endTime\":" + (t + 600000)
                + ",\"step\":800,\"distance\":500,\"calorie\":30},");
        // Rewrites this test's band file with an extra 800-step record at 09:00, so a resync gives
        // 4200 + 800 = 5000.
        Files.write(Paths.get(System.getProperty("ycbt.band")), added.getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        View page = a.findViewById(R.id.conten_view);
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down at y=10, a drag to y=400 and a release, 50 ms apart: a 390 px pull down on
        // conten_view.
        float[] ys = {10, 10, 400, 400};
        for (int i = 0; i < actions.length; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, actions[i], 10, ys[i], 0));
        }
        waitUntil("refreshed steps", () -> text(a, R.id.home_sport_num).equals("5000"));
    }
}
