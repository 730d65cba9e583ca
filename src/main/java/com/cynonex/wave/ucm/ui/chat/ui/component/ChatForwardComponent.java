/*
 * Drives the multi-select forward bar of a chat screen. It binds three action views from the
 * hosting ChatActivity. Each tap pulls the current selection from a ForwardMultiMessageCallback,
 * filters it by message type, and then shows a toast, shows a confirmation dialog, or passes the
 * remaining messages to ChatForwardActivity. forward(MessageItem) must run before any forward
 * action, because the launch reads the session id from the message it stores. The favorite action
 * sends the whole selection to MessageFavoriteTask, and checkEnableForward and resetForwardEnabled
 * switch how enabled the bar looks.
 */
package com.cynonex.wave.ucm.ui.chat.ui.component;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.chat.task.MessageFavoriteTask;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatForwardActivity;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class ChatForwardComponent implements View.OnClickListener {

    public static final String TAG = "ChatForwardComponent";

    ChatActivity mChatActivity;
    View mForwardBoard;
    TextView mForwardOneByOne;
    TextView mForwardMerge;
    TextView mFrowardFav;
    DefaultDialog mDialog;

    /**
     * Supplies the selected messages; while it is null, every button action returns without doing
     * anything.
     */
    ForwardMultiMessageCallback mCallback;
    /**
     * Set by forward(MessageItem); its session id becomes the source session passed to
     * ChatForwardActivity.
     */
    HistoryMsg.MessageItem mForwardMessage;

    MessageFavoriteTask.OnMessageFavoriteCallback mFavCallback;

    public ChatForwardComponent(ChatActivity activity) {
        this.mChatActivity = activity;
        this.mForwardBoard = this.mChatActivity.findViewById(R.id.layout_forward);
        this.mForwardOneByOne = this.mChatActivity.findViewById(R.id.tv_forward_one_by_one);
        this.mForwardMerge = this.mChatActivity.findViewById(R.id.tv_forward_merge);
        this.mFrowardFav = this.mChatActivity.findViewById(R.id.tv_forward_fav);

        this.mForwardOneByOne.setOnClickListener(this);
        this.mForwardMerge.setOnClickListener(this);
        this.mFrowardFav.setOnClickListener(this);

        // The favorite entry is shown only when ChatHelper.isFP13(activity, 0) is true; otherwise
        // it is GONE and takes no space in the bar.
        this.mFrowardFav.setVisibility(ChatHelper.isFP13(activity, 0) ? View.VISIBLE : View.GONE);
    }

    public void addForwardMultiMessageCallback(ForwardMultiMessageCallback callback) {
        this.mCallback = callback;
    }

    public void addOnMessageFavoriteCallback(MessageFavoriteTask.OnMessageFavoriteCallback callback) {
        this.mFavCallback = callback;
    }

    public void removeForwardMultiMessageCallback() {
        this.mCallback = null;
    }

    /**
     * Stores the message and opens the board; for a message ChatHelper flags as a broadcast
     * assistant message, only the favorite entry can remain visible.
     */
    public void forward(HistoryMsg.MessageItem msgItem) {
        this.mForwardMessage = msgItem;
        // 目前发往群助手的消息不支持转发
        this.mForwardOneByOne.setVisibility(ChatHelper.isChatBroadcastAssistantMessage(msgItem) ? View.GONE : View.VISIBLE);
        this.mForwardMerge.setVisibility(ChatHelper.isChatBroadcastAssistantMessage(msgItem) ? View.GONE : View.VISIBLE);
        mForwardBoard.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // One handler serves all three buttons, so it dispatches on the clicked view's id.
        if (v.getId() == R.id.tv_forward_one_by_one) {
            oneByOneForwardMessage();
        } else if (v.getId() == R.id.tv_forward_merge) {
            mergeForwardMessages();
        } else if (v.getId() == R.id.tv_forward_fav) {
            this.favoriteMessages();
        }
    }

    private void favoriteMessages() {
        if (mCallback == null) {
            return;
        }
        // Copies the callback's list, so the task does not depend on later changes to the
        // selection; an empty selection gives session id 0.
        ArrayList<HistoryMsg.MessageItem> forwardMessages = new ArrayList<>(mCallback.getForwardMessages());
        long sessionId = forwardMessages.isEmpty() ? 0 : forwardMessages.get(0).getSessionId();
        MessageFavoriteTask.newTask().addMessageFavorites(mChatActivity, 0, sessionId, forwardMessages, this.mFavCallback);
    }

    /**
     * 逐条转发逻辑：
     * 1. 从源消息中去掉所有的语音消息
     * 2. 如果已经为空，提示用户逐条转发不能转发语音消息
     * 3. 如果不为空，源消息中含有语音消息，提示用户语音消息不会转发
     * 4. 没有语音消息直接执行转发
     */
    private void oneByOneForwardMessage() {
        if (mCallback == null) {
            return;
        }
        // Works on a copy so the removals below never change the callback's own list.
        ArrayList<HistoryMsg.MessageItem> forwardMessages = new ArrayList<>(mCallback.getForwardMessages());
        ArrayList<HistoryMsg.MessageItem> voiceForwardMessages = new ArrayList<>();
        // Walks backwards so remove(i) never shifts an element that has not yet been checked; e.g.
        // [text, type 8, type 8]: i=2 and i=1 are moved out and i=0 stays.
        for (int i = forwardMessages.size() - 1; i >= 0; i--) {
            // 8: voice message
            if (8 == forwardMessages.get(i).getMsgType()) {
                voiceForwardMessages.add(forwardMessages.remove(i));
            }
        }
        // Reached when every selected message was type 8, and also when the selection was empty;
        // nothing is forwarded.
        if (forwardMessages.isEmpty()) {
            Toast.makeText(this.mChatActivity, this.mChatActivity.getString(R.string.chat_forward_one_by_one_voice_toast), Toast.LENGTH_SHORT).show();
        } else {
            if (voiceForwardMessages.isEmpty()) {
                forward(forwardMessages, 1);
            } else {
                // In a mixed selection, forwarding waits for the positive button; the lambda
                // captures the filtered list, so only the non-type-8 messages are sent, in mode 1.
                mDialog = new DefaultDialog.Builder(mChatActivity)
                        .setMessage(mChatActivity.getString(R.string.chat_forward_dialog_voice_msg_warning))
                        .setPositiveClickListener(
                                (view, btnPos) ->
                                        forward(forwardMessages, 1)
                        )
                        .build();
                mDialog.show();
            }
        }
    }

    /**
     * 合并转发逻辑:
     * 1. 从源消息中去掉所有的语音和资料卡消息
     * 2. 如果已经为空，如果同时存在语音和资料卡消息，提示用户合并转发不会发送语音和资料卡消息
     * 3. 如果已经为空，源消息中只有资料卡消息，提示用户合并转发不能转发资料卡
     * 4. 如果已经为空，源消息中只有语音消息，提示用户合并转发不能转发语音
     * 5. 如果不为空，源消息中含有语音或资料卡消息，提示用户语音和资料卡不会转发
     * 6. 没有语音和资料卡消息直接执行转发
     */
    private void mergeForwardMessages() {
        if (mCallback == null) {
            return;
        }
        // Copied for the same reason as in oneByOneForwardMessage; type 5 and type 8 items are
        // moved into their own lists while walking backwards.
        ArrayList<HistoryMsg.MessageItem> forwardMessages = new ArrayList<>(mCallback.getForwardMessages());
        ArrayList<HistoryMsg.MessageItem> cardForwardMessages = new ArrayList<>();
        ArrayList<HistoryMsg.MessageItem> voiceForwardMessages = new ArrayList<>();
        for (int i = forwardMessages.size() - 1; i >= 0; i--) {
            int msgType = forwardMessages.get(i).getMsgType();
            // 5: card message, 8: voice message
            if (5 == msgType) {
                cardForwardMessages.add(forwardMessages.remove(i));
            } else if (8 == msgType) {
                voiceForwardMessages.add(forwardMessages.remove(i));
            }
        }
        // Nothing is left to send: with no type 8 removed (only type 5, or an empty selection) the
        // merge toast appears; with only type 8 removed the voice toast appears; with both removed
        // toast_1 appears.
        if (forwardMessages.isEmpty()) {
            if (voiceForwardMessages.isEmpty()) {
                Toast.makeText(this.mChatActivity, this.mChatActivity.getString(R.string.chat_forward_merge_dialog_toast), Toast.LENGTH_SHORT).show();
            } else if (cardForwardMessages.isEmpty()) {
                Toast.makeText(this.mChatActivity, this.mChatActivity.getString(R.string.chat_forward_one_by_one_voice_toast), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.mChatActivity, this.mChatActivity.getString(R.string.chat_forward_merge_dialog_toast_1), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (voiceForwardMessages.isEmpty() && cardForwardMessages.isEmpty()) {
                forward(forwardMessages, 2);
            } else {
                // The sub-message depends on what was removed: only type 5 gives
                // merge_dialog_tips, only type 8 gives the voice warning, and both give
                // merge_dialog_warning.
                String subMessage ;
                if (voiceForwardMessages.isEmpty()) {
                    subMessage = this.mChatActivity.getString(R.string.chat_forward_merge_dialog_tips);
                } else if (cardForwardMessages.isEmpty()) {
                    subMessage = this.mChatActivity.getString(R.string.chat_forward_dialog_voice_msg_warning);
                } else {
                    subMessage = this.mChatActivity.getString(R.string.chat_forward_merge_dialog_warning);
                }
                // The dialog uses its own positive button text; confirming sends the filtered list
                // in mode 2.
                mDialog = new DefaultDialog.Builder(mChatActivity)
                        .setMessage(this.mChatActivity.getString(R.string.chat_forward_merge))
                        .setSubMessage(subMessage)
                        .setPositiveButtonText(this.mChatActivity.getString(R.string.chat_forward_merge_dialog_ok),
                                (view, btnPos) ->
                                        forward(forwardMessages, 2)
                        )
                        .build();
                mDialog.show();
            }
        }
    }

    /**
     * Mode is 1 from one-by-one and 2 from merge; a null mForwardMessage here means
     * forward(MessageItem) was never called.
     */
    private void forward(ArrayList<HistoryMsg.MessageItem> messages, int mode) {
        ChatForwardActivity.start(mChatActivity, this.mForwardMessage.getSessionId(), 10003, messages, mode);
    }

    /**
     * Enables the bar only when the selection is non-empty; does nothing while no callback is
     * registered.
     */
    public void checkEnableForward() {
        if (mCallback != null) {
            List<HistoryMsg.MessageItem> messageItems = mCallback.getForwardMessages();
            updateForwardEnable(messageItems.size() > 0);
        }
    }

    public void resetForwardEnabled() {
        updateForwardEnable(true);
    }

    /**
     * Enabled gives alpha 1 and the normal icons, disabled gives alpha 0.4 and the disabled icons;
     * the favorite entry gets only the alpha and icon change, not setEnabled or setClickable.
     */
    private void updateForwardEnable(boolean enable) {
        if (mForwardOneByOne != null) {
            this.mForwardMerge.setEnabled(enable);
            this.mForwardMerge.setClickable(enable);
            this.mForwardOneByOne.setEnabled(enable);
            this.mForwardOneByOne.setClickable(enable);
            this.mForwardMerge.setAlpha(enable ? 1 : 0.4f);
            this.mForwardOneByOne.setAlpha(enable ? 1 : 0.4f);
            this.mFrowardFav.setAlpha(enable ? 1 : 0.4f);
            Drawable drawableLeft = ActivityCompat.getDrawable(mChatActivity, enable ? R.mipmap.ic_chat_forward_onebyone : R.mipmap.ic_chat_forward_onebyone_disable);
            if (drawableLeft != null) {
                // setCompoundDrawables draws with the drawable's current bounds, so they are set
                // to the intrinsic size first or the icon would not show.
                drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
            }
            this.mForwardOneByOne.setCompoundDrawables(null, drawableLeft, null, null);

            Drawable drawableMerge = ActivityCompat.getDrawable(this.mChatActivity, enable ? R.mipmap.ic_chat_forward_merge : R.mipmap.ic_chat_forward_merge_disable);
            if (drawableMerge != null) {
                drawableMerge.setBounds(0, 0, drawableMerge.getIntrinsicWidth(), drawableMerge.getIntrinsicHeight());
            }
            this.mForwardMerge.setCompoundDrawables(null, drawableMerge, null, null);

            Drawable drawableFav = ActivityCompat.getDrawable(this.mChatActivity, enable ? R.mipmap.ic_chat_fav_message : R.mipmap.ic_chat_fav_message_disable);
            if (drawableFav != null) {
                drawableFav.setBounds(0, 0, drawableFav.getIntrinsicWidth(), drawableFav.getIntrinsicHeight());
            }
            this.mFrowardFav.setCompoundDrawables(null, drawableFav, null, null);
        }
    }

    /**
     * Each action copies the returned list before filtering it, so an implementation may return
     * its live selection.
     */
    public interface ForwardMultiMessageCallback {
        ArrayList<HistoryMsg.MessageItem> getForwardMessages();
    }


}
