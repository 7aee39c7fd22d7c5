/*
 * Robolectric tests of MyActivity, the "my" page: student and band display, band sync, the version
 * check and update download, logout, cache clearing and the avatar. Sync results are checked in
 * two places: the SQLite helper's t_health_history_data table, counted by sleepRows, and the
 * backend's HOME_NOW figures. updateDialog keeps the previous AlertDialog so the wait can tell a
 * freshly shown update dialog from an old one. The version test swaps the stub server's seed
 * through the school.seed property and reset, and clears the property afterwards.
 */
package com.example.baoguangtiyu.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.baoguangtiyu.AppTestSupport;
import com.example.baoguangtiyu.MainActivity;
import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.util.HttpUtils;
import com.example.baoguangtiyu.util.MySQLiteOpenHelperWatch;
import com.example.baoguangtiyu.util.Server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest extends AppTestSupport {

    /**
     * Counts the rows whose data_key is "0x0504", which these tests treat as sleep records.
     */
    private static int sleepRows() {
        return MySQLiteOpenHelperWatch.getInstance(RuntimeEnvironment.getApplication())
                .selectDatasByOneSelect("t_health_history_data", "data_key", "0x0504").size();
    }

    private static MyActivity openBound() throws Exception {
        final MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
        // The page reports 已绑定设备 only once the bound band has been found, which is why it is
        // polled.
        waitUntil("已绑定设备", () -> "已绑定设备".equals(text(a, R.id.shebei_zhuangtai)));
        return a;
    }

    /** The page shows the student and the bound band, opens the device socket, and 同步 stores the band's sleep and posts its steps. */
    @Test
    public void myPageShowsStudentAndSyncsBand() throws Exception {
        String token = login("20230101", "123456");
        // The baseline lets the test expect exactly one new row whatever earlier tests left
        // behind.
        final int before = sleepRows();
        MyActivity a = openBound();
        assertEquals("张伟", text(a, R.id.wode_realname));
        // Waits for a log line under that tag starting with "FC 00 06", the reply logged when the
        // device socket connects.
        waitUntil("the device socket greeting", () -> ShadowLog.getLogsForTag("=============连接返回：").stream()
                .anyMatch(l -> l.msg.startsWith("FC 00 06")));
        click(a, R.id.wode_shujv);
        // The progress dialog is shown on the click itself, so the latest dialog is already the
        // sync progress.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("同步中...", ((TextView) progress.findViewById(R.id.tv_message)).getText().toString());
        waitUntil("sleep rows in SQLite", () -> sleepRows() == before + 1);
        // The backend totals must reach 4200 steps once the band's steps are posted with the
        // student's token.
        waitUntil("steps at the backend", () -> new JSONObject(HttpUtils.post(Server.HOME_NOW, null, token))
                .getJSONObject("result").getLong("step") == 4200);
    }

    private static AlertDialog updateDialog(MyActivity a) throws Exception {
        // May be null when no alert has been shown yet; a fresh dialog then differs from it
        // anyway.
        final AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
        click(a, R.id.wode_gengxin);
        waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != old
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A newer backend version leads to the update dialog (以后再说 closes it; a cancelled download does not stop the next), the download and the failed signature check; an equal one to 已是最新版本. */
    @Test
    public void versionCheckComparesWithOwnVersionCode() throws Exception {
        // Mounted external storage gives the download a place to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Catches an uncaught throwable from any thread while the update is postponed; it is
        // restored in finally so later tests keep the normal handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            AlertDialog postpone = updateDialog(a);
            postpone.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitUntil("the update dialog closed", () -> !postpone.isShowing());
            // Gives background work half a second to throw before crash is checked.
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash[0]);
        AlertDialog update = updateDialog(a);
        assertEquals("有最新的软件包，是否下载!", shadowOf(update).getMessage().toString());
        // 下载 starts the download and brings up a dialog whose negative button cancels it.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Clears earlier toasts so waitForToast only matches one raised by this download.
        ShadowToast.reset();
        updateDialog(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This download runs to completion, and its package fails the signature check.
        waitForToast("安装包校验失败");

        File seed = File.createTempFile("seed", ".json");
        seed.deleteOnExit();
        String json = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8);
        // A copy of the seed with versionCode 1 instead of 2, so the backend version equals the
        // app's.
        Files.write(seed.toPath(), json.replace("\"versionCode\": 2", "\"versionCode\": 1").getBytes(StandardCharsets.UTF_8));
        System.setProperty("school.seed", seed.getPath());
        try {
            // Reloads the stub server from the property's seed.
            school.SchoolServer.reset();
            java.util.Set<Thread> before = threads();
            click(a, R.id.wode_gengxin);
            waitForToast("已是最新版本");
            assertNoLooperLeft(before);
        } finally {
            System.clearProperty("school.seed");
        }
    }

    /** Rule: 清除缓存 clears both prefs, 退出 only the login; both open MainActivity. */
    @Test
    public void clearAndLogoutEmptyPrefs() throws Exception {
        login("20230101", "123456");
        prefs("macToken").edit().putString("mac", MAC).commit();
        MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
        // 退出 clears the login token but leaves the saved MAC.
        click(a, R.id.wode_logout);
        assertEquals(MainActivity.class.getName(), waitForStart(a).getComponent().getClassName());
        assertEquals("", prefs("loginToken").getString("token", ""));
        assertEquals(MAC, prefs("macToken").getString("mac", ""));

        login("20230101", "123456");
        a = Robolectric.buildActivity(MyActivity.class).setup().get();
        click(a, R.id.wode_yinsi);
        // 清除缓存 asks for confirmation first; the positive button empties both prefs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = waitForStart(a);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(prefs("loginToken").getAll().isEmpty());
        assertTrue(prefs("macToken").getAll().isEmpty());
    }

    /** The avatar follows the saved sex (2: female picture, else the default). */
    @Test
    public void avatarBySex() throws Exception {
        login("20230102", "654321");
        MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
        // 20230102's saved sex is 2, which selects the female picture; 20230101 gets the default
        // one.
        assertEquals(R.drawable.nvxingtouxiang,
                shadowOf(((ImageView) a.findViewById(R.id.imageView26)).getDrawable()).getCreatedFromResId());
        login("20230101", "123456");
        a = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertEquals(R.drawable.img_touxiang,
                shadowOf(((ImageView) a.findViewById(R.id.imageView26)).getDrawable()).getCreatedFromResId());
    }

    /** Syncing with the bound band out of range asks to connect Bluetooth and stores nothing; a second page shows its own progress dialog. */
    @Test
    public void syncWithBandOutOfRange() throws Exception {
        // 20230102's bound band is not in range.
        login("20230102", "654321");
        int before = sleepRows();
        MyActivity a = openBound();
        click(a, R.id.wode_shujv);
        waitForToast("请连接蓝牙");
        // No Bluetooth connection means nothing is stored.
        assertEquals(before, sleepRows());
        // Finishes the first page so the second page's dialog can be told apart from it.
        a.finish();
        MyActivity b = openBound();
        click(b, R.id.wode_shujv);
        // The progress dialog's base context must be the second page, not the finished one.
        assertSame(b, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
