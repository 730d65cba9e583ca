/*
 * Binds a list of conference rooms into rows showing the room name with its extension, a type
 * header at the start of each run of same-type rooms, and a check mark on the room whose extension
 * equals the conference number held by ScheduleParameter. The list is used by reference, so the
 * owner changes it in place and then notifies. Row clicks pass the bound position to the
 * registered OnRoomItemClickListener.
 */
package com.cynonex.wave.ucm.ui.schedule;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.bean.json.AllConferenceExtensionEntity;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wavesdk.R;

import java.util.List;

public class ScheduleMeetingRoomAdapter extends RecyclerView.Adapter<ScheduleMeetingRoomAdapter.MeetingViewHolder> {

    public static final String TAG = "ScheduleMeetingRoomAdapter";

    private Context mContext;
    private LayoutInflater mInflater;
    private OnRoomItemClickListener onRoomItemClickListener;

    private List<AllConferenceExtensionEntity.Conference> conferences;

    public ScheduleMeetingRoomAdapter(Context context, List<AllConferenceExtensionEntity.Conference> conferences) {
        mContext = context;
        this.conferences = conferences;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnRoomItemClickListener(OnRoomItemClickListener listener) {
        this.onRoomItemClickListener = listener;
    }

    @NonNull
    @Override
    public MeetingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MeetingViewHolder(mInflater.inflate(R.layout.item_invite_meeting_room, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MeetingViewHolder holder, final int position) {
        AllConferenceExtensionEntity.Conference conference = conferences.get(position);

        L.i(TAG, "extension: %s", conference.getExtension());

        // A header appears on the first row and wherever the type differs from the row above, so
        // headers group correctly only when the list is ordered by type. Example: types video,
        // video, audio give headers on rows 0 and 2.
        boolean isShowSubTitle = false;
        if (position == 0) {
            isShowSubTitle = true;
        } else {
            if (position > 0) {
                isShowSubTitle = !conference.getType().equals(conferences.get(position - 1).getType());
            }
        }

        boolean isChecked = isChecked(conference);

        // In audio-only mode only the first row gets a header, and getSubTitle then always returns
        // the audio label.
        if (HttpManager.instance(mContext).isOnlyAudio(0)) {
            isShowSubTitle = position == 0;
        }

        String confName = conference.getConf_name();
        // Example: name "Board" with extension 6300 reads "Board (6300)"; a null or empty name
        // leaves just the extension.
        if (!TextUtils.isEmpty(confName)) {
            confName = String.format("%s (%s)", confName, conference.getExtension());
        } else {
            confName = conference.getExtension();
        }

        holder.roomNameTv.setText(confName);
        // A null end drawable clears the slot, so an unchecked row shows no mark even when the
        // recycled view had one.
        holder.roomNameTv.setCompoundDrawablesRelative(null, null, endDrawable(isChecked), null);
        // The listener captures the position at bind time; each rebind replaces it.
        holder.itemView.setOnClickListener(new OnItemClickImpl(position));
        holder.subTitleTv.setVisibility(isShowSubTitle ? View.VISIBLE : View.GONE);
        holder.subTitleTv.setText(getSubTitle(isShowSubTitle, conference));
        // The divider and the header are never both visible on one row.
        holder.line.setVisibility(isShowSubTitle ? View.GONE : View.VISIBLE);
    }

    private String getSubTitle(boolean isShowSubTitle, AllConferenceExtensionEntity.Conference conference) {
        if (HttpManager.instance(mContext).isOnlyAudio(0)) {
            return mContext.getString(R.string.audio_meeting);
        }
        // Any type other than "video", including null, is labelled as an audio meeting.
        String subTitle = "video".equals(conference.getType()) ? mContext.getString(R.string.video_meeting) :
                mContext.getString(R.string.audio_meeting);
        if (!isShowSubTitle) subTitle = "";

        return subTitle;
    }

    private boolean isChecked(AllConferenceExtensionEntity.Conference conference) {
        String conferenceNumber = ScheduleParameter.newInstance().getConferenceNumber();
        // Exact, case-sensitive match of the extension.
        return conferenceNumber.equals(conference.getExtension());
    }

    private Drawable endDrawable(boolean isChecked) {
        if (!isChecked) {
            return null;
        }

        Drawable drawable = ActivityCompat.getDrawable(mContext, R.mipmap.icon_sound_sel);
        if (drawable != null) {
            // setCompoundDrawablesRelative draws with the drawable's own bounds, so they are set
            // to its intrinsic size first; a null drawable leaves the row without an icon.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        return drawable;
    }

    @Override
    public int getItemCount() {
        return conferences.size();
    }

    static class MeetingViewHolder extends RecyclerView.ViewHolder {

        TextView subTitleTv;
        TextView roomNameTv;
        View line;

        public MeetingViewHolder(@NonNull View itemView) {
            super(itemView);
            subTitleTv = itemView.findViewById(R.id.tv_sub_title);
            roomNameTv = itemView.findViewById(R.id.tv_name);
            line = itemView.findViewById(R.id.v_line);
        }
    }

    private class OnItemClickImpl implements View.OnClickListener {

        int position;

        public OnItemClickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onRoomItemClickListener != null) {
                onRoomItemClickListener.onRoomItemClick(position);
            }
        }
    }
}
