/*
 * Robolectric test of MyWatchActivity: the bound band's state, connecting it, scanning for bands
 * and going back. bandJson adds one more band to the inherited band list, so the scan finds two.
 * open waits until the bound MAC and the expected status are shown.
 */
package com.example.baoguangtiyu.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.baoguangtiyu.AppTestSupport;
import com.example.baoguangtiyu.R;
import com.yucheng.ycbtsdk.YCBTClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyWatchActivityTest extends AppTestSupport {

    /**
     * Prepends a band with MAC C5:21:7B:40:9E:02, named E66, at rssi -70 to the inherited list.
     * The replace only matches when the list starts with exactly {"bands":[.
     */
    @Override
    protected String bandJson() {
        return super.bandJson().replace("{\"bands\":[", "{\"bands\":[{\"mac\":\"C5:21:7B:40:9E:02\",\"name\":\"E66\",\"rssi\":-70},");
    }

    private static MyWatchActivity open(final String status) throws Exception {
        final MyWatchActivity a = Robolectric.buildActivity(MyWatchActivity.class).setup().get();
        // Both the MAC and the status must show, because the status is filled in after the band is
        // found.
        waitUntil("the bound band " + status, () -> MAC.equals(text(a, R.id.watch_name)) && status.equals(text(a, R.id.watch_status)));
        return a;
    }

    /** The bound band shows its state, a tap connects it and the screen says so, a second tap says it is connected, a scan lists the bands in range, back opens the my page. */
    @Test
    public void bandManagement() throws Exception {
        login("20230101", "123456");
        MyWatchActivity a = open("未连接");
        click(a, R.id.watch_list_re);
        // Waits for the SDK's connect state to read 10 and for the same screen's status text to
        // change.
        waitUntil("the band connected, on the same screen", () -> YCBTClient.connectState() == 10 && "已连接".equals(text(a, R.id.watch_status)));
        click(a, R.id.watch_list_re);
        waitForToast("已连接，不需要重复连接");

        click(a, R.id.scan_watch_view);
        final ListView list = a.findViewById(R.id.scan_watch_list_view);
        waitUntil("two bands listed", () -> list.getAdapter().getCount() == 2);
        // The added band is listed first, ahead of the inherited E80.
        assertEquals("C5:21:7B:40:9E:02", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_device_mac)).getText().toString());
        assertEquals("E80", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_device_name)).getText().toString());
        shadowOf(list).performItemClick(1);

        click(a, R.id.wode_shebei_fanghui);
        assertEquals(MyActivity.class.getName(), waitForStart(a).getComponent().getClassName());
        ((ViewGroup) a.findViewById(R.id.wode_shebei_fanghui)).getChildAt(0).performClick();
        assertEquals(MyActivity.class.getName(), waitForStart(a).getComponent().getClassName());
    }
}
