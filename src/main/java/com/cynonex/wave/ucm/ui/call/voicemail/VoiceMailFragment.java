/*
 * Shows the dialer's voicemail list, loads it from the server twenty entries per page, and plays a
 * chosen entry with a MediaPlayer. Loading runs refreshData, then loadData, then doLoadData.
 * mLastTime is the paging cursor, mNoLoadedFirstPageData decides whether a page replaces or
 * extends the list, and mIsLoadingData stops overlapping requests. Playback follows the adapter's
 * callbacks: an unread entry is first marked read, then a cookie-carrying URL is prepared
 * asynchronously and its audio MIME is checked against the device decoders, with a retry that sets
 * the PCM flag. Push events, contact, privilege and date-format changes patch or rebuild the
 * adapter's list, and the parent DialerFragment is kept informed about menu visibility and the
 * enabled state.
 */
package com.cynonex.wave.ucm.ui.call.voicemail;

import android.app.Fragment;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.audioroute.listener.MediaPlayerAudioPlayerImpl;
import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.ChangeConfigEntity;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.wave.statistics.manager.StatisticsManager;
import com.cynonex.wave.ucm.bean.json.VoiceMailListModel;
import com.cynonex.wave.ucm.bean.json.VoiceMailModel;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.OnPersonalContactsChangeListener;
import com.cynonex.wave.ucm.contact.OnPhoneContactChangedListener;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.listener.ICompanyContactRefresh;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.model.WavePrivilegeChangedData;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.PingManage;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.call.AbstractLazyFragment;
import com.cynonex.wave.ucm.ui.call.DialerFragment;
import com.cynonex.wave.ucm.ui.call.MinuteUpdateReceiver;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatComponent;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;
import com.cynonex.wave.ucm.ui.contact.PersonalContactModifyActivity;
import com.cynonex.wave.ucm.ui.contact.UCMContactDetailFragment;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.timedateformat.DateFormatListenerManager;
import com.cynonex.wavesdk.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.garnelio.common.Utils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import okhttp3.HttpUrl;

/**
 * One instance receives the adapter, player, paging, push, contact, login-refresh and minute-tick
 * callbacks. Every registration made in initView, onFragmentFirstVisible, onFragmentResume and
 * needWaitingPingOk is undone in onDestroyView.
 */
public class VoiceMailFragment extends AbstractLazyFragment
        implements View.OnClickListener, OnLoadMoreListener, VoiceMailAdapter.IAdapterListener,
                   Handler.Callback, VoiceMailListenerManager.InnerListener, ICompanyContactRefresh,
                   OnPhoneContactChangedListener, DateFormatListenerManager.InnerListener,
                   PingManage.IRefreshLogin, MinuteUpdateReceiver.InnerListener,
                   OnPersonalContactsChangeListener {
    private static final String TAG = "VoiceMailFragment";
    /**
     * Page size for getAllVoiceMail. A response with fewer entries than this is treated as the
     * last page: 20 entries means more may follow, 13 means the list is complete.
     */
    public static final int ITEM_COUNT = 20;
    public static final int MAX_CHOICE_COUNT = 100;

    // Status group.
    private Group mLoadingGroup;
    /**
     * Together with mLoadingGroup and mRefreshLayout these are the screen states. showLoading,
     * showLoadFailed and checkItemCount each make one of them visible and hide the others they
     * touch.
     */
    private Group mLoadFailedGroup;
    private Group mEmptyGroup;

    // Selected button.
    private Group mButtonGroup;
    /**
     * Shows the selection count through the chat_forward_count string. setSelectionMode resets it
     * to 0 and onSelectNumChanged keeps it current.
     */
    private TextView mSelectedNumTextView;
    /**
     * Its icon switches between the selected and unselected image depending on whether every
     * loaded item is selected. Clicking it toggles select-all through onClickSelectedAll.
     */
    private ImageView mSelectAllButton;
    private TextView mReadTextView;
    private TextView mDeleteTextView;

    // Disabled group.
    private Group mDisabledGroup;

    // Layout manager.
    private LinearLayoutManager mLayoutManager;

    private VoiceMailAdapter mAdapter;

    private SmartRefreshLayout mRefreshLayout;
    /**
     * Main-looper handler that uses this fragment as its callback, so progress, prepared and
     * timeout messages reach the adapter on the UI thread. All of its messages are cleared in
     * onDestroyView.
     */
    private Handler mHandler;

    private MinuteUpdateReceiver mMinuteUpdateReceiver;

    /**
     * Created on the first onPlayerSetupSource and reused through reset() for later entries, so
     * its listeners are installed only once. It is released and set to null in onDestroyView.
     */
    private MediaPlayer mPlayer;
    /**
     * Playback state. It moves from IDLE to LOADING to PREPARED, then to PAUSE when
     * MSG_MEDIA_PREPARED arrives, and to PLAYING on start. ERROR is set by onPlayerError.
     * onPlayerStart acts only in PAUSE, and the pause and stop calls act only in PLAYING.
     */
    private VoiceMailPlayerStatus mPlayerStatus = VoiceMailPlayerStatus.IDLE;

    /**
     * Paging cursor: the time of the last non-null entry in the previous page. A null value asks
     * the server for the first page.
     */
    private String mLastTime;
    /**
     * Day of month recorded when the first page arrives. onMinuteUpdate compares against it to
     * decide whether relative dates need recomputing.
     */
    private int mLastUpdateDay;

    /**
     * Last enabled state taken from the parent DialerFragment. It starts true, so the first check
     * against a disabled parent counts as a change and shows the disabled overlay.
     */
    private boolean mIsEnabledVoiceMail = true;

    /**
     * True until the first page loads successfully. While it is set, a response replaces the list
     * instead of appending to it, failures show the full-screen error, and push add and delete
     * events are ignored.
     */
    private boolean mNoLoadedFirstPageData = true;
    /**
     * Set from the last page's size. checkDelete and onReceiveVoiceMailDelete use it to decide
     * whether an emptied list should be reloaded from the server.
     */
    private boolean mNoMoreData = false;
    /**
     * Guards loadData against concurrent requests. Both request callbacks clear it, and
     * checkItemCount does nothing while it is set.
     */
    private boolean mIsLoadingData = false;
    /**
     * Set when a page request answers -10001. refreshLogin consumes it to reissue the same page
     * once PingManage reports back.
     */
    private boolean mNeedRequestDataOnRefreshLogin;

    /**
     * Arguments are an empty Bundle, so the fragment takes all its state from services and
     * callbacks, not from arguments.
     */
    public static VoiceMailFragment newInstance() {
        UCMLog.i(TAG, "newInstance: ");
        Bundle args = new Bundle();
        VoiceMailFragment fragment = new VoiceMailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRootView = inflater.inflate(R.layout.fragment_voice_mail, container, false);
        initView();

        return mRootView;
    }

    public void initView() {
        // Created before any other view setup, so handleMessage and the send and remove helpers
        // always have a handler once the view exists.
        mHandler = new Handler(Looper.getMainLooper(), this);
        mLoadingGroup = (Group) findViewById(R.id.loading_group);
        mLoadFailedGroup = (Group) findViewById(R.id.load_failed_group);
        mEmptyGroup = (Group) findViewById(R.id.empty_group);

        mButtonGroup = (Group) findViewById(R.id.button_group);
        // Hidden until setSelectionMode(true) shows the counter and the read and delete buttons.
        mButtonGroup.setVisibility(View.GONE);

        mSelectedNumTextView = (TextView) findViewById(R.id.selected_num_text_view);
        mSelectAllButton = (ImageView) findViewById(R.id.select_all_button);
        mSelectAllButton.setOnClickListener(this);

        mReadTextView = (TextView) findViewById(R.id.read_text_view);
        mReadTextView.setOnClickListener(this);

        mDeleteTextView = (TextView) findViewById(R.id.delete_text_view);
        mDeleteTextView.setOnClickListener(this);

        mDisabledGroup = (Group) findViewById(R.id.disabled_group);
        findViewById(R.id.reload_button).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(mLayoutManager = new LinearLayoutManager(mContext));
        recyclerView.setItemAnimator(null); // Disable item animations
        mAdapter = new VoiceMailAdapter(mContext);
        recyclerView.addItemDecoration(new VoiceMailItemDecoration(mContext, mAdapter));
        mAdapter.setListener(this);
        recyclerView.setAdapter(mAdapter);

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        // Only load-more is connected. Each load-more goes through loadData with the current
        // mLastTime cursor and is dropped while another request is running.
        mRefreshLayout.setOnLoadMoreListener(this);

        // Register contact and chat listeners.
        ManageListener.instance().addCompanyContactRefresh(this);
        ContactComponent.newInstance().registerPhoneContactChangedListener(this);
        ContactComponent.newInstance().registerOnPersonalContactsChangedListener(this);
        ChatManager.newInstance().registerChatMessageListener(mMessageListener);

        // When the privilege is missing, the parent is told and the disabled overlay is shown.
        // onFragmentFirstVisible and onFragmentResume then return early, so no data is requested
        // and none of their listeners or receivers are registered.
        if (!isEnabledVoiceMail()) {
            if (getParentFragment() instanceof DialerFragment) {
                final DialerFragment fragment = (DialerFragment) getParentFragment();
                fragment.updateVoiceMailStatus(false);
            }
            ((TextView) findViewById(R.id.disabled_text_view)).setText(R.string.function_is_disabled);
            mDisabledGroup.setVisibility(View.VISIBLE);
        }
    }

    public boolean isEnabledVoiceMail() {
        // Single privilege check used by initView, onFragmentFirstVisible and onFragmentResume to
        // decide whether the fragment does anything at all.
        return WavePrivilegeHelper.enableVoiceMail(0);
    }

    public void onClickSelectedAll() {
        UCMLog.i(TAG, "initView: select all");
        if (mAdapter != null) {
            // Selects all unless everything is already selected, in which case it clears the
            // selection. With 5 items and 3 selected, 3 != 5 passes true and selects all; with 5
            // of 5 it passes false and clears.
            mAdapter.switchSelectedAll(mAdapter.getSelectedNum() != mAdapter.getItemCount());
        }
    }

    @Override
    public void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        if (!isEnabledVoiceMail()) {
            return;
        }

        // These subscriptions happen only on first visibility and only when enabled, so push
        // events and MessageBus actions arrive from then on.
        VoiceMailListenerManager.getInstance().register(this);
        DateFormatListenerManager.getInstance().register(this);
        MessageBus.getDefault().register(this);

        // Starts the first-page load, which shows the loading view and resets the cursor and
        // player.
        refreshData();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        if (!isEnabledVoiceMail()) {
            return;
        }

        // The parent's menu button is shown only when the list has items and voicemail is enabled
        // (see showMoreMenu).
        showMoreMenu(mAdapter.getItemCount() > 0);

        // Relative date strings may have gone stale while hidden. They are recomputed only when a
        // list is already present.
        if (!mNoLoadedFirstPageData) {
            updateDate();
        }

        // onFragmentPause unregisters and clears the receiver, so each resume builds a fresh one.
        // The null check prevents a second registration when resume runs twice without a pause.
        if (mMinuteUpdateReceiver == null) {
            mMinuteUpdateReceiver = new MinuteUpdateReceiver();
            mMinuteUpdateReceiver.setListener(this);
            mMinuteUpdateReceiver.register(mContext);
        }

        // Catches up with any enabled-state change from the parent that onGetVoiceMailStatus
        // skipped while the fragment was not visible.
        updateVoiceMailStatus();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        // A playing or paused entry is paused so its position is kept. In any other state the stop
        // path runs, which only clears pending messages unless the player is PLAYING. The adapter
        // gets the matching pause or stop call.
        if (mPlayerStatus == VoiceMailPlayerStatus.PLAYING || mPlayerStatus == VoiceMailPlayerStatus.PAUSE) {
            onPlayerPause();
            if (mAdapter != null) {
                mAdapter.pauseCurrentItem();
            }
        } else {
            onPlayerStop();
            if (mAdapter != null) {
                mAdapter.stopCurrentItem();
            }
        }
        // The audio route is restored whatever the player state was, since leaving the screen ends
        // voicemail playback.
        AudioRouteManager.instance().routeWhenStopVoiceMsg();

        // Minute ticks are needed only while visible. onFragmentResume re-registers and also calls
        // updateDate.
        unregisterMinUpdateReceiver();
    }

    private void unregisterMinUpdateReceiver() {
        if (mMinuteUpdateReceiver != null) {
            mMinuteUpdateReceiver.unregister(mContext);
            mMinuteUpdateReceiver = null;
        }
    }

    private void refreshData() {
        UCMLog.i(TAG, "refreshData: ");
        // Marks the next response as a first page, so it replaces the list and failures show the
        // full-screen error.
        mNoLoadedFirstPageData = true;

        if (mPlayer != null) {
            // Resetting the player, setting IDLE and removing all three message kinds keeps a
            // pending prepared or timeout message from acting on a source that is gone.
            mPlayer.reset();
        }
        mPlayerStatus = VoiceMailPlayerStatus.IDLE;
        removeUpdateProgressMsg();

        // A null cursor makes doLoadData request the newest page.
        mLastTime = null;

        loadData();
    }

    private void loadData() {
        UCMLog.i(TAG, "loadData: " + mIsLoadingData);
        // Drops a request while another is in flight. A load-more that arrives during a first-page
        // load is ignored, not queued.
        if (mIsLoadingData) {
            return;
        }

        mIsLoadingData = true;

        // The full-screen loading view is only for the first page. Load-more progress is shown by
        // the refresh layout's footer.
        if (mNoLoadedFirstPageData) {
            showLoading();
        }

        doLoadData();
    }

    private void doLoadData() {
        UCMLog.i(TAG, "doLoadData: " + mLastTime);
        HttpManager.instance(mContext).getAllVoiceMail(0, mLastTime, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String error) {
                // Which failure view appears depends on mNoLoadedFirstPageData: the full-screen
                // failure with its reload button, or a failed footer.
                mIsLoadingData = false;
                showLoadFailed();
            }

            @Override
            public void onRequestSuccess(Object response, int errCode) {
                mIsLoadingData = false;
                // For this code the view is left as it is, and the page is requested again when
                // PingManage calls refreshLogin. mIsLoadingData is already cleared above, so a
                // load-more in the meantime can still start a request.
                if (errCode == -10001) {
                    UCMLog.i(TAG, "doLoadData: relogin");
                    // Waiting until login success.
                    mNeedRequestDataOnRefreshLogin = true;
                    needWaitingPingOk();
                    return;
                }

                if (errCode != 0) {
                    showLoadFailed();
                    return;
                }

                final VoiceMailListModel voiceMailListModel = (VoiceMailListModel) response;

                // Counts all returned entries, including nulls that the loop below skips. 20
                // entries gives false and further pages stay available.
                final boolean noMoreData = voiceMailListModel.getVoiceMailList().size() < ITEM_COUNT;
                mNoMoreData = noMoreData;

                final List<VoiceMailData> voiceMailDataList = new ArrayList<>(ITEM_COUNT);

                // Ends as the time of the last non-null entry. For an empty or all-null page it
                // stays null, but such a page is also shorter than ITEM_COUNT, so no-more-data is
                // reported.
                String lastTime = null;
                for (VoiceMailModel model : voiceMailListModel.getVoiceMailList()) {
                    if (model == null) {
                        continue;
                    }
                    lastTime = model.getTime();
                    final VoiceMailData data = VoiceMailData.create(mContext, model);

                    voiceMailDataList.add(data);
                }

                // First page: records today's day for onMinuteUpdate, replaces the adapter data,
                // lets checkItemCount choose between list and empty view, and sets the footer's
                // no-more state.
                if (mNoLoadedFirstPageData) {
                    mLastUpdateDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

                    mAdapter.setDataList(voiceMailDataList);

                    showLoadSuccess(voiceMailDataList.isEmpty());

                    mRefreshLayout.setNoMoreData(noMoreData);

                    mNoLoadedFirstPageData = false;
                } else {
                    // Later pages are appended. finishLoadMore(0, true, noMoreData) closes the
                    // footer at once as a success and disables further loads after a short page.
                    mAdapter.appendData(voiceMailDataList);

                    mRefreshLayout.finishLoadMore(0, true, noMoreData);
                }

                // The cursor advances only on a successful response, so a failed load-more retries
                // the same page.
                mLastTime = lastTime;
            }
        });
    }

    private void needWaitingPingOk() {
        // PingManage calls refreshLogin later. The registration is removed there and in
        // onDestroyView.
        PingManage.instance(mContext).addRefreshLogin(this);
    }


    /**
     * Entering or leaving selection mode always stops playback first. Entering resets the counter
     * to 0 and disables both buttons until onSelectNumChanged reports a selection.
     */
    public void setSelectionMode(boolean isSelectionMode) {
        UCMLog.i(TAG, "setSelectionMode: " + isSelectionMode);

        onPlayerStop();

        if (mAdapter != null) {
            mAdapter.setSelectionMode(isSelectionMode);
        }

        if (isSelectionMode) {
            mButtonGroup.setVisibility(View.VISIBLE);
            mSelectedNumTextView.setText(mContext.getString(R.string.chat_forward_count, "0"));
            mSelectAllButton.setImageResource(R.mipmap.voice_mail_unselected);
            setButtonEnabled(false, false);
        } else {
            mButtonGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Each button gets its enabled flag, a text colour and a top icon for its state, so the
     * disabled look stays consistent with the flag.
     */
    public void setButtonEnabled(boolean readEnabled, boolean deleteEnabled) {
        UCMLog.i(TAG, "setButtonEnabled: readEnabled=" + readEnabled + ", deleteEnabled=" + deleteEnabled);

        // Enabled delete UI.
        final int deleteIcon;
        if (deleteEnabled) {
            mDeleteTextView.setEnabled(true);
            mDeleteTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_4B5056));
            deleteIcon = R.mipmap.voice_mail_delete_normal;
        } else {
            mDeleteTextView.setEnabled(false);
            mDeleteTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_664B5056));
            deleteIcon = R.mipmap.voice_mail_delete_disabled;
        }
        // The icon goes in the top slot, so it appears above the label.
        mDeleteTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, deleteIcon, 0, 0);

        // Enabled read UI.
        final int readIcon;
        if (readEnabled) {
            mReadTextView.setEnabled(true);
            mReadTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_4B5056));
            readIcon = R.mipmap.voice_mail_read_normal;
        } else {
            mReadTextView.setEnabled(false);
            mReadTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_664B5056));
            readIcon = R.mipmap.voice_mail_read_disabled;
        }
        mReadTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, readIcon, 0, 0);
    }

    public boolean isSelectionMode() {
        // Returns false before the adapter exists, so callers need no null check.
        return mAdapter != null && mAdapter.isSelectionMode();
    }

    private void showLoading() {
        UCMLog.i(TAG, "showLoading: ");
        // Loading hides the list, the failure and the empty views and also the parent's menu
        // button, so no list actions are offered while nothing is shown.
        mLoadingGroup.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.GONE);
        mLoadFailedGroup.setVisibility(View.GONE);
        mEmptyGroup.setVisibility(View.GONE);

        showMoreMenu(false);
    }

    public boolean isLoadingShowing() {
        // Lets the parent ask whether the first-page loading view is currently visible.
        return mLoadingGroup != null && mLoadingGroup.getVisibility() == View.VISIBLE;
    }

    private void sendShowHorizontalLoading() {
        // Posts the show_horizontal_loading action with this fragment's tag. It is sent only after
        // a first-page success or failure.
        MessageBus.getDefault().post("show_horizontal_loading", TAG);
    }

    /**
     * Hides the loading and failure views. checkItemCount then picks the list or the empty view
     * from the adapter's count, since mIsLoadingData was already cleared by the caller.
     */
    private void showLoadSuccess(boolean isEmpty) {
        UCMLog.i(TAG, "showLoadSuccess: ");
        mLoadingGroup.setVisibility(View.GONE);
        mLoadFailedGroup.setVisibility(View.GONE);
        checkItemCount();
        sendShowHorizontalLoading();
    }

    private void showLoadFailed() {
        UCMLog.i(TAG, "showLoadFailed: mNoLoadedFirstPageData=" + mNoLoadedFirstPageData);
        // A first-page failure replaces the screen with the failure view and its reload button. A
        // load-more failure keeps the list and only closes the footer.
        if (mNoLoadedFirstPageData) {
            mLoadingGroup.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.GONE);
            mLoadFailedGroup.setVisibility(View.VISIBLE);
            mEmptyGroup.setVisibility(View.GONE);

            showMoreMenu(false);
            sendShowHorizontalLoading();
        } else {
            // Marked as failed and not as no-more-data, so the user can pull to load the same page
            // again.
            mRefreshLayout.finishLoadMore(0, false, false);
        }
    }

    public void onGetVoiceMailStatus() {
        // Ignored while not visible. onFragmentResume calls updateVoiceMailStatus, so a change is
        // applied on return.
        if (!isSupportVisible()) {
            return;
        }

        updateVoiceMailStatus();
    }

    private void updateVoiceMailStatus() {
        // Without a DialerFragment parent, voicemail counts as enabled.
        final boolean enabled = !(getParentFragment() instanceof DialerFragment)
                || ((DialerFragment) getParentFragment()).isVoiceMailEnabled();

        // Acts only on a change, so repeated calls cost nothing and the parent is not notified
        // twice.
        if (mIsEnabledVoiceMail == enabled) {
            return;
        }

        UCMLog.i(TAG, "updateVoiceMailStatus: enabled=" + enabled);

        mIsEnabledVoiceMail = enabled;

        if (getParentFragment() instanceof DialerFragment) {
            ((DialerFragment) getParentFragment()).updateVoiceMailStatus(enabled);
        }

        showMoreMenu(mAdapter != null && mAdapter.getItemCount() > 0);

        if (enabled) {
            mDisabledGroup.setVisibility(View.GONE);
        } else {
            // Selection mode is left before the overlay covers the list, so the selection buttons
            // do not stay on screen.
            if (mAdapter.isSelectionMode()) {
                setSelectionMode(false);
            }
            mDisabledGroup.setVisibility(View.VISIBLE);
        }
    }

    private void showMoreMenu(boolean isVisible) {
        UCMLog.i(TAG, "showMoreMenu: visible=" + isVisible + ", enabled=" + mIsEnabledVoiceMail);
        // VoiceMailFragment & DialerFragment communication.
        if (getParentFragment() instanceof DialerFragment) {
            final DialerFragment fragment = (DialerFragment) getParentFragment();
            // The menu button is shown only when the caller asks for it and voicemail is enabled.
            fragment.showMenuButtonForFragment(isVisible && mIsEnabledVoiceMail, false);
        }
    }

    public void tryCheckItemCount() {
        // Public entry point that does nothing until the first page has loaded, so the empty view
        // cannot flash over the loading view.
        if (mNoLoadedFirstPageData) {
            UCMLog.i(TAG, "tryCheckItemCount: no loaded data");
            return;
        }
        checkItemCount();
    }

    private void checkItemCount() {
        UCMLog.i(TAG, "checkItemCount: " + mIsLoadingData);
        // Skip while data is still loading.
        if (mIsLoadingData) {
            return;
        }

        // A non-empty list shows the refresh layout and the menu button. An empty list shows the
        // empty view and hides the menu.
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mEmptyGroup.setVisibility(View.GONE);
            showMoreMenu(true);
        } else {
            mEmptyGroup.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
            showMoreMenu(false);

            // If the last items vanished while selecting, back is pressed on the host activity, as
            // after a read or delete from the selection bar.
            if (isSelectionMode()) {
                if (mContext != null) {
                    mContext.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reload_button) {
            refreshData();
        } else if (id == R.id.read_text_view) {
            // The read request runs in the background while back is pressed at once. Its result is
            // applied to the adapter when it arrives.
            requestMarkReadList(mAdapter.getSelectedList());

            if (mContext != null) {
                mContext.onBackPressed();
            }

        } else if (id == R.id.delete_text_view) {
            if (mAdapter != null) {
                // Selection deletes pass singleDelete=false, so the dialog uses the counted title
                // even when one item is selected.
                showDeleteDialog(mAdapter.getSelectedList(), false);
            }
        } else if (id == R.id.select_all_button) {
            onClickSelectedAll();
        }
    }

    /**
     * Looks up the entry by id and asks for confirmation with the single-item wording.
     */
    public void deleteItem(String voiceMailId) {
        UCMLog.i(TAG, "deleteItem: " + voiceMailId);
        showDeleteDialog(Collections.singletonList(mAdapter.getItemById(voiceMailId)), true);
    }

    private void showDeleteDialog(final List<VoiceMailData> list, boolean singleDelete) {
        UCMLog.i(TAG, "showDeleteDialog: " + list.size());
        final int deleteSize = list.size();

        String title;
        String subTitle;
        // A single-item delete uses the contact name as title. Any other non-empty list uses the
        // counted message, for example 3 selected gives the plural text with 3. An empty list
        // returns without showing a dialog.
        if (deleteSize == 1 && singleDelete) {
            title = list.get(0).getName();
            subTitle = mContext.getString(R.string.are_you_sure_to_delete_voice_mail);
        } else if (deleteSize >= 1) {
            title = mContext.getString(R.string.delete_voice_mail_title);
            subTitle = mContext.getString(R.string.are_you_sure_to_delete_d_voice_mail, deleteSize);
        } else {
            return;
        }

        new DefaultDialog.Builder(mContext)
                .setMessage(title)
                .setSubMessage(subTitle)
                .setPositiveButtonTextColor(ActivityCompat.getColor(mContext, R.color.color_FF311C))
                .setPositiveButtonText(mContext.getText(R.string.delete), (dialog, which) -> {
                    // Deletion starts only from the positive button. Cancelling leaves the list
                    // and selection untouched.
                    startRequestDelete(list);
                })
                .build()
                .show();
    }

    private void startRequestDelete(final List<VoiceMailData> list) {
        UCMLog.i(TAG, "startRequestDelete: " + list.size());
        // The loading dialog stays up until checkDelete has seen the callback of the last request.
        showLoadingDialog();

        // Entries are grouped by directory type and each group goes out as its own request. Types
        // A, A, B give two requests, so mDeleteNum becomes 2.
        final Map<String, List<VoiceMailModel>> markCallApiModelListMap = new HashMap<>();
        for (VoiceMailData voiceMailData : list) {
            final VoiceMailModel voiceMailModel = voiceMailData.getModel();

            final String type = voiceMailModel.getDirType();

            List<VoiceMailModel> voiceMailModelList = markCallApiModelListMap.get(type);
            if (voiceMailModelList == null) {
                voiceMailModelList = new ArrayList<>();
                markCallApiModelListMap.put(type, voiceMailModelList);
            }

            voiceMailModelList.add(voiceMailModel);
        }

        // The counters are set before any request is issued, so checkDelete counts down from the
        // full number of groups.
        final int size = markCallApiModelListMap.size();
        mDeleteNum = size;
        mDeleteFailedNum = 0;
        for (List<VoiceMailModel> models : markCallApiModelListMap.values()) {
            HttpManager.instance(mContext).deleteVoiceMail(0, models, new HttpManager.ObjectRequestResult() {
                @Override
                public void onRequestError(String error) {
                    // Every callback passes the whole list, and a failure only increments the
                    // failed count.
                    checkDelete(list, false);
                }

                @Override
                public void onRequestSuccess(Object response, int errCode) {
                    checkDelete(list, errCode == 0);
                }
            });
        }
    }

    /**
     * Outstanding delete requests and how many of them failed. Both are set in startRequestDelete
     * and consumed by checkDelete.
     */
    private int mDeleteNum;
    private int mDeleteFailedNum;

    private void requestMarkReadList(List<VoiceMailData> selectedList) {
        UCMLog.i(TAG, "requestMarkReadList: " + selectedList.size());
        // Works on a copy, so removing read entries does not change the adapter's selected list.
        List<VoiceMailData> unreadList = new ArrayList<>(selectedList);

        // Remove has read Voice Mail Data
        Iterator<VoiceMailData> iterator = unreadList.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isUnread()) {
                iterator.remove();
            }
        }

        // If every selected entry is already read, no request or loading dialog is needed.
        if (unreadList.isEmpty()) {
            return;
        }

        showLoadingDialog();
        HttpManager.instance(mContext).markVoiceMailRead(0, unreadList, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String error) {
                // On a transport error the list is reloaded from the first page so that the read
                // flags match the server.
                ErrorCode.error(mContext);
                dismissLoadingDialog();
                refreshData();
            }

            @Override
            public void onRequestSuccess(Object response, int errCode) {
                dismissLoadingDialog();
                // A server error code shows a toast and leaves the list unchanged.
                if (errCode != 0) {
                    Utils.showToast(mContext, ErrorCode.getError(mContext, errCode));
                    return;
                }

                @SuppressWarnings("unchecked")
                final List<VoiceMailMarkReadApiModel> markReadApiModelList = (List<VoiceMailMarkReadApiModel>) response;

                if (mAdapter != null) {
                    // The response is a list of read-marks that the adapter applies to matching
                    // rows.
                    mAdapter.setItemListRead(markReadApiModelList);
                }
            }
        });
    }

    /**
     * Entry whose playback waits for its read-mark. It is played from requestMarkRead's success or
     * from onReceiveVoiceMailRead, whichever comes first, and cleared there or when that entry is
     * deleted.
     */
    private VoiceMailData mWaitingReadData;

    private void requestMarkRead(VoiceMailData voiceMailData) {
        UCMLog.i(TAG, "requestMarkRead: " + voiceMailData.getId());
        // Stored before the request so that a push read event can start playback even if this
        // callback is later.
        mWaitingReadData = voiceMailData;

        final List<VoiceMailData> voiceMailDataList = Collections.singletonList(voiceMailData);

        HttpManager.instance(mContext).markVoiceMailRead(0, voiceMailDataList, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String error) {
                ErrorCode.error(mContext);
                if (mAdapter != null) {
                    // The adapter shows its player error state on the row, since playback cannot
                    // start without the read-mark.
                    mAdapter.onPlayerError();
                }
            }

            @Override
            public void onRequestSuccess(Object response, int errCode) {
                if (errCode != 0) {
                    Utils.showToast(mContext, ErrorCode.getError(mContext, errCode));
                    if (mAdapter != null) {
                        mAdapter.onPlayerError();
                    }
                    return;
                }

                @SuppressWarnings("unchecked")
                final List<VoiceMailMarkReadApiModel> markReadApiModelList = (List<VoiceMailMarkReadApiModel>) response;

                if (mAdapter != null) {
                    mAdapter.setItemListRead(markReadApiModelList);
                }

                // Null when the push path already started playback or the entry was deleted, so
                // the two paths do not both start it.
                if (mWaitingReadData != null) {
                    onPlayerSetupSource(mWaitingReadData);
                    mWaitingReadData = null;
                }
            }
        });
    }

    /**
     * Runs once per delete request and proceeds only after the last one. With 2 requests where the
     * first fails: failed becomes 1 and the count goes from 2 to 1, so it returns; when the second
     * succeeds the count reaches 0, and the failure leads to refreshData.
     */
    private void checkDelete(List<VoiceMailData> list, boolean success) {
        UCMLog.i(TAG, "checkDelete: size=" + list.size() + ", success=" + success + ", deleteNum=" + mDeleteNum);

        if (!success) {
            mDeleteFailedNum++;
        }

        if (--mDeleteNum > 0) {
            return;
        }

        dismissLoadingDialog();

        if (mAdapter == null) {
            return;
        }

        // Any failure reloads from the server, because the callbacks do not say which group
        // failed. Full success removes the entries locally.
        if (mDeleteFailedNum > 0) {
            refreshData();
        } else {
            mAdapter.deleteItemList(list);
        }

        // A delete from the selection bar leaves selection mode once the result is known.
        if (mAdapter.isSelectionMode()) {
            if (mContext != null) {
                mContext.onBackPressed();
            }
        }

        // If the list is now empty and the server has more pages, the first page is reloaded to
        // fill it. Deleting all 20 loaded entries with mNoMoreData false triggers refreshData;
        // otherwise the views are updated.
        if (mDeleteFailedNum > 0 || mAdapter.getItemCount() > 0 || mNoMoreData) {
            checkItemCount();
        } else {
            UCMLog.i(TAG, "checkDelete: refresh data");
            refreshData();
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        UCMLog.i(TAG, "onLoadMore: ");
        loadData();
    }

    @Override
    public void onSelectNumChanged(int selectedNum) {
        UCMLog.i(TAG, "onSelectNumChanged: " + selectedNum);
        mSelectedNumTextView.setText(mContext.getString(R.string.chat_forward_count, String.valueOf(selectedNum)));

        // Equal counts show the selected icon. With zero items and zero selected the check is also
        // true.
        if (selectedNum == mAdapter.getItemCount()) {
            mSelectAllButton.setImageResource(R.mipmap.voice_mail_selected);
        } else {
            mSelectAllButton.setImageResource(R.mipmap.voice_mail_unselected);
        }

        int unreadSize = 0;
        for (VoiceMailData selectedData : mAdapter.getSelectedList()) {
            if (selectedData.isUnread()) {
                unreadSize++;
            }
        }

        // Read is enabled only when at least one selected entry is unread. With 3 selected that
        // are all read, read is disabled and delete stays enabled.
        setButtonEnabled(unreadSize > 0, selectedNum > 0);
    }

    @Override
    public void onItemLongClick(VoiceMailData data, View view) {
        // Long clicks are forwarded to the parent DialerFragment, which owns the selection entry
        // point.
        UCMLog.i(TAG, "onItemLongClick: " + data.getId());
        Fragment fragment = getParentFragment();
        if (fragment instanceof DialerFragment) {
            ((DialerFragment) fragment).onItemLongClick(data, view);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UCMLog.i(TAG, "onDestroyView: ");

        // Everything registered in initView, onFragmentFirstVisible, onFragmentResume and
        // needWaitingPingOk is removed here, so no callback reaches a destroyed view.
        unregisterMinUpdateReceiver();

        PingManage.instance(mContext).removeRefreshLogin(this);

        ManageListener.instance().removeCompanyContactRefresh(this);
        ContactComponent.newInstance().unregisterPhoneContactChangedListener(this);
        ContactComponent.newInstance().unregisterOnPersonalContactsChangedListener(this);
        ChatManager.newInstance().unregisterChatMessageListener(mMessageListener);

        VoiceMailListenerManager.getInstance().unregister(this);
        DateFormatListenerManager.getInstance().unregister(this);
        MessageBus.getDefault().unregister(this);

        // Pending progress, prepared and timeout messages are dropped before the player is
        // released, so handleMessage does not query a released player.
        mHandler.removeCallbacksAndMessages(null);

        mPlayerStatus = VoiceMailPlayerStatus.IDLE;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        AudioRouteManager.instance().routeWhenStopVoiceMsg();
    }

    @Override
    public void showMoreDialog(VoiceMailData data) {
        UCMLog.i(TAG, "showMoreDialog: " + data.getId());

        // The dialog offers call, chat, contact detail and delete for one entry. Its listener
        // mirrors the matching onButtonClick cases.
        final VoiceMailMoreDialog dialog = new VoiceMailMoreDialog();
        dialog.setData(data);

        dialog.setListener((voiceMailData, id) -> {
            UCMLog.i(TAG, "showMoreDialog: id=" + voiceMailData.getId() + ", id=" + id);
            switch (id) {
                case VoiceMailMoreDialog.ID_AUDIO_CALL:
                case VoiceMailMoreDialog.ID_VIDEO_CALL:
                    Fragment fragment = getParentFragment();
                    if (!(fragment instanceof DialerFragment)) {
                        break;
                    }
                    ((DialerFragment) fragment).doCallWithoutEdit(voiceMailData.getNumber(), id == VoiceMailMoreDialog.ID_AUDIO_CALL);
                    break;

                case VoiceMailMoreDialog.ID_CHAT:
                    final UCMContactAccount account = voiceMailData.getUCMAccount();
                    if (account != null) {
                        ChatComponent.newInstance().toChat(mContext, account);
                    }
                    break;

                case VoiceMailMoreDialog.ID_CONTACT_DETAIL: {
                    final UCMContactAccount ucmContactAccount = voiceMailData.getUCMAccount();
                    final UCMContactInfo phoneContactAccount = voiceMailData.getPhoneAccount();
                    // Without a company or phone contact there is no detail to open. The return
                    // leaves only this listener call.
                    if (ucmContactAccount == null && phoneContactAccount == null) {
                        Utils.showToast(mContext, R.string.unknown_number);
                        UCMLog.i(TAG, "onDetailClicked: unknown number=" + data.getNumber());
                        return;
                    }

                    final UCMContactDetailFragment ucmContactDetailFragment = UCMContactDetailFragment
                            .newInstance(ucmContactAccount, phoneContactAccount);
                    if (mContext instanceof HomeActivity) {
                        final HomeActivity activity = (HomeActivity) mContext;
                        activity.startFragment(ucmContactDetailFragment, true);
                        // Control TabBar
                        activity.setTableBarVisibility(false);
                    }
                }
                break;

                case VoiceMailMoreDialog.ID_DELETE:
                    showDeleteDialog(Collections.singletonList(voiceMailData), true);
                    break;
                default:
            }
        });

        // Shown through the activity's fragment manager under a fixed tag.
        dialog.show(mContext.getFragmentManager(), "voice_mail_more_dialog");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Progress ticks arrive every 100 ms, so they are left out of the log.
        if (msg.what != MSG_UPDATE_PROGRESS) {
            UCMLog.i(TAG, "handleMessage: msg=" + msg.what);
        }

        switch (msg.what) {
            case MSG_UPDATE_PROGRESS:
                // Pushes the player position to the adapter, then reschedules itself every 100 ms
                // while isPlaying() is true. Once playback pauses or ends the chain stops, and
                // sendUpdateProgressMsg starts it again.
                if (mAdapter != null && mPlayer != null) {
                    final int position = mPlayer.getCurrentPosition();
                    mAdapter.updateProgress(position);
                }
                if (mPlayer == null || mPlayer.isPlaying()) {
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
                } else {
                    UCMLog.i(TAG, "handleMessage: not playing");
                }
                break;

            // Arrives 1 s after a supported onPrepared. It sets PAUSE so onPlayerStart can begin,
            // reports the duration (or -1 when the player is gone) and counts one voicemail play.
            case MSG_MEDIA_PREPARED:
                mPlayerStatus = VoiceMailPlayerStatus.PAUSE;
                final int duration;
                if (mPlayer != null) {
                    duration = mPlayer.getDuration();
                } else {
                    duration = -1;
                }
                UCMLog.i(TAG, "handleMessage: duration=" + duration);

                if (mAdapter != null) {
                    mAdapter.onPlayerPrepared(duration);
                }
                StatisticsManager.instance(mContext).playVoiceMail();
                break;

            // Sent 5 s after prepareAsync and removed by a successful onPrepared. If it fires,
            // preparation took too long and the error path runs.
            case MSG_MEDIA_TIMEOUT:
                onPlayerError();
                break;
            default:
        }
        // Every message counts as handled, including unknown ones.
        return true;
    }

    /**
     * Starts the progress polling chain, which then keeps itself going while playing.
     */
    public void sendUpdateProgressMsg() {
        UCMLog.i(TAG, "sendUpdateProgressMsg: ");
        mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    /**
     * Clears all three message kinds, not only progress, so every caller also cancels pending
     * prepared and timeout handling.
     */
    public void removeUpdateProgressMsg() {
        UCMLog.i(TAG, "removeUpdateProgressMsg: ");
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        mHandler.removeMessages(MSG_MEDIA_TIMEOUT);
        mHandler.removeMessages(MSG_MEDIA_PREPARED);
    }

    @Override
    public void onPlayerSetupSource(VoiceMailData data) {
        // Adapter calls always start with the original format. The PCM retry is chosen inside
        // onPrepared.
        onPlayerSetupSource(data, false);
    }

    public void onPlayerSetupSource(final VoiceMailData data, final boolean isRequestPcm) {
        UCMLog.i(TAG, "onPlayerSetupSource: id=" + data.getId() + ", fileName=" + data.getModel().getFileName());
        mPlayerStatus = VoiceMailPlayerStatus.IDLE;

        removeUpdateProgressMsg();

        // Unread entries are marked read first and the method returns with the state IDLE.
        // Playback resumes through requestMarkRead or onReceiveVoiceMailRead.
        if (data.isUnread()) {
            UCMLog.i(TAG, "onPlayerSetupSource: unread");
            requestMarkRead(data);
            return;
        }

        mPlayerStatus = VoiceMailPlayerStatus.LOADING;

        final String rootAddr = HttpManager.instance(mContext).getRootAddr(0);

        final VoiceMailModel model = data.getModel();

        // Builds the play URL from the server root with the entry's directory type, file name, id,
        // date path and a gsm_to_wav flag that is "1" only on the PCM retry.
        final HttpUrl httpUrl = HttpUrl.parse(rootAddr).newBuilder()
                .addQueryParameter("action", "playFile")
                .addQueryParameter("type", model.getDirType())
                .addQueryParameter("data", model.getFileName())
                .addQueryParameter("msg_id", data.getId())
                .addQueryParameter("path_select", "local")
                .addQueryParameter("path_date", model.getType())
                .addQueryParameter("gsm_to_wav", isRequestPcm ? "1" : "0")
                .build();

        // Listeners are installed only when the player is created. They read mPlayingData and
        // mRequestPcm, so they always follow the latest request.
        if (mPlayer != null) {
            UCMLog.i(TAG, "onPlayerSetupSource: reset player");
            mPlayer.reset();
        } else {
            UCMLog.i(TAG, "onPlayerSetupSource: new player");
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    UCMLog.i(TAG, "player.onCompletion: ");
                    removeUpdateProgressMsg();
                    if (mAdapter != null) {
                        mAdapter.onPlayerCompletion();
                    }
                    mPlayerStatus = VoiceMailPlayerStatus.PAUSE;
                    // Rewinds and sets PAUSE after completion, so the next start plays from the
                    // beginning.
                    mp.seekTo(0);
                    AudioRouteManager.instance().routeWhenStopVoiceMsg();
                }
            });

            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    UCMLog.i(TAG, "player.onPrepared: ");

                    // A prepare that completes after the timeout or another error is ignored, so
                    // it cannot bring the ERROR state back.
                    if (mPlayerStatus == VoiceMailPlayerStatus.ERROR) {
                        return;
                    }

                    final VoiceMailMimeSupportResult supportResult = isSupport();
                    UCMLog.i(TAG, "player.onPrepared.support: " + supportResult + ", RequestPcm: " + mRequestPcm);
                    switch (supportResult) {
                        case SUPPORT:
                            // Supported format: the timeout is cancelled, the state becomes
                            // PREPARED, and MSG_MEDIA_PREPARED follows 1 s later to set PAUSE and
                            // report the duration.
                            mHandler.sendEmptyMessageDelayed(MSG_MEDIA_PREPARED, 1000);
                            mHandler.removeMessages(MSG_MEDIA_TIMEOUT);
                            mPlayerStatus = VoiceMailPlayerStatus.PREPARED;
                            break;

                        // An unsupported MIME triggers one retry with the PCM flag. If the PCM
                        // response is also unsupported, playback fails.
                        case NOT_SUPPORT:
                            if (mRequestPcm) {
                                onPlayerError();
                            } else {
                                onPlayerSetupSource(mPlayingData, true);
                            }
                            break;

                        // UNKNOWN and any other result land here: a PCM response is accepted as
                        // playable, while an original-format response is retried with the PCM
                        // flag.
                        default:
                            if (mRequestPcm) {
                                mHandler.sendEmptyMessageDelayed(MSG_MEDIA_PREPARED, 1000);
                                mHandler.removeMessages(MSG_MEDIA_TIMEOUT);
                                mPlayerStatus = VoiceMailPlayerStatus.PREPARED;
                            } else {
                                onPlayerSetupSource(mPlayingData, true);
                            }
                            break;
                    }
                }
            });

            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    UCMLog.i(TAG, "player.onError: what=" + what + ", extra=" + extra);
                    onPlayerError();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
        }

        try {
            // Both fields are set before preparation starts, because onPrepared reads them to
            // decide on the PCM retry.
            mPlayingData = data;
            mRequestPcm = isRequestPcm;
            setDataSource(httpUrl.toString());

            AudioRouteManager.instance().routeWhenPlayVoiceMsg();
            AudioRouteManager.instance().setupPlayerStream(new MediaPlayerAudioPlayerImpl(mPlayer));
            AudioRouteManager.instance().setupPlayerStream(mContext);
            // Preparation is asynchronous. If neither onPrepared's success path nor an error
            // arrives within 5 s, MSG_MEDIA_TIMEOUT runs onPlayerError.
            mPlayer.prepareAsync();
            mHandler.sendEmptyMessageDelayed(MSG_MEDIA_TIMEOUT, 5000);
        } catch (IOException e) {
            // setDataSource wraps its reflection failures as IOException, so those also end here.
            e.printStackTrace();
            onPlayerError();
        }
    }

    /**
     * Entry and format flag of the current source. The onPrepared retry reuses the entry with the
     * PCM flag set.
     */
    private VoiceMailData mPlayingData;
    private boolean mRequestPcm;

    /**
     * No MIME gives UNKNOWN, and audio/raw is accepted without a codec lookup. Any other MIME must
     * exactly match a type listed by a decoder (encoders are skipped); for example audio/mpeg is
     * SUPPORT only if some decoder lists it.
     */
    private VoiceMailMimeSupportResult isSupport() {
        final MediaPlayer.TrackInfo[] trackInfo = mPlayer.getTrackInfo();

        final String mime = getAudioMime(trackInfo);
        UCMLog.i(TAG, "isSupport: mime:" + mime);
        if (TextUtils.isEmpty(mime)) {
            return VoiceMailMimeSupportResult.UNKNOWN;
        }

        if ("audio/raw".equals(mime)) {
            return VoiceMailMimeSupportResult.SUPPORT;
        }

        final MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        final MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (codecInfo.isEncoder()) {
                continue;
            }
            final String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (mime.equals(type)) {
                    return VoiceMailMimeSupportResult.SUPPORT;
                }
            }
        }
        return VoiceMailMimeSupportResult.NOT_SUPPORT;
    }

    /**
     * Reads the MIME of the first audio track, first through the private mFormat field of
     * TrackInfo and, if that fails or is empty, by parsing the text of toString().
     */
    private String getAudioMime(MediaPlayer.TrackInfo[] trackInfo) {
        if (trackInfo == null || trackInfo.length <= 0) {
            UCMLog.i(TAG, "getAudioMime: track info array is null or empty");
            return null;
        }

        // Every path after the track-type check returns, so only the first audio track is
        // examined.
        for (MediaPlayer.TrackInfo info : trackInfo) {
            if (info.getTrackType() != MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                continue;
            }

            try {
                final Field declaredField = MediaPlayer.TrackInfo.class.getDeclaredField("mFormat");
                declaredField.setAccessible(true);
                MediaFormat mediaFormat = (MediaFormat) declaredField.get(info);
                if (mediaFormat != null) {
                    final String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                    if (!TextUtils.isEmpty(mime)) {
                        return mime;
                    }
                }
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
            }

            final String s = info.toString();
            final String key = "mime=";
            final int start = s.indexOf(key);
            if (start < 0) {
                UCMLog.i(TAG, "getAudioMime: can not find first keyword: [" + key + "], in str: " + s);
                return null;
            }

            // Takes the text after "mime=" up to the next comma. For "…mime=audio/amr, …" it
            // returns "audio/amr"; a missing key or comma gives null.
            final String substring = s.substring(start + key.length());
            final int toIndex = substring.indexOf(",");
            if (toIndex < 0) {
                UCMLog.i(TAG, "getAudioMime: can not find last keyword: , in str: " + s);
                return null;
            }

            return substring.substring(0, toIndex);
        }

        // Without an audio track the result is null, which isSupport turns into UNKNOWN.
        UCMLog.i(TAG, "getAudioMime: can not find audio track info");
        return null;
    }

    /**
     * Runs its body only once per failure because of the ERROR check, even when the timeout, the
     * error listener and a PCM rejection all report. It cancels every pending message, marks the
     * row, shows an error and restores audio routing.
     */
    private void onPlayerError() {
        UCMLog.i(TAG, "onPlayerError: ");
        if (mPlayerStatus == VoiceMailPlayerStatus.ERROR) {
            return;
        }

        mPlayerStatus = VoiceMailPlayerStatus.ERROR;
        mHandler.removeMessages(MSG_MEDIA_TIMEOUT);
        removeUpdateProgressMsg();

        if (mAdapter != null) {
            mAdapter.onPlayerError();
        }

        ErrorCode.error(mContext);
        AudioRouteManager.instance().routeWhenStopVoiceMsg();
    }

    /**
     * Passes the session cookie as a request header through a reflective call to
     * setDataSource(String, Map). Any reflection failure becomes an IOException for the caller's
     * catch block.
     */
    private void setDataSource(String url) throws IOException {

        try {
            final String cookie = HttpManager.instance(mContext).getCookie(0);

            Method method = MediaPlayer.class.getDeclaredMethod("setDataSource", String.class, Map.class);
            method.setAccessible(true);
            final Map<String, String> headers = new HashMap<>();
            headers.put("Cookie", cookie);

            method.invoke(mPlayer, url, headers);

        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    @Override
    public void onPlayerStart() {
        UCMLog.i(TAG, "onPlayerStart: ");
        if (mPlayer != null) {
            // Start is accepted only from PAUSE, so taps during LOADING or the 1 s PREPARED window
            // have no effect.
            if (mPlayerStatus == VoiceMailPlayerStatus.PAUSE) {
                mPlayerStatus = VoiceMailPlayerStatus.PLAYING;
                AudioRouteManager.instance().routeWhenPlayVoiceMsg();
                mPlayer.start();
                sendUpdateProgressMsg();
            }
        }
    }

    @Override
    public void onPlayerPause() {
        UCMLog.i(TAG, "onPlayerPause: ");
        // Only a playing player is paused, but progress polling is always cancelled.
        if (mPlayerStatus == VoiceMailPlayerStatus.PLAYING) {
            mPlayerStatus = VoiceMailPlayerStatus.PAUSE;
            if (mPlayer != null) {
                mPlayer.pause();
            }
        }
        removeUpdateProgressMsg();
    }

    @Override
    public void onPlayerStop() {
        UCMLog.i(TAG, "onPlayerStop: ");
        // Stop means pause plus rewind and sets PAUSE, so the same source can be replayed without
        // preparing it again. Audio routing is restored only if something was playing.
        if (mPlayerStatus == VoiceMailPlayerStatus.PLAYING) {
            mPlayerStatus = VoiceMailPlayerStatus.PAUSE;
            if (mPlayer != null) {
                mPlayer.pause();
                mPlayer.seekTo(0);
            }

            AudioRouteManager.instance().routeWhenStopVoiceMsg();
        }
        removeUpdateProgressMsg();
    }

    @Override
    public void onPlayerSeekTo(int position) {
        UCMLog.i(TAG, "onPlayerSeekTo: " + position);
        // Seeks without changing the state. A running progress chain reports the new position on
        // its next tick.
        if (mPlayer != null) {
            mPlayer.seekTo(position);
        }
    }

    @Override
    public void onPlayedPosChanged() {
        UCMLog.i(TAG, "onPlayedPosChanged: ");
        // Drops a pending MSG_MEDIA_PREPARED, which skips its PAUSE transition, its duration
        // report and its statistics call for this preparation.
        mHandler.removeMessages(MSG_MEDIA_PREPARED);
    }

    @Override
    public void onButtonClick(int pos, VoiceMailButtonType type, VoiceMailData data) {
        UCMLog.i(TAG, "onButtonClick: " + type);
        switch (type) {
            case AUDIO_CALL:
                Fragment fragment = getParentFragment();
                if (fragment instanceof DialerFragment) {
                    ((DialerFragment) fragment).doCallWithoutEdit(data.getNumber(), true);
                }
                break;
            case VIDEO_CALL:
                fragment = getParentFragment();
                if (fragment instanceof DialerFragment) {
                    ((DialerFragment) fragment).doCallWithoutEdit(data.getNumber(), false);
                }
                break;
            case CHAT:
                // Live-chat entries open the live chat by number. Others need a company account,
                // and nothing happens without one.
                if (data.isLiveChat()) {
                    ChatComponent.newInstance().toLivechat(mContext, data.getNumber());
                } else {
                    final UCMContactAccount account = data.getUCMAccount();
                    if (account != null) {
                        ChatComponent.newInstance().toChat(mContext, account);
                    }
                }
                break;
            case CONTACT_DETAIL:
                if (data.isLiveChat()) {
                    ContactDetailActivity.showLiveChat(mContext, data.getNumber());
                } else {
                    final UCMContactAccount ucmContactAccount = data.getUCMAccount();
                    final UCMContactInfo phoneContactAccount = data.getPhoneAccount();
                    if (ucmContactAccount == null && phoneContactAccount == null) {
                        Utils.showToast(mContext, R.string.unknown_number);
                        UCMLog.i(TAG, "onDetailClicked: unknown number=" + data.getNumber());
                        return ;
                    }

                    final UCMContactDetailFragment ucmContactDetailFragment = UCMContactDetailFragment
                            .newInstance(ucmContactAccount, phoneContactAccount);

                    if (mContext instanceof HomeActivity) {
                        final HomeActivity activity = (HomeActivity) mContext;
                        activity.startFragment(ucmContactDetailFragment, true);
                        // Control TabBar
                        activity.setTableBarVisibility(false);
                    }
                }
                break;
            case DELETE:
                showDeleteDialog(Collections.singletonList(data), true);
                break;
            case ADD_TO_CONTACT:
                PersonalContactModifyActivity.start(mContext, data.getNumber(), false);
                break;
            case EDIT_BEFORE_CALL:
                // The number "PBX" (any case) cannot be edited before calling, so a toast is
                // shown.
                if ("PBX".equalsIgnoreCase(data.getNumber())) {
                    Toast.makeText(mContext, mContext.getString(R.string.call_history_detail_not_rule), Toast.LENGTH_SHORT).show();
                } else {
                    fragment = getParentFragment();
                    if (fragment instanceof DialerFragment) {
                        ((DialerFragment) fragment).editBeforeCall(data.getNumber());
                    }
                }
                break;
            default:
        }
    }

    @Override
    public void onReceiveVoiceMailUnreadUpdate(long receiveTimeMills, int unreadCount) {
        // Nothing to do.
    }

    @Override
    public void onReceiveVoiceMailAdd(long receiveTimeMills, List<VoiceMailModel> voiceMailModels) {
        UCMLog.i(TAG, "onReceiveVoiceMailAdd: size=" + voiceMailModels.size());

        // Pushes before the first page are ignored, since that page will already contain the new
        // entries.
        if (mNoLoadedFirstPageData) {
            UCMLog.i(TAG, "onReceiveVoiceMailAdd: no loaded data");
            return;
        }

        final List<VoiceMailData> list = new ArrayList<>(voiceMailModels.size());
        for (VoiceMailModel model : voiceMailModels) {
            list.add(VoiceMailData.create(mContext, model));
        }

        // Checked before insertion: if the list was at the top, it is scrolled back to 0 so new
        // entries become visible. Otherwise the user's position is kept.
        boolean needScrollToTop = mLayoutManager.findFirstVisibleItemPosition() == 0;
        if (mAdapter != null) {
            if (mAdapter.addDataToTop(list)) {
                if (needScrollToTop) {
                    // Keep scroll top
                    mLayoutManager.scrollToPosition(0);
                }
                checkItemCount();
            }
        }
    }

    @Override
    public void onReceiveVoiceMailDelete(long receiveTimeMills, Set<String> msgId) {
        UCMLog.i(TAG, "onReceiveVoiceMailDelete: size=" + msgId.size());

        if (mNoLoadedFirstPageData) {
            UCMLog.i(TAG, "onReceiveVoiceMailDelete: no loaded data");
            return;
        }

        // A "*" id stands for deleting every voicemail, so the whole list is cleared.
        if (msgId.contains("*")) {
            // Delete all.
            UCMLog.i(TAG, "onReceiveVoiceMailDelete: delete all");
            if (mAdapter != null) {
                mAdapter.deleteAllItem();
            }
            mWaitingReadData = null;
        } else {
            if (mAdapter != null) {
                mAdapter.deleteItemList(msgId);
            }
            if (mWaitingReadData != null && msgId.contains(mWaitingReadData.getId())) {
                UCMLog.i(TAG, "onReceiveVoiceMailDelete: delete waiting read data");
                mWaitingReadData = null;
            }

            // When a push empties the list and the server still has pages, the first page is
            // reloaded instead of showing the empty view.
            if (mAdapter != null && mAdapter.getItemCount() <= 0 && !mNoMoreData) {
                Log.i(TAG, "onReceiveVoiceMailDelete: refresh data");
                refreshData();
                return;
            }
        }
        checkItemCount();
    }

    @Override
    public void onReceiveVoiceMailRead(long receiveTimeMills, List<VoiceMailMarkReadApiModel> data) {
        UCMLog.i(TAG, "onReceiveVoiceMailRead: " + data.size());
        // Mark read list.
        if (mAdapter != null) {
            mAdapter.setItemListRead(data);
        }

        // Wait read.
        if (mWaitingReadData != null) {
            UCMLog.i(TAG, "onReceiveVoiceMailRead: has waiting read data");
            for (VoiceMailMarkReadApiModel markReadModel : data) {
                // Plays the waiting entry once its read-mark arrives by push, then clears it so
                // requestMarkRead's callback does not play it a second time.
                if (markReadModel.getMsgId().equals(mWaitingReadData.getId())) {
                    onPlayerSetupSource(mWaitingReadData);
                    mWaitingReadData = null;
                    break;
                }
            }
        }
    }

    /**
     * Contact bindings are rebuilt only when the video call, chat or recording-files privilege
     * changed.
     */
    @Subscribe(action = "update_wave_privilege")
    public void onUpdateWavePrivilege(WavePrivilegeChangedData data) {
        // Refresh contacts when the video call, chat or recording files privilege changed.
        boolean changed = data.isVideoCallChanged()
                || data.isChatChanged()
                || data.isShowRecordingFilesChanged();

        if (!changed) {
            return;
        }
        onUpdateAllContact();
    }

    @Override
    public void onPrepare() {
        // Nothing to do.
    }

    /**
     * A finished company contact refresh rebinds every entry to the new contacts.
     */
    @Override
    public void onComplete() {
        UCMLog.i(TAG, "CompanyContactRefresh: ");
        onUpdateAllContact();
    }

    @Override
    public void onFailed(int code, String desc) {
        // Nothing to do.
    }

    @Override
    public void onAccountStatusRefresh(List<ExtensionStatusList.ContactStatusList> extensionStatusList) {
        // Nothing to do.
    }

    /**
     * Re-resolves only entries whose number matched no contact and replaces each one by position.
     * The position counter advances for every entry, matched or not.
     */
    public void onPersonalContactsPermissionChanged() {
        int position = 0;
        final List<VoiceMailData> dataList = mAdapter.getDataList();
        for (VoiceMailData data : dataList) {
            if (data.isStranger()) {
                final VoiceMailData.Builder builder = data.builder();
                VoiceMailData.updateAccount(mContext, builder);
                mAdapter.updateData(position, builder.build());
            }
            ++position;
        }
    }

    /**
     * Rebuilds every entry with freshly resolved accounts and replaces the adapter's list in one
     * call.
     */
    private void onUpdateAllContact() {
        if (mAdapter == null) {
            return;
        }

        final List<VoiceMailData> dataList = new ArrayList<>();
        for (VoiceMailData data : mAdapter.getDataList()) {
            final VoiceMailData.Builder builder = data.builder();
            VoiceMailData.updateAccount(mContext, builder);
            dataList.add(builder.build());
        }
        mAdapter.setDataList(dataList);
    }


    /**
     * Recomputes each relative date in place and notifies only the rows whose text changed, so a
     * day change does not redraw the whole list.
     */
    private void updateDate() {
        if (mAdapter == null) {
            return;
        }

        int index = 0;
        for (VoiceMailData data : mAdapter.getDataList()) {
            final String date = TimeUtils.formatDateAndTimeAuto(mContext, data.getTimeMills());
            if (!Objects.equals(date, data.getDate())) {
                data.setDate(date);
                mAdapter.notifyItemChanged(index);
            }
            ++index;
        }
    }

    /**
     * A successful config change or chat login can change what personal contacts are visible, so
     * entries without a matching contact are re-resolved.
     */
    AbstractChatMessageListenerImpl mMessageListener = new AbstractChatMessageListenerImpl() {
        @Override
        public void onChangeConfig(int result, ChangeConfigEntity changeConfigEntity) {
            super.onChangeConfig(result, changeConfigEntity);
            if (result == 0) {
                onPersonalContactsPermissionChanged();
            }
        }

        @Override
        public void onLoginSuccess(int result, boolean success) {
            super.onLoginSuccess(result, success);
            if (result == 0) {
                onPersonalContactsPermissionChanged();
            }
        }
    };

    @Override
    public void onPersonalContactsChanged(List<UCMContactAccount> accounts) {
        onUpdateAllContact();
    }

    @Override
    public void onPhoneContactChanged(List<UCMContactInfo> list) {
        UCMLog.i(TAG, "onPhoneContactChanged: ");
        onUpdateAllContact();
    }

    /**
     * Rebuilds every entry with dates in the new format and replaces the list.
     */
    @Override
    public void onDateFormatChanged() {
        if (mAdapter == null) {
            return;
        }

        final List<VoiceMailData> dataList = new ArrayList<>();
        for (VoiceMailData data : mAdapter.getDataList()) {
            dataList.add(data.builder().date(mContext).build());
        }
        mAdapter.setDataList(dataList);
    }

    /**
     * Removes itself after one call. If a page request had been waiting, doLoadData is called
     * directly and requests the page for the current mLastTime again.
     */
    @Override
    public void refreshLogin(int result) {
        UCMLog.i(TAG, "refreshLogin: requestData=" + mNeedRequestDataOnRefreshLogin);
        PingManage.instance(mContext).removeRefreshLogin(this);

        if (mNeedRequestDataOnRefreshLogin) {
            mNeedRequestDataOnRefreshLogin = false;
            doLoadData();
        }
    }

    /**
     * Runs every minute but recomputes dates only when the day of month differs from
     * mLastUpdateDay. Data loaded on the 14th triggers updateDate on the first tick of the 15th.
     */
    @Override
    public void onMinuteUpdate() {
        final int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if (day == mLastUpdateDay) {
            return;
        }

        updateDate();
    }

    /**
     * Handler message ids: progress polling, the delayed ready-to-play step after preparation, and
     * the 5 s preparation timeout.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_MEDIA_PREPARED = 2;
    private static final int MSG_MEDIA_TIMEOUT = 3;

}
