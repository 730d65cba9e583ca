/*
 * Offers two ways to bring in a key bundle, choosing a file or scanning, and reports the choice
 * instead of doing the import itself. One flag, ChatHelper.enableE2eeSecret(context, 0), switches
 * every label between "add" and "synchronize" wording and picks the help link. The description
 * ends with a tappable instruction line that opens that link through E2eeBrowseClickSpan. Each
 * option passes WHAT_CHOOSE or WHAT_SCAN to the listener, then dismisses.
 */
package com.cynonex.wave.ucm.ui.setting.e2ee;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogXFragment;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wavesdk.R;

public class E2eeBundleImportDialog extends BaseDialogXFragment {
    /**
     * These values are passed as the what argument of OnE2eeDialogInterface.onClick, so the caller
     * can tell the two options apart.
     */
    public static final int WHAT_CHOOSE = 1;

    public static final int WHAT_SCAN = 2;

    TextView mDialogTitleTv;
    TextView mDialogDesTv;
    TextView mDialogFileBtn;
    TextView mDialogScanBtn;

    Activity mActivity;
    Context mContext;

    public static E2eeBundleImportDialog newInstance() {
        return new E2eeBundleImportDialog();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mContext is used for the secret check, the click span and the highlight colour in
        // findView.
        mContext = context;
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_e2ee_bundle_import_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode();
        findView(view);
    }

    private void findView(View view) {
        view.findViewById(R.id.container).setOnClickListener(v -> {
            dismiss();
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dismiss();
        });

        view.findViewById(R.id.btn_chat_e2ee_secret_file).setOnClickListener(v -> {
            // The listener is called before dismiss and gets the tapped button view along with the
            // code.
            if (onE2eeDialogInterface != null) {
                onE2eeDialogInterface.onClick(v, WHAT_CHOOSE);
            }
            dismiss();
        });

        view.findViewById(R.id.btn_chat_e2ee_secret_scan).setOnClickListener(v -> {
            if (onE2eeDialogInterface != null) {
                onE2eeDialogInterface.onClick(v, WHAT_SCAN);
            }
            dismiss();
        });

        mDialogTitleTv = view.findViewById(R.id.tv_e2ee_secret_sync_dialog_title);
        mDialogDesTv = view.findViewById(R.id.tv_e2ee_secret_sync_dialog_desc);
        mDialogFileBtn = view.findViewById(R.id.btn_chat_e2ee_secret_file);
        mDialogScanBtn = view.findViewById(R.id.btn_chat_e2ee_secret_scan);

        // This single flag decides the title, both button labels, the description, the instruction
        // text and the link, so they always match.
        boolean isEnableE2eeChat = ChatHelper.enableE2eeSecret(mContext, 0);
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        spannableBuilder.append(getString(
                isEnableE2eeChat ? R.string.chat_e2ee_secret_add_dialog_desc : R.string.chat_e2ee_secret_synchronize_dialog_desc));
        SpannableString span = new SpannableString(getString(
                isEnableE2eeChat ? R.string.chat_e2ee_secret_history_instruction : R.string.chat_e2ee_secret_synchronize_instruction));
        // The span covers the whole instruction string, from 0 to its length, so any tap on that
        // line opens the link.
        span.setSpan(new E2eeBrowseClickSpan(mContext, getLink(isEnableE2eeChat)), 0, span.length(),
                     Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The newline puts the instruction on its own line under the description.
        spannableBuilder.append("\n");
        spannableBuilder.append(span);
        mDialogDesTv.setText(spannableBuilder);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan, and
        // the link would never open.
        mDialogDesTv.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the coloured block that would otherwise flash over the
        // span when it is pressed.
        mDialogDesTv.setHighlightColor(ActivityCompat.getColor(mContext, R.color.transparent));

        mDialogTitleTv.setText(getString(
                isEnableE2eeChat ? R.string.chat_e2ee_button_add : R.string.chat_e2ee_button_synchronize));
        mDialogScanBtn.setText(getString(
                isEnableE2eeChat ? R.string.chat_e2ee_secret_add_scan : R.string.chat_e2ee_secret_synchronize_scan));
        mDialogFileBtn.setText(getString(
                isEnableE2eeChat ? R.string.chat_e2ee_secret_add_file : R.string.chat_e2ee_secret_synchronize_file));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    public interface OnE2eeDialogInterface {
        void onClick(View view, int what);
    }

    public void setOnE2eeDialogInterface(
            OnE2eeDialogInterface onE2eeDialogInterface) {
        this.onE2eeDialogInterface = onE2eeDialogInterface;
    }

    OnE2eeDialogInterface onE2eeDialogInterface;

    /**
     * Returns the help link that matches the flag: one for adding a previous key, one for syncing
     * a key.
     */
    private String getLink(boolean isEnableE2eeChat) {
        return isEnableE2eeChat ? "https://docs.example/results-page/?wd_asp=1&asp_s=previous%20secret%20key&exact=true&category=UCM6300%20Ecosystem" : "https://docs.example/results-page/?wd_asp=1&asp_s=sync%20secret%20key&exact=true&category=UCM6300%20Ecosystem";
    }
}
