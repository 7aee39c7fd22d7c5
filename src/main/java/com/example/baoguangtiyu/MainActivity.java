/*
 * Routes the launch: reads the saved token from the private "loginToken" preferences, opens the
 * login screen when it is empty and the home screen otherwise.
 */
package com.example.baoguangtiyu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.example.baoguangtiyu.base.BaseActivity;
import com.example.baoguangtiyu.home.HomeActivity;
import com.example.baoguangtiyu.login.LoginBeforeActivity;
import com.example.baoguangtiyu.util.StringUtil;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("loginToken", MODE_PRIVATE);
        String token = sp.getString("token", "");
        Intent intent = new Intent();
        if (StringUtil.isEmpty(token)) {
            intent.setClass(MainActivity.this, LoginBeforeActivity.class);
        } else {
            intent.setClass(MainActivity.this, HomeActivity.class);
        }
        startActivity(intent);
        // finish() takes this routing screen off the back stack, so Back from login or home leaves
        // the app instead of returning here.
        finish();
    }
}
