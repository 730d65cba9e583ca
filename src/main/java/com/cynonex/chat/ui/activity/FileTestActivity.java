/*
 * Shows a test layout and makes this activity the one click listener for its five buttons, so taps
 * on any of them reach the same onClick method.
 */
package com.cynonex.chat.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cynonex.ucm.R;

public class FileTestActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_test);
        initView();
    }

    /**
     * Must run after setContentView, because findViewById searches only the inflated layout; an id
     * missing from it would return null and throw here.
     */
    private void initView() {
        findViewById(R.id.main_get_token).setOnClickListener(this);
        findViewById(R.id.main_file_upload).setOnClickListener(this);
        findViewById(R.id.main_file_download).setOnClickListener(this);
        findViewById(R.id.main_files_upload).setOnClickListener(this);
        findViewById(R.id.main_file_block_test).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
    }

    public void uploadFile(String path, String fileName) {

    }


}
