/*
 * Shows one day's body-temperature readings for the logged-in user. A worker thread posts the
 * selected date and a stored login token to the server, then turns each returned reading into a
 * chart point and a list row with a status band. A Runnable posted to the main thread then fills
 * the header, line chart and list. The previous and next labels move the selected date by one day
 * and fetch again. The date string, both result lists and the latest-reading fields are shared
 * between the worker thread and that Runnable.
 */
package com.example.baoguangtiyu.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.base.BaseActivity;
import com.example.baoguangtiyu.model.TiwenModel;
import com.example.baoguangtiyu.ui.TiwenCircleProgressView;
import com.example.baoguangtiyu.util.HttpUtils;
import com.example.baoguangtiyu.util.Server;
import com.example.baoguangtiyu.util.StringUtil;
import com.example.baoguangtiyu.util.TiwenAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTiwenActivity extends BaseActivity {

    private RelativeLayout image_back;
    private TextView txt_date_week;
    private TextView txt_previous;
    private TextView txt_next;
    private TextView txt_tiwen_status;
    private TextView txt_tiwen_num;
    private TextView home_txt;
    private ListView listView;
    private LineChart mLineChart;
    private TiwenAdapter tiwenAdapter;
    /**
     * Selected day in yyyy-MM-dd form, sent as "dt". It starts null, is set to the current date in
     * init, and is then moved by the previous and next handlers.
     */
    private String todayStr;
    /**
     * Weekday text from StringUtil.getWeekOfDate, shown after the date in the header.
     */
    private String todayWeakStr;
    private TiwenCircleProgressView circleView;
    private TextView home_kaoqin;
    /**
     * Set only from the last array element, and only when its temp is non-empty. The fetch never
     * clears these fields, so a day with no readings keeps the previous values.
     */
    private String new_tiwen_status;
    private String new_tiwen;
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Both lists are replaced by new ones at each fetch, filled on the worker thread, and read by
     * mUpdateResults.
     */
    private List<Entry> entries = new ArrayList<Entry>();
    private List<TiwenModel> tiwenModels = new ArrayList<TiwenModel>();
    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it run
     * on the UI thread.
     */
    final Handler cwjHandler = new Handler();

    private LineData data;
    private LineDataSet lineDataSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_tiwen);
        // init must come first: it gives todayStr a value before the fetch sends it.
        init();
        todayTiwenNum();
    }

    public void init() {
        image_back = findViewById(R.id.image_back);
        txt_tiwen_num = findViewById(R.id.txt_tiwen_num);
        txt_tiwen_status = findViewById(R.id.txt_tiwen_status);
        txt_date_week = findViewById(R.id.txt_date_week);
        txt_previous = findViewById(R.id.txt_previous);
        txt_next = findViewById(R.id.txt_next);
        mLineChart = findViewById(R.id.line_graphic);
        // On first creation todayStr is null, so it becomes the current date.
        if (StringUtil.isEmpty(todayStr)) {
            todayStr = df.format(new Date());
            try {
                // Parses the string back to a Date to get the weekday; on a ParseException
                // todayWeakStr stays unset.
                todayWeakStr = StringUtil.getWeekOfDate(df.parse(todayStr));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        circleView = findViewById(R.id.circleView);
        // Fixed at 70 out of 100 with empty text; the fetched readings never change it.
        circleView.setMax(100);
        circleView.setProgressAndText(70, "");

        // Both click handlers share sdf and cal. cal is reset from todayStr on each click, so its
        // earlier state does not matter.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar cal = Calendar.getInstance();
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doHomeClick(v);
            }
        });
        txt_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = null;
                try {
                    date = sdf.parse(todayStr);
                    cal.setTime(date);
                    // Calendar.add carries across month and year ends: the first day of a month
                    // minus one gives the last day of the month before.
                    cal.add(Calendar.DATE, -1);
                    todayStr = sdf.format(cal.getTime());
                    try {
                        todayWeakStr = StringUtil.getWeekOfDate(df.parse(todayStr));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse failure, and then fetches the unchanged date again.
                todayTiwenNum();
            }
        });
        txt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = null;
                try {
                    date = sdf.parse(todayStr);
                    cal.setTime(date);
                    // No upper bound is checked, so the date can move past today.
                    cal.add(Calendar.DATE, 1);
                    todayStr = sdf.format(cal.getTime());
                    try {
                        todayWeakStr = StringUtil.getWeekOfDate(df.parse(todayStr));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                todayTiwenNum();
            }
        });
    }


    /**
     * Starts HomeActivity on top of this one without finishing it.
     */
    public void doHomeClick(View v) {
        Intent intent = new Intent();
        intent.setClass(HomeTiwenActivity.this,HomeActivity.class);
        startActivity(intent);
    }

    public void todayTiwenNum() {
        // New lists each call, so a fetch never appends to the previous day's points or rows.
        entries = new ArrayList<Entry>();
        tiwenModels = new ArrayList<TiwenModel>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token comes from the "loginToken" preferences, and is an empty string if
                    // none is stored.
                    SharedPreferences sp_token = getSharedPreferences("loginToken", MODE_PRIVATE);
                    String token = sp_token.getString("token", "");
                    JSONObject jsonparam_temValue_bind = new JSONObject();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    jsonparam_temValue_bind.put("dt", todayStr);
                    // Runs on this worker thread, not the UI thread. The returned string is parsed
                    // as JSON below, so a non-JSON reply ends in the JSONException branch.
                    String result_bind = HttpUtils.post(Server.HOME_TEMP_NOW,jsonparam_temValue_bind,token);
                    System.out.println("================result_bind:" + result_bind);
                    JSONObject obj_getHealth = new JSONObject(result_bind);
                    // A missing "success" key throws JSONException and shows the generic failure
                    // toast.
                    boolean success_obj = obj_getHealth.getBoolean("success");
                    if (success_obj) {
                        JSONArray arr = obj_getHealth.getJSONArray("result");
                        if (arr != null && arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = (JSONObject) arr.get(i);
                                if (obj != null) {
                                    // For a date in the form yyyy-MM-dd HH:mm:ss, substring(11)
                                    // keeps just HH:mm:ss. A shorter string throws and ends in the
                                    // generic catch with no update posted.
                                    String dt = obj.getString("date");
                                    String temp = obj.getString("temp");
                                    if (StringUtil.isNotEmpty(temp)) {
                                        // A non-numeric temp throws NumberFormatException, which
                                        // the generic catch handles, so no update is posted.
                                        Float tempValue = Float.valueOf(temp);
                                        String hourStr = dt.substring(11);
                                        // The x value is the array index, so elements skipped for
                                        // an empty temp leave gaps on the x axis.
                                        entries.add(new Entry(i,Float.valueOf(temp)));
                                        TiwenModel tiwenModel = new TiwenModel();
                                        tiwenModel.setNum(temp);
                                        tiwenModel.setTimes(hourStr);

                                        // The bands are: below 35.0 is 异常, 35.0 up to but not
                                        // including 37.5 is 正常, 37.5 through 38.5 is 低烧, and above
                                        // 38.5 is 高烧. For example, 37.5 and 38.5 both give 低烧,
                                        // while 38.6 gives 高烧.
                                        if (35.0 > tempValue) {
                                            tiwenModel.setStatus("异常");
                                        }
                                        if (35.0 <= tempValue && tempValue < 37.5) {
                                            tiwenModel.setStatus("正常");
                                        }
                                        if (38.5 >= tempValue && tempValue >= 37.5) {
                                            tiwenModel.setStatus("低烧");
                                        }
                                        if (38.5 < tempValue) {
                                            tiwenModel.setStatus("高烧");
                                        }
                                        tiwenModels.add(tiwenModel);
                                        if(i == arr.length()-1){
                                            new_tiwen_status = tiwenModel.getStatus();
                                            new_tiwen = temp;
                                        }
                                    }
                                }
                            }
                        }
                        // Posted even when the array is empty; tiwenLine2 then adds a single zero
                        // point so the chart still has data.
                        cwjHandler.post(mUpdateResults);
                    } else {
                        // When success is false, only the server's message is shown; the chart,
                        // list and header are not refreshed.
                        String message = "" + obj_getHealth.get("message");
                        runOnUiThread(() -> Toast.makeText(HomeTiwenActivity.this, message, Toast.LENGTH_LONG).show());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Covers malformed JSON and missing keys such as "result", "date" or "temp".
                    runOnUiThread(() -> Toast.makeText(HomeTiwenActivity.this, "获取数据失败，请联系管理员", Toast.LENGTH_LONG).show());
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(HomeTiwenActivity.this, "获取数据失败，请联系管理员", Toast.LENGTH_LONG).show());
                }
            }
        }).start();
    }

    // Runs on the UI thread: shows the latest reading, refreshes the chart and the list
    final Runnable mUpdateResults = new Runnable() {
        @Override
        public void run() {
            txt_tiwen_status.setText(new_tiwen_status);
            if(StringUtil.isNotEmpty(new_tiwen)){
                txt_tiwen_num.setText(new_tiwen+"°");
            }
            // Header text is the date, two spaces, then the weekday.
            txt_date_week.setText(todayStr+"  "+todayWeakStr);
            // Restyles the chart and installs a fresh data set built on entries; the lines after
            // it read that set back from the chart.
            tiwenLine2();
            lineDataSet= (LineDataSet) mLineChart.getData().getDataSetByIndex(0);
            lineDataSet.setValues(entries);
            data = new LineData(lineDataSet);
            mLineChart.setData(data);
            // notifyDataChanged recomputes the data's bounds, notifyDataSetChanged recalculates
            // the chart, and invalidate redraws it.
            mLineChart.getData().notifyDataChanged();
            mLineChart.notifyDataSetChanged();
            mLineChart.invalidate();
            // The adapter wraps the tiwenModels list itself, through putData.
            tiwenAdapter = new TiwenAdapter(HomeTiwenActivity.this, R.layout.activity_home_tiwen_item, putData());
            listView = findViewById(R.id.tiwen_list);
            listView.setAdapter(tiwenAdapter);
            // Sets the list tall enough to show every row at once.
            setListViewHeightBasedOnChildren(listView);
        }
    };

    /**
     * Each row is inflated and measured with an unspecified size, then all heights are summed.
     * Dividers sit only between rows, so the count is minus one: three rows of 60 px with a 2 px
     * divider give 180 + 2 × 2 = 184 px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目
            // Passing null as convertView makes the adapter build a new row for each measurement.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Hides the borders, grid lines, axis lines, labels and description, and disables the right
     * axis, leaving only the line itself.
     */
    public void tiwenLine2() {
        mLineChart.setDrawBorders(false);
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisLineColor(getResources().getColor(R.color.transparent));
        mLineChart.getAxisLeft().setDrawAxisLine(false);
        mLineChart.getAxisRight().setDrawAxisLine(false);
        mLineChart.getXAxis().setDrawLabels(false);
        mLineChart.getDescription().setText("");
        YAxis rightAxis = mLineChart.getAxisRight();
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(true);

        mLineChart.getAxisRight().setEnabled(false);
        mLineChart.getAxisLeft().setDrawLabels(false);

        // A zero-valued point at x = 0 stands in when the day has no readings.
        if(entries.size()==0){
            entries.add(new Entry(0,Float.valueOf("0")));
        }

        // Builds the data set on the same entries list the worker filled, labelled "体温".
        lineDataSet = new LineDataSet(entries, "体温");
        data = new LineData(lineDataSet);
        mLineChart.setData(data);
    }

    /**
     * Returns the live list rather than a copy, so the adapter shows exactly what the last fetch
     * collected.
     */
    public List<TiwenModel> putData() {
        return tiwenModels;
    }

}
