/*
 * Fills in help desk plugin icons on broadcast messages and tells registered listeners about them.
 * Each message with a broadcast entity and a non-empty plugin id is looked up in the plugin map. A
 * hit sets the icon on the message and notifies every callback. A miss parks the message in a
 * pending list and starts one plugin-list download. When the download succeeds, the map is
 * rebuilt, the pending list is drained, and each parked message is checked once more. Messages
 * whose plugin is still unknown after that are dropped.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.entity.BroadcastAssistantEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.listener.OnHelpDeskIconCallback;
import com.cynonex.wave.ucm.ui.setting.plugins.PluginListCallback;
import com.cynonex.wave.ucm.ui.setting.plugins.bean.Plugin;
import com.cynonex.wave.ucm.ui.setting.plugins.bean.Plugins;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HelpDeskCache {
    private static final String TAG = "HelpDeskCache";
    /**
     * A single lazily created instance shared by all callers; volatile so a thread that skips the
     * lock still sees a fully built object.
     */
    private static volatile HelpDeskCache newCache;

    /**
     * Makes sure only one plugin-list request is in flight; it is reset on success, on error, and
     * by clear().
     */
    private boolean isLoading = false;

    /**
     * Plugin id to Plugin, replaced as a whole after each successful download. It starts empty, so
     * the first message that carries a plugin id always triggers a download.
     */
    private final Map<String, Plugin> mPlugins = new HashMap<>();
    /**
     * Holds every message passed in since the last clear(), so each public call walks the earlier
     * messages again as well as the new ones.
     */
    private final List<HistoryMsg.MessageItem> mMsgList = new LinkedList<>();
    /**
     * Messages waiting for a download; emptied by processPluginData and by clear().
     */
    private final List<HistoryMsg.MessageItem> mMsgTempList = new LinkedList<>();

    private final List<OnHelpDeskIconCallback> mCallbacks = new LinkedList<>();

    private HelpDeskCache() {
    }

    public static HelpDeskCache newCache() {
        if (newCache == null) {
            synchronized (HelpDeskCache.class) {
                if (newCache == null) {
                    newCache = new HelpDeskCache();
                }
            }
        }
        return newCache;
    }

    /**
     * Appends before scanning, so items from earlier calls are scanned again and may trigger their
     * callbacks a second time.
     */
    public void loadHelpDeskIcon(Context context, List<? extends HistoryMsg.MessageItem> items) {
        L.d(TAG, "loadHelpDeskIcon: ");
        mMsgList.addAll(items);
        loadHelpDeskIcon(context);
    }

    /**
     * For example, a message with plugin id "p1" and an empty map goes into tempList and starts
     * loadPlugins. After the download maps "p1", a later scan resolves it directly through
     * onCallPluginIcon.
     */
    private void loadHelpDeskIcon(Context context) {
        List<HistoryMsg.MessageItem> tempList = new ArrayList<>();
        for (HistoryMsg.MessageItem item : mMsgList) {
            BroadcastAssistantEntity entity = MessageBodyUtil.getBroadcast(item);
            if (entity == null) {
                L.d(TAG, "loadHelpDeskIcon: broadcast entity is null");
                continue;
            }

            String pluginId = entity.getPluginId();
            if (TextUtils.isEmpty(pluginId)) {
                L.d(TAG, "loadHelpDeskIcon: pluginId is null");
                continue;
            }
            Plugin plugin = mPlugins.get(pluginId);
            if (plugin == null) {
                tempList.add(item);
                L.d(TAG, "loadHelpDeskIcon: plugin cache has no the plugin id %s", pluginId);
                continue;
            }
            onCallPluginIcon(item, plugin);
        }
        // Appending to the shared pending list means messages that arrive while a request is
        // running are picked up when that response drains the list.
        mMsgTempList.addAll(tempList);
        if (!mMsgTempList.isEmpty()) {
            loadPlugins(context);
        }
    }

    private void onCallPluginIcon(HistoryMsg.MessageItem item, Plugin plugin) {
        String icon = plugin.getIcon();
        // The icon is stored on the item before listeners run, so they can read it from the item;
        // an empty icon is still passed on and only logged.
        item.setHelpDeskPluginIcon(icon);

        for (OnHelpDeskIconCallback mCallback : mCallbacks) {
            mCallback.onHelpDeskIcon(item, icon);
        }

        if (TextUtils.isEmpty(icon)) {
            L.d(TAG, "onCallPluginIcon: plugin Name: %s, Id: %s", plugin.getName(), plugin.getId());
        }
    }

    private void loadPlugins(Context context) {
        // A second call while a request is pending returns at once; its unresolved messages are
        // already queued and wait for the running response.
        if (isLoading) {
            L.d(TAG, "loadPlugins: loading plugins ...");
            return;
        }
        isLoading = true;
        HttpManager.instance(context).getWavePluginList(new PluginListCallback() {
            @Override
            public void onRequestError(String errorMsg) {
                super.onRequestError(errorMsg);
                L.e(TAG, "onRequestError: ");
                isLoading = false;
            }

            @Override
            public void onRequestSuccess(Object o, int tag) {
                super.onRequestSuccess(o, tag);
                // The callback result is cast to Plugins with no type check.
                Plugins plugins = (Plugins) o;
                processPluginData(plugins);
                isLoading = false;
            }
        });
    }

    /**
     * Ids are merged in the order data, extra, private, so a later list overwrites an earlier
     * entry that has the same id.
     */
    private void processPluginData(Plugins plugins) {
        List<Plugin> plist = new ArrayList<>();
        plist.addAll(plugins.getData());
        plist.addAll(plugins.getExtraPlugin());
        plist.addAll(plugins.getPrivatePlugin());

        Map<String, Plugin> map = new HashMap<>();
        for (Plugin plugin : plist) {
            map.put(plugin.getId(), plugin);
        }

        L.d(TAG, "processPluginData: %d", map.size());

        // Clearing before putAll means plugins missing from the new response are forgotten.
        mPlugins.clear();
        mPlugins.putAll(map);

        // A snapshot is taken and the list is cleared before checking. Messages still unresolved
        // are not queued again, so a missing plugin cannot cause repeated downloads.
        List<HistoryMsg.MessageItem> temp = new ArrayList<>(mMsgTempList);
        mMsgTempList.clear();

        checkPlugin(temp);
    }

    private void checkPlugin(List<HistoryMsg.MessageItem> tempList) {
        for (HistoryMsg.MessageItem item : tempList) {
            BroadcastAssistantEntity entity = MessageBodyUtil.getBroadcast(item);
            if (entity == null) {
                L.d(TAG, "checkPlugin: broadcast entity is null");
                continue;
            }
            String pluginId = entity.getPluginId();
            if (TextUtils.isEmpty(pluginId)) {
                L.d(TAG, "checkPlugin: plugin id is null");
                continue;
            }
            Plugin plugin = mPlugins.get(pluginId);
            if (plugin == null) {
                L.d(TAG, "checkPlugin: plugin cache has no the plugin id %s", pluginId);
                continue;
            }
            onCallPluginIcon(item, plugin);
        }
    }

    /**
     * The plugin map is kept, so lookups after clear() can hit without a new download.
     */
    public void clear() {
        mMsgList.clear();
        mMsgTempList.clear();
        isLoading = false;
        mCallbacks.clear();
        L.d(TAG, "clear: ");
    }

    /**
     * Null and already registered callbacks are ignored, so a listener is notified at most once
     * per icon.
     */
    public void addCallback(OnHelpDeskIconCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(OnHelpDeskIconCallback callback) {
        if (callback != null) {
            mCallbacks.remove(callback);
        }
    }

}
