/*
 * Shows the paged call history list inside a parent DialerFragment and keeps it in step with
 * server changes. Loading runs refreshData → loadData → doLoadData → onRequestApiSuccess, which
 * either replaces the list with a first page (through handleFirstPageResp) or appends a further
 * page. The shared fields mSeq, mNewSeq and mSeqChanged hold the sequence number of the last
 * applied change. Pushed add or delete events are applied in place only when they carry the next
 * sequence number; any gap forces a full reload from the first page. Contact, presence, privilege,
 * meeting, date-format, recording and minute-tick callbacks rebuild or redraw rows in place.
 * Listeners added in initView and onFragmentFirstVisible are removed again in onDestroyView.
 */
package com.cynonex.wave.ucm.ui.call.calls;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.ChangeConfigEntity;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.im.sdk.manager.CdrSeqManager;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.GsonUtils;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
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
import com.cynonex.wave.ucm.ui.call.calls.loadavatar.LoadCallsAvatarHandler;
import com.cynonex.wave.ucm.ui.call.calls.loadavatar.LoadCallsAvatarThread;
import com.cynonex.wave.ucm.ui.call.calls.preload.CallsDataPreloader;
import com.cynonex.wave.ucm.ui.call.meeting.MeetingListHelper;
import com.cynonex.wave.ucm.ui.call.record.RecordingFileData;
import com.cynonex.wave.ucm.ui.call.record.RecordingFileFragment;
import com.cynonex.wave.ucm.ui.call.record.RecordingFileListenerManager;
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
import com.garnelio.common.DialUtils;
import com.garnelio.common.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * description: calls fragment
 */
public class CallsFragment extends AbstractLazyFragment implements CallsAdapter.Listener,
        OnLoadMoreListener, View.OnClickListener, CallsListenerManager.InnerListener, ICompanyContactRefresh,
        OnPhoneContactChangedListener, MeetingListHelper.InnerListener, DateFormatListenerManager.InnerListener,
        RecordingFileListenerManager.InnerListener, PingManage.IRefreshLogin, MinuteUpdateReceiver.InnerListener,
        OnPersonalContactsChangeListener
{
    /**
     * Used both as the log tag and as the payload posted with the "show_horizontal_loading" bus
     * action.
     */
    private static final String TAG = "CallsFragment";
    /**
     * Page size threshold: a response with fewer records than this is treated as the last page,
     * which sets noMoreData for the refresh footer and the item decoration.
     */
    public static final int ITEM_COUNT = 20;
    public static final int MAX_CHOICE_COUNT = 20;

    /**
     * The show* methods and checkItemCount switch between these state views: the loading, failed
     * and empty groups and the refresh layout that holds the list.
     */
    private Group mLoadingGroup;
    private Group mLoadFailedGroup;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Re-resolves stranger rows when a config change or a successful login is reported for index
     * 0. It is registered in initView after mAdapter exists and unregistered in onDestroyView.
     */
    AbstractChatMessageListenerImpl mMessageListener =
            new AbstractChatMessageListenerImpl() {
                @Override
                public void onChangeConfig(int accountIndex, ChangeConfigEntity entity) {
                    super.onChangeConfig(accountIndex, entity);
                    if (accountIndex == 0) {
                        CallsFragment.this.onPersonalContactsPermissionChanged();
                    }
                }

                @Override
                public void onLoginSuccess(int accountIndex, boolean reLogin) {
                    super.onLoginSuccess(accountIndex, reLogin);
                    if (accountIndex == 0) {
                        CallsFragment.this.onPersonalContactsPermissionChanged();
                    }
                }
            };

    /**
     * Bottom bar for selection mode, with the selected-count label and the delete action. It is
     * hidden until setSelectionMode(true).
     */
    private Group mEmptyGroup;
    private Group mButtonGroup;
    private TextView mSelectedNumTextView;
    private TextView mDeleteTextView;

    private CallsAdapter mAdapter;
    /**
     * Re-entry guard for loadData, so only one page request runs at a time. It is cleared by every
     * finishing path: failure, the unchanged-model shortcut, checkNeedLoadAgain and handleRespEnd.
     */
    private boolean mIsLoading;
    /**
     * Becomes true after the first successful first page and is never cleared in this class. After
     * that, reloads skip the full-screen loading state and the preloader, and the unchanged-model
     * shortcut in onRequestApiSuccess becomes possible.
     */
    private boolean mLoadedFirstPageOnce;
    /**
     * Paging cursor passed to getCallsList. refreshData and onDestroyView reset it to 0, and each
     * successful page replaces it with model.getAcctId().
     */
    private long mLastId;
    /**
     * Snapshot of the last first-page response, compared with equals to skip rebuilding when a
     * reload returns the same data. It is set to null whenever the list is changed locally
     * (append, pushed add or delete), so that a later reload is not matched against a stale
     * snapshot.
     */
    private CallsApiModel mFirstPageModel;
    private LinearLayoutManager mLayoutManager;
    /**
     * Y position of the last ACTION_DOWN, used to detect a vertical drag of more than 10 pixels.
     */
    private float mTouchDownY;

    /**
     * Non-null only while the fragment is resumed. It is created in onFragmentResume and released
     * by unregisterMinUpdateReceiver.
     */
    private MinuteUpdateReceiver mMinuteUpdateReceiver;
    private InnerItemDecoration mItemDecoration;

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static CallsFragment newInstance() {
        Bundle args = new Bundle();
        CallsFragment fragment = new CallsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_calls, container, false);
        initView();
        return mRootView;
    }

    /**
     * mSeq is the sequence number of the last change applied to the list, and -1 means none yet.
     * mNewSeq and mSeqChanged record a sequence number that arrived while a first-page load was in
     * flight; checkNeedLoadAgain reads them, then clears them.
     */
    private long mSeq = -1;
    private long mNewSeq = -1;
    private boolean mSeqChanged = false;

    /**
     * Check if sequence ID is old
     * @param seq Sequence ID
     * @return Returns true if deemed old
     */
    private boolean checkSeqIsOld(long seq) {
        // Strict mode: only the sequence number directly after mSeq counts as current.
        return checkSeqIsOld(seq, false);
    }

    /**
     * Check if sequence ID is old
     * @param currSeq Current sequence ID
     * @param equalsToUpdate Whether a seq ID equal to the last one counts as current
     * @return Returns true if deemed old
     */
    private boolean checkSeqIsOld(long currSeq, boolean equalsToUpdate) {
        // Decides whether a pushed change can be applied incrementally. Before a first page is
        // shown it always returns true, so the event is dropped; if a load is running, the seq is
        // kept for checkNeedLoadAgain. Strict example: with mSeq=41, seq 42 sets mSeq=42 and
        // returns false, and the caller applies the change. Seq 45 sets mSeq=45, triggers
        // refreshData and returns true. In equality mode, a matching seq returns false, while any
        // other seq reloads without touching mSeq, which handleFirstPageResp sets later.
        boolean notLoaded = isFirstPageNotLoaded();
        UCMLog.i(TAG, "checkSeqIsOld: lastSeq=" + mSeq + ", currSeq=" + currSeq
                + ", allowEquals=" + equalsToUpdate + ", firstPageNotLoaded=" + notLoaded);
        if (notLoaded) {
            if (mIsLoading) {
                mNewSeq = currSeq;
                mSeqChanged = true;
            }
            return true;
        }
        if (equalsToUpdate) {
            if (mSeq == currSeq) {
                return false;
            }
            refreshData();
            return true;
        }
        if (mSeq + 1 == currSeq) {
            mSeq = currSeq;
            return false;
        }
        mSeq = currSeq;
        refreshData();
        return true;
    }

    /**
     * Binds the views, builds the list with its adapter and decoration, and registers the contact,
     * meeting and chat listeners. Each of these registrations is undone in onDestroyView.
     */
    public void initView() {
        UCMLog.i(TAG, "initView: ");

        mLoadingGroup = findViewById(R.id.loading_group);
        mLoadFailedGroup = findViewById(R.id.load_failed_group);
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mEmptyGroup = findViewById(R.id.empty_group);
        mButtonGroup = findViewById(R.id.button_group);
        mButtonGroup.setVisibility(View.GONE);
        mSelectedNumTextView = findViewById(R.id.selected_num_text_view);
        mDeleteTextView = findViewById(R.id.delete_text_view);
        mDeleteTextView.setOnClickListener(this);
        findViewById(R.id.reload_button).setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new CallsAdapter(mContext);
        mItemDecoration = new InnerItemDecoration(mContext, mAdapter);
        recyclerView.addItemDecoration(mItemDecoration);
        // Removing the item animator means the frequent in-place updateData and notifyItemChanged
        // calls redraw rows directly, without change animations.
        recyclerView.setItemAnimator(null);
        mAdapter.setListener(this);
        recyclerView.setAdapter(mAdapter);
        // Watches touches without consuming them, because the super call returns false. A
        // touch-down, or a move of more than 10 pixels from it, notifies the parent through
        // hideSoftInput.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    mTouchDownY = e.getY();
                    hideSoftInput();
                } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    if (Math.abs(e.getY() - mTouchDownY) > 10) {
                        hideSoftInput();
                    }
                }
                return super.onInterceptTouchEvent(rv, e);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(this);
        ManageListener.instance().addCompanyContactRefresh(this);
        ContactComponent.newInstance().registerPhoneContactChangedListener(this);
        ContactComponent.newInstance().registerOnPersonalContactsChangedListener(this);
        MeetingListHelper.registerListener(this);
        ChatManager.newInstance().registerChatMessageListener(mMessageListener);
    }

    /**
     * Forwards to the parent DialerFragment's onListScroll. It does nothing when the fragment is
     * hosted elsewhere.
     */
    private void hideSoftInput() {
        Fragment f = getParentFragment();
        if (f instanceof DialerFragment) {
            ((DialerFragment) f).onListScroll();
        }
    }

    /**
     * Check if in selection mode
     * @return Returns true if in selection mode
     */
    public boolean isSelectionMode() {
        if (mAdapter != null) {
            return mAdapter.isSelectionMode();
        }
        return false;
    }

    /**
     * Set selection mode status
     */
    public void setSelectionMode(boolean status) {
        UCMLog.i(TAG, "setSelectionMode: " + status);
        if (mAdapter != null) {
            mAdapter.setSelectionMode(status);
        }
        if (status) {
            mButtonGroup.setVisibility(View.VISIBLE);
            mSelectedNumTextView.setText(mContext.getString(R.string.chat_forward_count, "0"));
            setButtonEnabled(false);

        } else {
            mButtonGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the delete action between its enabled and disabled look by setting the text color
     * and the top compound drawable together, along with the click state.
     */
    public void setButtonEnabled(boolean deleteEnabled) {
        UCMLog.i(TAG, "setButtonEnabled: deleteEnabled=" + deleteEnabled);
        int imgId;
        if (deleteEnabled) {
            mDeleteTextView.setEnabled(true);
            mDeleteTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_4B5056));
            imgId = R.mipmap.voice_mail_delete_normal;
        } else {
            mDeleteTextView.setEnabled(false);
            mDeleteTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_664B5056));
            imgId = R.mipmap.voice_mail_delete_disabled;
        }
        mDeleteTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, imgId, 0, 0);
    }

    @Override
    public void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        CallsListenerManager.getInstance().register(this);
        DateFormatListenerManager.getInstance().register(this);
        RecordingFileListenerManager.getInstance().register(this);
        refreshData();
        MessageBus.getDefault().register(this);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        showMoreMenu(mAdapter.getItemCount() > 0);
        CallsListenerManager.getInstance().readCalls(mContext);
        if (mNeedRefreshData) {
            refreshData();
        } else {
            updateDate();
        }
        if (mMinuteUpdateReceiver == null) {
            mMinuteUpdateReceiver = new MinuteUpdateReceiver();
            mMinuteUpdateReceiver.setListener(this);
            mMinuteUpdateReceiver.register(mContext);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        unregisterMinUpdateReceiver();
    }

    /**
     * Safe to call repeatedly: the receiver is unregistered only once and then set to null.
     */
    private void unregisterMinUpdateReceiver() {
        if (mMinuteUpdateReceiver != null) {
            mMinuteUpdateReceiver.unregister(mContext);
            mMinuteUpdateReceiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMinUpdateReceiver();
        PingManage.instance(mContext).removeRefreshLogin(this);
        ManageListener.instance().removeCompanyContactRefresh(this);
        ContactComponent.newInstance().unregisterPhoneContactChangedListener(this);
        ContactComponent.newInstance().unregisterOnPersonalContactsChangedListener(this);
        MeetingListHelper.unregisterListener(this);
        ChatManager.newInstance().unregisterChatMessageListener(mMessageListener);
        mLastId = 0;
        mFirstPageNotLoaded = true;
        CallsListenerManager.getInstance().unregister(this);
        DateFormatListenerManager.getInstance().unregister(this);
        RecordingFileListenerManager.getInstance().unregister(this);
        MessageBus.getDefault().unregister(this);
    }

    /**
     * Set when refreshData is called while the fragment is not visible. onFragmentResume checks it
     * and loadData clears it.
     */
    private boolean mNeedRefreshData;

    /**
     * Restarts from the first page: it resets the cursor and flag, leaves selection mode and
     * loads. If a load is already running, loadData ignores the call. The reset flag is still read
     * when the running response arrives, so that response is then handled as a first page.
     */
    private void refreshData() {
        UCMLog.i(TAG, "refreshData: ");
        if (!isSupportVisible()) {
            mNeedRefreshData = true;
            return;
        }
        mLastId = 0;
        mFirstPageNotLoaded = true;
        quitSelectionMode();
        loadData();
    }

    /**
     * Leaves selection mode through the host activity's back press handling, and only when
     * selection mode is on.
     */
    private void quitSelectionMode() {
        if (isSelectionMode()) {
            if (mContext != null) {
                mContext.onBackPressed();
            }
        }
    }

    /**
     * Load data
     */
    private void loadData() {
        UCMLog.i(TAG, "loadData: into");
        mNeedRefreshData = false;
        if (mIsLoading) {
            UCMLog.i(TAG, "loadData: already loading");
            return;
        }
        mIsLoading = true;
        UCMLog.i(TAG, "loadData: start loading=" + mLastId + ", mFirstPageNotLoaded: " + mFirstPageNotLoaded);
        if (!mLoadedFirstPageOnce) {
            showLoading();
        }
        doLoadData();
    }

    /**
     * The first-ever load may take its result from CallsDataPreloader. Every other load requests
     * page mLastId over HTTP. Both routes end in onRequestApiSuccess or the failure handling.
     * refreshLogin calls this directly, which bypasses the mIsLoading guard in loadData.
     */
    private void doLoadData() {
        if (!mLoadedFirstPageOnce) {
            boolean canGetData = CallsDataPreloader.getInstance().canGetData();
            UCMLog.i(TAG, "doLoadData: get from preloader: " + canGetData);
            if (canGetData) {
                // A preloaded result reaches the same success and failure handling as a network
                // result.
                CallsDataPreloader.getInstance().setListener(new CallsDataPreloader.InnerListener() {
                    @Override
                    public void onLoadSuccess(CallsApiModel model, int code) {
                        UCMLog.i(TAG, "onPreloadSuccess: code=" + code);
                        onRequestApiSuccess(model, code);
                    }

                    @Override
                    public void onLoadFailed(String errorMsg) {
                        UCMLog.i(TAG, "onPreloadFailed: " + errorMsg);
                        showLoadFailed();
                        mIsLoading = false;
                    }
                });
                return;
            }
        }
        HttpManager.instance(mContext).getCallsList(0, mLastId,
            new HttpManager.ObjectRequestResult() {
                @Override
                public void onRequestError(String errorMessage) {
                    UCMLog.i(TAG, "onRequestError: " + errorMessage);
                    showLoadFailed();
                    mIsLoading = false;
                }

                @Override
                public void onRequestSuccess(Object result, int code) {
                    UCMLog.i(TAG, "onRequestSuccess: code=" + code);
                    onRequestApiSuccess((CallsApiModel) result, code);
                }
            });
    }

    /**
     * firstPageNotLoaded is read once at the start, so the whole response is handled as either a
     * first page or an appended page. Code -10001 parks the request until the ping manager calls
     * refreshLogin. mIsLoading stays true meanwhile, so load-more and refresh calls are ignored
     * until the retry finishes.
     */
    private void onRequestApiSuccess(CallsApiModel model, int code) {
        boolean firstPageNotLoaded = isFirstPageNotLoaded();
        if (code == -10001) { //relogin
            UCMLog.i(TAG, "onRequestApiSuccess: relogin");
            needWaitingPingOk();
            return;
        }
        if (code != 0) {
            showLoadFailed();
            mIsLoading = false;
            return;
        }
        List<CdrModel> list = model.getList();
        UCMLog.i(TAG, "onRequestApiSuccess: model len: " + list.size());
        // Unchanged first page: after a reload with no local edits since the last first page, an
        // equal response skips rebuilding the adapter. The seq is still taken from the top row, or
        // from CdrSeqManager when the list is empty. It is checked against a seq pushed during the
        // load before mSeq is updated and the page is marked loaded.
        if (firstPageNotLoaded && mLoadedFirstPageOnce && mFirstPageModel != null) {
            if (model.equals(mFirstPageModel)) { //same
                UCMLog.i(TAG, "onRequestApiSuccess: model same, ignored");
                long seq;
                if (list.isEmpty()) {
                    seq = CdrSeqManager.getSeq();
                } else {
                    seq = list.get(0).getSeqId();
                }
                if (checkNeedLoadAgain(seq)) {
                    return;
                }
                mIsLoading = false;
                mSeq = seq;
                mFirstPageNotLoaded = false;
                return;
            } else {
                UCMLog.i(TAG, "onRequestApiSuccess: model not same");
            }
        }
        // The cursor advances only on real data handling. Example: 20 records gives
        // noMoreData=false and footer paging stays on; 7 records gives noMoreData=true.
        mLastId = model.getAcctId();
        boolean noMoreData = list.size() < ITEM_COUNT;
        UCMLog.i(TAG, "onRequestApiSuccess: new last id=" + mLastId + ", no more data=" + noMoreData
                + ", firstPage=" + firstPageNotLoaded + ", firstLoaded=" + mLoadedFirstPageOnce);
        List<CallsData> dataList = filterListToData(list);
        mItemDecoration.setNoMoreData(noMoreData);
        // The first page is applied directly if a first page was already shown or the avatar loop
        // has already quit. Otherwise the rows are sent as message 1 to the avatar-loading
        // handler, whose listener calls handleFirstPageResp afterwards.
        if (firstPageNotLoaded) {
            boolean loopQuited = LoadCallsAvatarThread.getInstance().isLoopQuited();
            UCMLog.i(TAG, "onRequestApiSuccess: loopQuited: " + loopQuited);
            if (mLoadedFirstPageOnce || loopQuited) {
                handleFirstPageResp(model, noMoreData, dataList);
                return;
            }
            LoadCallsAvatarHandler handler = LoadCallsAvatarThread.getInstance().getHandler();
            handler.setListener(() -> handleFirstPageResp(model, noMoreData, dataList));
            Message message = handler.obtainMessage(1);
            message.obj = dataList;
            handler.sendMessage(message);
            return;
        }
        // Later pages are appended. The snapshot is dropped because the list no longer matches a
        // single first page.
        mAdapter.appendData(dataList);
        mFirstPageModel = null;
        handleRespEnd(noMoreData, dataList);
    }

    /**
     * Takes the seq from the top row, or from CdrSeqManager when the page is empty, and lets
     * checkNeedLoadAgain restart the load if a newer change arrived meanwhile. Otherwise it
     * replaces the adapter contents, records the day for onMinuteUpdate, sets mSeq, and marks the
     * first page loaded. It stores the snapshot for the unchanged-model shortcut.
     */
    private void handleFirstPageResp(CallsApiModel model, boolean noMoreData, List<CallsData> dataList) {
        long seq;
        if (dataList.isEmpty()) {
            seq = CdrSeqManager.getSeq();
        } else {
            CallsData callsData = dataList.get(0);
            CdrModel cdrModel = callsData.getModel();
            seq = cdrModel.getSeqId();
        }
        UCMLog.i(TAG, "handleFirstPageResp: mNewSeq=" + mSeq + ", listSeq=" + seq);
        if (checkNeedLoadAgain(seq)) {
            return;
        }
        mLastUpdateDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        mAdapter.setDataList(dataList);
        showLoadSuccess(dataList.isEmpty());
        mSeq = seq;
        UCMLog.i(TAG, "handleFirstPageResp: set seq=" + mSeq);
        mFirstPageNotLoaded = false;
        // The avatar loop is quit only after the very first page. Later first pages skip it
        // anyway, because mLoadedFirstPageOnce is now true.
        if (!mLoadedFirstPageOnce) {
            LoadCallsAvatarThread.getInstance().quitLoop();
        }
        mLoadedFirstPageOnce = true;
        mFirstPageModel = model;
        handleRespEnd(noMoreData, dataList);
    }

    /**
     * Consumes a seq recorded by checkSeqIsOld during a first-page load. Example: seq 57 arrives
     * while loading and the response's top row has seq 56, so the page is stale and a reload
     * starts. If the top row has 57, the page is current. mIsLoading is cleared before refreshData
     * so that loadData does not reject the reload.
     */
    private boolean checkNeedLoadAgain(long seq) {
        boolean needLoadAgain = false;
        if (mSeqChanged) {
            needLoadAgain = seq != mNewSeq;
            mSeqChanged = false;
        }
        if (needLoadAgain) {
            UCMLog.i(TAG, "handleFirstPageResp: load again");
            mIsLoading = false;
            refreshData();
            return true;
        }
        return false;
    }

    /**
     * Ends the footer's load-more with a 50 ms delay, success, and the no-more-data state. When
     * the last page came back empty, the final row is redrawn so the decoration can add its bottom
     * offset.
     */
    private void handleRespEnd(boolean noMoreData, List<CallsData> dataList) {
        mRefreshLayout.finishLoadMore(50, true, noMoreData);
        if (noMoreData && dataList.isEmpty() && mAdapter.getItemCount() > 0) {
            mAdapter.notifyItemChanged(mAdapter.getItemCount() - 1);
        }
        mIsLoading = false;
    }

    /**
     * Registers for refreshLogin, which later removes this registration and retries doLoadData.
     */
    private void needWaitingPingOk() {
        PingManage.instance(mContext).addRefreshLogin(this);
    }

    /**
     * Day of month of the last first-page load. Only handleFirstPageResp sets it, so after the
     * date changes, every minute tick re-formats dates until the next first page loads.
     */
    private int mLastUpdateDay;

    /**
     * Convert data from network into program model
     * @param list Data from network
     * @return Converted data list
     */
    private List<CallsData> filterListToData(List<CdrModel> list) {
        UCMLog.i(TAG,"filterListToData: ");
        List<CallsData> callsDataList = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return callsDataList;
        }
        for (CdrModel cdrModel : list) {
            if (cdrModel == null) {
                continue;
            }
            callsDataList.add(CallsData.create(mContext, cdrModel));
        }
        return callsDataList;
    }

    /**
     * True until a first page has been applied. refreshData and onDestroyView set it back to true.
     * While it is true, pushed changes and privilege or config-seq callbacks are ignored, and
     * failures show the full-screen failed state.
     */
    private boolean mFirstPageNotLoaded = true;

    private boolean isFirstPageNotLoaded() {
        return mFirstPageNotLoaded;
    }

    /**
     * Show loading page
     */
    private void showLoading() {
        UCMLog.i(TAG, "showLoading: ");
        mLoadingGroup.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.GONE);
        mLoadFailedGroup.setVisibility(View.GONE);
        mEmptyGroup.setVisibility(View.GONE);
        showMoreMenu(false);
    }

    /**
     * Check if loading view is showing
     * @return Returns true if loading view is showing
     */
    public boolean isLoadingShowing() {
        return mLoadingGroup != null && mLoadingGroup.getVisibility() == View.VISIBLE;
    }

    private void sendShowHorizontalLoading() {
        MessageBus.getDefault().post("show_horizontal_loading", TAG);
    }

    /**
     * Load data success
     * @param empty Whether data is empty
     */
    private void showLoadSuccess(boolean empty) {
        UCMLog.i(TAG, "showLoadSuccess: ");
        mLoadingGroup.setVisibility(View.GONE);
        mLoadFailedGroup.setVisibility(View.GONE);
        checkItemCount();
        sendShowHorizontalLoading();
    }

    /**
     * Try to check whether to show empty view
     */
    public void tryCheckItemCount() {
        if (isFirstPageNotLoaded()) {
            UCMLog.i(TAG, "tryCheckItemCount: no loaded data");
            return;
        }
        checkItemCount();
    }

    /**
     * Check if item count is 0 and show corresponding status page
     */
    private void checkItemCount() {
        UCMLog.i(TAG, "checkItemCount: ");
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mEmptyGroup.setVisibility(View.GONE);
            showMoreMenu(true);
        } else {
            mEmptyGroup.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
            showMoreMenu(false);
            quitSelectionMode();
        }
    }

    /**
     * A failed first page shows the full-screen failed view with its reload button. A failed later
     * page only ends the footer's load-more as unsuccessful and keeps the current rows.
     */
    private void showLoadFailed() {
        boolean firstPageNotLoaded = isFirstPageNotLoaded();
        UCMLog.i(TAG, "showLoadFailed: firstPageNotLoaded: " + firstPageNotLoaded);
        if (firstPageNotLoaded) {
            mLoadingGroup.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.GONE);
            mLoadFailedGroup.setVisibility(View.VISIBLE);
            mEmptyGroup.setVisibility(View.GONE);
            showMoreMenu(false);
            sendShowHorizontalLoading();
        } else {
            mRefreshLayout.finishLoadMore(0, false, false);
        }
    }

    @Override
    public void onSelectNumChanged(int num) {
        mSelectedNumTextView.setText(mContext.getString(R.string.chat_forward_count, String.valueOf(num)));
        setButtonEnabled(num > 0);
    }

    @Override
    public void onButtonClicked(int pos, CallsButtonType type, CallsData data) {
        UCMLog.i(TAG, "onButtonClicked: pos=" + pos + ", type=" + type + ", id=" + data.getModel().getId());
        if (Utils.isFastDoubleClick(1000)) {
            UCMLog.d(TAG, "onButtonClicked FastDoubleClick");
            return;
        }
        switch (type) {
            // Audio and video calls both go through the parent's doCallWithoutEdit and differ only
            // in the boolean passed: true here, false for VIDEO_CALL.
            case AUDIO_CALL:
                Fragment f = getParentFragment();
                if (f instanceof DialerFragment) {
                    ((DialerFragment) f).doCallWithoutEdit(data.getDisplayNumber(), true);
                }
                break;
            case VIDEO_CALL:
                f = getParentFragment();
                if (f instanceof DialerFragment) {
                    ((DialerFragment) f).doCallWithoutEdit(data.getDisplayNumber(), false);
                }
                break;
            case CHAT:
                CdrModel model = data.getModel();
                // Live-chat rows open by display number. Other rows need a resolved UCM account,
                // otherwise nothing happens.
                if (model.isLiveChat()) {
                    ChatComponent.newInstance().toLivechat(mContext, data.getDisplayNumber());
                    break;
                }
                UCMContactAccount ucmAccount = data.getUCMAccount();
                if (ucmAccount == null) {
                    return;
                }
                ChatComponent.newInstance().toChat(mContext, ucmAccount);
                break;
            case CONTACT_DETAIL:
                if (data.getModel().isLiveChat()) {
                    ContactDetailActivity.showLiveChat(mContext, data.getDisplayNumber());
                    break;
                }
                ucmAccount = data.getUCMAccount();
                UCMContactInfo phoneAccount = data.getPhoneAccount();
                // The detail page needs at least one of the UCM or phone contact. It opens only
                // when the host is HomeActivity, and the tab bar is then hidden. With neither
                // contact, a toast is shown instead.
                if (ucmAccount != null || phoneAccount != null) {
                    UCMContactDetailFragment fragment = UCMContactDetailFragment.newInstance(ucmAccount, phoneAccount);
                    if (mContext instanceof HomeActivity) {
                        HomeActivity activity = (HomeActivity) mContext;
                        activity.startFragment(fragment, true);
                        activity.setTableBarVisibility(false);
                    }
                } else {
                    Utils.showToast(mContext, R.string.unknown_number);
                    UCMLog.i(TAG, "onDetailClicked: unknown number=" + data.getNumber());
                    return;
                }
                break;
            case RECORD:
                RecordingFileFragment fragment = RecordingFileFragment.newInstance(false, data.getRecordingDataList(),
                        true, data.getModel().isSca(), data.getModel().getId());
                if (mContext instanceof HomeActivity) {
                    HomeActivity activity = (HomeActivity) mContext;
                    activity.startFragment(fragment, true);
                    activity.setTableBarVisibility(false);
                }
                break;
            case EDIT_BEFORE_CALL:
                // A number equal to "PBX", ignoring case, cannot be edited before dialing, and a
                // toast is shown instead.
                if ("PBX".equalsIgnoreCase(data.getNumber())) {
                    Toast.makeText(this.mContext,
                            this.mContext.getString(R.string.
                                    call_history_detail_not_rule), android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }
                f = getParentFragment();
                if (f instanceof DialerFragment) {
                    ((DialerFragment) f).editBeforeCall(data.getDisplayNumber());
                }
                break;
            case MEETING_CALL:
                // The meeting call starts only if canDialOut allows the number. The callback
                // stores the returned call info in UCMConfig before dialing its number.
                if (!UCMDialCommon.canDialOut(0, mContext, data.getNumber())) {
                    return;
                }
                UCMDialCommon.doCallConf(0, mContext, data.getNumber(), true, (infoEntity -> {
                    UCMConfig.instance().setCallInfo(infoEntity);
                    DialUtils.directDial(false, mContext, infoEntity.mCallNumber,
                            0, false, true);
                }));
                break;
            case ADD_TO_CONTACT:
                PersonalContactModifyActivity.start(mContext, data.getNumber(), false);
                break;
            default:
        }
        if (mAdapter != null) {
            mAdapter.collapseAllItem();
        }
    }

    @Override
    public void onItemLongClicked(int pos, CallsData data, View view) {
        UCMLog.i(TAG, "onItemLongClicked: pos=" + pos + ", id=" + data.getModel().getId());
        if (data.isPbx()) {
            return;
        }
        Fragment fragment = getParentFragment();
        if (fragment instanceof DialerFragment) {
            ((DialerFragment) fragment).onItemLongClick(data, view);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        UCMLog.i(TAG, "onLoadMore: ");
        loadData();
    }

    @Override
    public void onClick(View v) {
        UCMLog.i(TAG, "onClick: ");
        int id = v.getId();
        if (id == R.id.reload_button) {
            refreshData();
        } else if (id == R.id.delete_text_view) {
            if (mAdapter != null) {
                List<CallsData> callsDataList = mAdapter.getSelectedList();
                showDeleteDialog(callsDataList, false);
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(action = "update_wave_privilege")
    public void onUpdateWavePrivilege(WavePrivilegeChangedData data) {
        if (isFirstPageNotLoaded()) {
            return;
        }
        boolean onlyUpdateContact = data.isVideoCallChanged() || data.isChatChanged()
                || data.isShowRecordingFilesChanged();
        if (!data.isCustomStatusChanged() && onlyUpdateContact) {
            onUpdateAllContact();
        }
        if (!isSelectionMode()) {
            checkItemCount();
        }
    }

    @Override
    public void onGetUserConfigOnCalls(long inputSeq, long unreadNum) {
        UCMLog.i(TAG, "onGetUserConfigOnCalls: input seq=" + inputSeq + ", curr seq=" + mSeq
                + ", unread=" + unreadNum + ", mFirstPageNotLoaded=" + mFirstPageNotLoaded);
        if (isFirstPageNotLoaded()) {
            return;
        }
        if (mSeq == inputSeq) {
            return;
        }
        refreshData();
    }

    @Override
    public void onReceiveCallsAdd(long seq, List<CdrModel> list) {
        UCMLog.i(TAG, "onReceiveCallsAdd: size=" + list.size());
        if (checkSeqIsOld(seq)) {
            return;
        }
        List<CallsData> dataList = filterListToData(list);
        boolean moveTop = mLayoutManager.findFirstVisibleItemPosition() == 0;
        if (mAdapter != null) {
            mAdapter.addToTop(dataList);
            mFirstPageModel = null;
        }
        if (moveTop) {
            mLayoutManager.scrollToPosition(0);
        }
        checkItemCount();
    }

    @Override
    public void onReceiveCallsDelete(long seq, Set<Long> idSet) {
        UCMLog.i(TAG, "onReceiveCallsDelete: idSet=" + GsonUtils.toJson(idSet));
        if (checkSeqIsOld(seq)) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.removeItems(idSet);
            mFirstPageModel = null;
        }
        checkItemCount();
    }

    @Override
    public void onMaybeUpdateCallsSeq(long seq) {
        boolean old = checkSeqIsOld(seq, true);
        UCMLog.i(TAG, "onUpdateCallsSeq: old=" + old + ", seq=" + mSeq);
    }

    @Override
    public void onReceiveCallsUnreadUpdate(long seq, long unreadCount) {
        CallsListenerManager.InnerListener.super.onReceiveCallsUnreadUpdate(seq, unreadCount);
        if (unreadCount <= 0) {
            return;
        }
        if (isSupportVisible()) {
            UCMLog.i(TAG, "onReceiveCallsUnreadUpdate: visible");
            markCallsRead();
        }
    }

    private void markCallsRead() {
        UCMLog.i(TAG, "markCallsRead: ");
        HttpManager.instance(mContext).markCallsRead(0, null);
    }

    /**
     * Delete one history
     * @param data History entity
     */
    public void showDeleteDialog(CallsData data) {
        UCMLog.i(TAG, "deleteItem: " + data.getModel().getId());
        showDeleteDialog(Collections.singletonList(data), true);
    }

    /**
     * Empty selections show no dialog. A single row from the public entry shows its name, and any
     * other size shows the count. Example: 3 selected rows give the "delete call history" title
     * with 3 in the sub-message. Confirming calls startRequestDelete with the same list.
     */
    private void showDeleteDialog(List<CallsData> selectedList, boolean isSingle) {
        UCMLog.i(TAG, "showDeleteDialog: " + selectedList.size());
        String message, subMessage;
        int size = selectedList.size();
        if (size == 1 && isSingle) {
            message = selectedList.get(0).getName();
            subMessage = mContext.getString(R.string.are_you_sure_delete_one_calls_history);
        } else if (size < 1) {
            return;
        } else {
            message = mContext.getString(R.string.delete_call_history);
            subMessage = mContext.getString(R.string.are_you_sure_delete_d_calls_history, size);
        }
        DefaultDialog dialog =
                new DefaultDialog.Builder(mContext)
                        .setMessage(message)
                        .setSubMessage(subMessage)
                        .setPositiveButtonTextColor(ActivityCompat.getColor(mContext, R.color.color_FF311C))
                        .setPositiveButtonText(mContext.getText(R.string.delete),
                                (dialog1, which) -> startRequestDelete(selectedList)).build();
        dialog.show();
    }

    /**
     * Delete all history
     */
    public void showDeleteAllDialog() {
        UCMLog.i(TAG, "showDeleteAllDialog: ");
        String message = mContext.getString(R.string.delete_call_history);
        String subMessage = mContext.getString(R.string.are_you_sure_clear_calls_history);
        DefaultDialog dialog = new DefaultDialog.Builder(mContext)
                .setMessage(message)
                .setSubMessage(subMessage)
                .setPositiveButtonTextColor(ActivityCompat.getColor(mContext, R.color.color_FF311C))
                .setPositiveButtonText(mContext.getText(R.string.call_history_detail_clear),
                        (dialog1, which) -> startRequestDeleteAll()).build();
        dialog.show();
    }

    /**
     * Show options menu
     * @param show Whether to show
     */
    private void showMoreMenu(boolean show) {
        UCMLog.i(TAG,"showMoreMenu: visible=" + show);
        UCMLog.d(TAG, "showMoreMenu: isHidden() :" + isHidden());
        if (getParentFragment() instanceof DialerFragment) {
            final DialerFragment parentFragment = (DialerFragment) getParentFragment();
            show = show && HttpManager.instance(mContext).isUCMFp11();
            parentFragment.showMenuButtonForFragment(
                    WavePrivilegeHelper.enableDeleteCdr(0) && show, true);
        }
    }

    /**
     * Request deleting selected history with network
     * @param selectedList Selected data
     */
    private void startRequestDelete(List<CallsData> selectedList) {
        UCMLog.i(TAG, "startRequestDelete: " + selectedList.size());
        showLoadingDialog();
        List<CdrModel> models = new ArrayList<>();
        for (CallsData data : selectedList) {
            models.add(data.getModel());
        }
        HttpManager.instance(mContext).deleteMultiCallsHistory(0, models,
                new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String errorMessage) {
                        ErrorCode.error(mContext);
                        dismissLoadingDialog();
                        refreshData();
                    }

                    @Override
                    public void onRequestSuccess(Object result, int code) {
                        dismissLoadingDialog();
                        if (code != 0) {
                            Utils.showToast(mContext, ErrorCode.getError(mContext, code));
                            refreshData();
                        } else {
                            if (mAdapter != null) {
                                mAdapter.removeItems(selectedList);
                                if (mAdapter.isSelectionMode()) {
                                    if (mContext != null) {
                                        mContext.onBackPressed();
                                    }
                                }
                            }
                            checkItemCount();
                        }
                    }
                });
    }

    /**
     * Request deleting all history with network
     */
    private void startRequestDeleteAll() {
        UCMLog.i(TAG, "startRequestDeleteAll: ");
        showLoadingDialog();
        HttpManager.instance(mContext).deleteAllCallsHistory(0,
                new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String errorMessage) {
                        ErrorCode.error(mContext);
                        dismissLoadingDialog();
                        refreshData();
                    }

                    @Override
                    public void onRequestSuccess(Object result, int code) {
                        dismissLoadingDialog();
                        if (code != 0) {
                            Utils.showToast(mContext, ErrorCode.getError(mContext, code));
                            refreshData();
                        } else {
                            if (mAdapter != null) {
                                mAdapter.deleteAllItem();
                                if (mAdapter.isSelectionMode()) {
                                    if (mContext != null) {
                                        mContext.onBackPressed();
                                    }
                                }
                            }
                            checkItemCount();
                        }
                    }
                });
    }

    @Override
    public void onComplete() {
        onUpdateAllContact();
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onFailed(int error, String errorMsg) {
    }

    @Override
    public void onAccountStatusRefresh(List<ExtensionStatusList.ContactStatusList> list) {
        if (mAdapter == null) {
            return;
        }
        Set<String> userIds = new HashSet<>();
        for (ExtensionStatusList.ContactStatusList status : list) {
            userIds.add(String.valueOf(status.getU()));
        }
        int pos = -1;
        for (CallsData data : mAdapter.getDataList()) {
            pos++;
            UCMContactAccount ucmAccount = data.getUCMAccount();
            if (ucmAccount != null && userIds.contains(ucmAccount.getUserId())) {
                CallsData.Builder builder = data.builder();
                CallsData.updateStatus(mContext, builder);
                mAdapter.updateData(pos, builder.build());
            }
        }
    }

    @Override
    public void onPhoneContactChanged(List<UCMContactInfo> datas) {
        UCMLog.i(TAG, "onPhoneContactChanged: ");
        onUpdateAllContact();
    }

    /**
     * Rebuilds the contact data of every row except meeting rows, keeping each row's position.
     */
    private void onUpdateAllContact() {
        if (mAdapter == null) {
            return;
        }
        int pos = 0;
        for (CallsData data : mAdapter.getDataList()) {
            if (!data.isMeeting()) {
                CallsData.Builder builder = data.builder();
                CallsData.updateAccount(mContext, builder);
                mAdapter.updateData(pos, builder.build());
            }
            pos++;
        }
    }

    /**
     * Update date
     */
    private void updateDate() {
        if (mAdapter == null) {
            return;
        }
        int pos = 0;
        for (CallsData data : mAdapter.getDataList()) {
            String date = TimeUtils.formatDateAndTimeAuto(mContext, data.getDate());
            if (!Objects.equals(date, data.getFormattedDate())) {
                data.setFormattedDate(date);
                mAdapter.notifyItemChanged(pos);
            }
            pos++;
        }
    }

    /**
     * Update status of conference items
     */
    @Override
    public void updateMeetingList() {
        if (mAdapter == null) {
            return;
        }
        int pos = 0;
        for (CallsData data : mAdapter.getDataList()) {
            if (data.isMeeting()) {
                CallsData.Builder builder = data.builder();
                CallsData.updateMeetingStatus(builder);
                mAdapter.updateData(pos, builder.build());
            }
            pos++;
        }
    }

    @Override
    public void onDateFormatChanged() {
        if (mAdapter == null) {
            return;
        }
        List<CallsData> dataList = new ArrayList<>();
        for (CallsData data : mAdapter.getDataList()) {
            CallsData callsData = data.builder().formattedDate(mContext).build();
            dataList.add(callsData);
        }
        mAdapter.setDataList(dataList, false);
    }

    @Override
    public void onDeleteRecordingFile(long historyId, String recordingId) {
        if (mAdapter == null) {
            return;
        }
        int pos = -1;
        CallsData callsItemEntity = null;
        List<CallsData> list = mAdapter.getDataList();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            CallsData entity = list.get(i);
            if (entity.getModel().getId() == historyId) {
                callsItemEntity = entity;
                pos = i;
                break;
            }
        }
        if (callsItemEntity == null) {
            return;
        }
        List<RecordingFileData> fileList = callsItemEntity.getRecordingDataList();
        int fileLen = fileList.size();
        for (int i = 0; i < fileLen; i++) {
            if (TextUtils.equals(recordingId, fileList.get(i).getId())) {
                fileList.remove(i);
                break;
            }
        }
        if (fileList.isEmpty()) {
            List<CallsButtonData> buttonList = callsItemEntity.getButtonList();
            int len2 = buttonList.size();
            for (int i = 0; i < len2; i++) {
                if (buttonList.get(i).getType() == CallsButtonType.RECORD) {
                    buttonList.remove(i);
                    break;
                }
            }
        }
        if (pos >= 0 && pos <= mAdapter.getItemCount()) {
            mAdapter.notifyItemChanged(pos);
        }
    }

    @Override
    public void refreshLogin(int status) {
        UCMLog.i(TAG, "refreshLogin: ");
        PingManage.instance(mContext).removeRefreshLogin(this);
        doLoadData();
    }

    @Override
    public void onMinuteUpdate() {
        int currDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if (currDay == mLastUpdateDay) {
            return;
        }
        updateDate();
    }

    @Override
    public void onPersonalContactsChanged(List<UCMContactAccount> ucmContactAccounts) {
        onUpdateAllContact();
    }

    /**
     * Handle personal contact permission changes
     */
    public void onPersonalContactsPermissionChanged() {
        int pos = 0;
        for (CallsData data : mAdapter.getDataList()) {
            if (data.isStranger()) {
                CallsData.Builder builder = data.builder();
                CallsData.updateAccount(mContext, builder);
                mAdapter.updateData(pos, builder.build());
            }
            pos++;
        }
    }

    /**
     * Adds space below the last row once the list has reached its end, as reported by
     * onRequestApiSuccess through setNoMoreData.
     */
    public static class InnerItemDecoration extends RecyclerView.ItemDecoration {
        private final Context mContext;
        private final RecyclerView.Adapter<?> mAdapter;
        private boolean mNoMoreData = false;

        public InnerItemDecoration(Context context, RecyclerView.Adapter<?> adapter) {
            mContext = context;
            mAdapter = adapter;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
            int pos = viewHolder.getLayoutPosition();
            // Example: with 35 rows and no more data, the row at position 34 gets a bottom offset
            // of the size_100 dimension. All other rows, and every row while more pages remain,
            // keep the default offsets.
            if (mNoMoreData && pos + 1 == mAdapter.getItemCount()) {
                int size = mContext.getResources().getDimensionPixelSize(R.dimen.size_100);
                outRect.bottom = size;
            }
        }

        /**
         * @param noMoreData No more data
         */
        public void setNoMoreData(boolean noMoreData) {
            mNoMoreData = noMoreData;
        }
    }
}
