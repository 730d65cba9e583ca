/*
 * Asks the user for a number of minutes in a small dialog and hands the value to a callback only
 * when it lies between 5 and 120. The content view is inflated once, by whichever of
 * onCreateDialog or onViewCreated runs first, and initView wires the buttons, the numeric input
 * and the text watcher. Each edit goes through onTextChanged, which enables OK for non-blank text
 * and shows the error tip for out-of-range numbers. OK runs modifyGroupName, which re-checks the
 * value before calling OnModifyCallback and dismissing. The soft keyboard is shown after setup and
 * hidden on dismiss and on destroy.
 */
package com.cynonex.wave.ucm.ui.schedule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogFragment;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

public class ScheduleModifyFragment extends BaseDialogFragment
        implements View.OnClickListener, TextWatcher {

    private static final String TAG = ScheduleModifyFragment.class.getSimpleName();

    private TextView btnOk;
    private TextView errorTipTv;

    private ClearEditText editText;
    private OnModifyCallback onModifyCallback;
    /**
     * Initial text taken from the "text" argument in initView.
     */
    private String text;

    private View convertView;
    /**
     * Container passed to onCreateView, kept as the parent for inflating convertView.
     */
    private ViewGroup parent;

    public ScheduleModifyFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.parent = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The null check, shared with onCreateDialog, keeps convertView from being inflated and
        // initialised a second time.
        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.fragment_chat_modify_group_name,
                            parent, false);
            initView();
        }
    }

    /**
     * The given text prefills the input field when the view is set up.
     */
    public static ScheduleModifyFragment newInstance(String text) {
        ScheduleModifyFragment fragment = new ScheduleModifyFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the title is shown by a TextView in the inflated layout instead.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Builds the content here when the dialog is created before onViewCreated has run; the
        // AlertDialog then wraps that same view.
        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.fragment_chat_modify_group_name,
                            parent, false);
            initView();
        }

        builder.setView(convertView);
        return builder.create();
    }

    private void initView() {
        TextView tvDialogTitle = convertView.findViewById(R.id.tv_dialog_title);
        TextView tvDialogSubTitle = convertView.findViewById(R.id.tv_dialog_sub_title);

        tvDialogTitle.setText(getActivity().getString(R.string.schedule_modify_dialog_title));
        tvDialogSubTitle.setVisibility(View.VISIBLE);
        tvDialogSubTitle.setText(getActivity().getString(R.string.schedule_modify_dialog_hint));
        editText = convertView.findViewById(R.id.edt_group_name);
        errorTipTv = convertView.findViewById(R.id.tv_error_tip);
        btnOk = convertView.findViewById(R.id.btn_ok);

        convertView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        btnOk.setOnClickListener(this);
        editText.addTextChangedListener(this);

        // Digits-only keyboard; setMaxEms sets the field's width in ems, not a limit on the number
        // of characters.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setMaxEms(3);
        // The error tip reuses the hint text; onTextChanged shows it for out-of-range values and
        // hides it otherwise.
        errorTipTv.setText(getActivity().getString(R.string.schedule_modify_dialog_hint));
        editText.requestFocus();

        Bundle arguments = getArguments();
        if (arguments != null) {
            text = arguments.getString("text", "");
            editText.setText(text);
            if (!TextUtils.isEmpty(text)) {
                int length = text.length();
                // Puts the cursor at the end of the prefilled text, capped at 80; e.g. "45" places
                // it at index 2.
                length = Math.min(length, 80);
                L.i(TAG, "length: %d", length);
                editText.setSelection(length);
            }
        }

        // The keyboard is requested 100 ms after setup rather than immediately.
        new Handler().postDelayed(
                () -> Common.showSoft(editText, getActivity()), 100);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        // getActivity() is null once the fragment is detached, so the keyboard is hidden only
        // while it is attached.
        if (getActivity() != null) {
            Common.hiddenInputSoft(getActivity(), editText);
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
        } else if (v.getId() == R.id.btn_ok) {
            modifyGroupName();
        }
    }

    /**
     * Blank, non-numeric or out-of-range input is ignored and the dialog stays open; e.g. "4" or
     * "121" do nothing, while " 30 " passes the trimmed string "30" to the callback and closes the
     * dialog.
     */
    private void modifyGroupName() {
        Editable editable = editText.getText();
        if (editable == null) {
            return;
        }
        String text = editable.toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        try {
            // only values from 5 to 120 are accepted
            int minutes = Integer.parseInt(text);
            if (minutes < 5 || minutes > 120) {
                return;
            }
            // Without a callback, a valid value still closes the dialog.
            if (onModifyCallback != null) {
                onModifyCallback.onModify(text);
            }
            dismiss();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();

        // Whitespace-only text counts as empty, so OK is greyed out and disabled.
        boolean enable = text.trim().length() > 0;
        btnOk.setTextColor(ActivityCompat.getColor(getActivity(),
                enable ? R.color.color_2286F0 : R.color.color_D6D6D6));
        btnOk.setEnabled(enable);
        btnOk.setClickable(enable);

        if (enable) {
            try {
                // Parses the untrimmed text, unlike modifyGroupName. When parsing throws, the tip
                // keeps its previous visibility.
                int minutes = Integer.parseInt(text);
                if (minutes < 5 || minutes > 120) {
                    errorTipTv.setVisibility(View.VISIBLE);
                } else {
                    errorTipTv.setVisibility(View.INVISIBLE);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            errorTipTv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onDestroy() {
        // Hides the keyboard again in case the fragment is destroyed without going through
        // dismiss().
        Common.hiddenInputSoft(getActivity(), editText);
        super.onDestroy();
    }

    public void setOnModifyCallback(OnModifyCallback onModifyCallback) {
        this.onModifyCallback = onModifyCallback;
    }

    public interface OnModifyCallback {

        /**
         * Called with the accepted value entered by the user.
         *
         * @param inputName the trimmed input
         */
        void onModify(String inputName);
    }

}
