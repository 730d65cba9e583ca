/*
 * Shows a one-button, full-screen message dialog configured through Builder. Builder collects the
 * message, listener and cancel flags; build() creates the fragment and stores the builder and its
 * fragment manager, and show() then adds it under an empty tag. Each onResume and configuration
 * change resizes the window to the display, clears the window background and reapplies the cancel
 * flags. It then rebinds the message text and OK click through applyConfigure. An instance without
 * a builder closes itself on resume.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.wavesdk.R;

public class IgnoreDialog extends DialogFragment {

    /**
     * Taken from the builder so show() needs no argument.
     */
    private FragmentManager mFragmentManager;
    /**
     * Set only by Builder.build(); a system-made instance has it null, and onResume then closes
     * the dialog.
     */
    private Builder mParams;

    private TextView mMessageView;
    private TextView mSureView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requested here because the window feature must be set before the fragment's view becomes
        // the dialog content.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View rootView = inflater.inflate(R.layout.ignore_dialog, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mParams == null) {
            // Rebuilt by the system without the builder: there is no message or listener, so
            // the dialog is closed.
            dismiss();
            return;
        }
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Width and height are the display's pixel size, so the window covers the screen;
                // ColorDrawable(0) is fully transparent, leaving only what the layout draws.
                params.width = getResources().getDisplayMetrics().widthPixels;
                params.height = getResources().getDisplayMetrics().heightPixels;
                window.setAttributes(params);
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            // Applied from the builder on every resume; the defaults are cancelable true and
            // outside touch false.
            getDialog().setCancelable(mParams.cancelable);
            ////点击空白区域取消对话框
            getDialog().setCanceledOnTouchOutside(mParams.canceledOnTouchOutside);

        }
        // Runs after the view exists, since it writes to the views found in onViewCreated.
        applyConfigure();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = getResources().getDisplayMetrics().widthPixels;
                params.height = getResources().getDisplayMetrics().heightPixels;
                window.setAttributes(params);
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            getDialog().setCancelable(mParams.cancelable);
            ////点击空白区域取消对话框
            getDialog().setCanceledOnTouchOutside(mParams.canceledOnTouchOutside);
        }
        applyConfigure();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets the message and replaces the OK click handler, so repeated calls do not stack
     * listeners.
     */
    private void applyConfigure() {

        mMessageView.setText(mParams.message);
        mSureView.setOnClickListener((v) -> {
            // With autoCancelable the dialog is dismissed before the listener runs; with it false
            // the listener must close the dialog itself.
            if (mParams.autoCancelable) {
                dismiss();
            }
            if (mParams.positiveClickListener != null) {
                // The listener receives the clicked view, the dialog and BUTTON_POSITIVE.
                mParams.positiveClickListener.onClick(v, getDialog(), DialogInterface.BUTTON_POSITIVE);

            }
        });

    }
    /**
     * Called only by build(), before the fragment is shown.
     */
    private void apply(Builder params, FragmentManager fragmentManager) {
        this.mParams = params;
        this.mFragmentManager = fragmentManager;
    }

    private void findView(View rootView) {
        mMessageView = rootView.findViewById(R.id.tv_dialog_message);
        mSureView = rootView.findViewById(R.id.tv_dialog_ok);
    }


    /**
     * Uses the fragment manager captured by build() and an empty tag.
     */
    public void show() {
        show(mFragmentManager, "");
    }


    public interface OnDialogClickListener {
        void onClick(@Nullable View view, @Nullable DialogInterface dialog, int which);
    }

    public static class Builder {

        FragmentManager fragmentManager;
        OnDialogClickListener positiveClickListener;
        CharSequence message;
        CharSequence positiveButtonText;
        boolean autoCancelable;
        boolean cancelable;
        boolean canceledOnTouchOutside;


        /**
         * Defaults are OK text from chat_ok, closable by back, dismissed on OK, and not closed by
         * outside taps; the fragment manager is the activity's framework one.
         */
        public Builder(Activity activity) {
            positiveButtonText = activity.getString(R.string.chat_ok);
            fragmentManager = activity.getFragmentManager();
            cancelable = true;
            autoCancelable = true;
            canceledOnTouchOutside = false;
        }

        /**
         * 修改提示信息文本
         *
         * @param message 提示信息
         */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * 修改“确定”按钮文本
         *
         * @param text 文本
         * @param listener 点击事件
         */
        public Builder setPositiveButtonText(CharSequence text, OnDialogClickListener listener) {
            // Also replaces the listener, so passing null clears one set earlier.
            this.positiveButtonText = text;
            this.positiveClickListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }


        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setAutoCancelable(boolean autoCancelable) {
            this.autoCancelable = autoCancelable;
            return this;
        }


        public Builder setPositiveClickListener(OnDialogClickListener positiveClickListener) {
            this.positiveClickListener = positiveClickListener;
            return this;
        }



        /**
         * Each call makes a new dialog holding this same builder, so later builder changes reach
         * dialogs already built when they next resume.
         */
        public IgnoreDialog build() {
            IgnoreDialog dialog = new IgnoreDialog();
            dialog.apply(this, fragmentManager);
            return dialog;
        }

    }
}
