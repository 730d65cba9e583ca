/*
 * Tests the plugin-applications feature under Robolectric. Each test prepares a plugin folder with
 * a manifest.json by hand and parses store JSON into Plugins. The first test loads the store list
 * into PluginsCache and opens the applications list from the me screen. It then launches the
 * plugin and checks its permission config and which events are kept. The second test builds
 * PluginApplicationActivity directly with the plugin as an extra and inspects the WebView it
 * loads.
 */
package com.cynonex.wave.ucm.ui.setting.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.setting.MeFragment;
import com.cynonex.wave.ucm.ui.setting.SettingsTestSupport;
import com.cynonex.wave.ucm.ui.setting.plugins.bean.Plugin;
import com.cynonex.wave.ucm.ui.setting.plugins.bean.Plugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PluginApplicationsFragmentTest {

    /**
     * Serves both as the folder name under the plugin directory and as the id in the store JSON,
     * so the two refer to one plugin.
     */
    private static final String ID = "notes-plugin";

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * An installed call plugin lists on the me screen's applications; its button opens it, and it
     * is granted the call events that plugin_auth.json lists for "call", no others.
     */
    @Test
    public void installedPluginListsOpensAndGetsItsPermissionsEvents() throws Exception {
        // As an earlier download left it unzipped, and as the plugin store (an outside host) lists it.
        File dir = new File(PluginHelper.pluginDir(RuntimeEnvironment.getApplication()), ID);
        dir.mkdirs();
        // The manifest asks for the call permission only, at the same version 1.0.0 as the store
        // entry.
        Files.write(new File(dir, "manifest.json").toPath(),
                "{\"version\":\"1.0.0\",\"permissions\":[\"call\"],\"plugin_type\":\"normal\"}"
                        .getBytes(StandardCharsets.UTF_8));
        Plugins store = IMJSONHelper.parseGson("{\"errorCode\":0,\"data\":[{\"id\":\"" + ID
                + "\",\"name\":\"Notes\",\"version\":\"1.0.0\",\"description\":\"Call notes\"}]}", Plugins.class);
        // Puts the parsed store list into a PluginsCache before the applications screen opens.
        PluginsCache.newCache().updatePluginsCache(store.getData());

        MeFragment me = SettingsTestSupport.openMe(support);
        HomeActivity home = (HomeActivity) me.getActivity();
        me.getView().findViewById(R.id.row_me_application).performClick();
        RecyclerView list = SettingsTestSupport.shown(home, PluginApplicationsFragment.class).getView()
                .findViewById(R.id.recyclerView);
        // Lays the list out so that the holder at position 0 exists.
        SettingsTestSupport.layOut(list);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Notes", ((TextView) row.itemView.findViewById(R.id.tv_plugin_name)).getText().toString());

        // The button on the row starts PluginApplicationActivity with the plugin as a parcelable
        // extra.
        row.itemView.findViewById(R.id.btn_plugin_install).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PluginApplicationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ID, ((Plugin) open.getParcelableExtra("plugin")).getId());

        PluginsCache cache = PluginsCache.newCache();
        // The permission config fills in after the open, and it must come to contain the call
        // event makeP2PAudioCall.
        assertTrue(LoginTestSupport.idleUntil(() -> cache.getPluginPermissionConfig(ID).contains("makeP2PAudioCall"), 30_000));
        // One call event and one chat event are added; only the call event is kept, because the
        // manifest grants call alone.
        cache.addPluginEvent(ID, PluginPermissions.CALL_INIT_P2P_CALL);
        cache.addPluginEvent(ID, PluginPermissions.CHAT_SEND_MESSAGE);
        assertEquals(Collections.singletonList(PluginPermissions.CALL_INIT_P2P_CALL), cache.getPluginEvents(ID));
    }

    /** An opened plugin's page loads from its folder's index.html, without access to other origins from that file. */
    @Test
    public void anOpenedPluginPageLoadsItsFileWithoutUniversalAccess() throws Exception {
        File dir = new File(PluginHelper.pluginDir(RuntimeEnvironment.getApplication()), ID);
        dir.mkdirs();
        Files.write(new File(dir, "manifest.json").toPath(),
                "{\"version\":\"1.0.0\",\"permissions\":[],\"plugin_type\":\"normal\"}".getBytes(StandardCharsets.UTF_8));
        // The plugin is taken straight from the parsed list, this time with no description.
        Plugin plugin = IMJSONHelper.parseGson("{\"errorCode\":0,\"data\":[{\"id\":\"" + ID
                + "\",\"name\":\"Notes\",\"version\":\"1.0.0\"}]}", Plugins.class).getData().get(0);
        PluginApplicationActivity open = Robolectric.buildActivity(PluginApplicationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PluginApplicationActivity.class).putExtra("plugin", plugin)).setup().get();
        // The page is the first child of the fragment's mWebView.
        WebView page = (WebView) open.mPluginApplicationFragment.mWebView.getChildAt(0);
        // The loaded URL is the file URI of index.html inside the plugin folder.
        assertEquals(Uri.fromFile(new File(dir, "index.html")).toString(), shadowOf(page).getLastLoadedUrl());
        // Universal access from file URLs must be off for the plugin page.
        assertFalse(page.getSettings().getAllowUniversalAccessFromFileURLs());
    }
}
