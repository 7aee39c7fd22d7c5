/*
 * Exercises the app's utility classes, dialogs and two drawing classes under Robolectric with
 * native graphics, so the bitmaps hold real pixels. The socket tests use real loopback sockets.
 * One talks to the SchoolServer device port, whose start returns at once when the server is
 * already running. The other talks to a small ServerSocket served by a background thread, while
 * waitFor runs the main looper so that results delivered there reach the listeners. Most other
 * tests call one static helper and compare its text, file or view state with values worked out by
 * hand.
 */
package com.example.baoguangtiyu.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.my.CustomProgressDialog;
import com.example.baoguangtiyu.ui.TiwenCircleProgressView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest {

    /**
     * A 30-byte device frame laid out as SchoolServer.talk reads it. It holds FC, a two-byte
     * length (0x001E = 30, the whole frame), six zero bytes, six band bytes, the type byte 0x32 at
     * index 15, then ten bytes, 00 and the closing FE.
     */
    private static final String FRAME = "FC001E" + "000000000000" + "D34F128A6C01" + "32" + "000A" + "7E5903E7018F43597A62" + "00" + "FE";

    /** NumberUtils: the conversions and check sum MyActivity's device frames are built from. */
    @Test
    public void numberUtilsBuildFrames() {
        // Worked values: 32345 = 0x7E59 and 999 = 0x03E7, both padded to four hex digits, and 67 =
        // 0x43 in two.
        assertEquals("7E59", NumberUtils.hex10To16Of2(32345));
        assertEquals("03E7", NumberUtils.hex10To16(999));
        assertEquals("43", NumberUtils.hex10To16Of1(67));
        byte[] command = NumberUtils.hexString2Bytes("7E5903E7018F43597A62");
        assertArrayEquals(new byte[]{0x7E, 0x59, 0x03, (byte) 0xE7, 0x01, (byte) 0x8F, 0x43, 0x59}, command);
        // The expected 0xED is the low byte of the plain sum: 126+89+3+231+1+143+67+89 = 749, and
        // 749 - 512 = 237 = 0xED. The next line fixes the result for three 0x7F bytes, whose sum
        // (381) passes 0xFF.
        assertEquals((byte) 0xED, NumberUtils.sumCheck(command));
        assertEquals((byte) 0x83, NumberUtils.sumCheck(new byte[]{0x7F, 0x7F, 0x7F}));
        // Each pair of hex digits becomes one byte, so 60 characters give 30 bytes. Index 15 is
        // the type byte that the server echoes.
        byte[] frame = NumberUtils.parseHexStr2Byte(FRAME);
        assertEquals(FRAME.length() / 2, frame.length);
        assertEquals((byte) 0xFC, frame[0]);
        assertEquals((byte) 0x32, frame[15]);
        assertEquals((byte) 0xFE, frame[frame.length - 1]);
        // A trailing odd digit is dropped, so "0A1" gives one byte.
        assertArrayEquals(new byte[]{0x0A}, NumberUtils.parseHexStr2Byte("0A1"));
    }

    /** SocketClientUtil.read: the device socket's greeting, then its acknowledgement of a frame, as hex text; "" once the server closes. */
    @Test
    public void socketReadGetsGreetingAndAck() throws Exception {
        // start may be called by any test, since it returns at once once the server is up.
        school.SchoolServer.start();
        Socket socket = new Socket(Server.SOCKET_IP, Server.SOCKET_PORT);
        try {
            // The server's greeting comes back as hex pairs, each followed by a space.
            assertEquals("FC 00 06 00 01 FE ", SocketClientUtil.read(socket.getInputStream()));
            // Sending FRAME makes the server answer FC 00 06, then the frame's type byte 0x32,
            // then 00 FE.
            socket.getOutputStream().write(NumberUtils.parseHexStr2Byte(FRAME));
            assertEquals("FC 00 06 32 00 FE ", SocketClientUtil.read(socket.getInputStream()));
            // Half-closing ends the server's read loop, and the server then closes the socket.
            // read sees the end of the stream and returns an empty string.
            socket.shutdownOutput();
            assertEquals("", SocketClientUtil.read(socket.getInputStream()));
        } finally {
            socket.close();
        }
    }

    /** MyAsyncTask and SocketClientUtil: each sends its message to host and port and hands the server's whole answer (over 1024 bytes) to its listener. */
    @Test
    public void socketTasksSendAndAnswer() throws Exception {
        // Port 0 picks a free port. The loop below serves exactly two connections, one per task,
        // in turn.
        final ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        final String[] received = new String[2];
        new Thread(() -> {
            try {
                // For each connection the thread reads one line, answers with 1200 bytes and
                // closes. The close is what ends the client's stream, and 1200 bytes is more than
                // the 1024 the test's description names.
                for (int i = 0; i < 2; i++) {
                    Socket s = server.accept();
                    // The second client is sent FC FE before it writes. The expected answer below
                    // holds only the 1200 bytes that follow them.
                    if (i == 1) {
                        s.getOutputStream().write(new byte[]{(byte) 0xFC, (byte) 0xFE});
                    }
                    // readLine drops any line ending, so "hello\n" is compared as "hello".
                    received[i] = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                    byte[] ack = new byte[1200];
                    for (int k = 0; k < ack.length; k++) {
                        // Even bytes are 0x0A and odd bytes 0xB1, which gives the hex text "0A B1
                        // " 600 times.
                        ack[k] = k % 2 == 0 ? 0x0A : (byte) 0xB1;
                    }
                    // The first client gets "ok" 600 times, 1200 ASCII bytes, and MyAsyncTask must
                    // hand them back as text rather than hex.
                    s.getOutputStream().write(i == 0 ? "ok".repeat(600).getBytes() : ack);
                    s.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        final String[] answers = new String[2];
        String port = String.valueOf(server.getLocalPort());
        // Each listener stores its result in the array slot that waitFor polls.
        new MyAsyncTask(result -> answers[0] = result).execute("127.0.0.1", port, "hello\n");
        waitFor(answers, 0);
        SocketClientUtil task = new SocketClientUtil();
        task.setListener(result -> answers[1] = result);
        task.execute("127.0.0.1", port, "FC0001FE");
        waitFor(answers, 1);
        server.close();
        assertEquals("hello", received[0]);
        assertEquals("ok".repeat(600), answers[0]);
        assertEquals("FC0001FE", received[1]);
        assertEquals("0A B1 ".repeat(600), answers[1]);
    }

    /**
     * Polls at most 200 rounds of 50 ms, about ten seconds, idling the main looper each round so
     * that work posted there runs. On timeout it returns quietly and leaves the null for the
     * assertions to report.
     */
    private static void waitFor(String[] answers, int i) throws InterruptedException {
        for (int n = 0; n < 200 && answers[i] == null; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** StringUtil: isEmpty, mac2Up, mapToJson, jsonToMap (values as text), stringToDate and getWeekOfDate as the screens use them. */
    @Test
    public void stringUtil() throws Exception {
        // All four count as empty, including the text "null" and an empty JSON array. "{}" below
        // does not.
        for (String empty : new String[]{null, "", "null", "[]"}) {
            assertTrue(empty, StringUtil.isEmpty(empty));
            assertFalse(empty, StringUtil.isNotEmpty(empty));
        }
        assertFalse(StringUtil.isEmpty("{}"));
        // The bare form and the lower-case colon form both give the upper-case colon form.
        assertEquals("D3:4F:12:8A:6C:01", StringUtil.mac2Up("d34f128a6c01"));
        assertEquals("D3:4F:12:8A:6C:01", StringUtil.mac2Up("d3:4f:12:8a:6c:01"));
        // The values are read back as numbers after parsing, so 1700000000000 must come through as
        // a long.
        Map<String, Object> sleep = new LinkedHashMap<>();
        sleep.put("deepSleepTotal", 150);
        sleep.put("startTime", 1700000000000L);
        JSONObject json = new JSONObject(StringUtil.mapToJson(sleep));
        assertEquals(150, json.getInt("deepSleepTotal"));
        assertEquals(1700000000000L, json.getLong("startTime"));
        // Numbers and booleans come back as their text.
        Map<String, String> parsed = StringUtil.jsonToMap("{\"step\":4200,\"ok\":true}");
        assertEquals("4200", parsed.get("step"));
        assertEquals("true", parsed.get("ok"));
        // clear then set builds 2024-01-07 08:05:09 in the default time zone. stringToDate takes
        // the millisecond count as text and must give that time back.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.JANUARY, 7, 8, 5, 9);
        assertEquals("2024-01-07 08:05:09", StringUtil.stringToDate(String.valueOf(c.getTimeInMillis())));
        // 2024-01-07 is a Sunday. One day on is a Monday, and five more days on is Saturday the
        // 13th.
        assertEquals("星期日", StringUtil.getWeekOfDate(c.getTime()));
        c.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("星期一", StringUtil.getWeekOfDate(c.getTime()));
        c.add(Calendar.DAY_OF_MONTH, 5);
        assertEquals("星期六", StringUtil.getWeekOfDate(c.getTime()));
    }

    /** StorageUtil: the download folder under the app's external files, created when missing. */
    @Test
    public void storageDownloadPath() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The expected folder under the app's external files directory. It must be missing first
        // to show that the call creates it.
        File expected = new File(ctx.getExternalFilesDir(null), "download");
        assertFalse(expected.exists());
        assertEquals(expected.getAbsolutePath(), StorageUtil.getDownloadPath(ctx));
        assertTrue(expected.isDirectory());
        // A second call, with the folder already there, returns the same path.
        assertEquals(expected.getAbsolutePath(), StorageUtil.getDownloadPath(ctx));
    }

    /** MobileInfoUtil.getIMEI: on SDK 35 the android_id setting, "" (never null) under Robolectric where it is unset. */
    @Test
    public void imeiIsAndroidId() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Before anything is written the id is unset, and the call must give "", not null.
        assertEquals("", MobileInfoUtil.getIMEI(ctx));
        Settings.System.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", MobileInfoUtil.getIMEI(ctx));
    }

    /** MaskUtil: a progress dialog showing its text that neither back nor an outside touch closes. */
    @Test
    public void maskShowsProgressDialog() {
        // setup() takes the activity through create, start and resume so a dialog can be shown on
        // it.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog dialog = MaskUtil.showProgressDialog("打卡中...", a);
        // The returned dialog must be the one Robolectric last saw shown, so the helper both
        // builds and shows it.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        assertEquals("打卡中...", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    /** CustomProgressDialog: show with its message (hidden when empty), dimiss closes it. */
    @Test
    public void customProgressDialogShowAndDismiss() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The third argument sets cancelable, as the isCancelable checks after each show confirm.
        Dialog dialog = CustomProgressDialog.show(a, "同步中...", false, null);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        assertEquals("同步中...", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // dimiss takes no dialog, so it must close the one the last show opened.
        CustomProgressDialog.dimiss();
        assertFalse(dialog.isShowing());
        dialog = CustomProgressDialog.show(a, "", true, null);
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_message).getVisibility());
        assertTrue(shadowOf(dialog).isCancelable());
        CustomProgressDialog.dimiss();
        assertFalse(dialog.isShowing());
    }

    /** Base64Utils: a data:image/png;base64 captcha gives a bitmap of its size; no comma or bad Base64 gives null. */
    @Test
    public void base64CaptchaToBitmap() {
        // Uses the same 105 x 35 size and fill as the images SchoolServer.captcha draws.
        Bitmap captcha = Bitmap.createBitmap(105, 35, Bitmap.Config.ARGB_8888);
        captcha.eraseColor(Color.rgb(240, 244, 250));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        captcha.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the payload on one line with no line breaks.
        String payload = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        Bitmap bitmap = Base64Utils.stringToBitmap("data:image/png;base64," + payload);
        assertEquals(105, bitmap.getWidth());
        assertEquals(35, bitmap.getHeight());
        // (50, 17) lies inside the filled area, so after a lossless PNG round trip the pixel must
        // match the fill exactly.
        assertEquals(Color.rgb(240, 244, 250), bitmap.getPixel(50, 17));
        // The bare payload has no comma to split on, so it gives null. "*" is not valid Base64.
        assertNull(Base64Utils.stringToBitmap(payload));
        assertNull(Base64Utils.stringToBitmap("data:image/png;base64,*"));
    }

    /** DepthPageTransformer: off-screen pages hidden, the left page as is, the right page faded, held in place and shrunk. */
    @Test
    public void depthPageTransformer() {
        View page = new View(RuntimeEnvironment.getApplication());
        // A page 400 px wide, so a shift of a whole page width is 400.
        page.layout(0, 0, 400, 300);
        DepthPageTransformer transformer = new DepthPageTransformer();
        // Worked values at position 0.5: alpha is 1 - 0.5 = 0.5 and translationX is -(400 x 0.5) =
        // -200.
        transformer.transformPage(page, 0.5f);
        assertEquals(0.5f, page.getAlpha(), 0.001f);
        assertEquals(-200f, page.getTranslationX(), 0.001f);
        assertEquals(0.875f, page.getScaleX(), 0.001f);
        assertEquals(0.875f, page.getScaleY(), 0.001f);
        // Each pass first moves the page to 0.5. This shows that positions 0 and -0.5 reset alpha,
        // translation and scale rather than keeping the values from the last call.
        for (float position : new float[]{0f, -0.5f}) {
            transformer.transformPage(page, 0.5f);
            transformer.transformPage(page, position);
            assertEquals(1f, page.getAlpha(), 0.001f);
            assertEquals(0f, page.getTranslationX(), 0.001f);
            assertEquals(1f, page.getScaleX(), 0.001f);
            assertEquals(1f, page.getScaleY(), 0.001f);
        }
        // -1.5 and 1.5 are off screen. Before 1.5 the page is set back to 0, so alpha must drop
        // from 1 to 0.
        transformer.transformPage(page, -1.5f);
        assertEquals(0f, page.getAlpha(), 0.001f);
        transformer.transformPage(page, 0f);
        transformer.transformPage(page, 1.5f);
        assertEquals(0f, page.getAlpha(), 0.001f);
    }

    /** TiwenCircleProgressView: the dark arc runs clockwise from 12 o'clock over progress/max of the light ring. */
    @Test
    public void circleProgressArc() {
        Context ctx = RuntimeEnvironment.getApplication();
        // green2 is the colour the checks expect on the covered arc, and green1 the colour for the
        // rest of the ring.
        int done = ctx.getColor(R.color.green2);
        int rest = ctx.getColor(R.color.green1);
        TiwenCircleProgressView view = new TiwenCircleProgressView(ctx);
        view.setMax(100);
        view.setProgressAndText(70, "");
        Bitmap b = draw(view);
        // The view's centre is (150, 150), and the points tested are 120 px from it at 3, 6 and 9
        // o'clock. A clockwise arc from 12 o'clock reaches these at 25%, 50% and 75%, so with 70
        // of 100 the first two are covered and 9 o'clock is not.
        assertEquals(done, b.getPixel(270, 150));
        assertEquals(done, b.getPixel(150, 270));
        assertEquals(rest, b.getPixel(30, 150));
        // Max 200 turns 70 into 35%: 3 o'clock is still covered, but 6 o'clock is not.
        view.setMax(200);
        b = draw(view);
        assertEquals(done, b.getPixel(270, 150));
        assertEquals(rest, b.getPixel(150, 270));
    }

    private static Bitmap draw(View view) {
        // Exact 300 x 300 specs and a layout give the view its size before drawing. With native
        // graphics the canvas then writes real pixels into the bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }
}
