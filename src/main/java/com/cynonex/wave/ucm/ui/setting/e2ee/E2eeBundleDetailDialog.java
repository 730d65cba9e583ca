/*
 * Shows a confirmation dialog for a key bundle string passed in as an argument, parsed by
 * ChatHelper.importE2eeKey. Title, shown key, description and buttons are all picked from three
 * checks: whether SignalJNI already holds a bundle for the parsed uuid, whether
 * ChatHelper.enableE2eeSecret is on, and whether the server uuid at index 0 equals the parsed
 * uuid. Create it through newInstance so initData finds the argument. onAttach stores the activity
 * that those checks use. OK dismisses and, in the cases where an import is offered, hands the raw
 * string to the listener; cancel only dismisses.
 */
package com.cynonex.wave.ucm.ui.setting.e2ee;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.protacol.signal.SignalJNI;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogXFragment;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

public class E2eeBundleDetailDialog extends BaseDialogXFragment
        implements View.OnClickListener {
    public static final String TAG = "E2eeBundleDetailDialog";

    TextView mDialogTitleTv;
    TextView mDialogMessageTv;
    TextView mDialogDescTv;
    TextView mDialogOkBtn;
    TextView mDialogCancelBtn;
    View mDialogVerticalLine;

    Activity mActivity;

    String mImportBundle;

    E2eeImportBean e2eeImport;

    public void setOnE2eeImportClickListener(OnE2eeImportClickListener onE2eeImportClickListener) {
        this.onE2eeImportClickListener = onE2eeImportClickListener;
    }

    /**
     * Stays null until set; onClick checks for null before calling it.
     */
    OnE2eeImportClickListener onE2eeImportClickListener;

    public interface OnE2eeImportClickListener {
        void onE2eeImport(String content);
    }

    /**
     * Stores the string under the "importBundle" key, which initData reads back.
     */
    public static E2eeBundleDetailDialog newInstance(String importBundle) {
        E2eeBundleDetailDialog dialog = new E2eeBundleDetailDialog();
        Bundle args = new Bundle();
        args.putString("importBundle", importBundle);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mActivity feeds getTitle, isNewest and isServerNewest, and it is set here before
        // onViewCreated calls them.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_e2ee_bundle_detail_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode();
        // findView must run before initData, because initData writes text into the views it looks
        // up.
        findView(view);
        initData();
    }

    private void findView(View view) {
        mDialogTitleTv = view.findViewById(R.id.tv_e2ee_detail_dialog_title);
        mDialogMessageTv = view.findViewById(R.id.tv_e2ee_detail_dialog_message);
        mDialogDescTv = view.findViewById(R.id.tv_e2ee_detail_dialog_desc);
        mDialogOkBtn = view.findViewById(R.id.tv_e2ee_detail_dialog_ok);
        mDialogCancelBtn = view.findViewById(R.id.tv_e2ee_detail_dialog_cancel);
        mDialogVerticalLine = view.findViewById(R.id.view_vertical_line);
    }

    private void initData() {
        Bundle args = getArguments();
        // With no arguments the views keep their layout text and nothing is parsed.
        if (args == null) return;
        mImportBundle = args.getString("importBundle");

        e2eeImport = ChatHelper.importE2eeKey(mImportBundle);

        mDialogTitleTv.setText(getTitle());
        mDialogMessageTv.setText(getE2eeKey());
        mDialogDescTv.setText(getDescription());
        L.d_debug(TAG, "getBundleString(): %s", mImportBundle);

        if (isExistBundle() || (!isNewest() && !isServerNewest())) {
            mDialogCancelBtn.setVisibility(View.GONE);
            mDialogVerticalLine.setVisibility(View.GONE);
            mDialogOkBtn.setText(getString(R.string.chat_i_know));
        } else {
            mDialogOkBtn.setText(getString(isNewest() ? R.string.favorite_add : R.string.chat_e2ee_synchronization));
        }

        mDialogOkBtn.setOnClickListener(this);
        mDialogCancelBtn.setOnClickListener(this);
    }

    /**
     * Shows the imported key from its fourth space-separated token onward, with the separators
     * dropped; e.g. "a b c K1 K2" shows "K1K2". Fewer than four tokens, or nothing after them,
     * shows the whole import.
     */
    private String getE2eeKey() {
        String[] keyItems = e2eeImport.getE2eeKey().split(" ");
        StringBuilder stringBuilder = new StringBuilder();
        if (keyItems.length > 3) {
            for (int start = 3; start < keyItems.length; start++) {
                stringBuilder.append(keyItems[start]);
            }
        }
        String e2eeKey = stringBuilder.toString();
        if (TextUtils.isEmpty(e2eeKey)) {
            e2eeKey = mImportBundle;
        }
        return e2eeKey;
    }

    /**
     * Uses the same three checks as the buttons. A stored bundle gives an "exists" text; otherwise
     * the text says history import, newest import or not-newest import.
     */
    private String getDescription() {
        if (isExistBundle()) {
            return getString(isNewest() ? R.string.chat_e2ee_secret_exist
                                   : R.string.chat_e2ee_secret_synchronize_exist);
        } else {
            return isNewest() ? getString(R.string.chat_e2ee_secret_import_history)
                          : isServerNewest() ? getString(R.string.chat_e2ee_secret_import_newest)
                                    : getString(R.string.chat_e2ee_secret_import_not_newest);
        }
    }

    private String getTitle() {
        return mActivity.getString(
                isNewest() ? R.string.chat_e2ee_button_add : R.string.chat_e2ee_button_synchronize);
    }

    private boolean isNewest() {
        return ChatHelper.enableE2eeSecret(mActivity);
    }

    private boolean isServerNewest() {
        MessageManager messageManager = MessageManager.instance(mActivity);
        String serverUUid = messageManager.getServerE2eeUUID(0);

        // A match means the import carries the key the server currently lists at index 0.
        return serverUUid.equals(e2eeImport.getUuid());
    }

    /**
     * A non-empty bundle from SignalJNI for the parsed uuid counts as already imported.
     */
    private boolean isExistBundle() {
        String bundle = SignalJNI.instance().getBundle(e2eeImport.getUuid());
        return !TextUtils.isEmpty(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_e2ee_detail_dialog_ok) {
            // Dismisses first, then runs the same checks the buttons were set up from. A stored
            // bundle does nothing; with the secret on the import goes to the listener; with it
            // off, the import goes through only when the server uuid matches.
            dismiss();
            if (isExistBundle()) {
                return;
            }

            if (isNewest()) {
                if (onE2eeImportClickListener != null) {
                    onE2eeImportClickListener.onE2eeImport(mImportBundle);
                }
            } else {
                if (isServerNewest() && onE2eeImportClickListener != null) {
                    onE2eeImportClickListener.onE2eeImport(mImportBundle);
                }
            }
        } else if (v.getId() == R.id.tv_e2ee_detail_dialog_cancel) {
            dismiss();
        }
    }
}
