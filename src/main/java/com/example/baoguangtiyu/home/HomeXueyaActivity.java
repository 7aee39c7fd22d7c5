/*
 * Shows one day's blood-pressure readings. todayXueyaNum fetches the readings for the date in
 * todayStr on a background thread and turns each one into a systolic and diastolic chart entry
 * plus a list model. It then posts mUpdateResults to the main thread, which fills the summary
 * text, the two-line chart and the list. The previous and next buttons move todayStr by one day
 * and fetch again. The entry lists, models and latest-reading fields are written by the worker
 * thread and read by the main-thread Runnable.
 */
package com.example.baoguangtiyu.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.example.baoguangtiyu.util.XueyaAdapter;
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

public class HomeXueyaActivity extends BaseActivity {

	private RelativeLayout image_back;
	private TiwenCircleProgressView circleView;
	private LineChart mLineChart;
	private TextView txt_tiwen_num, txt_date_week, txt_tiwen_status, txt_previous, txt_next;
	private LineDataSet sbpDataSet, dbpDataSet;
	private LineData data;
	private TextView home_txt, home_kaoqin;

	// 最新的血压
	private String new_tiwen_status;
	private String new_tiwen;

	private XueyaAdapter xueyaAdapter;
	private ListView listView;

	/**
	 * The selected day as yyyy-MM-dd, sent to the server as "dt"; init sets it to today when it is
	 * empty.
	 */
	private String todayStr;
	private String todayWeakStr;

	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * X values are indexes into the server's result array, so an item skipped for missing values
	 * leaves a gap in x.
	 */
	private List<Entry> sbp_entries = new ArrayList<>();
	private List<Entry> dbp_entries = new ArrayList<>();
	private List dataSetList = new ArrayList<>();

	private List<TiwenModel> tiwenModels = new ArrayList<>();

	/**
	 * Created when the activity is constructed on the main thread, so Runnables posted to it run
	 * on the UI thread.
	 */
	final Handler cwjHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_xueya);

		// init must come first because it gives todayStr a value before the first fetch sends it.
		init();

		todayXueyaNum();

	}

	public void init() {
		image_back = findViewById(R.id.image_back);
		txt_tiwen_num = findViewById(R.id.txt_tiwen_num);
		txt_tiwen_status = findViewById(R.id.txt_tiwen_status);
		txt_date_week = findViewById(R.id.txt_date_week);
		txt_previous = findViewById(R.id.txt_previous);
		txt_next = findViewById(R.id.txt_next);
		mLineChart = findViewById(R.id.line_graphic);
		if (StringUtil.isEmpty(todayStr)) {
			todayStr = df.format(new Date());
			try {
				todayWeakStr = StringUtil.getWeekOfDate(df.parse(todayStr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		circleView = findViewById(R.id.circleView);
		// The ring is fixed at 70 of 100 with no text; fetched data never changes it.
		circleView.setMax(100);
		circleView.setProgressAndText(70, "");

		// sdf and cal are shared by both day buttons; each click resets cal from todayStr, so no
		// step depends on an earlier click.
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
					Date parseDate = sdf.parse(todayStr);
					cal.setTime(parseDate);
					// Calendar.add rolls over month and year, so stepping back from the first of a
					// month gives the last day of the previous month.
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
				// Refetches for the new day; the date label only changes once that fetch reaches
				// mUpdateResults.
				todayXueyaNum();
			}
		});

		txt_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Date parseDate = sdf.parse(todayStr);
					cal.setTime(parseDate);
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
				todayXueyaNum();
			}
		});
	}

	/**
	 * Starts HomeActivity with an explicit intent; this activity is not finished and stays on the
	 * back stack.
	 */
	public void doHomeClick(View v){
		Intent mIntent = new Intent();
		mIntent.setClass(this,HomeActivity.class);
		startActivity(mIntent);
	}

	/**
	 * Replaces the shared lists before starting the thread, so the worker and the later update see
	 * only this day's data.
	 */
	public void todayXueyaNum() {
		sbp_entries = new ArrayList<>();
		dbp_entries = new ArrayList<>();
		dataSetList = new ArrayList<>();
		tiwenModels = new ArrayList<>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SharedPreferences sharedPreferences = getSharedPreferences("loginToken", Context.MODE_PRIVATE);
					// An empty string is used as the token when none has been stored.
					String token = sharedPreferences.getString("token", "");
					JSONObject object = new JSONObject();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					object.put("dt", todayStr);
					String result_bind = HttpUtils.post(Server.HOME_BLOOD_NOW, object, token);
					System.out.println("================result_bind:" + result_bind);
					JSONObject jsonObject = new JSONObject(result_bind);
					if (jsonObject.getBoolean("success")) {
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						// An empty array still reaches the post below, and xueyaLine2 then adds
						// zero placeholder points.
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = (JSONObject) jsonArray.get(i);
								if (item != null) {
									String date = item.getString("date");
									String blood_sbp = item.getString("blood_sbp");
									String blood_dbp = item.getString("blood_dbp");
									if (StringUtil.isNotEmpty(blood_sbp) && StringUtil.isNotEmpty(blood_dbp)) {

										// A non-numeric value throws NumberFormatException, which
										// the general catch turns into a toast; the update is then
										// not posted.
										Integer sbp = Integer.valueOf(blood_sbp);
										Integer dbp = Integer.valueOf(blood_dbp);
										// Keeps the text after the first 11 characters; for a
										// value shaped like yyyy-MM-dd HH:mm that is HH:mm.
										String times = date.substring(11);
										sbp_entries.add(new Entry(i, sbp));
										dbp_entries.add(new Entry(i, dbp));
										TiwenModel tiwenModel = new TiwenModel();
										tiwenModel.setNum(sbp + "");
										tiwenModel.setLowNum(dbp + "");
										tiwenModel.setTimes(times);
										// Systolic sets the status first and diastolic may
										// override it: 150/80 stays 偏高, 120/95 becomes 偏高, and
										// 150/45 ends as 偏低.
										if (sbp >= 90 && sbp <= 140) {
											tiwenModel.setStatus("正常");
										} else if (140 < sbp) {
											tiwenModel.setStatus("偏高");
										} else if (sbp < 90) {
											tiwenModel.setStatus("偏低");
										}
										// This 正常 case needs both values in range, so an
										// out-of-range systolic with a normal diastolic keeps its
										// systolic status.
										if (dbp >= 50 && dbp <= 90 && sbp >= 90 && sbp <= 140) {
											tiwenModel.setStatus("正常");
										} else if (90 < dbp) {
											tiwenModel.setStatus("偏高");
										} else if (dbp < 50) {
											tiwenModel.setStatus("偏低");
										}
										tiwenModels.add(tiwenModel);
										// The last array item counts as the latest reading.
										if (i == jsonArray.length() - 1) {
											new_tiwen_status = tiwenModel.getStatus();
											new_tiwen = sbp + "/" + dbp;
										}
									}
								}
							}
						}
						// 更新组件
						cwjHandler.post(mUpdateResults);
					} else {
						// The Toast is shown through runOnUiThread because this code runs on the
						// worker thread.
						String message = "" + jsonObject.get("message");
						runOnUiThread(() -> Toast.makeText(HomeXueyaActivity.this, message, Toast.LENGTH_LONG).show());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					runOnUiThread(() -> Toast.makeText(HomeXueyaActivity.this, "获取数据失败，请联系管理员", Toast.LENGTH_LONG).show());
				} catch (Exception ex) {
					ex.printStackTrace();
					runOnUiThread(() -> Toast.makeText(HomeXueyaActivity.this, "获取数据失败，请联系管理员", Toast.LENGTH_LONG).show());
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread after a successful fetch and turns the shared fields into views.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			txt_tiwen_status.setText(new_tiwen_status);
			if (StringUtil.isNotEmpty(new_tiwen)){
				txt_tiwen_num.setText(new_tiwen + "");
			}
			txt_date_week.setText(todayStr + "  " + todayWeakStr);

			// Must run before the data sets are built, because it gives an empty entry list a zero
			// point and the chart is never handed an empty set.
			xueyaLine2();

			sbpDataSet = new LineDataSet(sbp_entries, "收缩压");
			dbpDataSet = new LineDataSet(dbp_entries, "舒张压");
			// Only the diastolic line is recolored; the systolic line keeps the library's default
			// color.
			dbpDataSet.setColor(Color.GREEN);
			dbpDataSet.setCircleColor(Color.GREEN);

			// Shows whole numbers with grouping: 120.0 prints as "120" and 1234.0 as "1,234".
			final DecimalFormat mFormat = new DecimalFormat ("###,##0");
			sbpDataSet.setValueFormatter(new IValueFormatter() {
				@Override
				public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
					return mFormat.format(value);
				}
			});

			dbpDataSet.setValueFormatter(new IValueFormatter() {
				@Override
				public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
					return mFormat.format(value);
				}
			});
			// todayXueyaNum replaced dataSetList, so sets from the previous day are not carried
			// into the new LineData.
			dataSetList.add(sbpDataSet); // add the data sets
			dataSetList.add(dbpDataSet);
			data = new LineData(dataSetList);
			mLineChart.setData(data);
			data = mLineChart.getData();
			// Notifying both the data and the chart, then invalidating, makes the chart recompute
			// its ranges and redraw with the new sets.
			data.notifyDataChanged();
			mLineChart.notifyDataSetChanged();
			mLineChart.invalidate();

			// Adapter，是把一堆数据交给了一个ListView来显示
			xueyaAdapter = new XueyaAdapter(HomeXueyaActivity.this, R.layout.activity_home_xueya_item, putData());
			//绑定Adapter后直接用setListViewHeightBasedOnChildren修改listview的高度
			listView = (ListView) findViewById(R.id.tiwen_list);
			listView.setAdapter(xueyaAdapter);
			setListViewHeightBasedOnChildren(listView);
		}
	};

	public List<TiwenModel> putData() {
		return tiwenModels;
	}

	//多个listview嵌套动态计算高度
	//总的思想就是重新修改listview的高度为每个子布局高度的总和
	public void  setListViewHeightBasedOnChildren(ListView listView) {
		// Sets the list's height to the sum of its measured rows plus the dividers between them; 3
		// rows of 60px with a 2px divider give 180 + 2×2 = 184px.
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = adapter.getCount(); i < len; i++) {
			View listItem = adapter.getView(i, null, listView);
			// measure(0, 0) uses an UNSPECIFIED spec, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);

	}

	/**
	 * Styles the chart with no border, no grid, no axis lines and no labels, and adds zero
	 * placeholder entries when a day has no data.
	 */
	public void xueyaLine2() {
		//不显示边界
		mLineChart.setDrawBorders(false);

		//x轴
		XAxis xAxis = mLineChart.getXAxis();
		//X轴位置显示在底部
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		//不显示网格
		xAxis.setDrawGridLines(false);
		//不显示轴线
		xAxis.setDrawAxisLine(false);
		xAxis.setAxisLineColor(getResources().getColor(R.color.transparent));

		//不绘制左轴线
		mLineChart.getAxisLeft().setDrawAxisLine(false);
		//不绘制右轴线
		mLineChart.getAxisRight().setDrawAxisLine(false);
		mLineChart.getXAxis().setDrawLabels(false); //不显示x轴标签

		mLineChart.getDescription().setText("");//右下角文字
		mLineChart.setNoDataText("没有数据");

		YAxis axisRight = mLineChart.getAxisRight();
		axisRight.setDrawLabels(false);
		axisRight.setDrawAxisLine(false);
		axisRight.setDrawGridLines(false);
		axisRight.setDrawZeroLine(true);

		// The right axis is disabled outright, so the styling applied to it above has no visible
		// effect.
		mLineChart.getAxisRight().setEnabled(false);//设置右侧YVals的显示与隐藏
		mLineChart.getAxisLeft().setDrawLabels(false);

		// A day with no readings is drawn as a single point at x 0, y 0 for each line.
		if(sbp_entries.size()==0){
			sbp_entries.add(new Entry(0, Float.valueOf("0")));
		}
		if(dbp_entries.size()==0){
			dbp_entries.add(new Entry(0, Float.valueOf("0")));
		}
	}

}
