/*
 * Dialog that edits a conference theme, prefilled from the confTheme argument and capped at 120
 * characters while typing. The OK button stays disabled until the trimmed text is non-empty, and
 * the same check runs on the prefilled value and on every edit. Confirming closes the dialog,
 * validates the trimmed text through UCMDialCommon.isInvalidTheme, and only then passes it to the
 * callback set with setOnConferenceThemeCallback, which is cleared when the fragment is destroyed.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.ui.schedule.TextWatcherImpl;
import com.cynonex.wavesdk.R;

public class ChatGroupConferenceThemeEditFragment extends BaseDialogFragment {

    private EditText editText;
    private TextView btnOk;
    private OnConferenceThemeCallback onConferenceThemeCallback;

    /**
     * The theme travels in the arguments bundle so setupDefault can read it when the dialog view
     * is built, including after the fragment is recreated.
     */
    public static ChatGroupConferenceThemeEditFragment newInstance(String confTheme) {
        ChatGroupConferenceThemeEditFragment fragment = new ChatGroupConferenceThemeEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("confTheme", confTheme);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(createView());
        // Create the AlertDialog object and return it
        return builder.create();
    }

    private View createView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_chat_modify_conf_theme, null);
        editText = view.findViewById(R.id.edt_group_name);
        btnOk = view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> confirm());
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        // Defaults are applied before the watcher is attached, so setText does not trigger
        // updateButtonState; setupDefault calls it itself.
        setupDefault();
        setEditChangeListener();
        return view;
    }

    private void setupDefault() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String confTheme = bundle.getString("confTheme", "");
            editText.setText(confTheme);
            editText.setHint(confTheme);
            updateButtonState(editText.getText().toString().trim());
        }
    }

    private void setEditChangeListener() {
        // The filter is installed after the default text is set, so it limits later edits.
        InputFilter[] inputFilters = {new InputFilter.LengthFilter(120)};
        editText.setFilters(inputFilters);
        editText.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                super.onTextChanged(charSequence, i, i2, i3);
                String s = charSequence.toString();
                updateButtonState(s);
            }
        });
    }

    private void updateButtonState(String s) {
        boolean enable;
        // Whitespace-only input such as "   " trims to length 0, giving a disabled, non-clickable
        // button in the grey colour.
        enable = s.trim().length() > 0;
        btnOk.setTextColor(enable ? ActivityCompat.getColor(getActivity(), R.color.color_4C9BE6) : ActivityCompat.getColor(getActivity(), R.color.color_D6D6D6));
        btnOk.setEnabled(enable);
        btnOk.setClickable(enable);
    }

    @Override
    public void dismiss() {
        // Hides the soft keyboard only while attached to an activity, since getActivity() is null
        // once detached.
        if (getActivity() != null) {
            Common.hiddenInputSoft(getActivity(), editText);
        }

        super.dismiss();
    }

    @Override
    public void onDestroy() {
        Common.hiddenInputSoft(getActivity(), editText);
        // Dropping the callback stops the destroyed dialog from holding on to its caller.
        onConferenceThemeCallback = null;
        super.onDestroy();
    }

    private void confirm() {
        // The dialog closes before validation, so an invalid theme ends the dialog without any
        // callback.
        dismiss();
        String str = editText.getText().toString().trim();

        if (UCMDialCommon.isInvalidTheme(getContext(), str)) {
            return;
        }

        if (onConferenceThemeCallback != null) {
            onConferenceThemeCallback.onConferenceThemeCall(str);
        }
    }

    public void setOnConferenceThemeCallback(OnConferenceThemeCallback onConferenceThemeCallback) {
        this.onConferenceThemeCallback = onConferenceThemeCallback;
    }

    public interface OnConferenceThemeCallback {
        void onConferenceThemeCall(String conferenceTheme);
    }
}
