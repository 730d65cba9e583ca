/*
 * Shows a small dialog with one text field and OK and Cancel buttons for entering a work status
 * name, reusing the group-name layout. newInstance passes a starting name as the "statusName"
 * argument; initView puts it in the field with the cursor at its end. The content is inflated by
 * whichever of onCreateDialog or onViewCreated runs first, and both check convertView, so initView
 * runs once. OK passes the trimmed text to the registered OnAddWorkStatusListener and Cancel calls
 * its cancelDialog. The soft keyboard opens after a short delay and is hidden on dismiss and on
 * destroy.
 */
package com.cynonex.wave.ucm.ui.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.chat.ui.fragment.BaseDialogFragment;
import com.cynonex.chat.ui.widget.ClearEditText;
import com.cynonex.chat.util.L;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.Common;

/**
 * @description 添加工作状态的dialog
 */
public class AddWorkStatusFragment extends BaseDialogFragment implements View.OnClickListener {
    private static final String TAG = AddWorkStatusFragment.class.getSimpleName();

    /**
     * Content view shared by onCreateDialog and onViewCreated; null until one of them inflates it.
     */
    private View convertView;
    private OnAddWorkStatusListener onAddWorkStatusListener;
    private ClearEditText clearEditText;
    /**
     * Container captured in onCreateView, used only as the parent for inflation so layout params
     * resolve; it can be null.
     */
    private ViewGroup parent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        parent = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_chat_modify_group_name, parent, false);
            initView();
        }
    }



    public static AddWorkStatusFragment newInstance(String statusName) {
        AddWorkStatusFragment fragment = new AddWorkStatusFragment();
        Bundle args = new Bundle();
        args.putString("statusName", statusName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_chat_modify_group_name, parent, false);
            initView();
        }

        // The AlertDialog holds convertView as its only content; the title and buttons come from
        // the layout, not from the builder.
        builder.setView(convertView);
        return builder.create();
    }

    private void initView() {
        clearEditText = convertView.findViewById(R.id.edt_group_name);
        TextView btnOk = convertView.findViewById(R.id.btn_ok);
        TextView tvTitle = convertView.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(getActivity().getString(R.string.me_add_work_status));
        convertView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        btnOk.setOnClickListener(this);
        // OK stays enabled even when the field is empty, so an empty name can reach the listener.
        btnOk.setEnabled(true);
        btnOk.setClickable(true);
        btnOk.setTextColor(ActivityCompat.getColor(getActivity(), R.color.color_4795ED));

        // Limits input to 64 characters; setFilters replaces any filters the widget already had.
        clearEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        clearEditText.requestFocus();
        Bundle bundle = getArguments();
        if (bundle != null) {
            String statusName = bundle.getString("statusName", "");
            L.i(TAG, "statusName: %s", statusName);

            clearEditText.setText(statusName);

            if (!TextUtils.isEmpty(statusName)) {
                int len = clearEditText.getText() == null ? 0
                        : clearEditText.getText().length();
                // Keeps the cursor index within the 64-character limit; for example a 70-character
                // name is cut to 64 and the cursor goes to position 64.
                len = Math.min(len, 64);
                L.i(TAG, "length: %d", len);

                clearEditText.setSelection(len);
            }
        }

        // Opens the soft keyboard 100 ms later, posted on a Handler for the current thread's
        // looper rather than during setup.
        new Handler().postDelayed(() -> Common.showSoft(clearEditText, getActivity()), 100);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);

    }

    @Override
    public void dismiss() {
        // getActivity is null once the fragment is detached, so the keyboard is hidden only while
        // it is attached.
        if (getActivity() != null) {
            Common.hiddenInputSoft(getActivity(), clearEditText);
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Cancel dismisses first and then notifies the listener.
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
            cancel();
        } else if (v.getId() == R.id.btn_ok) {
            modifyGroupName();
        }
    }

    /**
     * Hides the keyboard and schedules dismiss 100 ms later. Meanwhile it passes the current
     * dialog and the trimmed text to the listener, so the dialog is still showing when the
     * listener runs; the text may be empty.
     */
    private void modifyGroupName() {
        Common.hiddenInputSoft(getActivity(), clearEditText);
        new Handler().postDelayed(this::dismiss, 100);

        Editable editable = clearEditText.getText();
        String groupName = editable != null ? editable.toString().trim() : "";

        if (onAddWorkStatusListener != null) {
            onAddWorkStatusListener.onAddWorkStatus(getDialog(), groupName);
        }
    }

    private void cancel() {
        if (onAddWorkStatusListener != null){
            onAddWorkStatusListener.cancelDialog();
        }
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard again in case the fragment is destroyed without going through
        // dismiss.
        Common.hiddenInputSoft(getActivity(), clearEditText);
        super.onDestroy();

    }

    public void setOnAddWorkStatusListener(OnAddWorkStatusListener listener) {
        this.onAddWorkStatusListener = listener;
    }


    public interface OnAddWorkStatusListener {
        void cancelDialog();
        void onAddWorkStatus(DialogInterface dialogInterface, String groupName);
    }

    /**
     * Rejects a whole inserted chunk if any char is of type OTHER_SYMBOL or SURROGATE. Surrogates
     * cover characters outside the Basic Multilingual Plane, such as most emoji. Returning ""
     * drops the insertion and null keeps it unchanged, so pasting "ok" followed by an emoji
     * inserts nothing.
     */
    InputFilter emojiInputFilter = (source, start, end, dest, dstart, dend) -> {
        while (start < end) {
            final int type = Character.getType(source.charAt(start));
            if (Character.OTHER_SYMBOL == type || Character.SURROGATE == type) {
                return "";
            }
            start++;
        }
        return null;
    };
}
