/*
 * Handles the three actions a chat assistant meeting message offers, chosen by the type passed to
 * join: opening the meeting details, joining the meeting, or opening the host's contact details.
 * Joining compares the user's own area with the meeting's area. Within one area it dials the
 * conference directly. Across areas it either opens the meeting link through JoinMeetingModel or
 * dials the conference number with the host's dial prefix. The helper is also the model's
 * IJoinMeetingView: it shows and hides a loading dialog and holds the meeting link in
 * mMeetingLink, which join sets before asking the model to join.
 */
package com.cynonex.chat.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.cynonex.chat.manager.ChatManager;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.AssistantMeetingEntity;
import com.cynonex.wave.ucm.callback.IJoinMeetingView;
import com.cynonex.wave.ucm.common.Base64Util;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.entity.json.VersionInfo;
import com.cynonex.wave.ucm.model.CallModel;
import com.cynonex.wave.ucm.model.JoinMeetingModel;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;
import com.cynonex.wave.ucm.ui.meeting.MeetingDetailActivity;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.garnelio.phone.manager.DialUtils;

public class ChatAssistantHelper implements IJoinMeetingView, DialogInterface.OnCancelListener {

  public final static String TAG = "ChatAssistantHelper";
  JoinMeetingModel mModel;
  UCMLoading mLoading;
  /**
   * Meeting link built by getLinkUrl during a cross-area join; setURL replaces it and getURL
   * returns it.
   */
  String mMeetingLink;
  CallModel mCallModel;
  Context mContext;

  public ChatAssistantHelper(Context context) {
    mModel = new JoinMeetingModel(context, this);
    mLoading = new UCMLoading(context, this);
    mCallModel = new CallModel((context));
    mContext = context;
  }

  public void join(int type, AssistantMeetingEntity entity) {
    boolean isMeetnow = "mcm".equals(entity.getMeetmeType()) || "meetnow".equals(entity.getMeetmeType());
    String mArea = HttpManager.instance(mContext).getMeArea(0);
    L.d(TAG, "meArea =====" + mArea + "   entity.getArea() ==" + entity.getArea());
    String prefix = HttpManager.instance(mContext).getLocalPrefix(0);

    // 1: open the meeting details
    if (type == 1) {
      // The areas count as the same when the user's own area is empty or equals the meeting's
      // area.
      boolean same_area = TextUtils.isEmpty(mArea) || mArea.equals(entity.getArea()) ? true : false;
      boolean meetnowFromWeb = entity.getMeetmeType().equals("mcm") && TextUtils.isEmpty(entity.getReservation_id());
      // True for a meetnow type and for an mcm meeting with no reservation id; otherwise true only
      // when the areas differ. For example, an mcm meeting with a reservation id in the user's own
      // area gives false.
      boolean meetnow = !entity.getMeetmeType().equals("meetnow") ? (meetnowFromWeb ? true : same_area ? false : true) : true;
      // With no log index, a meetnow meeting is opened by conference id and any other by
      // reservation id; a non-empty log index takes precedence over both.
      if (TextUtils.isEmpty(entity.getLogIndex()) && meetnow) {
        MeetingDetailActivity.startMeetingDetail(mContext, entity.getConfId() + "", isMeetnow, false, true);
      } else if (TextUtils.isEmpty(entity.getLogIndex()) && !meetnow) {
        MeetingDetailActivity.startMeetingDetail(mContext, entity.getReservation_id(), isMeetnow, false, false);
      } else {
        MeetingDetailActivity.startMeetingDetail(mContext, entity.getLogIndex(), isMeetnow, true, false);
      }
    // 2: join the meeting
    } else if (type == 2) {
      final UCMContactAccount ucmContactAccount = ContactCache.newCache().getMeAccount();

      if (UCMDialCommon.canDialOut(0, mContext, entity.getConfId() + "")) {

        // A meeting in another area is reached by its link or by a prefixed number rather than by
        // doCallConference.
        if (!ucmContactAccount.getArea().equals(entity.getArea())) {
          mMeetingLink = getLinkUrl(mContext, entity);
          L.d(TAG, "meeting link : %s", mMeetingLink);
          ChatManager.newInstance().prefix = prefix;
          if (TextUtils.isEmpty(mMeetingLink)) {
            // Strips the local prefix from the host before the account map lookup; for example,
            // prefix "8" and host "81001" give "1001".
            String userName = entity.getHost().startsWith(prefix) ? entity.getHost().substring(prefix.length()) : entity.getHost();
            UCMContactAccount host = (UCMContactAccount) ContactCache.newCache().getUcmAccountMap().get(userName);
            if (host != null) {
              UCMLog.d(TAG, "ConfId() " + host.getDialPrefix() + entity.getConfId());
              // Prepends the host's dial prefix to the conference id. Without a cached host the
              // bare conference id is dialed, and nothing is dialed if that is empty too.
              mCallModel.doCall(host.getDialPrefix() + entity.getConfId(), 0, true, false);
            } else if (!TextUtils.isEmpty(entity.getConfId())) {
              mCallModel.doCall(entity.getConfId() + "", 0, true, false);
            }
          } else {
            // The display name falls back from the contact helper's full name to the account's
            // full name and then to its extension.
            String name = ContactHelper.fullName(mContext, ucmContactAccount);
            if (TextUtils.isEmpty(name)) {
              name = ucmContactAccount.getFullname();
            }

            if (TextUtils.isEmpty(name)) {
              name = ucmContactAccount.getExtension();
            }
            mModel.joinMeeting(name, entity.getPincode(), true);
          }
        } else {
          // Same area: the conference is dialed directly.
          doCallConference(entity.getConfId(), entity.getReservation_id(), entity.getPincode());
        }
      }
    // 3: open the host's contact details
    } else if (type == 3) {
      // Uses the same prefix stripping as a join; host stays null when the name is not cached and
      // is passed on unchanged.
      String userName = entity.getHost().startsWith(prefix) ? entity.getHost().substring(prefix.length()) : entity.getHost();

      UCMContactAccount host = (UCMContactAccount) ContactCache.newCache().getUcmAccountMap().get(userName);
      ContactDetailActivity.startContactDetail(mContext, host);
    }
  }


  private void doCallConference(String confId, String confPassword, String displayName) {
    // The conference is resolved into callInfo through a callback. Dial-out permission is checked
    // again on the resolved number before the call info is stored in UCMConfig and the number is
    // dialed.
    UCMDialCommon.doCallConf(0, mContext, confId, confPassword, true, displayName, callInfo -> {
      if (UCMDialCommon.canDialOut(0, mContext, callInfo.mCallNumber)) {
        UCMConfig.instance().setCallInfo(callInfo);
        DialUtils.directDial(false, mContext, callInfo.mCallNumber, 0, false, false);
      }
    });

  }

  public static String getLinkUrl(Context context, AssistantMeetingEntity entity) {
    String prefix = HttpManager.instance(context).getLocalPrefix(0);
    String mArea = HttpManager.instance(context).getMeArea(0);
    L.d(TAG, "meArea =====" + mArea + "   entity.getArea() ==" + entity.getArea());
    boolean same_area = TextUtils.isEmpty(mArea) || mArea.equals(entity.getArea()) ? true : false;

    // Users from another area are identified by the local prefix followed by their account; for
    // example, account "1001" with prefix "6" gives "61001".
    String userName = same_area ? UCMConfig.getAccount(0) : prefix + UCMConfig.getAccount(0);

    // The Base64 form of that name is appended as the related_info query parameter.
    String crendential = Base64Util.encryptBASE64(userName);
    crendential = "?related_info=" + crendential;
    // Links are tried in the order public, LAN2, LAN1, LAN, and the first non-empty one wins. The
    // empty result means no link, which makes join dial instead.
    if (!TextUtils.isEmpty(entity.getPublic_link())) {
      return entity.getPublic_link() + crendential;
    } else if (!TextUtils.isEmpty(entity.getLan2_link())) {
      return entity.getLan2_link() + crendential;
    } else if (!TextUtils.isEmpty(entity.getLan1_link())) {
      return entity.getLan1_link() + crendential;
    } else if (!TextUtils.isEmpty(entity.getLan_link())) {
      return entity.getLan_link() + crendential;
    }
    return "";
  }

  @Override
  public void updateJoinBtn() {

  }

  @Override
  public void setPassword(String password) {

  }

  @Override
  public boolean isLoginLink() {
    // The link is always reported as not being a login link.
    return false;
  }

  @Override
  public void showLoading() {
    mLoading.show();
  }

  @Override
  public void stopLoading() {
    mLoading.cancel();
  }

  @Override
  public void setURL(String link) {
    mMeetingLink = link;
  }

  @Override
  public String getURL() {
    return mMeetingLink;
  }

  @Override
  public void showLoginDialog() {

  }

  @Override
  public ProgressDialog getLoading() {
    return mLoading;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Dismisses the loading dialog once it has been cancelled.
    mLoading.dismiss();
  }

  @Override
  public void showUpdate(VersionInfo versionInfo) {

  }
}
