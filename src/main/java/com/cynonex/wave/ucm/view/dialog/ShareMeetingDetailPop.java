/*
 * Bottom dialog that shows a meeting's details from a ShareDetailEntity and offers share, copy, a
 * QR page and saving the full QR image. The constructor binds every view and fills it from the
 * entity. When isOfficeMeeting is set, it reuses the room and password views for the office name
 * and address. getInviteContent builds the plain-text invite that both share and copy use. QR
 * images arrive as Base64 text: qrBase is decoded into mBitmap for display, while qrFull is
 * decoded and saved on a worker thread, and the result returns through mHandler as a toast.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.manager.LinkMovementClickMethod;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;
import com.garnelio.common.ThreadManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareMeetingDetailPop extends BottomDialog {

    private static final String TAG = "ShareMeetingDetailPop";
    private TextView mSubjectView;

    private TextView mMeetingRoomView;

    private TextView mPasswordView;
    private View mShareLayout;
    private View mCopyLayout;
    private View mQRLayout;
    private View mInfoLayout;
    private View mQRShareLayout;

    private ShareDetailEntity mEntity;
    private TextView mMeetingTimeView;
    private TextView mHostView;
    private TextView mQRTimeView;
    private TextView mAgendaView;
    private View mAgendaLayout;

    private ImageView mQRImageView;
    /**
     * Bitmap currently shown in the QR view. It is recycled before a new one is decoded and again
     * on dismiss.
     */
    private Bitmap mBitmap = null;
    private TextView mQRSubject;
    private View mQRDownloadView;
    /**
     * Constructor context, used for strings, toasts, clipboard and sharing. The agenda dialog
     * opens only when it is an Activity.
     */
    private Context mContext;

    /**
     * Message code for the save result; msg.obj carries the Boolean returned by Common.saveBitmap.
     */
    private static final int MSG_SAVE_IMAGE = 0;

    /**
     * Bound to the main looper, so the toast after a background save runs on the UI thread. The
     * save check runs after the default dispatch of each message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == MSG_SAVE_IMAGE) {
                // The unboxing cast holds because downLoadQR is the only sender of this code, and
                // it always passes a Boolean.
                boolean result = (boolean) msg.obj;
                Toast.makeText(mContext, result ? R.string.download_image_success :
                        R.string.save_fail, Toast.LENGTH_LONG, true).show();
            }
        }
    };

    public ShareMeetingDetailPop(Context context, ShareDetailEntity entity) {
        super(context);
        this.mEntity = entity;
        mContext = context;
        setContentView(R.layout.ucm_meeting_detail_share);
        mSubjectView = findViewById(R.id.invite_link_subject);
        mMeetingRoomView = findViewById(R.id.invite_link_tv_room);
        mPasswordView = findViewById(R.id.invite_link_tv_password);
        mShareLayout = findViewById(R.id.invite_link_layout_share);
        mCopyLayout = findViewById(R.id.invite_link_layout_copy);
        mQRLayout = findViewById(R.id.invite_link_layout_qr);

        mInfoLayout = findViewById(R.id.layout_invite_info);
        mQRShareLayout = findViewById(R.id.layout_invite_qr);

        mMeetingTimeView = findViewById(R.id.invite_link_time);
        mHostView = findViewById(R.id.invite_link_tv_host);
        mQRTimeView = findViewById(R.id.invite_link_tv_qr_time);
        mAgendaView = findViewById(R.id.invite_link_tv_agenda);
        mAgendaLayout = findViewById(R.id.layout_meeting_agenda);

        mQRImageView = findViewById(R.id.invite_qr);
        mQRSubject = findViewById(R.id.invite_link_qr_tv_subject);
        mQRDownloadView = findViewById(R.id.invite_qr_layout_download);
        // Without a full QR image the download button is hidden. INVISIBLE rather than GONE keeps
        // its space in the layout.
        mQRDownloadView.setVisibility(TextUtils.isEmpty(entity.qrFull) ? View.INVISIBLE : View.VISIBLE);
        mSubjectView.setText(entity.subject);
        mQRSubject.setText(entity.subject);
        mMeetingRoomView.setText(entity.room);
        // Shows start-end (zone); for start 10:00, end 11:00 and zone UTC this reads "10:00-11:00
        // (UTC)". The QR page reuses the same string.
        mMeetingTimeView.setText(entity.startTime + "-" + entity.endTime + " (" + entity.timeZone + ")");
        // Sets the full agenda text now and registers a one-time check that shortens it after the
        // first layout.
        expandableAgendaText(entity);
        mHostView.setText(entity.hostExtension);
        mQRTimeView.setText(entity.startTime + "-" + entity.endTime + " (" + entity.timeZone + ")");
        // A null or empty password shows the localized "none" string instead.
        mPasswordView.setText(TextUtils.isEmpty(entity.password) ? mContext.getString(R.string.none) : entity.password);
        View.OnClickListener cancelClick = view -> dismiss();
        View mCancelBtn = findViewById(R.id.invite_link_bt_cancel);

        mQRDownloadView.setOnClickListener(v -> downLoadQR(mEntity.qrFull));
        mCancelBtn.setOnClickListener(cancelClick);
        // Share and copy both rebuild the invite text from the entity at tap time.
        mShareLayout.setOnClickListener(v -> Common.share(mContext, "", getInviteContent(), ""));
        mCopyLayout.setOnClickListener(v -> {
            String content = getInviteContent();
            Common.copyText(mContext, content);
            Toast.makeText(mContext, R.string.copy_success, Toast.LENGTH_LONG, true).show();
        });
        UCMLog.d(TAG, "mEntity.qrBase :" + mEntity.qrBase);
        // The QR entry appears only when a Base64 QR image is present.
        mQRLayout.setVisibility(TextUtils.isEmpty(mEntity.qrBase) ? View.GONE : View.VISIBLE);
        // Each tap decodes qrBase again and swaps the info page for the QR page. Nothing in this
        // class swaps back.
        mQRLayout.setOnClickListener(v -> {
            setQR(mEntity.qrBase);
            mInfoLayout.setVisibility(View.GONE);
            mQRShareLayout.setVisibility(View.VISIBLE);
        });

        // Office meetings show conf_name in the room view and the address in the password view,
        // each with its own leading icon. The QR entry is hidden here whatever qrBase holds.
        if (entity.isOfficeMeeting) {
            mQRLayout.setVisibility(View.GONE);
            mMeetingRoomView.setText(entity.conf_name);
            Drawable roomDrawable = ActivityCompat.getDrawable(mContext, R.mipmap.ic_meeting_office_detail_share);
            if (roomDrawable != null) {
                // setCompoundDrawablesRelative draws nothing for a drawable without bounds, so the
                // intrinsic size is set first.
                roomDrawable.setBounds(0, 0, roomDrawable.getIntrinsicWidth(), roomDrawable.getIntrinsicHeight());
            }
            mMeetingRoomView.setCompoundDrawablesRelative(roomDrawable, null, null, null);
            mPasswordView.setText(entity.address);
            // With no address the row is hidden, so its icon is only set when there is text to
            // show.
            mPasswordView.setVisibility(!TextUtils.isEmpty(entity.address) ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(entity.address)) {
                Drawable passwordDrawable = ActivityCompat.getDrawable(mContext, R.mipmap.ic_meeting_office_detail_share_location);
                if (passwordDrawable != null) {
                    passwordDrawable.setBounds(0, 0, passwordDrawable.getIntrinsicWidth(), passwordDrawable.getIntrinsicHeight());
                }
                mPasswordView.setCompoundDrawablesRelative(passwordDrawable, null, null, null);
            }
        }
    }

    /**
     * Builds the invite in a fixed order: an invite line with the host, then subject, then start
     * time with zone. Office meetings then add room name, an optional address and the agenda.
     * Other meetings add dial text, room, password, agenda, a blank line and the available links,
     * then the expiry unless state is "not_begin".
     */
    private String getInviteContent() {
        StringBuilder str = new StringBuilder();
        if (mEntity.isOfficeMeeting) {
            String invite = String.format(mContext.getString(R.string.invite_sb_invite_office), mEntity.host) + "\n";
            str.append(invite);
        } else {
            String invite = String.format(mContext.getString(R.string.invite_sb_invite), mEntity.host) + "\n";
            str.append(invite);
        }

        String title = mContext.getString(R.string.invite_subject) + mEntity.subject + "\n";
        str.append(title);
        // Only the start time goes into the invite, followed by a blank line.
        String time = mContext.getString(R.string.invite_time) + mEntity.startTime + "(" + mEntity.timeZone + ")\n\n";
        str.append(time);

        if (mEntity.isOfficeMeeting) {
            str.append(mContext.getString(R.string.invite_room)).append(mEntity.conf_name);
            if (!TextUtils.isEmpty(mEntity.address)) {
                str.append("\n");
                str.append(mContext.getString(R.string.meeting_room_address)).append(":").append(mEntity.address);
            }
        } else {
            String dial = mContext.getString(R.string.invite_dial) + "\n";
            str.append(dial);
            String room = mContext.getString(R.string.invite_room) + mEntity.room + "\n";
            str.append(room);

            String pass = mContext.getString(R.string.invite_password) + (TextUtils.isEmpty(mEntity.password) ?
                    mContext.getString(R.string.none) : mEntity.password) + "\n";
            str.append(pass);
            if (!TextUtils.isEmpty(mEntity.description)) {
                str.append(mContext.getString(R.string.invite_meeting_agenda));
                str.append(mEntity.description);
                str.append("\n");
            }

            str.append("\n");

            String mMeetingUrl = mContext.getString(R.string.invite_link_title) + "\n";
            str.append(mMeetingUrl);
            String host = mEntity.lanLink;
            String lan1Link = mEntity.lan1Link;
            String lan2Link = mEntity.lan2Link;
            if (!TextUtils.isEmpty(host)) {
                str.append(mContext.getString(R.string.invite_lan_link)).append(host).append("\n");
            }
            // When both lan1Link and lan2Link are set, each gets its own lan1/lan2 label. If only
            // one is set, it uses the generic LAN label, like lanLink. For example, lan1 set and
            // lan2 empty yields a single LAN-link line for lan1.
            if (!TextUtils.isEmpty(lan1Link) && !TextUtils.isEmpty(lan2Link)) {
                str.append(mContext.getString(R.string.lan1)).append(lan1Link).append("\n");
                str.append(mContext.getString(R.string.lan2)).append(lan2Link).append("\n");
            } else {
                if (!TextUtils.isEmpty(lan1Link)) {
                    str.append(mContext.getString(R.string.invite_lan_link)).append(lan1Link).append("\n");
                }
                if (!TextUtils.isEmpty(lan2Link)) {
                    str.append(mContext.getString(R.string.invite_lan_link)).append(lan2Link).append("\n");
                }
            }

            if (!TextUtils.isEmpty(mEntity.publicLink)) {
                str.append(mContext.getString(R.string.invite_public_link)).append(mEntity.publicLink).append("\n");
            }
        }

        if (mEntity.isOfficeMeeting) {
            if (!TextUtils.isEmpty(mEntity.description)) {
                str.append(mContext.getString(R.string.invite_meeting_agenda));
                str.append(mEntity.description);
                str.append("\n");
                str.append("\n");
            }
        } else {
            // The expiry is formatted as "time(zone)" into invite_expired_data with no trailing
            // newline, so it ends the text.
            if (!TextUtils.isEmpty(mEntity.expiredTime) && !"not_begin".equals(mEntity.state)) {
                String expiredTime = mEntity.expiredTime + "(" + mEntity.timeZone + ")";
                str.append(String.format(mContext.getString(R.string.invite_expired_data), expiredTime));
            }
        }
        UCMLog.d(TAG, str.toString());
        return str.toString();
    }

    /**
     * Recycles the previous QR bitmap, then decodes the Base64 text into a new bitmap kept in
     * mBitmap so dismiss can free it. Base64.decode throws IllegalArgumentException on malformed
     * input. decodeByteArray returns null when the bytes are not an image.
     */
    private void setQR(String string) {
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        if (TextUtils.isEmpty(string)) {
            UCMLog.d(TAG, "setQR string is null!");
            return;
        }
        byte[] imgData = Base64.decode(string, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
        mBitmap = bitmap;
        mQRImageView.setImageBitmap(bitmap);
    }

    /**
     * Decodes qrFull on the calling thread, then saves it on a ThreadManager worker. The file name
     * is a 14-digit yyyyMMddHHmmss timestamp plus ".jpg", so two saves within the same second get
     * the same name. This bitmap is separate from mBitmap and is recycled by the worker after
     * saving.
     */
    private void downLoadQR(String string) {
        if (TextUtils.isEmpty(string)) {
            UCMLog.d(TAG, "downLoadQR string is null!");
            return;
        }
        byte[] imgData = Base64.decode(string, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
        ThreadManager.execute(() -> {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String str = formatter.format(curDate);
            boolean result = Common.saveBitmap(mContext, bitmap, str + ".jpg");
            // Hands the Boolean result to the main-thread handler, which picks the success or
            // failure toast.
            mHandler.obtainMessage(MSG_SAVE_IMAGE, result).sendToTarget();
            bitmap.recycle();
        });
    }

    /**
     * Frees the displayed QR bitmap before closing. A bitmap being saved by downLoadQR is not
     * touched here.
     */
    @Override
    public void dismiss() {
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        super.dismiss();
    }

    /**
     * Data holder the caller fills before building the dialog. The constructor and
     * getInviteContent read its fields directly. Fields checked with TextUtils.isEmpty treat null
     * and empty alike.
     */
    public static class ShareDetailEntity {
        public String subject;
        public String room;
        public String password;
        public String host;

        public String hostExtension;
        public String timeZone;
        public String startTime;
        public String endTime;
        public String expiredTime;
        public String description;

        public String publicLink;
        public String lanLink;

        public String lan1Link;
        public String lan2Link;

        public String qrBase;
        public String qrFull;

        public boolean isOfficeMeeting;
        public String conf_name;
        public String member_capacity;

        public CharSequence address;
        public CharSequence facilities;

        public String state;    //会议状态，预约未开始的则不显示过期时间
    }

    /**
     * Sets the full description at once. On the first pre-draw after layout, it checks whether the
     * last line was ellipsized. If it was, it rewrites the text as a prefix, "..." and a blue ">>"
     * link that opens the whole agenda. The listener removes itself first, so the check runs once.
     */
    private void expandableAgendaText(ShareDetailEntity entity) {

        mAgendaView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mAgendaView.getViewTreeObserver().removeOnPreDrawListener(this);
                int lineCount = mAgendaView.getLineCount();
                Layout layout = mAgendaView.getLayout();
                L.i(TAG, "line count: %d", lineCount);
                if (layout != null) {
                    // getEllipsisCount returns how many characters the last line hides; 0 means
                    // all the text fit. For a 100-character description with 30 hidden, the text
                    // becomes the first 65 characters, then "..." and ">>".
                    int end = layout.getEllipsisCount(lineCount - 1);
                    int orgStringCount = entity.description.length();
                    L.d(TAG, "end: %d, string count: %d", end, orgStringCount);
                    L.d(TAG, "sub string: %s", entity.description.substring(0,orgStringCount - end));

                    if (end > 0) {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        // Five characters beyond the hidden ones are cut, the same count as "..."
                        // plus ">>" appended after them.
                        builder.append(entity.description.substring(0,orgStringCount - end - 5));
                        builder.append("...");
                        SpannableString span = new SpannableString(">>");
                        span.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext,
                                R.color.color_2286F0)), 0, span.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The click span makes ">>" open the agenda. updateDrawState keeps it
                        // blue, with no underline or shadow.
                        span.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                L.d(TAG, " ******************** ");
                                showAgenda(entity.description);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(ActivityCompat.getColor(mContext,
                                        R.color.color_2286F0));
                                ds.clearShadowLayer();
                            }
                        }, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(span);
                        mAgendaView.setText(builder);
                        // ClickableSpan taps are only delivered once the TextView has a link-style
                        // movement method.
                        mAgendaView.setMovementMethod(LinkMovementClickMethod.getInstance());
                    }
                }

                // Returning true lets the current frame draw; the rewritten text is laid out on
                // the next pass.
                return true;
            }
        });

        // An empty agenda hides the whole section. The text is set after the listener is
        // registered and is measured before the first draw.
        mAgendaLayout.setVisibility(TextUtils.isEmpty(entity.description) ? View.GONE : View.VISIBLE);
        mAgendaView.setText(entity.description);
    }

    /**
     * Opens the agenda dialog through the Activity's framework FragmentManager. When the context
     * is not an Activity, the tap does nothing.
     */
    private void showAgenda(String description) {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            MeetingAgendaDialog.newInstance(description).show(activity.getFragmentManager(), "ShareMeetingDetailPop");
        }
    }
}
