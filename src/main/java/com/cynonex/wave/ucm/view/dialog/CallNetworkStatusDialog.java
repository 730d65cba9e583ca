/*
 * A bottom-anchored dialog that shows call network statistics for one line id. getNetworkState
 * copies the stored CallNetworkStatus snapshots for the line and reads the latest one. It sorts
 * each stream's loss figures into audio, video and content, fills the labels, and returns a
 * quality grade from 0 (bad) to 3 (excellent). Received non-main video tracks are collected into
 * recCallStatusList and shown through NetAdapter. The constructor sets the starting visibility
 * from the line's state, and show() rebuilds the conference theme on each display.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.video.avs.CallNetworkStatus;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.phone.base.LineObj;
import com.garnelio.phone.base.LineStatusBase;

import java.util.ArrayList;
import java.util.List;

public class CallNetworkStatusDialog extends Dialog
{
    private static final String TAG = CallNetworkStatusDialog.class.getSimpleName();

    /**
     * One row per received non-main video track, holding the participant label and its loss text.
     */
    class NetHolder extends RecyclerView.ViewHolder
    {
        TextView name;

        TextView down;

        public NetHolder(View v)
        {
            super(v);
            name = v.findViewById(R.id.net_lose_name);
            down = v.findViewById(R.id.network_tv_other_down);
        }
    }

    /**
     * getNetworkState clears and refills this list, and NetAdapter reads it by position.
     */
    private ArrayList<CallNetworkStatus.CallStatus> recCallStatusList = new ArrayList<>();

    private class NetAdapter extends RecyclerView.Adapter<NetHolder>
    {

        @Override
        public NetHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_net_lost_list_item, parent, false);
            NetHolder holder = new NetHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(NetHolder holder, int position)
        {
            CallNetworkStatus.CallStatus callStatus = recCallStatusList.get(position);

            // getLineObj is null once the call line is released; traceName is then null, as it is
            // when the track id has no display name.
            LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
            String traceName = lineObj == null ? null : lineObj.getDisplayNameByTraceMap().get(callStatus.getTrack_id());

            String recVideoName = String.format(mContext.getString(R.string.somebody_video_loss), traceName);

            holder.name.setText(recVideoName);
            // Shows the raw loss string, not the value parsed by parseDouble.
            holder.down.setText(callStatus.getLost());
        }

        @Override
        public int getItemCount()
        {
            return null == recCallStatusList ? 0 : recCallStatusList.size();
        }

        public void updateList(ArrayList<CallNetworkStatus.CallStatus> list)
        {
            // The list is replaced by reference and a refresh is always triggered, so an empty
            // list clears old rows.
            CallNetworkStatusDialog.this.recCallStatusList = list;
            notifyDataSetChanged();
        }

    }

    private final TextView mDelayView;

    private final TextView mAudioUpView;

    private final TextView mAudioDownView;

    private final TextView mVideoUpView;

    private final TextView mVideoDownView;

    private final TextView mAudioType;

    private final TextView mVideoType;

    private final TextView mStatusView;

    private final TextView mShakeTv;

    // Conference info
    private final TextView mConfThemeTextView;

    //content share components
    private final TextView mShareUpView;

    private final TextView mShareDownView;

    private final View mVideoStateView;
    private final View mDemoStateView;
    /**
     * True when the line exists and its connect type is non-zero. It is fixed at construction and
     * forces the video-down loss to "None".
     */
    private final boolean isConference;

    private final Context mContext;

    private final NetAdapter mAdapter;

    private final int mLineId;

    /**
     * Kept so the previous listener can be removed before a new one is added.
     */
    private ViewTreeObserver.OnPreDrawListener mThemePreDrawListener;

    public CallNetworkStatusDialog(Context context, DialogInterface.OnDismissListener listener, boolean isVertical, int lineId)
    {
        super(context, R.style.DialogTheme);

        mContext = context;

        mLineId = lineId;

        setCanceledOnTouchOutside(true);

        setContentView(R.layout.call_network_state);

        Window window = getWindow();

        window.setGravity(Gravity.BOTTOM);

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Replaces the MATCH_PARENT width set just above. In vertical mode the width becomes the
        // size_375 dimension.
        setOrientation(isVertical);

        mAudioType = findViewById(R.id.audio_type);
        mVideoType = findViewById(R.id.video_type);

        setOnDismissListener(listener);

        mStatusView = findViewById(R.id.network_tv_status);

        mDelayView = findViewById(R.id.network_tv_delay);

        mAudioUpView = findViewById(R.id.network_tv_audio_up);

        mAudioDownView = findViewById(R.id.network_tv_audio_down);

        mAudioUpView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

        mAudioDownView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

        mVideoUpView = findViewById(R.id.network_tv_video_up);

        mVideoDownView = findViewById(R.id.network_tv_video_down);

        mVideoUpView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

        mVideoDownView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

        mShareUpView = findViewById(R.id.network_tv_demo_up);

        mShareDownView = findViewById(R.id.network_tv_demo_down);

        mShareUpView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

        mShareDownView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

        View mCloseView = findViewById(R.id.network_layout_arrow);

        RecyclerView mNetLostList = findViewById(R.id.other_net_lost_list);

        mCloseView.setOnClickListener(v -> dismiss());

        mShakeTv = findViewById(R.id.network_tv_shake);

        //Conference info
        mConfThemeTextView = findViewById(R.id.tv_conf_theme);

        mVideoStateView = findViewById(R.id.layout_video_state);

        mDemoStateView = findViewById(R.id.layout_demo_state);

        HttpManager httpManager = HttpManager.instance(mContext);

        boolean isNoVideo = httpManager.isOnlyAudio(mLineId);

        LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
        // A line that no longer exists counts as not a conference.
        isConference = lineObj != null && lineObj.mConnectType != 0;
        if (isConference) {
            mVideoDownView.setVisibility(View.INVISIBLE);
        }

        // Only the starting visibility. getNetworkState later resets both sections from the loss
        // data it finds.
        mVideoStateView.setVisibility(isConference && isNoVideo ? View.GONE : View.VISIBLE);
        mDemoStateView.setVisibility(isConference && isNoVideo ? View.GONE : View.VISIBLE);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mNetLostList.setLayoutManager(mLayoutManager);
        mAdapter = new NetAdapter();
        mNetLostList.setAdapter(mAdapter);

        // Run again in show(), because the line's subject and caller details can change after
        // construction.
        setupConfTheme();
    }

    private void setupConfTheme() {
        LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
        if (lineObj == null) {
            return;
        }
        // Connect type 0 has no conference theme, so the label is hidden.
        if (lineObj.mConnectType == 0) {
            mConfThemeTextView.setVisibility(View.GONE);
            return;
        }
        String theme = lineObj.mSubject;
        String callName = lineObj.getCallerName();
        String numer = lineObj.getCallerNumber();
        if (lineObj.mConnectType == 0) {
            if (TextUtils.isEmpty(theme)) {
                theme = callName;
            }
            if (!numer.equals(theme)) {
                theme = theme + "(" + numer + ")";
            }
        } else {
            // Fallback order is the subject, then the caller name, then the caller number.
            if (TextUtils.isEmpty(theme)) {
                theme = TextUtils.isEmpty(callName) ? numer : callName;
            }
        }
        UCMLog.d(TAG, "theme: " + theme + ", number: " + numer + " name: " + callName);
        mConfThemeTextView.setText(theme);
        // Checked before each draw: once the theme wraps to three or more lines the text drops to
        // 14sp. The listener is replaced on every show().
        if (mThemePreDrawListener != null) {
            mConfThemeTextView.getViewTreeObserver().removeOnPreDrawListener(mThemePreDrawListener);
        }
        mThemePreDrawListener = () -> {
               Layout layout = mConfThemeTextView.getLayout();
            if (layout != null && layout.getLineCount() >= 3) {
                UCMLog.d(TAG, "modify conference theme font size 14sp");
                mConfThemeTextView.setTextSize(14);
            }
            return true;
        };
        mConfThemeTextView.getViewTreeObserver().addOnPreDrawListener(mThemePreDrawListener);
        // A theme that is still empty after the fallbacks hides the label.
        mConfThemeTextView.setVisibility(TextUtils.isEmpty(theme) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void show()
    {
        super.show();
        setupConfTheme();
    }

    public void setOrientation(boolean isVertical)
    {
        // The height stays WRAP_CONTENT in both orientations.
        getWindow().setLayout(isVertical ? getContext().getResources().getDimensionPixelSize(R.dimen.size_375)
                : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Parses the text before the first '%', so "12.5%" gives 12.5. Null or unparsable text is
     * caught and gives null, which the labels show as "None".
     */
    public Double parseDouble(String text)
    {
        try
        {
            return Double.parseDouble(text.split("%")[0]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns 0 with fewer than five snapshots. Otherwise it returns the absolute difference in
     * audio RTT between the first and fifth snapshot, e.g. 120 and 380 give 260. Later entries are
     * ignored.
     */
    private int getRtt(ArrayList<CallNetworkStatus> queue)
    {
        if (null == queue || queue.size() < 5)
        {
            return 0;
        }

        return Math.abs(queue.get(0).getAudioRtt() - queue.get(4).getAudioRtt());
    }

    public int getNetworkState()
    {
        // Copied so the loop works on a fixed snapshot of the stored list.
        ArrayList<CallNetworkStatus> queue = new ArrayList<>(
                UCMConfig.instance().getCallNetwork(mLineId));

        CallNetworkStatus lastStatus = null;

        if (queue.size() > 0)
        {
            lastStatus = queue.get(queue.size() - 1);
        }

        if (null == lastStatus)
        {
            // With no snapshots, or (below) a latest snapshot with no stream entries, the grade is
            // 3 and the labels are left untouched.
            return 3;
        }

        List<CallNetworkStatus.CallStatus> status = lastStatus.getCallStatus();

        if (null == status || status.isEmpty())
        {
            return 3;
        }

        Double audioUpLost = null;
        Double audioDownLost = null;
        Double videoUpLost = null;
        Double videoDownLost = null;
        Double audioShareUpLost = null;
        Double audioShareDownLost = null;
        boolean send;
        int rtt = 0;
        // Cleared so rows from the previous refresh do not remain.
        recCallStatusList.clear();

        for (CallNetworkStatus.CallStatus e : status)
        {
            // Any mode other than "send" is treated as received.
            send = "send".equals(e.getMode());

            if ("audio".equals(e.getType()))
            {
                if (send)
                {
                    audioUpLost = parseDouble(e.getLost());
                }
                else
                {
                    // The RTT comes from a received audio stream. If several match, the last entry
                    // in the list wins, as with every loss value here.
                    rtt = e.getRttInt();
                    audioDownLost = parseDouble(e.getLost());
                }
            }
            else if ("video".equals(e.getType()))
            {
                if (send)
                {
                    // Only tracks whose id contains "main" count as local video loss. Other
                    // received video tracks become per-participant rows.
                    if (e.getTrack_id().contains("main"))
                    {
                        videoUpLost = parseDouble(e.getLost());
                    }
                }
                else
                {
                    if (e.getTrack_id().contains("main"))
                    {
                        videoDownLost = parseDouble(e.getLost());
                    }
                    else
                    {
                        recCallStatusList.add(e);
                    }
                }
            }
            else if ("content".equals(e.getType()))
            {
                if (send)
                {
                    audioShareUpLost = parseDouble(e.getLost());
                }
                else
                {
                    audioShareDownLost = parseDouble(e.getLost());
                }
            }
        }

        mAdapter.updateList(recCallStatusList);

        LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);

        // While muted, the audio-up loss is dropped from grading and shows as "None".
        if (lineObj != null && lineObj.mIsMute)
        {
            audioUpLost = null;
        }
        /* add UDP and TCP type information */
        String rtpType = lineObj != null ? lineObj.mRtpType : null;
        if (!TextUtils.isEmpty(rtpType)) {
            // Any non-empty value other than "udp" is shown as TCP.
            rtpType = " - " + ("udp".equals(rtpType) ? "UDP" : "TCP");
            mVideoType.setText(rtpType);
            mAudioType.setText(rtpType);
        }
        int state = 3;

        int maxRtt = getRtt(queue);


        // Only RTT variation and audio loss are graded, from worst to best. For example, a
        // variation of 150 and an audio-down loss of 7.0 fail the >500/20 and >200/10 checks and
        // pass >100, so the grade is 2.
        if (maxRtt > 500 || parse(audioUpLost, 20) || parse(audioDownLost, 20))
        {
            state = 0;
        }
        else if (maxRtt > 200 || parse(audioUpLost, 10) || parse(audioDownLost, 10))
        {
            state = 1;
        }
        else if (maxRtt > 100 || parse(audioUpLost, 5) || parse(audioDownLost, 5))
        {
            state = 2;
        }

        // With no usable network the grade is 0, whatever the stream figures say.
        if (!NetWorkStatusHelper.isNetAvailable(mContext))
        {
            state = 0;
        }
        int netDelayStatus = getNetworkDelayStatus(maxRtt);
        // The shown delay is half the RTT, e.g. an RTT of 450 shows "225ms" in orange, since it is
        // above 200 and below 500.
        mDelayView.setText(rtt / 2 + "ms");
        if ((rtt / 2) <= 200) {
            mDelayView.setTextColor(Color.parseColor("#00dc24"));
        } else if ((rtt / 2) > 200 && (rtt / 2) < 500) {
            mDelayView.setTextColor(Color.parseColor("#ffa033"));
        } else {
            mDelayView.setTextColor(Color.parseColor("#ff3320"));
        }
        // The jitter label uses the same RTT-variation bands as the grade, but ignores loss.
        if (netDelayStatus == 0) {
            mShakeTv.setText(mContext.getResources().getString(R.string.rtt_bad));
            mShakeTv.setTextColor(Color.parseColor("#ff3320"));
        } else if (netDelayStatus == 1) {
            mShakeTv.setText(mContext.getResources().getString(R.string.rtt_normal));
            mShakeTv.setTextColor(Color.parseColor("#ffa033"));
        } else if (netDelayStatus == 2) {
            mShakeTv.setText(mContext.getResources().getString(R.string.rtt_good));
            mShakeTv.setTextColor(Color.parseColor("#00dc24"));
        } else {
            mShakeTv.setText(mContext.getResources().getString(R.string.rtt_well));
            mShakeTv.setTextColor(Color.parseColor("#00dc24"));
        }
        if (state == 0) {
            mStatusView.setText(R.string.network_status_bad);
            mStatusView.setTextColor(Color.parseColor("#ff3320"));
        } else if (state == 1) {
            mStatusView.setText(R.string.network_status_normal);
            mStatusView.setTextColor(Color.parseColor("#ffa033"));
        } else if (state == 2) {
            mStatusView.setText(R.string.network_status_good);
            mStatusView.setTextColor(Color.parseColor("#00dc24"));
        } else {
            mStatusView.setText(R.string.network_status_excellent);
            mStatusView.setTextColor(Color.parseColor("#00dc24"));
        }

        // `None` when a stream has no loss data
        mAudioUpView.setText(audioUpLost == null ? "None" : audioUpLost + "%");

        mAudioDownView.setText(audioDownLost == null ? "None" : audioDownLost + "%");

        mVideoUpView.setText(videoUpLost == null ? "None" : videoUpLost + "%");

        // In a conference this label always reads "None", even when loss data exists.
        mVideoDownView.setText(videoDownLost == null || isConference ? "None" : videoDownLost + "%");

        mShareUpView.setText(audioShareUpLost == null ? "None" : audioShareUpLost + "%");

        mShareDownView.setText(audioShareDownLost == null ? "None" : audioShareDownLost + "%");

        // Overrides the constructor's visibility. A section is hidden only when neither of its
        // directions has loss data.
        mVideoStateView.setVisibility(videoUpLost == null && videoDownLost == null ? View.GONE : View.VISIBLE);
        mDemoStateView.setVisibility(audioShareUpLost == null && audioShareDownLost == null ? View.GONE : View.VISIBLE);

        return state;
    }

    private boolean parse(Double value, int range)
    {
        // Strictly greater than, so a loss of exactly 20.0 with range 20 is false; null is false.
        return value != null && value > range;
    }

    /**
     * Maps RTT variation to 0 above 500, 1 above 200, 2 above 100, and 3 otherwise.
     */
    private int getNetworkDelayStatus(int maxRtt)
    {
        if (maxRtt > 500)
        {
            return 0;
        }
        else if (maxRtt > 200)
        {
            return 1;
        }
        else if (maxRtt > 100)
        {
            return 2;
        }
        return 3;
    }
}
