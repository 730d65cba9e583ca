/*
 * init first scans the plugin directory on the calling thread and records the installed ids. It
 * then hands the reading of plugin_auth.json and of each installed manifest to ThreadManager, and
 * requests the server plugin list. When that list arrives, the callback replaces mPluginCache and
 * starts a PluginWebView for each cached manifest whose plugin_type is background and whose id is
 * in the list. Permissions are worked out in two steps: plugin_auth.json maps a permission name to
 * a list of entries, and each manifest's permissions are expanded through that map into
 * mPluginPermissionConfig, which addPluginEvent then checks.
 */
package com.cynonex.wave.ucm.ui.setting.plugins;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.wave.ucm.common.JSON;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.util.CloseableUtils;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.setting.plugins.bean.Plugin;
import com.cynonex.wave.ucm.ui.setting.plugins.bean.PluginManifest;
import com.cynonex.wave.ucm.ui.setting.plugins.bean.Plugins;
import com.cynonex.wave.ucm.ui.setting.plugins.view.PluginWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide cache of the server plugin list, the plugins installed on disk, their manifests,
 * granted permissions, subscribed events and background web views. The maps are HashMaps, with only
 * the manifest map synchronized, and are filled from a worker thread and from callbacks.
 */
public class PluginsCache {

    public static final String TAG = "PluginsCache";
    /**
     * volatile so the double-checked lock in newCache() never hands out a half-built instance.
     */
    private static volatile PluginsCache newCache;
    /**
     * Server plugins keyed by id; when ids repeat, the last one in the list wins.
     */
    private final Map<String, Plugin> mPluginCache = new HashMap<>();
    /**
     * Names of the entries in the plugin directory, used as plugin ids.
     */
    private final List<String> mPluginInstalledCache = new ArrayList<>();
    /**
     * Written from the manifest-reading task. It can hold a null value when a manifest fails to
     * parse.
     */
    private final Map<String, PluginManifest> mPluginManifestCache = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, PluginWebView> mPluginBackgroundRunningCache = new HashMap<>();
    /**
     * Permission name to allowed entries, loaded from plugin_auth.json. Manifests read before it
     * is loaded get empty expansions.
     */
    Map<String, List<String>> mPluginAuthConfig = new HashMap<>();
    private final Map<String, List<String>> mPluginPermissionConfig = new HashMap<>();
    /**
     * Event names each plugin subscribed to, always a subset of its permission config at the time
     * of adding.
     */
    private final Map<String, List<String>> mPluginEventCache =  new HashMap<>();
    /**
     * Set as soon as the directory scan ends, before any manifest is read. It stops init from
     * scanning again until clearCache resets it.
     */
    private boolean isInitInstalledPlugin;

    private PluginsCache() {
    }

    /**
     * Despite the name, this returns the one shared instance and creates it only on the first
     * call.
     */
    public static PluginsCache newCache() {
        if (newCache == null) {
            synchronized (PluginsCache.class) {
                if (newCache == null) {
                    newCache = new PluginsCache();
                }
            }
        }
        return newCache;
    }

    public void init(final Context context) {
        // The early return also skips the server list request, so the list is fetched only once
        // per scan.
        if (isInitInstalledPlugin) {
            return;
        }

        initPluginDir(context.getApplicationContext());

        getPluginsList(context);
    }

    /**
     * A null array gives an empty list, so a key in plugin_auth.json that is not an array grants
     * nothing.
     */
    private List<String> permissions(JSONArray permissions) {
        List<String> permissionsList = new ArrayList<>();
        if(permissions != null) {
            for (int i = 0; i < permissions.length(); i++) {
                permissionsList.add(permissions.optString(i));
            }
        }
        return permissionsList;
    }

    private void initPluginDir(final Context context) {
        File pluginDir = PluginHelper.pluginDir(context);
        File[] files = pluginDir.listFiles();
        // listFiles gives null when the directory is missing or cannot be read. The installed list
        // is then left as it was, but the flag is still set.
        if (files != null) {
            List<String> list = new ArrayList<>();
            // 本地安装的app
            for (File file : files) {
                list.add(file.getName());
            }

            // The list is final, so its contents are replaced rather than the field being
            // reassigned.
            mPluginInstalledCache.clear();
            mPluginInstalledCache.addAll(list);
            list.clear();
        }

        isInitInstalledPlugin = true;

        readInstalledPluginManifest(context);
    }

    private void getPluginsList(final Context context) {
        HttpManager.instance(context).getWavePluginList(new PluginListCallback() {
            @Override
            public void onRequestSuccess(Object obj, int flag) {
                super.onRequestSuccess(obj, flag);
                // Assumes the result is a Plugins with non-null data, because ArrayList's copy
                // constructor throws on null.
                Plugins plugins = (Plugins) obj;
                List<Plugin> tempList = new ArrayList<>(plugins.getData());

                Map<String, Plugin> tempMap = new HashMap<>();
                for (Plugin plugin : tempList) {
                    tempMap.put(plugin.getId(), plugin);
                }

                mPluginCache.clear();
                mPluginCache.putAll(tempMap);

                tempList.clear();
                tempMap.clear();

                // Runs after mPluginCache is filled, because runBackgroundPlugin looks up each
                // background plugin there by id.
                runBackgroundPlugin(context);
            }
        });
    }

    public List<Plugin> getPlugins() {
        // Returns a copy in no fixed order, so callers cannot change the cache through it.
        return new ArrayList<>(mPluginCache.values());
    }

    public boolean isInstalled(final Context context, final Plugin plugin) {
        // The directory scan inside init finishes before init returns, so the contains check below
        // sees the ids on disk.
        if (!isInitInstalledPlugin) {
            init(context);
        }
        return mPluginInstalledCache.contains(plugin.getId());
    }

    /**
     * isInitInstalledPlugin is reset, so the next init() scans again.
     */
    public void clearCache() {
        // mPluginAuthConfig and mPluginAuthConfig are not cleared here; the next init reloads
        // plugin_auth.json anyway.
        isInitInstalledPlugin = false;
        mPluginCache.clear();
        mPluginManifestCache.clear();
        mPluginInstalledCache.clear();
        mPluginPermissionConfig.clear();
        mPluginEventCache.clear();
        stopRunBackgroundPlugin();
    }

    /**
     * 动态更新插件信息
     */
    public void updatePluginsCache(List<Plugin> pluginList) {
        // Replaces the whole server list. Unlike the list callback, it starts no background
        // plugins.
        Map<String, Plugin> temp = new HashMap<>();
        for (Plugin plugin : pluginList) {
            temp.put(plugin.getId(), plugin);
        }

        mPluginCache.clear();
        mPluginCache.putAll(temp);

        temp.clear();
    }

    public void installPlugin(Context context, final Plugin plugin) {
        L.d(TAG, "addInstallPlugin plugin id: " + plugin.getId() + ", name: " + plugin.getName());
        // Installing twice keeps a single copy of the id.
        if (!mPluginInstalledCache.contains(plugin.getId())) {
            mPluginInstalledCache.add(plugin.getId());
        }
        // Reads the manifest on the caller's thread. Its permissions expand through whatever
        // mPluginAuthConfig holds at that moment.
        readPluginManifest(context, plugin);
    }

    public void uninstallPlugin(final Plugin plugin) {
        L.d(TAG, "uninstallPlugin plugin id: " + plugin.getId() + ", name: " + plugin.getName());
        // Only the in-memory state changes here. The server entry in mPluginCache stays, so the
        // plugin is still listed.
        mPluginInstalledCache.remove(plugin.getId());
        mPluginManifestCache.remove(plugin.getId());
        mPluginPermissionConfig.remove(plugin.getId());
        mPluginEventCache.remove(plugin.getId());
        stopRunBackgroundPlugin(plugin.getId());
    }

    /**
     * 是否需要升级
     */
    public boolean isPluginUpgrade(Plugin plugin) {
        // Compares dotted parts as integers. For example, server "1.10" against installed "1.9"
        // gives 1=1, then 10>9, so true. "2.0" against "2" pads the missing part with "0" and
        // returns false.
        String version = plugin.getVersion();
        // Without a cached manifest this is "0", so any server version with a positive part counts
        // as an upgrade.
        String installedVersion = pluginCurrentVersion(plugin);
        L.d(TAG, "isPluginUpgrade version: %s, installedVersion: %s", version, installedVersion);
        String[] v1 = version.split("\\.");
        String[] v2 = installedVersion.split("\\.");
        int maxLength = Math.max(v1.length, v2.length);

        for (int i = 0; i < maxLength; i++) {
            String num1 = i < v1.length ? v1[i] : "0";
            String num2 = i < v2.length ? v2[i] : "0";

            int n1 = safeInt(num1);
            int n2 = safeInt(num2);

            if (n1 > n2) return true;
            if (n1 < n2) return false;
        }

        return false;
    }

    private int safeInt(String num) {
        try {
            // An empty part or one that is not a number, such as "2-beta", counts as 0, so
            // "1.2-beta" compares like "1.0".
            return TextUtils.isEmpty(num) ? 0 : Integer.parseInt(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            L.e(TAG, "safeInt exception: " + e);
        }
        return 0;
    }

    private String pluginCurrentVersion(Plugin plugin) {
        return pluginCurrentVersion(plugin.getId());
    }

    private String pluginCurrentVersion(String pluginId) {
        PluginManifest pluginManifest = mPluginManifestCache.get(pluginId);
        return pluginManifest == null ? "0" : pluginManifest.getVersion();
    }

    private void readPluginManifest(final Context context, final Plugin plugin) {
        readPluginManifest(context, plugin.getId());
    }

    private void readPluginManifest(final Context context, final String pluginId) {

        String path = PluginHelper.pluginPath(context, pluginId);
        // The manifest must be manifest.json directly inside the plugin's directory. If it is
        // missing, nothing is cached and the method returns quietly.
        File manifestFile = new File(path + File.separator + "manifest.json");
        L.d_debug(TAG, "readPluginManifest: %s", manifestFile.getAbsolutePath());

        if (!manifestFile.exists()) {
            return;
        }


        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            fis = new FileInputStream(manifestFile);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = br.readLine()) != null) {
                // Lines are joined without separators, which is enough for JSON but would merge
                // two string values split across lines.
                sb.append(line);
            }

            L.d_debug(TAG, "readPluginManifest: %s", sb.toString());

            PluginManifest pluginManifest = IMJSONHelper.parseGson(sb.toString(), PluginManifest.class);

            L.d_debug(TAG, "readPluginManifest: %s", GsonUtil.toJson(pluginManifest));
            // A failed parse stores null under the id. Later reads then treat the plugin as having
            // no manifest.
            mPluginManifestCache.put(pluginId, pluginManifest);

            if (pluginManifest != null) {
                List<String> permissionConfig = new ArrayList<>();
                // Each manifest permission adds its entries from plugin_auth.json. Unknown names
                // add nothing, and entries shared by two permissions appear twice.
                for (String permission : pluginManifest.getPermissions()) {
                    List<String> pConfig = mPluginAuthConfig.get(permission);
                    if (pConfig != null) {
                        permissionConfig.addAll(pConfig);
                    }
                }
                mPluginPermissionConfig.put(pluginId, permissionConfig);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseableUtils.close(fis, isr, br);
        }
    }

    private void readInstalledPluginManifest(final Context context) {
        ThreadManager.execute(() -> {
            // Loads plugin_auth.json before any manifest, because manifest reading expands
            // permissions through it.
            readPluginPermissions(context);
            // Iterates over a copy, so calls to installPlugin or uninstallPlugin during the loop
            // do not break the iteration.
            List<String> installList = new ArrayList<>(mPluginInstalledCache);
            for (String pluginId : installList) {
                readPluginManifest(context, pluginId);
            }
        });
    }

    private void readPluginPermissions(Context context) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            // Each top-level key of this asset is a permission name whose array lists the entries
            // it grants.
            inputStream = context.getAssets().open("plugin_auth.json");
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }

            JSONObject jsonObject = JSON.toJSONObject(stringBuilder.toString());
            Iterator<String> iterator = jsonObject.keys();

            Map<String, List<String>> permissions = new HashMap<>();

            while (iterator.hasNext()) {
                String key = iterator.next();

                JSONArray jsonArray = jsonObject.optJSONArray(key);

                permissions.put(key, permissions(jsonArray));
            }

            mPluginAuthConfig.clear();
            mPluginAuthConfig.putAll(permissions);
            permissions.clear();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseableUtils.close(reader, inputStreamReader, inputStream);
        }
    }


    private void runBackgroundPlugin(Context context) {
        L.d(TAG, "startRunningBackgroundPlugin: ");

        Map<String, PluginManifest> manifestCopy;
        // Copying under the map's own lock is what Collections.synchronizedMap requires for safe
        // iteration while the worker may still be writing.
        synchronized (mPluginManifestCache) {
            manifestCopy = new HashMap<>(mPluginManifestCache);
        }

        for (Map.Entry<String, PluginManifest> entry : manifestCopy.entrySet()) {
            String pluginId = entry.getKey();
            PluginManifest m = entry.getValue();
            // A null manifest, stored after a failed parse, is skipped.
            if (m == null) {
                continue;
            }
            String pluginType = m.getPlugin_type();
            L.d_debug(TAG, "runBackgroundPlugin pluginType: %s", pluginType);
            if (PluginType.BACKGROUND.equals(pluginType)) {
                Plugin plugin = mPluginCache.get(pluginId);
                if (plugin == null) {
                    continue;
                }
                // Built on the application context, which lives longer than any activity, so a
                // background view stays valid when screens close.
                PluginWebView webView = new PluginWebView(context.getApplicationContext());
                webView.loadPlugin(plugin);
                mPluginBackgroundRunningCache.put(pluginId, webView);
                L.d_debug(TAG, "startRunningBackgroundPlugin: %s", plugin.getName());
            }
        }

    }

    public void stopRunBackgroundPlugin() {
        // Views are destroyed from a copy, and then the map is cleared in one step.
        Map<String, PluginWebView> temps = new HashMap<>(mPluginBackgroundRunningCache);
        for (Map.Entry<String, PluginWebView> entry : temps.entrySet()) {
            PluginWebView webView = entry.getValue();
            if (webView != null) {
                webView.destroy();
            }
        }

        temps.clear();
        mPluginBackgroundRunningCache.clear();
    }

    public void stopRunBackgroundPlugin(String pluginId) {
        L.d(TAG, "stopRunBackgroundPlugin: %s", pluginId);

        // remove returns null when no view runs for the id, so stopping an id that is not running
        // does nothing.
        PluginWebView webView = mPluginBackgroundRunningCache.remove(pluginId);
        if (webView != null) {
            webView.destroy();
        }
    }

    public boolean isBackgroundPlugin(Context context, Plugin plugin) {
        PluginManifest manifest = mPluginManifestCache.get(plugin.getId());
        if (manifest == null) {
            // On a cache miss, the manifest file is read on the caller's thread before the type is
            // checked.
            readPluginManifest(context, plugin);
            manifest = mPluginManifestCache.get(plugin.getId());
        }
        return manifest != null && PluginType.BACKGROUND.equals(manifest.getPlugin_type());
    }

    public PluginWebView getBackgroundRunningPluginView(String pluginId) {
        return mPluginBackgroundRunningCache.get(pluginId);
    }

    public void runBackgroundPlugin(String pluginId, PluginWebView v) {
        // The first view registered for an id wins. A rejected view is not destroyed here, so it
        // stays with the caller.
        if (mPluginBackgroundRunningCache.containsKey(pluginId)) {
            L.w(TAG, "runBackgroundPlugin: the plugin is running for %s", pluginId);
            return;
        }

        mPluginBackgroundRunningCache.put(pluginId, v);
    }

    public Map<String, PluginWebView> getPluginBackgroundRunningCache() {
        // A copy, so destroying or removing views through it does not change the cache.
        return new HashMap<>(mPluginBackgroundRunningCache);
    }

    public List<String> getPluginPermissionConfig(String pluginId) {
        // An unknown id gets an empty list stored for it. The returned list is the live cached
        // one, so changes made by the caller show up in the cache.
        return mPluginPermissionConfig.computeIfAbsent(pluginId, k -> new ArrayList<>());
    }

    public void addPluginEvent(String pluginId, String eventName) {
        List<String> supportEvents = getPluginPermissionConfig(pluginId);
        // Events not in the plugin's permission config are ignored. An allowed event added twice
        // is stored twice.
        if(supportEvents.contains(eventName)) {
            mPluginEventCache.computeIfAbsent(pluginId, k -> new ArrayList<>()).add(eventName);
        }
        L.d_debug(TAG, "addPluginEvent: " + mPluginEventCache);
    }

    public void removePluginEvent(String pluginId, String eventName) {
        // List.remove drops only the first copy of eventName, so an event added twice needs two
        // removals.
        mPluginEventCache.computeIfAbsent(pluginId, k -> new ArrayList<>()).remove(eventName);
    }

    public List<String> getPluginEvents(String pluginId) {
        // Returns the live list and creates an empty one for an id with no events.
        return mPluginEventCache.computeIfAbsent(pluginId, k -> new ArrayList<>());
    }
}
