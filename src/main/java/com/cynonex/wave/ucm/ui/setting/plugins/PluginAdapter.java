/*
 * Binds a list of Plugin entries to RecyclerView rows, filling name, version, description, a
 * Glide-loaded icon and an action button whose label comes from the install and upgrade state in
 * PluginsCache. The list is kept as the reference passed to the constructor, so the owner changes
 * it in place and then calls the notify methods. Row taps and button taps go to listeners set
 * through the setters; each listener is optional, and a tap with no listener set does nothing.
 */
package com.cynonex.wave.ucm.ui.setting.plugins;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemChildClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemLongClickListener;
import com.cynonex.wave.ucm.ui.setting.plugins.bean.Plugin;
import com.cynonex.wavesdk.R;

import java.util.List;

public class PluginAdapter extends RecyclerView.Adapter<PluginAdapter.PluginViewHolder> {

    /**
     * The list handed in by the owner. Every bind and count reads it, so any change to it must be
     * followed by a notify call.
     */
    List<Plugin> plugins;
    LayoutInflater mInflater;

    OnItemClickListener onItemClickListener;
    OnItemChildClickListener<Plugin> onItemChildClickListener;
    OnItemLongClickListener onItemLongClickListener;

    Context mContext;

    /**
     * The inflater is derived once from the context and reused for every row.
     */
    public PluginAdapter(Context context, List<Plugin> pluginList) {
        mContext = context;
        plugins = pluginList;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener<Plugin> onItemChildClickListener) {
        this.onItemChildClickListener = onItemChildClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public PluginViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PluginViewHolder(mInflater.inflate(R.layout.item_plugin_application, parent, false));
    }

    @Override
    public void onBindViewHolder(PluginViewHolder holder, int position) {
        // The position is always below plugins.size(), since getItemCount reports that size.
        final Plugin plugin = plugins.get(position);
        holder.pluginNameTv.setText(plugin.getName());
        holder.pluginVersionTv.setText(plugin.getVersion());
        holder.pluginDescTv.setText(plugin.getDescription());

        // Glide's into replaces any earlier load still pending on this recycled ImageView, so a
        // row never keeps a previous plugin's icon request.
        Glide.with(mContext).load(plugin.getIcon()).into(holder.pluginIconIv);
        holder.pluginInstallBtn.setText(installButtonText(plugin));
        // Fresh listeners are made on every bind because holders are recycled, and each listener
        // must carry the position it was bound with.
        holder.pluginInstallBtn.setOnClickListener(new InstallPluginClickListener(position));

        holder.itemView.setOnClickListener(new OnItemClickListenerImpl(position));
    }

    /**
     * The label is chosen in this order: not installed gives the install label, installed with an
     * upgrade gives the update label, and anything else gives the open label. For example, an
     * installed plugin for which isPluginUpgrade returns true shows the update label, while an
     * uninstalled one shows the install label whatever the upgrade check says.
     */
    private String installButtonText(Plugin plugin) {
        boolean isInstalled = PluginsCache.newCache().isInstalled(mContext, plugin);
        boolean canUpgrade = PluginsCache.newCache().isPluginUpgrade(plugin);
        if(!isInstalled) return "安装";
        if (canUpgrade) return "更新";
        return "打开";
    }

    @Override
    public int getItemCount() {
        return plugins.size();
    }

    /**
     * Looks up the row's views once, so binding does not search the view tree again.
     */
    public static class PluginViewHolder extends RecyclerView.ViewHolder {
        ImageView pluginIconIv;
        TextView pluginNameTv;
        TextView pluginVersionTv;
        TextView pluginInstallBtn;
        TextView pluginDescTv;

        public PluginViewHolder(View itemView) {
            super(itemView);
            pluginIconIv = itemView.findViewById(R.id.iv_plugin_icon);
            pluginNameTv = itemView.findViewById(R.id.tv_plugin_name);
            pluginVersionTv = itemView.findViewById(R.id.tv_plugin_version);
            pluginInstallBtn = itemView.findViewById(R.id.btn_plugin_install);
            pluginDescTv = itemView.findViewById(R.id.tv_plugin_desc);
        }
    }

    /**
     * Sends the tapped view, the plugin read from the list at tap time, and the bound position.
     * The receiver checks the view id to see which child was tapped.
     */
    class InstallPluginClickListener implements View.OnClickListener {
        int position;

        public InstallPluginClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onItemChildClickListener != null) {
                onItemChildClickListener.onChildClick(v, plugins.get(position), position);
            }
        }
    }

    /**
     * A row tap forwards only the view and position, and the receiver looks up the plugin itself.
     */
    class OnItemClickListenerImpl implements View.OnClickListener {
        int position;

        public OnItemClickListenerImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
            }
        }
    }
}
