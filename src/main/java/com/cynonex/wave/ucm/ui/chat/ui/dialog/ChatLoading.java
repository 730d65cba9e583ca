/*
 * Shows a loading indicator as a dialog fragment, with an optional line of text. Callers set the
 * text flag and the string before the dialog is shown, and onResume applies them to the view. The
 * dialog window dims what lies behind it to 0.2.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogFragment;
import com.cynonex.wavesdk.R;

public class ChatLoading extends BaseDialogFragment {


    public static ChatLoading newInstance() {
        return new ChatLoading();
    }

    /**
     * isShowText decides whether the text view is shown. showText replaces the layout's text only
     * when it is not empty.
     */
    private boolean isShowText;
    private String showText;
    private boolean isCancelable;

    TextView mLoadingTextTv;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loading, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingTextTv = view.findViewById(R.id.progressBar_tv);

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // 0.2 gives only a light dim of the screen behind the loading indicator.
                window.setDimAmount(0.2f);
            }
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flags are applied on every resume. A setter called while the dialog is already
        // visible takes effect only on the next resume.
        mLoadingTextTv.setVisibility(isShowText ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(showText)) {
            mLoadingTextTv.setText(showText);
        }
    }

    /**
     * This overload sets only visibility. The String overload sets only the text, so showing text
     * usually needs both calls.
     */
    public void setShowText(boolean showText) {
        isShowText = showText;
    }

    public void setShowText(String text) {
        showText = text;
    }
}
