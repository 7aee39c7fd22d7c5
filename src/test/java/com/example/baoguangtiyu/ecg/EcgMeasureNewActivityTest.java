/*
 * Tests the ECG screen against the band replacement. Every byte written to System.out is also
 * copied into a buffer, so tests can wait for lines the app prints. startTest connects the band,
 * grants BLUETOOTH_CONNECT, opens the screen and taps tv_start_finish until the start toast shows.
 * The tests cover a full run to its AI result, the stop dialog during a run, and the checks for a
 * band and the permission before a start.
 */
package com.example.baoguangtiyu.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.baoguangtiyu.AppTestSupport;
import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.ecg.view.CommonDialog;
import com.yucheng.ycbtsdk.YCBTClient;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EcgMeasureNewActivityTest extends AppTestSupport {

    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private PrintStream original;

    @Before
    public void captureOut() {
        original = System.out;
        // Bytes still reach the real console and also land in captured; the true argument turns on
        // autoflush.
        System.setOut(new PrintStream(new FilterOutputStream(original) {
            @Override
            public void write(int b) throws IOException {
                super.write(b);
                captured.write(b);
            }
        }, true));
    }

    @After
    public void restoreOut() {
        // Restored after each test so later tests print to the normal stream.
        System.setOut(original);
    }

    private boolean printed(String s) throws Exception {
        // Searches all output since the test began, so a line printed at any earlier point also
        // matches.
        return captured.toString("UTF-8").contains(s);
    }

    private static void connect() throws Exception {
        YCBTClient.connectBle(MAC, code -> { });
        waitUntil("the band connected", () -> YCBTClient.connectState() == 10);
    }

    private static EcgMeasureNewActivity startTest() throws Exception {
        connect();
        // Granted before the screen is built, so the start tap goes past the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        EcgMeasureNewActivity a = Robolectric.buildActivity(EcgMeasureNewActivity.class).setup().get();
        click(a, R.id.tv_start_finish);
        waitForToast("正在检测心电图，请勿进行其他操作");
        return a;
    }

    private static CommonDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless the most recent dialog is a showing CommonDialog.
        assertTrue(d instanceof CommonDialog && d.isShowing());
        return (CommonDialog) d;
    }

    /** With the band connected the test runs 68 s through the band, then ends and prints the AI result. */
    @Test
    public void ecgTestGivesAiResult() throws Exception {
        startTest();
        // A 90 s limit leaves room for the 68 s run plus start-up; the loop idles the looper every
        // 200 ms itself because waitUntil gives up after 15 s.
        long end = System.currentTimeMillis() + 90000;
        while (!printed("chong------heart==70--qrstype==1--is_atrial_fibrillation==false")) {
            if (System.currentTimeMillis() > end) {
                fail("no AI result");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        waitForToast("检测心电图结束");
    }

    /** Back while running opens the stop dialog (取消 keeps the test), iv_stop's 结束 ends it at the band; past 2800 samples the dialog asks plainly. */
    @Test
    public void stopDialogEndsRunningTest() throws Exception {
        // "10," repeated 2800 times plus a final 10 makes the first ECG packet 2801 samples,
        // enough to pass 2800 during the run.
        System.setProperty("ycbt.band", writeBand(bandJson().replace("[10,20,30]", "[" + "10,".repeat(2800) + "10]")).getPath());
        EcgMeasureNewActivity a = startTest();
        ((ViewGroup) a.findViewById(R.id.navigationbar)).getChildAt(0).performClick();
        // The back press above opened the dialog; 取消 must close it and keep the run going.
        dialog().findViewById(R.id.common_dialog_cancel).performClick();
        waitForToast("取消");
        // Samples printed after the cancel show that the run went on.
        waitUntil("the ECG samples", () -> printed("chong----------ecgData=="));
        click(a, R.id.iv_stop);
        CommonDialog stop = dialog();
        assertEquals(a.getString(R.string.ecg_measure_dialog_message),
                ((TextView) stop.findViewById(R.id.common_dialog_message)).getText().toString());
        stop.findViewById(R.id.common_dialog_confirm).performClick();
        waitForToast("结束");
        // Waits for the band to answer the end request with code 0 before the dialog is checked.
        waitUntil("the band's end answer", () -> printed("chong-------code==0"));
        assertFalse(stop.isShowing());
        ((ViewGroup) a.findViewById(R.id.navigationbar)).getChildAt(0).performClick();
        // A back press after the run has ended opens no new dialog, so the latest one is still the
        // stop dialog.
        assertSame(stop, ShadowDialog.getLatestDialog());
    }

    /** Without a connected band the start asks for one; connected without BLUETOOTH_CONNECT it only requests it. */
    @Test
    public void startNeedsBandAndPermission() throws Exception {
        EcgMeasureNewActivity a = Robolectric.buildActivity(EcgMeasureNewActivity.class).setup().get();
        click(a, R.id.tv_start_finish);
        waitForToast("请连接手环");
        // No permission was requested, so the band check comes before the permission check.
        assertNull(shadowOf(a).getLastRequestedPermission());
        connect();
        click(a, R.id.tv_start_finish);
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // With the permission still missing, the run does not start and its toast never shows.
        assertFalse(ShadowToast.showedToast("正在检测心电图，请勿进行其他操作"));
    }
}
