/*
 * Shows a single-line input dialog with a title, an error line and OK/Cancel buttons, and passes
 * the trimmed text to IInputCallBack when OK is tapped. show(isShowError, detail) fills the field,
 * shows the dialog and posts message 0 to mHandler, which raises the soft keyboard 200 ms later.
 * dismiss hides the keyboard and removes that pending message. OK does not close the dialog, so
 * the callback decides whether to dismiss.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;

public class InputDialog extends Dialog {

    private static final String TAG = "InputDialog";

    private EditText mEditText;
    private Button mOkBtn;
    private Button mCancelBtn;
    private TextView mTitleView;
    private TextView mErrorView;
    private IInputCallBack mCallBack;
    private Context mContext;
    public InputDialog(Context context, IInputCallBack callBack) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCanceledOnTouchOutside(false);
        setContentView(R.layout.ucm_dialog_input);

        mContext = context;
        mCallBack = callBack;

        mOkBtn = findViewById(R.id.dialog_input_bt_ok);
        mCancelBtn = findViewById(R.id.dialog_input_bt_cancel);

        mTitleView = findViewById(R.id.dialog_input_title);
        mEditText = findViewById(R.id.dialog_input_ed);
        mErrorView = findViewById(R.id.dialog_input_tv_error);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                UCMLog.d("");
                // Enabled on untrimmed text, so spaces alone enable OK and the callback then gets
                // an empty string.
                mOkBtn.setEnabled(!TextUtils.isEmpty(mEditText.getText().toString()));
            }
        });

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputText = mEditText.getText().toString().trim();
                // The dialog stays open; the callback must call dismiss to close it.
                mCallBack.onSure(inputText);

            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Sets the first OK state, since the watcher fires only on later changes.
        mOkBtn.setEnabled(!TextUtils.isEmpty(mEditText.getText().toString()));

    }


    public void setEditType(int type) {
        mEditText.setInputType(type);
    }

    @Override
    public void dismiss() {
        Common.hiddenInputSoft(mContext, mEditText);
        // Removing the pending message stops the keyboard from being requested after the dialog is
        // gone.
        mHandler.removeMessages(0);
        super.dismiss();
    }

    public InputDialog setTitleView(int title) {
        mTitleView.setText(title);
        return this;
    }
    public InputDialog setTitleView(String title) {
        mTitleView.setText(title);
        return this;
    }

    /**
     * Replaces any existing input filters with a single length limit.
     */
    public InputDialog setMaxLength(int maxLength) {
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        return this;
    }

    public void show(boolean isShowError, String detail) {
        // INVISIBLE keeps the error line's space, so the layout does not shift when the error
        // appears.
        mErrorView.setVisibility(isShowError ? View.VISIBLE : View.INVISIBLE);
        mEditText.setText(detail);
        // Puts the cursor after the preset text; any exception here is logged and the dialog is
        // still shown.
        try {
            mEditText.setSelection(detail.length());
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.e(TAG, "show Exception :" + e.getMessage());
        }
        show();
        // The delay gives the window time to appear before focus and keyboard are requested.
        mHandler.sendEmptyMessageDelayed(0, 200);
    }

    /**
     * Bound to the looper of the thread that creates the dialog; only message 0 is handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showSoftInputFromWindow(mEditText);
                    break;
            }
        }
    };

    public void showSoftInputFromWindow(EditText edit) {
        // The field is made focusable and focused first because showSoftInput acts on the focused
        // view.
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(edit, 0);
    }
    public interface IInputCallBack {
        void onSure(String etx);
    }
}
