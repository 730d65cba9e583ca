/*
 * Installs, upgrades and removes plugins under the app's files directory, and forwards
 * peer-to-peer call events to running plugin pages. Install and upgrade build a
 * PluginDownloadTask. On its completion callback, installTask unzips the archive through a
 * BackgroundTask, records the plugin in PluginsCache and reports a PluginInstallResult; a download
 * failure reports a failed result directly. Uninstall deletes the plugin folder recursively and
 * drops the plugin from PluginsCache only if that deletion succeeded. The call methods scan the
 * background-running PluginWebViews and invoke JavaScript only on plugins whose cached event list
 * names that event.
 */
package com.cynonex.wave.ucm.ui.setting.plugins;

import android.content.Context;

import com.cynonex.wave.ucm.ui.chat.task.BackgroundTask;
import com.cynonex.wave.ucm.ui.chat.util.CloseableUtils;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.setting.plugins.bean.Plugin;
import com.cynonex.wave.ucm.ui.setting.plugins.view.PluginWebView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginHelper {
    public static final String TAG = "PluginHelper";
    /**
     * Resolved against Context.getFilesDir(), which gives <filesDir>/Wave/plugins.
     */
    public static final String PLUGIN_DIR = "/Wave/plugins";

    /**
     * An existing <pluginDir>/<id> folder counts as installed, and the method returns without any
     * callback in that case.
     */
    public static void install(Context context, Plugin plugin, PluginInstallCallback callback) {
        boolean isExists = new File(pluginDir(context),
                plugin.getId()).exists();
        if(isExists)
            return;

        downloadPlugin(context, plugin, callback);
    }

    /**
     * Downloads again without the existence check. Extraction overwrites files of the same name
     * but leaves in place any file not in the new archive.
     */
    public static void upgrade(Context context, Plugin plugin, PluginInstallCallback callback) {
        L.d(TAG, "upgrade ");
        downloadPlugin(context, plugin, callback);
    }

    /**
     * The callback always receives a result whose success reflects the recursive delete; a missing
     * folder counts as a failure.
     */
    public static void uninstall(Context context, Plugin plugin, PluginInstallCallback callback) {
        // delete plugin file
        File pluginDir = new File(pluginDir(context), plugin.getId());
        boolean deleteSuccess = deletePluginFile(pluginDir);
        L.d(TAG, "uninstall plugin " + deleteSuccess);

        // delete cache plugin config
        if(deleteSuccess) {
            PluginsCache.newCache().uninstallPlugin(plugin);
        }

        if(null != callback) {
            PluginUninstallResult result = new PluginUninstallResult();
            result.plugin = plugin;
            result.success = deleteSuccess;
            callback.onPluginUninstalled(result);
        }
    }

    /**
     * Deletes depth-first, removing children before their directory. Only the directory's own
     * delete result is returned, which is false if any child remained. Returns false for a path
     * that does not exist.
     */
    private static boolean deletePluginFile(File file) {
        if(!file.exists()) {
            return false;
        }

        if(file.isDirectory()) {
            File[] subFiles = file.listFiles();
            if(null != subFiles) {
                for (File f: subFiles) {
                    deletePluginFile(f);
                }
            }
            boolean status = file.delete();
            L.d_debug(TAG, "deletePluginFile: delete dir %s %s",
                    file.getAbsolutePath(), !status ? "failed" : "successful");
            return status;
        } else {
            boolean status = file.delete();
            L.d_debug(TAG, "deletePluginFile: delete file %s, %s",
                    file.getAbsolutePath(), !status ? "failed" : "successful");
            return status;
        }
    }

    private static void downloadPlugin(Context context, Plugin plugin, PluginInstallCallback callback) {
        // The task's Handler is created here, so this method must run on a thread with a Looper.
        // Progress updates are ignored, and isUpgrade keeps its default of false.
        PluginDownloadTask downloadTask =  new PluginDownloadTask.Builder()
                .setPlugin(plugin)
                .setPluginDir(pluginDir(context).getAbsolutePath())
                .setPluginDownloadProgressUpdateCallback(new PluginDownloadTask.PluginDownloadProgressUpdateCallback() {
                    @Override
                    public void onDownloadProgressUpdate(Plugin plugin, int progress) {

                    }
                })
                .setPluginDownloadCallback(new PluginDownloadTask.PluginDownloadCallback() {
                    @Override
                    public void onDownloadComplete(Plugin plugin, String filePath) {
                        installTask(context, plugin, filePath, callback);
                    }

                    @Override
                    public void onDownloadFailed(Plugin plugin, String errMsg) {
                        if(null != callback) {
                            PluginInstallResult result = new PluginInstallResult();
                            result.plugin = plugin;
                            result.success = false;
                            result.errMsg = errMsg;
                            callback.onPluginInstalled(result);
                        }
                    }
                })
                .build();

        downloadTask.download(context);
    }

    /**
     * pluginUnzip returns a non-null result in both outcomes, so the null check only guards
     * against whatever BackgroundTask passes through.
     */
    private static void installTask(Context context, Plugin plugin, String filePath, PluginInstallCallback callback) {
        new BackgroundTask.Builder<Void, PluginInstallResult>()
                .with(context)
                .taskRunnable((taskRunnable) -> {
                    return pluginUnzip(context, plugin, filePath);
                })
                .taskCallback((result) -> {
                    if(null != result) {
                        // notify download view update status
                        if(null != callback) {
                            callback.onPluginInstalled(result);
                        }
                    }
                })
                .build()
                .execute();
    }

    // unzip plugin to $pluginDir
    private static PluginInstallResult pluginUnzip(Context context, Plugin plugin, String filePath) {
        // On IOException the result carries success false and the exception text. The downloaded
        // zip is deleted only after every entry has been extracted.
        PluginInstallResult result = new PluginInstallResult();
        result.plugin = plugin;
        ZipFile zipFile = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        // One 8 MiB buffer is reused for every entry's copy.
        byte[] buffer = new byte[8 * 1024 * 1024];

        try {
            zipFile = new ZipFile(filePath);
            Enumeration<? extends ZipEntry> entrys =  zipFile.entries();

            File pluginFolder = pluginDir(context);
            String parentDir = pluginFolder.getAbsolutePath();

            if(!pluginFolder.exists()) {
                L.d(TAG, "pluginUnzip plugin folder mkdirs is " + pluginFolder.mkdirs());
            }

            // The trailing separator makes the prefix test exact, so a sibling such as
            // .../pluginsX does not match .../plugins/.
            String canonicalParentDir = pluginFolder.getCanonicalPath() + File.separator;

            while (entrys.hasMoreElements()) {
                ZipEntry entry = entrys.nextElement();
                String name = entry.getName();
                String filePathName = parentDir + File.separator + name;

                File saveFile = new File(filePathName);
                L.d(TAG, "pluginUnzip filePath: " + filePathName);

                // skip entries that would be written outside the plugin folder
                if(!saveFile.getCanonicalPath().startsWith(canonicalParentDir)) {
                    // For an entry named ../x, the canonical path is <filesDir>/Wave/x, which
                    // lacks the prefix, so the entry is skipped without any error.
                    continue;
                }

                // Parent folders are created even when the archive has no directory entry for
                // them, or lists it later.
                File saveParentFile = saveFile.getParentFile();
                if(null != saveParentFile && !saveParentFile.exists()) {
                    L.d(TAG, "pluginUnzip parent file mkdirs " + saveParentFile.mkdirs());
                }

                if(entry.isDirectory()){
                    if(!saveFile.exists()) {
                        boolean isMkDir = saveFile.mkdirs();
                        L.d(TAG, "pluginUnzip mkdirs " + saveFile.getName() + " is " + isMkDir);
                    }
                    continue;
                }

                // An existing file is truncated. Streams are closed after each entry, and the
                // finally block covers a failure in the middle of an entry.
                outputStream = new FileOutputStream(saveFile);
                inputStream = new BufferedInputStream(zipFile.getInputStream(entry));

                int read;
                while (( read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                CloseableUtils.close(inputStream, outputStream);
            }

            // Reached only when every entry succeeded. The archive is removed and the plugin
            // recorded in PluginsCache before success is set.
            File pluginZipFile = new File(filePath);
            boolean isDelete = pluginZipFile.delete();
            L.d(TAG, "installPlugin: plugin zip file delete is " + (isDelete ? "success" : "failed"));

            // save plugin config in native cache
            PluginsCache.newCache().installPlugin(context, plugin);

            result.success = true;
        } catch (IOException e) {
            L.e(TAG, "installPlugin exception: " + e);
            e.printStackTrace();
            result.success = false;
            result.errMsg = e.toString();
        } finally {
            CloseableUtils.close(zipFile, inputStream, outputStream);
        }
        return result;
    }

    /**
     * Creates the folder on each call if it is missing, and the mkdirs result is only logged.
     */
    public static File pluginDir(Context context) {
        File pluginDir = new File(context.getFilesDir(), PLUGIN_DIR);
        if(!pluginDir.exists()) {
            boolean isMkDirs = pluginDir.mkdirs();
            L.d(TAG, "pluginDir mkdirs is " + (isMkDirs ? "success": "failed"));
        }
        return pluginDir;
    }

    public static String pluginPath(Context context, Plugin plugin) {
        return pluginPath(context, plugin.getId());
    }

    /**
     * Returns the path of the plugin's own folder, <filesDir>/Wave/plugins/<id>; that folder
     * itself is not created.
     */
    public static String pluginPath(Context context, String pluginId) {
        return new File(pluginDir(context), pluginId).getAbsolutePath();
    }

    /**
     * Only the number is logged. The number and the name pass to PluginJsHelper.jsInitP2PCall, and
     * only plugins whose cached event list contains onInitP2PCall receive the script.
     */
    public static void pluginP2PCall(String number, String name) {
        L.d(TAG, "pluginP2PCall number: %s", number);

        Map<String, PluginWebView> backgroundRunningCache = PluginsCache.newCache().getPluginBackgroundRunningCache();
        for(Map.Entry<String, PluginWebView> entry : backgroundRunningCache.entrySet()) {
            String key = entry.getKey();

            List<String> config = PluginsCache.newCache().getPluginEvents(key);
            L.d(TAG, "pluginP2PCall config: %s", config);
            if(config.contains("onInitP2PCall")) {
                entry.getValue().invokeJavascriptMethod(PluginJsHelper.jsInitP2PCall(number, name));
            }
        }
    }

    /**
     * Same scan as pluginP2PCall, keyed on the onRecvP2PIncomingCall entry instead.
     */
    public static void receiveP2PIncomingCall(String number, String name) {
        Map<String, PluginWebView> backgroundRunningCache = PluginsCache.newCache().getPluginBackgroundRunningCache();
        for(Map.Entry<String, PluginWebView> entry : backgroundRunningCache.entrySet()) {
            String key = entry.getKey();

            List<String> config = PluginsCache.newCache().getPluginEvents(key);
            L.d(TAG, "receiveP2PIncomingCall config: %s", config);
            if(config.contains("onRecvP2PIncomingCall")) {
                entry.getValue().invokeJavascriptMethod(PluginJsHelper.jsReceiveP2PIncomingCall(number, name));
            }
        }
    }
}
