/*
 * Shows a bottom dialog for one reminder on a saved chat message: the sender name, a preview of
 * the message and an avatar. The user can mark the reminder done, push it ten minutes later, or
 * open the saved-message list. The constructor wires the views and registers a chat listener, and
 * dismiss undoes that registration and the HelpDeskCache callback, so each closing path goes
 * through dismiss. setReminderItem must be called after construction to fill the views. Reminder
 * changes reported through the listener close the dialog when the reminder is cleared or moved
 * later.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import com.cynonex.bus.MessageBus;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.entity.AddMsgFavorite;
import com.cynonex.im.sdk.entity.BroadcastAssistantEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.wave.ucm.common.ActivityManage;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.editor.RichTextHelper;
import com.cynonex.wave.ucm.ui.chat.listener.OnHelpDeskIconCallback;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatSavedMessageActivity;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.HelpDeskCache;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpanned;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpannedFactory;
import com.cynonex.wave.ucm.view.dialog.BottomDialog;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class ChatReminderDialog extends BottomDialog implements OnHelpDeskIconCallback {
    private static final String TAG = "ChatReminderDialog";

    /**
     * Ten minutes in milliseconds (600,000), used only as the snooze offset; the success toast
     * passes its own literal 10, so changing this value alone leaves the toast text out of step.
     */
    public static final int TEN_MINUTES = 10 * 60 * 1000;

    TextView mReminderTitleTv;
    TextView mReminderContentTv;
    MsgFavoriteList.MsgFavoriteItem mReminderItem;
    AvatarView mAvatarView;

    /**
     * Receives reminder modifications from ChatManager while the dialog is registered, and lets
     * the dialog close itself if its reminder changed elsewhere.
     */
    AbstractChatMessageListenerImpl mChatMessageListener = new AbstractChatMessageListenerImpl() {
        @Override
        public void onMessageReminderModify(int account, AddMsgFavorite msgFavorite) {
            super.onMessageReminderModify(account, msgFavorite);
            checkReminderMessageTimeChanged(msgFavorite);
        }
    };

    /**
     * setContentView must run before findView, or every findViewById here returns null; the
     * listener registered last is only removed again in dismiss.
     */
    public ChatReminderDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_chat_message_reminder);
        setCanceledOnTouchOutside(true);
        findView();
        setViewClickListener();
        registerMessageListener();
    }

    private void findView() {
        mReminderTitleTv = findViewById(R.id.tv_reminder_title);
        mReminderContentTv = findViewById(R.id.tv_reminder_content);
        mAvatarView = findViewById(R.id.avatarView);
    }

    private void setViewClickListener() {
        // Closing this way leaves the reminder on the server untouched.
        findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_reminder_mark_done).setOnClickListener(v -> {
            dismiss();
            // A timestamp of 0 together with isMarkDone makes createRequest send status 0, which
            // clears the reminder.
            modifyMessageReminder(0, true);
        });
        findViewById(R.id.tv_reminder_later).setOnClickListener(v -> {
            dismiss();
            // Snoozing sends a time ten minutes from now, in seconds, and keeps the item's current
            // remind status.
            modifyMessageReminder(computeReminderTime(), false);
        });
        findViewById(R.id.btn_reminder_detail).setOnClickListener(v -> toReminderMessageList());
    }

    private void registerMessageListener() {
        ChatManager.newInstance().registerChatMessageListener(mChatMessageListener);
    }

    private void unregisterMessageListener() {
        ChatManager.newInstance().unregisterChatMessageListener(mChatMessageListener);
    }

    public void setReminderItem(MsgFavoriteList.MsgFavoriteItem reminderItem) {
        mReminderItem = reminderItem;
        // For broadcast assistant items the dialog registers as a HelpDeskCache callback before
        // asking for the icon, so the icon result can redraw the avatar; the callback is removed
        // in dismiss.
        if (ChatHelper.isChatBroadcastAssistantMessage(reminderItem)) {
            List<HistoryMsg.MessageItem> values = new ArrayList<>();
            values.add(reminderItem);
            HelpDeskCache.newCache().addCallback(this);
            HelpDeskCache.newCache().loadHelpDeskIcon(getContext(), values);
        }
        updateReminderView();
    }

    private void updateReminderView() {
        // Skips drawing until both the item and all three views exist, so content() and
        // userAvatar() can assume a non-null item.
        if (mReminderItem == null ||
                mReminderTitleTv == null ||
                mReminderContentTv == null ||
                mAvatarView == null) {
            return;
        }
        TextSpanned textSpanned = TextSpannedFactory.newFactory().newSpanned(1);
        textSpanned.getAtUserStyle().setReadLabel(false);
        textSpanned.getAtUserStyle().setClickable(false);
        textSpanned.getAtUserStyle().setHighlight(false);
        textSpanned.setFavMessage(true);
        mReminderTitleTv.setText(fromName());
        mReminderContentTv.setText(content());
        userAvatar();
    }

    private void userAvatar() {
        // 17: broadcast assistant message
        if (17 == mReminderItem.getMsgType()) {
            broadcastAvatar();
        } else {
            // The sender id is converted with safeLong and looked up in the cached IM accounts;
            // the placeholder image comes from the display name, and a photo URL is used only when
            // the contact is cached, otherwise an empty URL.
            long account = ContactHelper.safeLong(mReminderItem.getFrom());
            UCMContactAccount localAccount = ContactCache.newCache().getImAccounts().get(account);
            String displayName = mReminderItem.getName();
            Object[] avatarImageRes = ContactHelper.avatarImageRes(getContext(), displayName);
            AvatarView.Config config;
            if (localAccount != null) {
                String url = ContactHelper.avatarURL(getContext(), localAccount);
                config = new AvatarView.Config(avatarImageRes, url);
            } else {
                config = new AvatarView.Config(avatarImageRes, "");
            }
            mAvatarView.setTextAvatar(config);
        }
    }

    private void broadcastAvatar() {
        // Three cases fall back to the default broadcast assistant icon: no parsable broadcast
        // body, no plugin id, or a plugin whose help-desk icon is not loaded yet. Only a plugin
        // with a non-empty icon URL shows that URL over the default avatar background; each array
        // holds image, color, then text.
        BroadcastAssistantEntity assistantEntity = MessageBodyUtil.getBroadcast(mReminderItem);
        if (assistantEntity != null) {
            if (TextUtils.isEmpty(assistantEntity.getPluginId())) {
                mAvatarView.setTextAvatar(new AvatarView.Config(new Object[]{
                        R.mipmap.ic_chat_broadcast_assistant,
                        R.color.transparent,
                        ""
                }, ""));
            } else {
                String icon = mReminderItem.getHelpDeskPluginIcon();
                if (TextUtils.isEmpty(icon)) {
                    mAvatarView.setTextAvatar(new AvatarView.Config(new Object[]{
                            R.mipmap.ic_chat_broadcast_assistant,
                            R.color.transparent,
                            ""
                    }, ""));
                } else {
                    mAvatarView.setTextAvatar(new AvatarView.Config(new Object[]{
                            R.drawable.chat_user_avatar_default_background,
                            R.color.transparent,
                            ""
                    }, icon));
                }
            }
        } else {
            mAvatarView.setTextAvatar(new AvatarView.Config(new Object[]{
                    R.mipmap.ic_chat_broadcast_assistant,
                    R.color.transparent,
                    ""
            }, ""));
        }
    }

    /**
     * Starts from the name stored on the item and replaces it when a better source exists: the
     * broadcast entity's sender for type 17, or the cached contact's full name otherwise. For
     * example, a cached contact gives fullName, while an unknown sender keeps getName().
     */
    private String fromName() {
        if (mReminderItem == null) {
            return "";
        }
        String name = mReminderItem.getName();
        if (17 == mReminderItem.getMsgType()) {
            BroadcastAssistantEntity assistantEntity = MessageBodyUtil.getBroadcast(mReminderItem);
            if (assistantEntity != null) {
                name = assistantEntity.getFrom();
            }
        } else {
            UCMContactAccount localAccount = ContactCache.newCache().getImAccounts().get(mReminderItem.getFromToLong());
            if (localAccount != null) {
                name = ContactHelper.fullName(getContext(), localAccount);
            }
        }
        return name;
    }

    private CharSequence content() {
        CharSequence content = "";
        // The message type drives the preview; despite its name this variable holds the type,
        // which msgLabel also receives.
        int textResId = mReminderItem.getMsgType();
        switch (textResId) {
            case 1:
                // Plain text without a block body gets emoji and @-mention spans applied to the
                // raw body; with a block body the rich-text helper builds the preview and its
                // result is returned directly.
                if (TextUtils.isEmpty(mReminderItem.getBlockMsgBody())) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(mReminderItem.getMsgBody());
                    MessageHelper.matchEmoji(getContext(), builder, true);
                    MessageHelper.matchAtMessage(getContext(), 0, builder, TextSpannedFactory.newFactory().newTextAtStyle(-1));
                    content = builder;
                } else {
                    TextSpanned textSpanned = TextSpannedFactory.newFactory().newSpanned(-1);
                    return RichTextHelper.handleRichTextMessage(getContext(), 0, mReminderItem, true, textSpanned);
                }
                break;
            case 2:
            case 3:
            case 5:
            case 8:
                // Types 2, 3, 5 and 8 show a fixed label instead of their body.
                content = MessageHelper.msgLabel(getContext(), textResId, false);
                break;
            case 17:
                BroadcastAssistantEntity assistantEntity = MessageBodyUtil.getBroadcast(mReminderItem);
                if (assistantEntity != null) {
                    StringBuilder builder = new StringBuilder();
                    // Title and body are joined with no separator; a body that does not parse
                    // falls through to an empty preview, as do unlisted types.
                    builder.append(assistantEntity.getTitle()).append(assistantEntity.getBody());
                    return builder.toString();
                }
                break;
            default:
                break;
        }
        return content;
    }

    private long computeReminderTime() {
        // Converts to seconds after adding the offset: a current time of 1,700,000,000,000 ms plus
        // 600,000 gives 1,700,000,600,000 ms, sent as 1,700,000,600.
        long current = System.currentTimeMillis() + TEN_MINUTES;
        return current / 1000;
    }

    // 修改消息提醒
    private void modifyMessageReminder(long particularTS, boolean isMarkDone) {
        // The click handlers call this after dismiss, so only this guard stops a request for an
        // item that was never set.
        if (mReminderItem == null) {
            L.e(TAG, "modifyMessageReminder: mReminderItem is null");
            return;
        }

        // Account 0 is used throughout; the request entity is built lazily in onRequestCallback,
        // and IMRequest itself shows the error and failure toasts and handles a disconnected
        // socket.
        new IMRequest.Builder<AddMsgFavorite>()
                .with(getContext())
                .account(0)
                .action("modifyMsgFavoriteRemind")
                .handleSocketDisconnected(true)
                .showErrorToast(true)
                .showFailedToast(true)
                .response(AddMsgFavorite.class)
                .onRequestCallback(() -> createRequest(particularTS, isMarkDone))
                .onResponseCallback((isSuccess, response) -> handleModifyMsgReminderResponse(isSuccess, response, isMarkDone))
                .build()
                .send();
    }

    private IMRequestEntity createRequest(long particularTS, boolean isMarkDone) {
        long favoriteId = mReminderItem.getFavoriteId();
        // Marking done forces status 0; snoozing resends the status the item already had, so only
        // the time changes.
        int status = isMarkDone ? 0 : mReminderItem.getRemindStatus();
        return IMSDK.instance(getContext())
                .modifyMsgFavoriteRemind(0, favoriteId, particularTS, status);
    }

    /**
     * Success shows a toast matching the action; failures are only logged here, since IMRequest
     * already showed its toasts.
     */
    private void handleModifyMsgReminderResponse(boolean isSuccess, IMRequest.Response<AddMsgFavorite> response, boolean isMarkDone) {
        if (isSuccess) {
            String message;
            if (isMarkDone) {
                message = getContext().getString(R.string.chat_message_reminder_mark_done_success);
            } else {
                message = getContext().getString(R.string.chat_message_reminder_again_m_after, 10);
            }
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            if (response == null) {
                L.d(TAG, "handleModifyMsgReminderResponse: response is null");
                return;
            }
            L.d(TAG, "handleModifyMsgReminderResponse: response = %s", response);
        }
    }

    private void toReminderMessageList() {
        // If the saved-message list is already on top, the item is posted on MessageBus instead of
        // opening a second copy of that screen.
        if (ActivityManage.getTopActivity() instanceof ChatSavedMessageActivity) {
            // 列表界面已打开 通过MessageBus通知
            MessageBus.getDefault().post("view_message_reminder_list", mReminderItem);
        } else {
            // 未打开 则打开消息提醒列表界面
            Intent intent = new Intent(getContext(), ChatSavedMessageActivity.class);
            intent.putExtra("msgItem", mReminderItem);
            // setPackage limits the intent to this app; FLAG_ACTIVITY_NEW_TASK is required by
            // Android when the context is not an Activity.
            intent.setPackage(getContext().getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        // Every close path runs this cleanup, so the listener and the icon callback do not keep a
        // reference to a closed dialog.
        super.dismiss();
        unregisterMessageListener();
        HelpDeskCache.newCache().removeCallback(this);
    }

    @Override
    public void onHelpDeskIcon(HistoryMsg.MessageItem item, String iconUrl) {
        userAvatar();
    }

    private void checkReminderMessageTimeChanged(AddMsgFavorite msgFavorite) {
        // Finds the dialog's item among the modified ones with contains and indexOf, so matching
        // depends on MsgFavoriteItem's equals. The dialog closes when the new status is 0, when
        // the new time is later, or when the time is 0. For example, with a current remindTs of
        // 1,000, an update to 1,600 closes it, while 500 with a non-zero status leaves it open.
        List<MsgFavoriteList.MsgFavoriteItem> msgItems = msgFavorite.getMsg();
        if (msgItems.isEmpty()) {
            L.d(TAG, "checkReminderMessageTimeChanged: msgItems is empty");
            return;
        } else if (!msgItems.contains(mReminderItem)) {
            L.d(TAG, "checkReminderMessageTimeChanged: msgItems not contains mReminderItem");
            return;
        }
        // Any exception from the lookup or the getters is logged and leaves the dialog open.
        try {
            MsgFavoriteList.MsgFavoriteItem item = msgItems.get(msgItems.indexOf(mReminderItem));
            int status = item.getRemindStatus();
            long remindTs = item.getRemindTs();
            if (status == 0) {
                L.d(TAG, "checkReminderMessageTimeChanged: status is none");
                dismiss();
            } else if (remindTs > mReminderItem.getRemindTs()) {
                L.d(TAG, "checkReminderMessageTimeChanged: remind time update");
                dismiss();
            } else if (remindTs == 0) {
                L.d(TAG, "checkReminderMessageTimeChanged: remind time is 0");
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "checkReminderMessageTimeChanged: e = %s", e);
        }
    }
}
