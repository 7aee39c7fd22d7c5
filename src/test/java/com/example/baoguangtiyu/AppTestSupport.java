/*
 * Base class for the app's Robolectric tests. Before each test it starts and resets the school
 * backend, drops any band connection, and writes bandJson() to a temp file whose path goes into
 * the ycbt.band system property, so subclasses change the band data by overriding bandJson. The
 * helpers log in through the backend and store the token in the loginToken preferences. They also
 * poll the main looper until toasts, started activities or other conditions appear, because the
 * app's network and band work runs on background threads.
 */
package com.example.baoguangtiyu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.example.baoguangtiyu.util.HttpUtils;
import com.example.baoguangtiyu.util.Server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.yucheng.ycbtsdk.YCBTClient;

/** Shared set-up of the app tests: the backend replacement, a band file of the test's own, waiting for background work. */
public abstract class AppTestSupport {

    /**
     * The single band in bandJson; tests connect to it by this value.
     */
    public static final String MAC = "D3:4F:12:8A:6C:01";

    @Before
    public void startBackend() throws Exception {
        school.SchoolServer.start();
        school.SchoolServer.reset();
        // Each test begins without a band connection from the previous test.
        YCBTClient.disconnectBle();
        System.setProperty("ycbt.band", writeBand(bandJson()).getPath());
    }

    /** Today's band records: steps, sleep, heart rate, blood pressure, temperature and SpO2, one PPG collection, an ECG. */
    protected String bandJson() {
        // All records are placed around 08:00 today: sleep from 00:00 to 07:00 (t minus 8 h to t
        // minus 1 h), steps from 08:00 to 08:30 (1800000 ms), and a second temperature reading at
        // 09:00.
        long t = todayAt(8);
        return "{\"bands\":[{\"mac\":\"" + MAC + "\",\"name\":\"E80\",\"rssi\":-58,\"history\":{"
                + "\"1282\":[{\"startTime\":" + t + ",\"endTime\":" + (t + 1800000) + ",\"step\":4200,\"distance\":3000,\"calorie\":150}],"
                + "\"1284\":[{\"startTime\":" + (t - 8 * 3600000L) + ",\"endTime\":" + (t - 3600000L) + ",\"deepSleepTotal\":150,\"lightSleepTotal\":270,\"deepSleepCount\":3,\"lightSleepCount\":5}],"
                + "\"1286\":[{\"startTime\":" + t + ",\"heartValue\":72}],"
                + "\"1288\":[{\"startTime\":" + t + ",\"SBP\":118,\"DBP\":76}],"
                + "\"1289\":[{\"startTime\":" + t + ",\"temp\":36.6,\"bloodOxygen\":98},{\"startTime\":" + (t + 3600000) + ",\"temp\":37.8,\"bloodOxygen\":97}]},"
                + "\"ppg\":[{\"collectStartTime\":" + t + ",\"collectSN\":1,\"data\":[1,2,3,4]}],"
                + "\"ecg\":{\"packets\":[{\"dataType\":1541,\"data\":[10,20,30]},{\"dataType\":1540,\"data\":[1,2]},"
                + "{\"dataType\":1776,\"data\":45.5},{\"dataType\":1777,\"data\":810.0},{\"dataType\":1539,\"heartValue\":70,\"bloodDBP\":75,\"bloodSBP\":117}],"
                + "\"ai\":{\"heart\":70,\"qrstype\":1,\"is_atrial_fibrillation\":false},"
                + "\"hrv\":{\"flag\":0,\"heavy_load\":20.0,\"pressure\":30.0,\"HRV_norm\":45.5,\"body\":80.0}}}]}";
    }

    protected static File writeBand(String json) throws Exception {
        // Every call makes a new temp file, deleted when the JVM exits, so a test that rewrites
        // its band file touches no other test's file.
        File f = File.createTempFile("band", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    protected static long todayAt(int hour) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Keeps today's date in the default time zone and zeroes the minutes through milliseconds,
        // so todayAt(8) is 08:00:00.000 today.
        c.set(java.util.Calendar.HOUR_OF_DAY, hour);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    protected static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    protected static SharedPreferences prefs(String name) {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** Logs the student in at the backend as LoginActivity does and saves the token where the app keeps it. */
    protected static String login(String code, String password) throws Exception {
        // The current time serves as the captcha check key: the same key goes into the captcha URL
        // and, as a number, into the login body.
        String key = String.valueOf(System.currentTimeMillis());
        // Requesting the captcha first gives lastCaptcha a code to return.
        HttpUtils.get(Server.LOGIN_YANZHENGMA + "/" + key, null, null);
        JSONObject json = new JSONObject();
        json.put("username", code);
        json.put("password", password);
        json.put("captcha", school.SchoolServer.lastCaptcha());
        json.put("checkkey", Long.valueOf(key));
        // A reply without result, userInfo or token makes org.json throw a JSONException, so a
        // failed login fails the test here.
        JSONObject result = new JSONObject(HttpUtils.post(Server.PASS_lOGIN, json, null)).getJSONObject("result");
        JSONObject user = result.getJSONObject("userInfo");
        // commit writes synchronously, so an activity built right after the call sees the token.
        prefs("loginToken").edit().putString("token", result.getString("token"))
                .putString("reftoken", result.getString("reftoken"))
                .putString("userId", user.getString("id")).putString("userName", user.getString("username"))
                .putString("realname", user.getString("realname")).putString("sex", user.getString("sex")).commit();
        return result.getString("token");
    }

    /** Runs the main looper until the condition holds (background threads post to it), or fails after 15 s. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each round runs posted main-looper work first, then checks; a RuntimeException from
            // the condition, such as a view or adapter not there yet, counts as false.
            shadowOf(Looper.getMainLooper()).idle();
            Boolean ok;
            try {
                ok = condition.call();
            } catch (RuntimeException e) {
                ok = false;
            }
            if (Boolean.TRUE.equals(ok)) {
                return;
            }
            // With 50 ms pauses, the 15 s limit allows roughly 300 rounds.
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** The threads alive now, to tell afterwards which ones an action started. */
    protected static Set<Thread> threads() {
        // Copied into a new set, so later comparisons use this snapshot.
        return new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /** Fails when a thread started since {@code before} still waits in a Looper of its own (a worker left in Looper.loop). */
    protected static void assertNoLooperLeft(Set<Thread> before) throws Exception {
        // Holds once no thread absent from the snapshot has a frame in android.os.Looper whose
        // method name contains loop; it is retried until those threads end or 15 s pass.
        waitUntil("the worker threads to end", () -> Thread.getAllStackTraces().entrySet().stream()
                .noneMatch(e -> !before.contains(e.getKey()) && Arrays.stream(e.getValue())
                        .anyMatch(f -> f.getClassName().equals("android.os.Looper") && f.getMethodName().contains("loop"))));
    }

    protected static void waitForToast(final String text) throws Exception {
        waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
    }

    protected static Intent waitForStart(final Activity activity) throws Exception {
        // A one-element array lets the lambda hand out the Intent, which must be kept from the
        // very call that found it because getNextStartedActivity consumes it.
        final Intent[] next = new Intent[1];
        waitUntil("an activity started by " + activity.getClass().getSimpleName(), () -> {
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    protected static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        // Idling after the click runs the handlers it posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
