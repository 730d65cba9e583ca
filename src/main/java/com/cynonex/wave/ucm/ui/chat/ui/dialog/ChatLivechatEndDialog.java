/*
 * Lets the user type a reason and end a live chat session. newInstance stores the session id in
 * the arguments, and onCreate reads it back. onViewCreated binds the views, sets the click
 * handlers, asks for the soft keyboard and registers a keyboard detector. Confirming closes the
 * screen through the activity's back press and then sends a finishLiveChat request with the
 * session id and the typed reason. While the keyboard is open, the root layout is lifted by the
 * keyboard height. If a close was requested earlier, the back press is repeated once the keyboard
 * hides.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.manager.KeyboardStatusDetector;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

public class ChatLivechatEndDialog extends Fragment implements KeyboardStatusDetector.KeyboardVisibilityListener {

    public static final String TAG = "ChatLivechatEndDialog";


    /**
     * The session id is stored under the "sessionId" key. setupArguments reads it in onCreate and
     * falls back to 0 if the key is missing.
     */
    public static ChatLivechatEndDialog newInstance(long sessionId) {
        ChatLivechatEndDialog dialog = new ChatLivechatEndDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("sessionId", sessionId);
        dialog.setArguments(bundle);
        return dialog;
    }

    long mSessionId;
    ClearEditText mEditReason;
    View mRootLayout;

    KeyboardStatusDetector mKeyboardStatusDetector;
    boolean mParentNeedSetPadding;
    DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupArguments();
    }

    private void setupArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mSessionId = arguments.getLong("sessionId", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_chat_livechat_end, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        registerKeyboardListener();
    }

    private void findView(View view) {
        mRootLayout = view.findViewById(R.id.root_layout);
        mEditReason = view.findViewById(R.id.edit_dialog);
        // Focus goes to the reason field first, so the delayed showSoft call below has a focused
        // target.
        mEditReason.requestFocus();
        view.findViewById(R.id.root_layout).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        // The screen is closed before the request is built. The request is sent only if the
        // fragment still has an activity at that point.
        view.findViewById(R.id.btn_ok).setOnClickListener((View) -> {
            dismiss();
            Activity activity = getActivity();
            if (activity != null) {
                handledLivechat(activity);
            }
        });
        // A Handler built with no argument uses this thread's looper. The keyboard request
        // therefore runs about 100 ms after this callback returns.
        new Handler().postDelayed(() -> Common.showSoft(mEditReason, getActivity()), 100);
    }

    /**
     * Does not remove the fragment itself; it relies on the activity's back press to pop it.
     * mDismiss is set first, so a later keyboard-hidden event calls this again.
     */
    private void dismiss() {
        mDismiss = true;
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Uses account 0 and action "finishLiveChat". The response is only logged, so a failure is not
     * shown to the user. The reason is read when the request callback runs.
     */
    private void handledLivechat(Activity activity) {
        new IMRequest.Builder<BaseResponse>()
                .with(activity)
                .account(0)
                .action("finishLiveChat")
                .response(BaseResponse.class)
                .onRequestCallback(() -> IMSDK.instance(activity).liveChatFinish(0, mSessionId, getReason()))
                .onResponseCallback((success, result) -> L.d(TAG, "livechatFinish success: %b", success))
                .build()
                .send();
    }

    /**
     * Returns an empty string when the field has no text, so liveChatFinish never gets a null
     * reason.
     */
    private String getReason() {
        Editable text = mEditReason.getText();
        return text == null ? "" : text.toString();
    }

    public boolean isParentNeedSetPadding() {
        return mParentNeedSetPadding;
    }


    /**
     * Must run after findView, because onKeyboardVisibilityChanged writes to mRootLayout.
     */
    private void registerKeyboardListener() {
        mKeyboardStatusDetector = new KeyboardStatusDetector();
        mKeyboardStatusDetector.registerActivity(getActivity());
        mKeyboardStatusDetector.setListener(this);
    }

    private void unregisterKeyboardListener() {
        if (mKeyboardStatusDetector != null) {
            mKeyboardStatusDetector.unregister();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops keyboard callbacks from reaching a view that has been
        // destroyed.
        unregisterKeyboardListener();
        mParentNeedSetPadding = false;
    }

    /**
     * Set by dismiss and read when the keyboard hides. It makes a close requested while the
     * keyboard was open take effect again after the keyboard goes away.
     */
    boolean mDismiss;

    @Override
    public void onKeyboardVisibilityChanged(boolean show, int keyboardHeight) {
        L.d(TAG, "onKeyboardVisibilityChanged keyboardHeight: %d", keyboardHeight);
        // The cast requires the root layout's parent to supply MarginLayoutParams. For example, a
        // keyboard height of 800 sets bottomMargin to 800, which keeps the content above the
        // keyboard. Hiding the keyboard resets it to 0.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mRootLayout.getLayoutParams();
        if (show) {
            params.bottomMargin = keyboardHeight;
        } else {
            params.bottomMargin = 0;
            if (mDismiss) {
                dismiss();
            }
        }
        mRootLayout.setLayoutParams(params);
    }
}
