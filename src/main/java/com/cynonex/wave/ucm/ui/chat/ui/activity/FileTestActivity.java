/*
 * Shows a file test layout and registers this activity as the click listener for its five buttons.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cynonex.wavesdk.R;

public class FileTestActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_test);
        // All five buttons report to the one onClick(View), which has to tell them apart by view
        // id.
        findViewById(R.id.main_get_token).setOnClickListener(this);
        findViewById(R.id.main_file_upload).setOnClickListener(this);
        findViewById(R.id.main_file_download).setOnClickListener(this);
        findViewById(R.id.main_files_upload).setOnClickListener(this);
        findViewById(R.id.main_file_block_test).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }


    // for upload test
    public void uploadFile(String fileId, String tk) {
    }

}
