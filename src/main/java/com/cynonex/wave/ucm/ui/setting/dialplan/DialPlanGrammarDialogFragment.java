/*
 * Shows a full-screen dialog with a transparent window background that inflates the dial-plan
 * grammar layout and closes when its close button is tapped. onAttach keeps the hosting activity,
 * onCreateView inflates the root view and wires the close button through the local findViewById,
 * and onResume stretches the dialog window to the display size once the dialog exists.
 */
package com.cynonex.wave.ucm.ui.setting.dialplan;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogFragment;
import com.cynonex.wavesdk.R;

public class DialPlanGrammarDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = "DialPlanGrammarDialogFragment";

    protected Activity mContext;

    protected View mRootView;

    public DialPlanGrammarDialogFragment() {
    }

    public static DialPlanGrammarDialogFragment newInstance() {
        Bundle args = new Bundle();
        DialPlanGrammarDialogFragment fragment = new DialPlanGrammarDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Activity context) {
        super.onAttach(context);
        UCMLog.i(TAG, "onAttach: ");
        this.mContext = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        UCMLog.i(TAG, "onCreateView: ");
        mRootView = inflater.inflate(R.layout.fragment_dial_plan_grammar_dialog, container, false);
        initView();
        return mRootView;
    }

    /**
     * Lookups are scoped to mRootView, so this returns null for View.NO_ID or before onCreateView
     * has inflated the layout; initView therefore runs only after mRootView is assigned.
     */
    @Override
    public final <T extends View> T findViewById(@IdRes int id) {
        if ((id != View.NO_ID) && (mRootView != null)) {
            return mRootView.findViewById(id);
        }
        return null;
    }

    private void initView() {
        // If the inflated layout had no close_button, findViewById would return null and this call
        // would throw a NullPointerException.
        findViewById(R.id.close_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_button) {
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getDialog() is null when the fragment is not being shown as a dialog, in which case
        // there is no window to size.
        if (getDialog() == null)
            return;

        immersionMode();

        Window window = getDialog().getWindow();
        if (window == null) return;

        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Width and height come from the display metrics in pixels, so the window covers the whole
        // display; the transparent background leaves only the layout's own content visible.
        params.width = displayMetrics.widthPixels;
        params.height = displayMetrics.heightPixels;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
