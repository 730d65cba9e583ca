/*
 * Runs the meeting home screen with two tabs: a paged list of scheduled conferences fed by
 * MeetingListModel, and a public meeting room tab hosted in TabPublicMeetingView. The whole view
 * tree is inflated and wired in onCreate, and onCreateView only hands it back. The model reports
 * through the IMeetingListView and IMeetingRoomView callbacks, and the sTab field decides which
 * tab those callbacks and refresh triggers act on. Connection state from SipIMConnectManager, bus
 * events and IM conference changes drive the network banner and the room tab. The bus and IM
 * listeners are removed in onDestroyView, and the connection listener and model are released in
 * onDestroy.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.im.sdk.IMListenerManage;
import com.cynonex.im.sdk.callback.IMeetingListener;
import com.cynonex.im.sdk.entity.ConfChangeEntity;
import com.cynonex.wave.ucm.bean.json.MeetingRoom;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.common.packageexpired.PackageExpiredDialogCtrl;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.listener.IMeetingListView;
import com.cynonex.wave.ucm.listener.IMeetingRoomView;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.model.WavePrivilegeChangedData;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.call.AbstractLazyFragment;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.IntentExtra;
import com.cynonex.wave.ucm.ui.schedule.ScheduleMeetingActivity;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceEntity;
import com.cynonex.wave.ucm.view.NetWorkErrorView;
import com.cynonex.wavesdk.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

/**
 * Acts as the view for MeetingListModel and as a listener for SIP/IM connection state, so the
 * model and connection manager call back into it directly.
 */
public class MeetingListFragment extends AbstractLazyFragment implements View.OnClickListener, IMeetingListView,
        IMeetingRoomView, SipIMConnectManager.ISipIMStatusCallBack {

    private static final String TAG = "MeetingListFragment";

    /**
     * Gives onMeetingListReload an empty body, so an anonymous subclass such as mListener only has
     * to supply the other listener methods.
     */
    public abstract static class OnMeetingRoomChangedListenerImpl implements IMeetingListener {

        @Override
        public void onMeetingListReload(String reserId) {

        }
    }

    @Override
    public boolean enabledLog() {
        return false;
    }

    private MeetingListModel mModel;
    private Activity mContext;
    private View mView;
    private MeetingListAdapter mAdapter;
    private View mLoadingView;
    private SmartRefreshLayout mRefreshLayout;
    private View mLoadErrorView;
    private TextView mNoConfView;
    private NetWorkErrorView mNetWorkErrorView;

    private View mHistoryView;

    private View mMeetingListLayout;
    private LinearLayout mPublicLayout;
    private TabPublicMeetingView mTabPublicMeeting;

    /**
     * 0 is the scheduled list tab and 1 is the public room tab. It starts at 0 to match
     * mTab1TextView being selected in onCreate, and callbacks check it to skip work for the tab
     * that is hidden.
     */
    private int sTab = 0;

    private View tabIndicatorMeeting;
    private View tabIndicatorRoom;
    private TextView mTab1TextView;
    private TextView mTab2TextView;

    private View mDisabledLayout;
    private View mMeetingListTopView;

    /**
     * Returns the view already inflated in onCreate instead of inflating here, so the container
     * and saved state are not used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mModel = new MeetingListModel(mContext, this);
        mModel.setRoomCallBack(this);
        // Inflated with no parent because the fragment attaches the view when onCreateView returns
        // it.
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_meeting_list, null);
        setSpace(mView);

        TextView instMeeting = mView.findViewById(R.id.meeting_list_layout_instant_meeting);
        View linkLayout = mView.findViewById(R.id.meeting_list_layout_link);
        View scheduleLayout = mView.findViewById(R.id.meeting_list_layout_schedule);
        mLoadingView = mView.findViewById(R.id.meeting_list_layout_loading);
        mLoadErrorView = mView.findViewById(R.id.meeting_list_layout_error);
        mNoConfView = mView.findViewById(R.id.meeting_list_layout_no_data);
        ListView listView = mView.findViewById(R.id.meeting_list_listview);
        TextView reloadView = mView.findViewById(R.id.meeting_list_reload);
        mRefreshLayout = mView.findViewById(R.id.meeting_list_refresh);
        mHistoryView = mView.findViewById(R.id.meeting_list_history);
        mNetWorkErrorView = mView.findViewById(R.id.no_network);
        // The banner asks this fragment whether to show its horizontal loading bar, and
        // isShowHorizontalLoadingEnable holds it back while a tab shows its own loading view.
        mNetWorkErrorView.setOnHorizontalLoadingCallback(this::isShowHorizontalLoadingEnable);

        tabIndicatorMeeting = mView.findViewById(R.id.tab_indicator_1);
        tabIndicatorRoom = mView.findViewById(R.id.tab_indicator_2);
        mView.findViewById(R.id.tab_1).setOnClickListener(v -> changeTab(0));
        mView.findViewById(R.id.tab_2).setOnClickListener(v -> changeTab(1));
        mTab1TextView = mView.findViewById(R.id.tab_tv_1);
        mTab1TextView.setSelected(true);
        mTab2TextView = mView.findViewById(R.id.tab_tv_2);

        instMeeting.setOnClickListener(this);
        linkLayout.setOnClickListener(this);
        scheduleLayout.setOnClickListener(this);
        reloadView.setOnClickListener(this);

        mAdapter = new MeetingListAdapter(mContext, false);
        listView.setAdapter(mAdapter);

        // Starts a first-page refresh only when the meeting privilege is on; otherwise
        // updateEnableMeeting below shows the disabled overlay.
        if (isEnableMeeting()) {
            mRefreshLayout.autoRefresh();
        }
        // Pull-down reloads page 1 and pull-up asks the model for the next page; updateMeetingList
        // or loadMoreError ends the gesture.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            mModel.getScheduleMeetings(1);
        });
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            mModel.getNextPageScheduleMeetings();
        });

        // An empty reservation id marks a web meeting, keyed by its log index; otherwise the
        // reservation id is the key. For example, reservation_id "" and log_index "42" open the
        // detail with key "42" and isWebMeeting true. Conference types "video" and "random" both
        // open as video.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            final ConferenceEntity conferenceEntity = mAdapter.getItem(position);
            boolean isVideo = "video".equals(conferenceEntity.getConf_type()) ||
                    "random".equals(conferenceEntity.getConf_type());
            boolean isWebMeeting = TextUtils.isEmpty(conferenceEntity.getReservation_id());
            boolean isOfficeMeeting = conferenceEntity.isOfficeMeeting();
            String key = isWebMeeting ? conferenceEntity.getLog_index() :
                    conferenceEntity.getReservation_id();
            MeetingDetailActivity.startMeetingDetail(mContext, key, isVideo, false, isWebMeeting, isOfficeMeeting);
        });

        mHistoryView.setOnClickListener(v -> doHistory());
        ContactComponent.newInstance().loadPhoneContact(getActivity());

        checkSupportVersion();

        SipIMConnectManager sipIMConnectManager = SipIMConnectManager.instance();
        sipIMConnectManager.addSipIMConnectListener(this);
        UCMLog.d(TAG, "sfffffffffffffff");
        // Pushes the current connection state into the banner straight away, so the banner is
        // right before the manager reports any change.
        boolean[] data = sipIMConnectManager.getResumeConnectedState();
        callBack(data);

        mTabPublicMeeting = new TabPublicMeetingView(this);
        mTabPublicMeeting.setOnLoadingDismissListener(this::updateNetWorkState);
        mPublicLayout = mView.findViewById(R.id.tab_public_meeting_layout);
        // -1 is MATCH_PARENT, so the room tab fills the layout in both directions.
        mPublicLayout.addView(mTabPublicMeeting, new LinearLayout.LayoutParams(-1, -1));
        mMeetingListLayout = mView.findViewById(R.id.tab_meeting_list_layout);

        mMeetingListTopView = mView.findViewById(R.id.meeting_list_top);
        mDisabledLayout = mView.findViewById(R.id.disabled_layout);
        // Must run after mDisabledLayout is looked up on the line above.
        updateEnableMeeting();

        // Registers the @Subscribe methods below for privilege, contact sort and network events.
        MessageBus.getDefault().register(this);
        IMListenerManage.instance().addMeetingListener(mListener);
    }

    private void updateEnableMeeting() {
        if (isEnableMeeting()) {
            mDisabledLayout.setVisibility(View.GONE);
        } else {
            mDisabledLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the privilege on every call, so a privilege change takes effect without any cached
     * flag here.
     */
    private static boolean isEnableMeeting() {
        return WavePrivilegeHelper.enableMeeting(0);
    }

    /**
     * Swaps indicators, text selection and the visible layout. Leaving a tab ends its pending
     * refresh animation. Entering the room tab calls onTabSelect, but returning to tab 0 does not
     * reload the list.
     */
    private void changeTab(int tab) {
        boolean meetingTab = tab == 0;
        sTab = tab;
        tabIndicatorMeeting.setVisibility(meetingTab ? View.VISIBLE : View.INVISIBLE);
        mTab1TextView.setSelected(meetingTab);
        tabIndicatorRoom.setVisibility(!meetingTab ? View.VISIBLE : View.INVISIBLE);
        mTab2TextView.setSelected(!meetingTab);
        mPublicLayout.setVisibility(meetingTab ? View.GONE : View.VISIBLE);
        mMeetingListLayout.setVisibility(meetingTab ? View.VISIBLE : View.GONE);

        if (meetingTab) {
            mTabPublicMeeting.finishRefresh();
        } else {
            mRefreshLayout.finishRefresh();
            mTabPublicMeeting.onTabSelect();
        }

        L.i(TAG, "meetingTab: %b", meetingTab);
    }

    /**
     * After a privilege change, reloads only the visible tab, and only if meetings are now
     * enabled: page 1 of the list on tab 0, or the room data on tab 1.
     */
    @Subscribe(action = "update_wave_privilege")
    public void onUpdateWavePrivilege(WavePrivilegeChangedData data) {
        updateEnableMeeting();
        if (isEnableMeeting()) {
            if (sTab == 0) {
                mModel.getScheduleMeetings(1);
            } else {
                updateMeetingRoomData();
            }
        }
    }

    /**
     * Hides the home tab bar, then pushes the history screen with an empty argument bundle. Both
     * casts require the host activity to be HomeActivity.
     */
    private void doHistory() {
        ((HomeActivity) mContext).setTableBarVisibility(false);
        MeetingHistoryFragment historyFragment = new MeetingHistoryFragment();
        Bundle bundle = new Bundle();
        historyFragment.setArguments(bundle);
        ((HomeActivity) this.getActivity()).startFragment(historyFragment, true);
    }

    /**
     * Only the room tab is refreshed on resume, because updateMeetingRoomData returns at once on
     * tab 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isEnableMeeting()) {
            return;
        }
        updateMeetingRoomData();
    }

    /**
     * The model is told the hidden state whatever the privilege; room data reloads only when the
     * fragment becomes visible and meetings are enabled.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isEnableMeeting()) {
            if (!hidden) {
                updateMeetingRoomData();
            }
        }
        mModel.updateHiddenState(hidden);
    }

    /**
     * On the room tab, resets the room date if checkExpiredDate reports it expired, then reloads
     * rooms for that date and resumes the view.
     */
    private void updateMeetingRoomData() {
        if (sTab == 0) {
            return;
        }
        if (mTabPublicMeeting != null) {
            if (mTabPublicMeeting.checkExpiredDate()) {
                this.mTabPublicMeeting.setupDate();
            }
            mTabPublicMeeting.updateByDate();
            mTabPublicMeeting.onResume();
        }
    }

    /**
     * Instant and scheduled meetings both need a network and a registered account 0, and return
     * without acting if either is missing. Reload fetches page 1 again.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.meeting_list_layout_instant_meeting) {
            if (!UCMDialCommon.isNetAvailable(mContext)) {
                return;
            }

            if (!UCMDialCommon.isAccountRegistered(0, mContext)) {
                return;
            }
            doInstantMeeting();
        } else if (v.getId() == R.id.meeting_list_layout_link) {
            startActivity(new Intent(mContext, JoinUrlActivity.class));
        } else if (v.getId() == R.id.meeting_list_layout_schedule) {
            if (!UCMDialCommon.isNetAvailable(mContext)) {
                return;
            }

            if (!UCMDialCommon.isAccountRegistered(0, mContext)) {
                return;
            }
            doSchedule(0);
        } else if (v.getId() == R.id.meeting_list_reload) {
            mModel.getScheduleMeetings(1);
        }
    }

    /**
     * The tab bar is hidden through a cast before the instanceof check, so that check only guards
     * creating and starting the fragment.
     */
    private void doInstantMeeting() {
        ((HomeActivity) mContext).setTableBarVisibility(false);
        InstFragment fragment = null;
        if (mContext instanceof HomeActivity) {
            fragment = new InstFragment();
            ((HomeActivity) this.getActivity()).startFragment(fragment, true);
        }
    }

    /**
     * Starts scheduling with request code 100 and the given conference type; onClick passes 0.
     */
    @Override
    public void doSchedule(int type) {
        ScheduleMeetingActivity.startScheduleMeeting(getActivity(), IntentExtra.Factory.newBuilder().requestCode(100)
                                                                                .confType(type)
                                                                                .build());

    }

    /**
     * Ignored on the room tab. State 0 shows only the loading view, 1 shows the list, and 3 shows
     * the error view. States 2 and 4 show the no-data text but keep the refresh layout visible, so
     * pull-to-refresh still works. Each state except 0 refreshes the banner, because its loading
     * check reads mLoadingView's visibility.
     */
    @Override
    public void updateMeetingState(int state) {
        UCMLog.d(TAG, "updateMeetingState :" + state);
        if (sTab != 0) {
            return;
        }
        switch (state) {
            case 0:
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadErrorView.setVisibility(View.GONE);
                mNoConfView.setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.GONE);
                break;
            case 1:
                mLoadingView.setVisibility(View.GONE);
                mLoadErrorView.setVisibility(View.GONE);
                mNoConfView.setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.VISIBLE);
                updateNetWorkState();
                break;
            case 3:
                mLoadingView.setVisibility(View.GONE);
                mLoadErrorView.setVisibility(View.VISIBLE);
                mNoConfView.setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.GONE);
                updateNetWorkState();
                break;
            case 2:
            case 4:
                mLoadingView.setVisibility(View.GONE);
                mLoadErrorView.setVisibility(View.GONE);
                mNoConfView.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.VISIBLE);
                updateNetWorkState();
                break;
        }
    }

    private void updateNetWorkState() {
        boolean[] data = SipIMConnectManager.instance().getResumeConnectedState();
        mNetWorkErrorView.updateStatus(data);
    }

    /**
     * Replaces the adapter's data and ends both gestures. With hasMoreData false, the footer
     * switches to its no-more-data state and pull-up stops asking for pages; true re-enables it.
     */
    @Override
    public void updateMeetingList(List<ConferenceEntity> data, boolean hasMoreData) {
        mAdapter.notifyDataSetChanged(data);
        UCMLog.d(TAG, "updateMeetingList :" + data.size() + " , hasMore :" + hasMoreData);
        mRefreshLayout.finishRefresh();
        if (hasMoreData) {
            mRefreshLayout.finishLoadMore();
            mRefreshLayout.setNoMoreData(false);
        } else {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
            mRefreshLayout.setNoMoreData(true);
        }
    }

    /**
     * Ends the load-more gesture as failed, leaving paging enabled so the user can pull again.
     */
    @Override
    public void loadMoreError() {
        UCMLog.d(TAG, "loadMoreError : ");
        mRefreshLayout.finishLoadMore(false);
    }

    /**
     * Shows the history entry only when the server version reported by HttpManager for index 0 is
     * at least 2.0, so 1.9 hides it and 2.0 shows it.
     */
    public void checkSupportVersion() {
        HttpManager manager = HttpManager.instance(mContext);
        boolean flag = manager.getVersion(0) >= 2.0;

        if (mHistoryView != null) {
            mHistoryView.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Model errors and the prepare signal are forwarded to the room tab alone.
     */
    @Override
    public void onError(String message, int reasonCode) {
        mTabPublicMeeting.onError();
    }

    @Override
    public void onPrepare() {
        mTabPublicMeeting.onPrepare();
    }

    /**
     * Only the bus and IM meeting listeners are removed here; the connection listener and the
     * model live until onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        MessageBus.getDefault().unregister(this);
        IMListenerManage.instance().removeMeetingListener(mListener);
        UCMLog.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UCMLog.d(TAG, "onDestroy");
        // Removes the connection listener added in onCreate before the model is torn down.
        SipIMConnectManager.instance().removeSipIMConnectListener(this);
        mModel.onDestroy();
    }

    /**
     * The connection manager can call this when the fragment is detached or its activity
     * destroyed, so the banner is updated only while the fragment is attached to a live activity.
     */
    @Override
    public void callBack(boolean[] data) {
        if (getActivity() == null || getActivity().isDestroyed() || !isAdded()) {
            UCMLog.d(TAG, "callBack the activity is null or destroyed, the fragment is not added ");
            return;
        }
        mNetWorkErrorView.updateStatus(data);
    }

    /**
     * Conference changes refresh the room tab for its current date only while that tab is showing;
     * the scheduled list ignores them.
     */
    OnMeetingRoomChangedListenerImpl mListener = new OnMeetingRoomChangedListenerImpl() {

        @Override
        public void onConfChange(List<ConfChangeEntity.ConfBody> confchange) {
            L.d(TAG, "onConfChange sTab: %d", sTab);
            if(sTab != 0) {
                mTabPublicMeeting.updateByDate();
            }
        }
    };

    /**
     * Redraws the existing list without fetching data, so rows follow the new contact sort rule.
     */
    @Subscribe(action = "contactSortRuleChanged")
    public void onContactSortRuleChanged() {
        L.d(TAG, "onContactSortRuleChanged: ");
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Goes through callBack so the same attached-fragment check applies.
     */
    @Subscribe(action = "network_changed")
    public void onNetworkConnectedChanged() {
        L.d(TAG, "onNetworkConnectedChanged: ");
        callBack(SipIMConnectManager.instance().getResumeConnectedState());
    }

    /**
     * Left empty; rooms reach the screen through TabPublicMeetingView instead.
     */
    @Override
    public void updateMeetingRooms(List<MeetingRoom> rooms) {
    }

    /**
     * On tab 0 the bar may show unless the full-page loading view is visible. On tab 1 it may show
     * when the room tab is not yet created or is not showing its own loading.
     */
    public boolean isShowHorizontalLoadingEnable() {
        if (sTab == 0) {
            return mLoadingView.getVisibility() != View.VISIBLE;
        } else {
            return mTabPublicMeeting == null || !mTabPublicMeeting.isShowLoading();
        }
    }

    /**
     * Reports resume and pause to PackageExpiredDialogCtrl under this class's simple name, paired
     * with onFragmentPause below.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        PackageExpiredDialogCtrl.getInstance().onFragmentResumeChanged(mContext,
                MeetingListFragment.class.getSimpleName(), true);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        PackageExpiredDialogCtrl.getInstance().onFragmentResumeChanged(mContext,
                MeetingListFragment.class.getSimpleName(), false);
    }
}
