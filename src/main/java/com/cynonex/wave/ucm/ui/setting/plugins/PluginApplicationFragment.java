/*
 * Shows one plugin in a PluginWebView added to a FrameLayout, with the action bar title following
 * the page title. The plugin arrives through the arguments set by newInstance. A plugin that
 * PluginsCache marks as background reuses the web view held in the cache, or creates one and
 * registers it there; it is not loaded here. On view destruction, a background plugin's view is
 * only detached so it stays alive, and any other view is destroyed.
 */
package com.cynonex.wave.ucm.ui.setting.plugins;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.setting.plugins.bean.Plugin;
import com.cynonex.wave.ucm.ui.setting.plugins.view.PluginWebClient;
import com.cynonex.wave.ucm.ui.setting.plugins.view.PluginWebView;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;

public class PluginApplicationFragment extends UCMBaseFragment {
    public static final String TAG = "PluginApplicationFragment";

    Activity mActivity;
    UCMActionBar mActionBar;
    PluginWebView mWebView;
    FrameLayout mContainer;

    Plugin mPlugin;

    boolean isBackgroundPlugin;

    /**
     * The argument key "plugin" is read back in initData.
     */
    public static PluginApplicationFragment newInstance(Plugin plugin) {
        PluginApplicationFragment pluginApplicationFragment = new PluginApplicationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("plugin", plugin);
        pluginApplicationFragment.setArguments(bundle);
        return pluginApplicationFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plugin_applcation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSpace(view);
        findView(view);
        // setSpace and findView must run before initData, because initData uses mActionBar and
        // mContainer.
        initData();
    }

    private void findView(View view) {
        mActionBar = view.findViewById(R.id.setting_action_bar);
        mContainer = view.findViewById(R.id.container);
    }

    private void initData() {
        Bundle arguments = getArguments();
        if(arguments != null) {
            mPlugin = (Plugin) arguments.getParcelable("plugin");
        }
        if(mPlugin == null) {
            getActivity().onBackPressed();
        }
        mActionBar.setTitle(mPlugin.getName());
        mActionBar.setBrightTheme();
        mActionBar.setDividerVisible(true);
        mActionBar.setLeftOption(R.mipmap.icon_back_black, v -> getActivity().onBackPressed());

        // This is decided once and then read by loadPlugin to choose whether to load the page.
        isBackgroundPlugin = PluginsCache.newCache().isBackgroundPlugin(mActivity, mPlugin);

        if(isBackgroundPlugin) {
            // Reuse the web view of an already running background plugin
            mWebView = PluginsCache.newCache().getBackgroundRunningPluginView(mPlugin.getId());
            if(mWebView == null) {
                // This view outlives the fragment in the cache, so it is built on the application
                // context rather than on the activity.
                mWebView = new PluginWebView(mActivity.getApplicationContext());
                PluginsCache.newCache().runBackgroundPlugin(mPlugin.getId(), mWebView);
            }
        } else {
            // A non-background view lives only as long as this fragment, so it can use the
            // activity context.
            mWebView = new PluginWebView(mActivity);
        }

        loadPlugin();
    }

    private void loadPlugin() {
        // The client drives this fragment's action bar. It is removed in onDestroyView so that a
        // reused background view stops calling into a fragment that is gone.
        mWebView.registerPluginWebClient(new PluginWebClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mActionBar.setTitle(title);
            }
        });

        // A background view is shown with whatever page it already holds, and only other plugins
        // are loaded here.
        if(isBackgroundPlugin) {
            L.d(TAG, "loadPlugin: background plugin");
        } else {
            mWebView.loadPlugin(mPlugin);
        }

        // A view can have only one parent, so a reused background view must have been removed from
        // its earlier container, which onDestroyView does.
        mContainer.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns true when the web history took the back press, and false when the caller should
     * handle it.
     */
    public boolean onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The client is unregistered first, before the view is detached or destroyed.
        mWebView.unregisterPluginWebClient();

        // This asks the cache again rather than reading isBackgroundPlugin, so the decision
        // reflects the cache state at destruction time.
        if(PluginsCache.newCache().isBackgroundPlugin(mActivity, mPlugin)) {
            mContainer.removeView(mWebView);
        } else {
            mWebView.destroy();
        }
    }
}
