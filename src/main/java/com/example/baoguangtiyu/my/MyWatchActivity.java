/*
 * Screen for the user's watch. On start it fetches the bound watch's MAC address from the server
 * on a worker thread, then posts it to the UI thread, where it is shown with a connected or
 * not-connected label based on the YCBT SDK connect state. Tapping the watch row connects to that
 * MAC unless the SDK already reports state 10. Tapping the scan area starts a BLE scan, and each
 * result is added to the scan list unless its MAC has already been seen. macVal is written by the
 * worker thread and read by the UI runnables and by the connect call, and it stays null until the
 * fetch succeeds.
 */
package com.example.baoguangtiyu.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.adapter.DeviceAdapter;
import com.example.baoguangtiyu.adapter.WatchOldAdapter;
import com.example.baoguangtiyu.base.BaseActivity;
import com.example.baoguangtiyu.model.WatchDeviceBean;
import com.example.baoguangtiyu.ui.HomeCircleProgressView;
import com.example.baoguangtiyu.ui.LineGraphicView;
import com.example.baoguangtiyu.util.HttpUtils;
import com.example.baoguangtiyu.util.ShouhuanDialog;
import com.example.baoguangtiyu.util.Server;
import com.example.baoguangtiyu.util.StringUtil;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.bean.ScanDeviceBean;
import com.yucheng.ycbtsdk.response.BleConnectResponse;
import com.yucheng.ycbtsdk.response.BleScanResponse;
import com.yucheng.ycbtsdk.utils.YCBTLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWatchActivity extends BaseActivity {
    private static final int TIME_EXIT = 2000;
    private long mBackPressed = 0L;
    private TextView home_wode_word;
    private ListView scanlistView,watchOldlistView;
    private List<ScanDeviceBean> listModel =new ArrayList<>();
    /**
     * MACs already added from the scan, checked before each insert so that repeated scan callbacks
     * for the same device do not create duplicate rows.
     */
    private List<String> listVal =new ArrayList<>();
    private DeviceAdapter deviceAdapter;
    private RelativeLayout wode_shebei_fanghui,watch_list_re,scan_watch_view;
    private TextView watch_name,watch_status;
    /**
     * Entries for the bound watch, shown through deviceAdapterOld; the scan filter compares new
     * MACs against them.
     */
    private List<WatchDeviceBean> listModelOld =new ArrayList<>();
    private WatchOldAdapter deviceAdapterOld;
    /**
     * macVal holds the bound watch's MAC after normalization and is the address passed to
     * connectBle.
     */
    private String  macVal,w_name;
    private ShouhuanDialog mDialog;

    private RelativeLayout home_wode;
    private TextView register_txt,home_paiming,home_kaoqin,dias;

    private ImageView login_logo,login_close;
    private HomeCircleProgressView circleView;
    private LineGraphicView tu;
    private ArrayList<Double> yList;

    /**
     * Both adapters are built here, before onCreate, from this activity and the list fields that
     * are initialized above.
     */
    public MyWatchActivity() {
        deviceAdapter = new DeviceAdapter(this, listModel);
        deviceAdapterOld = new WatchOldAdapter(this, listModelOld);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wode_shebei);
        // init must run after setContentView, because every findViewById call inside it depends on
        // that layout.
        init();
    }

    public void init(){
        scan_watch_view = (RelativeLayout) findViewById(R.id.scan_watch_view);
        wode_shebei_fanghui = (RelativeLayout) findViewById(R.id.wode_shebei_fanghui);
        watch_list_re = (RelativeLayout) findViewById(R.id.watch_list_re);
        watch_status =(TextView)findViewById(R.id.watch_status);
        watch_name =(TextView)findViewById(R.id.watch_name);

        scanlistView = (ListView)findViewById(R.id.scan_watch_list_view);
        scanlistView.setAdapter(deviceAdapter);
        // The server request runs on its own thread, and every UI change is passed back through
        // cwjHandler or runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The saved login token is read from the "loginToken" preferences and defaults
                    // to an empty string when none is stored.
                    SharedPreferences loginToken = getSharedPreferences("loginToken", Context.MODE_PRIVATE);
                    String token = loginToken.getString("token", "");
                    final JSONObject param = new JSONObject();
                    String url = Server.BANGDING_SHOUHUAN;
                    // An empty JSON parameter object is sent together with the token.
                    String result = HttpUtils.get(url, param, token);
                    System.out.println("================result_bind:"+result);
                    JSONObject jsonRst = new JSONObject(result);
                    boolean success = jsonRst.getBoolean("success");
                    if (success) {
                        String resultInfo = jsonRst.getString("result");
                        // The MAC is only read when success is true and the "result" value is
                        // non-empty; otherwise nothing is posted and the labels stay unchanged.
                        if (StringUtil.isNotEmpty(resultInfo)){
                            JSONObject resultObj = jsonRst.getJSONObject("result");
                            macVal = resultObj.getString("mac");
                            // The MAC is passed through StringUtil.mac2Up before it is displayed
                            // or used to connect.
                            macVal = StringUtil.mac2Up(macVal);
                            // cwjHandler was created on the main thread while this activity was
                            // constructed, so bindResults runs there.
                            cwjHandler.post(bindResults); //改变watch_name,watch_status
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This runs when the reply is not valid JSON or lacks the expected keys. The
                    // toast has to go through runOnUiThread because this code is on the worker
                    // thread.
                    runOnUiThread(() -> Toast.makeText(MyWatchActivity.this, "连接服务器失败，请联系管理员", Toast.LENGTH_LONG).show());
                }
            }
        }).start();


        wode_shebei_fanghui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                intent.setClass(MyWatchActivity.this, MyActivity.class);
                // Starts MyActivity as a new screen without finishing this one.
                startActivity(intent);
            }
        });

        watch_list_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 10: 已连接
                if (YCBTClient.connectState()==10){
                    Toast.makeText(MyWatchActivity.this, "已连接，不需要重复连接", Toast.LENGTH_LONG).show();
                }else {
                    // Connecting is posted to the main-thread handler and uses whatever value
                    // macVal holds at that moment.
                    connBLEHandler.post(connBLEUpdateResults);
                }
            }
        });

        scanlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a scanned device only stops the scan; it does not connect to it.
                YCBTClient.stopScanBle();
            }
        });

        scan_watch_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YCBTClient.startScanBle(new BleScanResponse() {
                    @Override
                    public void onScanResponse(int rssi, ScanDeviceBean scanDeviceBean) {
                        if (scanDeviceBean!=null){
                            String bleMac = scanDeviceBean.getDeviceMac();
                            if (!listVal.contains(bleMac)) {
                                // When there are no bound entries, any new MAC is recorded and its
                                // device is added to the scan list.
                                if (listModelOld ==null||listModelOld.size()==0){
                                    listVal.add(bleMac);
                                    deviceAdapter.addModel(scanDeviceBean);
                                }else{
                                    // Otherwise the scanned MAC is compared with the bound entries
                                    // and added when it differs from the bound watch's MAC.
                                    for (int i = 0; i < listModelOld.size(); i++) {
                                        WatchDeviceBean deviceOld = listModelOld.get(i);
                                        if (deviceOld!=null){
                                            if (!bleMac.equals(deviceOld.getWatchMac())){
                                                listVal.add(bleMac);
                                                deviceAdapter.addModel(scanDeviceBean);
                                            }
                                        }
                                    }
                                }

                            }
                            // Every scan callback is logged, including repeats that were filtered
                            // out above.
                            Log.e("device", "mac=" + scanDeviceBean.getDeviceMac() + ";name=" + scanDeviceBean.getDeviceName() + "rssi=" + scanDeviceBean.getDeviceRssi());
                        }
                    }
                }, 6);
            }
        });

    }
    /**
     * 更新UI查询是否绑定用
     */
    final Runnable bindResults = new Runnable()
    {
        public void run()
        {
            // Shows the MAC address itself as the watch name.
            watch_name.setText(macVal);
            int state = YCBTClient.connectState();
            if (state == 10) {
                watch_status.setText("已连接");
            } else {
                watch_status.setText("未连接");

            }
        }
    };

    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    final Handler connBLEHandler = new Handler();
    /**
     * 更新UI扫描连接
     */
    final Runnable connBLEUpdateResults = new Runnable()
    {
        public void run()
        {
            // The response may arrive off the UI thread, which is why the view and toast updates
            // below go through runOnUiThread.
            YCBTClient.connectBle(macVal, new BleConnectResponse() {
                @Override
                public void onConnectResponse(int code) {
                    // The language setting is sent on every response, whatever the code, and sent
                    // again after a successful connection.
                    YCBTClient.settingLanguage(1, null);
                    YCBTLog.e("connectBle code " + code);
                    // Only code 0 counts as success; any other code is only logged and leaves the
                    // status label unchanged.
                    if (code == 0) {
                        Log.e("yc-ble", "---------------连接成功");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                watch_status.setText("已连接");
                            }
                        });
                        runOnUiThread(() -> Toast.makeText(MyWatchActivity.this, "连接成功", Toast.LENGTH_LONG).show());
                        YCBTClient.settingLanguage(1, null);
                    }
                }
            });
        }
    };

    final Handler cwjHandler = new Handler();
    /**
     * 更新Ui绑定的手环
     */
    final Runnable mUpdateResults = new Runnable()
    {
        public void run()
        {
            updateUI();
        }
    };
    /**
     * 更新Ui 清空手环列表
     */
    final Runnable unbindResults = new Runnable()
    {
        public void run()
        {
            updateUIUnbind();
        }
    };
    /**
     * 连接手环更新UI
     */
    final Runnable conWatchResults = new Runnable()
    {
        public void run()
        {
            updateConWatch();
        }
    };
    /**
     * Builds a one-entry list from macVal and w_name marked as not connected, hands it to the
     * bound-watch adapter, and refreshes the list view.
     */
    private void updateUI() {
        List<WatchDeviceBean> watchlistModel =new ArrayList<>();
        WatchDeviceBean deviceBean = new WatchDeviceBean(macVal,w_name);
        deviceBean.setWatchStatus("未连接");
        watchlistModel.add(deviceBean);
        deviceAdapterOld.addModelList(watchlistModel,null);
        deviceAdapterOld.notifyDataSetChanged();
    }

    /**
     * Hands the adapter an empty list and refreshes, which clears the bound-watch list.
     */
    private void updateUIUnbind() {
        ArrayList<WatchDeviceBean> watchlistModel =new ArrayList<>();

        deviceAdapterOld.addModelList(watchlistModel,null);
        deviceAdapterOld.notifyDataSetChanged();

    }
    private void updateConWatch() {
        List<WatchDeviceBean> watchlistModel =new ArrayList<>();
        // Requires at least one entry in the adapter. The first entry is marked connected, and its
        // MAC is passed as the adapter's second argument.
        WatchDeviceBean deviceBean = (WatchDeviceBean) deviceAdapterOld.getItem(0);
        deviceBean.setWatchStatus("已连接");
        watchlistModel.add(deviceBean);
        deviceAdapterOld.addModelList(watchlistModel,deviceBean.getWatchMac());
        deviceAdapterOld.notifyDataSetChanged();
    }

    /**
     * Opens MyActivity in the same way as the back row's click listener, without finishing this
     * screen.
     */
    public void doBcakClick(View v){
        Intent intent =new Intent();
        intent.setClass(this, MyActivity.class);
        startActivity(intent);
    }
}
