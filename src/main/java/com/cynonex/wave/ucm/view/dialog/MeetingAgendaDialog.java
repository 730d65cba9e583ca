/*
 * Full-screen dialog fragment showing a meeting's description text, with a back button that closes
 * it.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogFragment;
import com.cynonex.wavesdk.R;

public class MeetingAgendaDialog extends BaseDialogFragment {


    /**
     * Puts the description in the fragment arguments rather than a field, so it is available again
     * when the system recreates the fragment.
     */
    public static MeetingAgendaDialog newInstance(String description) {
        MeetingAgendaDialog fragment = new MeetingAgendaDialog();
        Bundle args = new Bundle();
        args.putString("description", description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_meeting_agenda, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tv_content = view.findViewById(R.id.tv_content);
        view.findViewById(R.id.ib_back).setOnClickListener(view1 -> dismiss());
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing description shows as empty text.
            tv_content.setText(arguments.getString("description", ""));
            // Lets a description longer than the view scroll inside the TextView.
            tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
    }
}
