/*
 * Copies a chat message to the clipboard as plain text and shows a success toast, logging rather
 * than throwing on any failure. For styled text, @-mention spans whose visible text is unchanged
 * are replaced by their send form, and editor NULL markers and '\0' chars are removed. The
 * clipboard manager is cached in a static field on first use.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.span.AtUserClickableSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.EditorCommon;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.EditorMode;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCopyUtil {
    private static final String TAG = "MessageCopyUtil";
    private static final boolean DEBUG = false;
    private static ClipboardManager mClipboardManager;

    public static void copy(Context context, String plainText, CharSequence text) {
        try {

            String copyContent = getCopyContent(plainText, text);
            ClipboardManager clipboardManager = getClipboardManager(context);

            // The same string is used as both the clip label and the copied text.
            ClipData clipData = ClipData.newPlainText(copyContent, copyContent);

            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(context,
                    context.getString(R.string.chat_copy_successfully), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            // "copy: " has no placeholder, so the exception argument is ignored by the format.
            L.e(TAG, "copy: ", e);
        }
    }

    private static String getCopyContent(String plainText, CharSequence text) {
        // With no styled text, plainText is copied as given.
        if (TextUtils.isEmpty(text)) {
            return plainText;
        }

        String mirrorText = text.toString();
        // Without '@', no mention can be present, so only the NULL markers are removed.
        if (!mirrorText.contains("@")) {
            return mirrorText.replace(EditorCommon.NULL, "");
        }

        EditorMode.startMethod("getCopyContent");
        SpannableStringBuilder mirror = new SpannableStringBuilder(text);
        AtUserClickableSpan[] spans = mirror.getSpans(0, mirror.length(), AtUserClickableSpan.class);
        if (spans.length == 0) {
            return mirrorText.replace(EditorCommon.NULL, "");
        }

        // The int[] keys use identity hashing. Lookups below work only because the same array
        // objects come back out of keySet.
        Map<int[], String> replaceMap = new HashMap<>();
        for (AtUserClickableSpan span : spans) {
            int start = mirror.getSpanStart(span);
            int end = mirror.getSpanEnd(span);
            CharSequence showText = text.subSequence(start, end);

            // For an unchanged mention such as "hi @Ann ok", the span covers 3..7 and char 7 is a
            // space. The range grows to 3..8, so "hi " plus sendAt plus "ok" is copied, with the
            // space removed.
            if (span.getShowAt().contentEquals(showText)) {
                if (end < text.length() && text.charAt(end) == ' ') {
                    end += 1;
                }
                replaceMap.put(new int[]{start, end}, span.getSendAt());
            } else {
                // A mention whose visible text was edited is copied exactly as shown.
                replaceMap.put(new int[]{start, end}, showText.toString());
            }
        }

        StringBuilder copyContent = new StringBuilder();

        List<int[]> keySet = new ArrayList<>(replaceMap.keySet());
        // Sorted by start so that one forward pass over the text meets the ranges in order.
        keySet.sort((o1, o2) -> Integer.compare(o1[0], o2[0]));

        int index = 0;
        // Safe here because the empty-span case returned above.
        int[] keys = keySet.get(index);

        // Offsets in mirrorText match the span offsets because mirror was built from the same
        // text.
        for (int i = 0; i < mirrorText.length(); i++) {
            char c = mirrorText.charAt(i);
            if (c == '\0') {
                continue;
            }

            int indexFirst = keys[0];
            int indexLast = keys[1] - 1;

            // Chars inside the current range are suppressed, and its replacement is written once
            // at the last index. After the final range, keys stays on it, so later chars fall
            // outside and are copied.
            if (i >= indexFirst && i <= indexLast) {
                // 到达区间末尾时写入替换内容
                if (i == indexLast) {
                    String value = replaceMap.get(keys);
                    copyContent.append(value);

                    int nextId = index + 1;
                    if (nextId < keySet.size()) {
                        // 取下一个key
                        index = nextId;
                        keys = keySet.get(index);
                    }
                }
                continue;
            }

            copyContent.append(c);
        }

        EditorMode.endMethod(TAG, "getCopyContent");

        return copyContent.toString();
    }

    public static ClipboardManager getClipboardManager(Context context) {
        // Set once; later calls ignore the context passed in and prefer the ChatManager
        // application when it exists.
        if (mClipboardManager == null) {
            Application application = ChatManager.newInstance().getApplication();
            if (application != null) {
                mClipboardManager = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
            } else {
                mClipboardManager = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            }
        }
        return mClipboardManager;
    }

}
