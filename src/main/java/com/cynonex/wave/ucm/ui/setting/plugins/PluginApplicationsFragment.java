/*
 * Lists plugins in a RecyclerView. It first shows the list cached in PluginsCache, then fetches
 * the list through HttpManager, and on success replaces both the shown list and the cache. The
 * fragment is the adapter's child-click and item-click listener: the row button opens, upgrades or
 * installs a plugin, and a row tap asks for confirmation before uninstalling. mPluginList is the
 * one list shared with the adapter, so every update changes it in place and then notifies the
 * adapter.
 */
package com.cynonex.wave.ucm.ui.setting.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemChildClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.setting.plugins.bean.Plugin;
import com.cynonex.wave.ucm.ui.setting.plugins.bean.Plugins;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class PluginApplicationsFragment extends UCMBaseFragment implements OnItemChildClickListener<Plugin>, OnItemClickListener {
    public static final String TAG = "PluginApplicationsFragment";

    Activity mActivity;
    UCMActionBar mActionBar;
    RecyclerView mRecyclerView;
    SmartRefreshLayout mSmartRefreshLayout;

    /**
     * Created in the constructor and never reassigned, so the adapter, which holds this same
     * reference, always sees the current contents.
     */
    List<Plugin> mPluginList;
    PluginAdapter mPluginAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    public PluginApplicationsFragment() {
        mPluginList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plugin_applcations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSpace(view);
        findView(view);
        initView();
        setupRecyclerView();
    }

    private void findView(View view) {
        mActionBar = view.findViewById(R.id.setting_action_bar);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mSmartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
    }

    private void initView() {
        // Refresh and load-more are switched off, so the refresh layout only wraps the list.
        mSmartRefreshLayout.setEnableRefresh(false);     //不开启刷新
        mSmartRefreshLayout.setEnableAutoLoadMore(false);  //不开启自动加载更多
        mSmartRefreshLayout.setEnableLoadMore(false);

        mActionBar.setBrightTheme();
        mActionBar.setDividerVisible(true);
        mActionBar.setTitle("应用中心");
        mActionBar.setLeftOption(R.mipmap.icon_back_black, v -> getActivity().onBackPressed());
    }

    private void setupRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration divider = new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL);
        // The adapter receives mPluginList itself, not a copy.
        mPluginAdapter = new PluginAdapter(getActivity(), mPluginList);
        mPluginAdapter.setOnItemChildClickListener(this);
        mPluginAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mPluginAdapter);
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setLayoutManager(manager);

        // The cached list is shown at once, before the network request. The adapter must already
        // exist here, because notifyAdapterItemChanged calls it.
        notifyAdapterItemChanged(PluginsCache.newCache().getPlugins());
        getPluginList();
    }

    private void getPluginList() {
        HttpManager.instance(mActivity).getWavePluginList(new PluginListCallback() {
            @Override
            public void onRequestSuccess(Object result, int requestId) {
                super.onRequestSuccess(result, requestId);
                Plugins plugins = (Plugins) result;
                // The server data is copied into a new list, and that copy is both shown and
                // stored in the cache.
                List<Plugin> pluginistData = new ArrayList<>(plugins.getData());
                notifyAdapterItemChanged(pluginistData);

                PluginsCache.newCache().updatePluginsCache(pluginistData);
            }

            @Override
            public void onRequestError(String error) {
                super.onRequestError(error);
                // On error the failure is only logged, and the cached list stays on screen.
                L.e(TAG, "onRequestError: %s", error);
            }
        });
    }

    private void notifyAdapterItemChanged(List<Plugin> plugins) {
        // The argument must not be mPluginList itself, because clear would empty it before addAll
        // copies from it.
        mPluginList.clear();
        mPluginList.addAll(plugins);
        // The whole list is reported as changed, so a change in size is laid out as well.
        mPluginAdapter.notifyDataSetChanged();
    }

    @Override
    public void onChildClick(View view, Plugin dataBean, int position) {
        // Only the install button is acted on, and taps on other child views are ignored.
        if (view.getId() == R.id.btn_plugin_install) {
            boolean installed = PluginsCache.newCache().isInstalled(mActivity,dataBean);
            // As the button label: only an installed plugin can be upgraded, and it opens only
            // when no upgrade is available for it.
            boolean pluginUpgrade = installed && PluginsCache.newCache().isPluginUpgrade(dataBean);
            // Worked cases: installed with no upgrade opens the plugin page; installed with an
            // upgrade goes to upgrade; not installed with isNew equal to 1 also goes to upgrade;
            // not installed with any other isNew value goes to install.
            if(!pluginUpgrade && installed){
                //加载已安装插件
                Intent intent = new Intent(mActivity, PluginApplicationActivity.class);
                // The key "plugin" matches what PluginApplicationActivity reads.
                intent.putExtra("plugin", dataBean);
                startActivity(intent);
                return;
            }

            // The upgrade callback only calls super, so the row is not refreshed from here.
            if (pluginUpgrade || dataBean.getIsNew() == 1) {
                PluginHelper.upgrade(mActivity, dataBean, new PluginInstallCallbackImpl() {
                    @Override
                    public void onPluginInstalled(PluginInstallResult pluginResult) {
                        super.onPluginInstalled(pluginResult);
                    }
                });
                return;
            }
            PluginHelper.install(mActivity, dataBean, new PluginInstallCallbackImpl() {
                @Override
                public void onPluginInstalled(PluginInstallResult pluginResult) {
                    super.onPluginInstalled(pluginResult);
                    // The row is found with indexOf on the result's plugin, which compares using
                    // Plugin's equals. Only that row is redrawn, so the button label updates.
                    int index = mPluginList.indexOf(pluginResult.plugin);
                    mPluginAdapter.notifyItemChanged(index);
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // A row tap does not open the plugin; it offers to uninstall it.
        Plugin plugin = mPluginList.get(position);
        new DefaultDialog.Builder(mActivity)
                .setMessage("卸载插件")
                .setSubMessage("是否卸载插件" + plugin.getName())
                .setPositiveClickListener((v, pos) -> PluginHelper.uninstall(mActivity, plugin, new PluginInstallCallbackImpl() {
                    @Override
                    public void onPluginUninstalled(PluginUninstallResult pluginResult) {
                        super.onPluginUninstalled(pluginResult);
                        // As after install, the row is found with indexOf and redrawn, so the
                        // button label reflects the new state.
                        int index = mPluginList.indexOf(pluginResult.plugin);
                        mPluginAdapter.notifyItemChanged(index);
                    }
                }))
                .build().show();
    }
}
