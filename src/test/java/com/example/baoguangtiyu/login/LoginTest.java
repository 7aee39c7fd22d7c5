package com.example.baoguangtiyu.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.baoguangtiyu.AppTestSupport;
import com.example.baoguangtiyu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /** J2: a ticked agreement and a known band MAC open the profile screen with the student's figures. */
    @Test
    public void macLoginOpensProfile() throws Exception {
        LoginBeforeActivity a = Robolectric.buildActivity(LoginBeforeActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.read_radio)).setChecked(true);
        ((TextView) a.findViewById(R.id.login_mac_txt)).setText(MAC);
        a.doLoginClick(null);
        Intent next = waitForStart(a);
        assertEquals(LoginBeforeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20230101", next.getStringExtra("username"));
        assertEquals("172", next.getStringExtra("high"));
        assertEquals(MAC, prefs("macToken").getString("mac", ""));
    }
}
