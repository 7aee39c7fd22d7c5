/*
 * Displays sleep totals handed over by the caller. onCreate reads the sleepLen, deepSleepTotalStr
 * and lightSleepTotalStr intent extras, and init writes them unformatted into the total,
 * deep-sleep and light-sleep TextViews. Tapping the back area opens HomeActivity.
 */
package com.example.baoguangtiyu.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.adapter.DeviceAdapter;
import com.example.baoguangtiyu.adapter.WatchOldAdapter;
import com.example.baoguangtiyu.base.BaseActivity;
import com.example.baoguangtiyu.model.WatchDeviceBean;
import com.example.baoguangtiyu.ui.HomeCircleProgressView;
import com.example.baoguangtiyu.ui.LineGraphicView;
import com.example.baoguangtiyu.util.ShouhuanDialog;
import com.yucheng.ycbtsdk.bean.ScanDeviceBean;

import java.util.ArrayList;
import java.util.List;

public class HomeShuimianActivity extends BaseActivity {
    private HomeCircleProgressView circleView;
    private TextView register_txt,dias,shuimian_total_num,qianshuimian_total_num,shenshuimian_total_num;
    private ImageView  login_close;
    private RelativeLayout scan_watch_view,home_wode,wode_shebei_fanghui;
    private ListView scanlistView;
    private RelativeLayout  watch_list_re;
    private TextView watch_name,watch_status;
    private ListView  watchOldlistView;
    private LineGraphicView tu;
    private  String w_name,macVal;
    private  ArrayList<Double> yList;
    private  ShouhuanDialog mDialog;
    private String sleepLen,deepSleepTotalStr,lightSleepTotalStr;
    /**
     * 设备
     */
    private List<ScanDeviceBean> listModel=new ArrayList<>();
    private  List<String> listVal=new ArrayList<>();
    private DeviceAdapter deviceAdapter = new DeviceAdapter(this,listModel);
    /**
     * 已经绑定的设备
     */
    private List<WatchDeviceBean> listModelOld=new ArrayList<>();
    private WatchOldAdapter deviceAdapterOld = new WatchOldAdapter(this,listModelOld);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_shuimian);
        // The extras must be read before init() because init writes them straight into the views;
        // an extra missing from the intent comes back as null.
        sleepLen=getIntent().getStringExtra("sleepLen");
        deepSleepTotalStr=getIntent().getStringExtra("deepSleepTotalStr");
        lightSleepTotalStr=getIntent().getStringExtra("lightSleepTotalStr");
        init();
    }
    private long mBackPressed;
    private static final int TIME_EXIT = 2000;
    public void init(){
        wode_shebei_fanghui=this.findViewById(R.id.wode_shebei_fanghui);
        shuimian_total_num=this.findViewById(R.id.shuimian_total_num);
        qianshuimian_total_num=this.findViewById(R.id.qianshuimian_total_num);
        shenshuimian_total_num=this.findViewById(R.id.shenshuimian_total_num);
        shuimian_total_num.setText(sleepLen);
        // Deep sleep goes to the shenshuimian view and light sleep to the qianshuimian view.
        shenshuimian_total_num.setText(deepSleepTotalStr);
        qianshuimian_total_num.setText(lightSleepTotalStr);
        wode_shebei_fanghui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts HomeActivity as a new screen instead of finishing this one.
                Intent intent=new Intent();
                intent.setClass(HomeShuimianActivity.this,HomeActivity.class);
                startActivity(intent);
            }
        });
    }
}
