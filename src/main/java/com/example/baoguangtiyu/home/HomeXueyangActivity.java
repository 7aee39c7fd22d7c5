/*
 * Shows one day's blood-oxygen readings for the logged-in user as a latest value, a line chart and
 * a list. The selected day is kept in todayStr, starting at today and moved one day at a time by
 * the previous and next buttons. Each change calls todayXueyangNum, which posts the day to the
 * server on a background thread and rebuilds entries and tiwenModels from the reply. It then posts
 * mUpdateResults to the UI thread, which fills the text views, redraws the chart through
 * xueyangLine2 and rebinds the list from putData.
 */
package com.example.baoguangtiyu.home;

import android.content.Context;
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
import com.example.baoguangtiyu.util.XueyangAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeXueyangActivity extends BaseActivity {
    private RelativeLayout image_back;
    /**
     * Selected day as "yyyy-MM-dd"; it is sent as the request's "dt" value and shown in the
     * header.
     */
    private String todayStr;
    private TextView txt_date_week;
    private TextView txt_tiwen_num;
    private TextView txt_tiwen_status;
    private TextView txt_previous;
    private TextView txt_next;
    private TiwenCircleProgressView circleView;
    private TextView home_kaoqin;
    private LineDataSet lineDataSet;
    private XueyangAdapter xueyangAdapter;
    private ListView listView;
    private TextView home_txt;
    private LineData data;
    private LineChart mLineChart;

    /**
     * Both parses and formats todayStr, so the week label always agrees with the date sent to the
     * server.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    private String todayWeakStr;
    /**
     * Reading and status of the day's last record, written by the background thread and read by
     * mUpdateResults.
     */
    private String new_tiwen;
    private String new_tiwen_status;
    /**
     * Chart points and list rows for the selected day; todayXueyangNum replaces both lists with
     * new ones before each fetch.
     */
    private List<Entry> entries = new ArrayList<>();
    private List<TiwenModel> tiwenModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_xueyang);
        // Views must be bound and todayStr set before the first fetch, since the request and the
        // UI update both read them.
        this.init();

        this.todayXueyangNum();
    }

    public void init() {
        this.image_back = findViewById(R.id.image_back);
        this.txt_tiwen_num = findViewById(R.id.txt_tiwen_num);
        this.txt_tiwen_status = findViewById(R.id.txt_tiwen_status);
        this.txt_date_week = findViewById(R.id.txt_date_week);
        this.txt_previous = findViewById(R.id.txt_previous);
        this.txt_next = findViewById(R.id.txt_next);
        this.mLineChart = findViewById(R.id.line_graphic);

        // Only fills in today when no day is set yet, so a day already chosen is kept.
        if (StringUtil.isEmpty(todayStr)) {
            todayStr = df.format(new Date());
            try {
                todayWeakStr = StringUtil.getWeekOfDate(df.parse(todayStr));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        circleView = findViewById(R.id.circleView);
        circleView.setMax(100);
        // The ring's value is fixed here and is not changed by the fetched readings.
        circleView.setProgressAndText(70, "");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // A single Calendar is shared by both buttons; each click resets it from todayStr before
        // shifting, so earlier clicks leave nothing behind.
        final java.util.Calendar cal = java.util.Calendar.getInstance();

        this.image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doHomeClick(v);
            }
        });


        this.txt_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {


                    // Moves back one calendar day through Calendar.add, which also handles month
                    // and year boundaries, e.g. "2020-03-01" becomes "2020-02-29".
                    Date parse = sdf.parse(todayStr);
                    cal.setTime(parse);
                    cal.add(java.util.Calendar.DATE, -1);
                    todayStr = sdf.format(cal.getTime());

                    try {
                        todayWeakStr = StringUtil.getWeekOfDate(df.parse(todayStr));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Refetches even if parsing failed, in which case the same day is loaded again.
                todayXueyangNum();
            }
        });
        this.txt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Date parse = sdf.parse(todayStr);
                    cal.setTime(parse);

                    cal.add(java.util.Calendar.DATE, 1);
                    todayStr = sdf.format(cal.getTime());
                    try {
                        todayWeakStr = StringUtil.getWeekOfDate(df.parse(todayStr));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                todayXueyangNum();
            }
        });


    }

    public void doHomeClick(View view) {
        // Opens the home screen with a fresh intent; this activity is not finished here.
        Intent intent = new Intent();
        intent.setClass(HomeXueyangActivity.this, HomeActivity.class);
        startActivity(intent);
    }

    /**
     * Resets the lists on the calling thread, then does the network work off the UI thread. Any
     * failure, including a missing field, a non-numeric reading or a short date string, ends in
     * the generic toast and does not post a UI update.
     */
    public void todayXueyangNum() {
        entries = new ArrayList<>();
        tiwenModels = new ArrayList<>();
        new Thread(new Runnable() {
            public void run() {
                try {

                    //按所选日期获取血氧数据
                    SharedPreferences sp = getSharedPreferences("loginToken", Context.MODE_PRIVATE); //私有数据
                    // The token from the login preferences is passed to HttpUtils.post with the
                    // request; it is an empty string if none is stored.
                    String token = sp.getString("token", "");

                    JSONObject params = new JSONObject();
                    SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd");

                    params.put("dt", todayStr);
                    String url = Server.HOME_OR_NOW;
                    String result = HttpUtils.post(url, params, token);
                    System.out.println("================result_bind:" + result);
                    JSONObject resultObj = new JSONObject(result);
                    // The result array is read only when "success" is true; otherwise the server's
                    // "message" is shown as a toast.
                    if (resultObj.getBoolean("success")) {
                        JSONArray jsonArray = resultObj.getJSONArray("result");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = (JSONObject) jsonArray.get(i);
                                if (obj != null) {
                                    String date = obj.getString("date");
                                    String or = obj.getString("or");
                                    // Records with an empty "or" are skipped. The point's x value
                                    // is still the array index i, so a skipped record leaves a gap
                                    // on the chart's x axis.
                                    if (StringUtil.isNotEmpty(or)) {
                                        Integer number = Integer.valueOf(or);
                                        // Keeps everything after the first 11 characters of
                                        // "date", e.g. "HH:mm:ss" from a "yyyy-MM-dd HH:mm:ss"
                                        // value. A shorter string throws and ends in the failure
                                        // toast.
                                        String times = date.substring(11);
                                        Entry entry = new Entry(i, Integer.valueOf(number));
                                        entries.add(entry);


                                        TiwenModel tiwenModel = new TiwenModel();
                                        tiwenModel.setNum(or);
                                        tiwenModel.setTimes(times);
                                        // Readings are sorted into three ranges: under 95 is low,
                                        // 95 to 100 inclusive is normal, over 100 is high. For
                                        // example, 94 is low, 97 is normal and 101 is high.
                                        if (95 > number) {
                                            tiwenModel.setStatus("过低");
                                        }
                                        if (95 <= number && number <= 100) {
                                            tiwenModel.setStatus("正常");
                                        }
                                        if (100 < number) {
                                            tiwenModel.setStatus("过高");

                                        }
                                        tiwenModels.add(tiwenModel);
                                        //如果是最后一条记录则更新 新的状态
                                        if (i == jsonArray.length() - 1) {
                                            new_tiwen_status = tiwenModel.getStatus();
                                            new_tiwen = or;
                                        }
                                    }
                                }
                            }

                        }
                        // Posted only after the loop finishes, so the UI reads fully built lists.
                        cwjHandler.post(mUpdateResults);
                    } else {
                        String message = resultObj.get("message") + "";
                        runOnUiThread(() -> Toast.makeText(HomeXueyangActivity.this, message, Toast.LENGTH_LONG).show());
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(HomeXueyangActivity.this, "获取数据失败，请联系管理员", Toast.LENGTH_LONG).show());
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(HomeXueyangActivity.this, "获取数据失败，请联系管理员", Toast.LENGTH_LONG).show());
                }
            }
        }).start();
    }


    /**
     * Created while the activity is constructed on the main thread, so the runnable it posts runs
     * on the UI thread, where view updates are allowed.
     */
    final Handler cwjHandler = new Handler();
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            //血氧状态
            txt_tiwen_status.setText(new_tiwen_status);
            //血氧数据
            if (StringUtil.isNotEmpty(new_tiwen)) {
                // The number is shown as a percentage only when a latest reading exists; the
                // status line is set even when it is null.
                txt_tiwen_num.setText(new_tiwen + "%");
            }
            //日期
            txt_date_week.setText(todayStr + "  " + todayWeakStr);

            //血氧图表
            xueyangLine2();

            // xueyangLine2 has just installed a data set built from entries. This step takes it
            // back, sets the same entries again and wraps it in new LineData before notifying the
            // chart and redrawing it.
            lineDataSet = (LineDataSet) mLineChart.getData().getDataSetByIndex(0);
            lineDataSet.setValues(entries);
            data = new LineData(lineDataSet);
            mLineChart.setData(data);
            //刷新
            mLineChart.getData().notifyDataChanged();
            mLineChart.notifyDataSetChanged();
            mLineChart.invalidate();

            // A new adapter is built each time over the live tiwenModels list returned by putData.
            xueyangAdapter = new XueyangAdapter(HomeXueyangActivity.this, R.layout.activity_home_tiwen_item, putData());
            listView = (ListView) findViewById(R.id.tiwen_list);
            listView.setAdapter(xueyangAdapter);
            // The list's height is set to fit all rows, so every reading shows without the list
            // scrolling on its own.
            setListViewHeightBasedOnChildren(listView);
        }
    };


    /**
     * 按所有子项的总高度设置ListView的高度
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is created and measured with unspecified size (measure(0, 0)), so its
            // natural height is used.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, three rows of 60px with a 2px
        // divider give 180 + 2 × 2 = 184px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


    /**
     * Hides the borders, axis lines, labels and right axis, then sets a new single data set
     * labeled "血氧" built from entries.
     */
    public void xueyangLine2() {
        //不绘制边框
        mLineChart.setDrawBorders(false);
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); //设置x轴显示位置
        xAxis.setDrawGridLines(false);   //设置如果显示横轴坐标，是否显示出对应轴上的点的网格线
        xAxis.setDrawAxisLine(false);   //不显示x轴
        xAxis.setAxisLineColor(getResources().getColor(R.color.transparent));//轴线颜色
        mLineChart.getAxisLeft().setDrawAxisLine(false);//不显示左Y轴线
        mLineChart.getAxisRight().setDrawAxisLine(false);
        mLineChart.getXAxis().setDrawLabels(false);
        mLineChart.getDescription().setText("");
        //右Y轴设置
        YAxis yAxis = mLineChart.getAxisRight();
        yAxis.setDrawLabels(false);   //设置是否绘制标签
        yAxis.setDrawAxisLine(false);   //设置是否绘制Y轴线
        yAxis.setDrawGridLines(false);  //设置如果显示横轴坐标，是否显示出对应轴上的点的网格线
        yAxis.setDrawZeroLine(true);

        mLineChart.getAxisRight().setEnabled(false);
        mLineChart.getAxisLeft().setDrawLabels(false);

        // With no readings, a point at (0, 0) is added so the chart still has data. That point
        // also goes into entries, which mUpdateResults then reuses.
        if (entries.size() == 0) {
            Entry entry = new Entry(0, 0);
            entries.add(entry);
        }
        lineDataSet = new LineDataSet(entries, "血氧");

        // Point labels are shown as whole numbers with grouping, e.g. 97.0 becomes "97" and 1234.0
        // becomes "1,234".
        final DecimalFormat mFormat = new DecimalFormat("###,##0");
        lineDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                            ViewPortHandler viewPortHandler) {
                return mFormat.format(value);

            }
        });
        data = new LineData(lineDataSet);
        mLineChart.setData(data);
    }


    public List<TiwenModel> putData() {
        // Returns the field itself, not a copy, so the adapter shares the list that the next fetch
        // replaces.
        return this.tiwenModels;
    }
}
