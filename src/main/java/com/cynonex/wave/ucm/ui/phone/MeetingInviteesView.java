/*
 * Shows a conference's invitees as a list with a not-joined group followed by a joined group, and
 * lets the user re-invite people one at a time or all at once. Attaching starts a 10-second
 * handler loop that fetches the absentee list over HttpManager whenever mNeedRefresh is set. A
 * successful fetch stores the list and the reservation id, then calls notifyChange. notifyChange
 * runs on a ThreadManager worker: under mNotifyLock it ages out recent invites, resolves display
 * names from the contact caches, sorts and regroups the entries, then posts message 2 so the
 * adapter is updated on the main thread. Detaching sets isOnDestroy, drops queued messages and
 * unregisters the contact listener.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.wave.ucm.bean.json.ConferenceAbsenteesEntity;
import com.cynonex.wave.ucm.bean.json.ConferenceAbsenteesEntity.SignedList;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.listener.ICompanyContactRefresh;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.phone.model.SignedComparator;
import com.cynonex.wavesdk.R;
import com.garnelio.common.ThreadManager;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MeetingInviteesView extends LinearLayout {

    private static final String TAG = "MeetingInviteesView";

    /**
     * Period of the self-rescheduling message 0 loop, 10 * 1000 = 10000 ms.
     */
    private static final long DELAY_MILLIS = 10 * 1000;

    /**
     * 5000 ms window: an invite number stays marked as invited this long, an item's nonzero time
     * is reset after it, and a successful invite schedules a rebuild this far ahead.
     */
    private static final long DELAY_INVITE_MILLIS = 5 * 1000;

    private final Context mContext;

    private final TextView mInviteAllBtn;

    private final InviteesAdapter mAdapter;

    /**
     * Starts true so the first tick after attach fetches; a successful fetch clears it, and only
     * updateRefresh(true) sets it again, so a failed fetch is retried on the next tick.
     */
    private boolean mNeedRefresh = true;

    /**
     * Replaced as a whole reference by the absentee fetch and read from the worker task in
     * notifyChange and from the invite-all click, so the new list is published through volatile.
     */
    private volatile List<SignedList> mList = new ArrayList<>();

    /**
     * Invite number (member extension, or email when there is none) to the elapsedRealtime of the
     * invite; written under mNotifyLock, pruned after 5 s in notifyChange and cleared for failed
     * requests.
     */
    private final Map<String, Long> mInviteTimeMap = new HashMap<>();

    private final Object mNotifyLock = new Object();

    private final int mAccount;

    private final int mLineId;

    private final String mConfNumber;

    /**
     * Taken from the absentees response; inviteUsers sends nothing while it is empty, so invites
     * only work after one successful fetch.
     */
    private String mReservationId;

    // 0: periodic absentee refresh, 1: refresh after an invite, 2: apply the prepared list on the main thread
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
            // Always reschedules itself, so the loop runs until onDetachedFromWindow removes
            // message 0; the fetch itself only happens while mNeedRefresh is set.
            case 0:
                if (mNeedRefresh) {
                    listMultimediaConferenceAbsentees();
                }
                mHandler.sendEmptyMessageDelayed(0, DELAY_MILLIS);
                break;
            case 1:
                notifyChange();
                break;
            case 2:
                // A list prepared by a worker before detach is dropped rather than applied to a
                // detached view.
                if (isOnDestroy) {
                    return;
                }

                // Keys "list" and "extensions" are the ones notifyChange puts into the map.
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                List<SignedList> notifyList = (List<SignedList>) params.get("list");
                List<String> extensions = (List<String>) params.get("extensions");
                mAdapter.notifyDataSetChanged(notifyList, extensions);

                // The invite-all button shows while any entry has not signed or is not currently
                // on the line; an empty list hides it.
                mInviteAllBtn.setVisibility(hasNoJoinNumber(notifyList, extensions) ? VISIBLE : GONE);
                break;

            default:
                break;
            }
        }
    };

    /**
     * Set on detach and cleared on attach; the HTTP callbacks, the worker task and message 2 check
     * it so nothing runs against a detached view.
     */
    private boolean isOnDestroy = false;

    public MeetingInviteesView(Context context, int account, int lineId, String confNumber) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.meeting_invitees, this, true);
        mAccount = account;
        mLineId = lineId;
        mConfNumber = confNumber;
        mContext = context;
        ListView listView = (ListView) findViewById(R.id.meeting_invitees_list);
        mInviteAllBtn = (TextView) findViewById(R.id.bt_invite_all);
        mInviteAllBtn.setOnClickListener(v -> {
            List<String> inviteList = new ArrayList<>();
            for (SignedList item : mList) {
                LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
                if (lineObj != null && lineObj.getExtensions().contains(item.getReal_exten())) {
                    continue;

                }

                String inviteNumber;
                if (TextUtils.isEmpty(item.getMember_extension())) {
                    inviteNumber = item.getEmail();
                } else {
                    inviteNumber = item.getMember_extension();
                }

                if (mInviteTimeMap.containsKey(inviteNumber)) {
                    continue;
                }
                inviteList.add(inviteNumber);
            }

            inviteUsers(inviteList);
        });

        UCMLog.d(TAG, "MeetingInviteesView init");

        mAdapter = new InviteesAdapter();
        listView.setAdapter(mAdapter);
    }

    /**
     * Both the line and mReservationId are required; if either is missing it returns before
     * recording or sending anything. Timestamps are recorded before the request so the rows switch
     * to the invited icon at once.
     */
    private void inviteUsers(List<String> emails) {
        StringBuilder str = new StringBuilder();
        final LineObj line = LineStatusBase.instance().getLineObj(mLineId);
        if (line == null) {
            UCMLog.d(TAG, "inviteUsers null");
            return;
        }

        if (TextUtils.isEmpty(mReservationId)) {
            UCMLog.d(TAG, "mReservationId null");
            return;
        }

        final String channelId = line.getChannelId();
        int count = emails.size();
        for (int i = 0; i < count; i++) {
            synchronized (mNotifyLock) {
                mInviteTimeMap.put(emails.get(i), SystemClock.elapsedRealtime());
            }
            if (i != count - 1) {
                str.append(emails.get(i)).append(",");
            } else {
                str.append(emails.get(i));
            }
        }
        // Rebuilds right away so the rows just recorded in mInviteTimeMap show as invited before
        // the server replies.
        notifyChange();

        Toast.makeText(mContext, R.string.invite_sent_toast, Toast.LENGTH_LONG).show();

        HttpManager.instance(mContext).inviteMeetingUserAndMail(line.mAccount, channelId, mConfNumber, str.toString(),
                mReservationId, new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestSuccess(
                            Object response,
                            int retCode) {
                        if (isOnDestroy) {
                            return;
                        }
                        if (retCode == 0) {
                            // By the time this message runs, the timestamps were set at least 5000
                            // ms earlier. notifyChange then prunes them and the invite buttons
                            // become active again.
                            mHandler.sendEmptyMessageDelayed(1, DELAY_INVITE_MILLIS);
                        } else {
                            // On a nonzero retCode the timestamps stay until the next notifyChange
                            // after the 5 s window prunes them.
                            Toast.makeText(mContext, ErrorCode.getError(mContext, retCode),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

                    @Override
                    public void onRequestError(String error) {
                        if (isOnDestroy) {
                            return;
                        }
                        // Removing the numbers lets these entries be invited again straight away
                        // after a transport failure.
                        synchronized (mNotifyLock) {
                            for (String email : emails) {
                                mInviteTimeMap.remove(email);
                            }
                        }

                        ErrorCode.error(mContext);
                    }
                });
    }

    /**
     * Passing true makes the next 10 s tick fetch the absentees again; the current list is rebuilt
     * either way.
     */
    public void updateRefresh(boolean refresh) {
        mNeedRefresh = refresh;
        notifyChange();
    }

    /**
     * Runs on a worker thread; the whole rebuild holds mNotifyLock, so concurrent calls produce
     * lists one after another. Its only output is message 2, which carries the regrouped list and
     * the line's extensions.
     */
    public void notifyChange() {
        ThreadManager.execute(() -> {
            if (isOnDestroy) {
                return;
            }
            synchronized (mNotifyLock) {
                // Uses >=, so a number invited at elapsedRealtime 100000 is still marked at 104999
                // and removed at 105000.
                Iterator<Map.Entry<String, Long>> it = mInviteTimeMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Long> entry = it.next();
                    Long time = entry.getValue();
                    if (time != null && SystemClock.elapsedRealtime() - time >= DELAY_INVITE_MILLIS) {
                        it.remove();
                    }
                }

                // A nonzero item time older than 5000 ms is reset to 0; zero times are left alone.
                for (SignedList item : mList) {
                    if (item.getTime() == 0) {
                        continue;
                    }
                    if (SystemClock.elapsedRealtime() - item.getTime() > DELAY_INVITE_MILLIS) {
                        item.setTime(0);
                    }
                }

                // Sorting and regrouping work on a copy, so mList keeps the server order. The
                // items are the same objects, though, so the names, sections and account info set
                // below also change the entries in mList.
                final List<SignedList> notifyList = new ArrayList<>(mList);

                LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
                // With no line object every entry counts as not on the line, which hides no invite
                // buttons and shows the invite-all button.
                List<String> extensions = lineObj != null ? lineObj.getExtensions() : new ArrayList<>();

                // The caches are read once per rebuild instead of once per item.
                Map<String, UCMContactAccount> ucmAccountMap = ContactCache.newCache().getUcmAccountMap();
                Map<String, UCMContactAccount> ucmAccountPhoneNumbers = ContactCache.newCache()
                        .getUcmAccountPhoneNumbers();
                Map<String, UCMContactInfo> contactMap = ContactCache.newCache().getContactMap();
                for (SignedList item : notifyList) {
                    String inviteNumber = item.getMember_extension();
                    // Entries without a member extension use their email as the display name and
                    // skip contact lookup.
                    if (TextUtils.isEmpty(inviteNumber)) {
                        item.setFullName(item.getEmail());
                    } else {
                        Object[] info = getAccountInfo(inviteNumber, ucmAccountMap, ucmAccountPhoneNumbers,
                                contactMap);
                        // A null or empty name falls back to the number.
                        String fullName = (String) info[0];
                        if (!TextUtils.isEmpty(fullName)) {
                            inviteNumber = fullName;
                        }
                        item.setFullName(inviteNumber);
                        item.setAccountInfo(info[1]);
                    }
                    // The section letter comes from the resolved display name, so it follows the
                    // contact name rather than the raw number.
                    item.setSection(Common.getFirstIndexLetter(item.getFullName()));
                }

                // Sorting happens before the split. The split keeps relative order, so each group
                // stays sorted.
                notifyList.sort(new SignedComparator<SignedList>());

                // Moves every signed == 0 entry to the front while keeping order. For signed
                // values [1, 0, 0, 1] on items a, b, c, d, noJoinList becomes [b, c] and appending
                // the rest gives [b, c, a, d]. The adapter relies on this order for its section
                // headers.
                final List<SignedList> noJoinList = new ArrayList<>();
                int count = notifyList.size();
                for (int i = 0; i < count; i++) {
                    // A zero time gives elapsed - 0, which is above 5000, so it is set to 0 again
                    // with no effect.
                    if (SystemClock.elapsedRealtime() - notifyList.get(i).getTime() > DELAY_INVITE_MILLIS) {
                        notifyList.get(i).setTime(0);
                    }
                    if (notifyList.get(i).getSigned() == 0) {
                        noJoinList.add(notifyList.remove(i));
                        // After remove(i) the next item shifts into slot i, so i and count are
                        // decremented to avoid skipping it.
                        i--;
                        count--;
                    }
                }
                noJoinList.addAll(notifyList);
                Map<String, Object> params = new HashMap<>();
                params.put("list", noJoinList);
                params.put("extensions", extensions);
                // The adapter and button are changed only on the main thread via message 2.
                mHandler.obtainMessage(2, params).sendToTarget();
            }
        });
    }

    /**
     * Returns {display name, source object}. A ContactHelper account comes first, named from first
     * and last name with the account's fullname as fallback. A contactMap entry comes next.
     * Otherwise it returns {number, null}, which getView renders with the external avatar.
     */
    private Object[] getAccountInfo(String inviteNumber, Map<String, UCMContactAccount> ucmAccountMap,
            Map<String, UCMContactAccount> ucmAccountPhoneNumbers,
            Map<String, UCMContactInfo> contactMap) {
        UCMContactAccount account = ContactHelper.findAccount(inviteNumber);
        if (account != null) {
            String fullName = Common.getFullName(Common.isChinese(), account.getFirst_name(), account.getLast_name());
            if (TextUtils.isEmpty(fullName)) {
                fullName = account.getFullname();
            }
            return new Object[] { fullName, account };
        }
        UCMContactInfo ucmSdkInfo = contactMap.get(inviteNumber);
        if (ucmSdkInfo != null) {
            return new Object[] { Common.getFullName(Common.isChinese(), ucmSdkInfo.getFirstName(),
                    ucmSdkInfo.getLastName()),
                    ucmSdkInfo };
        }

        return new Object[] { inviteNumber, null };
    }

    /**
     * True as soon as one entry has not signed or its real extension is missing from the line's
     * extensions; an empty list gives false.
     */
    private boolean hasNoJoinNumber(List<SignedList> list, List<String> extensions) {
        UCMLog.d(TAG, "hasNoJoinNumber +++++++++++++");
        for (SignedList item : list) {
            if (item.getSigned() == 0 || !extensions.contains(item.getReal_exten())) {
                return true;
            }
        }
        return false;
    }

    private void listMultimediaConferenceAbsentees() {
        HttpManager.instance(mContext).listMultimediaConferenceAbsentees(mAccount, mConfNumber,
                new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestSuccess(
                            Object response,
                            int retCode) {
                        if (isOnDestroy) {
                            return;
                        }
                        if (retCode == 0) {
                            // Clearing the flag stops the 10 s loop from fetching again until
                            // updateRefresh(true). A nonzero retCode or an error leaves it set, so
                            // the next tick retries.
                            mNeedRefresh = false;
                            ConferenceAbsenteesEntity entity = (ConferenceAbsenteesEntity) response;
                            mReservationId = entity.getReservation_id();
                            List<SignedList> list = entity.getSigned_list();
                            // The hosts and the user's own account are removed, so neither is ever
                            // offered for invitation.
                            List<String> excludeList = new ArrayList<>(entity.getHostList());
                            excludeList.add(UCMConfig.getAccount(mAccount));
                            for (String num : excludeList) {
                                // An entry matches when either its email or its member extension
                                // equals the excluded number. After a removal i is decremented so
                                // the shifted entry is also checked.
                                for (int i = 0; i < list.size(); i++) {
                                    SignedList property = list.get(i);
                                    String email = property.getEmail();
                                    if (!TextUtils.isEmpty(email) && email.equals(num)) {
                                        list.remove(i);
                                        i--;
                                        continue;
                                    }
                                    String ext = property.getMember_extension();
                                    if (!TextUtils.isEmpty(ext) && ext.equals(num)) {
                                        list.remove(i);
                                        i--;
                                        continue;
                                    }
                                }
                            }

                            mList = list;

                            // Only a successful fetch replaces mList; failures keep the previous
                            // list on screen.
                            notifyChange();
                        }
                    }

                    @Override
                    public void onRequestError(String error) {
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isOnDestroy = true;
        UCMLog.d(TAG, "onDetachedFromWindow");
        // Removing all three messages stops the refresh loop and any pending rebuild; the worker
        // task still checks isOnDestroy.
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);

        ManageListener.instance().removeCompanyContactRefresh(mCompanyContactRefresh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isOnDestroy = false;
        UCMLog.d(TAG, "onAttachedToWindow");
        // Starts the refresh loop immediately; since mNeedRefresh is not reset here, a reattach
        // only refetches if the flag is still or again true.
        mHandler.sendEmptyMessage(0);

        ManageListener.instance().addCompanyContactRefresh(mCompanyContactRefresh);
    }

    /**
     * Contact list or presence updates rebuild the list so names and avatars follow the contact
     * caches.
     */
    private final ICompanyContactRefresh mCompanyContactRefresh = new ICompanyContactRefresh() {
        @Override
        public void onComplete() {
            notifyChange();
        }

        @Override
        public void onAccountStatusRefresh(List<ExtensionStatusList.ContactStatusList> list) {
            notifyChange();
        }
    };

    /**
     * Holds the regrouped list: mNoJoinedNumber is both the count of not-signed entries and the
     * index of the first joined one, which getView uses to place the section headers.
     */
    private class InviteesAdapter extends BaseAdapter {

        private final List<SignedList> mAbsentees = new ArrayList<>();
        private int mNoJoinedNumber;
        private int mJoinNumber;
        private List<String> mExtensions = new ArrayList<>();

        /**
         * Counts signed == 0 entries and assumes notifyChange already put them first; the rest are
         * counted as joined.
         */
        public synchronized void notifyDataSetChanged(List<SignedList> list, List<String> extensions) {
            mAbsentees.clear();
            mAbsentees.addAll(list);
            int count = 0;
            for (SignedList item : mAbsentees) {
                if (item.getSigned() == 0) {
                    count++;
                }
            }
            mNoJoinedNumber = count;
            mJoinNumber = mAbsentees.size() - mNoJoinedNumber;
            mExtensions = extensions;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mAbsentees.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.meeting_invitees_item, null);
                holder = new ViewHolder();
                holder.avatarView = (AvatarView) convertView.findViewById(R.id.meeting_invitees_tv_contact_avatar);
                holder.statusIv = (AvatarStatusView) convertView.findViewById(R.id.meeting_invitees_iv_status);
                holder.inviteTv = (ImageButton) convertView.findViewById(R.id.meeting_invitees_iv_invite);
                holder.nameView = (TextView) convertView.findViewById(R.id.meeting_invitees_tv_name);
                holder.numberView = (TextView) convertView.findViewById(R.id.meeting_invitees_tv_number);
                holder.leaveView = (TextView) convertView.findViewById(R.id.meeting_invitees_tv_leave);
                holder.titleView = (TextView) convertView.findViewById(R.id.meeting_invitees_tv_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SignedList item = mAbsentees.get(position);

            // Headers appear at position 0 and at the first joined index. With 3 not joined and 2
            // joined, position 0 shows the not-joined title with 3 and position 3 the joined title
            // with 2. With none not joined both checks hit position 0, which shows the joined
            // title.
            if (position == 0 || position == mNoJoinedNumber) {
                holder.titleView.setVisibility(VISIBLE);
                if (mNoJoinedNumber == 0) {
                    holder.titleView.setText(
                            String.format(mContext.getString(R.string.joined), mJoinNumber));
                } else {
                    String title = mContext
                            .getString(position == 0 ? R.string.not_joined : R.string.joined);
                    holder.titleView.setText(
                            String.format(title, position == 0 ? mNoJoinedNumber : mJoinNumber));
                }
            } else {
                holder.titleView.setVisibility(GONE);
            }

            String inviteNumber = item.getMember_extension();
            String fullName = item.getFullName();

            boolean isExtension = !TextUtils.isEmpty(inviteNumber);

            holder.numberView.setVisibility(isExtension ? VISIBLE : GONE);

            // An entry whose real extension is currently on the line counts as joined here and
            // gets no invite button.
            boolean isJoined = mExtensions.contains(item.getReal_exten());

            // The leave label shows only for entries that signed but are not currently on the
            // line.
            holder.leaveView.setVisibility(item.getSigned() == 0 || isJoined ? GONE : VISIBLE);

            if (isJoined) {
                holder.inviteTv.setVisibility(GONE);
            } else {
                holder.inviteTv.setVisibility(VISIBLE);
                String num = isExtension ? item.getMember_extension() : item.getEmail();
                // invited is fixed at bind time and captured by the click handler. A row bound
                // while invited ignores clicks until a later rebuild rebinds it after the 5 s
                // window.
                boolean invited = mInviteTimeMap.containsKey(num);
                holder.inviteTv
                        .setImageResource(invited ? R.mipmap.menu_list_invited : R.mipmap.menu_list_add);
                // The listener is set on every bind because recycled rows would otherwise keep
                // another entry's number.
                holder.inviteTv.setOnClickListener(v -> {
                    if (!invited) {
                        List<String> inviteList = new ArrayList<>();
                        inviteList.add(num);
                        inviteUsers(inviteList);
                    }
                });
            }

            // Hidden by default; only a UCM account that is neither external nor personal shows
            // presence.
            holder.statusIv.setVisibility(GONE);

            if (!isExtension) {
                holder.avatarView.setBackgroundResource(R.mipmap.user_favorites);
                holder.avatarView.setTextAvatar(null);
            } else {
                Object info = item.getAccountInfo();
                if (info == null) {
                    holder.avatarView.setBackgroundResource(R.mipmap.ic_contact_external_avatar);
                    holder.avatarView.setTextAvatar(null);
                } else if (info instanceof UCMContactAccount) {
                    UCMContactAccount ucmAccount = (UCMContactAccount) info;
                    holder.avatarView.setTextAvatar(ContactHelper.avatarConfig(mContext, ucmAccount));

                    boolean isExternal = ContactHelper.isExternal(ucmAccount);
                    boolean isPersonal = ContactHelper.isPersonal(ucmAccount);
                    holder.statusIv.setImageResource(ContactHelper.statusRes(mContext, ucmAccount));
                    holder.statusIv.setVisibility(isExternal || isPersonal ? GONE : VISIBLE);

                    // For a UCM account the shown number comes from ContactHelper.getNumByType. A
                    // personal contact with none falls back to its phone number, then its family
                    // number.
                    String account = ContactHelper.getNumByType(ucmAccount);

                    if (TextUtils.isEmpty(account) && isPersonal) {
                        account = ucmAccount.getPhoneNumber();
                        if (TextUtils.isEmpty(account)) {
                            account = ucmAccount.getFamilyNumber();
                        }
                    }

                    inviteNumber = account;

                    fullName = ContactHelper.fullName(mContext, ucmAccount);
                } else if (info instanceof UCMContactInfo) {
                    UCMContactInfo sdkInfo = (UCMContactInfo) info;
                    holder.avatarView.setTextAvatar(ContactHelper.avatarConfig(mContext, sdkInfo));
                }
            }

            // Email-only rows show the email as the name and an empty number line.
            holder.nameView.setText(!isExtension ? item.getEmail() : fullName);
            holder.numberView.setText(!isExtension ? "" : inviteNumber);
            return convertView;
        }

        private class ViewHolder {
            AvatarView avatarView;

            ImageButton inviteTv;

            TextView nameView;

            TextView numberView;

            TextView leaveView;

            TextView titleView;

            AvatarStatusView statusIv;

        }
    }
}
