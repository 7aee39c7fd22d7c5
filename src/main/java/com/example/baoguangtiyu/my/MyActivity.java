/*
 * Drives the personal-centre screen. It wires the menu rows to other screens or placeholder
 * toasts, looks up the user's bound band over HTTP, and pulls health history from the band over
 * BLE through YCBTClient. Most records are posted to HTTP endpoints, sleep records go to a local
 * SQLite table, and hex frames are relayed over a raw TCP socket. onCreate opens the socket on a
 * worker thread while queryBand fills ringMAC, and the BLE sync paths depend on ringMAC being set
 * first. Syncing flows from beforeSycData to sycDataWatch and syncHistoryPpgIndexs, which chains
 * getPpgHistory and sendPPGData one index at a time. The update path runs checkVersion,
 * checkUpdateInfo, two dialogs, the download runnable and mHandler, then installAPK, which checks
 * the package name and signatures before opening the installer.
 */
package com.example.baoguangtiyu.my;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.ButterKnife;

import static com.example.baoguangtiyu.util.SocketClientUtil.read;

import com.example.baoguangtiyu.MainActivity;
import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.UpdateManager;
import com.example.baoguangtiyu.base.BaseActivity;
import com.example.baoguangtiyu.home.HomeActivity;
import com.example.baoguangtiyu.model.WatchDeviceBean;
import com.example.baoguangtiyu.sports.CustomActivity;
import com.example.baoguangtiyu.ui.HomeCircleProgressView;
import com.example.baoguangtiyu.ui.LineGraphicView;
import com.example.baoguangtiyu.util.HttpUtils;
import com.example.baoguangtiyu.util.MaskUtil;
import com.example.baoguangtiyu.util.MySQLiteOpenHelperWatch;
import com.example.baoguangtiyu.util.NumberUtils;
import com.example.baoguangtiyu.util.Server;
import com.example.baoguangtiyu.util.StringUtil;
import com.yucheng.ycbtsdk.AITools;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.bean.AIDataBean;
import com.yucheng.ycbtsdk.bean.HRVNormBean;
import com.yucheng.ycbtsdk.response.BleAIDiagnosisHRVNormResponse;
import com.yucheng.ycbtsdk.response.BleAIDiagnosisResponse;
import com.yucheng.ycbtsdk.response.BleConnectResponse;
import com.yucheng.ycbtsdk.response.BleDataResponse;
import com.yucheng.ycbtsdk.response.BleRealDataResponse;
import com.yucheng.ycbtsdk.utils.YCBTLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class MyActivity extends BaseActivity {
    /**
     * Device identifier prefix for socket frames. sendToServer and sycData each replace it with
     * its last 12 characters, so it must hold at least 12 characters before either runs, or
     * substring throws.
     */
    String imei;
    private MySQLiteOpenHelperWatch mySQLiteOpenHelperWatch;
    private static final int REQ_PERM_STORAGE = 10001;
    private long mBackPressed = 0;
    private static final int TIME_EXIT = 2000;
    private Context mContext;
    private Socket socket;
    private OutputStream outputStream; // 输出流
    private InputStream inputStream; // 输入流
    /**
     * Untyped lists filled by the ECG test's real-time callback with Float values. sycXindiantu
     * does not clear them, so they keep every value received while this activity lives.
     */
    private List HRV = new ArrayList();
    private List RR = new ArrayList();
    private List<Double> ecgList = new ArrayList<Double>();
    private ArrayList<Double> yList;
    private HomeCircleProgressView circleView;
    WatchDeviceBean watchDeviceBean;
    private TextView dias;
    /**
     * Both handlers are created while the activity is constructed on the main thread, so runnables
     * posted to them from worker threads, such as queryBand's UI update, run on the UI thread.
     */
    final Handler cwjHandler = new Handler();
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateWatchStatusUI();
        }
    };

    final Handler connBLEHandler = new Handler();
    /**
     * connectState returning 10 is treated as already connected, so the sync starts at once.
     * Otherwise connectBle runs, and the sync follows only on result code 0; code 1 shows a toast
     * and any other code does nothing.
     */
    final Runnable connBLEUpdateResults = new Runnable() {
        public void run() {
            int state = YCBTClient.connectState();
            if (state == 10) {
                sycDataWatch();
            } else {
                YCBTClient.connectBle(ringMAC, new BleConnectResponse() {
                    @Override
                    public void onConnectResponse(int i) {
                        // The language setting is sent for every connect result, before the code
                        // is checked.
                        YCBTClient.settingLanguage(1, null);
                        YCBTLog.e("connectBle code " + i);
                        if (i == 0) {
                            Log.e("yc-ble", "---------------连接成功");
                            sycDataWatch();
                        } else if (i == 1) {
                            Log.e("yc-ble", "---------------连接失败");
                            Toast.makeText(MyActivity.this, "请连接蓝牙", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    };


    private TextView shebei_zhuangtai;

    private RelativeLayout wode_shebei_re;
    private RelativeLayout wode_shujv;
    private RelativeLayout wode_xindiantu;
    private RelativeLayout wode_home;
    private TextView wode_realname;
    private RelativeLayout sport_re;
    private RelativeLayout sheqv_re;
    private RelativeLayout wode_ziliao;
    private ImageView wode_jihua;
    private ImageView wode_chengjiu;
    private ImageView wode_huizhang;
    private ImageView imageView26;

    private RelativeLayout wode_kefu;
    private RelativeLayout wode_yinsi;
    private RelativeLayout wode_gengxin;
    private RelativeLayout wode_shezhi;
    private RelativeLayout wode_logout;
    /**
     * MAC of the bound band, set by queryBand from the server reply. It stays null until that
     * request succeeds, and the BLE connect, sync and ECG paths read it.
     */
    private String ringMAC;

    private ImageView login_logo;
    private ImageView login_close;
    private TextView register_txt;
    private TextView home_wode_word;
    private TextView home_paiming;
    private TextView home_kaoqin;
    private LineGraphicView tu;
    /**
     * Queue of pending PPG indexes: syncHistoryPpgIndexs fills it and getPpgHistory consumes it
     * from the front, one entry per reply.
     */
    private List<Map> listMap = new ArrayList<>();
    private List<Map> reslutMapList = new ArrayList<>();
    private ProgressDialog progressDialog;
    TextView text;

    /********************************************** 更新软件 ****************************************************/
    /*软件更新下载*/
    private static String saveFileName;
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    /**
     * saveFileName and savePath are static, so every instance shares them. savePath is set in
     * checkVersion and must exist before the download runnable builds saveFileName from it.
     */
    private static String savePath;
    private String apkUrl = null;
    private ProgressBar mProgress;
    private boolean isNew = false;
    /**
     * Written by the download thread and read by mHandler on the UI thread each time DOWN_UPDATE
     * arrives.
     */
    private int progress;    //当前进度
    /**
     * Set true by the download dialog's cancel button and reset by downloadApk; the download loop
     * checks it before every read.
     */
    private boolean intercept = false; //取消升级标志
    private Thread downLoadThread;
    private int versionCode = 0;
    private String versionName = "";

    /**
     * Runs on downLoadThread: it streams apkUrl into a timestamped file under savePath and reports
     * progress through mHandler. When the stream ends it sends DOWN_OVER, so the install happens
     * on the UI thread.
     */
    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                String sdpath = Environment.getExternalStorageState();
                // Nothing is downloaded unless external storage is mounted; in that case the
                // runnable returns without any message.
                if (sdpath.equals(android.os.Environment.MEDIA_MOUNTED)) {
                    URL url = new URL(apkUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    long now_time = System.currentTimeMillis();
                    // The millisecond timestamp gives each download a distinct name, so an earlier
                    // file is not overwritten.
                    saveFileName = savePath + now_time + "_ARKUpdate.apk";
                    File apkFile = new File(saveFileName);
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte[] buf = new byte[1024];
                    // The loop ends at end of stream or when intercept becomes true. After a
                    // cancel the partial file stays on disk and DOWN_OVER is never sent, so
                    // nothing is installed.
                    while (!intercept) {
                        //读目标数据数据
                        int numRead = is.read(buf);
                        count += numRead;
                        // Progress is the share of bytes read out of the Content-Length: 512 of
                        // 2048 bytes gives (512/2048)*100 = 25.
                        progress = (int) (((float) count / length) * 100);
                        mHandler.sendEmptyMessage(DOWN_UPDATE); //更新进度
                        // A non-positive read marks the end. DOWN_OVER is queued after the last
                        // progress message, and the loop stops before writing anything more.
                        if (numRead <= 0) {
                            mHandler.sendEmptyMessage(DOWN_OVER); //下载完成
                            break;
                        }
                        //写入文件
                        fos.write(buf, 0, numRead); // 将收到的流写入文件
                    }
                    fos.close();
                    is.close();
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 更新UI
     */
    private Handler mHandler = new Handler() {
        // mHandler is created without a Looper argument during construction on the main thread, so
        // the download thread's messages are handled on the UI thread. There, touching mProgress
        // and starting the installer are allowed.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    break;
                case DOWN_OVER:
                    installAPK();
                    break;
                default:
                    break;
            }
        }
    };
/********************************************** 更新软件 ****************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Order matters here. The database helper exists before any sync callback can insert. init
        // binds views before queryBand's posted update writes to shebei_zhuangtai. The socket
        // opens on its own thread because Android forbids network I/O on the main thread.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wode);
        mySQLiteOpenHelperWatch = MySQLiteOpenHelperWatch.getInstance(this);
        init();
        queryBand();
        imei = "00000000000000";
        new Thread(new Runnable() {//启动线程来创建Socket
            @Override
            public void run() {
                initSocket();
            }
        }).start();
        ButterKnife.bind(this);
    }


    /**
     * Must run after setContentView, or findViewById returns null. It binds every view, attaches
     * the click handlers and shows the cached name and avatar from the loginToken preferences.
     */
    public void init() {

        wode_shebei_re = (RelativeLayout) findViewById(R.id.wode_shebei_re);
        wode_shujv = (RelativeLayout) findViewById(R.id.wode_shujv);
        shebei_zhuangtai = (TextView) findViewById(R.id.shebei_zhuangtai);
        wode_xindiantu = (RelativeLayout) findViewById(R.id.wode_xindiantu);
        wode_home = (RelativeLayout) findViewById(R.id.wode_home);
        wode_realname = (TextView) findViewById(R.id.wode_realname);
        sport_re = (RelativeLayout) findViewById(R.id.sport_re);
        sheqv_re = (RelativeLayout) findViewById(R.id.sheqv_re);
        wode_ziliao = (RelativeLayout) findViewById(R.id.wode_ziliao);
        wode_kefu = (RelativeLayout) findViewById(R.id.wode_kefu);
        wode_yinsi = (RelativeLayout) findViewById(R.id.wode_yinsi);
        wode_gengxin = (RelativeLayout) findViewById(R.id.wode_gengxin);
        wode_shezhi = (RelativeLayout) findViewById(R.id.wode_shezhi);
        wode_logout = (RelativeLayout) findViewById(R.id.wode_logout);
        wode_jihua = (ImageView) findViewById(R.id.wode_jihua);
        wode_chengjiu = (ImageView) findViewById(R.id.wode_chengjiu);
        wode_huizhang = (ImageView) findViewById(R.id.wode_xunzhang);
        imageView26 = (ImageView) findViewById(R.id.imageView26);

        wode_shebei_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doWatchClick(v);
            }
        });
        wode_shujv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LoginTask shows a progress dialog for a fixed time while beforeSycData starts
                // the BLE work; the dialog does not wait for the sync to finish.
                new LoginTask().execute();
                beforeSycData();
            }
        });
        wode_xindiantu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MyActivity.this, "功能暂未开放", Toast.LENGTH_LONG).show();
            }
        });

        wode_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doHomeClick(v);
            }
        });
        wode_ziliao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MyActivity.this, "功能暂未开放", Toast.LENGTH_LONG).show();
            }
        });
        wode_jihua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MyActivity.this, "功能暂未开放", Toast.LENGTH_LONG).show();
            }
        });
        wode_chengjiu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MyActivity.this, "功能暂未开放", Toast.LENGTH_LONG).show();
            }
        });
        wode_huizhang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MyActivity.this, "功能暂未开放", Toast.LENGTH_LONG).show();
            }
        });
        sport_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyActivity.this, CustomActivity.class);
                startActivity(intent);
            }
        });
        sheqv_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MyActivity.this, "功能暂未开放", Toast.LENGTH_LONG).show();
            }
        });
        wode_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MyActivity.this, "功能暂未开放", Toast.LENGTH_LONG).show();
            }
        });
        wode_gengxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });
        wode_yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the cache wipes both the loginToken and macToken preference files with
                // commit, which writes synchronously. It then opens MainActivity and finishes this
                // screen so Back does not return to it.
                new AlertDialog.Builder(MyActivity.this).setTitle("信息提示")
                        .setMessage("清除缓存，会清除用户本地的所有数据，确定要清除吗？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                SharedPreferences sharedPreferences = getSharedPreferences("loginToken", Context.MODE_PRIVATE);
                                SharedPreferences.Editor loginTokenEditor = sharedPreferences.edit();
                                loginTokenEditor.clear();
                                loginTokenEditor.commit();

                                SharedPreferences sharedPreferences2 = getSharedPreferences("macToken", Context.MODE_PRIVATE);
                                SharedPreferences.Editor macTokenEditor = sharedPreferences2.edit();
                                macTokenEditor.clear();
                                macTokenEditor.commit();

                                Intent intent = new Intent();
                                intent.setClass(MyActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
        wode_shezhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MyActivity.this, "功能暂未开放", Toast.LENGTH_LONG).show();
            }
        });
        wode_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logout clears only loginToken; unlike the clear-cache action, the MAC stored in
                // macToken survives.
                SharedPreferences sharedPreferences = getSharedPreferences("loginToken", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.commit();

                Intent intent = new Intent();
                intent.setClass(MyActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        SharedPreferences sharedPreferences = getSharedPreferences("loginToken", Context.MODE_PRIVATE);
        String realname = sharedPreferences.getString("realname", "");
        wode_realname.setText(realname);
        // A missing sex value defaults to "1", so only an explicit "2" selects the alternate
        // avatar.
        String sex = sharedPreferences.getString("sex", "1");
        if ("2".equals(sex)) {
            imageView26.setImageResource(R.drawable.nvxingtouxiang);
        } else {
            imageView26.setImageResource(R.drawable.img_touxiang);
        }
    }

    //查询绑定设备
    public void queryBand() {
        // Runs on a worker thread because HttpUtils.get does network I/O. Only JSONException is
        // caught, and it shows a server-failure toast posted to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sharedPreferences = getSharedPreferences("loginToken", Context.MODE_PRIVATE);
                    String token = sharedPreferences.getString("token", "");
                    String urlstr = Server.BANGDING_SHOUHUAN;
                    JSONObject jsonObject = new JSONObject();
                    String result_bind = HttpUtils.get(urlstr, jsonObject, token);
                    System.out.println("================result_bind:" + result_bind);
                    JSONObject jsonRst = new JSONObject(result_bind);
                    Boolean success = jsonRst.getBoolean("success");
                    if (success) {
                        // result is read first as a string to check that it is present and
                        // non-empty, then read again as an object holding mac.
                        String is_bindmac = jsonRst.getString("result");
                        if (StringUtil.isNotEmpty(is_bindmac)) {
                            JSONObject resultObj = jsonRst.getJSONObject("result");
                            String mac = resultObj.getString("mac");
                            // The MAC is stored as returned by StringUtil.mac2Up, and later
                            // connectBle calls pass this stored form unchanged.
                            MyActivity.this.ringMAC = StringUtil.mac2Up(mac);
                            //更新UI
                            cwjHandler.post(mUpdateResults);
                        }
                    } else {
                        // message is concatenated with an empty string, so a non-string value
                        // still yields text for the toast.
                        String message = jsonRst.get("message") + "";
                        runOnUiThread(() -> Toast.makeText(MyActivity.this, message, Toast.LENGTH_LONG).show());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(MyActivity.this, "连接服务器失败，请联系管理员", Toast.LENGTH_LONG).show());
                }
            }
        }).start();

    }

    //同步连续心率
    public void sychData1() {
        // Sends two fixed hex frames over the shared socket, each from its own thread, so their
        // order on the wire is not fixed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "FC003c631051534394c5c9f6bfee2033002a00000307030a0307030a0307030a0307030a0307030a0307030a0307030a0307030a0307030a0307030ae6fe";
                initSendCommand(result);
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "FC001c631051534394c5c9f6bfee2032000A10191000016c505a825cd2fe";
                initSendCommand(result);
            }
        }).start();
    }

    //心电图检测之前
    public void sycXindiantuBefor() {
        // The dialog is shown before the MAC and permission checks; it is dismissed at the end of
        // sycXindiantu.
        progressDialog = MaskUtil.showProgressDialog("心电图检测中...", this);
        if (StringUtil.isNotEmpty(ringMAC)) {
            // The test starts only if BLUETOOTH_CONNECT is already granted. After a permission
            // request, the user has to start it again.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);
            } else {
                Log.i("tag", "已申请权限");
                YCBTClient.connectBle(ringMAC, new BleConnectResponse() {
                    @Override
                    public void onConnectResponse(int i) {
                        // sycXindiantu is posted to the UI thread for every connect result, since
                        // the code i is not checked here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sycXindiantu();
                            }
                        });
                    }
                });

            }

        }
    }

    //心电图检测
    public void sycXindiantu() {
        // Starts an ECG test on the band and collects HRV and RR values from the real-time stream.
        // It ends the test after a fixed wait, asks AITools for the HRV norm and AI diagnosis, and
        // sends the collected RR and HRV lists to the socket server.
        AITools.getInstance().init();
        AITools.getInstance().setAIDiagnosisHRVNormResponse(new BleAIDiagnosisHRVNormResponse() {
            @Override
            public void onAIDiagnosisResponse(HRVNormBean hrvNormBean) {

            }
        });
        YCBTClient.appEcgTestStart(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {

            }
        }, new BleRealDataResponse() {
            @Override
            public void onRealDataResponse(int dataType, HashMap value) {

                float hrv, rr;
                List ecgData;
                int heart, lowPressure, highPressure;

                if (null != value) {
                    Log.e("qob", "onRealDataResponse " + dataType + " dataType " + (int) value.get("dataType"));

                    if (dataType == 1541) {// ecg data
                        ecgData = (List) value.get("data");
                        System.out.println("chong----------ecgData==" + ecgData.toString());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("qob", "AI " + ecgData.size());
                            }
                        });

                    } else if (dataType == 1540) {// ppg data
                        byte[] data = (byte[]) value.get("data");
                        Log.e("qob-实时PPG数据", "ppg: " + Arrays.toString(data));
                    } else if (dataType == 1776) {// HRV data
                        // Each cast needs a Float in data for this type; any other boxed type
                        // throws ClassCastException inside the callback.
                        hrv = (Float) value.get("data");
                        Log.e("qob", "HRV: " + hrv);
                        HRV.add(hrv);
                    } else if (dataType == 1777) {// RR data
                        rr = (Float) value.get("data");
                        Log.e("qob", "RR invo " + rr);
                        RR.add(rr);
                    } else if (dataType == 1539) { // heartAndBp data
                        heart = (int) value.get("heartValue");
                        lowPressure = (int) value.get("bloodDBP");
                        highPressure = (int) value.get("bloodSBP");
                    }
                }
            }
        });
        Toast.makeText(MyActivity.this, "正在检测心电图，请勿进行其他操作", Toast.LENGTH_LONG).show();
        try {
            // The 68-second sleep sets the test length: appEcgTestEnd is called only after it, and
            // the calling thread is held for the whole time.
            Thread.sleep(68000);

            YCBTClient.appEcgTestEnd(new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    System.out.println("chong------测试结束i==" + i);
                    if (i == 0) {
                        // The HRV norm is read only after a successful end (code 0) and used only
                        // when flag is not -1.
                        HRVNormBean hrvNormBean = AITools.getInstance().getHrvNorm();
                        if (hrvNormBean != null && hrvNormBean.flag != -1) {
                            float heavy_load = hrvNormBean.heavy_load;//心脏负荷
                            float pressure = hrvNormBean.pressure;//压力指数
                            float hrvNorm = hrvNormBean.HRV_norm;//hrv指数
                            float body = hrvNormBean.body;//体力
                        }


                        AITools.getInstance().getAIDiagnosisResult(new BleAIDiagnosisResponse() {
                            @Override
                            public void onAIDiagnosisResponse(AIDataBean aiDataBean) {

                                if (null != aiDataBean) {
                                    short heart = aiDataBean.heart;
                                    int qrstype = aiDataBean.qrstype;
                                    boolean is_atrial_fibrillation = aiDataBean.is_atrial_fibrillation;
                                    System.out.println("chong------heart==" + heart + "--qrstype==" + qrstype + "--is_atrial_fibrillation==" + is_atrial_fibrillation);
                                }

                            }
                        });
                    }
                }
            });

            // The extra 2-second pause runs before the lists are read, so values delivered during
            // it are included in what is sent.
            Thread.sleep(2000L);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.e("------------RR.size():", RR.size() + "");
                    for (int i = 0; i < RR.size(); i++) {
                        Log.e("------------RR:", ((float) RR.get(i)) + "");
                    }
                    Log.e("------------HRV.size():", HRV.size() + "");
                    for (int i = 0; i < HRV.size(); i++) {
                        Log.e("------------HRV:", ((float) HRV.get(i)) + "");
                    }

                    // Type "33" is sent for RR and "34" for HRV; both frames go over the one
                    // shared socket, each from its own thread.
                    sendToServer(RR, "33");
                    sendToServer(HRV, "34");
                }
            }).start();


            Toast.makeText(MyActivity.this, "检测心电图结束", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //发送数据
    public void sendToServer(List infoList, String dataType) {
        System.out.println("-------------imei:" + imei);
        System.out.println("-------------RingMAC:" + ringMAC);

        String dataStr = "";

        for (int i = 0; i < infoList.size(); i++) {
            int infoInt = ((Number) infoList.get(i)).intValue();
            dataStr = dataStr + NumberUtils.hex10To16(infoInt);
        }
        // For a list of 3 values, the data length field is built from 3*2+2 = 8 and the frame
        // length field from 3*2+19+1 = 26.
        String dataLenStr = NumberUtils.hex10To16(infoList.size() * 2 + 2);
        // After the first call imei already has 12 characters, so later calls leave it unchanged.
        String sSInfo = imei.substring(imei.length() - 12, imei.length());
        imei = sSInfo;
        String sLenInfo = NumberUtils.hex10To16Of2(infoList.size() * 2 + 19 + 1);
        // ringMAC must be non-null here; only queryBand sets it.
        String macInfo = ringMAC.replaceAll(":", "");
        String send_sms = sSInfo + macInfo + dataType + dataLenStr + "0000" + dataStr + "00";

        send_sms = "FC" + sLenInfo + send_sms + "FE";
        System.out.println("---------------send_sms:" + send_sms);
        final String finalSend_sms = send_sms;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = finalSend_sms;
                initSendCommand(result);
            }
        }).start();
    }

    //同步手环数据
    public void sycData() {
        System.out.println("-------------imei:" + imei);
        String RingMAC = null;
        boolean flag = false;
        if (watchDeviceBean != null) {
            RingMAC = watchDeviceBean.getWatchMac();
            if (!StringUtil.isEmpty(RingMAC)) {
                RingMAC = RingMAC.replaceAll(":", "");
                flag = true;
            }
        }

        if (!flag) {
            Toast.makeText(MyActivity.this, "还未绑定手环，请先绑定手环", Toast.LENGTH_SHORT).show();
        } else {
            System.out.println("-------------RingMAC:" + RingMAC);
            String pdeHuBuLvLinongdu = "32345";
            String pdeHuBuLvStart = "999";
            String pdeHuBuLvEnd = "399";
            String pdeHuBuLvQudian = "67";
            String pdeHuBuLvRapidEye = "89";
            String pdeHuBuLvSleep = "122";
            String pdeHuBuLvWake = "98";
            String command = pdeHuBuLvLinongdu + pdeHuBuLvStart + pdeHuBuLvEnd + pdeHuBuLvQudian + pdeHuBuLvRapidEye + pdeHuBuLvSleep + pdeHuBuLvWake;
            // The plain concatenation above is replaced. Each constant is converted with
            // hex10To16Of2 or hex10To16Of1 in the same order, and the joined result is the record
            // that is sent.
            command = NumberUtils.hex10To16Of2(Integer.valueOf(pdeHuBuLvLinongdu)) + NumberUtils.hex10To16Of2(Integer.valueOf(pdeHuBuLvStart)) +
                    NumberUtils.hex10To16Of2(Integer.valueOf(pdeHuBuLvEnd)) + NumberUtils.hex10To16Of1(Integer.valueOf(pdeHuBuLvQudian)) +
                    NumberUtils.hex10To16Of1(Integer.valueOf(pdeHuBuLvRapidEye)) + NumberUtils.hex10To16Of1(Integer.valueOf(pdeHuBuLvSleep)) +
                    NumberUtils.hex10To16Of1(Integer.valueOf(pdeHuBuLvWake));
            System.out.println("---------------dataStr:" + command);
            byte[] b = NumberUtils.hexString2Bytes(command);
            int sumCheck = NumberUtils.sumCheck(b);
            String sSInfo = imei.substring(imei.length() - 12, imei.length());
            imei = sSInfo;

            // The inner length is half the record's string length, so a 22-character record gives
            // 11. The outer length is half of send_sms plus 2.
            String sLenInfo = NumberUtils.hex10To16Of2(command.length() / 2);
            String send_sms = sSInfo + RingMAC + "32" + sLenInfo + command + "00";
            send_sms = "FC" + NumberUtils.hex10To16Of2(send_sms.length() / 2 + 2) + send_sms + "FE";
            Message msg = new Message();
            msg.what = 0;
            msg.obj = send_sms;
            System.out.println("---------------send_sms:" + send_sms);
            final String finalSend_sms = send_sms;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = finalSend_sms;
                    initSendCommand(result);
                }
            }).start();

        }
    }

    /**
     * Opens the shared socket and reads the server's first reply. If an IOException occurs, socket
     * stays null.
     */
    private void initSocket() {
        try {
            socket = new Socket(Server.SOCKET_IP, Server.SOCKET_PORT); //服务端的地址和端口号
            String resultStr = read(socket.getInputStream()); //读取服务端返回的数据
            Log.d("=============连接返回：", resultStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //发送请求
    private void initSendCommand(String command) {
        // Blocking request and reply: the hex command is written as bytes, then read waits for the
        // server's answer. It must run off the main thread, as every caller here arranges.
        Log.d("=================APP发送数据:", command);
        try {
            byte[] result = NumberUtils.parseHexStr2Byte(command);
            // The stream wrapper is not closed, since closing a socket's output stream closes the
            // socket itself; onDestroy closes the socket.
            DataOutputStream writer = new DataOutputStream(socket.getOutputStream()); //得到数据流
            writer.write(result);
            String resultStr = read(socket.getInputStream());
            Log.d("=================resultStr:", resultStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void doHomeClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
    }

    public void doWatchClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, MyWatchActivity.class);
        startActivity(intent);
    }

    /**
     * Uses the same connect-then-sync flow as connBLEUpdateResults and also starts the PPG history
     * sync. On code 1 the toast is posted through runOnUiThread.
     */
    public void beforeSycData() {
        int state = YCBTClient.connectState();
        if (state == 10) {
            sycDataWatch();
            syncHistoryPpgIndexs();
        } else {
            YCBTClient.connectBle(ringMAC, new BleConnectResponse() {
                @Override
                public void onConnectResponse(int i) {
                    YCBTLog.e("connectBle code " + i);
                    if (i == 0) {
                        Log.e("yc-ble", "---------------连接成功");
                        YCBTClient.settingLanguage(1, null);
                        sycDataWatch();
                        syncHistoryPpgIndexs();
                    } else if (i == 1) {
                        Log.e("yc-ble", "---------------连接失败");
                        runOnUiThread(() -> Toast.makeText(MyActivity.this, "请连接蓝牙", Toast.LENGTH_LONG).show());
                    }
                }
            });

        }
    }


    /**
     * Issues five history requests to the band, and only when ringMAC is set. The step,
     * heart-rate, blood and 1289 replies each get token and ringmac added and are posted as the
     * map's toString text. Sleep records are stored locally.
     */
    public void sycDataWatch() {

        SharedPreferences sharedPreferences = getSharedPreferences("loginToken", Context.MODE_PRIVATE);
        // The upload token comes from the reftoken key, not from the token key that queryBand and
        // sendPPGData use.
        String token = sharedPreferences.getString("reftoken", "");
        String userId = sharedPreferences.getString("userId", "");
        if (StringUtil.isNotEmpty(ringMAC)) {
            // 获取运动步数数据（0x0502）
            YCBTClient.healthHistoryData(1282, new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    if (null != hashMap) {
                        System.out.println("===========0x0502=================:" + hashMap);
                        hashMap.put("token", token);
                        hashMap.put("ringmac", ringMAC.replaceAll(":", ""));
                        Map<String, Object> param = new HashMap<>();

                        param.put("data", hashMap.toString());

                        JSONObject jsonObject = new JSONObject(param);
                        String urlstr = Server.HTTP_STEP;
                        HttpUtils.postForm(urlstr, hashMap.toString(), token);
                    }
                }
            });
            //睡眠（0x0504），存入本地数据库
            YCBTClient.healthHistoryData(1284, new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    if (null != hashMap) {
                        // Each entry in data becomes one row keyed "0x0504" holding its JSON text
                        // from StringUtil.mapToJson, so a reply with 4 entries inserts 4 rows.
                        ArrayList dataList = (ArrayList) hashMap.get("data");
                        String hashmapStr;
                        String keyTxt = "0x0504";
                        for (int j = 0; j < dataList.size(); j++) {
                            HashMap dataMap = (HashMap) dataList.get(j);
                            hashmapStr = StringUtil.mapToJson(dataMap);
                            ContentValues values = new ContentValues();
                            values.put("data_key", keyTxt);
                            values.put("data_value", hashmapStr);
                            mySQLiteOpenHelperWatch.insertData(values, "t_health_history_data");
                            System.out.println("chong----" + keyTxt + "-----hashmap==" + hashMap.toString());
                        }
                    }
                }
            });
            YCBTClient.healthHistoryData(1286, new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {

                    if (null != hashMap) {
                        hashMap.put("token", token);
                        hashMap.put("ringmac", ringMAC.replaceAll(":", ""));
                        Map<String, Object> param = new HashMap<>();
                        param.put("data", hashMap.toString());
                        JSONObject jsonObject = new JSONObject(param);
                        String urlstr = Server.HTTP_HR;
                        HttpUtils.postForm(urlstr, hashMap.toString(), token);
                    }
                }
            });
            YCBTClient.healthHistoryData(1288, new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {

                    if (null != hashMap) {
                        hashMap.put("token", token);
                        hashMap.put("ringmac", ringMAC.replaceAll(":", ""));
                        Map<String, Object> param = new HashMap<>();
                        param.put("data", hashMap.toString());
                        JSONObject jsonObject = new JSONObject(param);
                        String urlstr = Server.HTTP_BLOOD;
                        HttpUtils.postForm(urlstr, hashMap.toString(), token);
                    }
                }
            });

            YCBTClient.healthHistoryData(1289, new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    if (null != hashMap) {
                        System.out.println("========0x0509===============hashMap:" + hashMap);
                        hashMap.put("token", token);
                        hashMap.put("ringmac", ringMAC.replaceAll(":", ""));
                        Map<String, Object> param = new HashMap<>();
                        param.put("data", hashMap.toString());
                        JSONObject jsonObject = new JSONObject(param);
                        String urlstr = Server.HTTP_CURRENT;
                        HttpUtils.postForm(urlstr, hashMap.toString(), token);
                    }
                }
            });
            try {
                Thread.sleep(500L);
                System.out.println("-------------imei:" + imei);
                System.out.println("-------------RingMAC:" + ringMAC);

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 更新Watch状态界面
     */
    public void updateWatchStatusUI() {
        shebei_zhuangtai.setText("已绑定设备");
    }


    // 获取APP版本
    public void checkVersion() {

        // Resolves the current activity and the download directory on the calling thread, then
        // queries the version endpoint on a worker thread. An empty reply, success false or a JSON
        // error each show the "already latest" toast.
        try {
            mContext = this.getCurruentActivity();
            savePath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/";
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String urlstr = Server.GETAPKVERSION;
                            Map<String, Object> param = new HashMap<>();
                            param.put("apkSystem", "android");
                            JSONObject jsonObject = new JSONObject(param);
                            String resultJson = HttpUtils.post(urlstr, jsonObject, null);
                            System.out.println("================resultJson:" + resultJson);
                            if (StringUtil.isEmpty(resultJson)) {
                                runOnUiThread(() -> Toast.makeText(MyActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show());
                            } else {
                                JSONObject jsonRst = new JSONObject(resultJson);
                                Boolean success = jsonRst.getBoolean("success");
                                if (success) {
                                    JSONObject resultObj = jsonRst.getJSONObject("result");
                                    apkUrl = resultObj.getString("apkUrl");
                                    versionCode = resultObj.getInt("versionCode");
                                    versionName = resultObj.getString("versionName");
                                    Log.i("本软件版本号", Integer.toString(UpdateManager.getVersionCode(mContext)));
                                    Log.i("服务器软件版本号", Integer.toString(versionCode));

                                    // isNew means no update is needed. It is false only when the
                                    // installed versionCode is below the server's: local 5 and
                                    // server 6 gives false and leads to the update dialog.
                                    if (UpdateManager.getVersionCode(mContext) < versionCode) {
                                        isNew = false;
                                    } else {
                                        isNew = true;
                                    }
                                    // Called from this worker thread; checkUpdateInfo posts its
                                    // toast or dialog through runOnUiThread.
                                    checkUpdateInfo();

                                } else {
                                    runOnUiThread(() -> Toast.makeText(MyActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(() -> Toast.makeText(MyActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show());
                        }
                    }
                }).start();

            } catch (Exception e) {
                e.printStackTrace();
                Looper.prepare();
                Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT);
                Looper.loop();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Looper.prepare();
            Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT);
            Looper.loop();
        }
    }

    /* *
     * 是否有读写权限
     * */
    private boolean checkReadPermission() {
        // Returns true only when WRITE_EXTERNAL_STORAGE is granted. Otherwise it shows the note if
        // the user denied before, requests the permission with REQ_PERM_STORAGE and returns false.
        // The answer arrives later in onRequestPermissionsResult.
        int readPermission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            //判断是否需要（在用户拒绝过一次该权限会返回true）向用户解释为什么需要申请该权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, R.string.note_permission_read,
                        Toast.LENGTH_SHORT).show();
            }
            //请求权限,第三个参数值作为onRequestPermissionsResult的requestCode参数值
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQ_PERM_STORAGE);
            return false;
        }
        return true;
    }

    /* *
     * 申请读写权限回调
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQ_PERM_STORAGE:
                // An empty grantResults, as on a cancelled request, counts as a denial and shows
                // the same note.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, R.string.note_permission_read,
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /*****************************************
     * 函数:syncHistoryPpgIndexs(): 同步ppg 下标 [集合]
     * 描述:读取历史ppg index数据集合
     * 总结: 依赖已跑通连接设备
     *
     ****************************************/
    private void syncHistoryPpgIndexs() {

        // Both lists are replaced before the request, so indexes left over from an earlier chain
        // are dropped.
        reslutMapList = new ArrayList<>();
        listMap = new ArrayList<>();

        Log.e("syncHistoryPpgIndexs", "同步PPG下标数据。。。。");
        YCBTClient.collectHistoryListData(1, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                Log.e("historydata", "历史PPG下标数据 hashMap=" + hashMap);
                if (i == 0) {
                    if (hashMap != null) {
                        // Each entry becomes a map with its start time as a long and its index as
                        // an int. getPpgHistory reads these back with Long and Integer casts, so
                        // the keys and types must match.
                        List<HashMap> hashMapList = (List<HashMap>) hashMap.get("data");

                        for (HashMap item : hashMapList) {
                            Map reslutMap = new HashMap();
                            //采集的时间
                            long ppgTime = (long) item.get("collectStartTime");
                            reslutMap.put("collectStartTime",ppgTime);
                            //采集的下标
                            int ppgIndex = (int) item.get("collectSN");
                            reslutMap.put("ppgIndex",ppgIndex);
                            Log.e("collectDigits", "历史PPG下标数据 collectDigits=" + item.get("collectDigits"));
                            listMap.add(reslutMap);
                        }
                        // getPpgHistory is started once, after the whole index list is built; from
                        // then on it calls itself from each reply.
                        getPpgHistory();

                    } else {
                        Log.e("historydata", "没有历史充气血压数据");
                    }
                } else if (i == 251) {
                    Log.e("historydata", "不支持的Command ID");
                } else if (i == 252) {
                    Log.e("historydata", "没有历史ppg数据");
                } else if (i == 253) {
                    Log.e("historydata", "没有历史ppg数据");
                } else if (i == 254) {
                    Log.e("historydata", "没有历史ppg数据");
                } else if (i == 255) {
                    Log.e("historydata", "没有历史ppg数据");
                } else {
                    Log.e("historydata", "同步失败");
                }
            }
        });
    }

    /*****************************************
     * 函数:getPpgHistory: 同步ppg 历史数据
     * 描述:依赖 历史ppg下标 数据集合
     * 总结:  依赖已跑通连接设备
     *
     ****************************************/
    private void getPpgHistory(){


        // Takes the first pending index, requests its PPG data and, on reply code 0, sends it and
        // calls itself for the next index, so requests run one at a time. With 3 indexes it runs
        // request, reply, request, reply, request, reply, then stops on the empty list. A non-zero
        // reply ends the chain and leaves the rest in listMap.
        Log.e("listMap","" + listMap.size());
        if (listMap.size() > 0) {
            Log.e("yc-ble", "同步PPG数据。。。。");

            // 同步集合种 下标对应的 数据
            Map reslutMap = listMap.get(0);
            // The head is removed before the request, so an index whose reply fails is not
            // requested again.
            listMap.remove(0);

            //下标采集的开始时间
            Long collectStartTime = (Long) reslutMap.get("collectStartTime");
            Integer sn = (Integer) reslutMap.get("ppgIndex");

            Map resultMap = new HashMap();

            YCBTClient.collectPpgDataWithIndex(sn, new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {

                    Log.e("collectStartTime", "完成历史ppg数据时间 collectStartTime=" + String.valueOf(collectStartTime));

                    Log.e("historydata", "完成历史ppg数据 hashMap=" + hashMap);

                    if (i == 0) {
                        //单pic PPG 采集数据
                        byte[] data = (byte[]) hashMap.get("data");
                        System.out.println("chong----------data==" + Arrays.toString(data));
                        // 解析&发送数据
                        try {
                            //时间戳转时间
                            String dateTime = StringUtil.stringToDate("" + String.valueOf(collectStartTime));
                            SharedPreferences sharedPreferences = getSharedPreferences("macToken", Context.MODE_PRIVATE);
                            // The MAC in the payload comes from the macToken preferences, not from
                            // ringMAC.
                            String macAdress = sharedPreferences.getString("mac", "");

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("dataType", "1792");
                            jsonObject.put("mac", macAdress);
                            jsonObject.put("leftOrRight", "");
                            jsonObject.put("startTimes", dateTime);
                            jsonObject.put("sourceData", Arrays.toString(data));

                            // sendPPGData posts on its own thread, so the next index request does
                            // not wait for the upload.
                            sendPPGData(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // 提交完一条， 调用下一条
                        getPpgHistory();
                    }
                }
            });
        }
    }

    /*****************************************
     * 函数:sendPPGData: 提交ppg data
     *
     ****************************************/
    public void sendPPGData(JSONObject params) {

        // Posts one PPG record to HTTP_ADDHRC with the login token on a new thread; any exception
        // is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sharedPreferences = getSharedPreferences("loginToken", Context.MODE_PRIVATE);
                    String token = sharedPreferences.getString("token", "");

                    String resultStr = HttpUtils.post(Server.HTTP_ADDHRC, params, token);
                    Log.e("========同步连续心率完成", resultStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * isNew true only shows a toast; otherwise the update dialog is built on the UI thread.
     */
    public void checkUpdateInfo() {
        if (isNew) {
            runOnUiThread(() -> Toast.makeText(MyActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show());

        } else {
            runOnUiThread(() -> showUpdateDialog());
        }
    }

    private void showUpdateDialog() {

        // The dialog is built on mContext, which checkVersion sets, so this runs only after
        // checkVersion.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件版本更新");
        builder.setMessage("有最新的软件包，是否下载!");
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDownloadDialog();
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Toast.makeText(MyActivity.this, "已是最新版本", Toast.LENGTH_SHORT);
            }
        });
        AlertDialog noticeDialog = builder.create();
        noticeDialog.show();
    }


    /**
     * Inflates the progress layout and keeps its bar in mProgress for mHandler, then starts the
     * download right after showing the dialog. Cancel only sets intercept, which the download loop
     * checks.
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件版本更新");

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);

        builder.setView(v);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                intercept = true;
            }
        });
        builder.show();
        downloadApk();
    }

    /* 下载apk */
    private void downloadApk() {
        // intercept is reset so a cancel from an earlier dialog does not stop this new download.
        intercept = false;
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /* 安装apk */
    private void installAPK() {
        // The downloaded file is checked against the installed app first; a mismatch deletes it
        // and shows a toast instead of opening the installer.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File apkfile = new File(saveFileName);
        if (!isSignedAsInstalledApp(apkfile)) {
            apkfile.delete();
            Toast.makeText(mContext, "安装包校验失败", Toast.LENGTH_LONG).show();
            return;
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 授予URI读取权限
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // authorities 为包名 + ".fileprovider"
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkfile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            uri = Uri.parse("file://" + apkfile.toString());
        }
        // 设置intent的data和Type属性。
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // 跳转
        mContext.startActivity(intent);
    }

    /* 校验安装包与当前应用的包名和签名一致 */
    private boolean isSignedAsInstalledApp(File apkFile) {
        // Accepts the archive only when its package name equals this app's and its signature set
        // equals the installed one. The comparison is by set, so order and duplicates do not
        // matter. Any missing or empty signature array returns false.
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !mContext.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows the custom progress dialog, waits a fixed 9 seconds and then dismisses it; the wait
     * does not track the sync itself.
     */
    private class LoginTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            CustomProgressDialog.show(MyActivity.this, "同步中...", false, null);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The sleep runs in doInBackground on the task's worker thread, so the UI thread
                // is not held while the dialog is shown.
                Thread.sleep(9000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            CustomProgressDialog.dimiss();
        }

    }


}
