/*
 * Lets the user export the local key bundle. Each option writes the text from
 * ChatHelper.exportBundle to a file on a ThreadManager background thread. It then posts the file
 * path to mHandler, which acts on the looper of the thread that built it (the one running
 * findView): a share intent for email, the chat listener for chat, or a document picker for
 * download. findView creates mHandler and registers mLauncher, so both must exist before any write
 * posts its result.
 */
package com.cynonex.wave.ucm.ui.setting.e2ee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogXFragment;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;
import com.garnelio.common.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class E2eeBundleExportDialog extends BaseDialogXFragment
        implements Handler.Callback {
    public static final String TAG = "E2eeBundleExportDialog";
    Activity mActivity;
    Handler mHandler;

    /**
     * These what codes choose both the folder the file is written to and the action that
     * handleMessage takes afterwards.
     */
    public static final int MESSAGE_EMAIL = 0;

    public static final int MESSAGE_CHAT = 1;

    public static final int MESSAGE_DOWNLOAD = 2;

    public static E2eeBundleExportDialog newInstance() {
        return new E2eeBundleExportDialog();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        mActivity = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_e2ee_bundle_export_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode();
        findView(view);
    }

    private void findView(View view) {
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dismiss();
        });

        // Tapping the outer container dismisses the dialog, the same as cancel.
        view.findViewById(R.id.container).setOnClickListener(v -> {
            dismiss();
        });

        view.findViewById(R.id.tv_e2ee_export_share).setOnClickListener(v -> {
            writeBundleFile(MESSAGE_EMAIL);
            // The dialog closes at once while the write goes on in the background; the posted
            // message still reaches mHandler through this fragment's fields.
            dismiss();
        });

        view.findViewById(R.id.tv_e2ee_export_chat).setOnClickListener(v -> {
            writeBundleFile(MESSAGE_CHAT);
            dismiss();
        });

        mHandler = new Handler(this);

        // The picker's result is only logged; nothing else reads it.
        mLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    L.d(TAG, "result: " + result.toString());
                });
    }

    ActivityResultLauncher<Intent> mLauncher;

    private void writeBundleFile(int message) {
        ThreadManager.execute(() -> {
            try {
                File file;
                // The file name comes from E2eeGenerate, so the name pattern is set there.
                String bundleString = E2eeGenerate.e2eeFileName();

                // Download goes to the public Downloads folder; share and chat go to a
                // "Gsdownload" folder under the app's external cache directory.
                if (message == MESSAGE_DOWNLOAD) {
                    file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                } else {
                    file = new File(mActivity.getExternalCacheDir(),"Gsdownload");
                }

                // The mkdirs result is only logged. If the folder still cannot be made, opening
                // the stream below throws and the catch handles it.
                if (!file.exists()) {
                    L.d(TAG, "mkdirs: %b", file.mkdirs());
                }

                File subfile = new File(file, bundleString);
                // If write throws, no message is sent, so no share or chat follows.
                try (FileOutputStream out = new FileOutputStream(subfile)) {
                    String bundleFile = ChatHelper.exportBundle(mActivity);
                    // The bundle text is written as UTF-8 bytes and overwrites any earlier file
                    // with the same name.
                    out.write(bundleFile.getBytes(StandardCharsets.UTF_8));
                }

                // Message.obtain with the handler sets it as the target, so sendToTarget delivers
                // the message to handleMessage. obj carries the absolute path of the file.
                Message uiMsg = Message.obtain(mHandler);
                uiMsg.what = message;
                uiMsg.obj = subfile.getAbsolutePath();
                uiMsg.sendToTarget();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        String filePath = (String) msg.obj;

        if (msg.what == MESSAGE_EMAIL) {
            sendToEmail(filePath);
        } else if (msg.what == MESSAGE_CHAT && onE2eeExportChatListener != null) {
            onE2eeExportChatListener.onE2eeExportChat(filePath);
        } else if (msg.what == MESSAGE_DOWNLOAD) {
            openFile(filePath);
        }
        return true;
    }

    private void openFile(String filePath) {
        try {
            L.d(TAG, "open file: %s", filePath);

            // Opens the system picker at the primary storage Downloads folder through
            // EXTRA_INITIAL_URI; the written path itself is only logged.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("*/*");
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                            Uri.parse(
                                    "content://com.android.externalstorage.documents/document/primary:" + Environment.DIRECTORY_DOWNLOADS));
            mLauncher.launch(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendToEmail(String filePath) {
        try {
            File file = new File(filePath);
            // The authority is the package name plus ".files", which has to match a FileProvider
            // declared for the app. A path outside that provider's folders throws, and the catch
            // below swallows it.
            Uri uri = FileProvider.getUriForFile(mActivity,
                                                 mActivity.getPackageName() + ".files",
                                                 file);

            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.setType("application/octet-stream");
            i.putExtra(Intent.EXTRA_STREAM, uri);
            // setFlags replaces all earlier flags, so the grant flags are added after it; they let
            // the receiving app read and write the content uri.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mActivity.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface onE2eeExportChatListener {
        void onE2eeExportChat(String path);
    }

    onE2eeExportChatListener onE2eeExportChatListener;

    public void setOnE2eeExportChatListener(onE2eeExportChatListener listener) {
        onE2eeExportChatListener = listener;
    }
}
