/*
 * Drives the reply preview bar of the chat screen. show fills the bar with the sender's name and a
 * summary of the chosen message, makes it visible and hides the attachment buttons; hide reverses
 * all of that, and the cancel button calls hide. Tapping the preview passes the stored message to
 * the registered listener. The flag set by setAccountUser is read inside show, so it must be set
 * beforehand to affect link, mention and image-URL handling. Once onDestroy has run, show does
 * nothing.
 */
package com.cynonex.chat.ui.component;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cynonex.chat.bean.ChatAtParameter;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.activity.ChatActivity;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.chat.util.L;
import com.cynonex.chat.util.MessageHelper;
import com.cynonex.im.sdk.entity.HistoryMsg.MessageItem;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Select incoming reply component
 */
public class ChatReplyComponent {

    public static final String TAG = ChatReplyComponent.class.getSimpleName();

    private ImageView messageImageView;
    private TextView messageTextView;
    private View mChatReplyView;
    private OnItemReplyMessageListener onItemReplyMessageListener;

    private MessageItem messageItem;
    private TextView textView;
    private boolean isAccountUser;
    private boolean isShow;
    private ChatActivity mChatActivity;
    private final int mAccount;

    private ImageButton btnFile, btnCamera, btnPicture, btnVoice;


    public ChatReplyComponent(ChatActivity activity, int account) {
        mChatActivity = activity;
        mAccount = account;
        findView(activity);
    }

    private void findView(ChatActivity activity) {
        mChatReplyView = activity.findViewById(R.id.layout_reply);
        messageImageView = activity.findViewById(R.id.iv_reply_image);
        messageTextView = activity.findViewById(R.id.tv_replay_name);
        btnPicture = activity.findViewById(R.id.btn_picture);
        btnCamera = activity.findViewById(R.id.btn_camera);
        btnFile = activity.findViewById(R.id.btn_file);
        btnVoice = activity.findViewById(R.id.btn_voice);
        // This TextView is created only to be passed to MessageHelper.matchURL and is never added
        // to the layout.
        textView = new TextView(mChatActivity);
        // Reports the message last passed to show, which is null before the first show. Nothing is
        // called if no listener is set.
        activity.findViewById(R.id.layout_reply_content).setOnClickListener(v -> {
            L.i(TAG, "onClick ");
            if (onItemReplyMessageListener != null){
                onItemReplyMessageListener.onItemReply(messageItem);
            }
        });
        activity.findViewById(R.id.btn_reply_cancel).setOnClickListener(v -> hide());
    }

    /**
     * Display reply component
     */
    public void show(MessageItem message){
        // After onDestroy the activity is null, so show returns before touching any state or view.
        if (mChatActivity == null) {
            return;
        }
        messageItem = message;
        // Types other than 1, 2, 3 and 8 match no branch: the bar is still shown, but with empty
        // text and no image.
        int type = message.getMsgType();
        // 1 = text, 2 = file, 3 = image, 8 = voice
        boolean isShowImage = type == 3;
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        // The name resolved from the sender id takes priority; the message's own name is used only
        // when that lookup returns empty.
        String name = ChatHelper.chatUsername(mChatActivity, message.getFromToLong());
        if (TextUtils.isEmpty(name)) {
            name = message.getName();
        }
        if (type == 1){
            SpannableStringBuilder spannableString2 = new SpannableStringBuilder(message.getMsgBody());
            MessageHelper.matchURL(mChatActivity, spannableString2, textView, isAccountUser, null);
            MessageHelper.matchEmoji(mChatActivity, spannableString2, true);
            MessageHelper.matchAtMessage(mChatActivity, spannableString2, new ChatAtParameter.Builder()
                    .isAccountUser(isAccountUser)
                    .account(mAccount)
                    .build());
            MessageHelper.matchPhoneNumbers(mChatActivity,spannableString2,isAccountUser, null);

            // A gray color span is added over the same range as each foreground color span the
            // matchers left behind; the original spans remain in place.
            ForegroundColorSpan[] urlSpans = spannableString2.getSpans(0, spannableString2.length(), ForegroundColorSpan.class);
            for(ForegroundColorSpan span : urlSpans) {
                int start = spannableString2.getSpanStart(span);
                int end = spannableString2.getSpanEnd(span);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ActivityCompat.getColor(mChatActivity, com.cynonex.ucm.R.color.color_7C828A));
                spannableString2.setSpan(colorSpan,start,end,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            spannable.append(name).append(":\n");
            spannable.append(spannableString2);

        } else if (type == 8) {
            spannable.append(name).append(":\n");
            spannable.append(mChatActivity.getString(R.string.chat_message_type_voice));
        } else if (type == 2) {
            // A file preview shows the file label followed by the body's JSON fileName. For
            // example, a body of {"fileName":"a.pdf"} appends a.pdf after the label.
            String messageDesc = fileName(message.getMsgBody());
            spannable.append(name).append(":\n");
            spannable.append(mChatActivity.getString(R.string.chat_message_type_file)).append(messageDesc);
        } else if (type == 3) {
            String imageUrl = message.getFilePath();

            // A local path is used only if it names an existing regular file. Otherwise ChatHelper
            // supplies a small-image URL, with argument 0 for the account user and 1 otherwise.
            if (TextUtils.isEmpty(imageUrl) || !new File(imageUrl).isFile()) {
                imageUrl = null;
            }
            if (imageUrl == null) {
                imageUrl = ChatHelper.getSmallImgUrl(mChatActivity, message, isAccountUser ? 0 : 1);
            }
            // isShowImage is recomputed here. With no usable URL the image view is hidden and the
            // text falls back to the name, a line break, the photo label and the body's fileName.
            isShowImage = !TextUtils.isEmpty(imageUrl);
            String userName = name + ":";
            spannable.append(userName);
            if (isShowImage) {
                Glide.with(mChatActivity)
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(com.cynonex.ucm.R.drawable.chat_imag_loading_background_shape)
                        .error(R.mipmap.image_load_failure_icon)
                        .apply(new RequestOptions().optionalTransform(new RoundedCorners(mChatActivity.getResources().getDimensionPixelSize(R.dimen.margin_4))))
                        .into(messageImageView);
            } else {
                String messageDesc = fileName(message.getMsgBody());
                spannable.append("\n");
                spannable.append(mChatActivity.getString(R.string.chat_message_type_photo));
                spannable.append(messageDesc);
            }

        }
        // For every type except 3, isShowImage keeps its initial false, so the image view is
        // hidden.
        messageImageView.setVisibility(isShowImage ? View.VISIBLE : View.GONE);
        messageTextView.setText(spannable);
        mChatReplyView.setVisibility(View.VISIBLE);
        isShow = true;
        // While a preview is shown, the attachment buttons are INVISIBLE and keep their space;
        // hide makes them visible again.
        changeButton(false);
    }

    /**
     * Hide quote component
     */
    public void hide(){
        mChatReplyView.setVisibility(View.GONE);
        isShow = false;
        changeButton(true);
    }

    /**
     * Is it the logged-in user ID
     */
    public void setAccountUser(boolean accountUser) {
        isAccountUser = accountUser;
    }

    /**
     * Trims the body and reads its fileName key. An empty body returns an empty string, malformed
     * JSON prints the stack trace and returns an empty string, and a missing key gets optString's
     * empty default.
     */
    private String fileName(String body) {
        String msgBody = body.trim();
        if (TextUtils.isEmpty(msgBody)) {
            return "";
        }
        String fileName = "";
        try {
            JSONObject jsonObject = new JSONObject(msgBody);
            fileName = jsonObject.optString("fileName");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fileName;
    }

    /**
     * Only the activity reference is cleared. hide and changeButton do not use it, so they still
     * work afterwards.
     */
    public void onDestroy(){
        mChatActivity = null;
    }

    public interface OnItemReplyMessageListener{
        void onItemReply(MessageItem item);
    }

    /**
     * true makes all four attachment buttons visible; false makes them INVISIBLE.
     */
    public void changeButton(boolean isChange){
        btnFile.setVisibility(isChange ? View.VISIBLE : View.INVISIBLE);
        btnCamera.setVisibility(isChange ? View.VISIBLE : View.INVISIBLE);
        btnPicture.setVisibility(isChange ? View.VISIBLE : View.INVISIBLE);
        btnVoice.setVisibility(!isChange ? View.INVISIBLE : View.VISIBLE);
    }

    public boolean isShow() {
        return isShow;
    }

    public void setOnItemReplyMessageListener(OnItemReplyMessageListener listener){
        this.onItemReplyMessageListener = listener;
    }
}
