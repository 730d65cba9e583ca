/*
 * Keeps one app-wide selection of forward targets, split into contact accounts and IM sessions,
 * behind a lazily created singleton. changeChecked toggles an object in the list that matches its
 * type. It refuses any new addition once the combined count reaches MAX_VALUE and shows a toast
 * instead. isChecked, selectedCount and isLimitReached all read the same two lists. The selection
 * lasts across callers until clear empties both lists.
 */
package com.cynonex.chat.manager;

import android.content.Context;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.common.Toast;

import java.util.ArrayList;

public class ChatForwardManager {

    private final ArrayList<IMSession> checkSessions = new ArrayList<>();
    private final ArrayList<UCMContactAccount> checkAccounts = new ArrayList<>();
    private static ChatForwardManager instance;
    /**
     * The cap applies to accounts and sessions combined, not to each list. At 50 selected, only
     * deselecting is still possible.
     */
    public static final int MAX_VALUE = 50;

    private ChatForwardManager() {
    }

    /**
     * Creates the instance on the first call; every later call returns that same shared object
     * rather than a new one.
     */
    public static ChatForwardManager newInstance() {
        if (instance == null) {
            synchronized (ChatForwardManager.class) {
                if (instance == null) {
                    instance = new ChatForwardManager();
                }
            }
        }
        return instance;
    }

    public ArrayList<UCMContactAccount> getCheckAccounts() {
        return checkAccounts == null ? new ArrayList<>() : checkAccounts;
    }

    public <T> void changeChecked(Context context, T object) {
        // The limit is checked before toggling so that an item can still be unchecked at the cap.
        // For example, with 50 selected, tapping a selected item removes it, but tapping a new one
        // only shows the toast.
        boolean isLimitReached = isLimitReached();
        boolean isChecked = isChecked(object);
        if (isLimitReached && !isChecked) {
            Toast.makeText(context, context.getString(R.string.chat_forward_limit_reached), Toast.LENGTH_SHORT).show();
            return;
        }
        // An object of any other type passes the limit check but changes neither list.
        if (object instanceof UCMContactAccount) {
            UCMContactAccount contactAccount = (UCMContactAccount) object;
            // Membership is decided by equals, so an equal but distinct object toggles the stored
            // entry off.
            if (checkAccounts.contains(contactAccount)) {
                checkAccounts.remove(contactAccount);
            } else {
                checkAccounts.add(contactAccount);
            }
        } else if (object instanceof IMSession) {
            IMSession session = (IMSession) object;
            if (checkSessions.contains(session)) {
                checkSessions.remove(session);
            } else {
                checkSessions.add(session);
            }
        }
    }

    public <T> boolean isChecked(T object) {
        if (object instanceof UCMContactAccount) {
            UCMContactAccount contactAccount = (UCMContactAccount) object;
            return checkAccounts.contains(contactAccount);
        } else if (object instanceof IMSession) {
            IMSession session = (IMSession) object;
            return checkSessions.contains(session);
        }
        return false;
    }

    public boolean isLimitReached() {
        // The test uses >=, so the 50th selection makes this true and blocks a 51st.
        return checkAccounts.size() + checkSessions.size() >= MAX_VALUE;
    }

    public int selectedCount() {
        return checkSessions.size() + checkAccounts.size();
    }

    public void clear() {
        checkAccounts.clear();
        checkSessions.clear();
    }
}
