/*
 * A dialog for editing a conference theme, prefilled with the theme passed to newInstance. OK is
 * enabled only while the trimmed text is non-empty. On OK the dialog closes, then either a toast
 * is shown because the theme contains a forbidden character, or the trimmed theme goes to the
 * callback registered with setOnConferenceThemeCallback. The callback is dropped in onDestroy.
 */
package com.cynonex.chat.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.cynonex.chat.ui.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.schedule.TextWatcherImpl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatGroupConferenceThemeEditFragment extends BaseDialogFragment {

    private EditText editText;
    private TextView btnOk;
    /**
     * A single character class, so find() succeeds if any one listed character appears anywhere.
     * For example, "Q3 plan" passes and "Q3/plan" is rejected.
     */
    private final Pattern pattern = Pattern.compile("['\"`%#?/<>:{},;@$^~|]");

    private OnConferenceThemeCallback onConferenceThemeCallback;
    public interface OnConferenceThemeCallback {
        void onConferenceThemeCall(String theme);
    }

    public static ChatGroupConferenceThemeEditFragment newInstance(String oldName) {
        ChatGroupConferenceThemeEditFragment fragment = new ChatGroupConferenceThemeEditFragment();
        Bundle bundle = new Bundle();
        // The key must match the one setupDefault reads.
        bundle.putString("confTheme", oldName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The views are inflated and bound here, so editText and btnOk exist only once the dialog
        // has been created.
        builder.setView(createView());
        return builder.create();
    }

    private View createView() {
        View parentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_chat_modify_conf_theme, null);
        editText = parentView.findViewById(R.id.edt_group_name);
        btnOk = parentView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> confirm());
        parentView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        // setupDefault runs before the watcher is added, so the initial setText does not reach it;
        // that is why setupDefault sets the button state itself.
        setupDefault();
        setEditChangeListener();
        return parentView;
    }

    private void setupDefault() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments nothing is prefilled, and the button keeps its layout state until
            // the first edit. The hint repeats the old theme so it stays visible after the field
            // is cleared.
            String confTheme = bundle.getString("confTheme", "");
            editText.setText(confTheme);
            editText.setHint(confTheme);
            updateButtonState(editText.getText().toString().trim());
        }
    }

    private void setEditChangeListener() {
        // The 120-character cap also applies to pasted text.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(120)});
        editText.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // The raw text is passed on, and updateButtonState does the trimming.
                String trim = s.toString();
                updateButtonState(trim);
            }
        });
    }

    private void updateButtonState(String text) {
        // Whitespace-only text counts as empty: "   " trims to length 0, which greys out and
        // disables OK.
        boolean isEnable = text.trim().length() > 0;
        btnOk.setTextColor(isEnable ? ActivityCompat.getColor(getActivity(), com.cynonex.ucm.R.color.color_4C9BE6) : ActivityCompat.getColor(getActivity(), R.color.color_D6D6D6));
        btnOk.setEnabled(isEnable);
        btnOk.setClickable(isEnable);
    }

    @Override
    public void dismiss() {
        if (getActivity() != null) {
            // The keyboard is hidden only while an activity is attached, before the dialog closes.
            Common.hiddenInputSoft(getActivity(), editText);
        }
        super.dismiss();
    }

    @Override
    public void onDestroy() {
        Common.hiddenInputSoft(getActivity(), editText);
        // Dropping the callback keeps the destroyed dialog from holding a reference to its caller.
        onConferenceThemeCallback = null;
        super.onDestroy();
    }

    private void confirm() {
        // The dialog closes before validation, so a rejected theme shows the toast with the dialog
        // already gone and no callback.
        dismiss();
        String theme = editText.getText().toString().trim();
        Matcher matcher = pattern.matcher(theme);
        if (matcher.find()) {
            Toast.makeText(getActivity(), getString(com.cynonex.ucm.R.string.schedule_meeting_theme_toast), 0).show();
            return;
        }
        if (onConferenceThemeCallback != null) {
            onConferenceThemeCallback.onConferenceThemeCall(theme);
        }
    }

    public void setOnConferenceThemeCallback(OnConferenceThemeCallback onConferenceThemeCallback) {
        this.onConferenceThemeCallback = onConferenceThemeCallback;
    }
}
