/*
 * Binds a list of RegisterDeviceInfoEntity rows, each showing a device type icon, device info
 * text, IP and time. The current client's session name is read once at construction and compared
 * with each row's session name. A matching row gets the local badge. Any other row with a
 * non-empty session name shows a logout area, but only when logout is supported. Clicks on that
 * area reach the OnItemClickListener as a position, and the host resolves the entity through
 * getItem. setData replaces all rows.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.bean.json.RegisterDeviceInfoEntity;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class LoginDeviceAdapter extends RecyclerView.Adapter {

    /**
     * Session name of this client, read once from preferences; any row with an equal session name
     * is treated as the local device.
     */
    private final String mSessionName;
    private final List<RegisterDeviceInfoEntity> mList;
    private final Activity mContext;
    /**
     * Evaluated once at construction, so the adapter keeps the value it had at that moment.
     */
    private final boolean supportLogout;
    private OnItemClickListener mOnItemClickListener;

    public LoginDeviceAdapter(Activity context) {
        this.mContext = context;
        this.mList = new ArrayList<>();
        this.mSessionName = SharePreferenceUtil.getUCMSessionName(mContext);
        this.supportLogout = WavePrivilegeHelper.supportLogout(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.login_device_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position must be within mList, because the entity is read before the holder type is
        // checked.
        RegisterDeviceInfoEntity info = mList.get(position);

        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;

            itemHolder.mDeviceType.setImageResource(getDeviceTypeResId(info.getDevice_type()));

            itemHolder.mUserAgent.setText(info.getDevice_info());
            itemHolder.mIP.setText(info.getIp());
            itemHolder.mTime.setText(info.getTimeResult(mContext));

            boolean hasSessionName = !TextUtils.isEmpty(info.getSession_name());
            // Example: with mSessionName "abc" and supportLogout true, a row with session "xyz"
            // shows logout and no badge. A row with "abc" hides logout and shows the local badge.
            // A row with an empty session shows neither.
            boolean display = supportLogout && hasSessionName && !info.getSession_name().equals(mSessionName);
            itemHolder.mLayoutLogout.setVisibility(display ? View.VISIBLE : View.GONE);
            boolean isLocal = hasSessionName && info.getSession_name().equals(mSessionName);
            itemHolder.mLocal.setVisibility(isLocal ? View.VISIBLE : View.GONE);

            // The listener captures the position at bind time. setData and notifyItemRemoved
            // rebind every row through notifyDataSetChanged, which keeps the captured positions
            // current.
            itemHolder.mLayoutLogout.setOnClickListener(new OnItemClickImpl(position));
        }
    }

    /**
     * A null type throws NullPointerException from the string switch, and any unrecognized value
     * maps to the "other" icon.
     */
    private int getDeviceTypeResId(String type) {
        switch (type) {
            case "web":
                return R.mipmap.device_web;
            case "plugin":
                return R.mipmap.device_plugin;
            case "app":
                return R.mipmap.device_app;
            case "pc":
                return R.mipmap.device_pc;
            case "other":
            default:
                return R.mipmap.device_other;
        }
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * alter the rows. A null argument throws at addAll.
     */
    public void setData(List<RegisterDeviceInfoEntity> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public RegisterDeviceInfoEntity getItem(int position) {
        return mList.get(position);
    }

    /**
     * Removes the first entry equal to the given entity, then refreshes every row; if the entity
     * is absent, the list is unchanged but the refresh still happens.
     */
    public void notifyItemRemoved(RegisterDeviceInfoEntity entity) {
        mList.remove(entity);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Click handler for one row's logout area, bound to the row position it was created with.
     */
    class OnItemClickImpl implements View.OnClickListener {
        int position;

        public OnItemClickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            RegisterDeviceInfoEntity item = getItem(position);
            // Repeats the session-name check, so the local device's row never reaches the listener
            // even if its hidden logout area receives a click.
            if (TextUtils.isEmpty(item.getSession_name()) || !item.getSession_name().equals(mSessionName)) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        }
    }

    /**
     * Caches the row's view lookups so binding does not repeat findViewById.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView mDeviceType;
        public TextView mUserAgent;
        public TextView mIP;
        public TextView mTime;
        public View mLayoutLogout;
        public TextView mLocal;

        public ItemHolder(View itemView) {
            super(itemView);

            mDeviceType = itemView.findViewById(R.id.item_login_device_type);
            mUserAgent = itemView.findViewById(R.id.item_login_device_user_agent);
            mIP = itemView.findViewById(R.id.item_login_device_ip);
            mTime = itemView.findViewById(R.id.item_login_device_time);
            mLayoutLogout = itemView.findViewById(R.id.item_login_device_layout_logout);
            mLocal = itemView.findViewById(R.id.item_login_device_bt_local);
        }
    }

}
