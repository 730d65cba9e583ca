/*
 * Supplies chat menu items from one lazily created, process-wide instance. The six items, ids 0 to
 * 5, are built once with labels resolved at construction, and getMenus picks a subset per session
 * in a fixed order.
 */
package com.cynonex.wave.ucm.ui.chat.factory;

import android.content.Context;

import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.IMExpandMenu;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandMenuFactory {

    private final List<IMExpandMenu.Menu> mMenus = new ArrayList<>();

    private final Map<Integer, IMExpandMenu.Menu> mAllMenuMap = new HashMap<>();

    private static volatile ExpandMenuFactory sInstance;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the second null check inside the lock keeps two racing callers from each
     * building one.
     */
    public static ExpandMenuFactory newFactory(){
        if (sInstance == null) {
            synchronized (ExpandMenuFactory.class) {
                if (sInstance == null) {
                    sInstance = new ExpandMenuFactory();
                }
            }
        }
        return sInstance;
    }

    private ExpandMenuFactory(){
        mAllMenuMap.put(0,newMenu(0, R.string.chat_message_type_album, R.mipmap.ic_chat_menu_picture));
        mAllMenuMap.put(1,newMenu(1, R.string.avatar_take_photo, R.mipmap.ic_chat_menu_camera));
        mAllMenuMap.put(2,newMenu(2, R.string.chat_files, R.mipmap.ic_chat_menu_file_new));
        mAllMenuMap.put(3,newMenu(3, R.string.chat_rich_text, R.mipmap.ic_chat_expand_menu_rich));
        mAllMenuMap.put(4,newMenu(4, R.string.vote, R.mipmap.ic_chat_menu_vote));
        mAllMenuMap.put(5,newMenu(5, R.string.questionnaire, R.mipmap.ic_chat_menu_questionnaire));
    }

    private boolean isEnableSendFile(int sessionType){
        // Session type 1 may always send files; other types depend on the send-file privilege.
        if (sessionType == 1) {
            return true;
        } else {
            return WavePrivilegeHelper.enableChatSendFile(0);
        }
    }

    public List<IMExpandMenu.Menu> getMenus(Context context, int sessionType, boolean isGroup) {
        // mMenus is shared and reused, so a list returned by an earlier call changes on the next
        // one. Example: a group session of type 2 without the privilege or FP14 yields [vote,
        // questionnaire].
        mMenus.clear();

        if (isEnableSendFile(sessionType)) {
            mMenus.add(mAllMenuMap.get(0));
            mMenus.add(mAllMenuMap.get(1));
            mMenus.add(mAllMenuMap.get(2));
        }

        if (ChatHelper.isFP14(context, sessionType)) {
            mMenus.add(mAllMenuMap.get(3));
        }
        if (isGroup) {
            mMenus.add(mAllMenuMap.get(4));
            mMenus.add(mAllMenuMap.get(5));
        }
        return mMenus;
    }

    private IMExpandMenu.Menu newMenu(int id, int stringId, int iconId) {
        return new IMExpandMenu.Menu(id, getMenuText(stringId), iconId);
    }


    private String getMenuText(int stringId) {
        return ChatHelper.safeString(stringId);
    }
}
