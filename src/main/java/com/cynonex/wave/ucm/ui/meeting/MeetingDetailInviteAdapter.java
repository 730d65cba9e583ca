/*
 * Builds the invitee list for a meeting detail screen and binds one row per member. The
 * constructor reorders members so that those whose extension appears in the number list come
 * first, each stamped with its join time, followed by the unmatched rest. getView then formats the
 * join time, picks the name and number to show from the member's location, its own name fields and
 * any matching contact account, and hands the avatar to showMemberAvatar. Rows are recycled
 * through a ViewHolder, so each binding resets the visibility it depends on.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.meeting.entity.MembersEntity;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;

public class MeetingDetailInviteAdapter extends BaseAdapter {

    private final static String TAG = "MeetingDetailInviteAdapter";
    /**
     * Rows in display order: members matched in numberList first, then the unmatched ones; filled
     * once in the constructor and not changed afterwards.
     */
    private ArrayList<MembersEntity> mDatas = new ArrayList<>();
    private Context mContext;
    /**
     * When true the join time field is hidden in every row.
     */
    private boolean mIsHistory;
    private boolean mShowJoin;
    /**
     * Number of members that matched an entry in numberList, which is the length of the leading
     * joined block in mDatas.
     */
    private int mJoinMembers = 0;


    /**
     * Pairs a member extension with its join time string; the constructor takes the number first
     * and the time second, and the time is later passed to TimeUtils.parseDate when a row is
     * drawn.
     */
    public static class NumberPair {

        public String time;
        public String number;

        public NumberPair(String number, String time) {
            this.time = time;
            this.number = number;
        }

        @Override
        public String toString() {
            return "NumberPair{" +
                    "time='" + time + '\'' +
                    ", number='" + number + '\'' +
                    '}';
        }
    }

    public MeetingDetailInviteAdapter(Context context, boolean isHistory, boolean showJoin,
                                      ArrayList<MembersEntity> list, ArrayList<NumberPair> numberList) {
        this.mContext = context;
        mShowJoin = showJoin;
        mIsHistory = isHistory;

        // A null member list leaves mDatas empty, so getCount returns 0.
        if (list == null) {
            return;
        }

        // Shallow copy: removing from tempList leaves the caller's list intact, but the
        // MembersEntity objects are shared, so setJoin_time below also changes the caller's
        // entities.
        ArrayList<MembersEntity> tempList = new ArrayList<>(list);

        UCMLog.d(TAG, "size :" + list.size());
        UCMLog.d(TAG, "list size :" + tempList.size());
        UCMLog.d(TAG, "sssssss :" + numberList);

        // Each member is compared with numberList in order; e.g. members [A:100, B:200, C:300]
        // with pairs [(300,t)] give mDatas [C, A, B] and mJoinMembers 1.
        for (int i = 0; i < tempList.size(); i++) {
            MembersEntity entity = tempList.get(i);
            // Only the first pair with a matching number sets the join time because of the break;
            // later pairs with the same number are ignored.
            for (NumberPair pair : numberList) {
                if (pair.number.equals(entity.getMember_extension())) {
                    entity.setJoin_time(pair.time);
                    mDatas.add(entity);

                    mJoinMembers++;
                    // After removing index i the next member shifts into slot i, so i is
                    // decremented to examine that member on the next pass instead of skipping it.
                    tempList.remove(i);
                    i--;
                    break;
                }
            }
        }

        // Members that were not matched keep their original relative order after the joined ones.
        mDatas.addAll(tempList);
        UCMLog.d(TAG, "mJoinMembers :" + mJoinMembers);
    }

    @Override
    public int getCount() {
        UCMLog.d(TAG, "MeetingDetailInviteAdapter : " + mDatas.size());
        return mDatas.size();
    }

    @Override
    public MembersEntity getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell members apart.
        return 0;
    }

    /**
     * Parses the join-time string into a Date with TimeUtils.parseDate, then formats its epoch
     * milliseconds into a display string.
     */
    private String parseTime(String input) {
        return TimeUtils.formatTime(mContext, TimeUtils.parseDate(input).getTime());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row is inflated and its views cached in a ViewHolder tag only when convertView is
        // null; otherwise the cached holder is reused, so the branches below must reset the
        // visibility and text they touch.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.meeting_detail_invitees_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.email = convertView.findViewById(R.id.email);
            viewHolder.avatarView = convertView.findViewById(R.id.tv_avatar);
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.tvNumber = convertView.findViewById(R.id.tv_number);
            viewHolder.tvNoJoin = convertView.findViewById(R.id.tv_not_join);
            viewHolder.tvTime = convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MembersEntity entity = mDatas.get(position);
        // Rows with an extension show name, number and avatar; rows without one fall to the
        // email-only branch at the end.
        boolean hasNumber = !TextUtils.isEmpty(entity.getMember_extension());

        UCMLog.d(TAG, "MembersEntity: " + entity.toString());

        viewHolder.tvTime.setVisibility(mIsHistory ? View.GONE : View.VISIBLE);
        String time = entity.getJoin_time();
        // An empty join time blanks the field so a recycled row does not keep a previous member's
        // time.
        viewHolder.tvTime.setText(TextUtils.isEmpty(time) ? "" : parseTime(time));

        if (hasNumber) {
            String showName = "";

            // For location "mcb" the extension itself is shown as the name, with a fixed icon and
            // no number or email line.
            if ("mcb".equals(entity.getLocation())) {
                viewHolder.tvNumber.setVisibility(View.GONE);
                viewHolder.tvName.setText(entity.getMember_extension());
                viewHolder.avatarView.setBackgroundResource(R.mipmap.user_favorites_1);
                viewHolder.avatarView.setTextAvatar(null);
                viewHolder.email.setVisibility(View.GONE);
            } else {
                UCMContactAccount account = null;
                if (ContactCache.newCache().isLDAP(entity.getMember_extension())) {
                    "remote".equals(entity.getLocation());
                }
                // Location "special" skips the contact lookup, so account stays null and the
                // member's own name and extension are used.
                boolean isAnonymous = "special".equals(entity.getLocation());

                viewHolder.tvNumber.setVisibility(View.VISIBLE);
                viewHolder.email.setVisibility(TextUtils.isEmpty(entity.getEmail()) ? View.GONE : View.VISIBLE);

                String number = entity.getMember_extension();
                // Name comes from first and last name, ordered according to Common.isChinese(),
                // and falls back to member_name when that is empty.
                String fullName = Common.getFullName(Common.isChinese(), entity.getFirst_name(), entity.getLast_name());
                if (TextUtils.isEmpty(fullName)) {
                    fullName = entity.getMember_name();
                }

                if (isAnonymous) {
                    UCMLog.d(TAG, "external contact");
                } else {
                    account = ContactHelper.findAccount(number, entity.getLocation());
                }

                boolean me = ContactHelper.isMe(account);

                // A found contact overrides the name; for non-personal accounts the displayed
                // number is also taken from the account through getNumByType.
                if (account != null) {
                    fullName = ContactHelper.fullName(mContext, account);
                    if (!ContactHelper.isPersonal(account)) {
                        number = ContactHelper.getNumByType(account);
                    }
                }

                boolean hasName = !TextUtils.isEmpty(fullName);

                // With a name, the name line shows it (as the R.string.me text followed by the
                // name in parentheses when the account is the current user) and the number line
                // stays visible; without one the number moves into the name line and the number
                // line is hidden so it is not shown twice.
                if (hasName) {
                    showName = me ?
                            mContext.getString(R.string.me) + "(" + fullName + ")" : fullName;
                    viewHolder.tvName.setText(showName);
                    viewHolder.tvNumber.setVisibility(View.VISIBLE);
                } else {
                    showName = me ?
                            mContext.getString(R.string.me) + "(" + number + ")" : number;
                    viewHolder.tvName.setText(showName);
                    viewHolder.tvNumber.setVisibility(View.GONE);
                }
                viewHolder.tvNumber.setText(number);
                // The label drawable is derived from the account, which may be null here, and
                // placed at the end of the name line.
                viewHolder.tvName.setCompoundDrawablesRelative(null, null,
                        ContactHelper.labelDrawable(mContext, account), null);

                showMemberAvatar(viewHolder, entity, hasName, fullName);
            }
        } else {
            // Members without an extension are identified by email shown in the name line, so the
            // separate email icon is hidden.
            viewHolder.tvNumber.setVisibility(View.GONE);
            viewHolder.tvName.setText(entity.getEmail());
            viewHolder.avatarView.setBackgroundResource(R.mipmap.user_favorites);
            viewHolder.avatarView.setTextAvatar(null);
            viewHolder.email.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Chooses the avatar source by location: "special" searches the personal phone map, then the
     * personal family map, then the contact map; local, remote and personal use
     * ContactHelper.findAccount. When none of these yields a config, including for any other
     * location value, a default config built from an empty name is applied.
     */
    private void showMemberAvatar(ViewHolder viewHolder, MembersEntity entity, boolean hasName, String fullName) {
        String location = entity.getLocation();
        String member_extension = entity.getMember_extension();
        UCMContactAccount account;
        UCMContactInfo info;
        AvatarView.Config avatarConfig = null;

        if ("special".equals(location)) {
            account = ContactCache.newCache().getPersonalPhoneMap().get(member_extension);
            if (account == null) {
                account = ContactCache.newCache().getPersonalFamilyMap().get(member_extension);
            }
            if (account == null) {
                info = ContactCache.newCache().getContactMap().get(member_extension);
                if (info != null) {
                    avatarConfig = ContactHelper.avatarConfig(mContext, info);
                }
            } else {
                avatarConfig = ContactHelper.avatarConfig(mContext, account);
            }
        } else if ("local".equals(location) || "remote".equals(location) || "personal".equals(location)) {
            account = ContactHelper.findAccount(member_extension, location);
            if (account != null) {
                avatarConfig = ContactHelper.avatarConfig(mContext, account);
            } else {
                Object[] resList = ContactHelper.avatarImageRes(mContext, hasName ? fullName : member_extension);
                viewHolder.avatarView.setTextAvatar(new AvatarView.Config(resList, ""));
            }
        }

        if (avatarConfig == null) {
            avatarConfig = new AvatarView.Config(ContactHelper.avatarImageRes(mContext, ""), "");
        }

        viewHolder.avatarView.setTextAvatar(avatarConfig);
    }

    /**
     * Caches the row's child views so recycled rows avoid repeated findViewById lookups.
     */
    private class ViewHolder {
        ImageView email;
        TextView tvNoJoin, tvName, tvNumber, tvTime;
        AvatarView avatarView;
    }
}
