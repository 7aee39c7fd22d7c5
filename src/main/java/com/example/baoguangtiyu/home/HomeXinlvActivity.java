/*
 * Shows one day's heart-rate readings for the logged-in user as a headline value with a status
 * word, a line chart and a list of timed readings. onCreate binds the views, picks the current
 * date and calls todayXinlvNum, which posts the selected day and the saved token to the server on
 * a worker thread. The worker fills entries and tiwenModels and then posts mUpdateResults to
 * cwjHandler, which redraws the chart and rebuilds the list on the main thread. The previous and
 * next buttons move todayStr by one day and fetch again, so todayStr, the two lists and the
 * latest-reading fields are written by the worker and read by the UI runnable.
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
import com.example.baoguangtiyu.util.XinlvAdapter;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeXinlvActivity extends BaseActivity {
    private TextView txt_tiwen_num,txt_tiwen_status,txt_date_week,txt_previous,txt_next;
    private RelativeLayout image_back;
    private XinlvAdapter xinlvAdapter;
    private TiwenCircleProgressView circleView;
    private ListView listView;
	private LineChart mLineChart;
	private LineData data;
	private LineDataSet lineDataSet;

	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Selected day in yyyy-MM-dd form; it is sent as "dt" and shown with todayWeakStr as the date
	 * label.
	 */
	private String todayStr;
	private String todayWeakStr;
	/**
	 * Set only when the last array element has a non-empty hr, so otherwise these keep the values
	 * from an earlier fetch.
	 */
	private String new_tiwen;
	private String new_tiwen_status;
	private TextView home_txt,home_kaoqin;
    /**
     * Chart points: x is the element's index in the server array and y is the heart rate.
     */
    private List<Entry> entries  = new ArrayList<Entry>();
    private List<TiwenModel> tiwenModels = new ArrayList<TiwenModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_xinlv);
		init();
		todayXinlvNum();
	}

	public void init() {
		image_back = (RelativeLayout) findViewById(R.id.image_back);
		txt_tiwen_num = (TextView) findViewById(R.id.txt_tiwen_num);
		txt_tiwen_status = (TextView) findViewById(R.id.txt_tiwen_status);
		txt_date_week = (TextView) findViewById(R.id.txt_date_week);
		txt_previous = (TextView) findViewById(R.id.txt_previous);
		txt_next = (TextView) findViewById(R.id.txt_next);
		mLineChart = (LineChart) findViewById(R.id.line_graphic);
		// todayStr is empty only on the first call, so later calls keep the day the user moved to;
		// if parsing fails, todayWeakStr stays null.
		if (StringUtil.isEmpty(todayStr)){
			todayStr = df.format(new Date());
			try {
				todayWeakStr = StringUtil.getWeekOfDate(df.parse(todayStr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		circleView = (TiwenCircleProgressView) findViewById(R.id.circleView);
		// The ring always shows 70 out of 100 with no text, whatever the fetched data.
		circleView.setMax(100);
		circleView.setProgressAndText(70,"");
		// Shared by both arrow listeners; each click first resets cal from todayStr, so state left
		// from an earlier click has no effect.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		final Calendar cal = Calendar.getInstance();
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doHomeClick(view);
			}
		});
		txt_previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 try {
					 Date date=sdf.parse(todayStr);//初始日期
					 cal.setTime(date);
					 // Calendar.add carries into the month and year, so stepping back from the
					 // first of a month lands on the last day of the month before.
					 cal.add(Calendar.DAY_OF_MONTH, -1);// 日期减1
					 todayStr = sdf.format(cal.getTime());
					 try {
						 todayWeakStr = StringUtil.getWeekOfDate(df.parse(todayStr));
					 } catch (ParseException e) {
						 e.printStackTrace();
					 }
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Refetches with the shifted todayStr and replaces the chart and the list.
				todayXinlvNum();
			}
		});
		txt_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Date date=sdf.parse(todayStr);//初始日期
					cal.setTime(date);
					cal.add(Calendar.DAY_OF_MONTH, +1);// 日期加1
					todayStr = sdf.format(cal.getTime());
					try {
						todayWeakStr = StringUtil.getWeekOfDate(df.parse(todayStr));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				todayXinlvNum();
			}
		});
	}

	/**
	 * Starts HomeActivity without finishing this one, so this screen stays on the back stack.
	 */
	public void doHomeClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		startActivity(intent);
	}



	public void todayXinlvNum() {
		// Fresh lists are assigned before the thread starts, so points from the day shown before
		// are not merged into the new day.
		entries = new ArrayList<Entry>();
		tiwenModels = new ArrayList<TiwenModel>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Falls back to an empty token when none has been saved.
					SharedPreferences sp = getSharedPreferences("loginToken", Context.MODE_PRIVATE);
					String token = sp.getString("token", "");
					JSONObject param = new JSONObject();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					param.put("dt", todayStr);
					String result_bind =
							HttpUtils.post(Server.HOME_HR_NOW, param, token);

					System.out.println("================result_bind:" + result_bind);
					JSONObject jsonObject_bind = new JSONObject(result_bind);
					// A missing "success" key throws JSONException, which ends in the failure
					// toast.
					if (jsonObject_bind.getBoolean("success")) {
						JSONArray jsonArray = jsonObject_bind.getJSONArray("result");
						if (jsonArray != null && jsonArray.length() > 0) {
							for(int i=0;i<jsonArray.length();i++){
								JSONObject obj = (JSONObject) jsonArray.get(i);
								if(null ==obj){
									continue;
								}
								String date = obj.getString("date");
								String hr = obj.getString("hr");
								if (StringUtil.isNotEmpty(hr)) {
									// A non-numeric hr throws NumberFormatException, which the
									// generic catch turns into the same toast.
									Integer xinlvInt = Integer.valueOf(hr);
									// Keeps everything from index 11 on, so a "yyyy-MM-dd
									// HH:mm:ss" value becomes "HH:mm:ss"; a shorter string throws
									// and is caught below.
									String times = date.substring(11);
									// x comes from i, so skipped elements leave gaps on the x axis
									// instead of shifting later points.
									entries.add(new Entry(i,xinlvInt));
									TiwenModel tiwenModel = new TiwenModel();
									tiwenModel.setNum(hr);
									tiwenModel.setTimes(times);
									// The three ranges do not overlap, so exactly one status is
									// set: below 50, 50 to 99, or 100 and above (hr "100" gives
									// 偏快).
									if (50 > xinlvInt){
										tiwenModel.setStatus("偏慢");
									}
									if (50 <= xinlvInt && xinlvInt < 100){
										tiwenModel.setStatus("正常");
									}
									if (100 <= xinlvInt){
										tiwenModel.setStatus("偏快");
									}
									tiwenModels.add(tiwenModel);
									// Only the final array element counts as the latest reading
									// for the headline.
									if(i == jsonArray.length()-1){
										new_tiwen_status = tiwenModel.getStatus();
										new_tiwen = hr;
									}
								}
							}
						}
						// The UI is refreshed only on success; a failure only shows a toast and
						// leaves the previous day's display.
						cwjHandler.post(mUpdateResults);
					}else {
						String message = ""+jsonObject_bind.get("message");
						runOnUiThread(() -> Toast.makeText(HomeXinlvActivity.this, message, Toast.LENGTH_LONG).show());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					runOnUiThread(() -> Toast.makeText(HomeXinlvActivity.this, "获取数据失败，请联系管理员", Toast.LENGTH_LONG).show());
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(() -> Toast.makeText(HomeXinlvActivity.this, "获取数据失败，请联系管理员", Toast.LENGTH_LONG).show());
				}
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there
	 * and may touch views.
	 */
	final Handler cwjHandler = new Handler();

	/**
	 * xinlvLine2 builds a new data set from entries, then that set is read back by index 0, given
	 * the entries again and wrapped in new LineData before notifying and invalidating, so the
	 * chart redraws.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			txt_tiwen_status.setText(new_tiwen_status);
			if(StringUtil.isNotEmpty(new_tiwen)){
				txt_tiwen_num.setText(""+new_tiwen);
			}
			txt_date_week.setText(todayStr+"  "+todayWeakStr);
			xinlvLine2();
			lineDataSet =(LineDataSet) mLineChart.getData().getDataSetByIndex(0);
			lineDataSet.setValues(entries);
			data = new LineData(lineDataSet);
			mLineChart.setData(data);
			mLineChart.getData().notifyDataChanged();
			mLineChart.notifyDataSetChanged();
			mLineChart.invalidate();

			// A new adapter over the live tiwenModels list is set on each fetch.
			xinlvAdapter = new XinlvAdapter(HomeXinlvActivity.this,R.layout.activity_home_xinlv_item,putData());
			listView = (ListView) findViewById(R.id.tiwen_list);
			listView.setAdapter(xinlvAdapter);
			setListViewHeightBasedOnChildren(listView);
		}
	};


	/**
	 * Sums the measured height of every row plus one divider between each pair of rows; three rows
	 * of 60px with a 2px divider give 180 + 2*2 = 184.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// A null convertView makes the adapter build a fresh row for measuring.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Hides borders, grid lines, axis lines and all labels and disables the right axis, leaving
	 * only the line and its point values.
	 */
	public void xinlvLine2() {
		mLineChart.setDrawBorders(false);
		XAxis xAxis = mLineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);//不绘制网格线
		xAxis.setDrawAxisLine(false);//不绘制横轴轴线
		xAxis.setAxisLineColor(getResources().getColor(R.color.transparent));
		mLineChart.getAxisLeft().setDrawAxisLine(false);
		mLineChart.getAxisRight().setDrawAxisLine(false);
		mLineChart.getXAxis().setDrawLabels(false);
		mLineChart.getDescription().setText("");
		YAxis yAxisRgiht = mLineChart.getAxisRight();
		yAxisRgiht.setDrawLabels(false);
		yAxisRgiht.setDrawAxisLine(false);
		yAxisRgiht.setDrawGridLines(false);
		yAxisRgiht.setDrawZeroLine(true);
		mLineChart.getAxisRight().setEnabled(false);
		mLineChart.getAxisLeft().setDrawLabels(false);
		// With no readings, a single (0,0) point is added to the shared entries list so the chart
		// still has data to draw.
		if(entries.size() ==0){
			entries.add(new Entry(0f,0f));
		}
		lineDataSet = new LineDataSet(entries, "心率");

		// Point values are shown as whole numbers with grouping: 72.6 shows as "73" and 1234 as
		// "1,234".
		final DecimalFormat mFormat = new DecimalFormat("###,##0");
		lineDataSet.setValueFormatter(new IValueFormatter() {
			@Override
			public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
				return mFormat.format(value);
			}
		});
		 data = new LineData(lineDataSet);

		mLineChart.setData(data);
	}

	/**
	 * Returns the live list rather than a copy, so the adapter sees the same objects the worker
	 * filled.
	 */
	public List<TiwenModel> putData() {
		return tiwenModels;
	}

}
