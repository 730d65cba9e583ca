/*
 * A bottom dialog with two centred text rows: share and cancel. Share looks for sip_message.zip
 * under UCMConfig's destination path and, if it exists, offers it through the system chooser by
 * way of a FileProvider content URI. Both rows close the dialog.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;

import java.io.File;

/**
 * Shown once the logs are packed into sip_message.zip: offers to hand the archive to another app
 * (mail, chat, files).
 */
public class ExportLogPop extends BottomDialog {

    private static final String TAG = "ExportLogPop";
    /**
     * Looked for directly after getDestPath, so that path has to end with a separator.
     */
    private static final String LOG_ZIP = "sip_message.zip";

    public ExportLogPop(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        // The dialog is dismissed right after the share attempt, whether or not the archive was
        // found.
        root.addView(item(context, context.getString(R.string.export_log_share), v -> {
            share(context);
            dismiss();
        }));
        root.addView(item(context, context.getString(android.R.string.cancel), v -> dismiss()));
        setContentView(root);
    }

    /**
     * Builds one full-width row with 16 dp padding and 16 sp centred text.
     */
    private TextView item(Context context, String text, android.view.View.OnClickListener listener) {
        TextView view = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setText(text);
        view.setOnClickListener(listener);
        return view;
    }

    private void share(Context context) {
        File file = new File(UCMConfig.instance().getDestPath() + LOG_ZIP);
        // With no archive the error is logged and nothing opens; the user gets no message.
        if (!file.exists()) {
            UCMLog.e(TAG, "share: no log archive " + file);
            return;
        }
        try {
            // Uses the FileProvider authority of the package name plus ".files", which must be
            // declared for the app and must cover this path, or getUriForFile throws and is caught
            // below.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/zip");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the chosen app read the content URI without access to the file itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, context.getString(R.string.export_log_share));
            // NEW_TASK is added because the context may not be an activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (Exception e) {
            UCMLog.printErrorLog(TAG, "share", e);
        }
    }
}
