/*
 * Runs the password login screen. It shows a captcha image, fills in the username and password
 * when it can, and on submit posts the credentials and opens the home screen. onCreate calls init,
 * which fetches the first captcha, then fills the fields from intent extras or, when both extras
 * are empty, from a background lookup keyed by the MAC saved in the macToken preferences. Network
 * calls run on plain worker threads, and results reach the views through cwjHandler or
 * runOnUiThread. timeStr is shared state: each captcha fetch overwrites it and the login request
 * sends it back as checkkey.
 */
package com.example.baoguangtiyu.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.base.BaseActivity;
import com.example.baoguangtiyu.home.HomeActivity;
import com.example.baoguangtiyu.util.Base64Utils;
import com.example.baoguangtiyu.util.HttpUtils;
import com.example.baoguangtiyu.util.Server;
import com.example.baoguangtiyu.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private ImageView login_close;
    private ImageView login_logo;
    private ImageView login_code_img;
    private TextView register_txt;
    private TextView login_code_txt;
    private TextView login_m_txt;
    private TextView login_pass_txt;
    /**
     * Millisecond timestamp of the latest captcha request. getLogin_code_img sets it and
     * doLoginClick sends it as checkkey, so it must be set before a login is submitted; init
     * ensures this by fetching a captcha at startup.
     */
    private String timeStr;
    private String timestamp;
    /**
     * Count of recent back presses. onKeyDown raises it and handler lowers it two seconds later,
     * so it reaches 2 only for two presses inside that window. It is static, so the count belongs
     * to the class rather than to one screen instance.
     */
    private static int isExit = 0;
    /**
     * Decoded captcha image handed from the fetch thread to mUpdateResults; it is written before
     * that Runnable is posted.
     */
    Bitmap bitmap;
    private TextView dias;
    /**
     * Credentials from the intent or from the MAC lookup; the worker thread in onCreate writes
     * them and mShowCredentials reads them on the UI thread.
     */
    String username =null;
    String password =null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
        // Extras come from whichever screen started this one, and only non-empty values are shown
        // in their fields.
        Intent intent = getIntent();
        if (intent != null){
            username = intent.getStringExtra("username");
            password = intent.getStringExtra("password");
            if (StringUtil.isNotEmpty(username)){
                login_m_txt.setText(username);
            }
            if (StringUtil.isNotEmpty(password)){
                login_pass_txt.setText(password);
            }
        }
        // The MAC lookup runs only when neither extra was given, so explicit credentials are not
        // replaced by it. The MAC read here is the one LoginBeforeActivity.macLogin stores after a
        // successful MAC login.
        if (StringUtil.isEmpty(username)&& StringUtil.isEmpty(password)){
            SharedPreferences preferences = getSharedPreferences("macToken", MODE_PRIVATE);
            String mac = preferences.getString("mac", "");
            if (StringUtil.isNotEmpty(mac)){
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("mac", mac);
                                //参数json对象，转换为请求实体，此处只有一个参数，可以不用http构建
                                String result = HttpUtils.post(Server.PASS_lOGIN_MAC, json, null);
                                //string转换为json
                                if (StringUtil.isEmpty(result)) {return;}
                                // An empty response ends the thread silently. Otherwise a JSON
                                // body with a boolean success is expected, and a missing key
                                // throws JSONException, which is only printed.
                                JSONObject jsonRst = new JSONObject(result);
                                //得到result标记位
                                boolean successRes = jsonRst.getBoolean("success");
                                if (successRes) {
                                    JSONObject resultObj = jsonRst.getJSONObject("result");

                                    // A missing username or password key throws before anything is
                                    // posted, so the form is left unchanged.
                                    username = resultObj.getString("username");
                                    password = resultObj.getString("password");
                                    // The worker thread must not touch views, so filling the
                                    // fields is posted to the UI thread.
                                    cwjHandler.post(mShowCredentials);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds the views, sizes the logo from the screen width and loads the first captcha. It must
     * run after setContentView and before any login, because it sets timeStr.
     */
    public void init() {
        login_close = (ImageView) findViewById(R.id.login_close);
        login_logo = (ImageView) findViewById(R.id.login_logo);
        login_code_img = (ImageView) findViewById(R.id.login_code_img);
        register_txt = (TextView) findViewById(R.id.register_txt);
        login_code_txt = (TextView) findViewById(R.id.login_code_txt);
        login_m_txt = (TextView) findViewById(R.id.login_m_txt);
        login_pass_txt = (TextView) findViewById(R.id.login_pass_txt);

        // The logo is capped at half the screen width and given an explicit size. For a 1080 px
        // wide screen, width = (int)(1080*0.448) = 483 and height = (int)(1080*0.448*0.964) = 466.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        String screenSize = "手机屏幕分辨率：" + dm.widthPixels + "x" + dm.heightPixels;
        login_logo.setMaxWidth (dm.widthPixels/2) ;
        login_logo.setMaxHeight(dm.widthPixels/2) ;
        // Copying through MarginLayoutParams keeps the margins already set on the logo while width
        // and height are replaced.
        ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams(login_logo.getLayoutParams());
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(margin);
        layoutParams.height = (int) (dm.widthPixels*0.448*0.964);
        layoutParams.width = (int) (dm.widthPixels*0.448);
        login_logo.setLayoutParams(layoutParams);


        // Tapping the captcha image fetches a new one, which also replaces timeStr.
        login_code_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLogin_code_img();
            }
        });
        getLogin_code_img();
    }

    /**
     * Requests LOGIN_YANZHENGMA + "/" + timeStr on a worker thread. On success the result field
     * holds the image as a Base64 string; it is decoded into bitmap and shown via mUpdateResults.
     * On failure the server's message is shown, and an empty body or malformed JSON shows a
     * generic captcha-failure toast.
     */
    public void getLogin_code_img() {

        // Set on the calling thread before the request starts, so a later login sends the key of
        // the image last requested even if that fetch fails.
        timeStr = String.valueOf(System.currentTimeMillis());
        System.out.println("===============timespan："+timeStr);
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String result = HttpUtils.get(Server.LOGIN_YANZHENGMA + "/"+timeStr,null, null);
                        //string转换为json
                        System.out.println("================resultLogin:" + result);
                        if (StringUtil.isEmpty(result)){
                            runOnUiThread(() -> Toast.makeText(LoginActivity.this, "获取验证码失败，请联系管理员", Toast.LENGTH_SHORT).show());
                            return;
                        }
                        JSONObject jsonRst = new JSONObject(result);
                        //得到result标记位
                        boolean successRes = jsonRst.getBoolean("success");
                        if (successRes) {
                            String captchaImage = jsonRst.getString("result");
                            System.out.println("-----------------" + captchaImage);
                            bitmap = Base64Utils.stringToBitmap(captchaImage);
                            cwjHandler.post(mUpdateResults);
                        }else {
                            String message = jsonRst.getString("message");
                            runOnUiThread(() -> Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show());
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(LoginActivity.this, "获取验证码失败，请联系管理员", Toast.LENGTH_SHORT).show());
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Created during construction on the main thread with no explicit looper, so the Runnables
     * posted to it run on the UI thread.
     */
    final Handler cwjHandler = new Handler();
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            login_code_img.setImageBitmap(bitmap);
        }
    };

    /**
     * Uses the same empty checks as onCreate, so an empty value from the server keeps whatever the
     * field already shows.
     */
    final Runnable mShowCredentials = new Runnable() {
        public void run() {
            if (StringUtil.isNotEmpty(username)){
                login_m_txt.setText(username);
            }
            if (StringUtil.isNotEmpty(password)){
                login_pass_txt.setText(password);
            }
        }
    };

    /**
     * Opens RegisterActivity and keeps this screen on the back stack, so back returns here.
     */
    public void doRegisterClick(View view) {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * On a worker thread, checks the captcha, username and password in that order and stops at the
     * first empty one with a toast. It then posts username, password, captcha and checkkey to
     * PASS_lOGIN. On success it stores the user info and tokens, opens HomeActivity and finishes;
     * otherwise it shows the server's message, or a generic failure toast for an empty body or
     * unexpected JSON.
     */
    public void doLoginClick(View view) {

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String code = login_code_txt.getText().toString();
                        String userName = login_m_txt.getText().toString();
                        String userPass = login_pass_txt.getText().toString();
                        JSONObject json = new JSONObject();
                        if (StringUtil.isEmpty(code)){
                            runOnUiThread(() -> Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show());
                            return;
                        }
                        if (StringUtil.isEmpty(userName)){
                            runOnUiThread(() -> Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show());
                            return;
                        }
                        if (StringUtil.isEmpty(userPass)){
                            runOnUiThread(() -> Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show());
                            return;
                        }
                        // checkkey repeats, as a long, the timestamp used in the last captcha URL,
                        // which pairs the typed code with that request.
                        json.put("username", userName);
                        json.put("password", userPass);
                        json.put("captcha", code);
                        json.put("checkkey", Long.valueOf(timeStr));
                        //参数json对象，转换为请求实体
                        String result =HttpUtils.post(Server.PASS_lOGIN, json, null);
                        //string转换为json
                        if (StringUtil.isEmpty(result)){
                            runOnUiThread(() -> Toast.makeText(LoginActivity.this, "登录失败，请联系管理员", Toast.LENGTH_SHORT).show());
                            return;
                        }
                        JSONObject jsonRst = new JSONObject(result);
                        //得到result标记位
                        boolean successRes = jsonRst.getBoolean("success");
                        if (successRes) {
                            // getString and getJSONObject throw JSONException on a missing key. A
                            // success response lacking any of these fields therefore falls into
                            // the generic failure toast, and nothing is stored.
                            JSONObject resultObj = jsonRst.getJSONObject("result");
                            String token = resultObj.getString("token");
                            String refToken = resultObj.getString("reftoken");
                            JSONObject userInfoObj = resultObj.getJSONObject("userInfo");
                            String id = userInfoObj.getString("id");
                            String username = userInfoObj.getString("username");
                            String realname = userInfoObj.getString("realname");
                            String sex = userInfoObj.getString("sex");
                            String phone = userInfoObj.getString("phone");
                            System.out.println("-----------------" + userInfoObj);
                            // 存储登录用户信息和令牌
                            SharedPreferences.Editor editor = getSharedPreferences("loginToken", MODE_PRIVATE).edit();
                            editor.putString("userId", id);
                            editor.putString("userName", username);
                            editor.putString("sex", sex);
                            editor.putString("realname", realname);
                            editor.putString("phone", phone);
                            editor.putString("token", token);
                            editor.putString("reftoken", refToken);
                            editor.commit();
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, HomeActivity.class);
                            startActivity(intent);
                            // finish removes the login screen, so back from the home screen does
                            // not return here.
                            finish();
                        }else {
                            String message = jsonRst.getString("message");
                            runOnUiThread(() -> Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show());
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(LoginActivity.this, "登录失败，请联系管理员", Toast.LENGTH_SHORT).show());
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are counted and passed to exit instead of to the default handling; other
        // keys keep the base behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isExit ++;
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Each delayed message undoes one back press, so a press stops counting two seconds after it
     * was made.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit--;
        }
    };

    /**
     * First press: isExit becomes 1, which shows a toast and schedules a decrement in 2000 ms.
     * Second press inside that window: isExit becomes 2, so onBackPressed runs. If the window
     * passes first, the count is back to 0 and the next press only shows the toast again.
     */
    private void exit() {
        if (!(isExit < 2)) {
            super.onBackPressed();
        } else {
            Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(0,2000);
        }
    }
}
