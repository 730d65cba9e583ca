/*
 * Lists phone call lines, one row per line, with the caller name as title and the number as
 * subtitle. setDataList replaces the adapter's own rows, orders them newest connection first and
 * asks the list to redraw. getView then binds rows by position from that ordered list.
 */
package com.cynonex.wave.ucm.ui.contact.callline;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class CallLineAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<CallLineData> mDataList = new ArrayList<>();
    private static final String TAG = "CallLineAdapter";

    public CallLineAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the current rows rather than adding to them. The passed list is only read, so
     * adding to or removing from it later does not change the rows.
     */
    public void setDataList(List<CallLineData> dataList) {
        mDataList.clear();
        mDataList.addAll(dataList);
        // Negating Long.compare reverses the order, so the largest connecting timestamp comes
        // first: 100, 300, 200 become 300, 200, 100.
        mDataList.sort((o1, o2) -> -Long.compare(o1.getConnectingTimestamp(), o2.getConnectingTimestamp()));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public CallLineData getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // With no recycled row, a new one is inflated and its child views are looked up once. They
        // are cached in a ViewHolder kept as the view's tag, and reused rows read that tag back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_call_line, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivAvatar = convertView.findViewById(R.id.iv_avatar);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
            viewHolder.tvSubTitle = convertView.findViewById(R.id.tv_sub_title);
            viewHolder.itemView = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CallLineData data = getItem(position);
        viewHolder.tvTitle.setText(data.getName());
        viewHolder.tvSubTitle.setText(data.getNumber());
        // A non-clickable, non-focusable row view takes no touches itself, so taps reach the
        // ListView's item click listener.
        viewHolder.itemView.setClickable(false);
        viewHolder.itemView.setFocusable(false);
        viewHolder.itemView.setEnabled(false);

        return convertView;
    }

    // Format: extension(department|job)
    public String extension(UCMContactAccount account) {
        // A null account gives "". Otherwise the extension is followed by department and job:
        // "1001" with "Sales" and "Lead" gives "1001(Sales|Lead)", with only "Sales" gives
        // "1001(Sales)", and with neither gives "1001".
        if (account == null) return "";
        String ext = account.getDisplayExtension(IMContactCache.instance().getLocalDeviceId());
        String deptName = ContactCache.newCache().getDepartment(account.getDeptId()).getName();
        String job = account.getJob();
        if (!TextUtils.isEmpty(deptName) || !TextUtils.isEmpty(job)) {
            ext += "(";
        }
        ext += deptName;
        if (!TextUtils.isEmpty(deptName) && !TextUtils.isEmpty(job)) {
            ext += "|";
        }
        ext += job;

        if (!TextUtils.isEmpty(deptName) || !TextUtils.isEmpty(job)) {
            ext += ")";
        }
        return ext;
    }

    static class ViewHolder {
        ImageView ivAvatar;
        TextView tvTitle;
        TextView tvSubTitle;
        View itemView;
    }
}
