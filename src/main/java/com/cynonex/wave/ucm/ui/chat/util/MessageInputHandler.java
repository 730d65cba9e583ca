/*
 * Turns marker text in the message box into spans as the user types. Each change runs emoji
 * replacement, then mention replacement, then reports the newly typed text to a listener, then may
 * fetch group members for pasted mentions. setupMessageEdit must be called before onTextChanged,
 * since every pass reads the box's live Editable and cursor from that view. The session id and
 * account, set through their setters, decide whether the mention steps run at all. Both span
 * passes scan the whole text each time and skip places that already carry a span, so repeated
 * passes do not stack spans.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.span.ChatAtUserSpan;
import com.cynonex.wave.ucm.ui.chat.span.EmojiImageSpan;
import com.cynonex.wave.ucm.ui.chat.task.SessionMembersTask;
import com.cynonex.wave.ucm.ui.chat.ui.widget.MessageEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageInputHandler {

    private static final String TAG = "MessageInputHandler";
    private static final boolean DEBUG = false;

    /**
     * Emoji codes are written as [code]. A bracket pair becomes an image only when its lowercased
     * text, brackets included, is in EmojiUtil's emoji list.
     */
    private static final char EMOJI_CHARACTER_START = '[';
    private static final char EMOJI_CHARACTER_END = ']';
    private static final char AT_CHARACTER_START = '「';
    private static final char AT_CHARACTER_END = '」';
    private static final char AT_CHARACTER_SYMBOL = '@';
    private static final char AT_CHARACTER_SPLIT = ':';

    MessageEditText mMessageEdit;
    long mSessionId;
    int mImAccount;
    MessageInputHandler.OnMessageInputAtSymbolListener mOnMessageInputAtSymbolListener;

    public MessageInputHandler() {
    }

    public void setupMessageEdit(MessageEditText messageEdit) {
        this.mMessageEdit = messageEdit;
    }

    /**
     * Mentions are handled in group sessions, and in any session when the account value is 1.
     * Otherwise the three mention steps return at once.
     */
    public boolean isAtUserDisabled() {
        return !ChatHelper.isChatGroup(mSessionId) && 1 != mImAccount;
    }

    public void setSessionId(long sessionId) {
        this.mSessionId = sessionId;
    }

    public void setImAccount(int imAccount) {
        this.mImAccount = imAccount;
    }

    public void setOnMessageInputAtSymbolListener(MessageInputHandler.OnMessageInputAtSymbolListener onMessageInputAtSymbolListener) {
        this.mOnMessageInputAtSymbolListener = onMessageInputAtSymbolListener;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count, int atInputMethod) {
        if (null == mMessageEdit) {
            L.e(TAG, "onTextChanged: mMessageEdit is null");
            return;
        }
        Editable editable = mMessageEdit.getText();
        if (null == editable) {
            L.e(TAG, "onTextChanged: editable is null");
            return;
        }
        long startTime = System.currentTimeMillis();

        // Order matters here: the emoji pass runs first and may move the cursor, and the mention
        // pass then reads that moved cursor. Any exception from the four steps is logged and
        // swallowed, so a bad span does not break typing.
        try {
            handleEmoji(editable);
            handleAtUser(editable, atInputMethod);

            handleAtCharacter(s, start, before, count);
            handleAtUserPaste(s, atInputMethod);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "onTextChanged: handleAtUserPaste error %", e);
        }

        castTime("onTextChanged", startTime);
    }

    private void handleEmoji(Editable editable) {
        if (null == editable) {
            L.e(TAG, "handleEmoji: editable is null");
            return;
        }

        long t = System.currentTimeMillis();
        int editableLength = editable.length();
        // The cursor is read before spans are added. If it sits inside a code that gets an image,
        // it jumps to the code's end so it cannot land inside the picture.
        int lastSelection = mMessageEdit.getSelectionEnd();
        Context context = mMessageEdit.getContext();
        for (int[] element : findEmoji(editable)) {
            if (element.length < 2) {
                continue;
            }
            int start = element[0];
            // element[1] is the index of the closing bracket, so +1 makes an exclusive end.
            // Example: "hi [ab]" gives the pair 3,6 and the range 3..7, which is the text "[ab]".
            int end = Math.min(element[1] + 1, editableLength);
            String emojiCode = editable.subSequence(start, end).toString().toLowerCase();
            if (!isEmojiCode(emojiCode)) continue;
            // A span already starting at this bracket means an earlier pass converted it, so
            // skipping keeps one image per code.
            Object[] objects = editable.getSpans(start, start + 1, EmojiImageSpan.class);
            if (objects.length > 0) {
                continue;
            }
            Integer integer = EmojiUtil.getEmojiRes().get(emojiCode);
            if (integer != null) {
                Bitmap bitmap = EmojiUtil.matcherBitmap(context, integer, 0.45f);
                editable.setSpan(new EmojiImageSpan(context, bitmap, emojiCode), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (lastSelection > start && lastSelection < end) {
                    lastSelection = end;
                }
            }
        }
        // This is called even when nothing changed, so any selected range collapses to a caret at
        // its end.
        handleCursor(lastSelection);
        castTime("handleEmoji", t);
    }

    private void handleAtUser(Editable editable, int atInputMethod) {
        if (isAtUserDisabled()) return;

        if (null == editable) {
            L.e(TAG, "handleAtUser: editable is null");
            return;
        }

        long t = System.currentTimeMillis();
        int editableLength = editable.length();
        int selectionEnd = mMessageEdit.getSelectionEnd();
        Context context = mMessageEdit.getContext();
        for (int[] element : findAtUser(editable)) {
            int startAtUser = element[0];
            int endAtUser = Math.min(element[1] + 1, editableLength);
            String atUserCode = editable.subSequence(startAtUser, endAtUser).toString();
            if (!isAtUserCode(atUserCode)) continue;
            Object[] spans = editable.getSpans(startAtUser, startAtUser + 1, ChatAtUserSpan.class);
            if (spans.length > 0) {
                continue;
            }

            // indexOf finds the first of each marker, so a colon inside the name stays part of the
            // name.
            int start = atUserCode.indexOf(AT_CHARACTER_START);
            int end = atUserCode.indexOf(AT_CHARACTER_END);
            int splitIndex = atUserCode.indexOf(AT_CHARACTER_SPLIT);
            int symbolIndex = atUserCode.indexOf(AT_CHARACTER_SYMBOL);
            // Markers must come in the order 「, @, :, 」; anything else is left as
            // plain text.
            if (start >= 0 && symbolIndex > start && splitIndex > symbolIndex && end > splitIndex) {
                // Example: 「@1001:Ann」 at 0..10 gives symbol 1, split 6 and end 10. That yields
                // account "1001" and username "Ann", shown as "@Ann", while the span keeps the
                // rebuilt full form.
                String account = atUserCode.substring(symbolIndex + 1, splitIndex);
                String username = atUserCode.substring(splitIndex + 1, end);
                String at = String.format("「@%1$s:%2$s」", account, username);
                String atName = String.format("@%s", username);

                ChatAtUserSpan atUserSpan = new ChatAtUserSpan(context, atName, at, 118, atInputMethod);
                editable.setSpan(atUserSpan, startAtUser, endAtUser, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (selectionEnd > startAtUser && selectionEnd < endAtUser) {
                    selectionEnd = endAtUser;
                }
            }
        }
        // The cursor is set a second time here, after the emoji pass has already set it.
        handleCursor(selectionEnd);
        castTime("handleAtUser", t);
    }

    private void handleCursor(int selectionEnd) {
        if (null == mMessageEdit) {
            L.e(TAG, "handleCursor: mMessageEdit is null");
            return;
        }
        mMessageEdit.setSelection(selectionEnd);
    }

    /**
     * Works out the text just typed from the change. A one-character insert gives the character at
     * start. When a replacement grows the text by exactly one character, it gives the characters
     * after the replaced part; for example, start 0, before 2, count 3 yields the character at
     * index 2. Any other change yields an empty string, and the listener is still called with it.
     */
    private void handleAtCharacter(CharSequence s, int start, int before, int count) {
        if (isAtUserDisabled()) return;

        if (null == s || s.length() == 0) return;
        int length = s.length();
        int end = Math.min(start + count, length);
        CharSequence newInput = "";
        if (start < length && count == 1) {
            newInput = s.subSequence(start, end);
        } else if (count - before == 1) {
            int newStart = Math.min(start + before, length);
            int newEnd = Math.min(start + count, length);
            newInput = s.subSequence(newStart, newEnd);
        }
        if (null != mOnMessageInputAtSymbolListener) mOnMessageInputAtSymbolListener.onMessageInputAtSymbol(newInput);
    }

    /**
     * With a non-zero atInputMethod and no cached group members, a pasted text holding "@" starts a
     * member fetch so its mentions can be resolved.
     */
    private void handleAtUserPaste(CharSequence s, int atInputMethod) {
        if (isAtUserDisabled()) return;
        if (atInputMethod == 0) return;
        if (null == mMessageEdit) {
            L.e(TAG, "handleAtUserPaste: mMessageEdit is null");
            return;
        }
        if (TextUtils.isEmpty(s)) {
            L.d(TAG, "handleAtUserPaste: s is empty");
            return;
        }
        List<UCMContactAccount> accounts = SessionCache.newCache().getGroupMembersAccountList(mImAccount, mSessionId);
        if (accounts.size() > 0) return;
        // Looks for @ in all of s, not only in the range that changed.
        if (s.toString().contains("@")) {
            SessionMembersTask.newTask().getSessionMembers(mMessageEdit.getContext(), mImAccount, mSessionId);
        }
    }

    private List<int[]> findEmoji(Editable editable) {
        if (null == editable) return Collections.emptyList();

        long t = System.currentTimeMillis();
        List<int[]> source = new ArrayList<>();

        int editableLength = editable.length();
        // start begins at 0, so a ] with no [ before it pairs with index 0. Each ] pairs with the
        // latest [, so "[a]b]" yields two candidates, (0,2) and (0,4). Only candidates found in
        // the emoji list later become images.
        int start = 0;
        int end;
        for (int i = 0; i < editableLength; i++) {
            char c = editable.charAt(i);
            if (EMOJI_CHARACTER_START == c) {
                start = i;
            }
            if (EMOJI_CHARACTER_END == c && start != i) {
                end = i;
                int[] objects = new int[2];
                objects[0] = start;
                objects[1] = end;
                source.add(objects);
            }
        }
        castTime("findEmoji", t);

        return source;
    }

    private void castTime(String method, long t) {
    }

    private List<int[]> findAtUser(Editable editable) {
        if (null == editable) return Collections.emptyList();

        long t = System.currentTimeMillis();
        List<int[]> source = new ArrayList<>();

        // Pairs markers the same way findEmoji does, using 「 and 」. The candidates are filtered
        // later by isAtUserCode and by the marker order check.
        int atUserStart = 0;
        int atUserEnd;
        int editableLength = editable.length();
        for (int i = 0; i < editableLength; i++) {
            char c = editable.charAt(i);
            if (c == AT_CHARACTER_START) {
                atUserStart = i;
            }
            if (c == AT_CHARACTER_END && atUserStart != i) {
                atUserEnd = i;
                int[] objects = new int[2];
                objects[0] = atUserStart;
                objects[1] = atUserEnd;
                source.add(objects);
            }
        }

        castTime("findAtUser", t);

        return source;
    }

    /**
     * True only for a text of exactly one character that is @.
     */
    private boolean isAtCharacter(CharSequence s) {
        if (TextUtils.isEmpty(s)) return false;
        if (s.length() != 1) return false;
        return (s.charAt(0) == AT_CHARACTER_SYMBOL);
    }

    private boolean isEmojiCode(String code) {
        if (TextUtils.isEmpty(code)) return false;
        List<String> emojiCharList = EmojiUtil.getEmojiChars();
        return emojiCharList.contains(code);
    }

    /**
     * Only checks that @ and : occur somewhere. Their order and the brackets are checked by
     * handleAtUser.
     */
    private boolean isAtUserCode(String atUserCode) {
        if (TextUtils.isEmpty(atUserCode)) return false;
        if (!atUserCode.contains(String.valueOf(AT_CHARACTER_SYMBOL))) return false;
        if (!atUserCode.contains(String.valueOf(AT_CHARACTER_SPLIT))) return false;
        return true;
    }

    /**
     * Receives each change's newly typed text, which may be empty.
     */
    public interface OnMessageInputAtSymbolListener {
        void onMessageInputAtSymbol(CharSequence s);
    }
}
