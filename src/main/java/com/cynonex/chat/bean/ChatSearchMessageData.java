/*
 * Holds one row of chat search results: sender display name, formatted time, avatar config,
 * highlighted content, an ellipsize mode and the source message. Two static factories build rows.
 * create turns a file entry into a row whose content is the file name with the search text
 * highlighted. createList turns history messages into rows, keeping only message type 1 and
 * shaping every body through one line helper sized to the screen width. Both look the sender up in
 * the IM account cache and fall back to the entry's own name when the contact's full name is
 * empty; builder() copies a row back into a Builder for editing.
 */
package com.cynonex.chat.bean;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.TextView;

import com.cynonex.chat.ui.widget.AvatarView;
import com.cynonex.chat.util.ChatSearchMessageLineHelper;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.FileListEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.common.ChatTimeUtils;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatSearchMessageData {

    private String mUserName;
    private String mTime;
    private AvatarView.Config mConfig;
    private CharSequence mContent;
    /**
     * Neither factory sets this, so it stays null unless a caller sets it through the Builder or
     * the setter.
     */
    private TextUtils.TruncateAt mEllipsize;
    /**
     * Only rows from createList carry the message item; rows from create leave it null.
     */
    private HistoryMsg.MessageItem mMessageItem;

    /**
     * Copies every Builder field through the setters, so a Builder field left unset becomes null
     * here.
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

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public AvatarView.Config getConfig() {
        return mConfig;
    }

    public void setConfig(AvatarView.Config config) {
        mConfig = config;
    }

    public CharSequence getContent() {
        return mContent;
    }

    public void setContent(CharSequence content) {
        mContent = content;
    }

    public TextUtils.TruncateAt getEllipsize() {
        return mEllipsize;
    }

    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        mEllipsize = ellipsize;
    }

    public HistoryMsg.MessageItem getMessageItem() {
        return mMessageItem;
    }

    public void setMessageItem(HistoryMsg.MessageItem messageItem) {
        mMessageItem = messageItem;
    }

    public static ChatSearchMessageData create(Context context, FileListEntity.FileBean fileBean, String text) {
        Map<Long, UCMContactAccount> accounts = ContactCache.newCache().getImAccounts();
        // The account is null when the cache map has no entry for this user id, and that null is
        // handed on to ContactHelper.
        UCMContactAccount account = accounts.get(fileBean.getUserId());

        AvatarView.Config config = ContactHelper.avatarConfig(context, account);
        String fullName = ContactHelper.fullName(context, account);
        // Example: an empty full name with a bean user name of "guest" gives "guest"; a non-empty
        // full name always wins.
        String userName = TextUtils.isEmpty(fullName) ? fileBean.getUserName() : fullName;
        String time = ChatTimeUtils.formatMessageTime(context,fileBean.getCreateTime());

        // The row content is the file name with the search text highlighted, not a message body.
        SpannableString spannableString = ContactHelper
                .highlight(context,fileBean.getFileName(),text);

        // No message item or ellipsize is set, so both stay null in the returned row.
        return ChatSearchMessageData.newBuilder()
                .config(config)
                .userName(userName)
                .time(time)
                .content(spannableString)
                .build();

    }

    public static List<ChatSearchMessageData> createList(Context context, List<HistoryMsg.MessageItem> messages, TextView textView, String text) {
        Map<Long, UCMContactAccount> accounts = ContactCache.newCache().getImAccounts();
        // Width available for the content line: screen width minus 92dp; if 92dp converts to 276px
        // on a 1080px-wide screen, maxWidth is 804px.
        int maxWidth = ScreenUtils.getScreenWidth(context) -
                ScreenUtils.dp2px(context, 92.0F);
        // One helper, built from the text view, that width and the search text, shapes every body
        // in the loop.
        ChatSearchMessageLineHelper helper = new ChatSearchMessageLineHelper(textView, maxWidth, text);
        List<ChatSearchMessageData> list = new ArrayList<>();
        ChatSearchMessageData data;
        for (HistoryMsg.MessageItem item : messages) {
            // Items whose type is not 1 are skipped, so the result can be shorter than the input
            // or empty.
            if (item.getMsgType() != 1) continue;
            // The sender is looked up by getFromToLong; a missing entry gives a null account, as
            // in create.
            UCMContactAccount account = accounts.get(item.getFromToLong());
            AvatarView.Config config = ContactHelper.avatarConfig(context, account);
            String fullName = ContactHelper.fullName(context, account);
            String userName = TextUtils.isEmpty(fullName) ? item.getName() : fullName;
            String time = ChatTimeUtils.formatMessageTime(context, item.getTime());
            String content = item.getMsgBody();
            // The content is the helper's result for the raw body, and the item itself is kept so
            // the row can lead back to its message.
            data = ChatSearchMessageData.newBuilder()
                    .config(config)
                    .userName(userName)
                    .time(time)
                    .content(helper.getResult(content))
                    .messageItem(item)
                    .build();

            list.add(data);
        }

        return list;

    }


    /**
     * Copies all six fields into a new Builder, so callers can change some of them and build a
     * separate instance.
     */
    public Builder builder() {
        final ChatSearchMessageData.Builder builder = new ChatSearchMessageData.Builder();
        builder.mUserName = this.getUserName();
        builder.mTime = this.getTime();
        builder.mConfig = this.getConfig();
        builder.mContent = this.getContent();
        builder.mEllipsize = this.getEllipsize();
        builder.mMessageItem = this.getMessageItem();
        return builder;
    }

    /**
     * Every field starts null; build applies no checks, so it accepts any mix of values.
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
            this.mUserName = userName;
            return this;
        }

        public Builder time(String time) {
            this.mTime = time;
            return this;
        }

        public Builder config(AvatarView.Config config) {
            this.mConfig = config;
            return this;
        }

        public Builder content(CharSequence content) {
            this.mContent = content;
            return this;
        }

        public Builder ellipsize(TextUtils.TruncateAt truncateAt) {
            this.mEllipsize = truncateAt;
            return this;
        }

        public Builder messageItem(HistoryMsg.MessageItem messageItem) {
            this.mMessageItem = messageItem;
            return this;
        }

        public ChatSearchMessageData build() {
            return new ChatSearchMessageData(this);
        }
    }
}
