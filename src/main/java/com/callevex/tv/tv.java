/*
 * An entry activity that sets its layout, starts Splash and finishes at once. Because it finishes
 * straight away, Back from Splash does not return to it.
 */
package com.callevex.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry activity that forwards to the splash screen.
 */
public class tv extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);
        Intent spl = new Intent(this, Splash.class);
        startActivity(spl);
        finish();
    }
}
