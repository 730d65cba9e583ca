/*
 * A bottom-sheet dialog that turns a tap on one of four choice buttons into an integer and passes
 * it to an optional listener, then closes. Callers get an instance from newInstance and register a
 * listener before showing it. Each tap gives at most one callback. Tapping the empty area closes
 * the dialog without a callback.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wavesdk.R;

public class ChatViewHistoryDialog extends BaseBottomDialogFragment implements View.OnClickListener {
    public static final String TAG = "ChatViewHistoryDialog";

    /**
     * Held only in this field, not in the arguments Bundle, so a recreated fragment has no
     * listener until it is set again.
     */
    OnChatViewHistoryListener onChatViewHistoryListener;

    public static ChatViewHistoryDialog newInstance() {
        return new ChatViewHistoryDialog();
    }

    public void setOnChatViewHistoryListener(OnChatViewHistoryListener listener) {
        this.onChatViewHistoryListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_chat_view_history, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelable lets back press and outside taps close the sheet; STYLE_NO_TITLE with theme 0
        // drops the title area and lets the framework pick the theme.
        setCancelable(true);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
    }

    /**
     * All five views route to onClick; R.id.empty has no branch there, so tapping it only reaches
     * dismiss.
     */
    private void findView(View view) {
        view.findViewById(R.id.btn_not_allowed).setOnClickListener(this);
        view.findViewById(R.id.btn_all_allowed).setOnClickListener(this);
        view.findViewById(R.id.btn_one_allowed).setOnClickListener(this);
        view.findViewById(R.id.btn_seven_allowed).setOnClickListener(this);
        view.findViewById(R.id.empty).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Mapping: btn_not_allowed gives 0, btn_all_allowed gives -1, btn_one_allowed gives 1 and
        // btn_seven_allowed gives 7.
        if (id == R.id.btn_not_allowed) {
            onCallViewHistory(0);
        } else if (id == R.id.btn_all_allowed) {
            onCallViewHistory(-1);
        } else if (id == R.id.btn_one_allowed) {
            onCallViewHistory(1);
        } else if (id == R.id.btn_seven_allowed) {
            onCallViewHistory(7);
        }

        // Runs for every click, including ids with no branch above.
        dismiss();
    }

    private void onCallViewHistory(int day) {
        // Without a listener a choice still closes the dialog but is not reported.
        if (onChatViewHistoryListener != null) {
            onChatViewHistoryListener.onChatViewHistory(day);
        }
    }


    /**
     * 方法回调
     */
    public interface OnChatViewHistoryListener {
        void onChatViewHistory(int day);
    }
}
