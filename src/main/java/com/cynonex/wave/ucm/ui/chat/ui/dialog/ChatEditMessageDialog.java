/*
 * Presents an editing panel for an existing chat text message, built from the message and
 * conversation data packed into its arguments. The edit box is filled with the message's spannable
 * text. Every text change goes through an IMEditor watcher: emoji codes and 「@id:name」 tokens
 * become spans, and typing "@" opens ChatGroupAtActivity, whose result is inserted back through
 * onActivityResult. Keyboard show and hide events from KeyboardStatusDetector set the emoji row's
 * bottom margin and decide whether the emoji grid is shown. When the keyboard hides with no emoji
 * grid wanted, the panel closes through a back press. Send hands the edited Editable to
 * OnEditMessageCallback and then closes.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.ui.chat.base.OnItemTouchListenerImpl;
import com.cynonex.wave.ucm.ui.chat.bean.EmojiBean;
import com.cynonex.wave.ucm.ui.chat.manager.EmojiGridLayoutManager;
import com.cynonex.wave.ucm.ui.chat.manager.KeyboardStatusDetector;
import com.cynonex.wave.ucm.ui.chat.span.CenterAlignImageSpan;
import com.cynonex.wave.ucm.ui.chat.span.ChatAtUserSpan;
import com.cynonex.wave.ucm.ui.chat.span.EmojiImageSpan;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatGroupAtActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatEmojiAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.widget.MessageEditText;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.IMEditor;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.EmojiUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.text.TextMessageSpannableHelper;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpanned;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpannedFactory;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class ChatEditMessageDialog extends Fragment implements View.OnClickListener, KeyboardStatusDetector.KeyboardVisibilityListener {
    public static final String TAG = "ChatEditMessageDialog";
    /**
     * Request code passed to ChatGroupAtActivity.start and matched in onActivityResult to pick up
     * the chosen member.
     */
    public static final int REQUEST_AT = 1050;
    /**
     * Compared with sChatAccount to choose which parcelable type the picker result holds, and
     * whether @ tokens keep their full text as spans.
     */
    private static final int CHAT_ACCOUNT_USER = 1;
    private static final int CHAT_ACCOUNT_CONTACT = 0;

    /**
     * Created lazily on the first emoji long press and dismissed by the grid's touch listener on
     * finger up or on a drag of more than 10 px.
     */
    private ChatEmojiPopupWindow mEmojiPopup;

    private HistoryMsg.MessageItem messageItem;
    private OnEditMessageCallback onEditMessageCallback;
    /**
     * A value of 1 turns off the @ member picker in toAtGroupMember.
     */
    private int chatType;
    private int sChatAccount;
    private long conversationId;
    private Activity mActivity;

    private MessageEditText editMessage;
    private TextView btnSend;
    private ImageButton btnMenuEmoji;
    private View emojiLayout;
    private RecyclerView emojiRecyclerView;
    /**
     * The adapter and addEmoji both index this one final list, so setupEmojiRecycler refills it in
     * place rather than replacing it.
     */
    private final List<EmojiBean> emojiBeans = new ArrayList<>();
    private ViewGroup   mEmojiRowLayout;
    private IMEditor mEditor;

    private boolean mKeyboardVisible;
    /**
     * The last non-zero keyboard height, kept so the emoji row keeps its margin after the keyboard
     * hides.
     */
    private int mKeyboardHeight;
    /**
     * Y of the current touch-down on the emoji grid; 0 means no gesture is being tracked.
     */
    private float mTouchDownY;


    /**
     * Stays false until onDestroyView sets it, and is exposed to the host through
     * isParentNeedSetPadding.
     */
    private boolean mParentNeedSetPadding;

    private KeyboardStatusDetector mKeyboardDetector;

    /**
     * Packs the arguments under the keys that getMessageItem reads back; accountType is stored as
     * "accountIndex".
     */
    public static ChatEditMessageDialog newInstance(HistoryMsg.MessageItem item, int accountType, int chatType,
                                                    long conversationId) {
        ChatEditMessageDialog dialog = new ChatEditMessageDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", item);
        bundle.putInt("chatType", chatType);
        bundle.putInt("accountIndex", accountType);
        bundle.putLong("conversationId", conversationId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        L.i(TAG, "onAttach");
        mActivity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.i(TAG, "onCreateView");
        return inflater.inflate(R.layout.dialog_chat_edit_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        L.i(TAG, "onViewCreated");
        // Must run before setupEditChangeListener, which reads messageItem and sChatAccount.
        getMessageItem();

        // With no message there is nothing to edit, so the panel closes at once and none of the
        // views are bound.
        if (messageItem == null) {
            L.w(TAG, "messageItem is null, the edit dialog will dismiss");
            mActivity.onBackPressed();
            return;
        }

        // 初始化
        editMessage = view.findViewById(R.id.edit_message);
        btnSend = view.findViewById(R.id.btn_send);
        mEmojiRowLayout = view.findViewById(R.id.emoji_row_layout);

        // 输入框
        btnSend.setOnClickListener(this);
        // Clicks on the root view go to onClick, which closes the panel only when the id is
        // btn_cancel or root_layout.
        view.setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);

        // 设置编辑框text变化监听
        setupEditChangeListener();

        // 设置表情选择框
        view.findViewById(R.id.btn_emoji).setOnClickListener(this);
        view.findViewById(R.id.btn_emoji_delete).setOnClickListener(this);
        emojiLayout = view.findViewById(R.id.layout_emoji);
        btnMenuEmoji = view.findViewById(R.id.btn_emoji);
        emojiRecyclerView = view.findViewById(R.id.recyclerView_emoji);
        setupEmojiRecycler();

        // 初始化键盘状态
        initKeyboardState();

        // Only one detector is created; onDestroyView unregisters it and clears the field.
        if (mKeyboardDetector == null) {
            mKeyboardDetector = new KeyboardStatusDetector()
                    .registerActivity(mActivity)
                    .setListener(this);
        }
    }


    /**
     * The shift is the content height minus the bottom of the visible frame, and more than 100 px
     * counts as an open keyboard. For example, content 2000 and visible bottom 1200 give a shift
     * of 800, so the row gets an 800 px bottom margin.
     */
    private void initKeyboardState() {
        // 先查看keyboard visible状态, 再注册Keyboard detector监听对象
        final View rootView = mActivity.getWindow().getDecorView();
        final Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        final int screenHeight = rootView.findViewById(android.R.id.content).getHeight();
        final int shift = screenHeight - r.bottom;

        mKeyboardVisible = shift > 100;

        if (mKeyboardVisible) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mEmojiRowLayout.getLayoutParams();
            params.bottomMargin = shift;
            mEmojiRowLayout.setLayoutParams(params);
        }
    }


    private void setupEmojiRecycler() {
        List<EmojiBean> emojiBeans = EmojiUtil.getEmojiBeans();
        this.emojiBeans.clear();
        this.emojiBeans.addAll(emojiBeans);

        emojiRecyclerView.setLayoutManager(new EmojiGridLayoutManager(mActivity, 7, 5));
        final ChatEmojiAdapter adapter = new ChatEmojiAdapter(mActivity, this.emojiBeans);

        // A tap inserts that emoji's text code at the cursor, and a long press shows the popup for
        // that emoji.
        adapter.setOnItemClickListener((view, position) -> {
            addEmoji(position);
        });

        adapter.setOnChatEmojiLongClickListener((view, position) -> {
            showEmojiPopup(view, this.emojiBeans.get(position));
        });

        // Records the Y of the touch-down and closes the popup on finger up, or on a move that
        // drifts more than 10 px vertically. The intercept decision itself is left to the base
        // implementation.
        emojiRecyclerView.addOnItemTouchListener(new OnItemTouchListenerImpl() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    mTouchDownY = e.getY();
                } else if (MotionEvent.ACTION_UP == e.getAction()) {
                    mTouchDownY = 0;
                    dismissEmojiPopup();
                } else if (MotionEvent.ACTION_MOVE == e.getAction()) {
                    // Because 0 is the reset value, a touch-down at exactly y = 0 is not tracked.
                    if (mTouchDownY > 0 && Math.abs(e.getY() - mTouchDownY) > 10) {
                        dismissEmojiPopup();
                    }
                }
                return super.onInterceptTouchEvent(rv, e);
            }
        });
        emojiRecyclerView.setAdapter(adapter);
    }

    private void showEmojiPopup(View view, EmojiBean emojiBean) {
        if (mEmojiPopup == null) {
            mEmojiPopup = new ChatEmojiPopupWindow(getActivity());
        }
        mEmojiPopup.show(view, emojiBean);
    }

    private void dismissEmojiPopup() {
        if (mEmojiPopup != null) {
            mEmojiPopup.dismiss();
        }
    }

    /**
     * Focus is requested at once, but the keyboard is shown after a 100 ms delay. Clearing
     * mNotShowKeyboardYet then lets later keyboard-hide events close the panel again.
     */
    private void showSoftInput() {
        editMessage.requestFocus();
        // 设置显示输入法
        new Handler().postDelayed(() -> {
            Common.showSoft(editMessage, mActivity);
            mNotShowKeyboardYet = false;
        }, 100);
    }

    private void setupEditChangeListener() {
        mEditor = new IMEditor(mActivity) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                try {
                    matchEmojiAtMessage(s, count);
                    toAtGroupMember(s.toString(), start, before, count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                super.beforeTextChanged(s, start, before, count);

                //  delete键要删除atSpan
                if (before == 1 && s.length() > 0 && editMessage.getText() != null
                ) {
                    Editable editable = editMessage.getText();
                    ChatAtUserSpan[] spans = editable.getSpans(start, before + start, ChatAtUserSpan.class);

                    for (ChatAtUserSpan span : spans) {
                        editMessage.getText().removeSpan(span);
                    }

                    CenterAlignImageSpan[] iSpans = editMessage.getText().getSpans(start, before + start, CenterAlignImageSpan.class);

                    for (CenterAlignImageSpan span : iSpans) {
                        editMessage.getText().removeSpan(span);
                    }
                }
            }
        };

        // The watcher is attached before setText, so the initial text is converted by the same
        // path as typed text.
        editMessage.addTextChangedListener(mEditor);
        mEditor.setRichEditor(editMessage);

        // The message helper runs on messageItem with a type-1 spanned object before the message's
        // getTextMsgSpannable result is placed in the box.
        TextSpanned spanned = TextSpannedFactory.newFactory().newSpanned(1);
        TextMessageSpannableHelper.textMsgSpannable(mActivity, sChatAccount, messageItem, spanned);

        editMessage.setText(messageItem.getTextMsgSpannable());
    }


    /**
     * 从参数中读取消息及会话信息
     */
    private void getMessageItem() {
        // Without arguments, every field keeps its default and messageItem stays null, which
        // onViewCreated handles.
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

    /**
     * Set true in onPause and cleared once the keyboard is shown or the emoji grid is restored.
     * While it is true, a keyboard-hide event does not close the panel, for example while the
     * member picker covers it.
     */
    private boolean mNotShowKeyboardYet;

    @Override
    public void onPause() {
        super.onPause();
        mNotShowKeyboardYet = true;
    }

    /**
     * The emoji grid is restored if it was open; otherwise the keyboard is brought back.
     */
    @Override
    public void onResume() {
        super.onResume();
        L.i(TAG, "onResume");
        if (isShowEmoji) {
            editMessage.requestFocus();
            showEmojiView();
            mNotShowKeyboardYet = false;
        } else {
            showSoftInput();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful pick inserts the mention. Any other result for this request only reopens
        // the keyboard.
        if (requestCode == REQUEST_AT && resultCode == Activity.RESULT_OK) {
            atMessage(data);
        }

        if (requestCode == REQUEST_AT && resultCode != Activity.RESULT_OK) {
            // 设置显示输入法
            showSoftInput();
        }
    }

    private void atMessage(Intent data) {
        if (data == null) {
            return;
        }

        String name = "";
        String account = "";

        // Contact results carry a UCMContactAccount and user results a User. An "ALL" type or
        // extension maps to the account "all" with the localized all-members label.
        if (sChatAccount == CHAT_ACCOUNT_CONTACT) {
            UCMContactAccount contactAccount = data.getParcelableExtra("account");
            if (contactAccount == null) {
                return;
            }
            boolean isAtAll = "ALL".equals(contactAccount.getAccount_type());
            name = isAtAll ? getString(R.string.chat_group_at_all) : ChatHelper.fullName(mActivity, contactAccount);
            account = isAtAll ? "all" : contactAccount.getUser_id() + "";
        } else if (sChatAccount == CHAT_ACCOUNT_USER) {
            User user = data.getParcelableExtra("account");
            if (user == null) {
                return;
            }
            boolean isAtAll = "ALL".equals(user.getExtension());
            name = isAtAll ? getString(R.string.chat_group_at_all) : user.getDisplayText();
            account = isAtAll ? "all" : user.getImUserId();
        }

        String formatAt = String.format("「@%1$s:%2$s」", account, name);

        int start = editMessage.getSelectionStart();
        L.i(TAG, " start %d", start);
        L.i(TAG, "sub: %s", editMessage.getText().subSequence(start - 1, start));
        editMessage.getText().replace(start - 1, start, formatAt);
        // 设置显示输入法
        showSoftInput();
    }

    /**
     * Re-entry guard. setText inside matchEmojiAtMessage fires onTextChanged again, and this flag
     * makes that nested call return at once.
     */
    private boolean isEmojiMatching;

    private void matchEmojiAtMessage(CharSequence s, int count) {
        String text = s == null ? "" : s.toString();
        // Blank text and pure deletions, where count is 0, are skipped.
        if (text.trim().length() == 0 || count < 1) {
            return;
        }

        if (editMessage.getText() == null) return;

        if (isEmojiMatching) {
            return;
        }

        isEmojiMatching = true;
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(s);
        int cursor = editMessage.getSelectionStart();
        int cursorShift = 0;

        try {
            text = s.toString();
            boolean hasEmoji = EmojiUtil.PATTERN_EMOJI.matcher(s).find();
            boolean hasAt = EmojiUtil.PATTERN_AT.matcher(s).find();

            if (!hasEmoji && !hasAt) {
                return;
            }

            // 表情匹配, 处理emoji
            Matcher emojiMatcher = EmojiUtil.PATTERN_EMOJI.matcher(s);
            int index = 0;
            boolean changed = false;
            // The match is looked up in lowercase against the known emoji codes, and codes that
            // already carry an image span are left alone. Each search restarts from the end of the
            // previous match.
            while (emojiMatcher.find(index)) {
                EmojiImageSpan[] spans;

                String find = emojiMatcher.group();
                int findLength = find.length();
                int start = text.indexOf(find, index);
                int end = start + findLength;
                String mayTarget = find.toLowerCase();

                spans = spannableBuilder.getSpans(start, end, EmojiImageSpan.class);
                boolean emojiExist = false;

                if (spans != null && spans.length > 0) {
                    emojiExist = true;
                }

                if (!emojiExist) {
                    if (EmojiUtil.getEmojiChars().contains(mayTarget)) { // 常规的emoji
                        Integer resId = EmojiUtil.getEmojiRes().get(mayTarget);
                        if (resId != null) {
                            EmojiImageSpan emojiImageSpan = new EmojiImageSpan(mActivity, EmojiUtil.matcherBitmap(mActivity, resId, 0.45f), mayTarget.toLowerCase());
                            SpannableString spannableString = new SpannableString(mayTarget);
                            spannableString.setSpan(emojiImageSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableBuilder.replace(start, end, spannableString);
                        }

                        // A cursor inside a converted code moves to the code's end so it cannot
                        // split the image. The change flag is set even when no drawable id was
                        // found.
                        if (cursor > start && cursor < end) {
                            cursor = end;
                        }
                        changed = true;
                    }
                }
                index = end;
                text = s.toString();
            }

            // 处理@
            Matcher atMatcher = EmojiUtil.PATTERN_AT.matcher(s);
            index = 0;
            // The running count of characters dropped by replacing full tokens with shorter
            // "@name" text; it maps offsets in s to offsets in the builder. For example, 「@42:Ann」
            // (9 chars) becoming "@Ann" (4) makes removed 5, so a later token at 20 in s sits at
            // 15 in the builder.
            int removed = 0;
            while (atMatcher.find(index)) {
                ChatAtUserSpan[] spans;
                String find = atMatcher.group();
                int start = text.indexOf(find, index);
                int length = find.length();


                // The id is the text between "@" and the first ":", and the name is the text from
                // there up to "」". For example, 「@42:Ann」 gives "42" and "Ann".
                int atIndex = find.indexOf("@");
                int atEndIndex = find.indexOf(":");
                int numEndIndex = find.indexOf("」");


                String id = find.substring(atIndex + 1, atEndIndex);
                String name = find.substring(atEndIndex + 1, numEndIndex);

                String atSend = String.format("「@%1$s:%2$s」", id + "", name);
                String atShow = String.format("@%s", name);


                index = start + length;  // set the next loop index
                spans = spannableBuilder.getSpans(start - removed, index - removed, ChatAtUserSpan.class);
                boolean atExist = false;
                if (spans != null && spans.length > 0) {
                    atExist = true;
                }

                if (!atExist) {
                    // Group sessions and user accounts keep the full token as the span's send
                    // body, shown as "@name". Otherwise the token is replaced by plain "@name" and
                    // the text shrinks.
                    if (ChatHelper.isChatGroup(messageItem.getSessionId()) || sChatAccount == CHAT_ACCOUNT_USER) {
                        SpannableString spannableString = new SpannableString(atSend);
                        spannableString.setSpan(new ChatAtUserSpan(mActivity, atShow, atSend, 0x76), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableBuilder.replace(start - removed, find.length() + start - removed, spannableString);
                    } else {
                        spannableBuilder.replace(start - removed, find.length() + start - removed, atShow);
                        removed += length - atShow.length();
                        // A cursor after a shortened token must move back by the characters
                        // removed. For example, a cursor at 12 after a 9-char token that became 4
                        // chars ends at 7.
                        if (cursor > start) {
                            cursorShift += length - atShow.length();
                        }
                    }


                    // A cursor inside a token moves to the token's end in s offsets; cursorShift
                    // is subtracted later.
                    if (cursor > start && cursor < index) {
                        cursor = index;
                    }
                    changed = true;
                }
                text = s.toString();
            }


            // This setText fires the watcher again, and the isEmojiMatching guard stops it from
            // recursing.
            if (changed) {
                editMessage.setText(spannableBuilder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isEmojiMatching = false;
            // Also runs on the early return when there is no emoji or @, leaving the selection
            // where the cursor already was.
            editMessage.setSelection(cursor - cursorShift);
            editMessage.requestFocus();
        }
    }

    /**
     * First enables the send button when the trimmed text is non-empty, which happens for every
     * chat type. It then finds the one character just typed and opens the member picker if it is
     * "@". A one-char insert uses the character at start. Otherwise a net growth of one uses the
     * last inserted character: start 0, before 2 and count 3, as when "ab" becomes "abc", gives
     * "c".
     */
    private void toAtGroupMember(CharSequence s, int start, int before, int count) {
        L.d(TAG, "toAtGroupMember start: %d, before: %d, count: %d, text: %s", start, before, count, s);
        String text = s.toString().trim();
        changeSendButtonEnable(text.length() > 0);
        // chatType 为 1 时不触发 @ 成员选择
        if (chatType == 1) {
            return;
        }

        text = s.toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        String c;
        if (start < s.length() && count == 1) {
            c = text.substring(start, start + count);
        } else if (count - before == 1) {
            c = text.substring(start + before, start + count);
        } else {
            c = "";
        }

        L.d_debug(TAG, "toAtGroupMember end: %s", c);
        if ("@".equals(c)) {
            ChatGroupAtActivity.start(mActivity, sChatAccount, conversationId, REQUEST_AT);
        }

    }

    /**
     * 判断是否@
     */
    private boolean containAtAccount(String name, String account) {
        Spannable spannable = editMessage.getText();
        L.i(TAG, "spannable: %s", spannable.toString());
        String atChar = String.format("「@%1$s:%2$s」", account + "", name);

        for (ChatAtUserSpan messageSpan : spannable.getSpans(0, spannable.length(), ChatAtUserSpan.class)) {
            L.i(TAG, "msgBody: %s, atAccount: %s", messageSpan.getSendMsgBody(), atChar);
            if (messageSpan.getSendMsgBody().equals(atChar)) {
                return true;
            }
        }

        return false;
    }


    private void changeSendButtonEnable(boolean enable) {
        btnSend.setEnabled(enable);
        btnSend.setClickable(enable);
        // A disabled button is also dimmed to half opacity.
        btnSend.setAlpha(enable ? 1.0f : 0.5f);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel || v.getId() == R.id.root_layout) {
            dismiss();
        } else if (v.getId() == R.id.btn_send) {
            sendMessage();
        } else if (v.getId() == R.id.btn_emoji) {
            // Turning the grid on while the keyboard is up only hides the keyboard; the hide
            // callback then shows the grid. Turning it off shows the keyboard, and the show
            // callback hides the grid.
            isShowEmoji = !isShowEmoji;
            if (isShowEmoji) {
                if (mKeyboardVisible) {
                    Common.hiddenInputSoft(mActivity, editMessage);
                } else {
                    showEmojiView();
                }
            } else {
                editMessage.requestFocus();
                editMessage.setFocusable(true);
                Common.showSoft(editMessage, mActivity);
            }
        } else if (v.getId() == R.id.btn_emoji_delete) {
            deleteEmoji();
        }
    }

    /**
     * Simulates a backspace so the watcher's span removal applies just as for a real key. Above
     * API level R the key events go straight to the edit box. Otherwise Instrumentation sends them
     * from a new thread, since its synchronous key methods refuse to run on the main thread.
     */
    private void deleteEmoji() {
        editMessage.requestFocus();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
            editMessage.onKeyDown(KeyEvent.KEYCODE_DEL, keyDown);
            editMessage.onKeyUp(KeyEvent.KEYCODE_DEL, keyUp);
        } else {
            new Thread(() -> {
                Instrumentation inst = new Instrumentation();
                inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);
            }).start();
        }
    }

    /**
     * Empty text returns without closing. The same Editable is passed as both text and spannable,
     * with an empty time string, and the panel then closes.
     */
    private void sendMessage() {
        // 填充消息内容
        final Editable editable = editMessage.getText();
        if (TextUtils.isEmpty(editable)) {
            L.w(TAG, "the message body is null");
            return;
        }

        // 去掉@消息后紧跟的空格
        this.filterAtMessageSpace(editable);


        if (onEditMessageCallback != null) {
            onEditMessageCallback.onEditMessage(messageItem, editable, editable, "");
        }

        dismiss();
    }

    private void filterAtMessageSpace(Editable editable) {
        ChatAtUserSpan[] spans = editable.getSpans(0, editable.length(), ChatAtUserSpan.class);
        for (ChatAtUserSpan span : spans) {
            int start = editable.getSpanEnd(span);
            if ((start + 1 < editable.length()) && " ".contentEquals(editable.subSequence(start, start + 1))) {
                editable.replace(start, start + 1, "");

                L.d(TAG, "filterAtMessageSpace: filter edit at message space");
            }
        }
    }

    /**
     * The wanted state of the emoji grid. It is toggled by the emoji button, cleared when the
     * keyboard appears and read in onResume.
     */
    private boolean isShowEmoji;

    private void showEmojiView() {
        emojiLayout.setVisibility(isShowEmoji ? View.VISIBLE : View.GONE);
        btnMenuEmoji.setImageResource(isShowEmoji ? R.mipmap.ic_chat_menu_keyboard : R.mipmap.ic_chat_menu_emoji);
    }

    /**
     * Closing is left to the host activity's back handling.
     */
    private void dismiss() {
        if (mActivity != null) {
            mActivity.onBackPressed();
        }

    }

    /**
     * Appends when the cursor is -1 or at the end, and otherwise inserts at the cursor. The edit
     * fires the watcher, which turns the code into an image.
     */
    private void addEmoji(int i) {
        String emoji = emojiBeans.get(i).getEmojiChar();
        int start = editMessage.getSelectionStart();
        L.d_debug(TAG, "start: %d", start);

        if ((start < 0) || (start >= editMessage.getText().length())) {
            this.editMessage.getText().append(emoji);
        } else {
            this.editMessage.getText().insert(start, emoji);
        }
    }

    @Override
    public void onKeyboardVisibilityChanged(final boolean keyboardVisible, final int keyboardHeight) {
        L.i(TAG, "onVisibilityChanged: keyboardVisible=%b, keyboardHeight=%d", keyboardVisible, keyboardHeight);
        mKeyboardVisible = keyboardVisible;
        if (keyboardVisible) {
            mKeyboardHeight = keyboardHeight;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mEmojiRowLayout.getLayoutParams();
            params.bottomMargin = keyboardHeight;
            mEmojiRowLayout.setLayoutParams(params);
            isShowEmoji = false;
            showEmojiView();
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mEmojiRowLayout.getLayoutParams();
            params.bottomMargin = mKeyboardHeight;
            mEmojiRowLayout.setLayoutParams(params);

            if (isShowEmoji) {
                showEmojiView();
                ViewGroup.MarginLayoutParams emojiParams = (ViewGroup.MarginLayoutParams) mEmojiRowLayout.getLayoutParams();
                emojiParams.bottomMargin = 0;
                mEmojiRowLayout.setLayoutParams(emojiParams);
            }

            if (!isShowEmoji && !mNotShowKeyboardYet) {
                dismiss();
            }
        }
    }


    public interface OnEditMessageCallback {
        /**
         * 编辑
         */
        void onEditMessage(HistoryMsg.MessageItem item, CharSequence text, Spannable spannable, String timeStr);
    }

    /**
     * True only once the view has been destroyed.
     */
    public boolean isParentNeedSetPadding() {
        return mParentNeedSetPadding;
    }

    @Override
    public void onDestroyView() {
        // Unregistering and clearing the detector lets onViewCreated register a fresh one if the
        // view is created again.
        if (mKeyboardDetector != null) {
            mKeyboardDetector.unregister();
            mKeyboardDetector = null;
        }

        mParentNeedSetPadding = true;
        super.onDestroyView();
    }
}
