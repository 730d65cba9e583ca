/*
 * Lets the user edit the body of an existing chat message and returns the edited text through a
 * callback. newInstance packs the message, account index, chat type and conversation id into
 * arguments, which onViewCreated reads back before wiring the buttons and a TextWatcher. Setting
 * the original body after the watcher is attached runs the multi-character conversion, which turns
 * stored emoji keys and 「@account:name」 mention tokens into image spans on full-width "＠"
 * placeholders. Typing "@" (for chatType other than 1) opens ChatGroupAtActivity, and its result
 * replaces that "@" with a mention span. Send and cancel both hide the keyboard and dismiss after
 * a short delay.
 */
package com.cynonex.chat.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.chat.span.CenterAlignImageSpan;
import com.cynonex.chat.span.ChatAtImageSpan;
import com.cynonex.chat.span.EmojiImageSpan;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.activity.ChatGroupAtActivity;
import com.cynonex.chat.ui.fragment.BaseDialogXFragment;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.chat.util.EmojiUtil;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.entity.xml.User;

import java.util.regex.Matcher;

public class ChatEditMessageDialog extends BaseDialogXFragment implements View.OnClickListener {

    public static final String TAG = "ChatEditMessageDialog";
    /**
     * Request code passed to ChatGroupAtActivity.start and matched again in onActivityResult.
     */
    public static final int REQUEST_AT = 1050;
    private EditText editMessage;
    private Activity mActivity;
    private TextView btnSend;
    private HistoryMsg.MessageItem messageItem;
    private int chatType;
    /**
     * Selects which extra type atMessage reads: 0 reads a UCMContactAccount, 1 reads a User, and
     * any other value leaves the mention name and account empty.
     */
    private int sChatAccount;
    private long conversationId;
    private OnEditMessageCallback onEditMessageCallback;

    /**
     * The bundle keys here must match the ones read in getMessageItem.
     */
    public static ChatEditMessageDialog newInstance(HistoryMsg.MessageItem item,
                                                    int chatAccount,
                                                    int chatType,
                                                    long conversationId) {
        ChatEditMessageDialog editDialog = new ChatEditMessageDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", item);
        bundle.putInt("chatType", chatType);
        bundle.putInt("accountIndex", chatAccount);
        bundle.putLong("conversationId", conversationId);
        editDialog.setArguments(bundle);
        return editDialog;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        L.i(TAG, "onAttach");
        // Used as the Context for bitmaps, the keyboard and the picker launch; dismissDialog does
        // nothing while it is null.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        L.i(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.dialog_chat_edit_message, container, false);
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i(TAG, "onCreate");
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        L.i(TAG, "onViewCreated");
        getMessageItem();
        // dismiss() does not return from this method, so the views below are still set up with a
        // null messageItem.
        if (messageItem == null) {
            L.w(TAG, "messageItem is null, the edit dialog will dismiss");
            dismiss();
        }
        editMessage = view.findViewById(R.id.edit_message);
        btnSend = view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        setupEditChangeListener();
    }


    /**
     * Focus is requested at once, but showing the keyboard is posted 100 ms later; this runs on
     * every resume and after the picker returns without a result.
     */
    private void showSoftInput() {
        editMessage.requestFocus();
        new Handler().postDelayed(() -> {
            Common.showSoft(editMessage, mActivity);
        }, 100);
    }

    private void setupEditChangeListener() {
        editMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before the edit, while the spans on the characters being removed still
                // exist, so they can be dropped first.
                backMessage(s, start, count);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both run on every change; the emoji and mention conversion returns early unless
                // more than one character was inserted.
                matchEmojiForCopyText(s, count);
                toAtGroupMember(s, start, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Setting the text after the watcher is attached runs the paste path on the original body.
        // Stored emoji keys and mentions are therefore shown as spans from the start. If
        // messageItem was null, the text is left empty, because dismiss() above does not stop
        // onViewCreated.
        if (messageItem != null) {
            editMessage.setText(messageItem.getMsgBody());
        }
    }

    /**
     * count == 1 means exactly one character is being replaced or deleted, for example backspacing
     * a single "＠" placeholder. Any mention or emoji span on that range is removed with it, so no
     * span carrying a hidden token is left on the remaining text.
     */
    private void backMessage(CharSequence s, int start, int count) {
        if (count == 1 && s.length() > 0) {
            //删除单个字符时，移除该位置上的 @ 和表情 SPAN
            ChatAtImageSpan[] actSpans = editMessage.getText().getSpans(start, start + count,
                    ChatAtImageSpan.class);
            for (ChatAtImageSpan actSpan : actSpans) {
                editMessage.getText().removeSpan(actSpan);
            }
            CenterAlignImageSpan[] spans = editMessage.getText().getSpans(start,
                    start + count, CenterAlignImageSpan.class);
            for (CenterAlignImageSpan span : spans) {
                editMessage.getText().removeSpan(span);
            }
        }
    }

    /**
     * If there are no arguments, the fields keep their defaults: a null item and zeros.
     */
    private void getMessageItem() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            messageItem = (HistoryMsg.MessageItem) bundle.getSerializable("message");
            chatType = bundle.getInt("chatType");
            sChatAccount = bundle.getInt("accountIndex");
            conversationId = bundle.getLong("conversationId");
        }
    }

    public void setOnEditMessageCallback(OnEditMessageCallback onEditMessageCallback) {
        this.onEditMessageCallback = onEditMessageCallback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        L.i(TAG, "onCreateDialog");
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        L.i(TAG, "onResume");
        showSoftInput();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result inserts a mention; any other result for this request only brings the
        // keyboard back.
        if (requestCode == REQUEST_AT && resultCode == Activity.RESULT_OK) {
            atMessage(data);
        }
        if (requestCode == REQUEST_AT && resultCode != Activity.RESULT_OK) {
            showSoftInput();
        }
    }

    private void atMessage(Intent data) {
        if (data == null) {
            return;
        }
        String atName = "";
        String atAccount = "";
        switch (sChatAccount) {
            case 0:
                UCMContactAccount account = data.getParcelableExtra("account");
                if (account == null) {
                    return;
                }
                boolean isSelectAll = "ALL".equals(account.getAccount_type());
                atName = isSelectAll ? getString(R.string.chat_group_at_all) : ChatHelper.fullName(mActivity, account);
                atAccount = isSelectAll ? "all" : String.valueOf(account.getUser_id());
                break;
            case 1:
                User normalAccount = data.getParcelableExtra("account");
                if (normalAccount == null) {
                    return;
                }
                boolean selectedAll = "ALL".equals(normalAccount.getExtension());
                atName = selectedAll ? getString(R.string.chat_group_at_all) : normalAccount.getDisplayText();
                atAccount = selectedAll ? "all" : normalAccount.getImUserId();
                break;
        }
        String content = String.format("「@%1$s:%2$s」", atAccount, atName);
        String contentView = String.format("@%s", atName);
        // Relies on the cursor sitting just after the typed "@", because start - 1 is taken as
        // that character.
        int start = editMessage.getSelectionStart();
        L.i(TAG, " start %d", start);
        L.i(TAG, "sub: %s", editMessage.getText().subSequence(start - 1, start));
        Bitmap bitmap = EmojiUtil.text2Image(mActivity, contentView);
        SpannableString spannableString = new SpannableString("＠");
        ChatAtImageSpan spanAt = new ChatAtImageSpan(mActivity, bitmap, content);
        spannableString.setSpan(spanAt, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // This replacement inserts one character, so the watcher sees count == 1. However, "＠" is
        // the full-width form, not "@", so the picker is not opened again.
        editMessage.getText().replace(start - 1, start, spannableString);
        showSoftInput();
    }


    /**
     * Converts inserted multi-character text, such as a paste or the initial setText, in two
     * passes: emoji keys first, then mention tokens. Each replacement shrinks the text. A key of
     * length 6 at index 3 becomes one placeholder at index 3, which shifts later indexes by 5. For
     * that reason, the string is re-read and the matcher restarted after every replacement.
     */
    private void matchEmojiForCopyText(CharSequence s, int count) {
        try {
            String string = s.toString();
            //仅处理非空的多字符粘贴
            if (TextUtils.isEmpty(string.trim()) || count <= 1 || editMessage.getText() == null) {
                return;
            }
            Matcher matcher = EmojiUtil.pattern.matcher(string);
            String group;
            int j = 0;
            while (matcher.find()) {
                group = matcher.group();
                int keyLength = group.length();
                if (EmojiUtil.getEmojiChars().contains(group)) {
                    // Searching from j skips occurrences already replaced; j is then moved one
                    // past the new placeholder.
                    j = string.indexOf(group, j);
                    L.i(TAG, "str length: %d, index: %d, key Length: %d", string.length(), j, keyLength);
                    Integer resId = EmojiUtil.getEmojiRes().get(group);
                    if (resId != null) {
                        EmojiImageSpan emojiImageSpan = new EmojiImageSpan(mActivity,
                                EmojiUtil.matcherBitmap(mActivity, resId), group);
                        SpannableString spannable = new SpannableString("＠");
                        spannable.setSpan(emojiImageSpan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        editMessage.getText().replace(j, j + keyLength, spannable);
                    }
                    j += 1;
                    // The string is re-read from the editable untrimmed, so indexes found in it
                    // match the editable that replace() works on.
                    string = editMessage.getText().toString();
                    matcher = EmojiUtil.pattern.matcher(string);
                }
            }
            //@account name
            j = 0;
            // If no emoji was replaced, string is still s.toString(), which in onTextChanged
            // equals the editable's content.
            matcher = EmojiUtil.patternAt.matcher(string);
            String account;
            String name;
            while (matcher.find()) {
                group = matcher.group();
                int keyLength = group.length();
                // Example: group "「@42:Ann」" found at j = 4 gives @ at 1, ':' at 4 and '」' at 8
                // within the group. Account is string[6,8) = "42" and name is string[9,12) =
                // "Ann".
                j = string.indexOf(group, j);
                int start = group.indexOf("@");
                int midIndex = group.indexOf(":");
                int end = group.indexOf("」");
                account = string.substring(start + j + 1, midIndex + j);
                name = string.substring(midIndex + j + 1, end + j);
                String content = String.format("「@%1$s:%2$s」", "" + account, name);
                String contentView = String.format("@%s", name);
                Bitmap bitmap = EmojiUtil.text2Image(mActivity, contentView);
                SpannableString spannableString = new SpannableString("＠");
                ChatAtImageSpan spanAt = new ChatAtImageSpan(mActivity, bitmap, content);
                spannableString.setSpan(spanAt, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                editMessage.getText().replace(j, j + keyLength, spannableString);
                j += 1;
                string = editMessage.getText().toString();
                matcher = EmojiUtil.patternAt.matcher(string);
            }
            // After conversion, the cursor is moved to the end of the text and focus is requested.
            editMessage.setSelection(editMessage.getText().length());
            editMessage.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toAtGroupMember(CharSequence s, int start, int count) {
        // The send button is enabled only when the trimmed text is non-empty, checked on every
        // change, including the initial setText.
        changeSendButtonEnable(s.toString().trim().length() > 0);
        if (chatType == 1) {
            return;
        }
        String str = s.toString();
        // Only a single inserted character is checked. An ASCII "@" opens the group member picker
        // with REQUEST_AT.
        if (!TextUtils.isEmpty(str) && start < s.length() && count == 1) {
            String account = str.substring(start, start + count);
            if ("@".equals(account)) {
                ChatGroupAtActivity.start(mActivity, sChatAccount, conversationId, REQUEST_AT);
            }
        }

    }

    /**
     * Returns true only if a mention span stores exactly this token, so the same account with a
     * different name does not match.
     */
    private boolean containAtAccount(String name, String account) {
        Spannable spannable = editMessage.getText();
        L.i(TAG, "spannable: %s", spannable.toString());
        String atText = String.format("「@%1$s:%2$s」", "" + account, name);
        ChatAtImageSpan[] actSpans = spannable.getSpans(0, spannable.length(), ChatAtImageSpan.class);
        for (ChatAtImageSpan span : actSpans) {
            L.i(TAG, "msgBody: %s, atAccount: %s", span.getMsgBody(), atText);
            if (span.getMsgBody().equals(atText)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 改变发送按钮状态
     */
    private void changeSendButtonEnable(boolean enable) {
        btnSend.setEnabled(enable);
        // Clickability is also toggled, and the button is dimmed to half opacity while disabled.
        btnSend.setClickable(enable);
        btnSend.setAlpha(enable ? 1 : 0.5f);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            dismissDialog();
        } else if (v.getId() == R.id.btn_send) {
            sendMessage();
        }
    }

    /**
     * Only empty text is rejected here; the button itself is disabled for whitespace-only text.
     */
    private void sendMessage() {
        String sourceText = editMessage.getText().toString();
        if (TextUtils.isEmpty(sourceText)) {
            L.w(TAG, "the message body is null");
            return;
        }
        dismissDialog();
        if (this.onEditMessageCallback != null) {
            // dismissDialog posts the actual dismiss 100 ms later, so the callback still runs
            // while the fragment is showing. The same Editable is passed as both the source and
            // the spanned text.
            this.onEditMessageCallback.onEditMessage(messageItem, editMessage.getText(), editMessage.getText());
        }
    }

    /**
     * The keyboard is hidden before the delayed dismiss; with no attached activity, neither
     * happens and the dialog stays open.
     */
    private void dismissDialog() {
        if (mActivity != null) {
            editMessage.clearFocus();
            Common.hiddenInputSoft(mActivity, editMessage);
            new Handler().postDelayed(() -> {
                dismiss();
            }, 100);
        }
    }

    /**
     * Receives the original message item and the edited text, whose spans hold the emoji keys and
     * mention tokens.
     */
    public interface OnEditMessageCallback {
        void onEditMessage(HistoryMsg.MessageItem messageItem, CharSequence source, Spannable spanned);
    }
}
