/*
 * Shows a bottom dialog with two choices: start a meeting now or schedule one. Choosing an option
 * dismisses the dialog and passes MEETING_NOW or MEETING_SCHEDULE to the registered listener. The
 * cancel button and a tap on the root only dismiss. The window is measured again on each resume
 * through the base class.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wavesdk.R;

public class ChatNewCallDialog extends BaseBottomDialogFragment {

    public static ChatNewCallDialog newInstance() {
        return new ChatNewCallDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_new_call, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode();
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.rootView).setOnClickListener(v -> dismiss());
        // The dialog is dismissed before the listener is called, so the listener runs while the
        // dialog is already closing.
        view.findViewById(R.id.tv_meeting_schedule).setOnClickListener(v -> {
            dismiss();
            onItemClick(v, MEETING_SCHEDULE);
        });
        view.findViewById(R.id.tv_meeting_now).setOnClickListener(v -> {
            dismiss();
            onItemClick(v, MEETING_NOW);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        measureWindow(getContext());
    }


    /**
     * Does nothing when no listener is set; the click only closes the dialog.
     */
    private void onItemClick(View view, int position) {
        if (mOnDialogClickListener != null) {
            mOnDialogClickListener.onClick(view, position);
        }
    }

    private OnDialogClickListener mOnDialogClickListener;


    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        mOnDialogClickListener = onDialogClickListener;
    }


    /**
     * These are passed as the listener's "position" argument. They are option codes, not list
     * indexes.
     */
    public static final int MEETING_NOW = 0;
    public static final int MEETING_SCHEDULE = 1;


    public interface OnDialogClickListener {
        void onClick(View view, int position);
    }
}
