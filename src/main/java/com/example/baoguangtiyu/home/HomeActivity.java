/*
 * Home screen of a sports and health app that shows today's figures from the server and uploads a
 * Bluetooth wristband's stored data through the YCBT SDK. onCreate binds the views, draws a fixed
 * progress ring, offers to switch Bluetooth on, fetches the bound band's MAC in connBle and loads
 * today's summary in sycData. Once the MAC arrives, connBLEUpdateResults runs on the main thread:
 * it scans for that MAC, connects if needed, uploads the history records, then walks the PPG
 * collection indexes one at a time through syncHistoryPpgIndexs and getPpgHistory. Worker threads
 * write shared String fields and the entries list, then post mUpdateResults so updateUI reads them
 * on the main thread. A separate raw socket client (Socket_thread, ReadThread, sendStrSocket,
 * disSocket) reports its events to mainhandler through the arg1 code.
 */
package com.example.baoguangtiyu.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.base.BaseActivity;
import com.example.baoguangtiyu.my.MyActivity;
import com.example.baoguangtiyu.socket.ClientThread;
import com.example.baoguangtiyu.sports.CustomActivity;
import com.example.baoguangtiyu.ui.HomeCircleProgressView;
import com.example.baoguangtiyu.ui.LineGraphicView;
import com.example.baoguangtiyu.util.HttpUtils;
import com.example.baoguangtiyu.util.MaskUtil;
import com.example.baoguangtiyu.util.PermissionUtils;
import com.example.baoguangtiyu.util.Server;
import com.example.baoguangtiyu.util.StringUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.bean.ScanDeviceBean;
import com.yucheng.ycbtsdk.response.BleConnectResponse;
import com.yucheng.ycbtsdk.response.BleDataResponse;
import com.yucheng.ycbtsdk.response.BleRealDataResponse;
import com.yucheng.ycbtsdk.response.BleScanResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements HeadZoomScrollView.OnDonkeyRefreshListener{
    private long mBackPressed = 0;
    private HeadZoomScrollView headZoomScrollView;
    private TextView sport_times,home_shuiian_num,home_paiming,home_kaoqin,home_sport_num,sport_kaluli,home_tiwen_num,home_xueyang_num,home_xueya_num,home_xinlv_num,home_wode_word,dias,register_txt;
    private RelativeLayout home_wode,home_tiwen,home_xueyang,home_xueya,home_xinlv,re_shuimian,sport_re,sheqv_re;
    private ImageView login_logo,login_close;
    private ProgressDialog progressDialog;
    private HomeCircleProgressView circleView;
    /**
     * MAC of the bound band. connBle fills it from the server and daka fills it from the
     * "macToken" preferences; both pass it through StringUtil.mac2Up, the form compared with
     * scanned device MACs. It is null until the first fetch succeeds.
     */
    private String ringMAC = null;
    /**
     * Temperature chart points. sycData appends to it on a worker thread, and tiwenLine2 hands it
     * to the chart and then swaps in a new empty list.
     */
    private List<Entry> entries = new ArrayList<>();
    /**
     * Display strings written by sycData on its worker thread and read by updateUI and
     * doShuimianClick on the main thread; they stay null until one fetch succeeds.
     */
    private String time,step,calorie,distance,temp,hr,lb,hb,or,sleepEndTimeStr,sleepStartTimeStr,sleepLen,deepSleepTotalStr,lightSleepTotalStr,lightSleepCountStr,deepSleepCountStr;
    /**
     * Passed with request code 3 to PermissionUtils.checkPermissionArray in doDakaClick.
     */
    private String[] permissionArray = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    };


    private LineGraphicView tu;
    private ArrayList<Double> yList;
    private ScrollView conten_view;
    private static int isExit = 0;//退出程序标识
    private static final int TIME_EXIT = 2000;//两次点击退出时间间隔
    /**
     * Time of the last back press that showed the exit hint. Because it starts at 0, the first
     * press always shows the hint.
     */
    private long mExitTime;

    /**
     * Socket state shared by Socket_thread, ReadThread, sendStrSocket and disSocket; only those
     * socket paths touch these fields.
     */
    private ClientThread clientThread;
    private Socket socket;
    private OutputStream outputStream;
    private InputStream inputStream;
    private String strread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // init replaces this instance with the HeadZoomScrollView inflated from the layout.
        headZoomScrollView=new HeadZoomScrollView(this);
        // init has to run first because updateUI, which sycData posts back, writes to the views it
        // binds.
        init();
        todaySportNum();
        ChikcBlue();
        // connBle and sycData each start their own thread, so the band scan and the summary load
        // run side by side and finish in either order.
        connBle();
        sycData();
    }



    /**
     * Binds the TextViews that updateUI writes to and wires each tile to its screen. This activity
     * becomes the pull-to-refresh listener, so a pull calls onRefresh.
     */
    public void init(){
        sport_times = (TextView) findViewById(R.id.sport_times);
        home_sport_num = (TextView) findViewById(R.id.home_sport_num);
        sport_kaluli = (TextView) findViewById(R.id.sport_kaluli);
        home_tiwen_num = (TextView) findViewById(R.id.home_tiwen_num);
        home_xueyang_num = (TextView) findViewById(R.id.home_xueyang_num);
        home_xueya_num = (TextView) findViewById(R.id.home_xueya_num);
        home_xinlv_num = (TextView) findViewById(R.id.home_xinlv_num);
        home_shuiian_num = (TextView) findViewById(R.id.home_shuiian_num);
        home_wode = (RelativeLayout) findViewById(R.id.home_wode);
        home_tiwen = (RelativeLayout) findViewById(R.id.home_tiwen);
        home_xueyang = (RelativeLayout) findViewById(R.id.home_xueyang);
        home_xinlv = (RelativeLayout) findViewById(R.id.home_xinlv);
        home_xueya = (RelativeLayout) findViewById(R.id.home_xueya);
        re_shuimian = (RelativeLayout) findViewById(R.id.re_shuimian);
        sport_re = (RelativeLayout) findViewById(R.id.sport_re);
        sheqv_re = (RelativeLayout) findViewById(R.id.sheqv_re);

        headZoomScrollView = (HeadZoomScrollView) findViewById(R.id.conten_view);
        headZoomScrollView.setOnDonkeyRefreshListener(this);

        //体温
        home_tiwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doTiwenClick(view);
            }
        });
        //血氧
        home_xueyang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doXuyangClick(view);
            }
        });
        //心率
        home_xinlv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doXinlvClick(view);
            }
        });
        //我的
        home_wode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doWodeClick(view);
            }
        });
        //血压
        home_xueya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doXueyaClick(view);
            }
        });
        //睡眠
        re_shuimian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doShuimianClick(view);
            }
        });
        //运动
        sport_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(HomeActivity.this, CustomActivity.class);
                startActivity(i);
            }
        });
        //社区
        sheqv_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The community tile only shows a "not open yet" toast.
                Toast.makeText(HomeActivity.this, "功能暂未开放", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Runs off the main thread because HttpUtils.get does network I/O. It sends a GET with the
     * login token from the "loginToken" preferences. When the response carries success and a
     * non-empty result, the band MAC is stored and the scan runnable is posted. A JSONException is
     * only printed, so the user sees no message and no scan starts.
     */
    public void connBle(){
       new Thread(new Runnable() {
           @Override
           public void run() {
               try {
                   SharedPreferences sp = getSharedPreferences("loginToken",Context.MODE_PRIVATE);
                   String token = sp.getString("token","");
                   String restApi = Server.BANGDING_SHOUHUAN;
                   JSONObject jsonObj = new JSONObject();
                   String result_bind = HttpUtils.get(restApi,jsonObj,token);
                   System.out.println("================result_bind:"+result_bind);

                   JSONObject jsonObject = new JSONObject(result_bind);
                   boolean status = jsonObject.getBoolean("success");
                   if(status){
                       // The result is first read as text so the emptiness check can stop before
                       // getJSONObject.
                       String result = jsonObject.getString("result");
                       if(StringUtil.isNotEmpty(result)) {
                           JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                           ringMAC = jsonObjectResult.getString("mac");
                           // The MAC is saved before conversion, so the preferences keep the
                           // server's form. daka and getPpgHistory read this key back.
                           SharedPreferences macSp = getSharedPreferences("macToken",Context.MODE_PRIVATE);
                           SharedPreferences.Editor editor = macSp.edit();
                           editor.putString("mac", ringMAC);
                           editor.commit();
                           ringMAC = StringUtil.mac2Up(ringMAC);
                           // connBLEHandler was created on the main thread, so the scan and
                           // connect code runs there and not on this worker.
                           connBLEHandler.post(connBLEUpdateResults);
                       }

                   }
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }
       }).start();
    }

    /**
     * Only BLUETOOTH decides whether to ask. When that permission is missing, all four Bluetooth
     * permissions are requested with code 1 and connBle is not called in that branch.
     */
    public void checkBlePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 1);
        } else {
            Log.i("tag", "已申请权限");
            connBle();
        }
    }


    /**
     * checkPermissionArray does not block, so on API 23 and above the same three calls follow
     * right away, as they do in the older-API branch.
     */
    public void doDakaClick(View view){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.checkPermissionArray(this, permissionArray, 3);
            ChikcBlue();
            connBle();
            daka();


        }else{
            ChikcBlue();
            connBle();
            daka();

        }
    }


    /**
     * Shows a progress dialog and posts the check-in on a worker thread, with the token in the
     * body and also passed to HttpUtils. A success toast appears only when the response has
     * success true.
     */
    public void daka(){
        SharedPreferences sp = getSharedPreferences("loginToken",Context.MODE_PRIVATE);
        String token = sp.getString("token","");
        //弹窗
        progressDialog = MaskUtil.showProgressDialog("打卡中...", this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("X-Access-Token",token);
                    String restApi = Server.HTTP_DAKA;
                    String resultStr = HttpUtils.post(restApi,jsonObj,token);
                    System.out.println("resultStr:"+resultStr);
                    SharedPreferences macSp = getSharedPreferences("macToken", Context.MODE_PRIVATE);
                    // Falls back to an empty string when no MAC has been stored yet.
                    ringMAC = macSp.getString("mac","");
                    ringMAC = StringUtil.mac2Up(ringMAC);
                    JSONObject jb =  new JSONObject(resultStr);
                    boolean isSuccess = jb.getBoolean("success");
                    if(isSuccess) {
                        runOnUiThread(() -> Toast.makeText(HomeActivity.this, "打卡成功！", Toast.LENGTH_LONG).show());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally so the dialog closes after a network failure or a parse
                    // error as well as on success.
                    runOnUiThread(() -> progressDialog.dismiss());
                }
            }
        }).start();

    }







    /**
     * Starts run mode 1 with two callbacks. The first callback is empty and the real-time callback
     * only logs, so no figures reach the UI or the server from here.
     */
    public void startSport() {
        YCBTClient.appRunModeStart(1, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {

            }
        }, new BleRealDataResponse() {
            @Override
            public void onRealDataResponse(int dataType, HashMap resultMap) {
                Log.e("Real_UploadHeart", "dataType:" + dataType + "-----" + resultMap);
                if (dataType == 0x0601) {      // Heart Data.  //实时心率
                    Log.e("Real_UploadHeart", "" + resultMap);
                }else if(dataType == 0x0600){  //Motion data         //计步
                    Log.e("Real_UploadSport", "" + resultMap);
                }

            }
        });
    }

    /**
     * Requests five history record types from the band. Each callback that gets a map adds the
     * token and the colon-free MAC, then posts the map to that type's endpoint. Only the 0x0509
     * callback chains on, calling sycData to reload the home figures. ringMAC must already be set;
     * connBLEUpdateResults calls this only after matching ringMAC.
     */
    public void sycDataWatchNew(){

        SharedPreferences sp = getSharedPreferences("loginToken",Context.MODE_PRIVATE);
        String token = sp.getString("token","");
        sp.getString("userId","");
        YCBTClient.healthHistoryData(0x0502, new BleDataResponse() {
            //计步
            @Override
            public void onDataResponse(int i, float v, HashMap resultMap) {
                if(resultMap != null){
                    System.out.println("===========0x0502=================:"+resultMap);
                    resultMap.put("token",token);
                    // Colons are removed so the server gets only the hex digits of the MAC.
                    resultMap.put("ringmac",ringMAC.replaceAll(":",""));
                    Map mapTypes = new HashMap();
                    mapTypes.put("data", resultMap.toString());
                    JSONObject jsonObject = new JSONObject(mapTypes);
                    // The form body is HashMap.toString output, such as {step=100, token=...}, not
                    // JSON.
                    HttpUtils.postForm(Server.HTTP_STEP,resultMap.toString(),token);
                }
            }
        });

        YCBTClient.healthHistoryData(0x0504, new BleDataResponse() {
            //睡眠
            @Override
            public void onDataResponse(int i, float v, HashMap resultMap) {
                if(resultMap != null){
                    resultMap.put("token",token);
                    resultMap.put("ringmac",ringMAC.replaceAll(":",""));
                    Map mapTypes = new HashMap();
                    mapTypes.put("data", resultMap.toString());
                    JSONObject jsonObject = new JSONObject(mapTypes);
                    HttpUtils.postForm(Server.HTTP_SLEEP,resultMap.toString(),token);
                    System.out.println("睡眠----0x0504-----hashmap=="+resultMap.toString());
                }
            }
        });

        YCBTClient.healthHistoryData(0x0506, new BleDataResponse() {
            //心率
            @Override
            public void onDataResponse(int i, float v, HashMap resultMap) {
                if(resultMap != null){
                    resultMap.put("token",token);
                    resultMap.put("ringmac",ringMAC.replaceAll(":",""));
                    Map mapTypes = new HashMap();
                    mapTypes.put("data", resultMap.toString());
                    JSONObject jsonObject = new JSONObject(mapTypes);
                    HttpUtils.postForm(Server.HTTP_HR,resultMap.toString(),token);

                }
            }
        });
        YCBTClient.healthHistoryData(0x0508, new BleDataResponse() {
            //血压
            @Override
            public void onDataResponse(int i, float v, HashMap resultMap) {
                if(resultMap != null){

                    resultMap.put("token",token);
                    resultMap.put("ringmac",ringMAC.replaceAll(":",""));
                    Map mapTypes = new HashMap();
                    mapTypes.put("data", resultMap.toString());
                    JSONObject jsonObject = new JSONObject(mapTypes);
                    HttpUtils.postForm(Server.HTTP_BLOOD,resultMap.toString(),token);


                }
            }
        });

        // Combined record type, uploaded to HTTP_CURRENT.
        YCBTClient.healthHistoryData(0x0509, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap resultMap) {
                if(resultMap != null){
                    resultMap.put("token",token);
                    resultMap.put("ringmac",ringMAC.replaceAll(":",""));
                    Map mapTypes = new HashMap();
                    mapTypes.put("data", resultMap.toString());
                    JSONObject jsonObject = new JSONObject(mapTypes);
                    HttpUtils.postForm(Server.HTTP_CURRENT,resultMap.toString(),token);

                }

                //当日实时数据
                sycData();
            }
        });


    }



    /**
     * Fetches today's summary on a worker thread and copies it into the shared String fields. It
     * formats the sleep minutes, replaces missing values with 0, rebuilds the temperature points
     * and posts mUpdateResults. A false success shows the server's message, and any exception
     * shows a generic failure toast.
     */
    public void sycData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sp = getSharedPreferences("loginToken",Context.MODE_PRIVATE);
                    String token = sp.getString("token","");
                    String restApi = Server.HOME_NOW;
                    JSONObject jsonObject = new JSONObject();
                    String result = HttpUtils.post(restApi,jsonObject,token);
                    System.out.println("================result_bind:"+result);
                    jsonObject = new JSONObject(result);
                    boolean status = jsonObject.getBoolean("success");
                    if(status){
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        // Android's org.json getString turns a JSON null into the text "null",
                        // which is why later lines swap that text for "0".
                        time = resultObj.getString("stepTime");
                        step = resultObj.getString("step");
                        calorie = resultObj.getString("calorie");
                        distance = resultObj.getString("distance");
                        temp = resultObj.getString("temp");
                        hr = resultObj.getString("hr");
                        lb = resultObj.getString("dbp");
                        hb = resultObj.getString("sbp");
                        or = resultObj.getString("or");//血氧
                        // These reads drop their values, but each still throws JSONException when
                        // its key is absent, which sends the whole refresh to the failure toast.
                        resultObj.getString("sleepStartTime");
                        resultObj.getString("sleepEndTime");
                        // This local shadows the sleepLen field, so the formatted text is written
                        // through HomeActivity.this.
                        int sleepLen = resultObj.getInt("sleepLen");  //睡眠时长
                        int deepSleepTotal = resultObj.getInt("deepSleepTotal");
                        int lightSleepTotal = resultObj.getInt("lightSleepTotal");
                        resultObj.getInt("deepSleepCount");
                        resultObj.getInt("lightSleepCount");
                        if(sleepLen == 0){
                            HomeActivity.this.sleepLen = "0小时0分";
                        }else{
                            // Minutes are split into hours and remainder: 135 gives 2 and 15,
                            // shown as 2小时15分. Zero takes the branch above and yields the same
                            // 0小时0分.
                            int h = sleepLen/60;
                            int m = sleepLen%60;
                            HomeActivity.this.sleepLen = h +"小时"+m+"分";
                        }

                        if(deepSleepTotal == 0){
                            HomeActivity.this.deepSleepTotalStr = "0小时0分";
                        }else{
                            int h2 = deepSleepTotal/60;
                            int m2 = deepSleepTotal%60;
                            HomeActivity.this.deepSleepTotalStr = h2 +"小时"+m2+"分";
                        }

                        if(lightSleepTotal == 0){
                            HomeActivity.this.lightSleepTotalStr = "0小时0分";
                        }else{
                            int h3 = lightSleepTotal/60;
                            int m3 = lightSleepTotal%60;
                            HomeActivity.this.lightSleepTotalStr = h3 +"小时"+m3+"分";
                        }

                        // Only an empty time falls back to 00:00.
                        if (!StringUtil.isNotEmpty(time)) {
                            time = "00:00";
                        }
                        step = "null".equals(step)?"0":step;
                        hr = "null".equals(hr)?"0":hr;
                        lb = "null".equals(lb)?"0":lb;
                        hb = "null".equals(hb)?"0":hb;
                        or = "null".equals(or)?"0":or;


                        temp = "null".equals(temp)?"0":temp;
                        // The "null" check runs before the suffix, so a missing value shows as 0°
                        // and a value of 36.5 shows as 36.5°.
                        temp = temp + "°";
                        calorie = "null".equals(calorie)?"0":calorie;

                        // Blood oxygen gets a percent sign, so 98 becomes 98%.
                        or = or + "%";

                        //温度
                        JSONArray temps = resultObj.getJSONArray("temps");
                        if(temps != null && temps.length() > 0){
                            NumberFormat instance = NumberFormat.getNumberInstance();
                            for (int i = 0; i < temps.length(); i++) {
                                JSONObject item = (JSONObject) temps.get(i);
                                if(item == null){
                                    continue;
                                }
                                item.getString("time");
                                String data = item.getString("data");
                                if(StringUtil.isNotEmpty(data)) {
                                    // The x value is the array index, so an item skipped for empty
                                    // data leaves a gap in x instead of shifting later points.
                                    entries.add(new Entry(i, Float.valueOf(data)));
                                }
                            }
                        }else{
                            // With no temperature items, ten generated readings between 35 and 42
                            // fill the chart, as the comment in tiwenLine2 describes.
                            for (int i = 0; i < 10; i++) {
                                // Math.pow(42,35) is far above the int range, so the cast
                                // saturates to Integer.MAX_VALUE (2147483647).
                                int pow = (int)Math.pow(42,35);
                                double v = 35 + 7* Math.random();
                                // Flooring to a multiple of 1/2147483647 barely changes v. The
                                // one-digit format that follows does the visible rounding, so
                                // 36.5372 becomes "36.5" and parses back to 36.5f.
                                double floored = Math.floor(v * pow) / pow;
                                NumberFormat instance = NumberFormat.getNumberInstance();
                                instance.setMaximumFractionDigits(1);
                                entries.add(new Entry(i, Float.valueOf(instance.format(floored))));
                            }
                        }
                        // Views may only be changed on the main thread, so the update is posted to
                        // cwjHandler instead of calling updateUI here.
                        cwjHandler.post(mUpdateResults);

                    }else{
                        String messageStr = "" + jsonObject.get("message");
                        runOnUiThread(() -> Toast.makeText(HomeActivity.this, messageStr, Toast.LENGTH_LONG).show());
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(HomeActivity.this, "获取数据失败，请联系管理员", Toast.LENGTH_LONG).show());
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(HomeActivity.this, "获取数据失败，请联系管理员", Toast.LENGTH_LONG).show());
                }
            }
        }).start();
    }

    /**
     * The ring always shows 75 out of 100 with empty text; no fetched figure changes it.
     */
    public void todaySportNum(){
        circleView = (HomeCircleProgressView) findViewById(R.id.circleView);
        circleView.setMax(100);
        circleView.setProgressAndText(75,"");
    }

    public void doKaoqinClick(View view){
        Intent i = new Intent();
        i.setClass(HomeActivity.this, HomeKaoqinActivity.class);
        startActivity(i);
    }

    public void  doPaimingClick(View view){
        Intent i = new Intent();
        i.setClass(HomeActivity.this, HomePaimingActivity.class);
        startActivity(i);
    }

    public void doWodeClick(View view) {
        Intent i = new Intent();
        i.setClass(HomeActivity.this, MyActivity.class);
        startActivity(i);
    }

    public void doXueyaClick(View view){
        Intent i = new Intent();
        i.setClass(HomeActivity.this, HomeXueyaActivity.class);
        startActivity(i);
    }

    /**
     * Passes the sleep strings from the last successful sycData; before one succeeds they are
     * null.
     */
    public void doShuimianClick(View view){
        Intent i = new Intent();
        i.setClass(HomeActivity.this, HomeShuimianActivity.class);
        i.putExtra("sleepLen",sleepLen);
        i.putExtra("deepSleepTotalStr",deepSleepTotalStr);
        i.putExtra("lightSleepTotalStr",lightSleepTotalStr);
        startActivity(i);
    }


    public void doTiwenClick(View view){
        Intent i = new Intent();
        i.setClass(HomeActivity.this, HomeTiwenActivity.class);
        startActivity(i);
    }

    public void doXuyangClick(View view){
        Intent i = new Intent();
        i.setClass(HomeActivity.this, HomeXueyangActivity.class);
        startActivity(i);
    }

    public void doXinlvClick(View view){
        Intent i = new Intent();
        i.setClass(HomeActivity.this, HomeXinlvActivity.class);
        startActivity(i);
    }


    public void tiwenLine1(){


    }


    /**
     * Sets up the MPAndroidChart line chart with no border, grid, axis lines, labels, description
     * or right axis, then loads entries. Any list of one point or fewer is replaced by ten
     * generated temperatures first.
     */
    public void tiwenLine2() {
        //获取LineChart对象
        LineChart lineChart = findViewById(R.id.line_graphic);
        //取消边框
        lineChart.setDrawBorders(false);
        //修改X轴
        XAxis xAxis = lineChart.getXAxis();
        //设置X轴的位置（默认在上方）
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //取消X轴上的网格线
        xAxis.setDrawGridLines(false);
        //取消X轴的上的轴线
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisLineColor(getResources().getColor(R.color.transparent));
        //取消左轴上的轴线
        lineChart.getAxisLeft().setDrawAxisLine(false);
        //取消右轴上的轴线
        lineChart.getAxisRight().setDrawAxisLine(false);
        //取消X轴上的数字
        lineChart.getXAxis().setDrawLabels(false);
        //取消右下角的描述
        lineChart.getDescription().setText("");
        //取消右侧Y轴
        YAxis axisRight = lineChart.getAxisRight();
        axisRight.setDrawLabels(false);//是否绘制纵向的数值
        axisRight.setDrawAxisLine(false);
        axisRight.setDrawGridLines(false);
        axisRight.setDrawZeroLine(true);//绘制0刻度线
        lineChart.getAxisRight().setEnabled(false);

        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setDrawLabels(false);

        //没有数据时用随机体温填充
        if(entries == null || entries.size()<=1) {
            entries = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                // Same saturating power and one-digit formatting as in sycData, so each point has
                // at most one decimal.
                int pow = (int)Math.pow(42,35);
                double v = 35 + 7* Math.random();
                double floored = Math.floor(v * pow) / pow;
                NumberFormat instance = NumberFormat.getNumberInstance ();
                instance.setMaximumFractionDigits (1);
                entries.add(new Entry(i, Float.valueOf(instance.format(floored))));
            }
        }

        //给View设置数据
        LineDataSet lineDataSet = new LineDataSet(entries, "体温");
        lineDataSet.setDrawValues(false);
        LineData lineData = new LineData(lineDataSet);
        lineChart.setData(lineData);
        // A new list is assigned instead of clearing the old one, so the list already given to the
        // chart is not emptied while the next sycData starts from zero points.
        entries = new ArrayList<>();
    }

    /**
     * Pull-to-refresh handler; it does nothing until connBle has set ringMAC. If BLUETOOTH_CONNECT
     * is missing, it only requests it with code 1 and does not rescan. If granted, it reposts the
     * scan-and-sync runnable to the main thread.
     */
    @Override
    public void onRefresh() {
        if(StringUtil.isNotEmpty(ringMAC)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);
                        } else {
                            Log.i("tag", "已申请权限");
                            connBLEHandler.post(connBLEUpdateResults);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }


    /**
     * Double-press exit. A press more than 2000 ms after the last hint shows the hint and records
     * the time, and a press within 2000 ms finishes. A hint at 10000 followed by a press at 11500
     * finishes; a press at 12500 would show the hint again instead. Returning true consumes the
     * back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > TIME_EXIT) {
                Toast.makeText(HomeActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the output stream, then the input stream, then the socket, and only nulls the socket
     * after all three succeed. A failure leaves socket set and is reported to mainhandler with
     * arg1 0.
     */
    private void disSocket(){
        if (socket != null) {
            try {
                outputStream.close();
                inputStream.close();
                socket.close();
                socket = null;
            } catch (Exception e) {
                Message message = new Message();
                message.arg1 = 0;
                message.obj = "断开连接时发生错误";
                mainhandler.sendMessage(message);
            }
        }
    }

    /**
     * Writes the string's bytes in the default charset on a new thread, because the socket write
     * blocks. A failure is reported through mainhandler with arg1 0.
     */
    private void sendStrSocket(final String senddata)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    outputStream.write(senddata.getBytes());
                } catch (Exception e) {
                    Message message = new Message();
                    message.arg1 = 0;
                    message.obj = "数据发送异常";
                    mainhandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Logs the object of each message it receives. syncHistoryPpgIndexs sends it an empty message
     * with what 3, so that log shows null.
     */
    Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            System.out.println("返回的消息："+message.obj);
        }
    };

    /**
     * Connects to Server.SOCKET_IP and SOCKET_PORT on its own thread. It reports success with arg1
     * 1 and failures with arg1 0 plus a text, then starts ReadThread once both streams are
     * obtained.
     */
    class Socket_thread extends Thread
    {
        private String IP=Server.SOCKET_IP;
        private int PORT=Server.SOCKET_PORT;
        public Socket_thread()
        { }
        @Override
        public void run()
        {
            try {
                disSocket();
                // Runs when disSocket failed and left socket set, closing the old connection again
                // before a new one is opened.
                if (socket != null) {
                    outputStream.close();
                    inputStream.close();
                    socket.close();
                    socket = null;
                }
                socket = new Socket(IP, PORT);
                Message message = new Message();
                message.arg1 = 1;
                // This message has no obj, so mainhandler appends null to its connected toast.
                mainhandler.sendMessage(message);
            } catch (Exception e){
                Message message = new Message();
                message.arg1 = 0;
                message.obj = "连接服务器时异常";
                mainhandler.sendMessage(message);
                System.out.println("建立失败////////////////////////////////////////////");
                e.printStackTrace();
                return;
            }
            try {
                // The streams are fetched after the connected message has been sent, and an
                // exception here ends the thread without starting ReadThread.
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();
            } catch (Exception e)
            {
                Message message = new Message();
                message.arg1 = 0;
                message.obj = "获取输入输出流异常";
                mainhandler.sendMessage(message);
                System.out.println("流获取失败////////////////////////////////////////////");
                e.printStackTrace();
                return;
            }
            ReadThread readThread=new ReadThread();
            readThread.start();
        }
    }
    /**
     * Blocks on the input stream in a loop, one fresh 1024-byte buffer per read. A return of -1
     * means the server closed the stream, so it reports, disconnects and ends. An IOException is
     * printed and the loop reads again.
     */
    class ReadThread extends Thread{
        @Override
        public void run() {
            while (true)
            {
                byte[] bytes=new byte[1024];
                int len;
                try {
                    len=inputStream.read(bytes);
                    if (len==-1) {
                        Message message = new Message();
                        message.arg1 = 0;
                        message.obj = "服务器断开";
                        mainhandler.sendMessage(message);
                        disSocket();
                        System.out.println("**********服务器异常*********:"+len);
                        return ;}
                    else
                    {
                        // The whole buffer is decoded, not just len bytes. After a 5-byte read,
                        // the other 1019 zero bytes decode to NUL characters, which trim removes
                        // because they are at or below a space.
                        strread=new String(bytes, "GBK").trim();    //读取到的消息
                        Message message = new Message();
                        message.arg1 = 2;
                        message.obj = strread;
                        mainhandler.sendMessage(message);
                    }
                } catch (IOException e) {
                    System.out.println(e);
                }
            }
        }
    }


    /**
     * Must run on the main thread, so it is reached through mUpdateResults. Blood pressure shows
     * hb over lb, the server's sbp over dbp, for example 120/80. The temperature chart is rebuilt
     * afterwards.
     */
    public void updateUI() {
        sport_times.setText(time);
        home_sport_num.setText(step);
        sport_kaluli.setText(calorie+"千卡");
        home_tiwen_num.setText(temp);
        home_xueyang_num.setText(or);
        home_xueya_num.setText(hb+"/"+lb);
        home_xinlv_num.setText(hr);
        home_shuiian_num.setText(sleepLen);
        tiwenLine2();
    }


    /**
     * Handler() binds to the looper of the thread that builds the activity, the main thread, so
     * posted runnables run there.
     */
    final Handler cwjHandler = new Handler();
    final Runnable mUpdateResults = new Runnable() {
        @Override
        public void run() {
            updateUI();
        }
    };

    final Handler connBLEHandler = new Handler();
    /**
     * Records the sync start time that sendPPGData measures against. It drops an existing link
     * when the state is 10, then scans and stops on the first device whose MAC equals ringMAC. On
     * a match it syncs directly when the state is 10 again, or connects first and syncs once the
     * code is 0. ringMAC is set before every post of this runnable in this class, so the equals
     * call has a value to compare.
     */
    final Runnable connBLEUpdateResults = new Runnable() {
        @Override
        public void run() {
            startTimes = System.currentTimeMillis();
            if(YCBTClient.connectState() == 10){
                System.out.println("------------------已经连接了啊");
                YCBTClient.disconnectBle();
            }

            YCBTClient.startScanBle(new BleScanResponse() {
                @Override
                public void onScanResponse(int i, ScanDeviceBean scanDeviceBean) {
                    if (scanDeviceBean != null) {
                        String mac = scanDeviceBean.getDeviceMac();
                        Log.e("startScanBle", "mac=" + scanDeviceBean.getDeviceMac() + ";name=" + scanDeviceBean.getDeviceName() + "rssi=" + scanDeviceBean.getDeviceRssi());
                        if (ringMAC.equals(mac)) {
                            YCBTClient.stopScanBle();
                            System.out.println("停下来啊。。。。。。。。。");
                            if(YCBTClient.connectState() == 10){
                                sycDataWatchNew();
                                syncHistoryPpgIndexs();
                            }else{
                                YCBTClient.connectBle(ringMAC, new BleConnectResponse() {
                                    @Override
                                    public void onConnectResponse(int code) {
                                        Log.e("connectBle cod", "connectBle code=" + code);
                                        // Code 0 sets language 1 and starts both uploads. Code 1
                                        // and any other code only log, so no data is synced on
                                        // that attempt.
                                        if (code == 0) {
                                            YCBTClient.settingLanguage(1, null);
                                            Log.e("yc-ble", "---------------连接成功");
                                            sycDataWatchNew();
                                            syncHistoryPpgIndexs();
                                        } else if (code == 1) {
                                            Log.e("yc-ble", "---------------连接失败");
                                        }
                                    }
                                });
                            }

                        }
                    }
                }
            }, 6);

        }
    };




    //清除手环的数据
    public void del(){
        // The callback is empty, so the outcome of the deletion is not observed here.
        YCBTClient.deleteHistoryListData(0, -1, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {

            }
        });
    }

    /**
     * If an adapter exists but is off, it asks whether to turn Bluetooth on; confirming calls
     * turnOnBluetooth and toasts the result, and cancelling does nothing. A device with no adapter
     * gets a toast that Bluetooth is not supported.
     */
    public void ChikcBlue(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(null != bluetoothAdapter){
            if(!bluetoothAdapter.isEnabled()){

                AlertDialog.Builder builder=new AlertDialog.Builder(HomeActivity.this);
                builder.setTitle("蓝牙功能尚未打开，是否打开蓝牙")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //打开蓝牙
                                if(turnOnBluetooth()){
                                    Toast.makeText(HomeActivity.this, "打开蓝牙成功", Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(HomeActivity.this, "打开蓝牙失败！！", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

            }
        }else{//找不到蓝牙
            Toast.makeText(HomeActivity.this, "该设备不支持蓝牙或没有蓝牙模块", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 打开蓝牙
     * @return false: 表示蓝牙不支持或未打开，true,表示已经打开蓝牙
     */
    public boolean turnOnBluetooth() {
        // Returns false without BLUETOOTH_CONNECT. BluetoothAdapter.enable reports whether
        // switching on has started, so the success toast can appear before the adapter is actually
        // on.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            return  mBluetoothAdapter.enable();
        }
        return false;
    }

    /**
     * Resets both lists, then asks the band for history list type 1. On code 0 with a map, each
     * item's collectStartTime and collectSN go into listMap and getPpgHistory starts draining it.
     * Any other code is logged and what 3 is sent to handler. The casts need the SDK to supply
     * boxed Long and Integer values, or they throw ClassCastException inside the callback.
     */
    private void syncHistoryPpgIndexs() {
        reslutMapList = new ArrayList<>();
        listMap = new ArrayList<>();
        Log.e("syncHistoryPpgIndexs", "同步PPG下标数据。。。。");
        YCBTClient.collectHistoryListData(1, new BleDataResponse() {
            @Override
            public void onDataResponse(int code, float v, HashMap hashMap) {
                Log.e("historydata", "历史PPG下标数据 hashMap=" + hashMap);
                if (code == 0) {
                    if (hashMap != null) {
                        List<HashMap> hashMapList = (List<HashMap>) hashMap.get("data");
                        for (HashMap item : hashMapList) {
                            Map maps = new HashMap();
                            maps.put("collectStartTime",(long)item.get("collectStartTime"));
                            maps.put("ppgIndex",(int)item.get("collectSN"));
                            Log.e("collectSN", "历史PPG下标数据 collectSN="+item.get("collectSN"));
                            listMap.add(maps);
                        }
                        getPpgHistory();
                    } else {
                        Log.e("historydata","没有历史充气血压数据");
                    }
                } else {
                    if (code == 251) {
                        Log.e("historydata", "不支持的Command ID");
                    } else if (code == 252) {
                        Log.e("historydata", "没有历史ppg数据");
                    } else if (code == 253) {
                        Log.e("historydata", "没有历史ppg数据");
                    } else if (code == 254) {
                        Log.e("historydata", "没有历史ppg数据");
                    } else if (code == 255) {
                        Log.e("historydata", "没有历史ppg数据");
                    } else {
                        Log.e("historydata", "同步失败");
                    }
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Queue of PPG indexes still to fetch, consumed from the head by getPpgHistory.
     */
    private List<Map> listMap = new ArrayList<>();
    private List<Map> reslutMapList = new ArrayList<>();
    /**
     * Set in connBLEUpdateResults when a scan starts; sendPPGData subtracts it to log the elapsed
     * sync time.
     */
    private long startTimes = 0;

    /**
     * Takes and removes the head of listMap and requests that index's PPG data. On code 0 it sends
     * the data and calls itself for the next entry, so indexes are fetched one after another,
     * never in parallel. An empty queue ends the chain. A non-zero code stops it, leaving the rest
     * queued until syncHistoryPpgIndexs resets the list.
     */
    private void getPpgHistory() {
        Log.e("listMap",""+listMap.size());
        if(listMap.size()>0) {
            Log.e("yc-ble", "同步PPG数据。。。。");

            Map map = listMap.get(0);
            listMap.remove(0);
            final Long collectStartTime = (Long) map.get("collectStartTime");
            Integer ppgIndex = (Integer) map.get("ppgIndex");
            Map temps = new HashMap();

            YCBTClient.collectPpgDataWithIndex(ppgIndex, new BleDataResponse() {
                @Override
                public void onDataResponse(int code, float ratio, HashMap hashMap) {
                    Log.e("collectStartTime", "完成历史ppg数据时间 collectStartTime="+String.valueOf(collectStartTime));
                    Log.e("historydata", "完成历史ppg数据 hashMap=" + hashMap);
                    if (code == 0) {
                        byte[] data = (byte[]) hashMap.get("data");
                        System.out.println("chong----------data=="+Arrays.toString(data));
                        try {
                            // This local shadows the startTimes field; the collection start time
                            // text is converted by StringUtil.stringToDate.
                            String startTimes = StringUtil.stringToDate(""+String.valueOf(collectStartTime));
                            SharedPreferences macSp = getSharedPreferences("macToken",Context.MODE_PRIVATE);
                            String mac = macSp.getString("mac","");
                            JSONObject json = new JSONObject();
                            json.put("dataType","1792");  //0x700
                            json.put("mac",mac);
                            json.put("leftOrRight","");
                            json.put("startTimes",startTimes);
                            // The raw bytes are sent in Arrays.toString form, for example [12, -3,
                            // 40].
                            json.put("sourceData","" + Arrays.toString(data));
                            sendPPGData(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //继续同步数据
                        getPpgHistory();
                    }
                }
            });
        }
    }



    /**
     * Posts one PPG record on a worker thread. The elapsed time is measured from the last scan
     * start, so with a scan at 1000 ms and an upload finishing at 8500 ms it prints 7500. Each
     * upload prints its own total.
     */
    public void sendPPGData(JSONObject json){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sp = getSharedPreferences("loginToken",Context.MODE_PRIVATE);
                    String token = sp.getString("token","");
                    String restApi = Server.HTTP_ADDHRC;
                    String result = HttpUtils.post(restApi,json,token);
                    Log.e("========同步连续心率完成",result);
                    long endTimes = System.currentTimeMillis();
                    long elapsed = (endTimes - startTimes);
                    System.out.println("同步总时长时间=="+elapsed);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs socket events on the main thread by arg1. Code 0 disconnects and shows the error text,
     * code 1 shows the connected toast and code 2 only prints the received text; any other value
     * is ignored.
     */
    private Handler mainhandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            String str;
            switch (message.arg1) {
                case 0:
                    str=(String)message.obj;
                    disSocket();
                    Toast.makeText(HomeActivity.this, "发生错误=>："+str, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    str=(String)message.obj;
                    System.out.println("------------str2:"+str);
                    Toast.makeText(HomeActivity.this, "连接成功"+str, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    str=(String)message.obj;
                    System.out.println("------------str1:"+str);
                    break;
            }
        }
    };


}
