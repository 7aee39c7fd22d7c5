/*
 * Shows the school ranking. onCreate binds the views, attaches PaihangAdapter to the list and then
 * fetches the data on a background thread. The worker reads the saved token, sends a GET to the
 * ranking endpoint and turns the result object into a map of px, name, code and data. It never
 * touches mapList or the views itself: it posts the list change and then updateUI to cwjHandler,
 * which runs both in that order on the main thread. updateUI fills the three podium slots from the
 * first list entries and hands the list to the adapter.
 */
package com.example.baoguangtiyu.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.adapter.PaihangAdapter;
import com.example.baoguangtiyu.base.BaseActivity;
import com.example.baoguangtiyu.util.HttpUtils;
import com.example.baoguangtiyu.util.Server;
import com.example.baoguangtiyu.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePaimingActivity extends BaseActivity {
    private TextView home_txt,home_kaoqin;
    private TextView  code_one_name;
    private TextView code_one_num;
    private TextView code_tow_name;
    private TextView  code_tow_num;
    private TextView code_three_name;
    private TextView  code_three_num;
    private ListView paihang_list_view;
    /**
     * Changed only by runnables posted to cwjHandler on the main thread; the adapter is built
     * around this same list object.
     */
    private List<Map> mapList=new ArrayList<>();
    private PaihangAdapter paihangAdapter = new PaihangAdapter(this,mapList);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_paiming);
        init();
        // Runs after init so that the adapter is already attached and the podium views exist by
        // the time updateUI is posted.
        sychData();
    }
    public void init(){
        home_txt=this.findViewById(R.id.home_txt);
        home_kaoqin=this.findViewById(R.id.home_kaoqin);
        code_one_name=this.findViewById(R.id.code_one_name);
        code_one_num=this.findViewById(R.id.code_one_num);
        code_tow_name=this.findViewById(R.id.code_tow_name);
        code_tow_num=this.findViewById(R.id.code_tow_num);
        code_three_name=this.findViewById(R.id.code_three_name);
        code_three_num=this.findViewById(R.id.code_three_num);
        paihang_list_view=this.findViewById(R.id.paihang_list_view);
        paihang_list_view.setAdapter(paihangAdapter);
        home_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doHomeClick(view);
            }
        });
        home_kaoqin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doKaoqinClick(view);
            }
        });
    }
    public void doHomeClick(View view){
        Intent intent=new Intent();
        intent.setClass(HomePaimingActivity.this,HomeActivity.class);
        startActivity(intent);
    }
    public void doKaoqinClick(View view){
        Intent intent=new Intent();
        intent.setClass(HomePaimingActivity.this,HomeKaoqinActivity.class);
        startActivity(intent);
    }
    /**
     * 数据获取
     */
    public void sychData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 取出被储存的本地登录用户信息
                    SharedPreferences sharedPreferences2 = getSharedPreferences("loginToken", Context.MODE_PRIVATE);
                    // Read inside the worker; it is an empty string when no login is stored, and
                    // that is still sent as the token.
                    String token = sharedPreferences2.getString("token", "");

                    JSONObject params = new JSONObject();
                    String result = HttpUtils.get(Server.HOME_SCHOOLTOP,params, token);
                    System.out.println("================result_bind:" + result);
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")){
                        if(StringUtil.isNotEmpty(json.getString("result"))){
                            // result is read as a single object, so each fetch adds at most one
                            // entry. A result that is not an object throws JSONException and shows
                            // the failure toast.
                            JSONObject res=json.getJSONObject("result");
                            //px,name,code,data
                            String px=res.getString("px");
                            String name=res.getString("name");
                            String code=res.getString("code");
                            String data=res.getString("data");
                            Map map=new HashMap();
                            map.put("px",px);
                            map.put("name",name);
                            map.put("code",code);
                            map.put("data",data);
                            // Both runnables go to the same main-thread handler, so the add runs
                            // before updateUI reads the list.
                            cwjHandler.post(() -> mapList.add(map));
                            cwjHandler.post(mUpdateResults);
                        }

                    } else {
                        // A missing message field throws here and falls into the catch, showing
                        // the failure toast.
                        String message = json.get("message")+"";
                        runOnUiThread(() -> Toast.makeText(HomePaimingActivity.this, message, Toast.LENGTH_LONG).show());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(HomePaimingActivity.this, "获取数据失败，请联系管理员", Toast.LENGTH_LONG).show());
                }
            }
        }).start();
    }

    /**
     * 更新 UI 的 Handler
     */
    final Handler cwjHandler = new Handler();

    /**
     * 更新 UI 的 Runnable
     */
    final Runnable mUpdateResults = new Runnable() {
        @Override
        public void run() {
            updateUI();
        }
    };

    /**
     * 根据返回的数据更新 UI
     */
    public void updateUI(){
        // mapList is initialised at declaration. With an empty list the podium keeps its layout
        // text, and the adapter still receives the list.
        if(mapList!=null&&mapList.size()>0){
            for(int i=0;i<mapList.size();i++){
                Map map=mapList.get(i);
                // String.valueOf turns a missing key into the text "null".
                String name=String.valueOf(map.get("name"));
                String data=String.valueOf(map.get("data"));
                // Indexes 0, 1 and 2 map to the first, second and third podium slots; for example,
                // with two entries only the first two slots change, and the break at index 3 ends
                // the loop once the podium is full.
                if(i==0){
                    code_one_name.setText(name);
                    code_one_num.setText(data);
                }
                if(i==1){
                    code_tow_name.setText(name);
                    code_tow_num.setText(data);
                }
                if(i==2){
                    code_three_name.setText(name);
                    code_three_num.setText(data);
                }
                if(i>2){
                    break;
                }
            }
        }
        // The adapter receives the whole list, including the entries already shown on the podium.
        paihangAdapter.addModelList(mapList);
    }
}
