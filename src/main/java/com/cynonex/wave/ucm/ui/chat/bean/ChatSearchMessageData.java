/*
 * Holds one row of a chat search result: the sender's name, a formatted time, avatar settings, the
 * content to show, an ellipsize mode and, for message rows, the message item the row came from.
 * There are two static factories. `create` builds a row from a shared file entry and highlights
 * the keyword in the file name. `createList` turns history messages into rows, keeps only type 1,
 * and shapes each body with a line helper sized from the screen width. Both look up the sender in
 * the IM account map from `ContactCache.newCache()` and fall back to the name carried by the file
 * or message when the full name is empty.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.TextView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.FileListEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.common.ChatTimeUtils;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.ChatSearchMessageLineHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatSearchMessageData {
    private String mUserName;
    private String mTime;
    private AvatarView.Config mConfig;
    private CharSequence mContent;
    private TextUtils.TruncateAt mEllipsize;
    /**
     * Only `createList` fills this. Rows from `create` leave it null, and `mEllipsize` is set by
     * neither factory, so it stays null unless a builder or setter supplies it.
     */
    private HistoryMsg.MessageItem mMessageItem;

    /**
     * Copies every builder field through the setters, so an unset builder field becomes null here.
     */
    private ChatSearchMessageData(Builder builder) {
        setUserName(builder.mUserName);
        setTime(builder.mTime);
        setConfig(builder.mConfig);
        setContent(builder.mContent);
        setEllipsize(builder.mEllipsize);
        setMessageItem(builder.mMessageItem);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String mTime) {
        this.mTime = mTime;
    }

    public AvatarView.Config getConfig() {
        return mConfig;
    }

    public void setConfig(AvatarView.Config mConfig) {
        this.mConfig = mConfig;
    }

    public CharSequence getContent() {
        return mContent;
    }

    public void setContent(CharSequence mContent) {
        this.mContent = mContent;
    }

    public TextUtils.TruncateAt getEllipsize() {
        return mEllipsize;
    }

    public void setEllipsize(TextUtils.TruncateAt mEllipsize) {
        this.mEllipsize = mEllipsize;
    }

    public HistoryMsg.MessageItem getMessageItem() {
        return mMessageItem;
    }

    public void setMessageItem(HistoryMsg.MessageItem messageItem) {
        mMessageItem = messageItem;
    }

    /**
     * Looks up the file's user id in the raw account map and casts the value to
     * `UCMContactAccount`, so a value of another type would throw `ClassCastException`. When no
     * entry matches, a null account is passed on to `avatarConfig` and `fullName`. The content is
     * the file name with the keyword highlighted, not the message body.
     */
    public static ChatSearchMessageData create(Context context, FileListEntity.FileBean file, String keyword) {
        ContactCache cache = ContactCache.newCache();
        Map imAccounts = cache.getImAccounts();

        UCMContactAccount account = (UCMContactAccount) imAccounts.get(file.getUserId());

        AvatarView.Config config = ContactHelper.avatarConfig(context, account);
        String username = ContactHelper.fullName(context, account);
        // An empty or null contact name falls back to the user name stored on the file entry.
        if (TextUtils.isEmpty(username)) {
            username = file.getUserName();
        }
        String time = ChatTimeUtils.formatMessageTime(context, file.getCreateTime());
        SpannableString highlight = ContactHelper.highlight(context, file.getFileName(), keyword);

        // No message item or ellipsize is given here, so both stay null on file rows.
        return newBuilder().config(config).userName(username).time(time).content(highlight).build();
    }

    /**
     * A null `messages` list throws `NullPointerException` in the for-each loop. An empty list, or
     * one with no type 1 messages, yields an empty result.
     */
    public static List<ChatSearchMessageData> createList(Context context, List<HistoryMsg.MessageItem> messages, TextView textView, String keyword) {
        ContactCache cache = ContactCache.newCache();
        Map imAccounts = cache.getImAccounts();

        // The text width is the screen width minus 92 dp in pixels. If `dp2px` gives 276 px for 92
        // dp, a 1080 px wide screen leaves 804 px.
        int w = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 92.0F);
        // One helper is built before the loop and reused, so every row is cut against the same
        // width, text view and keyword.
        ChatSearchMessageLineHelper helper = new ChatSearchMessageLineHelper(textView, w, keyword);

        List<ChatSearchMessageData> result = new ArrayList<>();
        for (HistoryMsg.MessageItem msg : messages) {

            // only messages of type 1 are listed
            if (msg.getMsgType() != 1) {
                continue;
            }

            // The sender id is boxed to a `Long` for the map lookup, so it matches only entries
            // whose keys equal that `Long`.
            long fromTo = msg.getFromToLong();
            UCMContactAccount account = (UCMContactAccount) imAccounts.get(fromTo);

            AvatarView.Config config = ContactHelper.avatarConfig(context, account);
            String username = ContactHelper.fullName(context, account);
            if (TextUtils.isEmpty(username)) {
                // When the contact has no full name, the name carried by the message is shown
                // instead.
                username = msg.getName();
            }
            String time = ChatTimeUtils.formatMessageTime(context, msg.getTime());

            String body = msg.getMsgBody();
            // The body goes through the line helper rather than the plain highlight used for file
            // rows.
            CharSequence content = helper.getResult(body);

            // The original message is kept on the row so the caller can get back from a selected
            // row to that message.
            ChatSearchMessageData messageData = newBuilder()
                    .config(config)
                    .userName(username)
                    .time(time)
                    .content(content)
                    .messageItem(msg)
                    .build();

            result.add(messageData);
        }

        return result;
    }

    /**
     * Copies all six fields into a new builder. Config, content and message item are copied as
     * references, so the same objects are shared with this row.
     */
    public Builder builder() {
        Builder builder = new Builder();

        builder.mUserName = getUserName();
        builder.mTime = getTime();
        builder.mConfig = getConfig();
        builder.mContent = getContent();
        builder.mEllipsize = getEllipsize();
        builder.mMessageItem = getMessageItem();

        return builder;
    }

    /**
     * The private constructor means builders come only from `newBuilder()` or `builder()`. Fields
     * never set stay null.
     */
    public static final class Builder {
        private String mUserName;
        private String mTime;
        private AvatarView.Config mConfig;
        private CharSequence mContent;
        private TextUtils.TruncateAt mEllipsize;
        private HistoryMsg.MessageItem mMessageItem;

        private Builder() {
        }

        public Builder userName(String userName) {
            mUserName = userName;
            return this;
        }

        public Builder time(String time) {
            mTime = time;
            return this;
        }

        public Builder config(AvatarView.Config config) {
            mConfig = config;
            return this;
        }

        public Builder content(CharSequence content) {
            mContent = content;
            return this;
        }

        public Builder ellipsize(TextUtils.TruncateAt ellipsize) {
            mEllipsize = ellipsize;
            return this;
        }

        public Builder messageItem(HistoryMsg.MessageItem messageItem) {
            mMessageItem = messageItem;
            return this;
        }

        /**
         * Each call creates a new row from the values the builder holds at that moment, so one
         * builder can produce several rows.
         */
        public ChatSearchMessageData build() {
            return new ChatSearchMessageData(this);
        }
    }
}
