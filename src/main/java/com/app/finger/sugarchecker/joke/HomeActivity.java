package com.app.finger.sugarchecker.joke;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The screen the splash opens: one button leads to the check (MainActivity), the other to the
 * apps to install (OfferwallActivity).
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        findViewById(R.id.btn_check).setOnClickListener(this);
        findViewById(R.id.btn_offerwall).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_check:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.btn_offerwall:
                startActivity(new Intent(this, OfferwallActivity.class));
                break;

            default:
                break;
        }
    }
}
