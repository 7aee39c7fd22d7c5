/*
 * Runs the activation screen. On start it fetches a captcha image keyed by the current millisecond
 * time and shows it; tapping the image fetches a new one. Submitting checks the fields locally,
 * then posts them with the typed captcha and the same time value, as "checkkey", to the activation
 * endpoint. On success it clears the task and opens LoginActivity. The network calls run on new
 * threads. Results return to the UI through runOnUiThread or through cwjHandler posting
 * mUpdateResults, which shows the bitmap the worker decoded. It also shows a text asset in a
 * dialog.
 */
package com.example.baoguangtiyu.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.base.BaseActivity;
import com.example.baoguangtiyu.util.Base64Utils;
import com.example.baoguangtiyu.util.HttpUtils;
import com.example.baoguangtiyu.util.Server;
import com.example.baoguangtiyu.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private LinearLayout re_back;
    private TextView stu_name;
    private TextView stu_code;
    private TextView code_sms;
    private ImageView re_code_img;
    private TextView button_re;
    private TextView u_pas;
    private TextView re_pas;
    /**
     * Time key of the most recent captcha request. Submit sends it as checkkey so the server can
     * match the typed answer to that image. Each refresh replaces it, so the answer must match the
     * image fetched last.
     */
    private String timeStr;
    /**
     * Written by the captcha thread and read by mUpdateResults on the UI thread.
     */
    Bitmap bitmap;
    private ImageView login_close;
    private ImageView login_logo;
    private TextView dias;
    /**
     * Built while the activity is constructed on the main thread, so the runnables it posts run on
     * the UI thread.
     */
    final Handler cwjHandler = new Handler();
    //更新验证码UI
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            re_code_img.setImageBitmap(bitmap);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    public void init(){
        re_back = findViewById(R.id.re_back);
        stu_name = findViewById(R.id.stu_name);
        stu_code = findViewById(R.id.stu_code);
        code_sms = findViewById(R.id.code_sms);
        re_code_img = findViewById(R.id.re_code_img);
        button_re = findViewById(R.id.button_re);
        u_pas = findViewById(R.id.u_pass);
        re_pas = findViewById(R.id.re_pas);
        // Opens LoginActivity without finishing this screen, so this screen stays on the back
        // stack.
        re_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this,LoginActivity.class);
                startActivity(intent);
            }
        });
        re_code_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLogin_code_img();
            }
        });
        button_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String captcha = code_sms.getText().toString();
                                String name = stu_name.getText().toString();
                                String scode = stu_code.getText().toString();
                                String pass = u_pas.getText().toString();
                                String re_password = re_pas.getText().toString();
                                JSONObject jsonObject = new JSONObject();
                                // Checks run in the order captcha, student code, name, password,
                                // confirmation, then whether the two passwords match. The first
                                // failure shows its own toast and returns before any request.
                                if(StringUtil.isEmpty(captcha)){
                                    runOnUiThread(() -> Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show());
                                    return;
                                }

                                if(StringUtil.isEmpty(scode)){
                                    runOnUiThread(() -> Toast.makeText(RegisterActivity.this, "请输入学号", Toast.LENGTH_SHORT).show());
                                    return;
                                }
                                if(StringUtil.isEmpty(name)){
                                    runOnUiThread(() -> Toast.makeText(RegisterActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show());
                                    return;
                                }
                                if(StringUtil.isEmpty(pass)){
                                    runOnUiThread(() -> Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show());
                                    return;
                                }
                                if(StringUtil.isEmpty(re_password)){
                                    runOnUiThread(() -> Toast.makeText(RegisterActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show());
                                    return;
                                }
                                if(!pass.equals(re_password)){
                                    runOnUiThread(() -> Toast.makeText(RegisterActivity.this, "两次请输入密码不一致", Toast.LENGTH_SHORT).show());
                                    return;
                                }

//从网络获取json字符串
                                jsonObject.put("code", scode);
                                jsonObject.put("name", name);
                                jsonObject.put("password", pass);
                                jsonObject.put("captcha", captcha);
                                // init calls getLogin_code_img before it returns, so timeStr is
                                // already set when any click can happen. It is sent as a number,
                                // not a string.
                                jsonObject.put("checkkey", Long.valueOf(timeStr));

                                String result = HttpUtils.post(Server.ACTIVATION, jsonObject, null);
                                System.out.println("================resultLogin:"+result);

                                JSONObject jsonRst = new JSONObject(result);
                                Boolean success = jsonRst.getBoolean("success");
                                if(success){
                                    Intent intent = new Intent();
                                    intent.setClass(RegisterActivity.this,LoginActivity.class);
                                    // NEW_TASK together with CLEAR_TASK empties the task, so
                                    // LoginActivity becomes its only activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    runOnUiThread(() -> Toast.makeText(RegisterActivity.this, "激活成功", Toast.LENGTH_SHORT).show());
                                    finish();
                                }else{
                                    String message = jsonRst.getString("message");
                                    runOnUiThread(() -> Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Shown when the reply cannot be parsed or lacks "success" or
                                // "message".
                                runOnUiThread(() -> Toast.makeText(RegisterActivity.this, "激活失败，请联系管理员", Toast.LENGTH_SHORT).show());
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Fetches the first captcha as soon as the views are wired.
        getLogin_code_img();
    }
    public void getLogin_code_img(){
        // Set before the thread starts, so the request URL and a later submit use the same key.
        // For example, a value of 12345 requests LOGIN_YANZHENGMA + "/12345".
        timeStr = String.valueOf(System.currentTimeMillis());
        System.out.println("===============timespan："+ timeStr);
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

//从网络获取json字符串
                        String result = HttpUtils.get(Server.LOGIN_YANZHENGMA + "/" + timeStr, null, null);
                        System.out.println("================resultLogin:"+result);
                        // An empty reply ends the fetch with a toast and leaves the previous image
                        // in place.
                        if(StringUtil.isEmpty(result)){

                            runOnUiThread(() -> Toast.makeText(RegisterActivity.this, "获取验证码失败，请联系管理员", Toast.LENGTH_SHORT).show());
                            return;
                        }
                        JSONObject jsonRst = new JSONObject(result);
                        Boolean success = jsonRst.getBoolean("success");
                        if(success){
                            // On success, "result" holds the encoded image string handed to
                            // Base64Utils.stringToBitmap.
                            String captchaImage = jsonRst.getString("result");
                            System.out.println("-----------------"+captchaImage);
                            bitmap = Base64Utils.stringToBitmap(captchaImage);
                            //异步任务同步更新UI
                            cwjHandler.post(mUpdateResults);
                        }else{
                            String message = jsonRst.getString("message");
                            runOnUiThread(() -> Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(RegisterActivity.this, "获取验证码失败，请联系管理员", Toast.LENGTH_SHORT).show());
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void xieyiClick(View view){
        // Returns null if the asset cannot be opened, and the content view then gets null text.
        String xieyi = initAssets("yhxy.txt");
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogItemView = inflater.inflate(R.layout.dialog_xieyi_yinsi_style, null);
        TextView title = dialogItemView.findViewById(R.id.tv_title);
        title.setText("隐私政策");
        TextView tv_content = dialogItemView.findViewById(R.id.tv_content);
        tv_content.setText(xieyi);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogItemView)
                .show();
        // The window attributes are changed after show(), on the dialog that now exists. Width 800
        // and height 1200 are raw pixels, not dp.
        WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
        dialogParams.width = 800;// 宽度
        dialogParams.height = 1200;// 高度
        dialog.getWindow().setAttributes(dialogParams);
        //背景透明
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

    }
    /**
     * 从assets目录下读取txt文件
     * @return assets目录下的txt文件内容
     */
    public String initAssets(String file_name){
        // Returns null when the asset cannot be opened, because the IOException is only printed.
        String content = null;
        InputStream open = null;
        try {
            open = getAssets().open(file_name);
            content = getString(open);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return content;
    }

    /**
     * inputStream转换为字符串返回
     */
    public static String getString(InputStream is) {
        // Decodes the stream as UTF-8 line by line and adds "\n" after every line. Line endings
        // are therefore unified and the result always ends with a newline unless the stream is
        // empty. For example, "a\r\nb" becomes "a\nb\n", and an empty stream gives "".
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            // Closing the reader also closes the InputStreamReader and the stream beneath it, so
            // the caller need not close the stream.
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
