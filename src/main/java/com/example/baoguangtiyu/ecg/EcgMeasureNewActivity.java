/*
 * Runs an ECG measurement on a connected wristband through the YCBTClient SDK and shows it on one
 * screen. Tapping the start view goes through sycXindiantuBefor, which checks the connection and
 * the Bluetooth-connect permission. It then calls sycXindiantu, which starts the test, collects
 * ECG samples from real-time packets into mEcgMeasureList, and starts a background thread that
 * ends the test after 68 seconds. The stop icon, and the back button while a test runs, open a
 * confirm dialog whose confirm path calls ecgMeasureStop. The shared isStart flag is set when a
 * test starts and cleared by whichever path ends it, so the timer thread skips its own end call
 * when the dialog ended the test first.
 */
package com.example.baoguangtiyu.ecg;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.ecg.view.CardiographView;
import com.example.baoguangtiyu.ecg.view.CommonDialog;
import com.example.baoguangtiyu.ecg.view.EcgMeasurDialog;
import com.example.baoguangtiyu.view.NavigationBar;
import com.google.gson.Gson;
import com.yucheng.ycbtsdk.AITools;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.bean.AIDataBean;
import com.yucheng.ycbtsdk.bean.HRVNormBean;
import com.yucheng.ycbtsdk.response.BleAIDiagnosisHRVNormResponse;
import com.yucheng.ycbtsdk.response.BleAIDiagnosisResponse;
import com.yucheng.ycbtsdk.response.BleDataResponse;
import com.yucheng.ycbtsdk.response.BleRealDataResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class EcgMeasureNewActivity extends Activity {

    private int count = 0;
    /**
     * True from the start of a test until the timer thread or ecgMeasureStop ends it; the back
     * button opens the stop dialog only while it is true.
     */
    private boolean isStart = false;
    private boolean isProgressBar = true;

    private static MediaPlayer mMediaPlay;
    private static boolean isSpeeded = false;
    private static EcgMeasureActivity ecgMeasureActivity;


    TextView tvStartFinish;
    CardiographView mCardiographView;

    LinearLayout llElectricOn;
    LinearLayout llElectricOff;

    TextView tvBpm;
    TextView tvMmhg;
    TextView tvHrv;

    TextView mProgressBarText;
    ProgressBar mProgressBar;

    ImageView ivStop;

    private Gson mGson;
    private int mHeart;
    private int mSBP;
    private int mDBP;
    private int mDiagnoseType ;
    private int mHRV;
    private long mMeasureTime;

    private boolean isAfib;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecgmeasure_new);
        initView();
        initData();
    }

    private void initView() {
        tvStartFinish = findViewById(R.id.tv_start_finish);

        NavigationBar navigationbar = findViewById(R.id.navigationbar);

        mCardiographView = findViewById(R.id.cardiographView);

        llElectricOn = findViewById(R.id.ll_electric_on);
        llElectricOff = findViewById(R.id.ll_electric_off);

        tvBpm = findViewById(R.id.tv_bpm);
        tvMmhg = findViewById(R.id.tv_mmhg);
        tvHrv = findViewById(R.id.tv_hrv);

        mProgressBarText = findViewById(R.id.tv_schedule);
        mProgressBar = findViewById(R.id.progress_bar);

        ivStop = findViewById(R.id.iv_stop);

        navigationbar.setTitle(getString(R.string.ecg_measure_title));
        navigationbar.showLeftbtn(0);
        navigationbar.setLeftOnClickListener(new NavigationBar.MyOnClickListener() {
            @Override
            public void onClick(View view) {
                if(isStart){
                    initDialog();
                }
            }
        });

        mGson = new Gson();
        ivStop.setOnClickListener(new OnClickListenerImpl());

        // The start view goes through the connection and permission checks in sycXindiantuBefor
        // rather than through OnClickListenerImpl.
        tvStartFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sycXindiantuBefor();

            }
        });

    }

    private void initData(){
        mGson = new Gson();
    }


    /**
     * Only calls sycXindiantu when the band is connected and the permission is already held.
     */
    public void sycXindiantuBefor(){

        // 10: band connected and ready for read/write
        if (YCBTClient.connectState()== 10){

            // When the permission is missing it is requested with request code 1 and no test is
            // started on this tap, so the user taps start again after granting it.
            if (ContextCompat.checkSelfPermission(EcgMeasureNewActivity.this, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(EcgMeasureNewActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);
            }else{
                Log.i("tag","已申请权限");
                sycXindiantu();
            }
        }else {

            Toast.makeText(EcgMeasureNewActivity.this,"请连接手环",Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Starts an ECG test, keeps its ECG samples and logs real-time packets by type. After a fixed
     * wait it ends the test and then queries the HRV norm and the AI diagnosis.
     */
    public void sycXindiantu(){

        // The HRV norm listener registered here has an empty body; the HRV norm is instead read
        // with getHrvNorm after the test has ended.
        AITools.getInstance().init();
        AITools.getInstance().setAIDiagnosisHRVNormResponse(new BleAIDiagnosisHRVNormResponse() {
            @Override
            public void onAIDiagnosisResponse(HRVNormBean hrvNormBean) {

            }
        });


        // The first callback, for the start command, does nothing; all measurement data arrives
        // through the second one, keyed by the packet type i.
        YCBTClient.appEcgTestStart(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {

            }
        }, new BleRealDataResponse() {
            @Override
            public void onRealDataResponse(int i, HashMap hashMap) {
                if (hashMap != null) {
                    // The cast unboxes the dataType entry, so a packet without that key throws
                    // NullPointerException here.
                    Log.e("qob", "onRealDataResponse " + i + " dataType " + (int)hashMap.get("dataType"));

                    // Type 1541 carries ECG samples. They are appended to mEcgMeasureList, whose
                    // size later picks the stop dialog message. The list is not cleared when a
                    // test starts, so a second test in the same activity adds to the first test's
                    // samples.
                    if (i == 1541) {
                        // 心电回调
                        List tData = (List) hashMap.get("data");
                        mEcgMeasureList.addAll(tData);
                        System.out.println("chong----------ecgData==" + tData.toString());
                        // The UI-thread block only logs the size of the batch.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("qob", "AI " + tData.size());
                            }
                        });
                    } else if (i == 1540) {
                        // Type 1540 carries PPG data as a byte array, logged in full.
                        Log.e("qob-实时PPG数据", "ppg: " + Arrays.toString((byte[]) hashMap.get("data")));
                    } else if (i == 1776) {
                        // hrv
                        Log.e("qob", "HRV: " + (float) hashMap.get("data"));
                    } else if (i == 1777) {
                        // Type 1777 logs an RR interval; the cast requires the data entry to be a
                        // Float.
                        Log.e("qob", "RR invo " + (float) hashMap.get("data"));

                    } else if (i == 1539) {
                        // 实时血压
                        int heartValue = (int) hashMap.get("heartValue");
                        int bloodDBP = (int) hashMap.get("bloodDBP");
                        int bloodSBP = (int) hashMap.get("bloodSBP");

                    }

                }
            }
        });

        Toast.makeText(EcgMeasureNewActivity.this,"正在检测心电图，请勿进行其他操作",Toast.LENGTH_LONG).show();
        isStart = true;
        // The 68 s wait runs off the UI thread, so the stop dialog can end the test before it returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
        try {
            // The thread sleeps 68000 ms, which is 68 s. A false isStart on waking means
            // ecgMeasureStop already sent the end command, so it is not sent twice.
            Thread.sleep(68000);
            if (!isStart) return;
            // Clearing the flag before the end call also stops the back button from opening the
            // stop dialog for a test that is ending.
            isStart = false;

            //结束测试
            YCBTClient.appEcgTestEnd(new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {


                    System.out.println("chong------测试结束i==" + i);

                    // A non-zero code means the end command failed, and neither the HRV norm nor
                    // the AI diagnosis is read.
                    if (i != 0) return;

                    HRVNormBean hrvNormBean = AITools.getInstance().getHrvNorm();
                    // A flag of -1 skips the HRV norm fields.
                    if (hrvNormBean != null && hrvNormBean.flag != -1) {
                        float heavy_load = hrvNormBean.heavy_load;
                        float pressure = hrvNormBean.pressure;
                        float HRV_norm = hrvNormBean.HRV_norm;
                        float body = hrvNormBean.body;

                    }


                    // The AI diagnosis is requested inside the end callback, so it runs only after
                    // the band reports a successful end.
                    AITools.getInstance().getAIDiagnosisResult(new BleAIDiagnosisResponse() {
                        @Override
                        public void onAIDiagnosisResponse(AIDataBean aiDataBean) {

                            if(aiDataBean != null){
                                short heart = aiDataBean.heart;
                                int qrstype = aiDataBean.qrstype;
                                boolean is_atrial_fibrillation = aiDataBean.is_atrial_fibrillation;


                                System.out.println("chong------heart==" + heart + "--qrstype==" + qrstype + "--is_atrial_fibrillation==" + is_atrial_fibrillation);

                            }
                        }
                    });
                }
            });

            // This toast is posted right after the end command is sent, not from its callback, so
            // it can appear before any results are logged.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EcgMeasureNewActivity.this,"检测心电图结束",Toast.LENGTH_LONG).show();
                }
            });
        } catch (InterruptedException e) {
            // An interrupt during the sleep lands here, and this thread then never ends the test.
            e.printStackTrace();
        }catch (Exception e) {

            e.printStackTrace();

        }
            }
        }).start();
    }




    /**
     * Lets the user pick the wearing hand. settingHandWear gets 0 for the left hand and 1 for the
     * right, and each choice is only logged when the band answers 0.
     */
    private void showLeftRightDiaLog() {
        EcgMeasurDialog dialog = new EcgMeasurDialog(this);
        dialog.onCreateView();
        dialog.setUiBeforShow();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnButtonClickListener(new EcgMeasurDialog.OnDialogButtonClickListener() {
            @Override
            public void onLeftClick() {
                YCBTClient.settingHandWear(0, new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        if (i == 0) {
                            Log.i(EcgMeasurDialog.class.getSimpleName(), "你选择的是:左手");
                        }
                    }
                });
            }

            @Override
            public void onRightClick() {
                YCBTClient.settingHandWear(1, new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {

                        if (i == 0) {
                            Log.i(EcgMeasurDialog.class.getSimpleName(), "你选择的是:右手");
                        }

                    }
                });
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    private void initDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        // More than 2800 collected samples selects the normal confirm message, otherwise the
        // low-time one. For example, 2000 samples shows the low-time text and 3000 shows the
        // normal one.
        dialog.setMessage(mEcgMeasureList.size() > 2800 ? getString(R.string.ecg_measure_dialog_message):getString(R.string.ecg_measure_dialog_message_low_time))
                .setTitle(getString(R.string.ecg_measure_dialog_title))
                .setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onConfirmClick() {
                // Confirm ends the test through ecgMeasureStop. Cancel only closes the dialog and
                // leaves both the test and the timer thread running.
                ecgMeasureStop();
                dialog.dismiss();
                Toast.makeText(EcgMeasureNewActivity.this,"结束",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelClick() {
                dialog.dismiss();
                Toast.makeText(EcgMeasureNewActivity.this,"取消",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEditTextConfirmClick(String s) {

                dialog.dismiss();

            }
        }).show();

    }

    /**
     * Clears isStart before sending the end command, so the timer thread returns on waking without
     * a second end call. Unlike the timer path, it does not query the HRV norm or the AI
     * diagnosis.
     */
    private void ecgMeasureStop() {
        isStart = false;
        YCBTClient.appEcgTestEnd(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                System.out.println("chong-------code==" + i);
                if (i == 0) {
                    int discreteDataSize = mEcgMeasureList.size();

                }
            }
        });
    }



    /**
     * Attached to the stop icon in initView. Its start-view branch only warns when the band is not
     * connected, then returns without starting a test.
     */
    private class OnClickListenerImpl implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.iv_stop) {
                initDialog();

            }else if (id == R.id.tv_start_finish) {

                if (YCBTClient.connectState() != 10) {
                    Toast.makeText(EcgMeasureNewActivity.this, "请连接手环", Toast.LENGTH_SHORT).show();
                }
                return;


            }


        }
    }


    /**
     * ECG samples from type 1541 packets, filled by the real-time callback and read by the stop
     * dialog and by ecgMeasureStop.
     */
    private List<Integer> mEcgMeasureList = new ArrayList<>();

    private int index = 0;
    private int mLastUpDataCnt=0;
    private boolean hrv_is_from_device=false;




}
