/*
 * Bottom tab bar of the home screen, inflated from home_tab, with chat, call (keyboard), meeting,
 * contact and VPK tabs. A click on chat, meeting, contact or VPK first marks that tab selected
 * through selectTab and then reports its index to IHomeTabCallBack. A click on the call tab only
 * reports it and leaves selection to the caller. While attached, the view is registered on
 * MessageBus so two VPK actions can recompute whether the VPK tab is shown from shared
 * preferences. Callers push the missed-call and unread-message badges in through updateMissCall
 * and updateUnreadMessage.
 */
package com.cynonex.wave.ucm.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;
import com.cynonex.wave.ucm.ui.chat.manager.MessageUnreadCache;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;

public class HomeTabView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "HomeTabView";
    /**
     * The Activity is used to hide the soft keyboard, read the VPK preferences and refresh the app
     * badge number.
     */
    private Activity mContext;

    /**
     * Receives tab clicks and chat double taps. It is called without a null check, so the
     * constructor needs a non-null callback.
     */
    private IHomeTabCallBack mCallBack;

    private RelativeLayout mContactsLayout;
    private ImageView mContactsView;
    private TextView mContactsText;

    private RelativeLayout mConferenceLayout;
    private ImageView mConferenceView;
    private TextView mConferenceText;

    private RelativeLayout mVpkLayout;
    private ImageView mVpkView;
    private TextView mVpkText;

    private FrameLayout mKeyBoardLayout;
    private ImageView mKeyBoardView;
    private TextView mKeyBoardText;


    /**
     * Text badge that shows the unread count.
     */
    private TextView mUnreadMessagesTv;
    /**
     * Image indicator shown instead of the count when updateUnreadMessage takes its assistant-only
     * branch.
     */
    private ImageView mUnreadMessageTv;
    private MainTabLayout mMessagesLayout;
    private ImageView mMessagesView;
    private TextView mMessagesText;
    private TextView mMissedCallText;

    public HomeTabView(Activity context,IHomeTabCallBack callBack) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.home_tab, this, true);

        mCallBack = callBack;
        mContext = context;

        mContactsLayout = (RelativeLayout) findViewById(R.id.contacts_layout);
        mContactsView = (ImageView) findViewById(R.id.contacts_view);
        mContactsText = (TextView) findViewById(R.id.contacts_text);

        mConferenceLayout = (RelativeLayout) findViewById(R.id.conference_layout);
        mConferenceView = (ImageView) findViewById(R.id.conference_view);
        mConferenceText = (TextView) findViewById(R.id.conference_text);

        mVpkLayout = (RelativeLayout) findViewById(R.id.vpk_layout);
        mVpkView = findViewById(R.id.vpk_view);
        mVpkText = findViewById(R.id.vpk_text);
        // This runs after mContext is assigned and mVpkLayout is found, because updateVpkShow
        // reads preferences through the context and sets the layout's visibility.
        updateVpkShow();

        mKeyBoardLayout = (FrameLayout) findViewById(R.id.keyboard_layout);
        mKeyBoardView = (ImageView) findViewById(R.id.keyboard_view);
        mKeyBoardView.setSelected(false);
        mKeyBoardText = (TextView) findViewById(R.id.keyboard_text);
        mKeyBoardText.setSelected(false);

        mMessagesLayout = (MainTabLayout) findViewById(R.id.chat_layout);
        mMessagesView = (ImageView) findViewById(R.id.chat_view);
        mMessagesText = (TextView) findViewById(R.id.chat_text);

        mUnreadMessagesTv = findViewById(R.id.tv_unread_message);
        mUnreadMessageTv = findViewById(R.id.iv_unread_message);
        // Chat starts as the selected tab, and every other tab starts unselected.
        mMessagesText.setSelected(true);
        mMessagesView.setSelected(true);

        mMissedCallText = (TextView) findViewById(R.id.keyboard_missed_call);

        mContactsLayout.setOnClickListener(this);
        mConferenceLayout.setOnClickListener(this);
        mKeyBoardLayout.setOnClickListener(this);
        mVpkLayout.setOnClickListener(this);

        mMessagesLayout.setOnClickListener(this);
        // Double taps on the chat tab are detected by MainTabLayout's gesture detector and
        // forwarded to the callback.
        mMessagesLayout.setOnDoubleClickListener(v -> mCallBack.onChatTabDoubleClick());


    }

    /**
     * When the meeting or contact tab is selected, this clears the call tab's selected state and
     * disables its icon. Otherwise it leaves the call tab as it is.
     */
    public void onCallTabHidden() {
        if (mConferenceText.isSelected() || mContactsText.isSelected()) {
            mKeyBoardText.setSelected(false);
            mKeyBoardView.setSelected(false);
            mKeyBoardView.setEnabled(false);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach limits the @Subscribe handlers to the
        // time the view is attached. VPK visibility is recomputed here because changes made while
        // detached produced no event for this view.
        MessageBus.getDefault().register(this);
        updateVpkShow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MessageBus.getDefault().unregister(this);
    }

    /**
     * Each tab's selected state is true only for the matching constant. TAB_NONE or any unknown
     * index therefore clears every tab. The call icon is enabled only while the call tab is
     * selected.
     */
    public void selectTab(int index) {
        boolean isChatTabSelect = (index == IHomeTabCallBack.TAB_CHAT);
        boolean isKeyboardTabSelect = (index == IHomeTabCallBack.TAB_CALL);
        boolean isConferenceTabSelect = (index == IHomeTabCallBack.TAB_MEETING);
        boolean isContactTabSelect = (index == IHomeTabCallBack.TAB_CONTACT);
        boolean isVpkTabSelect = (index == IHomeTabCallBack.TAB_VPK);

        mMessagesText.setSelected(isChatTabSelect);
        mMessagesView.setSelected(isChatTabSelect);

        mKeyBoardText.setSelected(isKeyboardTabSelect);
        mKeyBoardView.setSelected(isKeyboardTabSelect);
        mKeyBoardView.setEnabled(isKeyboardTabSelect);

        mConferenceText.setSelected(isConferenceTabSelect);
        mConferenceView.setSelected(isConferenceTabSelect);

        mContactsText.setSelected(isContactTabSelect);
        mContactsView.setSelected(isContactTabSelect);

        mVpkText.setSelected(isVpkTabSelect);
        mVpkView.setSelected(isVpkTabSelect);
    }

    @Override
    public void onClick(View v) {
        // Clicks that Utils.isFastDoubleClick reports as too quick are dropped before any tab
        // change.
        if(Utils.isFastDoubleClick()){
            return;
        }
        Common.hideSoft(mContext);
        int id = v.getId();
        if (id == R.id.chat_layout) {
            selectTab(IHomeTabCallBack.TAB_CHAT);
            mCallBack.onHomeTabClick(IHomeTabCallBack.TAB_CHAT);

        } else if (id == R.id.keyboard_layout) {
            // No selectTab here. The callback decides whether the call tab becomes selected.
            mCallBack.onHomeTabClick(IHomeTabCallBack.TAB_CALL);

        }  else if (id == R.id.conference_layout) {
            selectTab(IHomeTabCallBack.TAB_MEETING);
            mCallBack.onHomeTabClick(IHomeTabCallBack.TAB_MEETING);

        } else if (id == R.id.contacts_layout) {
            selectTab(IHomeTabCallBack.TAB_CONTACT);
            mCallBack.onHomeTabClick(IHomeTabCallBack.TAB_CONTACT);

        } else if (id == R.id.vpk_layout) {
            selectTab(IHomeTabCallBack.TAB_VPK);
            mCallBack.onHomeTabClick(IHomeTabCallBack.TAB_VPK);

        }
    }

    /**
     * Zero or a negative count hides the badge, 1 to 99 shows the number, and anything above 99
     * uses a string resource. For example, 150 shows that resource text.
     */
    public void updateMissCall(long cnt) {
        if (cnt <= 0) {
            mMissedCallText.setVisibility(View.GONE);
        } else {
            mMissedCallText.setVisibility(View.VISIBLE);
            if (cnt > 99) {
                mMissedCallText.setText(R.string.unread_missed_call_large_numbers);
            } else {
                mMissedCallText.setText(String.valueOf(cnt));
            }
        }
    }

    public void updateUnreadMessage() {
        // When chat is not allowed, both unread indicators are hidden and the app badge is left
        // untouched.
        if(!WavePrivilegeHelper.enableChat(0)){
            mUnreadMessageTv.setVisibility(GONE);
            mUnreadMessagesTv.setVisibility(GONE);
            return;
        }

        long unreadMessageCount = MessageUnreadCache.newCache().getAllUnreadCount(0);
        L.d(TAG, "UNREAD COUNT =======" + unreadMessageCount);

        boolean isOnlyAssistant = MessageUnreadCache.newCache().isOnlyHideUnreadCount();
        L.d(TAG, "onlyAssistant: %b", isOnlyAssistant);
        // When the cache reports isOnlyHideUnreadCount, the plain icon is shown and the numeric
        // badge is hidden.
        if (isOnlyAssistant) {
            mUnreadMessageTv.setVisibility(VISIBLE);
            mUnreadMessagesTv.setVisibility(GONE);
        } else {
            mUnreadMessageTv.setVisibility(GONE);
            mUnreadMessagesTv.setVisibility(unreadMessageCount <= 0 ? GONE : VISIBLE);
            // The text is set even when the badge is hidden. For example, 120 becomes "99+" and 7
            // becomes "7".
            mUnreadMessagesTv.setText(unreadMessageCount > 99 ? "99+" : String.valueOf(unreadMessageCount));
            // The app badge number is refreshed only on this numeric branch.
            NotificationUtils.setBadgeNumber(mContext);

        }
    }


    @Subscribe(action = "vpk_enabled_changed")
    public void onVpkEnabledChanged(){
        L.d(TAG,"onVpkEnabledChanged: ");
        updateVpkShow();
    }

    @Subscribe(action = "vpk_support_changed")
    public void onVpkSupportChanged(){
        L.d(TAG,"onVpkSupportChanged: ");
        updateVpkShow();
    }

    private void updateVpkShow() {
        // The VPK tab is shown only when both the support flag and the enabled flag are true.
        boolean isVisible = SharePreferenceUtil.isVpkSupport(mContext)
                && SharePreferenceUtil.isVpkEnabled(mContext);
        mVpkLayout.setVisibility(isVisible ? VISIBLE : GONE);
    }


    /**
     * The constants are the indices passed to onHomeTabClick and selectTab. TAB_NONE matches no
     * tab, so selectTab clears them all.
     */
    public interface IHomeTabCallBack {
        int TAB_CHAT = 0;
        int TAB_CALL = 1;
        int TAB_MEETING = 2;
        int TAB_CONTACT = 3;
        int TAB_VPK = 4;
        int TAB_NONE = -1;
        void onHomeTabClick(int index);

        void onChatTabDoubleClick();
    }
}
