/*
 * Feeds a list widget with one row per sound channel entry, showing an icon, a title and a mark on
 * the selected entry. The adapter keeps its own list of entries. setupDataList replaces the whole
 * list, and onBluetoothDisconnected removes only the first BLUETOOTH entry. Each change calls
 * notifyDataSetChanged so the rows are redrawn from the new contents.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.wave.ucm.bean.SoundChannelData;
import com.cynonex.wave.ucm.enums.SoundChannelType;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 麦克风输入输出设备列表适配器
 */
public class SoundChannelAdapter extends BaseAdapter {
    public static final String TAG = "SoundChannelAdapter";
    /**
     * The adapter owns this list: the caller's entries are copied in with addAll, so later changes
     * to the caller's list are not seen until setupDataList is called again.
     */
    private final List<SoundChannelData> mDataList = new ArrayList<>();
    private final Context mContext;

    public SoundChannelAdapter(Context context, List<SoundChannelData> list) {
        mContext = context;

        mDataList.clear();
        mDataList.addAll(list);

        notifyDataSetChanged();
    }

    public void setupDataList(List<SoundChannelData> list) {
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public void onBluetoothDisconnected() {
        if (mDataList.isEmpty()) return;
        // index counts the entries before the first BLUETOOTH one. With types X, BLUETOOTH, Y the
        // loop stops at 1; with no BLUETOOTH entry it ends equal to the list size.
        int index = 0;
        for (SoundChannelData data : mDataList) {
            if (data.getType() != SoundChannelType.BLUETOOTH) {
                index++;
            } else {
                break;
            }
        }

        // No BLUETOOTH entry was found, so nothing is removed and no redraw is requested.
        if (index >= mDataList.size()) return;
        mDataList.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public SoundChannelData getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable when entries are added or removed.
        return i;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup groupView) {
        if (convertView == null) {
            // Inflating with a null parent means layout params declared on the item's root are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ucm_sound_item, null);
        }
        SoundChannelData data = mDataList.get(index);

        ImageView channelIconView = convertView.findViewById(R.id.channel_icon);
        ImageView channelSelectView = convertView.findViewById(R.id.channel_select);
        TextView channelNameView = convertView.findViewById(R.id.channel_name);

        channelIconView.setImageResource(data.getIconRes());
        int res = data.getTitleRes();
        // A title resource id above zero takes precedence; otherwise the plain title strings are
        // shown.
        if (res > 0) channelNameView.setText(res);
        else channelNameView.setText(data.getTitleStrings());

        if (data.isSelected()) {
            channelSelectView.setImageResource(R.drawable.icon_sound_sel);
        } else {
            // Recycled rows may still carry the mark from an earlier selected entry, so it must be
            // cleared here.
            channelSelectView.setImageBitmap(null);
        }
        return convertView;
    }
}
