/*
 * Runs the first login screen, where the user types or scans a MAC address and must accept the
 * user agreement before logging in. The scan icon starts a QR scan whose result fills the MAC
 * field, and the agreement link opens a dialog whose buttons set or clear the agreement checkbox.
 * doLoginClick checks the box, then macLogin posts the MAC on a worker thread. On success it saves
 * the returned MAC in the macToken preferences that LoginActivity reads, and passes the returned
 * profile to LoginBeforeDetailActivity. Two back presses within two seconds leave the screen.
 */
package com.example.baoguangtiyu.login;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.base.BaseActivity;
import com.example.baoguangtiyu.util.HttpUtils;
import com.example.baoguangtiyu.util.Server;
import com.example.baoguangtiyu.util.StringUtil;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBeforeActivity extends BaseActivity {

    private TextView register_txt;
    private TextView login_mac_txt;
    private TextView login_pass_txt;
    private TextView tv_not_confirm;
    private TextView tv_confirm;
    private String timeStr;
    private String timestamp;
    /**
     * Back-press counter for exit. It is a separate static from the one in LoginActivity, so each
     * class counts its own presses.
     */
    private static int isExit = 0;
    Bitmap bitmap;
    private ImageView login_logo;
    private ImageView img_saoyisao;
    CheckBox read_radio;
    private TextView tv_yonghuxieyi;

    private TextView dias;

    private ImageView login_code_img;
    private ImageView login_close;

    private String[] permissionArray = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    final Handler cwjHandler = new Handler();
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            login_code_img.setImageBitmap(bitmap);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_before);
        init();
    }

    /**
     * Binds the MAC field, scan icon, agreement checkbox and agreement link, and wires the icon to
     * toScan and the link to xieyiClick.
     */
    public void init() {
        login_mac_txt = (TextView) findViewById(R.id.login_mac_txt);
        img_saoyisao = (ImageView) findViewById(R.id.img_saoyisao);
        read_radio = (CheckBox) findViewById(R.id.read_radio);
        tv_yonghuxieyi = (TextView) findViewById(R.id.tv_yonghuxieyi);
        img_saoyisao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击扫一扫图标时开始扫码
                toScan();
            }
        });
        tv_yonghuxieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xieyiClick(view);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Only records the current time in timeStr; nothing is requested.
     */
    public void getLogin_code_img() {

        timeStr = String.valueOf(System.currentTimeMillis());
        System.out.println("===============timespan：" + timeStr);

    }


    public void doRegisterClick(View view) {
        Intent intent = new Intent();
        intent.setClass(LoginBeforeActivity.this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * The agreement checkbox gates login: if it is unchecked, a toast is shown and nothing is
     * sent; if it is checked, macLogin starts.
     */
    public void doLoginClick(View view) {
        boolean checked = read_radio.isChecked();
        if (!checked) {
            Toast.makeText(this, "请勾选同意用户协议", Toast.LENGTH_SHORT).show();
            return;
        }
        macLogin();
    }

    /**
     * Reads the MAC text on a worker thread; if it is empty, shows a toast and stops, otherwise
     * posts {"mac": value} to PASS_lOGIN_MAC. An empty body or unexpected JSON gives a generic
     * failure toast, and success=false shows the server's message.
     */
    public void macLogin() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String mac = login_mac_txt.getText().toString();
                        JSONObject json = new JSONObject();
                        if (StringUtil.isEmpty(mac)) {
                            runOnUiThread(() -> Toast.makeText(LoginBeforeActivity.this, "请输入手环MAC地址", Toast.LENGTH_SHORT).show());
                            return;
                        }
                        json.put("mac", mac);
                        //参数json对象，转换为请求实体
                        String result = HttpUtils.post(Server.PASS_lOGIN_MAC, json, null);
                        //string转换为json
                        if (StringUtil.isEmpty(result)) {
                            runOnUiThread(() -> Toast.makeText(LoginBeforeActivity.this, "登录失败，请联系管理员", Toast.LENGTH_SHORT).show());
                            return;
                        }
                        JSONObject jsonRst = new JSONObject(result);
                        //得到result标记位
                        boolean successRes = jsonRst.getBoolean("success");
                        if (successRes) {
                            // Every field is read before anything is saved, so a response missing
                            // any of them throws JSONException, stores nothing and shows the
                            // failure toast.
                            JSONObject resultObj = jsonRst.getJSONObject("result");
                            String resultMac = resultObj.getString("mac");
                            String age = resultObj.getString("age");
                            String high = resultObj.getString("high");
                            String weight = resultObj.getString("weight");
                            String sex = resultObj.getString("sex");
                            String username = resultObj.getString("username");
                            // 存储手环MAC地址
                            SharedPreferences.Editor editor = getSharedPreferences("macToken", MODE_PRIVATE).edit();
                            editor.putString("mac", resultMac);
                            editor.commit();
                            // Profile values travel as string extras, and finish drops this screen
                            // from the back stack.
                            Intent intent = new Intent();
                            intent.setClass(LoginBeforeActivity.this, LoginBeforeDetailActivity.class);
                            intent.putExtra("username", username);
                            intent.putExtra("age", age);
                            intent.putExtra("high", high);
                            intent.putExtra("weight", weight);
                            intent.putExtra("sex", sex);
                            startActivity(intent);
                            finish();
                        } else {
                            String message = jsonRst.getString("message");
                            runOnUiThread(() -> Toast.makeText(LoginBeforeActivity.this, message, Toast.LENGTH_SHORT).show());
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(LoginBeforeActivity.this, "登录失败，请联系管理员", Toast.LENGTH_SHORT).show());
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isExit++;
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit--;
        }
    };

    private void exit() {
        if (!(isExit < 2)) {
            super.onBackPressed();
        } else {
            Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    /**
     * Starts a ZXing scan limited to QR codes, using camera 0, with the beep off and the barcode
     * image saved. The result comes back through onActivityResult.
     */
    protected void toScan() {
        IntentIntegrator integrator = new IntentIntegrator(this);
//设置要扫描的条码类型，ONE_D_CODE_TYPES：一维码，QR_CODE_TYPES-二维码
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.setPrompt("扫描二维码"); //底部的提示文字，设为""可以置空
        integrator.setCameraId(0); //前置或者后置摄像头
        integrator.setBeepEnabled(false); //扫描成功的「哔哔」声，默认开启
        integrator.setBarcodeImageEnabled(true);//是否将扫描的图保存到本地
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //获取扫描结果
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Log.e("", "扫码取消！");
            } else {
                Log.e("", "扫描成功: " + result.getContents());
                login_mac_txt.setText(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the text of the yhxy.txt asset in a custom dialog sized 900×1800 px with a transparent
     * background. Declining clears read_radio and accepting checks it; both close the dialog, and
     * dismissing it any other way leaves the box unchanged.
     */
    public void xieyiClick(View view) {
        String content = initAssets("yhxy.txt");
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_xieyi_yinsi_style, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
        tv_title.setText("隐私政策");
        TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
        tv_content.setText(content);
        final Dialog dialog = new AlertDialog.Builder(this).setView(dialogView).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = 900;
        params.height = 1800;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // These fields are bound again to the buttons of each new dialog, so the listeners always
        // act on the dialog currently shown.
        tv_not_confirm = (TextView) dialogView.findViewById(R.id.tv_not_confirm);
        tv_confirm = (TextView) dialogView.findViewById(R.id.tv_confirm);
        tv_not_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                read_radio.setChecked(false);
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                read_radio.setChecked(true);
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns the whole asset as text, or null when the asset cannot be opened, in which case the
     * dialog shows empty content.
     */
    public String initAssets(String fileName) {
        AssetManager assets = this.getAssets();
        String content = null;
        try {
            content = getString(assets.open(fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Decodes the stream as UTF-8 line by line and appends "\n" after every line. The result
     * therefore ends with a newline unless the stream is empty, which gives "". Example: the bytes
     * a CR LF b become "a\nb\n".
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
