/*
 * Lets the user edit one text value in a DialogFragment and hands the result to
 * OnInputEditListener. newInstance stores the title, subtitle, preset text, length limit and
 * whether empty input is allowed in the arguments. onViewCreated binds views, applies those values
 * through parse, sets the OK state and wires the buttons. When empty input is refused, a text
 * watcher enables OK only while the field has text. OK dismisses, hiding the keyboard, then passes
 * the field's text to the listener.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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
import com.cynonex.wave.ucm.ui.setting.gds.base.AbstractTextWatcher;
import com.cynonex.wavesdk.R;

public class InputEditDialog extends BaseDialogFragment {

    /**
     * May stay null, in which case confirm only closes the dialog.
     */
    OnInputEditListener mListener;

    TextView mOkButton;
    TextView mCancelButton;
    ClearEditText mEditText;
    TextView mTitleText;
    TextView mSubtitleText;

    /**
     * Read from the arguments in parse; false when there are none.
     */
    private boolean mAcceptEmpty;

    public static InputEditDialog newInstance(String title, String subtitle, String text, int maxLength, boolean acceptEmpty){
        Bundle args = new Bundle();

        args.putString("title", title);
        args.putString("subtitle", subtitle);
        args.putString("text", text);

        args.putInt("maxLength", maxLength);
        args.putBoolean("acceptEmpty", acceptEmpty);
        InputEditDialog dialog = new InputEditDialog();
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Defaults are no subtitle, an 80-character limit and empty input refused.
     */
    public static InputEditDialog newInstance(String title, String text){
        String subtitle = "";
        int maxLength = 80;
        boolean acceptEmpty = false;
        return newInstance(title, subtitle, text, maxLength, acceptEmpty);
    }


    /**
     * Carries no arguments, so parse does nothing: OK starts disabled and no length limit is set.
     */
    public static InputEditDialog newInstance(){
        return new InputEditDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_input_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOkButton = view.findViewById(R.id.btn_ok);
        mCancelButton = view.findViewById(R.id.btn_cancel);
        mEditText = view.findViewById(R.id.edt_input);
        mTitleText = view.findViewById(R.id.tv_dialog_title);
        mSubtitleText = view.findViewById(R.id.tv_dialog_sub_title);
        // parse must run before the OK state check because it sets the preset text and
        // mAcceptEmpty.
        parse();
        // If empty input is refused, OK starts enabled only when preset text exists.
        changeOkButton(mAcceptEmpty || mEditText.length() > 0);


        // Tapping the root layout closes the dialog, as Cancel does.
        view.findViewById(R.id.rootView).setOnClickListener(v -> dismiss());

        mCancelButton.setOnClickListener(v -> dismiss());
        mOkButton.setOnClickListener(v -> confirm());

        mEditText.addTextChangedListener(new AbstractTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (!mAcceptEmpty){
                    // Length is untrimmed, so spaces count as text; with mAcceptEmpty the button
                    // is never changed here.
                    changeOkButton(s.length() >0);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        Common.hiddenInputSoft(getContext(), mEditText);
        super.dismiss();
    }

    private void parse(){
        Bundle args = getArguments();
        if (args == null){
            return;
        }
        String title = args.getString("title");
        String subtitle = args.getString("subtitle");
        String text = args.getString("text");
        mAcceptEmpty = args.getBoolean("acceptEmpty", false);


        // Falls back to 80 when the key is absent, so typing stops at 80 characters.
        int maxLength = args.getInt("maxLength", 80);

        mTitleText.setText(title);
        mSubtitleText.setText(subtitle);
        mEditText.setText(text);

        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
        mEditText.setFilters(filters);


    }

    private void changeOkButton(boolean enable){
        mOkButton.setEnabled(enable);
        mOkButton.setClickable(enable);
        // Blue when enabled, grey when disabled.
        int colorID = enable ? R.color.color_2286F0 : R.color.color_D6D6D6;
        int color =  ActivityCompat.getColor(getActivity(), colorID);
        mOkButton.setTextColor(color);
    }

    private void confirm(){
        // Dismissed first so the keyboard is hidden before the listener runs; the listener gets
        // the field's Editable, not a String copy.
        dismiss();
        Editable text = mEditText.getText();

        if (mListener != null){
            mListener.onInputEdit(text);
        }
    }

    public void setOnInputEditListener(OnInputEditListener listener){
        this.mListener = listener;
    }

    /**
     * These setters write straight to views assigned in onViewCreated, so they take effect only
     * once the view exists.
     */
    public void setTitle(String text){
        mTitleText.setText(text);
    }

    /**
     * Also makes the subtitle visible.
     */
    public void setSubtitle(String text){
        mSubtitleText.setText(text);
        mSubtitleText.setVisibility(View.VISIBLE);
    }

    /**
     * When empty input is refused, the text watcher also updates the OK state for this text.
     */
    public void setInputText(String text){
        mEditText.setText(text);
    }

    public void setInputHint(String text){
        mEditText.setHint(text);
    }

    public void setOkButtonText(CharSequence text){
        mOkButton.setText(text);
    }

    public void setCancelButtonText(CharSequence text){
        mCancelButton.setText(text);
    }

    public interface OnInputEditListener{
        void onInputEdit(CharSequence text);
    }
}
