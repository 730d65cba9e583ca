/*
 * Minimal activity that only inflates the activity_test_call layout and has no fields or handlers
 * of its own.
 */
package com.cynonex.wave.ucm.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cynonex.wave.R;

public class TestCallActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_call);
    }
}
