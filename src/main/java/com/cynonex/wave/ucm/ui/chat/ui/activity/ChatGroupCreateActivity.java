/*
 * Runs a two-step group chat setup in one container, moving between a create fragment and a
 * create-done fragment by showing and hiding them, not by replacing them. initFragment reads the
 * launch extras once into fields, and the fragments read them back through the getters. The "tab"
 * extra picks which fragment shows, both at creation and when a new intent arrives.
 * sCurrentFragment and sTab record what is visible and stay correct only while every switch goes
 * through switchFragment. Back first steps between the two fragments, then clears the invite cache
 * and finishes.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatGroupCreateDoneFragment;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatGroupCreateFragment;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;

public class ChatGroupCreateActivity extends ChatBaseActivity {

    public static final String TAG = "ChatGroupCreateActivity";

    /**
     * tab 1 in createFragment
     */
    public static final int TAB_CREATE = 1;
    /**
     * tab 2 in createDoneFragment
     */
    public static final int TAB_CREATE_DONE = 2;
    /**
     * Tags that find the two fragments in the FragmentManager, both when restored fragments are
     * cleared in onCreate and when switchFragment checks whether a fragment is already attached.
     */
    private static final String TAB_1 = "tab_create";
    private static final String TAB_2 = "tab_create_done";

    /**
     * request code with invite
     */
    public static final int REQUEST_INVITE_CHAT = 9001;

    private ChatGroupCreateFragment createFragment;
    private ChatGroupCreateDoneFragment createDoneFragment;
    /**
     * Null until the first switch, which is how switchFragment tells that nothing is shown yet and
     * adds without hiding anything.
     */
    private Fragment sCurrentFragment;
    private int sTab;

    private String uuid;
    private String groupName;
    private String reservationId;
    private boolean hasHistory;
    /**
     * True when the resolved tab is TAB_CREATE. onBackPressed reads it to allow going back from
     * the done fragment to the create fragment.
     */
    private boolean hasConversation;
    private boolean enableBindSession;

    /**
     * Always sets the tab to TAB_CREATE_DONE, so launches through this method open on the done
     * fragment with hasConversation false.
     */
    public static void start(Context context, ArrayList<UCMContactAccount> contacts, String uuid, String reservationId, String groupName, boolean hasHistory, boolean enableBindSession) {
        Intent intent = new Intent(context, ChatGroupCreateActivity.class);
        intent.putExtra("data", contacts);
        intent.putExtra("uuid", uuid);
        intent.putExtra("reservationId", reservationId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("hasHistory", hasHistory);
        intent.putExtra("enableBindSession", enableBindSession);
        intent.putExtra("tab", TAB_CREATE_DONE);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_create);
        this.setImmersionMode();
        if (savedInstanceState != null) {
            // Fragments restored by the system are removed, so initFragment does not add new ones
            // on top of them.
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment restoredCreate = fm.findFragmentByTag(TAB_1);
            Fragment restoredDone = fm.findFragmentByTag(TAB_2);
            if (restoredCreate != null) {
                ft.remove(restoredCreate);
            }
            if (restoredDone != null) {
                ft.remove(restoredDone);
            }
            ft.commitAllowingStateLoss();
            // Runs the removal now instead of later, so the findFragmentByTag call in
            // switchFragment does not find the restored instances when the new ones are added.
            fm.executePendingTransactions();
        }
        initFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.i(TAG, "onNewIntent");
        checkFragment(intent);
    }

    /**
     * Creates new fragment instances on every call. The done fragment gets the contacts only when
     * the list is non-empty.
     */
    private void initFragment() {
        ArrayList<UCMContactAccount> contacts = getIntent().getParcelableArrayListExtra("data");
        groupName = getIntent().getStringExtra("groupName");
        reservationId = getIntent().getStringExtra("reservationId");
        uuid = getIntent().getStringExtra("uuid");
        hasHistory = getIntent().getBooleanExtra("hasHistory", false);
        enableBindSession = getIntent().getBooleanExtra("enableBindSession", false);

        if (contacts != null && !contacts.isEmpty()) {
            createDoneFragment = ChatGroupCreateDoneFragment.newInstance(contacts);
            createFragment = ChatGroupCreateFragment.newInstance();
        } else {
            createDoneFragment = new ChatGroupCreateDoneFragment();
            createFragment = new ChatGroupCreateFragment();
        }
        // Null makes checkFragment read the launch intent.
        checkFragment(null);
    }

    /**
     * For a new intent the done fragment is told first. getIntent is never replaced here, so the
     * fields set in initFragment keep their launch values. A missing tab extra defaults to
     * TAB_CREATE, which also sets hasConversation to true.
     */
    private void checkFragment(Intent intent) {
        if (intent == null) {
            intent = getIntent();
        } else if (createDoneFragment != null) {
            createDoneFragment.onNewIntent();
        }

        int tab = intent.getIntExtra("tab", TAB_CREATE);
        L.i(TAG, "tab: %d", tab);
        hasConversation = tab == TAB_CREATE;
        if (hasConversation) {
            switchFragment(TAB_CREATE);
        } else {
            switchFragment(TAB_CREATE_DONE);
        }
    }

    public void switchFragment(int tab) {
        if (tab == TAB_CREATE) {
            switchFragment(createFragment, TAB_1, TAB_CREATE);
        } else if (tab == TAB_CREATE_DONE) {
            switchFragment(createDoneFragment, TAB_2, TAB_CREATE_DONE);
        }
    }

    /**
     * There are three cases. On the first call the fragment is added and shown. If the fragment or
     * the tab changed, the fragment is added only when it is neither attached nor found by tag;
     * otherwise it is just shown and the old one hidden. When nothing changed, an empty
     * transaction is committed. The state fields are updated before the commit.
     */
    private void switchFragment(Fragment fragment, String tag, int tab) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (sCurrentFragment == null) {
            ft.add(R.id.container, fragment, tag).show(fragment);
        } else if (sCurrentFragment != fragment || sTab != tab) {
            Fragment findFragment = fragmentManager.findFragmentByTag(tag);
            if (!fragment.isAdded() && findFragment == null) {
                ft.add(R.id.container, fragment, tag).hide(sCurrentFragment).show(fragment);
            } else {
                ft.show(fragment).hide(sCurrentFragment);
            }
        }
        sCurrentFragment = fragment;
        sTab = tab;
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // With neither uuid nor reservationId, back returns from done to create only when the
        // intent chose create. Otherwise back returns from create to done. For example, start()
        // with uuid "a" shows done first; back from create goes to done, and back from done
        // finishes.
        if (TextUtils.isEmpty(uuid) && TextUtils.isEmpty(reservationId)) {
            if (sTab != TAB_CREATE && hasConversation) { // back [createDoneFragment fragment]
                switchFragment(TAB_CREATE);
                return;
            }
        } else {
            if (sTab == TAB_CREATE) { // back [createFragment fragment]
                switchFragment(TAB_CREATE_DONE);
                return;
            }
        }
        // Reached only when back did not switch fragments, so the invite cache is cleared only on
        // a real exit.
        InviteCache.newCache().clear();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with data switches to its tab, default TAB_CREATE, whatever the request code.
        if (data != null) {
            int tab = data.getIntExtra("tab", TAB_CREATE);
            L.d(TAG, "onActivityResult tab: %d", tab);
            switchFragment(tab);
        }
    }

    /**
     * Stores the name for getGroupName and forwards it to the create fragment.
     */
    public void updateGroupName(String groupName) {
        this.groupName = groupName;
        if (createFragment != null) {
            createFragment.updateGroupName(groupName);
        }
    }

    /**
     * Returns "" instead of null, so callers can skip null checks; the other String getters do the
     * same.
     */
    public String getUuid() {
        return uuid == null ? "" : uuid;
    }

    public String getGroupName() {
        return groupName == null ? "" : groupName;
    }

    public String getReservationId() {
        return reservationId == null ? "" : reservationId;
    }

    public boolean isHasHistory() {
        return hasHistory;
    }

    public boolean isEnableBindSession() {
        return enableBindSession;
    }
}
