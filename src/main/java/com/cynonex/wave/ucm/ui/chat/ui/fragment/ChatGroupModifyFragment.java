/*
 * Builds a dialog where the user edits a group name and reports the new name through a listener.
 * The layout is inflated once into convertView by whichever of onCreateDialog or onViewCreated
 * runs first, and initView wires the buttons, fills the field from the arguments and shows the
 * keyboard. The text watcher enables the OK button only while the trimmed input is non-empty.
 * Pressing OK dismisses the dialog, then passes the trimmed name to the listener only if it
 * differs from the starting name.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

public class ChatGroupModifyFragment extends BaseDialogFragment implements View.OnClickListener, TextWatcher {
    private static final String                 TAG = "ChatGroupModifyFragment";
    /**
     * Set through setOnModifyGroupNameListener; while null, a confirmed edit is dropped without a
     * callback.
     */
    OnModifyGroupNameListener onModifyGroupNameListener;

    private ClearEditText clearEditText;
    private TextView btnOk;
    /**
     * Name read from the arguments, kept so modifyGroupName can skip unchanged input.
     */
    private String groupName;
    private View        convertView;
    private ViewGroup   parent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.parent = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateDialog may already have inflated and wired the layout; this check stops a second
        // copy from being inflated and initialised.
        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_chat_modify_group_name, parent, false);
            initView();
        }
    }

    /**
     * Stores both values in the arguments bundle, which initView reads back under the same keys.
     */
    public static ChatGroupModifyFragment newInstance(long conversationId, String groupName) {
        ChatGroupModifyFragment fragment = new ChatGroupModifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupName", groupName);
        bundle.putLong( "conversationId",conversationId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置样式
        setStyle(DialogFragment.STYLE_NO_TITLE,0);
    }

    @Nullable @Override public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder =new AlertDialog.Builder(getActivity()) ;
        if(convertView==null){
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_chat_modify_group_name, parent, false);
            initView();
        }
        builder.setView(convertView);
        return builder.create();
    }

    private void initView() {
        clearEditText = convertView.findViewById(R.id.edt_group_name);
        btnOk = convertView.findViewById(R.id.btn_ok);
        convertView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        btnOk.setOnClickListener(this);
        // The watcher is added before setText below, so prefilling the field already runs
        // onTextChanged and sets the OK button's state.
        clearEditText.addTextChangedListener(this);
        // Starts disabled; a non-empty prefilled name re-enables it through the watcher when
        // setText runs.
        btnOk.setEnabled(false);
        btnOk.setClickable(false);
        clearEditText.requestFocus();
        Bundle extras = getArguments();
        if (extras != null) {
            groupName = extras.getString("groupName", "");
            extras.getLong("conversationId", 0L);
            clearEditText.setText(groupName);
            if(!TextUtils.isEmpty(groupName)){
                // Places the cursor at the end of the name, capped at 80: "Team" gives 4, a
                // 100-character name gives 80.
                int length = Math.min(groupName.length(), 80);
                L.i(TAG, "length: %d", length);
                clearEditText.setSelection(length);
            }
        }
        // Shows the soft keyboard 100 ms after initView posts this, not during view setup.
        new Handler().postDelayed(() -> {
            Common.showSoft(clearEditText, getActivity());
        }, 100);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard only while attached to an activity.
        if (getActivity() != null) {
            Common.hiddenInputSoft(getActivity(), clearEditText);
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
        } else if (v.getId() == R.id.btn_ok) {
            // Dismissing first is fine because clearEditText is still held in the field and can be
            // read afterwards.
            dismiss();
            modifyGroupName();
        }
    }

    private void modifyGroupName() {
        Editable text = clearEditText.getText();
        if (text != null) {
            final String groupName = text.toString().trim();
            if(TextUtils.isEmpty(groupName)){
                return;
            }
            // The trimmed input is compared with the untrimmed original, so an original "Team" and
            // input " Team " give no callback.
            if (groupName.equals(this.groupName)) {
                L.i(TAG, "the input name is not change ");
                return;
            }
            if (onModifyGroupNameListener != null) {
                onModifyGroupNameListener.onModifyGroupName(groupName);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String toString = s.toString().trim();
        boolean textValid = toString.length() > 0;
        // Blue text and enabled while any non-space character exists, grey and disabled otherwise.
        btnOk.setTextColor(ActivityCompat.getColor(getActivity(), textValid ? R.color.color_2286F0 : R.color.color_D6D6D6));
        btnOk.setEnabled(textValid);
        btnOk.setClickable(textValid);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onDestroy() {
        Common.hiddenInputSoft(getActivity(),clearEditText);
        super.onDestroy();
    }

    public void setOnModifyGroupNameListener(OnModifyGroupNameListener onModifyGroupNameListener) {
        this.onModifyGroupNameListener = onModifyGroupNameListener;
    }

    /**
     * Receives only a trimmed, non-empty name that differs from the one the dialog opened with.
     */
    public interface OnModifyGroupNameListener {
        void onModifyGroupName(String newGroupName);
    }
}
