/*
 * Shows a dialog to type a PC inactive timeout as a whole number, reusing the group-name editing
 * layout. The layout is inflated and wired once, in whichever of onCreateDialog or onViewCreated
 * runs first, with a null check on convertView as the guard. OK becomes usable only while the
 * trimmed text is not empty. Pressing OK parses the text as a long, passes it to the listener if
 * one is set, and then dismisses. The soft keyboard is shown 100 ms after setup and hidden on
 * dismiss and again in onDestroy.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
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

import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogFragment;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wavesdk.R;

/**
 * @Package : com.cynonex.wave.ucm.ui.setting
 * @Class : SetPcInactiveTimeoutFragment
 */

@Deprecated
public class SetPcInactiveTimeoutFragment extends BaseDialogFragment
        implements View.OnClickListener,
        TextWatcher {

    private static final String TAG = "SetPcInactiveTimeoutFragment";
    private              View   convertView;
    private              TextView btnOk;
    /** 超时时间编辑的控件 */
    private              ClearEditText clearEditText;
    private              String groupName;
    private              Activity mContext;
    private              long conversationId;
    private              InnerListener mListener;
    private ViewGroup parent;

    public interface InnerListener {
        void onEditPcInactiveTimeout(long pcInactiveTimeout);
    }

    public static SetPcInactiveTimeoutFragment newInstance() {
        SetPcInactiveTimeoutFragment fragment = new SetPcInactiveTimeoutFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity, or this cast throws ClassCastException.
        mContext = (Activity) context;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The container is kept as the parent for the later inflate call. With attachToRoot false
        // it only supplies layout parameters.
        this.parent = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated( 
            View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The same guard appears in onCreateDialog, so the layout is inflated and its listeners
        // are added only once.
        if (null == convertView) {
            convertView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.fragment_chat_modify_group_name,
                    parent, false);
            initView();
        }
    }

    public void setListener(InnerListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default theme and only removes the title.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (null == convertView) {
            convertView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.fragment_chat_modify_group_name,
                    parent, false);

            initView();
        }
        // The dialog's content is the one shared convertView, so the fields set in initView are
        // the ones the user sees.
        builder.setView(convertView);
        return builder.create();
    }

    /**
     * 初始化弹框
     */
    private void initView() {
        clearEditText = (ClearEditText) convertView.findViewById(R.id.edt_group_name);
        btnOk = (TextView) convertView.findViewById(R.id.btn_ok);
        convertView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        btnOk.setOnClickListener(this);
        clearEditText.addTextChangedListener(this);
        // OK starts disabled and unclickable. onTextChanged turns it on once non-blank text is
        // present.
        btnOk.setEnabled(false);
        btnOk.setClickable(false);
        clearEditText.requestFocus();

        // Limits the keyboard to digits, but modifyGroupName still checks the parse.
        clearEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The keyboard is requested on a Handler 100 ms later instead of immediately.
        new Handler().postDelayed(
                () -> Common.showSoft(clearEditText, getActivity()), 100);

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        // Skips hiding the keyboard when the fragment no longer has an activity, but still
        // dismisses.
        if (getActivity() != null) {
            Common.hiddenInputSoft(getActivity(), clearEditText);
        }
        super.dismiss();
    }

    @Override
    public void onClick( View v ) {
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
        } else if (v.getId() == R.id.btn_ok) {
            // The dialog dismisses even when parsing fails or no listener is set, so invalid input
            // is dropped silently.
            modifyGroupName();
            dismiss();
        }
    }

    /**
     * 解析输入的超时时间并回调监听器
     */
    private void modifyGroupName(){
        // Trims the text, returns on empty, and parses it as a long. For example "  45 " gives 45.
        // A value beyond Long.MAX_VALUE throws NumberFormatException, which is printed and ends
        // the method without a callback.
        String newPcInactiveTimeout = clearEditText.getEditableText().toString().trim();
        if (TextUtils.isEmpty(newPcInactiveTimeout)) {
            return;
        }
        long pcInactiveTimeout = 0;
        try {
            pcInactiveTimeout = Long.parseLong(newPcInactiveTimeout);
        } catch ( NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        if (null != mListener) {
            mListener.onEditPcInactiveTimeout(pcInactiveTimeout);
        }
    }

    /**
     *  输入非空时确定按钮可点击
     */
    @Override
    public void onTextChanged(CharSequence s,
                              int start, int before, int count) {
        // Blank or whitespace-only text counts as empty. The button's enabled state, clickable
        // state and one of two color resources all follow that single flag.
        boolean clickable = false;
        if (s.toString().trim().length() > 0) {
            clickable = true;
        }

        btnOk.setTextColor(ActivityCompat.getColor(getActivity(),
                clickable ? R.color.color_4C9BE6 : R.color.color_D6D6D6));
        btnOk.setEnabled(clickable);
        btnOk.setClickable(clickable);
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard again to cover closings that do not pass through the overridden
        // dismiss.
        Common.hiddenInputSoft(getActivity(), clearEditText);
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
