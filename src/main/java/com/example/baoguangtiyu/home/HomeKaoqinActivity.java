/*
 * Runs the attendance screen. On creation it loads the saved login token, binds the views, reads
 * the device IMEI, requests the current schedule and asks LocationUtil for a location fix. The fix
 * is sent to the server on a background thread, and the reply sets the fanhui flag and the venue
 * text. Tapping the check-in area posts the IMEI and coordinates only when that flag is true.
 * Worker threads never touch views directly: they send what-coded Messages to the main-thread
 * handler, or use runOnUiThread for toasts, and two text tabs open the home and ranking screens.
 */
package com.example.baoguangtiyu.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.base.BaseActivity;
import com.example.baoguangtiyu.util.HttpUtils;
import com.example.baoguangtiyu.util.LocationUtil;
import com.example.baoguangtiyu.util.MobileInfoUtil;
import com.example.baoguangtiyu.util.Server;
import com.example.baoguangtiyu.util.StringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeKaoqinActivity extends BaseActivity {
    /**
     * Bound in init(); the three whose values come from the network are written only through the
     * handler.
     */
    private TextView home_txt,home_paiming,kaoqin_shijian_txt,textView5,text_addr,textView8;
    private RelativeLayout kao_qin_re;
    String token,imei;
    /**
     * Written only by the GPS reply thread: true once the server returns a venue object, false for
     * an empty or non-object result. kaoqin() reads it to decide whether to post a check-in, and
     * since it starts false, a tap before the location reply arrives shows the no-check-in toast.
     */
    private boolean fanhui=false;
    /**
     * Filled in the location success callback before the GPS request thread starts, so whenever
     * fanhui is true both hold a fix; until the first fix they are null.
     */
    Double lon, lat;
    /**
     * Message.what codes read by the handler; each one selects the TextView that receives the
     * message's obj.
     */
    private final static int kaoqin_shijian_txt_int=0;
    private final static int text_addr_int=1;
    private final static int textView8_int=2;
    /**
     * Created during construction on the main thread, so handleMessage runs there and may set
     * text. Codes other than the three constants are ignored, and a null obj appears as the text
     * "null" because of the string concatenation.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message message){
            if(message.what==kaoqin_shijian_txt_int){
                kaoqin_shijian_txt.setText(""+message.obj);
            }
            if(message.what==text_addr_int){
                text_addr.setText(""+message.obj);
            }
            if(message.what==textView8_int){
                textView8.setText(""+message.obj);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_kaoqin);

        // 取出被储存的本地登录用户信息
        SharedPreferences sharedPreferences2 = getSharedPreferences("loginToken", Context.MODE_PRIVATE);
        // Comes back as an empty string when no login has been saved, and is still passed to every
        // request below.
        token = sharedPreferences2.getString("token", "");
        // Views are bound before the requests start because their replies write into
        // kaoqin_shijian_txt, text_addr and textView8 through the handler.
        init();
        imei=MobileInfoUtil.getIMEI(this);
        dangqian_kaoqin();
        gps();
    }
    public void init(){
        home_txt=this.findViewById(R.id.home_txt);
        home_paiming=this.findViewById(R.id.home_paiming);
        kao_qin_re=this.findViewById(R.id.kao_qin_re);
        text_addr=this.findViewById(R.id.text_addr);
        kaoqin_shijian_txt=this.findViewById(R.id.kaoqin_shijian_txt);
        textView5=this.findViewById(R.id.textView5);
        textView8=this.findViewById(R.id.textView8);
        home_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doHomeClick(view);
            }
        });
        home_paiming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doPaimingClick(view);
            }
        });
        kao_qin_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kaoqin();
            }
        });
        textView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(HomeKaoqinActivity.this, "功能暂未开放", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 打卡
     */
    public void kaoqin(){
        // fanhui reflects only the latest GPS reply, so no network call is made until the server
        // has confirmed a venue for the current fix.
        if(fanhui){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        JSONObject params = new JSONObject();
                        params.put("imei", imei);
                        params.put("lat", lat);
                        params.put("lon", lon);
                        // Network I/O stays off the main thread. Only JSONException is caught,
                        // which covers an unparsable body or a missing success field; both end in
                        // the generic failure toast.
                        String result = HttpUtils.post(Server.KAOQIN_ATTENDANCE, params, token);
                        System.out.println("================result_bind:" + result);
                        JSONObject json = new JSONObject(result);
                        if (json.getBoolean("success")) {
                            //获取当前时间
                            DateFormat simpleDateFormat =new SimpleDateFormat("HH:mm:ss");
                            Message msg=new Message();
                            msg.what=textView8_int;
                            msg.obj=simpleDateFormat.format(new Date());
                            handler.sendMessage(msg);
                            runOnUiThread(() -> Toast.makeText(HomeKaoqinActivity.this, "打卡成功", Toast.LENGTH_LONG).show());
                        } else {
                            // If message is absent, get throws and the catch block shows the
                            // generic failure toast instead.
                            String message = json.get("message") + "";
                            runOnUiThread(() -> Toast.makeText(HomeKaoqinActivity.this, message, Toast.LENGTH_LONG).show());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(HomeKaoqinActivity.this, "打卡失败", Toast.LENGTH_LONG).show());
                    }
                }
            }).start();
        }
        else{
            Toast.makeText(this, "不需要打卡", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * 当前课程
     */
    public void dangqian_kaoqin() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                // The schedule reply is only printed; whatever it contains, the schedule text is
                // always set to the fixed no-course label.
                String result = HttpUtils.post(Server.KAOQIN_SCHEDULE, params, token);
                System.out.println("================result_bind:" + result);
                Message msg=new Message();
                msg.what=kaoqin_shijian_txt_int;
                msg.obj="无课程";
                handler.sendMessage(msg);
            }
        }).start();
    }
    public void gps() {
        // The callback can fire after onCreate has returned; onFail passes its message to a toast
        // on the UI thread.
        LocationUtil.getCurrentLocation(this, new LocationUtil.LocationCallBack() {
            @Override
            public void onSuccess(Location location) {
                /**
                 * 获取位置成功，这个地方返回了location对象，这个对象中包含了经纬度等详细信息
                 */
                lon = location.getLongitude();
                lat = location.getLatitude();
                Log.d("", "======lon:" + lon + "===lat:" + lat);
                // Each successful fix starts its own request thread. It reads the lat and lon
                // fields when building params, and these were just assigned above.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject params = new JSONObject();
                            params.put("lat", lat);
                            params.put("lon", lon);
                            String result = HttpUtils.post(Server.KAOQIN_GPS, params, token);
                            System.out.println("================result_bind:" + result);
                            JSONObject json = new JSONObject(result);
                            if (json.getBoolean("success")) {
                                // getString throws when result is missing, which lands in the
                                // catch. When StringUtil judges the value empty, the venue text
                                // becomes the none label and fanhui is cleared.
                                if (StringUtil.isNotEmpty(json.getString("result"))) {
                                    // optJSONObject gives null when result exists but is not a
                                    // JSON object, for example a plain string; that case is
                                    // reported as no course or out of range.
                                    JSONObject result_val = json.optJSONObject("result");
                                    if(result_val==null){
                                        fanhui=false;
                                        runOnUiThread(() -> Toast.makeText(HomeKaoqinActivity.this, "当前无课程或不在考勤范围", Toast.LENGTH_LONG).show());
                                    }
                                    else{
                                        String place = result_val.getString("place");
                                        Message msg=new Message();
                                        msg.what=text_addr_int;
                                        msg.obj="您已到达考勤范围："+place;
                                        handler.sendMessage(msg);
                                        fanhui=true;
                                    }

                                } else {
                                    Message msg=new Message();
                                    msg.what=text_addr_int;
                                    msg.obj="考勤范围：无";
                                    handler.sendMessage(msg);
                                    fanhui=false;
                                }
                            } else {
                                // On an unsuccessful reply fanhui keeps whatever value it had
                                // before; only the server message is shown.
                                String message = json.get("message") + "";
                                runOnUiThread(() -> Toast.makeText(HomeKaoqinActivity.this, message, Toast.LENGTH_LONG).show());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(() -> Toast.makeText(HomeKaoqinActivity.this, "获取考勤范围失败", Toast.LENGTH_LONG).show());
                        }
                    }
                }).start();


            }
            @Override
            public void onFail(String msg) {
                runOnUiThread(() -> Toast.makeText(HomeKaoqinActivity.this, msg, Toast.LENGTH_LONG).show());
            }
        });
    }
    /**
     * Each tab tap starts a new activity without finishing this one.
     */
    public void doPaimingClick(View view){
        Intent intent=new Intent();
        intent.setClass(HomeKaoqinActivity.this,HomePaimingActivity.class);
        startActivity(intent);
    }
    public void doHomeClick(View view){
        Intent intent=new Intent();
        intent.setClass(HomeKaoqinActivity.this,HomeActivity.class);
        startActivity(intent);
    }
}
