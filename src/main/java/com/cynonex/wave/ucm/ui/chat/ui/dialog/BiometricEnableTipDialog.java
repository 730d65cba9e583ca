/*
 * A tip dialog offering biometric setup. Cancel only dismisses; OK dismisses and opens the secure
 * center with the extra "show_biometric_auth" set to true.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogFragment;
import com.cynonex.wave.ucm.ui.setting.securecenter.SecureCenterActivity;
import com.cynonex.wavesdk.R;

public class BiometricEnableTipDialog extends BaseDialogFragment {
    public static final String TAG = "BiometricEnableTipDialog";

    private TextView mDialogTvCancel;
    private TextView mDialogTvOK;

    public static BiometricEnableTipDialog newInstance() {
        BiometricEnableTipDialog fragment = new BiometricEnableTipDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is also stored in mBaseView on the base class.
        return mBaseView = inflater.inflate(R.layout.fragment_biometric_enable_tip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        immersionMode();

        // Must run before the listeners are set, because setupViewClickListener uses the views
        // found here.
        findView();
        setupViewClickListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Window size is set on every resume rather than once at creation.
        measureWindow(getContext());
    }

    private void findView() {
        mDialogTvCancel = (TextView) findViewById(R.id.tv_dialog_cancel);
        mDialogTvOK = (TextView) findViewById(R.id.tv_dialog_ok);
    }

    private void setupViewClickListener() {
        mDialogTvCancel.setOnClickListener(v -> {
            dismiss();
        });

        mDialogTvOK.setOnClickListener(v -> {
            dismiss();

            Intent intent = new Intent(getContext(), SecureCenterActivity.class);
            intent.putExtra("show_biometric_auth", true);
            startActivity(intent);
        });
    }
}
