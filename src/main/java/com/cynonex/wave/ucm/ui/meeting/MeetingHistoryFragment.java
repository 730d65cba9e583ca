/*
 * Shows the list of past meetings with a search box, and drives a MeetingHistoryModel that reports
 * back through the IMeetingListView callbacks implemented here. onCreate builds the whole view
 * hierarchy once, and onCreateView returns it. Pull-to-refresh, the reload button, the fragment
 * becoming visible again and a successful scheduling result all go through doRefreshList, while
 * load-more asks the model for the next page. Typing in the search box is debounced for 500 ms
 * through mHandler message 0. An empty query lists history pages, and a non-empty one searches
 * from the first day of the month five months back up to today.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.listener.IMeetingListView;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.schedule.IntentExtra;
import com.cynonex.wave.ucm.ui.schedule.ScheduleMeetingActivity;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceEntity;
import com.cynonex.wave.ucm.ui.setting.gds.base.AbstractTextWatcher;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.garnelio.common.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MeetingHistoryFragment extends UCMBaseFragment implements IMeetingListView {
    private static final String TAG = "MeetingHistoryFragment";
    private Context mContext;
    private View mView;
    private MeetingHistoryModel mModel;
    private UCMActionBar mActionBar;

    private View mLoadingView;
    private View mLoadErrorView;
    private View mNoConfView;
    private TextView mNoConfTextView;
    private ListView mListView;
    private SmartRefreshLayout mRefreshLayout;

    private ClearEditText mSearchView;
    private View mSearchLayout;
    private View mSearchMarkView;
    private View mSearchCancelButton;

    private MeetingListAdapter mAdapter;

    /**
     * Debounce delay in milliseconds between the last search edit and the refresh it triggers.
     */
    private static final int TIME = 500;
    /**
     * Every dispatched message first pushes the current search text into the adapter, so rows
     * match the query the list is reloaded for. Only what == 0 triggers a reload, and both the
     * text watcher and the cancel button post that code.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (mAdapter != null) {
                mAdapter.setSearchStr(mSearchString);
            }
            switch (msg.what) {
                case 0:
                    doRefreshList();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * This holds the trimmed search text. It stays null until the first edit, and
     * TextUtils.isEmpty treats null the same as "", so a null value means the history list is
     * shown.
     */
    private String mSearchString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mModel = new MeetingHistoryModel(mContext, this);


        mView = LayoutInflater.from(mContext).inflate(R.layout.meeting_history, null);
        setSpace(mView);
        mActionBar = mView.findViewById(R.id.meeting_history_bar);
        mActionBar.setBrightTheme();
        mActionBar.setDividerVisible(true);
        mActionBar.setLeftOption(R.mipmap.icon_back_black, v -> getActivity().onBackPressed());
        mActionBar.setTitle(R.string.history_meeting);

        mLoadingView = mView.findViewById(R.id.meeting_list_layout_loading);
        mLoadErrorView = mView.findViewById(R.id.meeting_list_layout_error);
        mNoConfView = mView.findViewById(R.id.meeting_list_layout_no_data);
        mNoConfTextView = mView.findViewById(R.id.meeting_list_layout_no_data_tv);
        mListView = mView.findViewById(R.id.meeting_list_listview);

        TextView btReload = mView.findViewById(R.id.meeting_list_reload);
        mRefreshLayout = mView.findViewById(R.id.meeting_list_refresh);


        mSearchView = mView.findViewById(R.id.meeting_history_search);
        mSearchLayout = mView.findViewById(R.id.meeting_history_layout_search);
        mSearchMarkView = mView.findViewById(R.id.search_view_mark);
        mSearchCancelButton = mView.findViewById(R.id.meeting_history_cancel_search);
        mSearchCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is captured before the text is cleared, because setText("") fires
                // afterTextChanged and resets mSearchString to "". The debounced message that
                // setText queues is then removed, and an immediate reload is sent only when a
                // query had been active. Cancelling with an empty box therefore does not reload.
                boolean isSearchChange = !TextUtils.isEmpty(mSearchString);

                mSearchView.clearFocus();
                Common.hiddenInputSoft(mContext, mSearchView);
                mSearchView.setText("");
                mSearchMarkView.setVisibility(View.GONE);
                mHandler.removeMessages(0);
                if (isSearchChange)
                    mHandler.sendEmptyMessage(0);
            }
        });


        btReload.setOnClickListener(v -> doRefreshList());
        mAdapter = new MeetingListAdapter(mContext, true);
        mListView.setAdapter(mAdapter);

        mRefreshLayout.autoRefresh();
        mRefreshLayout.setOnRefreshListener(refreshLayout -> doRefreshList());
        // Paging continues from the cursor the model advanced after its last successful page.
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            mModel.getNextPageScheduleMeetings();
        });

        mListView.setOnItemClickListener((parent, view, position, id) -> {
            ConferenceEntity entity = mAdapter.getItem(position);
            // Conference types "video" and "random" both open the detail screen as video. An entry
            // with no reservation id is treated as ordinary, and the log index identifies which
            // conference the detail screen loads.
            boolean isVideo = "video".equals(entity.getConf_type()) || "random".equals(entity.getConf_type());
            boolean isOrdinary = TextUtils.isEmpty(entity.getReservation_id());
            String confIndex = entity.getLog_index();
            MeetingDetailActivity.startMeetingDetail(mContext, confIndex, isVideo, true, isOrdinary, entity.isOfficeMeeting());
        });

        mSearchView.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The stored query is trimmed but the visibility check uses the raw text. A
                // spaces-only entry therefore hides the mark view while still refreshing as an
                // empty query, which shows the normal history list.
                mSearchString = editable.toString().trim();
                if (!TextUtils.isEmpty(editable.toString())) {
                    mSearchMarkView.setVisibility(View.GONE);
                } else {
                    mSearchMarkView.setVisibility(View.VISIBLE);
                }
                // Each edit cancels any pending reload and schedules a new one. Typing "abc"
                // within 500 ms produces one refresh, 500 ms after the "c".
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, TIME);
            }
        });

        mSearchView.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onTextKeyChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the box has focus, the mark view and cancel button show and the action bar
                // is hidden, which gives the search row the top of the screen. Losing focus
                // reverses all three.
                mSearchMarkView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                mSearchCancelButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                mActionBar.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onAfterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            doRefreshList();
        }
    }

    @Override
    public void doSchedule(int confType) {
        // Request code 100 is the value onActivityResult checks before reloading.
        ScheduleMeetingActivity.startScheduleMeeting(getActivity(),
                IntentExtra.Factory.newBuilder().
                        requestCode(100).
                        confType(confType).
                        build());
    }

    @Override
    public void updateMeetingState(int state) {
        UCMLog.d(TAG, "updateMeetingState :" + state);
        switch (state) {
            case 0: //loading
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
                break;
            case 2:
                mLoadingView.setVisibility(View.GONE);
                mLoadErrorView.setVisibility(View.GONE);
                mNoConfView.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.GONE);
                mNoConfTextView.setText(R.string.no_history_meeting_list);
                break;
            case 3:
                mLoadingView.setVisibility(View.GONE);
                mLoadErrorView.setVisibility(View.VISIBLE);
                mNoConfView.setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.GONE);
                break;
            case 4:
                mLoadingView.setVisibility(View.GONE);
                mLoadErrorView.setVisibility(View.GONE);
                mNoConfView.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.GONE);
                mNoConfTextView.setText(R.string.chat_search_message_empty);

                break;
        }
    }

    @Override
    public void updateMeetingList(List<ConferenceEntity> conferences, boolean haveMore) {
        mAdapter.notifyDataSetChanged(conferences);
        UCMLog.d(TAG, "updateMeetingList :" + conferences.size() + " , hasMore :" + haveMore);
        if (conferences.size() > 0 || !TextUtils.isEmpty(mSearchString)) {
            mSearchLayout.setVisibility(View.VISIBLE);
        } else {
            mSearchLayout.setVisibility(View.GONE);
        }
        mRefreshLayout.finishRefresh();
        if (haveMore) {
            mRefreshLayout.finishLoadMore();
            mRefreshLayout.setNoMoreData(false);
        } else {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
            mRefreshLayout.setNoMoreData(true);
        }
    }

    @Override
    public void loadMoreError() {
        UCMLog.d(TAG, "loadMoreError : ");
        mRefreshLayout.finishLoadMore(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "requestCode: " + requestCode);
        // Only a RESULT_OK from the scheduling screen started with request code 100 triggers a
        // reload.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                doRefreshList();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UCMLog.d(TAG, "onDestroy");
        if (mAdapter != null) mAdapter.setOnDestroy();
        ((HomeActivity) mContext).setTableBarVisibility(true);
    }

    /**
     * Calendar.MONTH is zero-based. In March (2), 2 - 5 = -3, so the year drops by one and the
     * month becomes 9, giving October 1 of the previous year. In August (7) the result is March 1
     * of the same year. The window therefore covers the current month plus the five before it.
     */
    private String getSixMonthDate() {
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        currentMonth -= 5;
        if (currentMonth < 0) {
            year -= 1;
            currentMonth = 12 + currentMonth;
        }
        Calendar cal = Calendar.getInstance();
        cal.set(year, currentMonth, 1);
        java.util.Date date = new java.util.Date(cal.getTimeInMillis());
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    private void doRefreshList() {
        // An empty query reloads history from the first page. A non-empty one runs a single search
        // bounded by today's date and getSixMonthDate, both formatted as yyyy-MM-dd.
        if (TextUtils.isEmpty(mSearchString)) {
            mModel.getScheduleMeetings(mSearchString, MeetingHistoryModel.INIT_START_TIME);
        } else {
            Date end = new Date(System.currentTimeMillis());
            String end_time = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(end);
            String start_time = getSixMonthDate();
            mModel.getSearchScheduleMeetings(mSearchString, start_time, end_time);
        }
    }
}
