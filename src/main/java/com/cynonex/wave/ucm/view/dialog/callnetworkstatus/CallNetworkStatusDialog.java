/*
 * Shows a bottom dialog with network details for one call line. The header shows overall state,
 * delay, a delay-quality label and audio uplink/downlink loss. Below it is a list of
 * per-video-stream loss rows. The constructor wires the views and decides once whether the line is
 * a conference (non-zero connect type). `show` refreshes the subject and data, and
 * `updateNetworkState` can be called again while the dialog is visible. Each update reads the
 * latest `CallNetworkStatus` snapshot for the line from `UCMConfig`. It sorts every stream entry
 * by type and direction into header values or `CallNetworkStatusData` rows, and hands those rows
 * to the adapter.
 */
package com.cynonex.wave.ucm.view.dialog.callnetworkstatus;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.phone.video.avs.CallNetworkStatus;
import com.cynonex.wave.ucm.view.dialog.AbsBottomDialog;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.List;

public class CallNetworkStatusDialog extends AbsBottomDialog {
    private final static String TAG = CallNetworkStatusDialog.class.getSimpleName();

    private final Context mContext;

    private final int mLineId;

    private final CallNetworkStatusAdapter mAdapter;

    /**
     * Fixed at construction; a null line counts as not a conference, so the meeting-id row stays
     * hidden.
     */
    private final boolean isConference;

    private final TextView mVideoLossTitleTextView;
    private final TextView mStatusView;
    private final TextView mDelayView;
    private final TextView mShakeTv;
    private final TextView mAudioDownView;
    private final TextView mAudioUpView;
    private final TextView mAudioLossTextView;//打开通话网络详情里的音频丢包率，带编码
    private final TextView mConfThemeTextView;
    /**
     * Kept so `setupConfTheme`, which runs from the constructor and again on every `show`, can
     * remove the previous pre-draw listener before adding a new one; otherwise listeners would
     * pile up on the view tree.
     */
    private ViewTreeObserver.OnPreDrawListener mConfThemePreDrawListener;

    public CallNetworkStatusDialog(Context context, DialogInterface.OnDismissListener listener, boolean bVideo, int lineId) {
        super(context);
        mContext = context;
        mLineId = lineId;
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.call_network_state);
        mAudioLossTextView = findViewById(R.id.audio_loss_text_view);
        setOnDismissListener(listener);
        mStatusView = findViewById(R.id.network_tv_status);
        mDelayView = findViewById(R.id.network_tv_delay);

        mAudioDownView = findViewById(R.id.network_tv_audio_down);
        mAudioUpView = findViewById(R.id.network_tv_audio_up);

        // Loss strings are formatted with an English locale, and locale text direction keeps them
        // laid out consistently in right-to-left locales.
        mAudioDownView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        mAudioUpView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

        mVideoLossTitleTextView = findViewById(R.id.video_loss_title_text_view);
        View layoutArrow = findViewById(R.id.network_layout_arrow);
        RecyclerView recyclerView = findViewById(R.id.other_net_lost_list);
        // The arrow area only dismisses; the dismiss listener passed in is notified through
        // `setOnDismissListener`.
        layoutArrow.setOnClickListener(v -> dismiss());
        mShakeTv = findViewById(R.id.network_tv_shake);
        mConfThemeTextView = findViewById(R.id.tv_conf_theme);
        LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
        isConference = lineObj != null && lineObj.mConnectType != 0;
        findViewById(R.id.layout_meeting_id).setVisibility(isConference ? View.VISIBLE : View.GONE);
        TextView meetingIdTextView = findViewById(R.id.network_tv_meeting_id);
        if (isConference) {
            // Only a conference line shows the meeting id, taken from the line's caller number.
            meetingIdTextView.setText(lineObj.mCallerNumber);
        }
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        mAdapter = new CallNetworkStatusAdapter();
        recyclerView.setAdapter(mAdapter);
        setupConfTheme();
    }

    /**
     * A non-conference line hides the subject view and returns. A conference line takes its
     * subject from `getMeetingSubject`, and a missing line leaves the view unchanged.
     */
    private void setupConfTheme() {
        LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
        if (lineObj != null) {
            if (lineObj.mConnectType == 0) {
                mConfThemeTextView.setVisibility(View.GONE);
                return;
            }
            String subject = lineObj.mSubject;
            String callerName = lineObj.getCallerName();
            String callerNumber = lineObj.getCallerNumber();
            if (lineObj.mConnectType == 0) {
                // 非会议处理
                if (TextUtils.isEmpty(subject)) {
                    subject = callerName;
                }
                if (!callerNumber.equals(subject)) {
                    subject += "(" + callerNumber + ")";
                }
            } else {
                // 会议时获取会议主题
                subject = lineObj.getMeetingSubject(mContext);
            }
            UCMLog.d(TAG, "theme: " + subject + ", number: " + callerNumber + " name: " + callerName);
            mConfThemeTextView.setText(subject);

            if (mConfThemePreDrawListener != null) {
                mConfThemeTextView.getViewTreeObserver().removeOnPreDrawListener(mConfThemePreDrawListener);
            }
            // Runs before every draw while registered. Once the subject wraps to three or more
            // lines, the text size drops to 14sp, and returning true lets the draw proceed.
            mConfThemePreDrawListener = () -> {
                Layout layout = mConfThemeTextView.getLayout();
                if (layout != null && layout.getLineCount() >= 3) {
                    UCMLog.d(TAG, "modify conference theme font size 14sp");
                    mConfThemeTextView.setTextSize(14);
                }
                return true;
            };
            mConfThemeTextView.getViewTreeObserver().addOnPreDrawListener(mConfThemePreDrawListener);

            // An empty subject hides the view, so no blank header line is left.
            mConfThemeTextView.setVisibility(TextUtils.isEmpty(subject) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void show() {
        super.show();
        // Must follow `super.show()`, because `updateNetworkState` returns immediately while the
        // dialog is not showing.
        setupConfTheme();
        updateNetworkState();
    }

    public void updateNetworkState() {
        if (!isShowing()) {
            return;
        }
        // Copies the line's status history; the last entry is treated as the current snapshot,
        // while the full list is still passed to `getRtt` for the delay-quality rating.
        List<CallNetworkStatus> list = new ArrayList<>(UCMConfig.instance().getCallNetwork(mLineId));
        CallNetworkStatus status = null;
        if (list.size() > 0) {
            status = list.get(list.size() - 1);
        }
        if (status == null) return;
        List<CallNetworkStatus.CallStatus> callStatuses = status.getCallStatus();
        if (callStatuses == null || callStatuses.isEmpty()) return;
        // 更新非主画面
        List<CallNetworkStatusData> otherNetworkStatus = new ArrayList<>(callStatuses.size());
        CallNetworkStatusData myVideoNetworkStatus = null;
        CallNetworkStatusData shareScreenNetworkStatus = null;
        String myAudioUp = null;
        String myAudioDown = null;
        int rtt = 0;
        LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
        // Received audio gives rtt and downlink loss, and sent audio gives uplink loss; later
        // entries of the same kind overwrite earlier ones. Sent "main" video becomes the local
        // user's row. Received "main" video is the remote party in a two-party call, and received
        // non-main video is a meeting member. "content" becomes the share-screen row.
        for (CallNetworkStatus.CallStatus item : callStatuses) {
            boolean send = "send".equals(item.getMode());
            if ("audio".equals(item.getType())) {
                if (send) {
                    myAudioUp = CallNetworkStatusData.parseLossToString(item.getLost());
                } else {
                    // Delay is taken only from received audio entries; with none, rtt stays 0 and
                    // the delay shows "0ms".
                    rtt = item.getRttInt();
                    myAudioDown = CallNetworkStatusData.parseLossToString(item.getLost());
                }
            } else if ("video".equals(item.getType())) {
                if (send) {
                    if (item.getTrack_id().contains("main")) {
                        if (isConference) {
                            myVideoNetworkStatus = CallNetworkStatusData.createAccountInMeeting(mContext, lineObj, item, true, true);
                        } else if (!lineObj.isGDS()) {
                            myVideoNetworkStatus = CallNetworkStatusData.createAccountInP2p(mContext, lineObj, item, true);
                        }
                    }
                } else {
                    if (item.getTrack_id().contains("main")) {
                        if (!isConference) {
                            CallNetworkStatusData otherStatus = CallNetworkStatusData.createAccountInP2p(mContext, lineObj, item, false);
                            if (otherStatus != null) otherNetworkStatus.add(otherStatus);
                        }
                    } else {
                        if (isConference) {
                            CallNetworkStatusData otherStatus = CallNetworkStatusData.createAccountInMeeting(mContext, lineObj, item, false, false);
                            if (otherStatus != null) otherNetworkStatus.add(otherStatus);
                        }
                    }
                }
            } else if ("content".equals(item.getType())) {
                shareScreenNetworkStatus = CallNetworkStatusData.createShareScreen(mContext, item, send);
            }
        }
        // 更新自己的音视频网络
        if (lineObj.mIsMute) {
            myAudioUp = null;
        }
        mAudioUpView.setVisibility(lineObj.mIsMute ? View.INVISIBLE : View.VISIBLE);
        // 更新顶部音视频网络
        String rtpType = lineObj.mRtpType;
        if (!TextUtils.isEmpty(rtpType)) {
            // Any non-empty transport other than "udp" is labelled TCP.
            String rtp = " - " + ("udp".equals(rtpType) ? "UDP" : "TCP");
            String audioLost = getContext().getResources().getString(R.string.audio_s_packet_loss, lineObj.mCodec);
            mAudioLossTextView.setText(audioLost + rtp);
            if (myVideoNetworkStatus != null) {
                // Appended after the closing bracket placed by the factories, for example "）"
                // becomes "） - UDP".
                myVideoNetworkStatus.setRtpType(myVideoNetworkStatus.getRtpType() + rtp);
            }
        } else {
            String audioLost = getContext().getResources().getString(R.string.audio_s_packet_loss, lineObj.mCodec);
            mAudioLossTextView.setText(audioLost);
        }
        int networkState = CallNetworkStatusUtils.getNetworkState(mContext, mLineId);
        int networkDelayStatus = CallNetworkStatusUtils.getNetworkDelayStatus(CallNetworkStatusUtils.getRtt(list));
        // Shows half the rtt with integer division, for example rtt 301 gives "150ms". The colour
        // thresholds use that halved value: up to 200, 201 to 499, and 500 or more.
        mDelayView.setText(rtt / 2 + "ms");
        if (rtt / 2 <= 200) {
            mDelayView.setTextColor(Color.parseColor("#00dc24"));
        } else if (rtt / 2 > 200 && rtt / 2 < 500) {
            mDelayView.setTextColor(Color.parseColor("#ffa033"));
        } else {
            mDelayView.setTextColor(Color.parseColor("#ff3320"));
        }
        // Ratings 0, 1 and 2 map to bad, normal and good; any other value falls through to the
        // "well" label.
        if (networkDelayStatus == 0) {
            mShakeTv.setText(mContext.getResources().getString(R.string.rtt_bad));
            mShakeTv.setTextColor(Color.parseColor("#ff3320"));
        } else if (networkDelayStatus == 1) {
            mShakeTv.setText(mContext.getResources().getString(R.string.rtt_normal));
            mShakeTv.setTextColor(Color.parseColor("#ffa033"));
        } else if (networkDelayStatus == 2) {
            mShakeTv.setText(mContext.getResources().getString(R.string.rtt_good));
            mShakeTv.setTextColor(Color.parseColor("#00dc24"));
        } else {
            mShakeTv.setText(mContext.getResources().getString(R.string.rtt_well));
            mShakeTv.setTextColor(Color.parseColor("#00dc24"));
        }
        // Same mapping for the overall state; any value other than 0 to 2 shows excellent.
        if (networkState == 0) {
            mStatusView.setText(R.string.network_status_bad);
            mStatusView.setTextColor(Color.parseColor("#ff3320"));
        } else if (networkState == 1) {
            mStatusView.setText(R.string.network_status_normal);
            mStatusView.setTextColor(Color.parseColor("#ffa033"));
        } else if (networkState == 2) {
            mStatusView.setText(R.string.network_status_good);
            mStatusView.setTextColor(Color.parseColor("#00dc24"));
        } else {
            mStatusView.setText(R.string.network_status_excellent);
            mStatusView.setTextColor(Color.parseColor("#00dc24"));
        }
        // "None" covers both a missing entry and a loss that failed to parse.
        mAudioUpView.setText(TextUtils.isEmpty(myAudioUp) ? "None" : myAudioUp);
        mAudioDownView.setText(TextUtils.isEmpty(myAudioDown) ? "None" : myAudioDown);
        boolean onlyAudio = HttpManager.instance(mContext).isOnlyAudio(mLineId);
        // In an audio-only conference the local and share-screen rows are left out, leaving only
        // member rows. Otherwise the local row goes first and share screen last, with remote rows
        // between them in snapshot order.
        if (!isConference || !onlyAudio) {
            if (myVideoNetworkStatus != null) {
                otherNetworkStatus.add(0, myVideoNetworkStatus);
            }
            if (shareScreenNetworkStatus != null) {
                otherNetworkStatus.add(shareScreenNetworkStatus);
            }
        }
        // The codec name in the title is fixed, and the title hides when there are no rows to
        // list.
        mVideoLossTitleTextView.setText(mContext.getString(R.string.video_s_packet_loss, "H.264"));
        mVideoLossTitleTextView.setVisibility(otherNetworkStatus.isEmpty() ? View.GONE : View.VISIBLE);

        // Replaces the adapter's rows with this snapshot, so streams absent from the latest status
        // disappear from the list.
        mAdapter.updateList(otherNetworkStatus);
    }
}
