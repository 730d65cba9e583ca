/*
 * Offers three actions on the messages currently selected in a chat: forward one by one, forward
 * merged into one message, and save. Each tap pulls the selection from the host through
 * OnForwardMultiMessageCallback into a reused member list. It then filters that list by message
 * type and, depending on what is left, either reports a message through
 * OnForwardMessageToastCallback, asks for confirmation in a dialog, or passes the action constant
 * and list to OnForwardMultiMessageClickListener. show decides which buttons appear from the
 * session type and the server's maximum API version. updateForwardState dims or restores the
 * buttons to match whether anything is selected.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.wave.chat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class IMExpandMultiForward extends FrameLayout {
    private static final String TAG = "IMExpandMultiForward";

    TextView mForwardOneByOne;
    TextView mForwardMerge;
    TextView mFrowardSave;
    /**
     * Only read by show, where a value of 8 hides both forward buttons and leaves only the save
     * button, which is also subject to its own version check.
     */
    int mSessionType;

    /**
     * A single buffer refilled by selectedMessageList on every tap; the list handed to the click
     * listener is this same object, so its contents change when the next tap refills it.
     */
    ArrayList<HistoryMsg.MessageItem> mSelectedMessageList = new ArrayList<>();

    DefaultDialog mDialog;

    OnForwardMultiMessageClickListener mOnForwardMultiMessageClickListener;

    OnForwardMultiMessageCallback mOnForwardMultiMessageCallback;

    OnForwardMessageToastCallback mOnForwardMessageToastCallback;

    public IMExpandMultiForward(Context context) {
        this(context, null);
    }

    public IMExpandMultiForward(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMExpandMultiForward(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // findView must come after addView because the buttons are looked up among this view's
        // children.
        addView(LayoutInflater.from(context).inflate(R.layout.layout_im_expand_forward, this, false));
        findView();
        setViewClickListener();
    }

    private void findView() {
        mForwardOneByOne = findViewById(R.id.tv_forward_one_by_one);
        mForwardMerge = findViewById(R.id.tv_forward_merge);
        mFrowardSave = findViewById(R.id.tv_forward_save);
    }

    private void setViewClickListener() {
        // show calls this again, which just replaces these listeners with equivalent ones.
        mForwardOneByOne.setOnClickListener(v -> forward(Method.METHOD_ONE_BY_ONE));
        mForwardMerge.setOnClickListener(v -> forward(Method.METHOD_MERGE));
        mFrowardSave.setOnClickListener(v -> forward(Method.METHOD_SAVE));
    }

    private void updateForwardEnable(boolean enable) {
        // Guards against being called before findView has assigned the buttons.
        if (null == mForwardOneByOne) {
            return;
        }
        mForwardMerge.setEnabled(enable);
        mForwardMerge.setClickable(enable);
        mForwardOneByOne.setEnabled(enable);
        mForwardOneByOne.setClickable(enable);
        // Disabled buttons are drawn at 40% opacity and enabled ones at full opacity.
        mForwardMerge.setAlpha(enable ? 1f : 0.4f);
        mForwardOneByOne.setAlpha(enable ? 1f : 0.4f);
        mFrowardSave.setAlpha(enable ? 1f : 0.4f);
        // Each button also switches to a separate disabled icon, and bounds are set because
        // setCompoundDrawables uses them as the drawn size.
        Drawable mOneByOneDrawable = ActivityCompat.getDrawable(getContext(), enable ? R.mipmap.ic_chat_forward_onebyone :
                R.mipmap.ic_chat_forward_onebyone_disable);
        if (mOneByOneDrawable != null) {
            mOneByOneDrawable.setBounds(0, 0, mOneByOneDrawable.getIntrinsicWidth(), mOneByOneDrawable.getIntrinsicHeight());
        }
        mForwardOneByOne.setCompoundDrawables(null, mOneByOneDrawable, null, null);

        Drawable mMergeDrawable = ActivityCompat.getDrawable(getContext(), enable ? R.mipmap.ic_chat_forward_merge :
                R.mipmap.ic_chat_forward_merge_disable);
        if (mMergeDrawable != null) {
            mMergeDrawable.setBounds(0, 0, mMergeDrawable.getIntrinsicWidth(), mMergeDrawable.getIntrinsicHeight());
        }
        mForwardMerge.setCompoundDrawables(null, mMergeDrawable, null, null);

        Drawable mSaveDrawable = ActivityCompat.getDrawable(getContext(), enable ?
                R.mipmap.ic_chat_fav_message : R.mipmap.ic_chat_fav_message_disable);
        if (mSaveDrawable != null) {
            mSaveDrawable.setBounds(0, 0, mSaveDrawable.getIntrinsicWidth(), mSaveDrawable.getIntrinsicHeight());
        }
        mFrowardSave.setCompoundDrawables(null, mSaveDrawable, null, null);
    }

    public void reset() {
        // Re-enables the buttons regardless of the current selection.
        updateForwardEnable(true);
    }

    public void updateForwardState() {
        // With an empty selection the buttons are disabled; selecting at least one message enables
        // them.
        updateForwardEnable(!selectedMessageList().isEmpty());
    }

    private void forward(@Method int method) {
        switch (method) {
            case Method.METHOD_ONE_BY_ONE -> {
                forwardOneByOne();
            }
            case Method.METHOD_MERGE -> {
                forwardMerge();
            }
            case Method.METHOD_SAVE -> {
                saveMessages();
            }
        }
    }

    private void forwardOneByOne() {
        // Example: a selection of a text item, a type-8 item and an image item leaves two items
        // after filtering. A warning dialog is shown, and confirming sends those two. A selection
        // of only type-8 items ends in a toast and sends nothing.
        var selectedList = selectedMessageList();

        // 转发语音消息前提示
        var voice_stream = selectedList.stream().filter(item -> 8 == item.getMsgType()).collect(Collectors.toList());

        // removeAll edits the member buffer in place, dropping every item equal to a filtered one.
        selectedList.removeAll(voice_stream);

        if (selectedList.isEmpty()) {
            toastCallback(getContext().getString(R.string.chat_forward_one_by_one_voice_toast));
            return;
        }

        if (!voice_stream.isEmpty()) {
            // The context is cast to Activity to build the dialog, so this view must live in an
            // Activity or the cast throws.
            mDialog = new DefaultDialog.Builder((Activity) getContext())
                    .setMessage(getContext().getString(R.string.chat_forward_dialog_voice_msg_warning)).setPositiveClickListener((v, controller) -> {
                        callback(Method.METHOD_ONE_BY_ONE, selectedList);
                    }).build();
            mDialog.show();
        } else {
            callback(Method.METHOD_ONE_BY_ONE, selectedList);
        }
    }

    private void forwardMerge() {

        var selectedList = selectedMessageList();

        // 转发语音消息前提示
        var voice_stream = selectedList.stream().filter(item -> 8 == item.getMsgType()).collect(Collectors.toList());

        // 过滤合并转发消息
        var merge_forward_message_item_stream = selectedList.stream().filter(item -> 5 == item.getMsgType()).collect(Collectors.toList());

        // Both type-5 and type-8 items are excluded from a merged forward; the two removed lists
        // decide which message the user sees below.
        selectedList.removeAll(merge_forward_message_item_stream);
        selectedList.removeAll(voice_stream);

        // Nothing left to merge: with no type-8 items the selection was empty or all type-5. With
        // type-8 items and no type-5 ones a voice toast is shown. With both kinds, a third toast
        // text is shown.
        if (selectedList.isEmpty()) {
            if (voice_stream.isEmpty()) {
                toastCallback(getContext().getString(R.string.chat_forward_merge_dialog_toast));
            } else {
                if (merge_forward_message_item_stream.isEmpty()) {
                    toastCallback(getContext().getString(R.string.chat_forward_one_by_one_voice_toast));
                } else {
                    toastCallback(getContext().getString(R.string.chat_forward_merge_dialog_toast_1));
                }
            }
        } else {
            // Only when nothing was filtered out does the merge go straight to the listener;
            // otherwise a dialog explains what was dropped and confirming sends the remaining
            // items.
            if (voice_stream.isEmpty() && merge_forward_message_item_stream.isEmpty()) {
                callback(Method.METHOD_MERGE, selectedList);
            } else {
                String warning;
                // The sub-message names what was excluded: only type-5 items, only type-8 items,
                // or both.
                if (voice_stream.isEmpty()) {
                    warning = getContext().getString(R.string.chat_forward_merge_dialog_tips);
                } else if (merge_forward_message_item_stream.isEmpty()) {
                    warning = getContext().getString(R.string.chat_forward_dialog_voice_msg_warning);
                } else {
                    warning = getContext().getString(R.string.chat_forward_merge_dialog_warning);
                }

                mDialog = new DefaultDialog.Builder((Activity) getContext())
                        .setMessage(getContext().getString(R.string.chat_forward_merge))
                        .setSubMessage(warning)
                        .setPositiveButtonText(getContext().getString(R.string.chat_forward_merge_dialog_ok), (v, controller) -> callback(Method.METHOD_MERGE, selectedList))
                        .build();
                mDialog.show();
            }
        }
    }

    private void saveMessages() {
        // Save applies no type filtering and passes the whole current selection.
        callback(Method.METHOD_SAVE, selectedMessageList());
    }

    private void callback(int type, ArrayList<HistoryMsg.MessageItem> selectedMessageList) {
        // Without a click listener the chosen action is dropped silently, including after a dialog
        // is confirmed.
        if (mOnForwardMultiMessageClickListener != null) {
            mOnForwardMultiMessageClickListener.onForwardMultiMessageClick(type, selectedMessageList);
        }
    }

    private void toastCallback(String msg) {
        if (mOnForwardMessageToastCallback != null) {
            mOnForwardMessageToastCallback.onForwardMessageToast(msg);
        }
    }

    public void show() {
        if (mSessionType == 8) {
            mForwardOneByOne.setVisibility(GONE);
            mForwardMerge.setVisibility(GONE);
        } else {
            mForwardOneByOne.setVisibility(VISIBLE);
            mForwardMerge.setVisibility(VISIBLE);
        }
        // The save button appears only when isFP13 holds, independently of the session type.
        mFrowardSave.setVisibility(isFP13() ? VISIBLE : GONE);
        setVisibility(VISIBLE);

        setViewClickListener();
    }

    private boolean isFP13() {
        // True when the maximum API version reported by MessageManager is at least 1.8.
        return MessageManager.instance(getContext()).getMaxApiVersion(0) >= 1.8;
    }

    private ArrayList<HistoryMsg.MessageItem> selectedMessageList() {
        // Without a selection callback the buffer is not refilled and keeps whatever it last held,
        // which is empty until a callback has been set.
        if (mOnForwardMultiMessageCallback != null) {
            mSelectedMessageList.clear();
            mSelectedMessageList.addAll(mOnForwardMultiMessageCallback.getSelectedMessages());
        }
        return mSelectedMessageList;
    }

    public void setSessionType(int sessionType) {
        mSessionType = sessionType;
    }

    public void setOnForwardMultiMessageCallback(OnForwardMultiMessageCallback onForwardMultiMessageCallback) {
        mOnForwardMultiMessageCallback = onForwardMultiMessageCallback;
    }

    public void setOnForwardMultiMessageClickListener(OnForwardMultiMessageClickListener onForwardMultiMessageClickListener) {
        mOnForwardMultiMessageClickListener = onForwardMultiMessageClickListener;
    }

    public void setOnForwardMessageToastCallback(OnForwardMessageToastCallback onForwardMessageToastCallback) {
        mOnForwardMessageToastCallback = onForwardMessageToastCallback;
    }

    @IntDef(value = {Method.METHOD_ONE_BY_ONE, Method.METHOD_MERGE, Method.METHOD_SAVE})
    public @interface Method {
        int METHOD_ONE_BY_ONE = 0;
        int METHOD_MERGE = 1;
        int METHOD_SAVE = 2;
    }

    public interface OnForwardMultiMessageClickListener {
        void onForwardMultiMessageClick(@Method int method, ArrayList<HistoryMsg.MessageItem> messageList);
    }

    public interface OnForwardMultiMessageCallback {
        List<HistoryMsg.MessageItem> getSelectedMessages();
    }

    public interface OnForwardMessageToastCallback {
        void onForwardMessageToast(String text);
    }
}
