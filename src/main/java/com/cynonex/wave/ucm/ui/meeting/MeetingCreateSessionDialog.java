/*
 * Bottom-sheet menu opened from a meeting that offers to forward the meeting into a chat or to
 * start a group chat with the given accounts. newInstance packs the arguments, and onViewCreated
 * binds the views before initData reads the arguments back and shapes the menu by the multiOptions
 * flag. Each item dismisses the dialog first and then launches its activity after a short delay,
 * through the activity captured in onAttach.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.ui.chat.forward.ForwardExtra;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatForwardActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatGroupCreateActivity;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;

public class MeetingCreateSessionDialog extends BaseBottomDialogFragment {

    Activity mActivity;

    View dialogLine;
    View dialogSingleLine;
    TextView dialogTitleTv;
    TextView dialogItemFrowardTv;
    TextView dialogItemCreateTv;

    String uuid;
    String theme;
    long sessionId;
    ArrayList<UCMContactAccount> accounts;

    /**
     * Stays false when no arguments were set, which hides the forward item and the divider.
     */
    boolean multiOptions = false;

    public static final String TAG = "MeetingCreateSessionDialog";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * The significance parameter is stored under the "multiOptions" key, and initData reads it
     * back from there.
     */
    public static MeetingCreateSessionDialog newInstance(String uuid, String theme, ArrayList<UCMContactAccount> accounts, boolean significance) {
        MeetingCreateSessionDialog dialog = new MeetingCreateSessionDialog();
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putString("theme", theme);
        bundle.putBoolean("multiOptions", significance);
        bundle.putParcelableArrayList("accounts", accounts);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meeting_create_session, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        initData();
    }

    private void findView(View view) {
        dialogLine = view.findViewById(R.id.divider_line);
        dialogSingleLine = view.findViewById(R.id.divider_line_16);
        dialogTitleTv = view.findViewById(R.id.dialog_title_tv);
        dialogItemFrowardTv = view.findViewById(R.id.dialog_item_forward);
        dialogItemCreateTv = view.findViewById(R.id.dialog_item_create);
        // Dismisses before launching; the launch itself is deferred by the posted runnable in
        // toForward or toSelectAccounts.
        dialogItemFrowardTv.setOnClickListener(v -> {
            dismiss();
            toForward();
        });
        dialogItemCreateTv.setOnClickListener(v -> {
            dismiss();
            toSelectAccounts();
        });

        view.findViewById(R.id.dialog_cancel_btn).setOnClickListener(v -> {
            dismiss();
        });
    }

    private void toForward() {
        // Runs 100 ms later on the Handler of the thread that created it, after the dismiss, and
        // skips the launch if no activity was attached.
        new Handler().postDelayed(() -> {
            if (mActivity != null) {
                // The forwarded theme comes from MessageHelper.msgLabel, not from the theme
                // argument, and only the uuid of this dialog is carried over.
                ForwardExtra forwardExtra = ForwardExtra.newBuilder()
                        .forwardedSource(4)
                        .forwardedConfTheme(MessageHelper.msgLabel(mActivity, 5, false))
                        .forwardedConfUUID(uuid)
                        .build();
                ChatForwardActivity.start(mActivity, forwardExtra, 1025);
            }
        }, 100);

    }

    private void toSelectAccounts() {
        new Handler().postDelayed(() -> {
            // Does nothing when no account list was passed, so the create item then only closes
            // the dialog.
            if (accounts != null && mActivity != null) {
                ChatGroupCreateActivity.start(mActivity, accounts, uuid, "", theme, false, false);
            }
        }, 100);
    }

    /**
     * Must run after findView, because it writes to the bound views.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getString with a default also replaces a stored null with "", so uuid and
            // theme are never null after this line when arguments exist.
            uuid = bundle.getString("uuid", "");
            theme = bundle.getString("theme", "");
            accounts = bundle.getParcelableArrayList("accounts");
            multiOptions = bundle.getBoolean("multiOptions", false);
            L.d(TAG, "uuid: %s, theme: %s", uuid, theme);
        }

        // Example: with multiOptions true, the forward item and the divider show and the create
        // item gets the create_forward label. With false, both are gone and the plain create label
        // is used. dialogSingleLine is left as laid out.
        dialogItemFrowardTv.setVisibility(multiOptions ? View.VISIBLE : View.GONE);
        dialogLine.setVisibility(multiOptions ? View.VISIBLE : View.GONE);
        dialogItemCreateTv.setText(multiOptions ? getString(R.string.chat_conf_history_dialog_create_forward) : getString(R.string.chat_conf_history_dialog_create));
        dialogTitleTv.setText(getString(R.string.more));
    }
}
