/*
 * Shows a full-width, untitled dialog with one email field and OK and Cancel buttons, and reports
 * the outcome through OnEditListener. Each edit turns the OK button on or off and hides the tip.
 * OK trims the text, checks it with Common.isEmail, then asks the listener whether the address is
 * already present; either failure shows a tip, and success clears the field and passes the email
 * on. The keyboard is raised after show() and hidden before the base dismissal.
 */
package com.cynonex.wave.ucm.ui.schedule.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wavesdk.R;

public class EditEmailDialog extends Dialog implements View.OnClickListener, TextWatcher {

    public EditEmailDialog(Context context) {
        this(context, 0);
    }

    public EditEmailDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_email);
        setCanceledOnTouchOutside(true);
        edtEmail = findViewById(R.id.edt_email);
        tvIncorrectTip = findViewById(R.id.tv_incorrect_tip);
        tvOK = findViewById(R.id.tv_ok);
        tvOK.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        edtEmail.addTextChangedListener(this);
        // OK starts dimmed and disabled because the field starts empty; afterTextChanged keeps
        // both properties in step with the text from then on.
        tvOK.setAlpha(.5f);
        tvOK.setEnabled(false);

        Window window = getWindow();
        if (null != window) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Neither button dismisses the dialog here. Cancel only notifies the listener, and a
        // successful OK reaches it through checkEmailFormat, so closing is up to the listener.
        if (id == R.id.tv_cancel) {
            if (null != onEditListener) {
                onEditListener.onCancel();
            }
        } else if (id == R.id.tv_ok) {
            checkEmailFormat();
        }
    }

    @Override
    public void dismiss() {
        Common.hiddenInputSoft(getContext(), edtEmail);
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        showInputSoft();
    }

    private void showInputSoft() {
        // The Handler uses the looper of the thread that calls show(), and the keyboard request
        // runs 100 ms later instead of inline.
        new Handler().postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.showSoftInput(edtEmail, 0);
            }
        }, 100);
    }

    private void checkEmailFormat() {
        String email = edtEmail.getText().toString().trim();
        if (!Common.isEmail(email)) {
            String tip = tvIncorrectTip.getContext().getString(R.string.schedule_incorrect_email);
            tvIncorrectTip.setText(tip);
            tvIncorrectTip.setVisibility(View.VISIBLE);
        } else if (onEditListener != null && onEditListener.isContains(email)) {
            String tip = tvIncorrectTip.getContext().getString(R.string.schedule_edit_email_toast);
            tvIncorrectTip.setText(tip);
            tvIncorrectTip.setVisibility(View.VISIBLE);
        } else {
            // Clearing the field fires afterTextChanged, which disables OK again before the
            // listener receives the email.
            edtEmail.setText("");
            if (null != onEditListener) {
                onEditListener.onEditEmail(email);
            }
        }
    }

    private TextView tvIncorrectTip;
    private EditText edtEmail;
    private TextView tvOK;
    private OnEditListener onEditListener;

    public void setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
    }

    public interface OnEditListener {
        void onEditEmail(String email);

        void onCancel();

        boolean isContains(String email);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only a truly empty text disables OK. Spaces alone enable it and are trimmed to an empty
        // string when OK is pressed.
        boolean isnActiveOK = TextUtils.isEmpty(s.toString());
        tvOK.setAlpha(isnActiveOK ? .5f : 1f);
        tvOK.setEnabled(!isnActiveOK);
        tvIncorrectTip.setVisibility(View.GONE);
    }

    public void setEdtEmail(CharSequence email) {
        // This also runs afterTextChanged, so a non-empty prefill enables OK.
        edtEmail.setText(email);
    }
}
