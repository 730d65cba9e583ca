/*
 * Shows one assistant meeting card as a popup laid over an anchor view, with status, subject,
 * time, meeting number or office details, host and a join action taken from an
 * AssistantMeetingEntity. The constructor inflates the layout, looks up the child views, adds the
 * shadow, wires the click handlers and fills the views, then builds the JoinMeetingController that
 * reports a join link back through mCallBack into mLink. Whether the meeting is in the user's own
 * area decides both the text shown and the way joinMeeting dials: a local conference dial, a dial
 * through the host's prefix, or a join by link. showPopupWindow places the popup and, while the
 * anchor is unmeasured or its shape disagrees with the screen orientation, registers a one-shot
 * layout listener that places it again.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.AssistantMeetingEntity;
import com.cynonex.wave.ucm.bean.json.VersionInfo;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.MeetingHelper;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.listener.IJoinMeetingView;
import com.cynonex.wave.ucm.listener.JoinMeetingByLinkImpl;
import com.cynonex.wave.ucm.model.CallModel;
import com.cynonex.wave.ucm.model.JoinMeetingByLinkCallBack;
import com.cynonex.wave.ucm.model.JoinMeetingController;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.drawable.ShadowDrawable;
import com.cynonex.wave.ucm.ui.chat.util.ChatAssistantHelper;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.view.AssistantMeetingRootLayout;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;
import com.garnelio.common.Utils;

public class AssistantMeetingPop extends PopupWindow {
    private static final String TAG = "AssistantMeetingPop";
    AssistantMeetingEntity entity;
    Context mContext;

    /**
     * status，Sceduled by XXX; starting soon; Scheduled meeting started
     */
    TextView mMeetingStatusTv;

    /**
     * cross-region
     */
    TextView mMeetingAreaTv;

    // Close pop window
    TextView mPopCloseBtn;

    // Meeting name
    TextView mMeetingSubjectTv;

    // Meeting details time
    TextView mMeetingTimeTv;

    // Meeting number, or meeting name for office meetings
    TextView mMeetingIdTv;

    // PIN, or location for office meetings
    TextView mMeetingPwdTv;

    // Host name
    TextView mMeetingHostTv;

    // Join meeting
    TextView mJoinBtn;

    /**
     * Tapping this view only calls mModel.onDestroy(); unlike the close button it does not dismiss
     * the popup.
     */
    View mPopSpace;

    View mContentView;

    View mAnchorView;

    /**
     * Created last in the constructor, after the click listeners are set; the listeners read it
     * only when tapped, so it is already assigned by then.
     */
    JoinMeetingController mModel;

    CallModel mCallModel;

    /**
     * Join URL for a cross-area meeting; it is set by setupView when the user's area differs from
     * the meeting's, or by the controller through mCallBack.setURL. When empty, joinMeeting dials
     * by number instead.
     */
    String mLink;

    /**
     * Non-null exactly while a listener is attached to the anchor's ViewTreeObserver; the register
     * and unregister methods use it as their guard.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    /**
     * Callback handed to JoinMeetingController; only updateJoinBtn, setURL and isLoginLink do
     * anything here, and the rest are empty on purpose for this popup.
     */
    private IJoinMeetingView mCallBack = new IJoinMeetingView() {

        @Override
        public void updateJoinBtn() {
            // The join button is clickable only once a link is known.
            mJoinBtn.setClickable(!TextUtils.isEmpty(mLink));
        }

        @Override
        public void setURL(String url) {
            mLink = url;
        }

        @Override
        public boolean isLoginLink() {
            // Always false, so the controller never treats this popup's link as a login link.
            return false;
        }

        @Override
        public void setPassword(String password) {
        }

        @Override
        public void showLoginDialog() {
        }

        @Override
        public void showUpdate(VersionInfo info) {
        }
    };

    public Context getContext() {
        return mContext;
    }

    public AssistantMeetingPop(Context context, AssistantMeetingEntity entity, View anchorView) {
        mContext = context;
        this.entity = entity;
        mAnchorView = anchorView;
        mCallModel = new CallModel(context);
        // The layout root must be an AssistantMeetingRootLayout or this cast throws; setPop gives
        // that root a reference back to this popup.
        AssistantMeetingRootLayout view = (AssistantMeetingRootLayout) LayoutInflater.from(context)
                .inflate(R.layout.assistant_meeting_invite_pop, null);
        setContentView(view);
        view.setPop(this);

        // The width is the smaller screen side, so it stays the same in both orientations; for
        // example, a 1080x2340 screen gives 1080.
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int screenHeight = ScreenUtils.getScreenHeight(context);
        int smallSide = Math.min(screenWidth, screenHeight);
        setWidth(smallSide);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        setFocusable(false);

        // findView
        findView(view);
        addShadow();
        setClickListener();
        // setupView needs every view field from findView, so it must run after findView.
        setupView();

        // join meeting
        mModel = new JoinMeetingController(context, new JoinMeetingByLinkImpl(
                new JoinMeetingByLinkCallBack()), mCallBack);

    }

    /**
     * Also removes any pending layout listener, so that a later layout pass on the anchor cannot
     * show the popup again.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        L.d(TAG, "dismiss: " + this);
        unregisterOnGlobalLayoutListener();
    }

    /**
     * Fills the existing views again from the new entity. mLink is only reassigned when the areas
     * differ.
     */
    public void updateView(AssistantMeetingEntity entity) {
        this.entity = entity;
        setupView();
    }

    private void findView(AssistantMeetingRootLayout view) {
        mMeetingStatusTv = view.findViewById(R.id.assistant_pop_meeting_status_tv);
        mMeetingAreaTv = view.findViewById(R.id.assistant_pop_meeting_area_tv);
        mPopCloseBtn = view.findViewById(R.id.assistant_pop_close_btn);
        mMeetingSubjectTv = view.findViewById(R.id.assistant_pop_meeting_subject_tv);
        mMeetingTimeTv = view.findViewById(R.id.assistant_pop_meeting_time);
        mMeetingIdTv = view.findViewById(R.id.assistant_pop_meeting_room);
        mMeetingPwdTv = view.findViewById(R.id.assistant_pop_meeting_pw);
        mMeetingHostTv = view.findViewById(R.id.assistant_pop_meeting_host);
        mJoinBtn = view.findViewById(R.id.assistant_pop_join_btn);
        mPopSpace = view.findViewById(R.id.view_assistant);
        mContentView = view.findViewById(R.id.assistant_ly);
    }

    private void setupView() {
        // Area 0 from HttpManager; an empty area counts as local, so no area suffix is shown.
        String area = HttpManager.instance(mContext).getMeArea(0);
        String hostName = MeetingHelper.getDisplayNameFromId(mContext, entity);
        boolean isLocalHostId = TextUtils.isEmpty(area) || area.equals(entity.getArea());

        L.d(TAG, "meArea: %s, meeting area: %s", area, entity.getArea());
        L.d(TAG, "hostName: %s, isLocalHostId: %b", hostName, isLocalHostId);

        setupStatusTv();
        mMeetingHostTv.setText(hostName);

        String areaText = "";
        // The area appears in parentheses after the meeting number only for meetings from another
        // area, such as "(B)" when the user is in area A and the meeting is in B.
        if (!isLocalHostId && !TextUtils.isEmpty(entity.getArea())) {
            areaText = "(" + entity.getArea() + ")";
        }

        int compoundDrawablePadding = 0;
        Drawable subjectDrawable = null;
        if (entity.isOfficeMeeting()) {
            subjectDrawable = ActivityCompat.getDrawable(mContext, (R.mipmap.ic_meeting_office_flag));
            if (subjectDrawable != null) {
                subjectDrawable.setBounds(0, 0, subjectDrawable.getIntrinsicWidth(), subjectDrawable.getIntrinsicHeight());
            }
            compoundDrawablePadding = mContext.getResources().getDimensionPixelSize(R.dimen.margin_8);
        }
        mMeetingSubjectTv.setText(entity.getSubject());
        mMeetingSubjectTv.setCompoundDrawablePadding(compoundDrawablePadding);
        mMeetingSubjectTv.setCompoundDrawablesRelative(subjectDrawable, null, null, null);
        mMeetingPwdTv.setVisibility(View.GONE);
        mMeetingTimeTv.setText(ChatHelper.getAssistantTime(mContext, entity.getBegTime(),
                entity.getEndTime(), false));

        // Create meeting link
        UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
        // The link uses the ContactCache account's area, not the HttpManager area used above;
        // getMeAccount() must not return null here.
        if (!meAccount.getArea()
                .equals(entity.getArea())) {
            mLink = ChatAssistantHelper.getLinkUrl(mContext, entity);
            UCMLog.d(TAG, "link: %s", mLink);
        }

        // Non-office meetings show the conference id; office meetings show their name in this view
        // instead and their location in the PIN view.
        String meetingIdText = entity.getConfId();
        int leftDrawableRes = R.mipmap.meeting_room;
        boolean showJoinBtn;
        if (entity.isOfficeMeeting()) {
            // Office meeting
            boolean locationIsEmpty = TextUtils.isEmpty(entity.getLocation());

            meetingIdText = entity.getConfName();

            mMeetingPwdTv.setVisibility(locationIsEmpty ? View.GONE : View.VISIBLE);
            leftDrawableRes = (R.mipmap.ic_meeting_office_detail_share);
            if (!locationIsEmpty) {
                Drawable pwDrawable = ActivityCompat.getDrawable(mContext,
                        (R.mipmap.ic_meeting_office_detail_share_location));

                if (pwDrawable != null) {
                    pwDrawable.setBounds(0, 0, pwDrawable.getIntrinsicWidth(),
                            pwDrawable.getIntrinsicHeight());
                }
                mMeetingPwdTv.setCompoundDrawablesRelative(pwDrawable, null, null, null);
                mMeetingPwdTv.setText(entity.getLocation());
            }

            // Office meeting has no join action; the button is hidden
            mJoinBtn.setText(mContext.getString(R.string.chat_i_know));
            mJoinBtn.setVisibility(View.GONE);
        } else {
            mJoinBtn.setText(mContext.getString(R.string.assistant_join_btn));
            // Only conference types 3, 7 and 8 show a join button; every other type hides it.
            showJoinBtn = (entity.getConfType() == 3)
                    || (entity.getConfType() == 7)
                    || (entity.getConfType() == 8);
            if (showJoinBtn) {
                mJoinBtn.setVisibility(View.VISIBLE);
            } else {
                mJoinBtn.setVisibility(View.GONE);
            }
        }

        // Builds "number(area)" with the area part drawn in grey. If both parts are empty, the row
        // is hidden.
        SpannableStringBuilder areaAndId = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(meetingIdText)) {
            areaAndId.append(meetingIdText);
        }
        if (!TextUtils.isEmpty(areaText)) {
            SpannableString s = new SpannableString(areaText);
            // The span covers the whole area text, including the parentheses.
            s.setSpan(
                    new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_90969E)),
                    0, areaText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            areaAndId.append(s);
        }
        if (areaAndId.length() > 0) {
            mMeetingIdTv.setText(areaAndId);
            mMeetingIdTv.setVisibility(View.VISIBLE);
            mMeetingIdTv.setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawableRes, 0, 0, 0);
        } else {
            mMeetingIdTv.setVisibility(View.GONE);
        }
    }

    private void setClickListener() {
        // Calls onDestroy directly, and dismiss then triggers the dismiss listener, which calls it
        // again.
        mPopCloseBtn.setOnClickListener(v -> {
            mModel.onDestroy();
            dismiss();
        });
        mPopSpace.setOnClickListener(v -> mModel.onDestroy());
        // Dismisses before joining, so the popup is gone before any dial or join starts.
        mJoinBtn.setOnClickListener(v -> {
            dismiss();
            joinMeeting();
        });
        setOnDismissListener(() -> {
            mModel.onDestroy();
        });

        // Tapping the card body opens the meeting detail. Cross-area meetings show a toast
        // instead, and meet-now style meetings do nothing.
        mContentView.setOnClickListener(v -> {
            String area = HttpManager.instance(mContext).getMeArea(0);
            boolean isLocalArea = TextUtils.isEmpty(area) || area.equals(entity.getArea());
            if (!isLocalArea) {
                Utils.showToast(mContext, R.string.cross_domain_meeting_no_detail);
                return;
            }
            if (isMeetNow(entity)) {
                return;
            }
            dismiss();
            new ChatAssistantHelper(mContext).join(1, entity);
        });
    }

    /**
     * Treats as ad-hoc any meeting of type "meetnow" or "im_chat_room", any "mcm" meeting with no
     * reservation id, and any meeting with conference type 5. getMeetmeType() must not return
     * null, or equals throws.
     */
    public static boolean isMeetNow(AssistantMeetingEntity entity) {
        boolean isConfNow = entity.getMeetmeType().equals("mcm") && TextUtils.isEmpty(entity.getReservation_id());
        return entity.getMeetmeType().equals("meetnow")
                || entity.getMeetmeType().equals("im_chat_room")
                || isConfNow
                || entity.getConfType() == 5;
    }

    /**
     * Office meetings return early. A local meeting (the user's area is empty or equal to the
     * meeting's) is dialed as a conference once canDialOut allows the conf id. A cross-area
     * meeting either joins by link or dials the number directly.
     */
    private void joinMeeting() {
        UCMContactAccount meAccount =
                ContactCache.newCache().getMeAccount();
        // When the current meeting is an office meeting, no response will be
        // made to the joining meeting operation
        if (entity.isOfficeMeeting()) {
            L.w(TAG, "the meeting is office meeting");
            return;
        }
        L.d(TAG,
                "meAccount.getArea()==" + meAccount.getArea() + "    entity.getArea()" + entity.getArea());
        if (TextUtils.isEmpty(meAccount.getArea()) || meAccount.getArea().equals(entity.getArea())) {
            // Locally generated conference
            if (!UCMDialCommon.canDialOut(0, mContext, entity.getConfId() + ""))
                return;

            // Dial call
            doCallConference(entity.getConfId(), false, entity.getReservation_id(),
                    entity.getPincode(), false);
        } else {
            // Cross-regional meeting: join through the link, or dial the host's prefix when there is no link

            if (TextUtils.isEmpty(mLink)) {
                String localPrefix = HttpManager.instance(mContext).getLocalPrefix(0);
                // Strips the local prefix only when the host starts with it, e.g. prefix "12" and
                // host "121001" give "1001".
                String host = (entity.getHost().startsWith(localPrefix))
                        ? entity.getHost().substring(localPrefix.length())
                        : entity.getHost();
                // The stripped host is looked up in the UCM account map. If it is found, its dial
                // prefix goes before the conf id, giving for example "88" + "6000" = "886000".
                UCMContactAccount meAccountHost = ContactCache.newCache().getUcmAccountMap().get(host);
                if (meAccountHost != null) {
                    UCMLog.d(TAG, "ConfId() " + meAccountHost.getDialPrefix() + entity.getConfId());
                    mCallModel.doCall(meAccountHost.getDialPrefix() + entity.getConfId(), 0, true, false, true);
                } else if (!TextUtils.isEmpty(entity.getConfId())) {
                    // With no matching host account, the conf id is dialed without a prefix; if
                    // that id is empty, nothing is dialed.
                    mCallModel.doCall(entity.getConfId() + "", 0, true, false, true);
                }
            } else {

                // Falls back from the contact's full name to the account full name, then to the
                // extension, for the name shown when joining by link.
                String displayName = ContactHelper.fullName(mContext, meAccount);
                if (TextUtils.isEmpty(displayName)) {
                    displayName = meAccount.getFullname();
                }
                if (TextUtils.isEmpty(displayName)) {
                    displayName = meAccount.getExtension();
                }
                mModel.joinMeeting(mLink, displayName, entity.getPincode(), true);
            }
        }
    }

    /**
     * Builds the status line. If an inviter is set and found in the account map, it reads "<name>"
     * plus a suffix string. With no inviter it depends on the conference type. An inviter that is
     * not found leaves the default start text.
     */
    private void setupStatusTv() {
        // status，Initiated by XXX; Starting Soon; Started;
        String statusText = mContext.getResources().getString(R.string.assistant_meeting_start);

        String localPrefix = HttpManager.instance(mContext).getLocalPrefix(0);
        if (!TextUtils.isEmpty(entity.getInviteUser())) {

            // With an empty local prefix, startsWith is true and substring(0) returns the whole
            // string, so the lookup key does not change.
            boolean flag = entity.getInviteUser().startsWith(localPrefix);
            String invite = flag ? entity.getInviteUser().substring(localPrefix.length())
                    : entity.getInviteUser();

            UCMContactAccount inviteAccount = ContactCache.newCache().getUcmAccountMap()
                    .get(flag ? invite : entity.getInviteUser());

            if (inviteAccount != null) {
                String displayName = ContactHelper.fullName(mContext, inviteAccount);

                if (TextUtils.isEmpty(displayName)) {
                    displayName = inviteAccount.getFullname();
                }
                if (TextUtils.isEmpty(displayName)) {
                    displayName = inviteAccount.getExtension();
                }

                statusText = displayName + mContext.getResources()
                        .getString(R.string.assistant_meeting_title_pop_other);
            }
        } else {
            // Type 3 uses the "will be start" text; types 1, 4, 5 and 6 get their title from
            // ChatHelper; every other type uses the "was start" text.
            statusText = entity.getConfType() == 3
                    ? mContext.getResources().getString(R.string.assistant_meeting_will_be_start)
                    : (entity.getConfType() == 1
                    || entity.getConfType() == 6
                    || entity.getConfType() == 5
                    || entity.getConfType() == 4)
                    ? ChatHelper.getMeetingTitleFromType(entity.getConfType(), mContext)
                    : mContext.getResources().getString(R.string.assistant_meeting_was_start);
        }

        // Types 7 and 8 use a different status colour; every other type uses the default one.
        int color = ContextCompat.getColor(mContext, R.color.color_FF9A00);
        if ((entity.getConfType() == 7) || (entity.getConfType() == 8)) {
            color = ContextCompat.getColor(mContext, R.color.color_FA6800);
        }

        mMeetingStatusTv.setTextColor(color);
        mMeetingStatusTv.setText(statusText);
    }

    public void showPopupWindow() {
        showPopupWindow(false);
    }

    /**
     * needReLayout is forced to true when the anchor's shape disagrees with the screen: a wide
     * anchor on a tall screen, or a tall anchor on a wide screen.
     */
    public void showPopupWindow(boolean needReLayout) {
        L.d(TAG, "show assistant popup " + this);
        int screenWidth = ScreenUtils.getScreenWidth(mAnchorView.getContext());
        int screenHeight = ScreenUtils.getScreenHeight(mAnchorView.getContext());
        int anchorWidth = mAnchorView.getWidth();
        int anchorHeight = mAnchorView.getHeight();
        int xOffset = 0;
        if (screenWidth < screenHeight) {
            if (anchorWidth > anchorHeight) {
                needReLayout = true;
            }
        } else {
            // In landscape the popup is centred on the anchor; for example, a 1000 px anchor and a
            // 600 px popup give (1000-600)>>1 = 200.
            xOffset = (anchorWidth - getWidth()) >> 1;
            if (anchorHeight > anchorWidth) {
                needReLayout = true;
            }
        }

        // In portrait the status bar height is removed from the upward shift; for example, a 2000
        // px anchor and a 60 px bar give a y offset of -1940.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            anchorHeight -= Common.getStatusHeight(mContext);
        }
        L.d_debug(TAG, "anchorHeight: %d, anchorWidth: %d, needRemeasure: %b",
                anchorHeight, anchorWidth, needReLayout);
        if (isShowing()) {
            L.d_debug(TAG, "update ");
            // The negative y offset lifts the popup from below the anchor up to its top, and -1
            // for width and height keeps the current size.
            update(mAnchorView, xOffset, -anchorHeight, -1, -1);
        } else {
            L.d_debug(TAG, "showAsDropDown ");
            showAsDropDown(mAnchorView, xOffset, -anchorHeight, Gravity.TOP | Gravity.START);
        }

        // Show again once the anchor has been laid out
        if (anchorHeight <= 0 || anchorWidth <= 0 || needReLayout) {
            // The listener calls showPopupWindow() again, so it registers again whenever the same
            // condition still holds after layout.
            registerOnGlobalLayoutListener();
        }
    }

    private void registerOnGlobalLayoutListener() {
        if (mGlobalLayoutListener != null) {
            return;
        }
        // The listener removes itself before showing again, so each registration fires only once.
        mGlobalLayoutListener = () -> {
            unregisterOnGlobalLayoutListener();
            showPopupWindow();
        };
        mAnchorView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    private void unregisterOnGlobalLayoutListener() {
        if (mGlobalLayoutListener == null) {
            return;
        }
        mAnchorView.getViewTreeObserver()
                .removeOnGlobalLayoutListener(mGlobalLayoutListener);
        mGlobalLayoutListener = null;
    }

    /**
     * The shadow sizes are given in dp and converted to pixels through Common.dip2px.
     */
    private void addShadow() {
        ShadowDrawable.setShadowDrawable(mContentView, ActivityCompat.getColor(mContext,
                        R.color.white), Common.dip2px(mContext, 10.0F),
                Color.parseColor("#3A000000"), Common.dip2px(mContext, 10.0F), Common.dip2px(mContext, 1.0F),
                Common.dip2px(mContext, 6.0F));
    }

    /**
     * The conference's CallInfo arrives asynchronously; canDialOut is checked again against the
     * resolved number before dialing. The caller in this class always passes false for video and
     * fromOtherContext.
     */
    private void doCallConference(String confId, boolean video, String reservationId, String pin,
                                  boolean fromOtherContext) {
        UCMDialCommon.doCallConf(0, mContext, confId, reservationId, true, pin,
                new UCMDialCommon.DialCallBack() {
                    @Override
                    public void onSuccess(UCMConfig.CallInfo callInfo) {
                        if (!UCMDialCommon.canDialOut(0, mContext, callInfo.mCallNumber))
                            return;
                        callInfo.isAssistantPrefix = fromOtherContext;
                        // Stored on the UCMConfig singleton before dialing, so that the call flow
                        // can read it.
                        UCMConfig.instance().setCallInfo(callInfo);
                        DialUtils.directDial(false, mContext, callInfo.mCallNumber, 0, video, true);
                    }
                });
    }
}
