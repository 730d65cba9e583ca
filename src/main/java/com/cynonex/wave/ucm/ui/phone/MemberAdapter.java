/*
 * Backs a list of meeting members, drawing one row per User with avatar, name, role labels,
 * camera, microphone or speaking state, a chat arrow and a raised-hand marker. One
 * notifyDataSetChanged overload replaces the member list, the host flag and the raised-hand count,
 * and the other replaces the set of speaking entities; both then redraw. getView reuses rows
 * through a ViewHolder and treats the first handUpSize entries of the list as the raised-hand
 * group. Above that group it draws a counter header, and at the first entry after it a blank
 * divider.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.bean.xml.Endpoint;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.phone.sfu2.VideoModel2;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends BaseAdapter {
    private static final String TAG = "MemberAdapter";
    /**
     * Filled only by copying the list passed to notifyDataSetChanged, and read by position in
     * getItem and getView.
     */
    private final List<User> mList = new ArrayList<>();

    private final Context mContext;
    private final LineObj mCurrentLine;
    /**
     * Channel id of the current line; each row compares its endpoint entity with it to find the
     * local user.
     */
    private final String mMineSip;
    private boolean isMeHost = true;
    /**
     * Entities that currently have sound, matched against User.getEntity in getView.
     */
    private final List<String> mTalkingList = new ArrayList<>();
    /**
     * Number of raised-hand members at the head of mList; zero hides both headers.
     */
    private int mHandUpMemberSize;

    public MemberAdapter(Context context, int line) {
        mContext = context;
        mCurrentLine = LineStatusBase.instance().getLineObj(line);
        mMineSip = mCurrentLine.getChannelId();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    //有声音
    public void notifyDataSetChanged(List<String> entities) {
        // Replaces rather than merges, so an entity missing from the new list stops showing the
        // speaking icon.
        mTalkingList.clear();
        mTalkingList.addAll(entities);
        super.notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void notifyDataSetChanged(boolean isMeHost, List<User> list, int handUpSize) {
        this.isMeHost = isMeHost;
        mList.clear();
        mList.addAll(list);
        mHandUpMemberSize = handUpSize;
        super.notifyDataSetChanged();
    }

    public boolean isMeHost() {
        return isMeHost;
    }

    /**
     * Returns the backing list itself, so changes made through it reach the rows without any
     * notify call.
     */
    public List<User> getUsers() {
        return mList;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a member when the list is reordered.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent; the holder is kept in the view's tag so recycled rows skip
            // the findViewById calls.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ucm_member_item, null);
            holder = new ViewHolder();
            holder.mIdentityImageView = convertView.findViewById(R.id.member_item_iv_identity);
            holder.mNameTextView = convertView.findViewById(R.id.member_item_tv_name);
            holder.mIdentityTextView = convertView.findViewById(R.id.member_item_tv_identity);
            holder.mCameraImageView = convertView.findViewById(R.id.member_item_iv_camera);
            holder.mMuteImageView = convertView.findViewById(R.id.member_item_iv_mute);
            holder.mArrowView = convertView.findViewById(R.id.member_item_iv_arrow);
            holder.mVideoHDView = convertView.findViewById(R.id.member_item_iv_video_hd);
            holder.mFilter = convertView.findViewById(R.id.tv_fliter);
            holder.mHandImageView = convertView.findViewById(R.id.member_item_iv_hand);
            holder.mPutDownAllHand = convertView.findViewById(R.id.tv_put_down_all_hand);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every branch sets the header views, because a recycled row may still show a header from
        // earlier. With handUpSize 3, row 0 shows the counter header, row 3 shows the blank
        // divider, and rows 1, 2 and 4 onward hide both.
        if (mHandUpMemberSize > 0) {
            if (position == 0) {
                holder.mFilter.setVisibility(View.VISIBLE);
                holder.mPutDownAllHand.setVisibility(isMeHost ? View.VISIBLE : View.GONE);
                // The listener is set again on each bind and lowers every hand on the current
                // line.
                holder.mPutDownAllHand.setOnClickListener((v) -> VideoModel2.handDownAll(mCurrentLine));
                // The header shows the raised-hand count next to the small hand icon, with the
                // padding that row 0 alone uses.
                holder.mFilter.setText(String.valueOf(mHandUpMemberSize));
                Drawable drawable = ActivityCompat.getDrawable(mContext, R.mipmap.emoji_hand_up_small);
                holder.mFilter.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                int margin5 = mContext.getResources().getDimensionPixelSize(R.dimen.margin_5);
                int margin16 = mContext.getResources().getDimensionPixelSize(R.dimen.margin_16);
                holder.mFilter.setPaddingRelative(margin16, margin5, 0, margin5);
            } else if (position == mHandUpMemberSize) {
                holder.mFilter.setVisibility(View.VISIBLE);
                holder.mPutDownAllHand.setVisibility(View.GONE);
                // Clears the text, icon and padding that row 0 may have left on this recycled
                // view.
                holder.mFilter.setText("");
                holder.mFilter.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.mFilter.setPaddingRelative(0, 0, 0, 0);
            } else {
                holder.mFilter.setVisibility(View.GONE);
                holder.mPutDownAllHand.setVisibility(View.GONE);
            }
        } else {
            holder.mFilter.setVisibility(View.GONE);
            holder.mPutDownAllHand.setVisibility(View.GONE);
        }

        User user = mList.get(position);
        UCMLog.d(TAG, "user: " + user.toString());
        Endpoint endpoint = user.getEndpoint();
        // IPC endpoints get a fixed background image, and all other users get a text avatar built
        // from the user.
        boolean isIPC = "ipc".equals(endpoint.getType());
        if (isIPC) {
            holder.mIdentityImageView.setBackgroundResource(R.mipmap.user_ipc);
        } else {
            holder.mIdentityImageView.setTextAvatar(MeetingHelper.config(mContext, user));
        }

        String entity = endpoint.getEntity();
        boolean isMine = entity.equals(mMineSip);
        // The admin role is what getIdentity shows as the host label.
        boolean admin = user.getRoles().getEntries().contains("admin");
        boolean isConference = user.getRoles().getEntries().contains("conference");
        boolean sharingStatus = endpoint.isSharingStatus();
        boolean isFocusVideo = user.isFocusVideo();
        boolean isHandUp = user.isHandUp();

        //设置名称
        if (isConference) {
            String entityConference = user.getEntity();
            // Conference members get the part of their entity before the first dash, so entity
            // "6001-x" with display text "Room" reads "Room(6001)".
            if (!TextUtils.isEmpty(entityConference) && entityConference.contains("-")) {
                holder.mNameTextView.setText(user.getDisplayText() + "(" + entityConference.split("-")[0] + ")");
            } else {
                holder.mNameTextView.setText(user.getDisplayText());
            }
        } else {
            String memberDisplayName = ContactHelper.getMemberDisplayName(user);
            // The local user shows as the "me" string followed by the display name in brackets.
            holder.mNameTextView.setText(isMine ? mContext.getString(R.string.me) + "(" + memberDisplayName + ")" : memberDisplayName);
        }

        String identity = getIdentity(admin, sharingStatus, isFocusVideo, isIPC);
        boolean identityIsEmpty = TextUtils.isEmpty(identity);
        // getIdentity returns null when no label applies, which hides the identity view.
        holder.mIdentityTextView.setVisibility(TextUtils.isEmpty(identity) ? View.GONE : View.VISIBLE);
        holder.mIdentityTextView.setText(identityIsEmpty ? "" : identity);
        boolean isVideo = "video".equals(endpoint.getMediaState().getMediaType());
        // INVISIBLE rather than GONE keeps the icon's space, so the columns stay aligned.
        holder.mCameraImageView.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);

        // The icons take precedence in this order: a muted speaker picks a combined icon by mic
        // state, then a muted mic, then the speaking check.
        boolean isSpeakerMute = endpoint.isMuted();
        // The local user's mic state comes from the line's own mute flag rather than the endpoint.
        boolean isMicMute = isMine ? mCurrentLine.mIsMute : endpoint.isMicMuted();
        if (isSpeakerMute) {
            holder.mMuteImageView.setImageResource(isMicMute ? R.mipmap.icon_mute_muted : R.mipmap.icon_unmute_muted);
        } else {
            if (isMicMute) {
                holder.mMuteImageView.setImageResource(R.mipmap.icon_mic_mute);
            } else {
                // Speaking is looked up by the user's entity, not by the endpoint entity used for
                // isMine.
                boolean hasTalk = mTalkingList.contains(mList.get(position).getEntity());
                L.d(TAG, "has talk %b", hasTalk);
                if (hasTalk) {
                    holder.mMuteImageView.setImageResource(R.mipmap.pop_icon_speaking);
                } else {
                    holder.mMuteImageView.setImageResource(R.mipmap.icon_mic);
                }
            }
        }

        // A host sees the arrow on every row. Others see it only on their own row, or when chat is
        // enabled for the account and the extension is in the cached account map, and in both
        // cases only for users that are not GXV.
        if (isMeHost) {
            holder.mArrowView.setVisibility(View.VISIBLE);
        } else {
            boolean canChat = isMine || (WavePrivilegeHelper.enableChat(mCurrentLine.mAccount)
                    && ContactCache.newCache().getUcmAccountMap().containsKey(user.getExtension()));
            holder.mArrowView.setVisibility(canChat && !Common.isUserGXV(user) ? View.VISIBLE : View.INVISIBLE);
        }
        holder.mHandImageView.setVisibility(isHandUp ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Joins the labels that apply in the fixed order host, presenter, focus video, IPC, using
     * commas with no spaces. A host on an IPC endpoint gives the host string followed by ",IPC".
     * It returns null, not an empty string, when no label applies.
     */
    private String getIdentity(boolean isHost, boolean isPresenter, boolean isFocusVideo, boolean isOpenIpc) {
        List<String> identities = new ArrayList<>();
        if (isHost) {
            identities.add(mContext.getString(R.string.host));
        }
        if (isPresenter) {
            identities.add(mContext.getString(R.string.presenter));
        }
        if (isFocusVideo) {
            identities.add(mContext.getString(R.string.user_focus_video));
        }
        if (isOpenIpc) {
            identities.add("IPC");
        }

        if (!identities.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < identities.size(); index++) {
                // Every label but the last gets a trailing comma, so the result never ends with a
                // separator.
                builder.append(index == identities.size() - 1 ? identities.get(index) : identities.get(index) + ",");
            }
            return builder.toString();
        } else {
            return null;
        }
    }

    /**
     * Holds the child views found once at inflation, so each recycled row can be rebound without
     * new lookups.
     */
    private static class ViewHolder {
        public AvatarView mIdentityImageView;
        public TextView mNameTextView;
        //身份
        public TextView mIdentityTextView;
        //相机是否开启
        public ImageView mCameraImageView;
        //麦克风是否开启
        public ImageView mMuteImageView;
        //箭头
        public View mArrowView;
        //是否支持高清视频
        public ImageView mVideoHDView;
        //分割
        public TextView mFilter;
        //有人举手标识
        public ImageView mHandImageView;
        //全部降下
        public TextView mPutDownAllHand;
    }
}
