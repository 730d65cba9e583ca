/*
 * A modal notice, built from a PromptMessage in the arguments, saying that a group was disbanded
 * or that the user was removed from it. View setup runs inside one try block, so a missing prompt
 * is logged and the text stays empty. In onResume the prompt's cancel flag decides whether back
 * presses and outside taps close the dialog. Every dismiss notifies the dismiss listener, and the
 * OK button also hands the prompt to the positive listener.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.wave.ucm.ui.chat.bean.PromptMessage;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogFragment;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

/**
 * It is displayed when the group is disbanded or you are kicked out of the group
 */
public class ChatLeaveSessionDialog extends BaseDialogFragment {
    public static final String TAG = "ChatLeaveSessionDialog";
    PromptMessage mPrompt;
    TextView textMessage;
    OnDialogDismissListener mOnDialogDismissListener;

    OnPositiveClickListener mOnPositiveClickListener;

    /**
     * The prompt travels as a Parcelable argument, so it is still there when the fragment is
     * recreated.
     */
    public static ChatLeaveSessionDialog newInstance(PromptMessage prompt) {
        ChatLeaveSessionDialog fragment = new ChatLeaveSessionDialog();
        Bundle arguments = new Bundle();
        arguments.putParcelable("prompt", prompt);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_chat_know, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            immersionMode();
            findView(view);
            setupViewClickListener(view);
            // Must run before showContent, which reads mPrompt. It throws when the prompt is
            // absent, skipping showContent.
            setupArguments();
            showContent();
        } catch (Exception e) {
            L.e(TAG, "onViewCreated: %s", e);
            e.printStackTrace();
        }
    }

    private void findView(View view) {
        textMessage = view.findViewById(R.id.tv_tip_message);
    }

    private void setupViewClickListener(View viewRoot) {
        // A tap on the root closes the dialog only when the prompt allows cancelling.
        viewRoot.setOnClickListener(v -> {
            L.d(TAG, "setupViewClickListener: %b", mPrompt.isCancel());
            if (mPrompt.isCancel()) {
                dismiss();
            }
        });
        viewRoot.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            // Dismiss runs first, so the dismiss listener fires before the positive listener
            // receives the prompt.
            dismiss();
            confirm();
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
        L.d(TAG, "dismiss: ");
        if (mOnDialogDismissListener != null) {
            mOnDialogDismissListener.onDismiss();
        }
    }

    public void confirm() {
        L.d(TAG, "confirm: ");
        if (mOnPositiveClickListener != null) {
            mOnPositiveClickListener.onClick(mPrompt);
        }
    }

    private void setupArguments() throws NullPointerException {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mPrompt = arguments.getParcelable("prompt");
        }
        if (mPrompt == null) {
            throw new NullPointerException("prompt is null");
        }
    }

    private void showContent() {
        if (mPrompt != null) {
            // prompt 1: the group was disbanded; otherwise the user was removed
            if (mPrompt.getPrompt() == 1) {
                textMessage.setText(String.format(getString(R.string.chat_tip_disband_group), mPrompt.getSessionName()));
            } else {
                textMessage.setText(String.format(getString(R.string.chat_tip_kicked_out_group), mPrompt.getSessionName()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        measureWindow(getContext());
        setupDialogAttribute();
    }

    private void setupDialogAttribute() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            L.d(TAG, "setupDialogAttribute: %b", mPrompt.isCancel());
            dialog.setCancelable(mPrompt.isCancel());
            dialog.setCanceledOnTouchOutside(mPrompt.isCancel());
        }
    }

    /**
     * Returns the session id of the prompt read in onViewCreated, so it needs that step to have
     * run.
     */
    public long getSessionId() {
        return mPrompt.getSessionId();
    }

    public void setOnDialogDismissListener(OnDialogDismissListener onDismiss) {
        mOnDialogDismissListener = onDismiss;
    }

    public void setOnPositiveClickListener(OnPositiveClickListener onPositiveClickListener) {
        mOnPositiveClickListener = onPositiveClickListener;
    }

    public interface OnDialogDismissListener {
        void onDismiss();
    }

    public interface OnPositiveClickListener {
        void onClick(PromptMessage prompt);
    }
}
