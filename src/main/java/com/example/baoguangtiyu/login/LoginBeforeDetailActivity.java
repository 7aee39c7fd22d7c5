/*
 * Shows a profile form prefilled from Intent extras, and on the click handler sends its values to
 * the server before moving on to LoginActivity. The radio group listener keeps the numeric sex
 * field in step with the checked button, and doLoginClick sends that number along with the text
 * fields. The request runs on a new thread, and every toast is sent back through runOnUiThread.
 * The back key needs two presses within about two seconds: onKeyDown raises the static counter
 * isExit, and a delayed message to handler lowers it again.
 */
package com.example.baoguangtiyu.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.base.BaseActivity;
import com.example.baoguangtiyu.util.HttpUtils;
import com.example.baoguangtiyu.util.Server;
import com.example.baoguangtiyu.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBeforeDetailActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private TextView login_xuehao_txt;
    private TextView login_shenggao_txt;
    private TextView login_tizhong_txt;
    private TextView login_nianling_txt;
    private RadioButton login_xingbie_txt;
    private RadioButton login_xingbie2_txt;
    private ImageView login_code_img;
    private ImageView login_close;
    private ImageView login_logo;
    private String timeStr;
    Bitmap bitmap;
    private String timestamp;
    private TextView dias;
    /**
     * Static, so every instance of this activity shares one count. It holds the back presses made
     * in the last two seconds; each press adds one, and each delayed handler message takes one
     * away.
     */
    private static int isExit = 0;
    private String username;
    private String password;
    private String age;
    private String high;
    private String weight;
    private String sexExtra;
    private String xuehao;
    private String gender;
    /**
     * Starts at 1, the value for the first radio button. Only onCheckedChanged changes it, and it
     * is sent as a number under "sex".
     */
    private int sex = 1;
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs 2000 ms after each back press, so that press stops counting toward the two
            // needed to leave.
            isExit--;
        }
    };
    final Handler cwjHandler = new Handler();
    //更新验证码UI
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            login_code_img.setImageBitmap(bitmap);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_before_detail);
        init();
    }

    public void init(){
        login_xuehao_txt = findViewById(R.id.login_xuehao_txt);
        login_shenggao_txt = findViewById(R.id.login_shenggao_txt);
        login_tizhong_txt = findViewById(R.id.login_tizhong_txt);
        login_nianling_txt = findViewById(R.id.login_nianling_txt);
        login_xingbie_txt = findViewById(R.id.login_xingbie_txt);
        login_xingbie2_txt = findViewById(R.id.login_xingbie2_txt);
        RadioGroup login_xingbie_group = findViewById(R.id.login_xingbie_group);
        // The listener is registered before the extras are applied, so the setChecked calls below
        // also fire onCheckedChanged and set sex.
        login_xingbie_group.setOnCheckedChangeListener(this);


        Intent intent = getIntent();
        if(intent!=null){
            xuehao = intent.getStringExtra("xuehao");
            username = intent.getStringExtra("username");
            password = intent.getStringExtra("password");
            age = intent.getStringExtra("age");
            high = intent.getStringExtra("high");
            weight = intent.getStringExtra("weight");
            sexExtra = intent.getStringExtra("sex");
            // The value is shown only when it is non-empty and longer than 8 characters. A
            // 9-character value appears; an 8-character one leaves the field blank.
            if(StringUtil.isNotEmpty(xuehao)){
                if(xuehao.length()>8){
                    login_xuehao_txt.setText(xuehao);
                }
            }
            if(StringUtil.isNotEmpty(age)){
                login_nianling_txt.setText(age);
            }
            if(StringUtil.isNotEmpty(high)){
                login_shenggao_txt.setText(high);
            }
            if(StringUtil.isNotEmpty(weight)){
                login_tizhong_txt.setText(weight);
            }
            // Only the exact strings "1" and "2" check a button. Any other value, or none, leaves
            // the layout's default state and sex stays 1.
            if("1".equals(sexExtra)){
                login_xingbie_txt.setChecked(true);
            }
            if("2".equals(sexExtra)){
                login_xingbie2_txt.setChecked(true);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton radioButton = group.findViewById(checkedId);
        // Reads the checked button by the id the group reports, which must be one of its children.
        gender = radioButton.getText().toString();

        // Ids other than the two buttons leave sex unchanged.
        switch (checkedId){
            case R.id.login_xingbie_txt:
                System.out.println("===男性===");
                sex = 1;
                break;
            case R.id.login_xingbie2_txt:
                System.out.println("===女性===");
                sex = 2;
                break;
        }
        System.out.println("===onCheckedChanged(RadioGroup group="+group+", int checkedId="+checkedId+")==");
    }



    public void doLoginClick(View view){
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        String shenggao = login_shenggao_txt.getText().toString();
                        String tizhong = login_tizhong_txt.getText().toString();
                        String nianling = login_nianling_txt.getText().toString();
                        String xingbie = login_xingbie_txt.getText().toString();
                        String xuehao = login_xuehao_txt.getText().toString();
                        // Checks run in the order height, weight, age. The first empty field shows
                        // its own toast and ends the thread before any request is sent.
                        if(StringUtil.isEmpty(shenggao)){
                            runOnUiThread(() -> Toast.makeText(LoginBeforeDetailActivity.this, "请输入身高", Toast.LENGTH_SHORT).show());
                            return;
                        }
                        if(StringUtil.isEmpty(tizhong)){
                            runOnUiThread(() -> Toast.makeText(LoginBeforeDetailActivity.this, "请输入体重", Toast.LENGTH_SHORT).show());
                            return;
                        }

                        if(StringUtil.isEmpty(nianling)){
                            runOnUiThread(() -> Toast.makeText(LoginBeforeDetailActivity.this, "请输入年龄", Toast.LENGTH_SHORT).show());
                            return;
                        }

                        // "code" takes the username extra from the Intent, not a field on screen.
                        // "xh" takes the current text of the field instead of the extra.
                        jsonObject.put("code", username);
                        jsonObject.put("age", nianling);
                        jsonObject.put("high", shenggao);
                        jsonObject.put("weight", tizhong);
                        jsonObject.put("sex", sex);
                        jsonObject.put("xh", xuehao);

                        // An empty reply counts as failure and shows the generic failure toast.
                        String result = HttpUtils.post(Server.HTTP_UPDATESTUDENTBYCODE, jsonObject, null);

                        if(StringUtil.isEmpty(result)){
                            runOnUiThread(() -> Toast.makeText(LoginBeforeDetailActivity.this, "登录失败，请联系管理员", Toast.LENGTH_SHORT).show());
                            return;
                        }
                        JSONObject jsonRst = new JSONObject(result);
                        // A missing "success" or "result" key, or a reply that is not JSON, throws
                        // JSONException. That lands in the catch and shows the same generic toast.
                        Boolean success = jsonRst.getBoolean("success");
                        if(success){
                            JSONObject resultObj = jsonRst.getJSONObject("result");
                            // These locals shadow the fields. The next screen gets the credentials
                            // the server returned, not the ones passed in.
                            String username = resultObj.getString("username");
                            String password = resultObj.getString("password");
                            Intent intent = new Intent();
                            intent.setClass(LoginBeforeDetailActivity.this,LoginActivity.class);
                            intent.putExtra("username",username);
                            intent.putExtra("password",password);
                            startActivity(intent);
                            // Finishing removes this screen, so back from LoginActivity does not
                            // return here.
                            finish();
                        }else{
                            String message = jsonRst.getString("message");
                            runOnUiThread(() -> Toast.makeText(LoginBeforeDetailActivity.this, message, Toast.LENGTH_SHORT).show());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(LoginBeforeDetailActivity.this, "登录失败，请联系管理员", Toast.LENGTH_SHORT).show());
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back event is consumed and never passed to super, so only exit() decides whether the
        // default back action runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isExit++;
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // First press: isExit is 1, so a toast shows and a decrement is scheduled. A second press
        // within 2 s makes it 2 and runs the inherited back action. Without that second press, the
        // count falls back to 0.
        if (isExit < 2) {
            Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(0, 2000);
        } else {
            super.onBackPressed();
        }
    }
}
