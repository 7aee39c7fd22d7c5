/*
 * Runs under Robolectric against the app's two SQLite helpers. It checks that each helper is one
 * shared instance, that rows written through the insert calls come back in the order these reads
 * promise, and that the delete calls remove only what they are given. The history table is used
 * through calls that take a table name, while the watch-device calls mostly use their own table
 * without one.
 */
package com.example.baoguangtiyu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.example.baoguangtiyu.model.WatchDeviceBean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Name of the history table that the key/value rows go to. It is passed by name to the generic
     * insert, select and delete calls.
     */
    private static final String HISTORY = "t_health_history_data";

    /** MySQLiteOpenHelperWatch: sleep records stored as MyActivity keeps them, queried newest first, deleted by id; the watch table's rows. */
    @Test
    public void watchDatabase() {
        Context ctx = RuntimeEnvironment.getApplication();
        MySQLiteOpenHelperWatch db = MySQLiteOpenHelperWatch.getInstance(ctx);
        // The second call must hand back the same object, so callers share one helper.
        assertSame(db, MySQLiteOpenHelperWatch.getInstance(ctx));
        // A fresh key per run keeps the filtered queries below to the three rows written here,
        // whatever else the table holds.
        String key = "test-" + System.nanoTime();
        for (String value : new String[]{"{\"deepSleepTotal\":150}", "{\"deepSleepTotal\":90}"}) {
            ContentValues values = new ContentValues();
            values.put("data_key", key);
            values.put("data_value", value);
            db.insertData(values, HISTORY);
        }
        Map<String, String> third = new HashMap<>();
        third.put("data_key", key);
        third.put("data_value", "{\"deepSleepTotal\":30}");
        // The third row goes in through the list-of-maps call, so both insert paths must feed the
        // same table.
        db.insertMapData(Arrays.<Map>asList(third), HISTORY);

        // Rows come back newest first: index 0 is the map row (30) and index 2 is the first
        // ContentValues row (150).
        List<Map> rows = db.selectDatasByOneSelect(HISTORY, "data_key", key);
        assertEquals(3, rows.size());
        assertEquals("{\"deepSleepTotal\":30}", rows.get(0).get("data_value"));
        assertEquals("{\"deepSleepTotal\":150}", rows.get(2).get("data_value"));
        // Ids come back as text. The larger id at index 0 confirms it was inserted last.
        assertTrue(Long.parseLong((String) rows.get(0).get("id")) > Long.parseLong((String) rows.get(2).get("id")));
        // selectFirstDataForMap gives the oldest match (150), not index 0 of the list above. With
        // no match it gives an empty map, not null.
        assertEquals("{\"deepSleepTotal\":150}", db.selectFirstDataForMap(HISTORY, "data_key", key).get("data_value"));
        assertTrue(db.selectFirstDataForMap(HISTORY, "data_key", key + "-none").isEmpty());
        // selectDataForMap2 takes a where clause with one bound argument and also returns the
        // oldest row.
        assertEquals(rows.get(2).get("id"), db.selectDataForMap2(HISTORY, "data_key=?", key).get("id"));

        // An empty id deletes nothing, so all three rows remain.
        db.cleanUpDataByID(HISTORY, "ID", "");
        assertEquals(3, db.selectDatasByOneSelect(HISTORY, "data_key", key).size());
        // Deleting by the newest row's id leaves two rows, and the 90 row becomes the newest.
        db.cleanUpDataByID(HISTORY, "ID", (String) rows.get(0).get("id"));
        rows = db.selectDatasByOneSelect(HISTORY, "data_key", key);
        assertEquals(2, rows.size());
        assertEquals("{\"deepSleepTotal\":90}", rows.get(0).get("data_value"));

        // cleanUpData empties the watch table, so isMoveToFirst reports no row and selectFirstData
        // gives null.
        db.cleanUpData();
        assertFalse(db.isMoveToFirst());
        assertNull(db.selectFirstData());
        // Two watches go in through the list insert, then a third through ContentValues using the
        // watchMac and watchName columns.
        db.insertData(Arrays.asList(new WatchDeviceBean("D3:4F:12:8A:6C:01", "E80"), new WatchDeviceBean("D3:4F:12:8A:6C:02", "E66")));
        ContentValues values = new ContentValues();
        values.put("watchMac", "D3:4F:12:8A:6C:03");
        values.put("watchName", "E90");
        db.insertData(values);
        assertTrue(db.isMoveToFirst());
        // selectDatas keeps insertion order here: index 1 is the second list item and index 2 is
        // the ContentValues row.
        List<WatchDeviceBean> watches = db.selectDatas();
        assertEquals(3, watches.size());
        assertEquals("D3:4F:12:8A:6C:02", watches.get(1).getWatchMac());
        assertEquals("E90", watches.get(2).getWatchName());
        assertEquals(3, db.selectDatas("t_watch_mobile").size());
        // Both first-row reads give the earliest insert, the E80 watch.
        assertEquals("E80", db.selectFirstData().getWatchName());
        assertEquals("D3:4F:12:8A:6C:01", db.selectLinkFirstData("t_watch_mobile").getWatchMac());
        // After a second clean the list call returns an empty list, not null.
        db.cleanUpData();
        assertFalse(db.isMoveToFirst());
        assertTrue(db.selectDatas().isEmpty());
    }

    /** DBHelper: the first context's single helper creates its table; addData stores each band MAC, check reads all rows. */
    @Test
    public void dbHelperStoresMacs() {
        // Both calls with the same application context must give one helper.
        DBHelper helper = DBHelper.getHelper(RuntimeEnvironment.getApplication());
        assertSame(helper, DBHelper.getHelper(RuntimeEnvironment.getApplication()));
        helper.addData("1", "D3:4F:12:8A:6C:01");
        helper.addData("2", "D3:4F:12:8A:6C:02");
        // check returns the rows in insertion order. The finally block closes the cursor even when
        // an assertion fails.
        Cursor cursor = helper.check();
        try {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("D3:4F:12:8A:6C:01", cursor.getString(cursor.getColumnIndex("mac")));
            cursor.moveToNext();
            assertEquals("D3:4F:12:8A:6C:02", cursor.getString(cursor.getColumnIndex("mac")));
        } finally {
            cursor.close();
        }
    }
}
