/*
 * Carries out the action a user picks on a meeting assistant notice: open the meeting details,
 * join the meeting, or open the host's contact page. Joining takes one of three routes. A meeting
 * in the local area is dialled as a conference through UCMDialCommon. A meeting in another area is
 * joined through JoinMeetingController with a link built by getLinkUrl. When no link exists, the
 * conference ID is dialled directly. The helper is passed to its JoinMeetingController as the
 * view, so setURL can replace the stored meeting link.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.AssistantMeetingEntity;
import com.cynonex.wave.ucm.common.Base64Util;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.listener.JoinMeetingByLinkImpl;
import com.cynonex.wave.ucm.listener.JoinMeetingViewImpl;
import com.cynonex.wave.ucm.model.CallModel;
import com.cynonex.wave.ucm.model.JoinMeetingByLinkCallBack;
import com.cynonex.wave.ucm.model.JoinMeetingController;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;
import com.cynonex.wave.ucm.ui.meeting.MeetingDetailActivity;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;

import java.util.HashMap;

public class ChatAssistantHelper extends JoinMeetingViewImpl {

    public static final String TAG = "ChatAssistantHelper";
    Context mContext;
    JoinMeetingController mModel;
    String mMeetingLink;
    CallModel mCallModel;

    public ChatAssistantHelper(Context context) {
        mModel = new JoinMeetingController(context, new JoinMeetingByLinkImpl(new JoinMeetingByLinkCallBack()), this);
        mCallModel = new CallModel(context);
        mContext = context;
    }

    // action: 1 opens the meeting detail, 2 joins the meeting, 3 opens the host's contact detail
    public void join(int action, AssistantMeetingEntity item) {
        // Both the mcm and meetnow meeting types are treated as MCM meetings when the details are
        // opened.
        boolean isMcmMeeting = "mcm".equals(item.getMeetmeType()) || "meetnow".equals(item.getMeetmeType());
        String localMeArea = HttpManager.instance(mContext).getMeArea(0);
        L.d(TAG, "meArea =====" + localMeArea + "   entity.getArea() ==" + item.getArea());
        String localPrefix = HttpManager.instance(mContext).getLocalPrefix(0);
        if (action == 1) {
            // An empty local area counts as local, so details still open when the account has no
            // area set.
            boolean isLocalArea = TextUtils.isEmpty(localMeArea) || localMeArea.equals(item.getArea());
            if (!isLocalArea) {
                com.garnelio.common.Utils.showToast(mContext, R.string.cross_domain_meeting_no_detail);
                return;
            }
            // Picks the ID used to open details: the log index first, then the reservation ID,
            // then the conference ID, each passed with its own flag combination.
            if (!TextUtils.isEmpty(item.getLogIndex())) {
                MeetingDetailActivity.startMeetingDetail(mContext, item.getLogIndex(), isMcmMeeting, true, false, item.isOfficeMeeting());
            } else if (!TextUtils.isEmpty(item.getReservation_id())) {
                MeetingDetailActivity.startMeetingDetail(mContext, item.getReservation_id(), isMcmMeeting, false, false, item.isOfficeMeeting());
            } else {
                MeetingDetailActivity.startMeetingDetail(mContext, item.getConfId() + "", isMcmMeeting, false, true, item.isOfficeMeeting());
            }
        } else if (action == 2) {
            UCMContactAccount account = ContactCache.newCache().getMeAccount();
            // Checked before any route is chosen, so a number that cannot be dialled stops all
            // three join paths.
            if (!UCMDialCommon.canDialOut(0, mContext, item.getConfId() + "")) {
                return;
            }
            // Compares the signed-in account's area with the meeting's area. Only a different area
            // goes through the link or direct-dial routes.
            if (!account.getArea().equals(item.getArea())) {
                mMeetingLink = getLinkUrl(mContext, item);
                L.d(TAG, "meeting link : %s", mMeetingLink);
                // Stores the local prefix on ChatManager's shared instance before either route
                // runs.
                ChatManager.newInstance().prefix = localPrefix;
                if (TextUtils.isEmpty(mMeetingLink)) {
                    UCMContactAccount contactAccount;
                    // Strips the local prefix from the start of the host so it matches account
                    // map keys.
                    String host = item.getHost().startsWith(localPrefix) ? item.getHost().substring(localPrefix.length()) : item.getHost();
                    contactAccount = ContactCache.newCache().getUcmAccountMap().get(host);
                    if (contactAccount != null) {
                        UCMLog.d(TAG, "ConfId() " + contactAccount.getDialPrefix() + item.getConfId());
                        // Dials the host account's dial prefix joined to the conference ID; for
                        // example, prefix 9 and ID 123 give 9123. Without a matching account the
                        // bare ID is dialled, and nothing happens when the ID is empty.
                        mCallModel.doCall(contactAccount.getDialPrefix() + item.getConfId(), 0, true, false);
                    } else if (!TextUtils.isEmpty(item.getConfId())) {
                        mCallModel.doCall(item.getConfId() + "", 0, true, false);
                    }
                } else {
                    // The display name for joining by link falls back from the contact helper's
                    // full name to the account's full name, and then to its extension.
                    String nickName = ContactHelper.fullName(mContext, account);
                    if (TextUtils.isEmpty(nickName)) {
                        nickName = account.getFullname();
                    }
                    if (TextUtils.isEmpty(nickName)) {
                        nickName = account.getExtension();
                    }
                    mModel.joinMeeting(mMeetingLink, nickName, item.getPincode(), true);

                }
            } else {
                doCallConference(item.getConfId(), item.getReservation_id(), item.getPincode());
            }
        } else if (action == 3) {
            // Disabled accounts are added on top of a copy of the active map, so a host found in
            // both maps resolves to the disabled entry. Working on a copy leaves the cached maps
            // untouched.
            HashMap<String, UCMContactAccount> accounts = new HashMap<>(ContactCache.newCache().getUcmAccountMap());
            accounts.putAll(ContactCache.newCache().getUcmDisableAccountMapCache());
            String host = item.getHost().startsWith(localPrefix) ? item.getHost().substring(localPrefix.length()) : item.getHost();
            UCMContactAccount ucmContactAccount = accounts.get(host);
            ContactDetailActivity.startContactDetail(mContext, ucmContactAccount);
        }

    }

    private void doCallConference(String meetingNumber, String reservationId, String
            pinCode) {
        // The callback checks the resolved call number again, since it can differ from the meeting
        // number checked in join. It stores the call info in UCMConfig before dialling.
        UCMDialCommon.doCallConf(0, mContext, meetingNumber, reservationId, true, pinCode, callInfo -> {
            if (!UCMDialCommon.canDialOut(0, mContext, callInfo.mCallNumber)) {
                return;
            }
            UCMConfig.instance().setCallInfo(callInfo);
            DialUtils.directDial(false, mContext, callInfo.mCallNumber, 0, false, true);
        });
    }

    /**
     * Builds the join link from the first non-empty value among the public, LAN2, LAN1 and LAN
     * links. It appends a related_info parameter holding the Base64 of the account, with the local
     * prefix put in front when the meeting is in another area. It returns an empty string when all
     * links are empty, which makes join fall back to direct dialling.
     */
    public static String getLinkUrl(Context context, AssistantMeetingEntity entity) {
        String localPrefix = HttpManager.instance(context).getLocalPrefix(0);
        String localMeArea = HttpManager.instance(context).getMeArea(0);
        L.d(TAG, "meArea =====" + localMeArea + "   entity.getArea() ==" + entity.getArea());
        String area = "";
        boolean isLocalArea = TextUtils.isEmpty(localMeArea) || localMeArea.equals(entity.getArea());
        if (isLocalArea) {
            area = UCMConfig.getAccount(0);
        } else {
            area = localPrefix + UCMConfig.getAccount(0);
        }
        area = "?related_info=" + Base64Util.encryptBASE64(area);
        if (!TextUtils.isEmpty(entity.getPublic_link()))
            return entity.getPublic_link() + area;
        if (!TextUtils.isEmpty(entity.getLan2_link()))
            return entity.getLan2_link() + area;
        if (!TextUtils.isEmpty(entity.getLan1_link()))
            return entity.getLan1_link() + area;
        if (!TextUtils.isEmpty(entity.getLan_link()))
            return entity.getLan_link() + area;
        return "";
    }


    /**
     * Lets the join controller replace the link kept by this helper.
     */
    @Override
    public void setURL(String url) {
        this.mMeetingLink = url;
    }
}
