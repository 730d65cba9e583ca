/*
 * Hosts the two steps of making a group chat, a create fragment and a done fragment, and chooses
 * between them from the "tab" intent extra. start() always asks for the done tab and passes
 * members, a uuid and a group name. Without member data, both fragments are created without
 * arguments. onNewIntent reads the tab again and notifies the done fragment, back navigation moves
 * between the two tabs depending on whether a uuid was given, and activity results and name
 * changes are passed on to the fragments.
 */
package com.cynonex.chat.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.fragment.ChatGroupCreateDoneFragment;
import com.cynonex.chat.ui.fragment.ChatGroupCreateFragment;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;

import java.util.ArrayList;

public class ChatGroupCreateActivity extends ChatBaseActivity {
    private static final String TAB_1 = "tab_create";
    private static final String TAB_2 = "tab_create_done";
    public static final int TAB_CREATE = 0x01;
    public static final int TAB_CREATE_DONE = 0x02;
    public static final int REQUEST_INVITE_CHAT = 9001;
    private Fragment sCurrentFragment;
    private ChatGroupCreateFragment createFragment;
    private ChatGroupCreateDoneFragment createDoneFragment;
    /**
     * True when the launch intent asked for TAB_CREATE. onBackPressed uses it to decide whether
     * the create tab can be returned to.
     */
    private boolean hasConversation = false;
    /**
     * Tab last shown, kept together with sCurrentFragment.
     */
    private int sTab;
    private String uuid;
    private String groupName;

    public static void start(Context context, ArrayList<UCMContactAccount> data, String uuid, String groupName) {
        Intent i = new Intent(context, ChatGroupCreateActivity.class);
        i.putExtra("data", data);
        i.putExtra("uuid", uuid);
        i.putExtra("groupName", groupName);
        i.putExtra("tab", TAB_CREATE_DONE);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_create);
        setImmersionMode();
        // After recreation, the fragments restored under these tags are removed, and the removal
        // runs at once with executePendingTransactions. initFragment then adds new instances and
        // does not stack them on the old ones.
        if (savedInstanceState != null) {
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

    private void initFragment() {
        ArrayList data = getIntent().getParcelableArrayListExtra("data");
        groupName = getIntent().getStringExtra("groupName");
        uuid = getIntent().getStringExtra("uuid");
        // Missing or empty data gives fragments with no uuid, name or members.
        if (data == null || data.size() <= 0) {
            createDoneFragment = new ChatGroupCreateDoneFragment();
            createFragment = new ChatGroupCreateFragment();
        } else {
            createDoneFragment = ChatGroupCreateDoneFragment.newInstance(data, uuid, groupName);
            createFragment = ChatGroupCreateFragment.newInstance(uuid, groupName);
        }

        // A null intent means the launch intent is used and the done fragment's onNewIntent is
        // skipped.
        checkFragment(null);
    }

    private void checkFragment(Intent intent) {
        if (intent == null) {
            intent = getIntent();
        } else {
            if (createDoneFragment != null) {
                createDoneFragment.onNewIntent();
            }
        }

        // A missing extra means TAB_CREATE. start() always sends TAB_CREATE_DONE, so after it
        // hasConversation is false and the done fragment is shown.
        int tab = intent.getIntExtra("tab", TAB_CREATE);
        L.i(TAG, "tab: %d", tab);
        hasConversation = tab == TAB_CREATE;
        if (hasConversation) {
            switchFragment(TAB_CREATE);
        } else {
            switchFragment(TAB_CREATE_DONE);
        }
    }

    /**
     * Any other value is ignored.
     */
    public void switchFragment(int tab) {
        if (tab == TAB_CREATE) {
            switchFragment(createFragment, TAB_1, TAB_CREATE);
        } else if (tab == TAB_CREATE_DONE) {
            switchFragment(createDoneFragment, TAB_2, TAB_CREATE_DONE);
        }
    }

    private void switchFragment(Fragment fragment, String tag, int switchTag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (sCurrentFragment == null) {
            ft.add(R.id.container, fragment, tag).show(fragment);
        } else if (sCurrentFragment != fragment || sTab != switchTag) {
            Fragment f = fm.findFragmentByTag(tag);
            if (fragment.isAdded() || f != null) {
                ft.show(fragment).hide(sCurrentFragment);
            } else {
                ft.add(R.id.container, fragment, tag).hide(sCurrentFragment).show(fragment);
            }
        }
        sCurrentFragment = fragment;
        sTab = switchTag;
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // If a uuid is set, back from the create tab goes to the done tab. If not, back from
        // another tab goes to create only when the launch asked for create. In every other case
        // InviteCache is cleared and the activity closes.
        if (!TextUtils.isEmpty(uuid)) {
            if (sTab == TAB_CREATE) {
                switchFragment(TAB_CREATE_DONE);
                return;
            }
        } else {
            if (sTab != TAB_CREATE && hasConversation) {
                switchFragment(TAB_CREATE);
                return;
            }
        }
        InviteCache.newCache().clear();
        super.onBackPressed();
    }

    @Override
    protected boolean finishWhenDisbandGroup() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both fragments get every result whatever its request code.
        if (createFragment != null) {
            createFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (createDoneFragment != null) {
            createDoneFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The name is stored here and passed only to the create fragment.
     */
    public void updateGroupName(String groupName) {
        this.groupName = groupName;
        if (createFragment != null) {
            createFragment.updateGroupName(groupName);
        }
    }
}
