/*
 * Shows a month calendar of daily clock-in results and the health figures recorded for a chosen
 * day, and lets the user submit a late clock-in. initView binds the views and sets up the header,
 * legend and tap handlers; initData then loads the current month's statuses on a worker thread and
 * paints them as calendar marks. Selecting a day reloads that month's marks, fetches the day's
 * figures into dataList and posts a message so the main-thread handler rebuilds the list adapter.
 * The selected date is kept in fields that the late clock-in request and the worker threads read,
 * so onCalendarSelect must run before doDakaClick has a date to send.
 */
package com.example.baoguangtiyu.sports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.home.HomeActivity;
import com.example.baoguangtiyu.my.MyActivity;
import com.example.baoguangtiyu.util.HttpUtils;
import com.example.baoguangtiyu.util.Server;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.haibin.calendarviewproject.Article;
import com.haibin.calendarviewproject.SportsAdapter;
import com.haibin.calendarviewproject.base.activity.BaseActivity;
import com.haibin.calendarviewproject.group.GroupItemDecoration;
import com.haibin.calendarviewproject.group.GroupRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for day selection and year changes; its View click callback has an
 * empty body, and taps are handled instead by anonymous listeners set in initView.
 */
public class CustomActivity extends BaseActivity implements
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener,
        View.OnClickListener {


    TextView mTextMonthDay;

    TextView mTextYear;

    TextView mTextLunar;

    TextView mTextCurrentDay;

    CalendarView mCalendarView;

    RelativeLayout mRelativeTool;

    CalendarLayout mCalendarLayout;

    GroupRecyclerView mRecyclerView;

    /**
     * Rows for the day-detail list. The worker thread in onCalendarSelect replaces it wholesale
     * and never adds to it in place; handler reads it when it rebuilds the adapter.
     */
    List<Article> dataList = new ArrayList<Article>();
    //月份日期
    private String dates = "";
    //查询数据日期
    private String dayStr = "";

    TextView remark_txt;

    RelativeLayout home_daka_re;

    RelativeLayout sheqv_re;

    private final int RIGHT=0;

    private final int LEFT=1;

    /**
     * Selected date as zero-padded year-month-day text, written by onCalendarSelect and sent as
     * "dt" by doDakaClick; null until onCalendarSelect first runs.
     */
    private String day;

    /**
     * 任务消息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Ignores msg.what and builds a fresh adapter from whatever list dataList holds at
            // that moment. This runs on the main thread because the handler was created there by
            // the no-argument constructor, which binds to the creating thread's Looper.
            mRecyclerView.setAdapter(new SportsAdapter(CustomActivity.this, dataList));
            mRecyclerView.notifyDataSetChanged();

        }
    };

    private Handler handlerHid = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hides the late clock-in panel. doDakaClick posts here from its worker because views
            // may only be touched on the thread that created them, which is where this handler
            // delivers.
            home_daka_re.setVisibility(View.GONE);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom;
    }

    @Override
    public void onClick(View v) {

    }

    private int mYear;
    /**
     * Launcher that starts this activity with an explicit Intent and no extras.
     */
    public static void show(Context context) {
        context.startActivity(new Intent(context, CustomActivity.class));
    }

    @Override
    protected void initView() {
        mTextMonthDay = (TextView) findViewById(R.id.tv_month_day);
        mTextYear = (TextView) findViewById(R.id.tv_year);
        mTextLunar = (TextView) findViewById(R.id.tv_lunar);
        mRelativeTool = (RelativeLayout) findViewById(R.id.rl_tool);
        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        mTextCurrentDay = (TextView) findViewById(R.id.tv_current_day);
        remark_txt = (TextView) findViewById(R.id.remark_txt);
        home_daka_re = (RelativeLayout) findViewById(R.id.home_daka_re);
        sheqv_re = (RelativeLayout) findViewById(R.id.sheqv_re);
        // Legend explaining the calendar symbols: ● not clocked in, ✔ clocked in and target met, ✘
        // clocked in but target missed.
        SpannableStringBuilder spannStr = new SpannableStringBuilder(
                "●：未打卡  ✔：已打卡已达标  ✘：已打卡未达标");

        //定义设置颜色的位置
        spannStr.setSpan(new ForegroundColorSpan(0xFFDF1356), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Offsets 0, 7 and 17 are where ●, ✔ and ✘ sit in the legend text. Each is a single UTF-16
        // char, so each span colours exactly one symbol with the colour its calendar mark uses.
        spannStr.setSpan(new ForegroundColorSpan(0xFF40DB25), 7, 8,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannStr.setSpan(new ForegroundColorSpan(0xFFE69138), 17, 18,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        remark_txt.setText(spannStr);
        mTextMonthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap only expands a collapsed calendar. A tap while it is expanded
                // opens the year picker at mYear and reduces the header to the bare year;
                // onCalendarSelect later reverts this.
                if (!mCalendarLayout.isExpand()) {
                    mCalendarLayout.expand();
                    return;
                }
                mCalendarView.showYearSelectLayout(mYear);
                mTextLunar.setVisibility(View.GONE);
                mTextYear.setVisibility(View.GONE);
                mTextMonthDay.setText(String.valueOf(mYear));
            }
        });
        findViewById(R.id.fl_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps the calendar back to today.
                mCalendarView.scrollToCurrent();
            }
        });
        sheqv_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry only shows a toast saying the feature is not open yet.
                Toast.makeText(CustomActivity.this,"功能暂未开放",Toast.LENGTH_LONG).show();
            }
        });
        // Assigned after the header listener that uses it is attached; this works because that
        // listener reads the field only when tapped.
        mCalendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnYearChangeListener(this);
        mTextYear.setText(String.valueOf(mCalendarView.getCurYear()));
        // mYear starts at the current year, so the year picker opens there before any date has
        // been selected.
        mYear = mCalendarView.getCurYear();
        // Unpadded numbers, so month 7 day 5 shows "7月5日", with "今日" (today) as the side label.
        mTextMonthDay.setText(mCalendarView.getCurMonth() + "月" + mCalendarView.getCurDay() + "日");
        mTextLunar.setText("今日");
        mTextCurrentDay.setText(String.valueOf(mCalendarView.getCurDay()));
    }
    @Override
    protected void initData() {
        // Reads mCalendarView, so it relies on initView having already run.
        int year = mCalendarView.getCurYear();
        int month = mCalendarView.getCurMonth();

        dates = year + "-";
        // Builds the "mt" month key as the year, a hyphen and a two-digit month: month 7 appends
        // "07", month 11 appends "11".
        if (month < 10) {
            dates += "0" + month;
        } else {
            dates += month;
        }


        // The token is read on the calling thread and captured by the worker. It is sent both in
        // the JSON body and as HttpUtils.post's third argument.
        SharedPreferences sp = getSharedPreferences("loginToken", Activity.MODE_PRIVATE);
        String token = sp.getString("token", "");
        // Network work runs off the main thread; results reach views only through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONObject parama = new JSONObject();
                try {
                    parama.put("X-Access-Token", token);
                    parama.put("mt", dates);



                    String resultStr = HttpUtils.post(Server.HTTP_DATABYMONTH, parama, token);
                    System.out.println("resultStr:" + resultStr);

                    // A parse failure or missing key throws into the catch, which only prints the
                    // trace, so no marks and no toast appear.
                    JSONObject json = new JSONObject(resultStr);

                    //返回成功
                    if (json.getBoolean("success")) {
                        JSONObject jsonResult = json.getJSONObject("result");

                        JSONArray list = jsonResult.getJSONArray("list");


                        // Keyed by each Calendar's toString(); a later entry whose key matches an
                        // earlier one replaces it.
                        Map<String, Calendar> map = new HashMap<>();

                        if (list != null && list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject tmpJson = list.getJSONObject(i);
                                String queryDate = tmpJson.getString("queryDate");
                                Integer status = tmpJson.getInt("status");

                                // This local array shadows the dates field. queryDate is split on
                                // hyphens, so "…-07-05" yields month 7 and day 5 after
                                // Integer.valueOf drops the leading zeros.
                                String[] dates = queryDate.split("-");
                                int year = Integer.valueOf(dates[0]);
                                int month = Integer.valueOf(dates[1]);
                                int day = Integer.valueOf(dates[2]);

                                //0: 未打卡
                                if (status == 0) {
                                    // Each status gets the colour and symbol of its legend entry
                                    // (0 ●, 1 ✔, 2 ✘); any other status adds no mark.
                                    map.put(getSchemeCalendar(year, month, day, 0xFFDF1356, "●").toString(),
                                            getSchemeCalendar(year, month, day, 0xFFDF1356, "●"));
                                }
                                //1: 已打卡已达标
                                if (status == 1) {
                                    map.put(getSchemeCalendar(year, month, day, 0xFF40DB25, "✔").toString(),
                                            getSchemeCalendar(year, month, day, 0xFF40DB25, "✔"));

                                }
                                //2: 已打卡未达标
                                if (status == 2) {
                                    map.put(getSchemeCalendar(year, month, day, 0xFFE69138, "✘").toString(),
                                            getSchemeCalendar(year, month, day, 0xFFE69138, "✘"));

                                }
                                // The UI thread gets a copy, so later iterations can keep adding
                                // to map. Each iteration posts a larger snapshot and the last
                                // carries every mark. An empty list posts nothing and leaves the
                                // existing marks in place.
                                Map<String, Calendar> marks = new HashMap<>(map);
                                runOnUiThread(() -> mCalendarView.setSchemeDate(marks));
                            }
                        }

                    } else {//返回失败
                        // A response with success false only shows a connection-failure toast.
                        runOnUiThread(() -> Toast.makeText(CustomActivity.this, "连接服务器失败，请联系客服！", Toast.LENGTH_LONG).show());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();


        // The list starts with one placeholder row, "暂无数据" (no data). This runs on the main thread
        // right after the worker starts, without waiting for it.
        List<Article> tmpList = new ArrayList<Article>();
        Article mArticle = new Article();
        mArticle.setContent("暂无数据");
        tmpList.add(mArticle);
        mRecyclerView = (GroupRecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new GroupItemDecoration());
        mRecyclerView.setAdapter(new SportsAdapter(this, tmpList));
        mRecyclerView.notifyDataSetChanged();

    }

    /**
     * Builds a marker-only Calendar for one day: the scheme text is the symbol drawn, and the
     * colour applies to that day alone.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        return calendar;
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // Restores the year and lunar labels that the year picker hid.
        mTextLunar.setVisibility(View.VISIBLE);
        mTextYear.setVisibility(View.VISIBLE);
        mTextMonthDay.setText(calendar.getMonth() + "月" + calendar.getDay() + "日");
        mTextYear.setText(String.valueOf(calendar.getYear()));
        mTextLunar.setText(calendar.getLunar());
        mYear = calendar.getYear();

        int month = calendar.getMonth();
        int dayInt = calendar.getDay();

        // Writes the day field, which doDakaClick later sends, before the local int day declared
        // below shadows it. Month 7 day 5 yields the year followed by "-07-05".
        day = mYear + "-";
        if (month < 10) {
            day += "0" + month;
        } else {
            day += month;
        }
        if (dayInt < 10) {
            day += "-0" + dayInt;
        } else {
            day += "-" + dayInt;
        }

        Log.e("onDateSelected", "  -- " + calendar.getYear() +
                "  --  " + calendar.getMonth() +
                "  -- " + calendar.getDay() + "  --  " + isClick + "  --   " + calendar.getScheme());
        // The late clock-in panel appears only for days marked "●" (status 0); unmarked days and
        // already-clocked days hide it.
        if ("●".equals(calendar.getScheme())) {
            home_daka_re.setVisibility(View.VISIBLE);
        } else {
            home_daka_re.setVisibility(View.GONE);
        }

        int year = calendar.getYear();
        int month1 = calendar.getMonth();
        int day = calendar.getDay();

        //月份
        dates = year + "-";
        if (month1 < 10) {
            dates += "0" + month1;
        } else {
            dates += month1;
        }
        // dayStr extends the month key with the padded day, giving the same text as the day field.
        dayStr = dates;
        if (day < 10) {
            dayStr += "-0" + day;
        } else {
            dayStr += "-" + day;
        }


        SharedPreferences sp = getSharedPreferences("loginToken", Activity.MODE_PRIVATE);
        String token = sp.getString("token", "");
        // The worker sends two requests in order: the month's statuses, then the day's detail
        // using the same parameter object plus "dt".
        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONObject parama = new JSONObject();
                try {
                    parama.put("X-Access-Token", token);
                    // The worker reads the dates field when this line executes, not when the
                    // thread is started.
                    parama.put("mt", dates);



                    String resultStr = HttpUtils.post(Server.HTTP_DATABYMONTH, parama, token);
                    System.out.println("resultStr:" + resultStr);

                    JSONObject json = new JSONObject(resultStr);

                    //返回成功
                    if (json.getBoolean("success")) {
                        JSONObject jsonResult = json.getJSONObject("result");

                        JSONArray list = jsonResult.getJSONArray("list");


                        Map<String, Calendar> map = new HashMap<>();

                        if (list != null && list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject tmpJson = list.getJSONObject(i);
                                String queryDate = tmpJson.getString("queryDate");
                                Integer status = tmpJson.getInt("status");

                                String[] dates = queryDate.split("-");
                                int year = Integer.valueOf(dates[0]);
                                int month = Integer.valueOf(dates[1]);
                                int day = Integer.valueOf(dates[2]);

                                //0: 未打卡
                                if (status == 0) {
                                    map.put(getSchemeCalendar(year, month, day, 0xFFDF1356, "●").toString(),
                                            getSchemeCalendar(year, month, day, 0xFFDF1356, "●"));
                                }
                                //1: 已打卡已达标
                                if (status == 1) {
                                    map.put(getSchemeCalendar(year, month, day, 0xFF40DB25, "✔").toString(),
                                            getSchemeCalendar(year, month, day, 0xFF40DB25, "✔"));

                                }
                                //2: 已打卡未达标
                                if (status == 2) {
                                    map.put(getSchemeCalendar(year, month, day, 0xFFE69138, "✘").toString(),
                                            getSchemeCalendar(year, month, day, 0xFFE69138, "✘"));

                                }
                                Map<String, Calendar> marks = new HashMap<>(map);
                                runOnUiThread(() -> mCalendarView.setSchemeDate(marks));
                            }
                        }


                    } else {//返回失败

                        runOnUiThread(() -> Toast.makeText(CustomActivity.this, "连接服务器失败，请联系客服！", Toast.LENGTH_LONG).show());
                    }


                    // dataList is reset to the placeholder before the day request, so an
                    // unsuccessful day lookup shows "no data" rather than the previous day's
                    // figures.
                    List<Article> tmpList = new ArrayList<Article>();
                    Article mArticle = new Article();
                    mArticle.setContent("暂无数据");
                    tmpList.add(mArticle);
                    dataList = tmpList;

                    // Because parama is reused, the day request also carries "mt" and the token.
                    parama.put("dt", dayStr);


                    String resultDayStr = HttpUtils.post(Server.HTTP_DATABYDATE, parama, token);

                    System.out.println("resultDayStr:" + resultDayStr);

                    JSONObject dayJson = new JSONObject(resultDayStr);

                    //返回成功
                    if (dayJson.getBoolean("success")) {

                        JSONObject result = dayJson.getJSONObject("result");

                        String totalStep = result.getString("step");//总步数
                        String distance = result.getString("distance");//距离
                        String calorie = result.getString("calorie");//卡路里
                        String dbp = result.getString("dbp");//舒张压(低压)
                        String sdp = result.getString("sdp");//收缩压（高压）
                        String htempStr = result.getString("htemp");//最高体温
                        String stempStr = result.getString("stemp");//最低体温
                        String hhrStr = result.getString("hhr");//最高心率
                        String shrStr = result.getString("shr");//最低心率
                        // Only sleepLen is read as a number; the other figures stay as strings and
                        // are shown unformatted.
                        Integer sleepLen = result.getInt("sleepLen");//睡眠时长
                        String clockTime = result.getString("clockTime");//打卡时间
                        String orStr = result.getString("or");//血氧


                        // The list is rebuilt as seven rows in fixed order: steps, calories and
                        // distance; heart rate; temperature; blood pressure; sleep; blood oxygen;
                        // clock-in time.
                        List<Article> tmpList1 = new ArrayList<Article>();
                        Article mArticle1 = new Article();
                        mArticle1.setContent("步数：" + totalStep + "\n卡路里：" + calorie + "\n距离：" + distance + "米");
                        tmpList1.add(mArticle1);


                        Article mArticle2 = new Article();
                        mArticle2.setContent("心率（最高）：" + hhrStr + "\n心率（最低）:" + shrStr);
                        tmpList1.add(mArticle2);

                        Article mArticle3 = new Article();
                        mArticle3.setContent("体温（最高）：" + htempStr + "\n体温（最低）：" + stempStr);
                        tmpList1.add(mArticle3);

                        Article mArticle4 = new Article();
                        // Shown as sdp over dbp, i.e. systolic over diastolic per the field notes
                        // above.
                        mArticle4.setContent("血压：" + sdp + "/" + dbp);
                        tmpList1.add(mArticle4);

                        Article mArticle5 = new Article();
                        // Integer division truncates, so 3650 shows "60分钟"; zero or negative shows
                        // 0.
                        if (sleepLen > 0) {
                            mArticle5.setContent("睡眠时长：" + (sleepLen / 60) + "分钟");
                        } else {
                            mArticle5.setContent("睡眠时长：" + 0 + "分钟");
                        }

                        tmpList1.add(mArticle5);

                        Article mArticle6 = new Article();
                        mArticle6.setContent("血氧：" + orStr + "%");
                        tmpList1.add(mArticle6);

                        Article mArticle7 = new Article();
                        mArticle7.setContent("打卡时间：" + clockTime);
                        tmpList1.add(mArticle7);
                        dataList = tmpList1;

                    }
                    // Sent whether or not the day lookup succeeded, so the list refreshes once
                    // both requests return. An exception skips it, and the list stays as it was.
                    Message m = new Message();//发送任务消息
                    m.what = 1;
                    handler.sendMessage(m);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();


    }

    @Override
    public void onYearChange(int year) {
        // While the year picker is open, the header shows the year being browsed instead of month
        // and day.
        mTextMonthDay.setText(String.valueOf(year));
    }
    public void doWodeClick(View v) {
        // Starts MyActivity without finishing this one, so this screen stays on the back stack.
        Intent intent = new Intent();
        intent.setClass(this, MyActivity.class);
        startActivity(intent);
    }
    public void doHomeClick(View v) {
        // Starts HomeActivity without finishing this one.
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
    }
    public void doDakaClick(View v) {
        // Submits a late clock-in for the date in day, set by the last onCalendarSelect. Success
        // hides the panel through handlerHid and shows a success toast; otherwise a failure toast
        // appears, and exceptions are only printed.
        SharedPreferences sp = getSharedPreferences("loginToken", Activity.MODE_PRIVATE);
        String token = sp.getString("token", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject parama = new JSONObject();
                try {
                    parama.put("X-Access-Token", token);
                    parama.put("dt", day);
                    String resultStr = HttpUtils.post(Server.HTTP_REDAKA, parama, token);
                    System.out.println("resultStr:" + resultStr);
                    JSONObject json = new JSONObject(resultStr);
                    //返回成功
                    if (json.getBoolean("success")) {
                        Message message = new Message();
                        // handlerHid ignores what, so LEFT has no effect on the outcome.
                        message.what=LEFT;
                        handlerHid.sendMessage(message);
                        // The calendar marks are not refreshed here, so the day keeps its ● until
                        // onCalendarSelect reloads the month.
                        runOnUiThread(() -> Toast.makeText(CustomActivity.this, "补打卡成功！", Toast.LENGTH_LONG).show());
                    } else {//返回失败
                        runOnUiThread(() -> Toast.makeText(CustomActivity.this, "补打卡失败，请联系客服！", Toast.LENGTH_LONG).show());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


}
