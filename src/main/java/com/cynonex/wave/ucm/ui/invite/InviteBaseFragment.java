/*
 * Provides the common base for invite screens. It keeps the host activity, a loading dialog and
 * lists of all and searched accounts and contacts. Selection changes go to the InviteManager
 * singleton, and the checked count is refreshed when the host is an InviteActivity. Cancelling the
 * loading dialog closes the whole screen.
 */
package com.cynonex.wave.ucm.ui.invite;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.ui.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;

import java.util.ArrayList;
import java.util.List;

public class InviteBaseFragment extends UCMBaseFragment implements DialogInterface.OnCancelListener {

    private static final String TAG = "InviteBase";
    public Activity mActivity;
    @Deprecated
    public List<String> selectedAccountIds = new ArrayList<>();
    @Deprecated
    public List<String> selectedContactIds = new ArrayList<>();
    public UCMLoading mLoading;

    public List<UCMContactAccount> allAccounts = new ArrayList<>();
    public List<UCMContactInfo> allContacts = new ArrayList<>();

    public ArrayList<UCMContactAccount> searchAccounts = new ArrayList<>();
    public ArrayList<UCMContactInfo> searchContacts = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so mActivity is already set when the loading dialog is built. The
        // fragment is registered as its cancel listener.
        mLoading = new UCMLoading(mActivity, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the loading dialog from staying on screen after the fragment is
        // gone.
        dismissLoading();
    }

    /**
     * InviteManager's list is updated first so that updateCheckedCount reads the new selection.
     * Any host other than InviteActivity gets no count refresh.
     */
    public <T> void updateInviteChecked(T obj) {
        InviteManager.newInstance().updateCheckedList(obj);
        if (mActivity instanceof InviteActivity) {
            ((InviteActivity) mActivity).updateCheckedCount();
        }
    }

    public void updateCheckedIds() {
        InviteManager.newInstance().updateCheckedIds();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        getActivity().finish();
    }

    public void showLoading() {
        if (mLoading != null) {
            mLoading.show();
        }
    }

    public void dismissLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    /**
     * Chat invites get a "new chat" or plain chat title depending on isNewChat. Every other invite
     * uses the participant title.
     */
    protected String getActionbarTitle() {
        boolean isChat = InviteManager.newInstance().isChat();
        boolean isNewChat = InviteManager.newInstance().isNewChat();
        if (isChat) {
            return isNewChat ? getString(R.string.invite_chat_title_new) : getString(R.string.invite_chat_title);
        }
        return getString(R.string.invite_participant);
    }
}
