package com.app.nadergasdriver.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: a driver whose id is stored goes to the dashboard, any other to the reset-password
 * screen, the only screen that identifies a driver.
 */
public class SplashActivity extends AppCompatActivity {

    BaseClass baseClass = new BaseClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String driver_id = baseClass.getSharedPreferance(getApplicationContext(), "UserId", "");
        if (driver_id.equals("")) {
            startActivity(new Intent(this, ResetPasswordActivity.class));
        } else {
            startActivity(new Intent(this, DashboardActivity.class).putExtra("route", 0));
        }
        finish();
    }
}
