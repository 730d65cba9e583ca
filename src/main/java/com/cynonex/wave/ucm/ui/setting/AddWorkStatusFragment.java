/*
 * Shows a dialog that asks for a work status name, prefilled from the "statusName" argument, and
 * reports the trimmed text to an OnAddWorkStatusListener. The content view is inflated once, by
 * whichever of onCreateDialog or onViewCreated runs first, and then reused. OK hands the text to
 * the listener and dismisses 100 later, and Cancel dismisses and then calls cancelDialog. The soft
 * keyboard is shown 100 after setup and hidden on dismiss and on destroy.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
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

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogFragment;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

public class AddWorkStatusFragment extends BaseDialogFragment implements View.OnClickListener{
    private static final String TAG = "AddWorkStatusFragment";
    private View convertView;
    private OnAddWorkStatusListener onAddWorkStatusListener;
    private ClearEditText clearEditText;
    private ViewGroup parent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is kept for later inflation; when onCreateDialog runs first it inflates
        // with parent still null.
        parent = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The null check ensures a single inflation and a single initView call however the two
        // creation paths are ordered.
        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_chat_modify_group_name, parent, false);
            initView();
        }
    }

    public static AddWorkStatusFragment newInstance(String statusName) {
        AddWorkStatusFragment fragment = new AddWorkStatusFragment();
        Bundle bundle = new Bundle();
        // initView reads this key back to prefill the field.
        bundle.putString("statusName", statusName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with theme 0 removes the dialog's title area.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_chat_modify_group_name, parent, false);
            initView();
        }
        builder.setView(convertView);
        return builder.create();
    }

    private void initView() {
        clearEditText = convertView.findViewById(R.id.edt_group_name);
        TextView btnOk = (TextView) convertView.findViewById(R.id.btn_ok);
        TextView tvDialogTitle = (TextView) convertView.findViewById(R.id.tv_dialog_title);
        tvDialogTitle.setText(getActivity().getString(R.string.me_add_work_status));
        convertView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnOk.setEnabled(true);
        btnOk.setClickable(true);
        btnOk.setTextColor(ActivityCompat.getColor(getActivity(), R.color.color_4795ED));
        // setFilters replaces the whole filter array, so only this 64-character limit applies to
        // the field.
        clearEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(64)});
        clearEditText.requestFocus();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key or a null value yields the empty default, which leaves the caret
            // alone.
            String statusName = bundle.getString("statusName", "");
            L.i(TAG, "statusName: %s", statusName);
            clearEditText.setText(statusName);
            if (!TextUtils.isEmpty(statusName)) {
                int length = 0;
                // The caret goes to the end of the prefilled text; a 10-character name puts it at
                // 10, and the bound of 64 matches the length filter.
                length = null == clearEditText.getText() ? 0 : clearEditText.getText().length();
                length = Math.min(length, 64);
                L.i(TAG, "length: %d", length);
                clearEditText.setSelection(length);
            }
        }
        // The keyboard opens 100 after setup, once the field has requested focus.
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
        // Once detached, getActivity is null and hiding the keyboard is skipped.
        if (getActivity() != null) {
            Common.hiddenInputSoft(getActivity(), clearEditText);
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            // The dialog is dismissed before the listener hears of the cancel.
            this.dismiss();
            cancel();
        } else if (v.getId() == R.id.btn_ok) {
            modifyGroupName();
        }
    }

    InputFilter emojiInputFilter = (source, start, end, dest, dstart, dend) -> {
        for (int i = start; i < end; i++) {
            int type = Character.getType(source.charAt(i));
            if (Character.SURROGATE == type || Character.OTHER_SYMBOL == type) {
                return "";
            }
        }
        return null;
    };

    private void modifyGroupName() {
        Common.hiddenInputSoft(getActivity(), clearEditText);
        // Dismissal is posted 100 after hiding the keyboard, while the listener is called at once,
        // so it gets getDialog() while the dialog is still showing.
        new Handler().postDelayed(() -> {
            this.dismiss();
        }, 100);
        Editable text = clearEditText.getText();
        // A null Editable becomes an empty string, so the listener can receive "" and must handle
        // it.
        String groupName = text == null ? "" : text.toString().trim();
        if (onAddWorkStatusListener != null) {
            onAddWorkStatusListener.onAddWorkStatus(getDialog(), groupName);
        }
    }

    private void cancel() {
        if (onAddWorkStatusListener != null) {
            onAddWorkStatusListener.cancelDialog();
        }
    }

    public void setOnAddWorkStatusListener(OnAddWorkStatusListener onAddWorkStatusListener) {
        this.onAddWorkStatusListener = onAddWorkStatusListener;
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden again on destroy, which covers paths that skip dismiss.
        Common.hiddenInputSoft(getActivity(), clearEditText);
        super.onDestroy();
    }

    /**
     * Callbacks for the dialog's two buttons; onAddWorkStatus receives the trimmed name.
     */
    public interface OnAddWorkStatusListener {
        void cancelDialog();

        void onAddWorkStatus(DialogInterface dialog, String groupName);
    }
}
