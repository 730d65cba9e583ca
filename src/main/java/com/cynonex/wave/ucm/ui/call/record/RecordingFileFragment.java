/*
 * Shows the recording files passed in through the arguments and lets the user stream, download or
 * delete each one, keeping the rows in step with delete and download events from shared listener
 * singletons. Items arrive through newInstance or setList, get their date labels from TimeUtils
 * and are handed to RecordingFileAdapter, which calls back into the IAdapterListener methods.
 * Playback first asks the server whether the file exists, then feeds a MediaPlayer a playFile URL
 * with a Cookie header. A main-thread Handler drives progress ticks, a delayed prepared notice and
 * a five-second prepare timeout. mPlayer, mPlayable and the Handler's pending messages are state
 * shared by all these paths.
 */
package com.cynonex.wave.ucm.ui.call.record;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.audioroute.listener.MediaPlayerAudioPlayerImpl;
import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.model.RecordingFileTask;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.record.RecordingFileDownloader;
import com.cynonex.wave.ucm.network.record.RecordingFileListener;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.call.AbstractLazyFragment;
import com.cynonex.wave.ucm.ui.call.MinuteUpdateReceiver;
import com.cynonex.wave.ucm.ui.call.calls.RecordingFileModel;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailItemDecoration;
import com.cynonex.wave.ucm.ui.meeting.MeetingDetailTabFragment;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.garnelio.common.Utils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.HttpUrl;

/**
 * Implements the adapter, refresh-layout, Handler and listener callbacks itself, so every one of
 * them runs against the same player, handler and adapter fields.
 */
public class RecordingFileFragment extends AbstractLazyFragment
        implements View.OnClickListener, RecordingFileAdapter.IAdapterListener,
        OnLoadMoreListener, Handler.Callback, RecordingFileListener.InnerListener,
        RecordingFileListenerManager.InnerListener,
        MinuteUpdateReceiver.InnerListener {
    private static final String TAG = "RecordingFileFragment";
    /**
     * Re-posts itself every 100 ms while the player is playing, pushing the current position into
     * the adapter.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    /**
     * Posted 1000 ms after onPrepared; handling it reports the duration to the adapter and sets
     * mPlayable, and onPlayedPosChanged can cancel it first.
     */
    private static final int MSG_MEDIA_PREPARED = 2;
    /**
     * Posted 5000 ms after prepareAsync and removed in onPrepared; while it is still queued,
     * non-forced player errors are reported by onPlayerError.
     */
    private static final int MSG_MEDIA_TIMEOUT = 3;

    /**
     * These values go into the "type" query parameter of the playFile URL built in doSetupSource.
     */
    public static final String TYPE_VOICE_RECORDING = "voice_recording";
    public static final String TYPE_CONFERENCE_RECORDING = "conference_recording";
    public static final String TYPE_CONFERENCE_VIDEOING = "conference_videoing";
    public static final String TYPE_SCA_RECORDING = "sca_recording";

    /**
     * Built in initView on the main looper with this fragment as callback, so handleMessage runs
     * on the UI thread next to the player callbacks.
     */
    private Handler mHandler;

    private boolean mInline;
    private List<RecordingFileData> mList;
    /**
     * Picks the titles, the delete dialog strings and the URL layout, and download events are
     * ignored unless their task kind matches it.
     */
    private boolean mIsP2p;
    private boolean mIsSca;
    /**
     * Sent with each delete broadcast; defaults to -1 when missing from the arguments.
     */
    private long mParentId;
    /**
     * Day of month recorded when the list was last loaded; onMinuteUpdate compares against it.
     */
    private int mLastUpdateDay;
    private UCMActionBar mActionBar;
    private MinuteUpdateReceiver mMinuteUpdateReceiver;

    private com.scwang.smart.refresh.layout.SmartRefreshLayout mRefreshLayout;
    private androidx.constraintlayout.widget.Group mLoadingGroup;
    private androidx.constraintlayout.widget.Group mLoadFailedGroup;
    private androidx.constraintlayout.widget.Group mEmptyGroup;

    private RecordingFileAdapter mAdapter;

    private MediaPlayer mPlayer;
    /**
     * True only after MSG_MEDIA_PREPARED has been handled; source setup, errors and onDestroyView
     * clear it, and onFragmentPause uses it to choose pause or stop.
     */
    private boolean mPlayable;

    public RecordingFileFragment() {
    }

    /**
     * Each item is rebuilt through its builder before being put in the bundle, and a null list
     * gives an empty list argument.
     */
    public static RecordingFileFragment newInstance(boolean inline,
            @Nullable List<RecordingFileData> list, boolean isP2p, boolean isSca, long parentId) {
        ArrayList<RecordingFileData> copies =new ArrayList<>();
        if (list != null) {
            for (RecordingFileData recordingFileData : list) {
                copies.add(recordingFileData.builder().build());
            }
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("inline", inline);
        bundle.putParcelableArrayList("list", copies);
        bundle.putBoolean("is_p2p", isP2p);
        bundle.putBoolean("is_sca", isSca);
        bundle.putLong("parent_id", parentId);
        RecordingFileFragment recordingFileFragment = new RecordingFileFragment();
        recordingFileFragment.setArguments(bundle);
        return recordingFileFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_recording_file, container, false);

        parseBundle();
        initView();
        return mRootView;
    }

    /**
     * Needs the arguments bundle that newInstance sets; a missing list becomes an immutable empty
     * list, and is_p2p defaults to true.
     */
    private void parseBundle() {
        Bundle bundle = getArguments();
        mInline = bundle.getBoolean("inline", false);
        mList = bundle.getParcelableArrayList("list");
        if (mList == null) {
            mList = Collections.emptyList();
        }
        mIsP2p = bundle.getBoolean("is_p2p", true);
        mIsSca = bundle.getBoolean("is_sca", false);
        mParentId = bundle.getLong("parent_id", -1L);
    }

    /**
     * Replaces the list both in memory and in the arguments so a recreated fragment sees it too.
     * The list is reloaded only while the fragment is attached. A null list is stored as an empty
     * arguments list, and mList becomes an empty list.
     */
    public void setList(List<RecordingFileData> list) {
        mList = list != null ? list : Collections.emptyList();
        // Relies on arguments already being present, as newInstance provides them.
        Bundle bundle = getArguments();
        ArrayList<RecordingFileData> copies =new ArrayList<>();
        if (list != null) {
            for (RecordingFileData recordingFileData : list) {
                copies.add(recordingFileData.builder().build());
            }
        }
        bundle.putParcelableArrayList("list", copies);
        // setArguments throws once the fragment's state is saved; the catch only logs it, and
        // since the bundle is the same object getArguments returned, the new list is already
        // inside it.
        try {
            setArguments(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isDetached() && isAdded()) {
            refreshData();
        }
    }

    private void initView() {
        // The Handler exists only from here on, so the message helpers must not be called before
        // the view is created.
        mHandler = new Handler(Looper.getMainLooper(), this);
        mActionBar = findViewById(R.id.action_bar);
        if (mInline) {
            mActionBar.setVisibility(View.GONE);
        } else {
            setSpace(mRootView, false);
            mActionBar.setVisibility(View.VISIBLE);
            int color = ActivityCompat.getColor(mContext, R.color.color_333333);
            mActionBar.setTitleColor(color);


            // The back arrow defers to the host activity's back handling, if the fragment is still
            // attached to one.
            mActionBar.setLeftOption(R.mipmap.icon_back_black, v -> {
                UCMLog.i(TAG, "initView: back");
                if(mContext != null)
                    mContext.onBackPressed();
            });
            setupActionBarTitle();
        }

        mLoadingGroup = findViewById(R.id.loading_group);
        mLoadFailedGroup = findViewById(R.id.load_failed_group);
        mEmptyGroup = findViewById(R.id.empty_group);

        findViewById(R.id.reload_button).setOnClickListener(this);

        androidx.recyclerview.widget.RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Disables item animations so the frequent notifyItemChanged calls from date and download
        // updates redraw rows in place.
        recyclerView.setItemAnimator(null);
        mAdapter = new RecordingFileAdapter(mContext);
        recyclerView.addItemDecoration(new VoiceMailItemDecoration(mContext, mAdapter));
        mAdapter.setListener(this);
        recyclerView.setAdapter(mAdapter);

        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnLoadMoreListener(this);

        // Both registrations are undone in onDestroyView; without that the singletons would keep
        // calling a fragment whose views are gone.
        RecordingFileListenerManager.getInstance().register(this);
        RecordingFileListener.getInstance().register(this);

        refreshData();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Date labels are recomputed on every resume, and the minute receiver is registered only
        // once because of the null check.
        updateDate();
        if (mMinuteUpdateReceiver == null) {
            mMinuteUpdateReceiver = new MinuteUpdateReceiver();
            mMinuteUpdateReceiver.setListener(this);
            mMinuteUpdateReceiver.register(mContext);
        }
    }

    /**
     * Reformats each row's creation time and notifies only the rows whose text changed; if only
     * the item at index 3 differs, only notifyItemChanged(3) runs.
     */
    private void updateDate() {
        int pos = 0;
        List<RecordingFileData> dataList = mAdapter.getDataList();
        for (RecordingFileData data : dataList) {
            String date = TimeUtils.formatDateAndTimeAuto(mContext, data.getCreateDateTime());
            if (!Objects.equals(date, data.getDate())) {
                data.setDate(date);
                mAdapter.notifyItemChanged(pos);
            }
            pos++;
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        // A prepared player is paused so its position survives; one still preparing or failed is
        // stopped instead, and the adapter row is updated the same way.
        if (mPlayable) {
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
        AudioRouteManager.instance().routeWhenStopVoiceMsg();
        unregisterMinUpdateReceiver();

    }

    private void unregisterMinUpdateReceiver() {
        if (mMinuteUpdateReceiver != null) {
            mMinuteUpdateReceiver.unregister(mContext);
            mMinuteUpdateReceiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown order matters: queued messages are removed before the player is released and
        // nulled, so no pending tick or timeout reaches a released player.
        super.onDestroyView();

        unregisterMinUpdateReceiver();
        RecordingFileListener.getInstance().unregister(this);
        RecordingFileListenerManager.getInstance().unregister(this);
        mPlayable = false;
        mHandler.removeCallbacksAndMessages(null);
        mPlayable = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        dismissLoadingDialog();
        AudioRouteManager.instance().routeWhenStopVoiceMsg();
    }

    private void showLoading() {
        UCMLog.i(TAG, "showLoading: ");
        mLoadingGroup.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.GONE);
        mLoadFailedGroup.setVisibility(View.GONE);
        mEmptyGroup.setVisibility(View.GONE);
        setupActionBarTitle();
    }

    private void showLoadSuccess() {
        UCMLog.i(TAG, "showLoadSuccess: ");
        mLoadingGroup.setVisibility(View.GONE);
        mLoadFailedGroup.setVisibility(View.GONE);
        checkItemCount();
    }

    private void showLoadFailed() {
        UCMLog.i(TAG, "showLoadFailed: ");
        mLoadingGroup.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.GONE);
        mLoadFailedGroup.setVisibility(View.VISIBLE);
        mEmptyGroup.setVisibility(View.GONE);
        setupActionBarTitle();
    }

    /**
     * With no items it shows the empty state, leaves the screen when hosted by HomeActivity and
     * tells a MeetingDetailTabFragment parent that the recordings are gone.
     */
    private void checkItemCount() {
        UCMLog.i(TAG, "checkItemCount: ");
        if (mAdapter == null) {
            return;
        }
        int itemCount = mAdapter.getItemCount();
        if (itemCount <= 0) {
            mEmptyGroup.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
            setupActionBarTitle();
            if (mContext instanceof HomeActivity) {
                mContext.onBackPressed();
            }
            if (getParentFragment() instanceof MeetingDetailTabFragment) {
                ((MeetingDetailTabFragment) getParentFragment()).onRecordingCleared();
            }
        } else {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mEmptyGroup.setVisibility(View.GONE);
            // More than one item adds a count, so three items give the plain title followed by
            // "(3)"; a single item keeps the plain title.
            if (itemCount > 1) {
                setupActionBarTitle(
                        mContext.getResources().getString(mIsP2p ? R.string.recording_files
                                : R.string.recording_files_meeting) + "(" + itemCount + ")");
            } else {
                setupActionBarTitle();
            }
        }
    }

    private void setupActionBarTitle() {
        setupActionBarTitle(
                mContext.getString(mIsP2p ? R.string.recording_files : R.string.recording_files_meeting));
    }

    /**
     * The title is mirrored to the parent's tab when the parent is a MeetingDetailTabFragment.
     */
    private void setupActionBarTitle(String title) {
        mActionBar.setTitle(title);
        if (getParentFragment() instanceof MeetingDetailTabFragment) {
            ((MeetingDetailTabFragment) getParentFragment()).setRecordingFilesTabTitle(title);
        }
    }

    private void refreshData() {
        UCMLog.i(TAG, "refreshData: ");
        // Resets the player so playback of the old list stops before the adapter gets the new one.
        if (mPlayer != null) {
            mPlayer.reset();
        }
        loadData();
    }

    /**
     * Loads from mList only, with no network call; mAdapter is null only before initView, in which
     * case the failed state is shown.
     */
    private void loadData() {
        UCMLog.i(TAG, "loadData: ");
        if (mAdapter != null) {
            // Saves today's day of month so onMinuteUpdate can tell when the date labels need
            // recomputing.
            mLastUpdateDay = Calendar.getInstance()
                    .get(Calendar.DAY_OF_MONTH);
            for (RecordingFileData data : mList) {
                data.setDate(TimeUtils.formatDateAndTimeAuto(mContext, data.getCreateDateTime()));
            }
            mAdapter.setDataList(mList);
            showLoadSuccess();
        } else {
            showLoadFailed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reload_button) {
            refreshData();
        }
    }

    @Override
    public boolean onItemLongClick(RecordingFileData data, View view) {
        UCMLog.i(TAG, "onItemLongClick: ");

        // Without the delete privilege it shows an information dialog and returns false; with it,
        // it opens the delete dialog and returns true.
        if (!WavePrivilegeHelper.canDeleteRecordingFiles(0)) {
            UCMLog.i(TAG, "onItemLongClick: don't allow to delete recording files");
            DefaultDialog dialog = new DefaultDialog.Builder(mContext)
                    .setMessage(mContext.getString(R.string.can_not_delete_record_file_title))
                    .setSubMessage(mContext.getString(R.string.can_not_delete_record_file_subtitle))
                    .setSingle(true)
                    .setPositiveButtonText(mContext.getString(R.string.chat_i_know), (dialog1, which) -> {
                    })
                    .build();
            dialog.show();
            return false;
        }

        showDeleteDialog(data);
        return true;
    }

    private void showDeleteDialog(RecordingFileData data) {
        String title;
        String subtitle;
        if (mIsP2p) {
            title = mContext.getString(R.string.delete_recording_files);
            subtitle = mContext.getString(R.string.are_you_sure_to_delete_recording_files);
        } else {
            title = mContext.getString(R.string.delete_recording_files_meeting);
            subtitle = mContext.getString(R.string.are_you_sure_to_delete_recording_files_meeting);
        }
        DefaultDialog dialog =
                new DefaultDialog.Builder(mContext).setMessage(title).setSubMessage(subtitle)
                        .setPositiveButtonTextColor(
                                ActivityCompat.getColor(mContext, R.color.color_FF311C))
                        .setPositiveButtonText(mContext.getText(R.string.delete),
                                (view, which) -> startRequestDelete(data))
                        .build();
        dialog.show();
    }

    public void startRequestDelete(final RecordingFileData data) {
        showLoadingDialog();

        // The loading dialog stays up until one of the two callbacks below dismisses it.
        HttpManager.instance(mContext).deleteRecordingFile(0, data.getModel(), mIsP2p, data.isVideo(), mIsSca, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String error) {
                RecordingFileFragment.this.dismissLoadingDialog();
                ErrorCode.error(RecordingFileFragment.this.mContext);
            }

            @Override
            public void onRequestSuccess(Object data2, int code) {
                RecordingFileFragment.this.dismissLoadingDialog();
                // Result -11 shows its own toast and still removes the item locally, any other
                // non-zero code shows its mapped error and keeps the item, and 0 removes it.
                if (code == -11) {
                    Utils.showToast(RecordingFileFragment.this.mContext, R.string.code_11);
                    onDeleteSuccess(data);
                } else if (code != 0) {
                    Utils.showToast(RecordingFileFragment.this.mContext, ErrorCode.getError(RecordingFileFragment.this.mContext, code));
                } else {
                    onDeleteSuccess(data);
                }
            }
        });
    }

    /**
     * Removes the row, broadcasts the delete with mParentId so other registered lists can drop the
     * same id, then recomputes the empty state and title.
     */
    private void onDeleteSuccess(RecordingFileData data) {
        mAdapter.deleteItemList(Collections.singleton(data.getId()));

        // If this fragment gets the same id back through onDeleteRecordingFile, the lookup there
        // finds nothing once the adapter has dropped the row, so it returns without acting.
        RecordingFileListenerManager.getInstance().sendDeleteAction(mParentId, data.getId());

        checkItemCount();
    }

    /**
     * Starts the progress loop; handleMessage keeps re-posting it while the player plays.
     */
    public void sendUpdateProgressMsg() {
        UCMLog.i(TAG, "sendUpdateProgressMsg: ");
        mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    /**
     * Clears all three message kinds, not only progress, so a pending prepared notice and the
     * timeout are cancelled too.
     */
    public void removeUpdateProgressMsg() {
        UCMLog.i(TAG, "removeUpdateProgressMsg: ");
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        mHandler.removeMessages(MSG_MEDIA_TIMEOUT);
        mHandler.removeMessages(MSG_MEDIA_PREPARED);
    }

    @Override
    public void onPlayerSetupSource(RecordingFileData data) {
        checkRemoteFileExist(data);
    }

    /**
     * mPlayable and pending messages are cleared before the server check, so a previous item's
     * prepared notice or timeout can't act on the new one.
     */
    private void checkRemoteFileExist(RecordingFileData data) {
        mPlayable = false;
        removeUpdateProgressMsg();

        HttpManager.instance(mContext).checkRecordingFile( 0, data.getModel(), mIsP2p, data.isVideo(), mIsSca,
                new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String error) {
                        // A network failure is always reported, since force is true.
                        onPlayerError(true, 0);
                    }

                    @Override
                    public void onRequestSuccess(Object data2, int code) {
                        RecordingFileFragment.this.dismissLoadingDialog();
                        // -11 here shows the mapped error and removes the item just as a
                        // successful delete does; any other non-zero code becomes a player error.
                        if (code == -11) {
                            Utils.showToast(RecordingFileFragment.this.mContext, ErrorCode.getError(RecordingFileFragment.this.mContext, code));
                            onDeleteSuccess(data);
                        } else if (code != 0) {
                            onPlayerError(true, code);
                        } else if (getView() != null) {
                            doSetupSource(data);
                        }
                    }
                });
    }

    private void doSetupSource(RecordingFileData data) {
        UCMLog.i(TAG, "onPlayerSetupSource: id=" + data.getId());
        mPlayable = false;
        removeUpdateProgressMsg();
        // An existing player is reset and reused; listeners are attached only when the player is
        // first created.
        if (mPlayer != null) {
            UCMLog.i(TAG, "onPlayerSetupSource: reset player");
            mPlayer.reset();
        } else {
            UCMLog.i(TAG, "onPlayerSetupSource: new player");
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    UCMLog.i(RecordingFileFragment.TAG, "player.onCompletion: ");
                    removeUpdateProgressMsg();
                    if (mAdapter != null) {
                        mAdapter.onPlayerCompletion();
                    }
                    // Rewinds after completion so the next start plays from the beginning.
                    mp.seekTo(0);
                    AudioRouteManager.instance().routeWhenStopVoiceMsg();
                }
            });
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override  // android.media.MediaPlayer.OnPreparedListener
                public void onPrepared(MediaPlayer mp) {
                    UCMLog.i(RecordingFileFragment.TAG, "player.onPrepared: ");
                    // The prepared notice waits one second before reaching the adapter, and
                    // removing the timeout here means later non-forced errors are ignored by
                    // onPlayerError.
                    mHandler.sendEmptyMessageDelayed(MSG_MEDIA_PREPARED, 1000L);
                    mHandler.removeMessages(MSG_MEDIA_TIMEOUT);
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int i, int i2) {
                    UCMLog.i(RecordingFileFragment.TAG, "player.onError: what=" + i + ", extra=" + i2);
                    onPlayerError(false, 0);
                    // Returning true marks the error handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });
        }
        try {
            String rootAddr = HttpManager.instance(mContext).getRootAddr(0);
            RecordingFileModel fileModel = data.getModel();
            // For a p2p file the query is action=playFile, data=fileName and type=voice_recording,
            // or sca_recording when mIsSca; a meeting name "dir/file.wav" gives
            // type=conference_recording, path_date=dir and data=file.wav, and a name without a
            // slash sends only path_date.
            HttpUrl.Builder builder = HttpUrl.parse(rootAddr).newBuilder().addQueryParameter("action", "playFile");
            if (mIsP2p) {
                builder.addQueryParameter("data", fileModel.getFileName()).addQueryParameter("type", mIsSca ? TYPE_SCA_RECORDING : TYPE_VOICE_RECORDING );
            } else {
                String[] split = fileModel.getFileName().split("/");
                builder.addQueryParameter("type", TYPE_CONFERENCE_RECORDING).addQueryParameter("path_date", split[0]);
                if (split.length > 1) {
                    builder.addQueryParameter("data", split[1]);
                }
            }
            HttpUrl buildHttpUrl = builder.build();
            UCMLog.i(TAG, "doSetupSource: query: " + buildHttpUrl.encodedQuery());
            setDataSource(buildHttpUrl.toString());

            AudioRouteManager.instance().routeWhenPlayVoiceMsg();
            AudioRouteManager.instance().setupPlayerStream(mContext);
            AudioRouteManager.instance().setupPlayerStream(new MediaPlayerAudioPlayerImpl(mPlayer));

            // Preparation is asynchronous, and the five-second timeout posted next fires unless
            // onPrepared removes it first.
            mPlayer.prepareAsync();
            mHandler.sendEmptyMessageDelayed(MSG_MEDIA_TIMEOUT, 5000);
        } catch (IOException e) {
            e.printStackTrace();
            onPlayerError(true, 0);
        }
    }

    /**
     * Calls MediaPlayer's declared two-argument setDataSource(String, Map) by reflection to send
     * the session cookie as a Cookie header. A missing method, an access failure or an exception
     * inside the call all become a plain IOException without the cause, so the caller handles a
     * single type.
     */
    private void setDataSource(String Url) throws IOException {
        try {
            String cookie = HttpManager.instance(mContext).getCookie(0);
            Method media_setDataSourceMethod = MediaPlayer.class.getDeclaredMethod("setDataSource",
                    String.class, Map.class);
            media_setDataSourceMethod.setAccessible(true);

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("Cookie", cookie);
            media_setDataSourceMethod.invoke(mPlayer, Url, headerMap);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new IOException();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new IOException();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    /**
     * A forced call always reports. A non-forced one, from the player's own error listener,
     * reports only while the timeout is still queued, that is, before onPrepared; after that it
     * only clears mPlayable.
     */
    private void onPlayerError(boolean force, int error) {
        UCMLog.i(TAG, "onPlayerError: ");
        mPlayable = false;
        if (!force && !mHandler.hasMessages(MSG_MEDIA_TIMEOUT)) {
            return;
        }
        removeUpdateProgressMsg();
        if (mAdapter != null) {
            mAdapter.onPlayerError();
        }
        // A non-zero code shows its mapped text, while 0 shows the generic error.
        if (error != 0) {
            Utils.showToast(mContext, ErrorCode.getError(mContext, error));
        } else {
            ErrorCode.error(mContext);
        }
        AudioRouteManager.instance().routeWhenStopVoiceMsg();
    }

    @Override
    public void onPlayerStart() {
        UCMLog.i(TAG, "onPlayerStart: ");
        if (mPlayer != null) {
            AudioRouteManager.instance().routeWhenPlayVoiceMsg();
            mPlayer.start();
            sendUpdateProgressMsg();
        }
    }

    @Override
    public void onPlayerPause() {
        UCMLog.i(TAG, "onPlayerPause: ");
        if (mPlayer != null) {
            mPlayer.pause();
        }
        removeUpdateProgressMsg();
    }

    @Override
    public void onPlayerStop() {
        UCMLog.i(TAG, "onPlayerStop: ");
        // The stop audio route is restored only when a player exists, but pending messages are
        // cleared either way.
        if (mPlayer != null) {
            mPlayer.stop();
            AudioRouteManager.instance().routeWhenStopVoiceMsg();
        }
        removeUpdateProgressMsg();
    }

    @Override
    public void onPlayerSeekTo(int msec) {
        UCMLog.i(TAG, "onPlayerSeekTo: " + msec);
        if (mPlayer != null) {
            mPlayer.seekTo(msec);
        }
    }

    @Override
    public void onPlayedPosChanged() {
        UCMLog.i(TAG, "onPlayedPosChanged: ");
        mHandler.removeMessages(MSG_MEDIA_PREPARED);
    }

    @Override
    public void onClickDownloadButton(RecordingFileData data) {
        // Progress and the final result come back through onUpdateRecordingFileDownloadStatus.
        RecordingFileTask task = RecordingFileTask.create(mContext, data);
        RecordingFileDownloader.getInstance().downloadFile(mContext, task);
    }

    @Override
    public void onClickDeleteButton(RecordingFileData data) {
        UCMLog.i(TAG, "onClickDeleteButton: ");
        showDeleteDialog(data);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        UCMLog.i(TAG, "onLoadMore: ");
        loadData();
        refreshLayout.finishLoadMore();
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message message) {
        // Progress ticks, which arrive every 100 ms, are left out of the log.
        if (message.what != 1) {
            UCMLog.i(TAG, "handleMessage: msg=" + message.what);
        }
        switch (message.what) {
            case MSG_UPDATE_PROGRESS /* 1 */:
                if (mAdapter != null && mPlayer != null) {
                    int currentPosition = mPlayer.getCurrentPosition();
                    mAdapter.updateProgress(currentPosition);
                }
                // Stops re-posting once a player exists but is no longer playing, as after pause,
                // stop or completion.
                if (mPlayer == null || mPlayer.isPlaying()) {
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
                    break;
                } else {
                    UCMLog.i(TAG, "handleMessage: not playing");
                    break;
                }
            case MSG_MEDIA_PREPARED /* 2 */:
                // Stays -1 when no player exists, and that value is passed to the adapter as is.
                int duration = -1;
                if (mPlayer != null) {
                    duration = mPlayer.getDuration();
                }
                UCMLog.i(TAG, "handleMessage: duration=" + duration);
                if (mAdapter != null) {
                    mAdapter.onPlayerPrepared(duration);
                }
                mPlayable = true;
                break;
            case MSG_MEDIA_TIMEOUT /* 3 */:
                // On timeout the player is reset, abandoning the pending preparation, before the
                // forced error is shown.
                if (mPlayer != null) {
                    mPlayer.reset();
                }
                onPlayerError(true, 0);
                break;
        }
        return true;
    }

    @Override
    public void onUpdateRecordingFileDownloadStatus(RecordingFileTask task) {
        // Events for the other kind of list, p2p or not, are ignored.
        if (task.isP2p() != mIsP2p) {
            return;
        }
        List<RecordingFileData> dataList = mAdapter.getDataList();
        RecordingFileData fileData = null;
        int position = -1;
        // Linear search by id; an unknown id or an empty list ends the method without changes.
        for (int i = 0, size = dataList.size(); i < size; i++) {
            RecordingFileData data = dataList.get(i);
            if (data.getId().equals(task.getId())) {
                position = i;
                fileData = data;
                break;
            }
        }
        if (fileData == null || position < 0) {
            return;
        }
        DownloadStatus status = task.getStatus();
        fileData.setStatus(status);
        fileData.setDownloadProgress(task.getProgress());
        // Passes a payload so the adapter can rebind only part of the row.
        mAdapter.notifyItemChanged(position, 6);

        // Success appends the save path to the hint text; other statuses only update the row.
        if (status == DownloadStatus.SUCCESS) {
            Utils.showToast(mContext,
                    getResources().getString(R.string.message_file_download_success_hint)
                            + task.getSavePath());
        } else if (status == DownloadStatus.FAILED) {
            Utils.showToast(mContext, R.string.message_file_download_fail);
        }
    }

    @Override
    public void onDeleteRecordingFile(long parentId, String recordId) {
        List<RecordingFileData> dataList = mAdapter.getDataList();
        RecordingFileData fileData = null;
        for (int i = 0, size = dataList.size(); i < size; i++) {
            RecordingFileData data = dataList.get(i);
            if (data.getId().equals(recordId)) {
                fileData = data;
                break;
            }
        }
        if (fileData == null) {
            return;
        }
        onDeleteSuccess(fileData);
    }

    @Override
    public void onMinuteUpdate() {
        // Does nothing while the day of month equals the one saved in loadData; for example, with
        // 14 saved and the clock at 15, the labels are recomputed.
        if (Calendar.getInstance()
                .get(Calendar.DAY_OF_MONTH) == mLastUpdateDay) {
            return;
        }
        updateDate();
    }
}
