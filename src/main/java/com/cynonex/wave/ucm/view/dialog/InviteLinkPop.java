/*
 * Shows a bottom dialog with the meeting invitation for one call line, together with a live
 * countdown of how long the invite link stays valid. Meeting details come from the line's LineObj
 * and from the current InviteLinkEntity. Start and expiry times are parsed in the server's time
 * zone and then shown in the device's default zone. The share and copy buttons build their text
 * from the current state each time they are pressed. The QR view swaps the info panel for a
 * decoded QR bitmap. A main-looper Handler ticks mDuration down once a second, and
 * getMCMAccountLink swaps in a fresh entity when the link is recreated or reloaded. Dismissing the
 * dialog stops the tick chain and recycles the QR bitmap.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.bean.json.InviteLinkEntity;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.manager.LinkMovementClickMethod;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;
import com.cynonex.wavesdk.R;
import com.garnelio.common.ThreadManager;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InviteLinkPop extends BottomDialog {

    private static final String TAG = "InviteLinkPop";

    /**
     * Message code for the one-second countdown tick; each tick posts the next one, so only one
     * message is pending per chain.
     */
    private static final int MSG_TIME_TICK = 0;

    /**
     * Message code sent from the background save thread; msg.obj carries the boxed boolean result
     * of the save.
     */
    private static final int MSG_SAVE_IMAGE = 1;

    /**
     * Replaced on a successful reload; the share, copy, QR and download handlers read it when
     * clicked, so they always use the latest link.
     */
    private InviteLinkEntity mEntity;
    Context mContext;
    /**
     * The LineObj is looked up again from this id whenever invite text is built or a link is
     * requested, rather than being cached.
     */
    int mLineId;
    TextView mSubjectView;
    TextView mMeetingTimeView;
    TextView mPasswordView;
    TextView mConfNumberView;
    TextView mHostView;
    TextView mConfAgendaView;
    View mAgendaLayout;
    TextView mDurationView;
    View mExpiredLayout;
    TextView mCreateLinkBtn;
    View mShareLayout;
    View mCopyLayout;
    View mQRLayout;
    View mInfoLayout;
    View mQRShareLayout;
    ImageView mQRImageView;
    TextView mQRSubject;
    TextView mQRExpired;
    View mQRDownloadView;
    View mControlLayout;
    View mReloadView;
    View mTvExpiredLayout;
    View mTvExpiredFailLayout;

    public InviteLinkPop(@NonNull Context context, int lineId,
                         InviteLinkEntity entity) {
        super(context);
        mEntity = entity;
        mContext = context;
        mLineId = lineId;

        // The content view must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.ucm_invite_link);
        setCanceledOnTouchOutside(true);
        mSubjectView = findViewById(R.id.invite_link_subject);
        mMeetingTimeView = findViewById(R.id.invite_link_tv_time);
        mPasswordView = findViewById(R.id.invite_link_tv_password);
        mConfNumberView = findViewById(R.id.invite_link_tv_conf_number);
        mHostView = findViewById(R.id.invite_link_tv_host);
        mConfAgendaView = findViewById(R.id.invite_link_tv_agenda);
        mAgendaLayout = findViewById(R.id.layout_meeting_agenda);

        mDurationView = findViewById(R.id.invite_link_tv_duration);
        mExpiredLayout = findViewById(R.id.invite_link_layout_expired);
        mCreateLinkBtn = findViewById(R.id.invite_link_bt_create);

        mShareLayout = findViewById(R.id.invite_link_layout_share);
        mCopyLayout = findViewById(R.id.invite_link_layout_copy);
        mQRLayout = findViewById(R.id.invite_link_layout_qr);

        mInfoLayout = findViewById(R.id.layout_invite_info);
        mQRShareLayout = findViewById(R.id.layout_invite_qr);
        mQRImageView = findViewById(R.id.invite_qr);
        mQRSubject = findViewById(R.id.invite_link_qr_tv_subject);
        mQRExpired = findViewById(R.id.invite_qr_expired);
        mQRDownloadView = findViewById(R.id.invite_qr_layout_download);

        mControlLayout = findViewById(R.id.invite_link_layout_control);

        mReloadView = findViewById(R.id.layout_reload);
        mTvExpiredLayout = findViewById(R.id.layout_tv_expired);
        mTvExpiredFailLayout = findViewById(R.id.layout_tv_expired_fail);

        // The create button and the reload view both trigger the same link request.
        mCreateLinkBtn.setOnClickListener(view -> getMCMAccountLink());

        // Both this lookup and entity.getResponse() are dereferenced directly, so the constructor
        // needs a LineObj for lineId and an entity with a response.
        LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);

        InviteLinkEntity.InviteLinkResponse response = entity.getResponse();
        String subject = lineObj.getMeetingSubject(mContext);
        mSubjectView.setText(subject);
        mQRSubject.setText(subject);
        String password = response.getPincode();
        mPasswordView.setText(TextUtils.isEmpty(password) ? mContext.getString(R.string.none) : password);
        String hostName = lineObj.getHostName();
        mHostView.setText(TextUtils.isEmpty(hostName) ? mContext.getString(R.string.none) : hostName);

        String ucmTimeZone = response.getUcm_timezone();

        String defaultTimeZone = TimeUtil.defaultTimeZone();
        // The start time string uses the pattern yyyy-MM-dd HH:mm and is read in the UCM zone. It
        // is then formatted in the device zone, with that zone's id appended in parentheses.
        final long startTimeStamp = TimeUtil.toTimeMillis(response.getStart_time(), "yyyy-MM-dd HH:mm", ucmTimeZone);
        String timeString = TimeUtils.formatDateAndTime(mContext, startTimeStamp, true, defaultTimeZone);
        timeString = timeString + "(" + defaultTimeZone + ")";

        mMeetingTimeView.setText(timeString);
        mConfNumberView.setText(lineObj.mCallerNumber);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        View cancelButton = findViewById(R.id.invite_link_bt_cancel);

        mQRDownloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving uses the full-size QR payload, while the on-screen image uses qr_base.
                downLoadQR(mEntity.getResponse().getQr_full());
            }
        });

        cancelButton.setOnClickListener(clickListener);

        // Sets the initial remaining seconds and starts the countdown when the value is positive.
        int time = response.getTime_remaining();
        updateTimeView(time);

        final String conferenceAgenda = response.getDescription();

        // Called after the other fields are filled. The agenda is truncated only once it has been
        // laid out.
        showConferenceAgenda(conferenceAgenda);

        mShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = getInviteContent();
                String name = "";
                // Passes an empty title and an empty name; only the content carries the
                // invitation.
                Common.share(mContext, "", content, name);
            }
        });

        mCopyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = getInviteContent();
                Common.copyText(mContext, content);
                Toast.makeText(mContext, R.string.copy_success, Toast.LENGTH_LONG, true).show();
            }
        });

        // The QR entry point is hidden when there is no qr_base payload to decode.
        int visible = TextUtils.isEmpty(mEntity.getResponse().getQr_base()) ? View.GONE : View.VISIBLE;
        mQRLayout.setVisibility(visible);
        mQRLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decodes the bitmap first and only then shows the QR panel. From then on,
                // switchExpired and the tick handler treat the dialog as being in QR mode.
                setQR(mEntity.getResponse().getQr_base());
                mInfoLayout.setVisibility(View.GONE);
                mQRShareLayout.setVisibility(View.VISIBLE);
            }
        });

        mReloadView.setOnClickListener(view -> getMCMAccountLink());

        // Removing pending ticks stops the handler from updating views after dismissal. The bitmap
        // is recycled, but the field is not cleared.
        setOnDismissListener(dialog -> {
            mHandler.removeMessages(MSG_TIME_TICK);
            if (mBitmap != null) {
                mBitmap.recycle();
            }
        });
    }


    /**
     * Holds the bitmap decoded by setQR. The dialog releases it when it is replaced or on dismiss;
     * downLoadQR decodes and recycles its own separate copy.
     */
    private Bitmap mBitmap = null;

    /**
     * Remaining validity in seconds. updateTimeView sets it and each tick lowers it by one.
     */
    private int mDuration = 0; // 秒

    /**
     * Bound to the main looper, so tick handling and the save result from the worker thread both
     * touch views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            if (msg.what == MSG_TIME_TICK) {
                // Decrements before testing. With 1 second left this tick reaches 0, marks the
                // link expired and posts no further tick.
                mDuration--;
                if (mDuration <= 0) {
                    switchExpired(true);
                    // When the QR panel is not showing, this makes sure the info panel is the
                    // visible one.
                    if (mQRShareLayout.getVisibility() != View.VISIBLE) {
                        mQRShareLayout.setVisibility(View.GONE);
                        mInfoLayout.setVisibility(View.VISIBLE);
                    }

                    // timer canceled
                    mHandler.removeMessages(MSG_TIME_TICK);
                } else {
                    // Reposts itself one second later; this is how the countdown keeps going.
                    mHandler.sendEmptyMessageDelayed(MSG_TIME_TICK, 1000);
                }

                // Runs on every tick, including the expiring one, so the label ends at 00:00 in
                // the expired colour.
                showValidTime();
            } else if (msg.what == MSG_SAVE_IMAGE) {
                boolean success = (boolean) msg.obj;
                Toast.makeText(mContext, success ? R.string.download_image_success : R.string.save_fail, Toast.LENGTH_LONG, true).show();
            }
        }
    };

    /**
     * Sets the full agenda text and registers a one-shot pre-draw check. If the last line ends up
     * ellipsized, that check replaces the text with a shortened version followed by "..." and a
     * clickable ">>" that opens the whole agenda.
     */
    private void showConferenceAgenda(final String conferenceAgenda) {
        mConfAgendaView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removed first so it runs only once; the setText below would otherwise trigger it
                // again on the next draw.
                mConfAgendaView.getViewTreeObserver().removeOnPreDrawListener(this);
                int lineCont = mConfAgendaView.getLineCount();
                //索引从0开始，所以lineCont-1
                Layout layout = mConfAgendaView.getLayout();
                L.i(TAG, "line count: %d", lineCont);
                if (layout != null) {
                    // number of characters hidden by the ellipsis on the last line
                    int end = layout.getEllipsisCount(lineCont - 1);
                    final int stringCount = conferenceAgenda.length();
                    L.d(TAG, "end: %d, string count: %d", end, stringCount);

                    // Only logged; the text actually shown is built below.
                    final String subTxt = conferenceAgenda.substring(0, stringCount - end);
                    L.d(TAG, "sub string: %s", subTxt);
                    if (end > 0) {
                        SpannableStringBuilder ellipsis = new SpannableStringBuilder();
                        // Drops five more characters to make room for "..." and ">>". For example,
                        // a 100-character agenda with 20 hidden keeps 75 characters and then
                        // appends "...>>".
                        ellipsis.append(conferenceAgenda.substring(0, stringCount - end - 5));
                        ellipsis.append("...");
                        SpannableString deStr = new SpannableString(">>");
                        ForegroundColorSpan deSpan = new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_2286F0));
                        deStr.setSpan(deSpan, 0, deStr.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Tapping ">>" opens the full agenda. updateDrawState removes the default
                        // underline and keeps the same blue as the colour span.
                        ClickableSpan span = new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                L.d(TAG, " ******************** ");
                                showAgenda(conferenceAgenda);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(ActivityCompat.getColor(mContext, R.color.color_2286F0));
                                ds.clearShadowLayer();
                            }
                        };
                        deStr.setSpan(span, 0, deStr.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ellipsis.append(deStr);
                        mConfAgendaView.setText(ellipsis);
                        // Without a movement method, taps on the ClickableSpan would not reach it.
                        mConfAgendaView.setMovementMethod(LinkMovementClickMethod.getInstance());
                    }
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        });

        // TextUtils.isEmpty treats null the same as empty, so a missing description hides the
        // whole agenda row.
        mAgendaLayout.setVisibility(TextUtils.isEmpty(conferenceAgenda) ? View.GONE : View.VISIBLE);
        mConfAgendaView.setText(conferenceAgenda);
    }

    /**
     * Opens the agenda dialog only when the context is an Activity, using its platform fragment
     * manager; with any other context the tap does nothing.
     */
    private void showAgenda(final String conferenceAgenda) {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            MeetingAgendaDialog.newInstance(conferenceAgenda).show(activity.getFragmentManager(), TAG);
        }
    }

    /**
     * Turns a yyyy-MM-dd HH:mm string in the given zone into a formatted device-zone string.
     * Unlike the other time fields, no zone suffix is added.
     */
    private String getCurrentTime(String time, String timeZone) {
        String defaultTimeZone = TimeUtil.defaultTimeZone();
        final long timeStamp = TimeUtil.toTimeMillis(time, "yyyy-MM-dd HH:mm", timeZone);
        return TimeUtils.formatDateAndTime(mContext, timeStamp, true, defaultTimeZone);
    }

    /**
     * Builds the shareable invitation text in this order: inviter line, subject, start time, dial
     * heading, room number, password (or "none"), an optional agenda, then the links and finally
     * the expiry line. The LineObj and mEntity are read fresh on each call, so the text reflects a
     * reloaded link.
     */
    private String getInviteContent() {
        StringBuilder sb = new StringBuilder();
        LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
        String user = lineObj.getMe().getDisplayText();

        sb.append(String.format(mContext.getString(R.string.invite_sb_invite), user) + "\n");
        InviteLinkEntity.InviteLinkResponse response = mEntity.getResponse();
        String subject = lineObj.getMeetingSubject(mContext);
        sb.append(mContext.getString(R.string.invite_subject) + subject + "\n");

        String ucmTimeZone = response.getUcm_timezone();

        String defaultTimeZone = TimeUtil.defaultTimeZone();
        final long startTimeStamp = TimeUtil.toTimeMillis(response.getStart_time(), "yyyy-MM-dd HH:mm", ucmTimeZone);
        String timeString = TimeUtils.formatDateAndTime(mContext, startTimeStamp, true, defaultTimeZone);
        timeString = timeString + "(" + defaultTimeZone + ")";
        sb.append(mContext.getString(R.string.invite_time) + timeString + "\n\n");

        sb.append(mContext.getString(R.string.invite_dial) + "\n");
        sb.append(mContext.getString(R.string.invite_room) + lineObj.mCallerNumber + "\n");
        sb.append(mContext.getString(R.string.invite_password) + (TextUtils.isEmpty(response.getPincode()) ? mContext.getString(R.string.none) : response.getPincode()) + "\n");

        final String conferenceAgenda = response.getDescription();
        if (!TextUtils.isEmpty(conferenceAgenda)){
            sb.append(mContext.getString(R.string.invite_meeting_agenda));
            sb.append(conferenceAgenda);
            sb.append("\n");
        }

        sb.append("\n");
        sb.append(mContext.getString(R.string.invite_link_title) + "\n");
        String lan = response.getLan_link();
        String lan1 = response.getLan1_link();
        String lan2 = response.getLan2_link();
        if (!TextUtils.isEmpty(lan)) {
            sb.append(mContext.getString(R.string.invite_lan_link) + lan + "\n");
        }

        // Labels LAN1 and LAN2 separately only when both are present. If just one is set, it is
        // printed under the generic LAN label; for example, lan1 set and lan2 empty gives one
        // invite_lan_link line with lan1.
        if (!TextUtils.isEmpty(lan1) && !TextUtils.isEmpty(lan2)) {
            sb.append(mContext.getString(R.string.lan1) + lan1 + "\n");
            sb.append(mContext.getString(R.string.lan2) + lan2 + "\n");
        } else {
            if (!TextUtils.isEmpty(lan1)) {
                sb.append(mContext.getString(R.string.invite_lan_link) + lan1 + "\n");
            }

            if (!TextUtils.isEmpty(lan2)) {
                sb.append(mContext.getString(R.string.invite_lan_link) + lan2 + "\n");
            }
        }

        if (!TextUtils.isEmpty(response.getPublic_link())) {
            sb.append(mContext.getString(R.string.invite_public_link) + response.getPublic_link() + "\n");
        }

        // The expiry time is converted the same way as the start time. This last line ends without
        // a trailing newline.
        final long expirationTimeStamp = TimeUtil.toTimeMillis(response.getExpiration_time(), "yyyy-MM-dd HH:mm", ucmTimeZone);
        String endTimeString = TimeUtils.formatDateAndTime(mContext, expirationTimeStamp, true, defaultTimeZone);
        endTimeString = endTimeString + "(" + defaultTimeZone + ")";
        sb.append(String.format(mContext.getString(R.string.invite_expired_data), endTimeString));

        UCMLog.d(TAG, sb.toString());
        return sb.toString();
    }

    /**
     * The previous bitmap is recycled before the new one is decoded. If base is empty, the image
     * view is left without a bitmap.
     */
    private void setQR(String base) {
        if (mBitmap != null) {
            // The image view lets go of the bitmap before it is recycled, so it never draws a
            // recycled bitmap.
            mQRImageView.setImageBitmap(null);
            mBitmap.recycle();
            mBitmap = null;
        }

        if (!TextUtils.isEmpty(base)) {
            byte[] bytes = Base64.decode(base, Base64.DEFAULT);
            mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            mQRImageView.setImageBitmap(mBitmap);
        }

        // The expiry label is refreshed on every call, including after a reload, and is skipped
        // when the entity has no response.
        InviteLinkEntity.InviteLinkResponse response = mEntity.getResponse();

        if (response != null) {
            String currentTime = getCurrentTime(response.getExpiration_time(), response.getUcm_timezone());
            mQRExpired.setText(String.format(mContext.getString(R.string.invite_qr_expired), currentTime));
        }
    }

    /**
     * Decodes the full QR on the calling thread and writes it to storage on a ThreadManager
     * worker. The worker then posts the result to mHandler for the toast and recycles its own
     * bitmap after saving. An empty payload only logs and returns.
     */
    private void downLoadQR(final String base) {
        if (TextUtils.isEmpty(base)) {
            UCMLog.d(TAG, "downLoadQR string is null!");
            return;
        }
        byte[] bytes = Base64.decode(base, Base64.DEFAULT);
        final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        ThreadManager.execute(() -> {
            // The file name comes from the current time down to the second, so two saves within
            // the same second get the same name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            boolean success = Common.saveBitmap(mContext, bitmap, sdf.format(new Date()) + ".jpg");
            mHandler.obtainMessage(MSG_SAVE_IMAGE, success).sendToTarget();
            bitmap.recycle();
        });
    }

    /**
     * A positive duration shows the active controls and starts the tick chain. Zero or a negative
     * value marks the link expired at once, and no tick is scheduled.
     */
    private void updateTimeView(int duration) {
        mDuration = duration;

        if (mDuration > 0) {
            switchExpired(false);
            mHandler.sendEmptyMessageDelayed(MSG_TIME_TICK, 1000);
        } else {
            switchExpired(true);
        }

        showValidTime();
    }

    /**
     * Renders "validity: " followed by the remaining time, blue while time is left and red once it
     * reaches zero or below.
     */
    private void showValidTime() {
        boolean valid = mDuration > 0;
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(mContext.getString(R.string.meeting_share_info_validityperiod)).append(": ");

        String lastTime = getLastTime(mDuration);
        SpannableString span = new SpannableString(lastTime);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ActivityCompat.getColor(mContext, valid ? R.color.color_2286F0 : R.color.color_F01F00));
        span.setSpan(colorSpan, 0, span.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.append(span);

        mDurationView.setText(spannable);
    }

    /**
     * False when the context is not an Activity, when the Activity is destroyed, or when the
     * dialog is not showing. Link results arriving in those states are ignored.
     */
    public boolean isShow() {
        return mContext != null
                && mContext instanceof Activity
                && !((Activity) mContext).isDestroyed() && isShowing();
    }

    /**
     * Requests a new invite link for the line's account and caller number. A network error shows
     * the generic error; respCode 0 swaps the entity, restarts the countdown and redraws the QR
     * and its expiry label; any other code toasts its mapped message. The subject, time and
     * password fields set in the constructor are not refreshed.
     */
    private void getMCMAccountLink() {
        LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
        HttpManager.instance(mContext).getMCMAccountLink(lineObj.mAccount, false, lineObj.mCallerNumber, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String message) {
                ErrorCode.error(mContext, true);
            }

            @Override
            public void onRequestSuccess(Object obj, int respCode) {
                if (respCode == 0) {
                    if (isShow()) {
                        mEntity = (InviteLinkEntity) obj;
                        updateTimeView(mEntity.getResponse().getTime_remaining());
                        setQR(mEntity.getResponse().getQr_base());
                    }
                } else {
                    Toast.makeText(mContext, ErrorCode.getError(mContext, respCode), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Which views change depends on the panel in front. In QR mode it toggles the download button,
     * the expiry and expired-failure labels and the reload view; otherwise it switches between the
     * expired notice and the share/copy/QR control row.
     */
    private void switchExpired(boolean expire) {
        UCMLog.d(TAG, "switchExpired :" + (mQRShareLayout.getVisibility() == View.VISIBLE));
        if (mQRShareLayout.getVisibility() == View.VISIBLE) {
            mQRDownloadView.setVisibility(expire ? View.GONE : View.VISIBLE);
            mTvExpiredLayout.setVisibility(expire ? View.GONE : View.VISIBLE);
            mTvExpiredFailLayout.setVisibility(expire ? View.VISIBLE : View.GONE);
            mReloadView.setVisibility(expire ? View.VISIBLE : View.GONE);
        } else {
            mExpiredLayout.setVisibility(expire ? View.VISIBLE : View.GONE);
            mControlLayout.setVisibility(expire ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The time is shown as MM:SS, with hours added from 3600 seconds up. For example, 3725
     * gives 01:02:05, and 3600 exactly gives 01:00:00.
     */
    private String getLastTime(int duration) {
        // Integer division and modulo run left to right. For 3725, 3725 / 60 = 62 and 62 % 60 = 2
        // minutes, and 3725 % 60 = 5 seconds.
        int minutes = duration / 60 % 60;
        int second = duration % 60;
        String end;

        if (duration >= 3600) {
            end = InviteLinkPop.unitFormat(duration / 3600) + ":" + InviteLinkPop.unitFormat(minutes)
                    + ":" + InviteLinkPop.unitFormat(second);
        } else {
            end = InviteLinkPop.unitFormat(minutes)
                    + ":" + InviteLinkPop.unitFormat(second);
        }
        return end;
    }

    /**
     * Zero-pads only the values 0 to 9, so 7 gives "07". Values of 10 and above, and negative
     * values, are printed unchanged, so 12 gives "12" and -3 gives "-3".
     */
    public static String unitFormat(int i) {
        String retStr;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }
}
