/*
 * Bottom dialog that lets the user start either a normal chat or an end-to-end encrypted chat with
 * a contact account. The account goes in through newInstance arguments and is read back in
 * onViewCreated. Every tap on the dialog dismisses it, and the two chat buttons also report a menu
 * constant to a listener set by the caller.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wavesdk.R;

public class ContactChatMenu extends BaseBottomDialogFragment implements View.OnClickListener {

    public static final String TAG = "ContactChatOption";
    /**
     * Menu types passed to OnChatMenuClickListener: MENU_CHAT for the plain chat button,
     * MENU_CHAT_E2EE for the encrypted one.
     */
    public static final int MENU_CHAT = 0;
    public static final int MENU_CHAT_E2EE = 1;
    UCMContactAccount account;
    Context mContext;

    OnChatMenuClickListener onChatMenuClickListener;

    public interface OnChatMenuClickListener {
        void onChatMenuClick(View view, int menuType);
    }

    /**
     * Stores the account under the key "account"; onViewCreated reads the same key, so the two
     * must stay in step.
     */
    public static ContactChatMenu newInstance(UCMContactAccount account) {
        ContactChatMenu fragment = new ContactChatMenu();
        Bundle args = new Bundle();
        args.putParcelable("account",account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contact_detail_chat_options, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        immersionMode();

        // Cancel and the outer container are wired too; in onClick they only dismiss the dialog.
        view.findViewById(R.id.btn_chat).setOnClickListener(this);
        view.findViewById(R.id.btn_chat_e2ee).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.container).setOnClickListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            account = bundle.getParcelable("account");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the context saved in onAttach, so it relies on onAttach having run before onResume.
        measureWindow(mContext);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first on every click, then notifies the listener for the two chat buttons
        // only; with no listener set, a chat button just closes the dialog.
        dismiss();
        int id = v.getId();
        if (id == R.id.btn_chat) {
            if (onChatMenuClickListener != null) {
                onChatMenuClickListener.onChatMenuClick(v, MENU_CHAT);
            }
        } else if (id == R.id.btn_chat_e2ee) {
            if (onChatMenuClickListener != null) {
                onChatMenuClickListener.onChatMenuClick(v, MENU_CHAT_E2EE);
            }
        }

    }

    public void setOnChatMenuClickListener(OnChatMenuClickListener onChatMenuClickListener) {
        this.onChatMenuClickListener = onChatMenuClickListener;
    }
}
