/*
 * Lists meeting rooms for a ListView, audio rooms first and video rooms after them, each group
 * opened by a header label. The caller passes both lists to notifyDataSetChanged, which copies
 * them and redraws. getItem and getView map positions onto the audio list first and the remaining
 * positions onto the video list. Each row shows the room's extension, its group icon and a busy or
 * online status icon.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;

public class ContactsMeetingAdapter extends BaseAdapter {
    private static final String TAG = "MeetingAdapter";
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<UCMContactAccount> mVideos;
    private ArrayList<UCMContactAccount> mAudios;

    public ContactsMeetingAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        mAudios = new ArrayList<>();
        mVideos = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mAudios.size() + mVideos.size();
    }

    @Override
    public UCMContactAccount getItem(int position) {
        // With both lists filled, positions past the audio list shift into the video list, e.g. 2
        // audio and 3 video rooms map position 3 to video index 1. With one list empty, the
        // position indexes the other list directly.
        boolean all = mAudios.size() > 0 && mVideos.size() > 0;
        if (all) {
            return position < mAudios.size() ? mAudios.get(position) : mVideos.get(position - mAudios.size());
        }
        return mAudios.size() > 0 ? mAudios.get(position) : mVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        // A new row is inflated only when there is no recycled view; its views are cached in a
        // holder stored as the view's tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_contact_meeting_child, parent, false);
            childHolder = new ChildHolder();
            childHolder.tvMeetingName = convertView.findViewById(R.id.tv_meeting_name); // 会议名称
            childHolder.tvBusy = convertView.findViewById(R.id.tv_contact_busy); // 忙碌状态
            childHolder.ivMeetingType = convertView.findViewById(R.id.iv_meeting_type); // 会议类型
            childHolder.ivStatus = convertView.findViewById(R.id.iv_status); // 会议忙碌icon
            childHolder.tvGroupName = convertView.findViewById(R.id.tv_group_name); // 分组名称
            childHolder.tvLine = convertView.findViewById(R.id.tv_line);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        // 是否显示语音会议分组
        boolean showTvGroupName = false;
        boolean all = mAudios.size() > 0 && mVideos.size() > 0;
        String meetingName = "";
        String tvGroupName = "";
        UCMContactAccount ucmContactAccount;
        if (all) {
            // Headers sit at position 0 for audio and at the first video position, which equals
            // the audio count.
            showTvGroupName = position == 0 || position == mAudios.size();
            ucmContactAccount = position < mAudios.size() ? mAudios.get(position) : mVideos.get(position - mAudios.size());
            // The video label is chosen only at the first video position; every other row gets the
            // audio label, which is displayed only on header rows.
            String message = position == mAudios.size() ? this.mContext.getString(R.string.contact_meeting_video) : this.mContext.getString(R.string.contact_meeting_audio);
            int intPicture = position < mAudios.size() ? R.mipmap.ic_contacts_details_meeting_audio_list : R.mipmap.ic_contacts_details_meeting_video_list;
            childHolder.ivMeetingType.setImageResource(intPicture);
            childHolder.tvGroupName.setVisibility(showTvGroupName ? View.VISIBLE : View.GONE);
            childHolder.tvGroupName.setText(showTvGroupName ? message : tvGroupName);
        } else if (mAudios.size() > 0) {
            showTvGroupName = position == 0;
            ucmContactAccount = mAudios.get(position);
            childHolder.ivMeetingType.setImageResource(R.mipmap.ic_contacts_details_meeting_audio_list);
            childHolder.tvGroupName.setVisibility(showTvGroupName ? View.VISIBLE : View.GONE);
            childHolder.tvGroupName.setText(showTvGroupName ? this.mContext.getString(R.string.contact_meeting_audio) : tvGroupName);
        } else {
            showTvGroupName = position == 0;
            ucmContactAccount = mVideos.get(position);
            childHolder.ivMeetingType.setImageResource(R.mipmap.ic_contacts_details_meeting_video_list);
            childHolder.tvGroupName.setVisibility(showTvGroupName ? View.VISIBLE : View.GONE);
            childHolder.tvGroupName.setText(showTvGroupName ? this.mContext.getString(R.string.contact_meeting_video) : tvGroupName);
        }
        // A status string equal to "2" selects the busy icon, and any other value selects the
        // online icon.
        boolean isMeetingBusy = "2".equals(ContactHelper.getStatus(ucmContactAccount)); // 是否忙碌


        // -- 是否显示会议line
        boolean isShowLine = all && position == mAudios.size() - 1;
        // -- 设置会议name
        meetingName = ucmContactAccount.getExtension();

        childHolder.tvMeetingName.setText(meetingName);
        // The busy text is always hidden, so the busy state is shown only through the icon.
        childHolder.tvBusy.setVisibility(View.GONE);
        childHolder.ivStatus.setImageResource(isMeetingBusy ? R.mipmap.ic_status_busy : R.mipmap.ic_status_online);
        // When video rows follow, the divider on the last audio row is made INVISIBLE, keeping its
        // space; all other rows show it.
        childHolder.tvLine.setVisibility(isShowLine ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    /**
     * Takes the video list first and the audio list second. The audio parameter shadows the field,
     * hence "this." on both, and the contents are copied so later changes to the passed lists do
     * not reach the adapter.
     */
    public void notifyDataSetChanged(ArrayList<UCMContactAccount> mVideoDatas, ArrayList<UCMContactAccount> mAudios) {
        this.mVideos.clear();
        this.mVideos.addAll(mVideoDatas);
        this.mAudios.clear();
        this.mAudios.addAll(mAudios);
        notifyDataSetChanged();

    }

    private static class ChildHolder {
        TextView tvMeetingName;
        TextView tvBusy;
        ImageView ivMeetingType;
        AvatarStatusView ivStatus;
        TextView tvGroupName;
        View tvLine;
    }
}
