/*
 * Shows a dialog that previews what is about to be forwarded: an existing chat message, shared
 * text or a shared file. It also shows the chosen target or targets, lets the user type an extra
 * note, and passes the result to a listener. A newInstance factory packs the arguments into a
 * Bundle. onCreateDialog inflates the layout and calls findView, which reads those arguments,
 * picks one of three preview modes, fills the target area through forwardMulti or forwardOne, and
 * attaches the emoji text watcher. On Send, send turns emoji image spans back into their key
 * strings and reports the note to the listener, together with the fields that findView and
 * forwardOne set.
 */
package com.cynonex.chat.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cynonex.chat.bean.ChatAtParameter;
import com.cynonex.chat.factory.CombinedFactoryImpl;
import com.cynonex.chat.listener.OnChatForwardResultListener;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.manager.ForwardGridLayoutManager;
import com.cynonex.chat.span.EmojiImageSpan;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.adapter.ChatForwardAvatarAdapter;
import com.cynonex.chat.ui.widget.AvatarStatusView;
import com.cynonex.chat.ui.widget.CombinedMultiView;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.chat.util.EmojiUtil;
import com.cynonex.chat.util.FileUtil;
import com.cynonex.chat.util.L;
import com.cynonex.chat.util.MessageHelper;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.gds.base.AbstractTextWatcher;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.fileload.MediaFileUtil;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.component.bean.InviteBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;

public class ChatForwardEditFragment extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = ChatForwardEditFragment.class.getSimpleName();

    /**
     * account, sessionId and hasAccount are set only by forwardOne; in multi-choice mode they keep
     * null, 0 and false, and send still passes them to the listener.
     */
    private UCMContactAccount account;
    private long sessionId;
    private boolean hasAccount;

    private EditText editText;
    /**
     * Detached TextView created in findView; it is used only as the view argument to
     * MessageHelper.matchURL in matchMessage.
     */
    private TextView textView;
    private CombinedMultiView combinedAvatar;
    private TextView tvUsername;
    private RecyclerView recyclerView;
    private TextView tvNum;
    private AvatarStatusView ivStatus;

    private OnChatForwardResultListener onChatForwardResultListener;
    private View convertView;

    /**
     * The three share fields come from the arguments; whether path and text are empty decides the
     * preview mode, and send passes them on unchanged.
     */
    private String mSharePath = null;
    private String mShareFileName = null;
    private String mShareText = null;

    /**
     * Targets shown in multi-choice mode, in the order department members, directly picked
     * contacts, then conversations.
     */
    private final List<Object> avatarList = new ArrayList<>();

    /**
     * Single contact target; no sessionId is stored, so forwardOne reads 0 and uses the account
     * branch.
     */
    public static ChatForwardEditFragment newInstance(UCMContactAccount account, int msgType, String message, String sharePath, String filename, String text) {
        ChatForwardEditFragment fragment = new ChatForwardEditFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("account", account);
        bundle.putString("msgBody", message);
        bundle.putString("sharePath", sharePath);
        bundle.putString("shareFileName", filename);
        bundle.putInt("msgType", msgType);
        bundle.putString("shareText", text);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Single conversation target; no account is stored, so forwardOne gets null and uses the
     * session only when sessionId is above 0.
     */
    public static ChatForwardEditFragment newInstance(long sessionId, int msgType, String message, String sharePath, String filename, String text) {
        ChatForwardEditFragment fragment = new ChatForwardEditFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("sessionId", sessionId);
        bundle.putString("msgBody", message);
        bundle.putInt("msgType", msgType);
        bundle.putString("sharePath", sharePath);
        bundle.putString("shareFileName", filename);
        bundle.putString("shareText", text);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Multi-choice mode; no share path or text is stored, so findView always shows the existing
     * message, and the targets come from InviteComponent.
     */
    public static ChatForwardEditFragment newInstance(int msgType, String message) {
        ChatForwardEditFragment fragment = new ChatForwardEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msgBody", message);
        bundle.putInt("msgType", msgType);
        bundle.putBoolean("multiChoice", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so that it is in place before onCreateDialog builds the
        // dialog.
        setStyle(STYLE_NORMAL, R.style.styleChatDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused if onCreateDialog runs again; findView
        // still runs on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_chat_send_to_edit, null, false);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(convertView);
        AlertDialog dialog = builder.create();

        // findView needs convertView to be inflated first, so it must stay after the inflate step.
        findView();
        return dialog;
    }

    private void findView() {
        textView = new TextView(getActivity());
        editText = convertView.findViewById(R.id.edt_forward_message);
        TextView tvForwardMessage = convertView.findViewById(R.id.tv_forward_message);
        TextView tvForwardTo = convertView.findViewById(R.id.tv_forward_title);

        View fileLayout = convertView.findViewById(R.id.file_layout);
        ImageView ivFileIcon = convertView.findViewById(R.id.iv_file_icon);
        TextView tvFileName = convertView.findViewById(R.id.tv_file_name);
        TextView tvFileSize = convertView.findViewById(R.id.tv_file_size);

        ImageView ivShare = convertView.findViewById(R.id.share_iv);

        combinedAvatar = convertView.findViewById(R.id.combinedAvatar);
        tvUsername = convertView.findViewById(R.id.tv_user_name);
        recyclerView = convertView.findViewById(R.id.recyclerView);
        ivStatus = convertView.findViewById(R.id.iv_status);

        View layoutAvatar = convertView.findViewById(R.id.layout_forward_avatar);
        tvNum = convertView.findViewById(R.id.tv_forward_selected_number);

        convertView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        convertView.findViewById(R.id.btn_send).setOnClickListener(this);

        Bundle bundle = getArguments();
        // Without arguments the dialog has no preview, no target and no emoji watcher, but both
        // buttons are already wired, so Send reports the default values.
        if (bundle == null) {
            return;
        }

        mSharePath = bundle.getString("sharePath");
        mShareFileName = bundle.getString("shareFileName");
        mShareText = bundle.getString("shareText");
        // Branch order matters: with neither path nor text the chat message in msgBody is
        // forwarded; shared text wins over a path when both are set; otherwise the path is shown
        // as a file.
        if (TextUtils.isEmpty(mSharePath) && TextUtils.isEmpty(mShareText)) {
            String message = bundle.getString("msgBody");
            // When msgType is missing it defaults to 1, so the message is treated as a non-merged
            // type.
            int msgType = bundle.getInt("msgType", 1);

            // Formatting with "" fills the title's placeholder with an empty string.
            tvForwardTo.setText(String.format(getActivity().getString(R.string.chat_forward_to), ""));
            // type 5 is a merged message
            if (msgType == 5) {
                tvForwardMessage.setText(ChatHelper.formatMergeTitle(getActivity()));
            } else {
                tvForwardMessage.setText(matchMessage(message));
            }

            // File messages hide the text preview and show the file row instead; the name and size
            // are parsed out of msgBody by ChatHelper.fileMessage.
            boolean isFileMsg = ChatHelper.isFileMsg(msgType);
            tvForwardMessage.setVisibility(isFileMsg ? View.GONE : View.VISIBLE);
            fileLayout.setVisibility(isFileMsg ? View.VISIBLE : View.GONE);

            if (isFileMsg) {
                FileMessageEntity entity = ChatHelper.fileMessage(message);
                int fileIcon = FileUtil.getFileIcon(entity.getFileName());
                ivFileIcon.setImageResource(fileIcon);
                tvFileName.setText(entity.getFileName());
                tvFileSize.setText(FileUtil.formatFileSize(entity.getFilesize()));
            }

            ivShare.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(mShareText)) {
            tvForwardTo.setText(String.format(getActivity().getString(R.string.chat_forward_to), ""));

            tvForwardMessage.setText(matchMessage(mShareText));
            tvForwardMessage.setVisibility(View.VISIBLE);
            ivShare.setVisibility(View.GONE);
        } else {
            tvForwardMessage.setVisibility(View.GONE);

            // Images are loaded into ivShare by Glide; other files show the file row, whose icon
            // is chosen from mShareFileName rather than the path.
            if (MediaFileUtil.isImageFileType(mSharePath)) {
                ivShare.setVisibility(View.VISIBLE);
                fileLayout.setVisibility(View.GONE);

                Glide.with(this).load(mSharePath).into(ivShare);
            } else {
                ivShare.setVisibility(View.GONE);
                fileLayout.setVisibility(View.VISIBLE);

                File file = new File(mSharePath);
                String filename = mShareFileName;
                int fileIcon = FileUtil.getFileIcon(filename);
                ivFileIcon.setImageResource(fileIcon);
                tvFileName.setText(filename);
                // File.length returns 0 for a path that does not exist, so a missing file shows a
                // zero size instead of failing.
                tvFileSize.setText(FileUtil.formatFileSize(file.length()));
            }
        }

        // getBoolean defaults to false, so only the multi-choice factory makes this true.
        boolean multiChoice = bundle.getBoolean("multiChoice");
        layoutAvatar.setVisibility(multiChoice ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(multiChoice ? View.VISIBLE : View.GONE);

        if (multiChoice) {
            forwardMulti();
        } else {
            forwardOne(bundle);
        }

        setupTextChangedListener();
    }

    private void forwardMulti() {
        // Iterates over a new list built from the current invite beans, so later changes to the
        // component's list do not affect this loop.
        ArrayList<InviteBean> inviteBeans = new ArrayList<>(InviteComponent.newInstance().getInviteBeans());
        L.d(TAG, "inviteBeans: %d", inviteBeans.size());
        ArrayList<UCMContactAccount> departmentAccounts = new ArrayList<>();
        ArrayList<UCMContactAccount> accounts = new ArrayList<>();
        ArrayList<IMSession> sessions = new ArrayList<>();
        // invite bean types: 0 contact, 4 conversation, 5 department
        for (InviteBean bean : inviteBeans) {
            int type = bean.getType();
            // Beans whose type is not one of the three listed are ignored.
            if (type == 0) {
                accounts.add(bean.getAccount());
            } else if (type == 4) {
                sessions.add(bean.getSession());
            } else if (type == 5) {
                // Every selected department adds all of its member accounts, looked up by
                // department id, so the same person can arrive from several departments.
                List<UCMContactAccount> children = ContactCache.newCache().getDepartmentChildrenAccounts(bean.getDepartment().getId().longValue());
                departmentAccounts.addAll(children);
            }
        }

        L.d(TAG, "departAccounts: %d", departmentAccounts.size());
        // Passing through a HashSet removes duplicates using UCMContactAccount equality; the list
        // then follows the set's iteration order, not the selection order.
        HashSet<UCMContactAccount> hs = new HashSet<>(departmentAccounts);
        departmentAccounts.clear();
        departmentAccounts.addAll(hs);

        // remove(i--) steps back so the element that shifts into slot i is checked too; for [extA,
        // B], i=0 removes extA, i goes to -1 and then 0, and B is checked.
        for (int i = 0; i < departmentAccounts.size(); i++) {
            if (ContactHelper.isExternal(departmentAccounts.get(i))) {
                departmentAccounts.remove(i--);
            }
        }

        L.d(TAG, "departAccounts De-duplicate : %d", departmentAccounts.size());

        // Department members who were also picked directly as contacts are dropped here, so each
        // appears once, in the contact part of the list.
        departmentAccounts.removeAll(accounts);

        avatarList.clear();
        avatarList.addAll(departmentAccounts);
        avatarList.addAll(accounts);
        avatarList.addAll(sessions);

        ChatForwardAvatarAdapter adapter = new ChatForwardAvatarAdapter(getActivity(), avatarList);
        ForwardGridLayoutManager layoutManager = new ForwardGridLayoutManager(getActivity(), 5, 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setWillNotDraw(false);

        // The count shows only for more than one target: with 1 target the text is empty, and with
        // 3 the string is formatted with 3.
        boolean isMulti = avatarList.size() > 1;
        tvNum.setText(isMulti ? String.format(getString(R.string.chat_forward_selected_num), avatarList.size()) : "");
    }

    private void forwardOne(Bundle bundle) {
        // getLong returns 0 when no sessionId was stored, which stops the session branch below.
        account = bundle.getParcelable("account");
        sessionId = bundle.getLong("sessionId");
        hasAccount = account != null;
        if (account != null) {
            combinedAvatar.setCombinedFactory(new CombinedFactoryImpl(getActivity(), account));
            tvUsername.setText(ContactHelper.fullName(getActivity(), account));
            ivStatus.setVisibility(View.VISIBLE);
            ivStatus.setImageResource(ContactHelper.statusRes(getActivity(), account));
        } else if (sessionId > 0) {
            // If the id is not among the loaded conversations, no avatar or name is set, but the
            // name view is still made visible.
            IMSession session = ChatManager.newInstance().allConversations().get(sessionId);
            if (session != null) {
                combinedAvatar.setCombinedFactory(new CombinedFactoryImpl(getActivity(), session));
                if (ChatHelper.isChatGroup(session)) {
                    tvUsername.setText(session.getGroupName());
                } else {
                    long chatId = ChatHelper.chatId(session);
                    // The contact is looked up by the chat id in the cached IM accounts and may be
                    // null if it is not cached; it is passed to fullName as is.
                    UCMContactAccount contact = ContactCache.newCache().getImAccounts().get(chatId);
                    String shownName = ContactHelper.fullName(getActivity(), contact);
                    tvUsername.setText(shownName);
                }
            }
            ivStatus.setVisibility(View.GONE);
        }
        tvUsername.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        // The soft keyboard is hidden only while the fragment is still attached to an activity.
        if (getActivity() != null) Common.hiddenInputSoft(getActivity(), editText);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_send) {
            // The dialog is dismissed before send; send still reads editText through the field,
            // which keeps the typed text.
            dismiss();
            send();
        }
    }

    private void send() {
        CharSequence charSequence = editText.getText();
        SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);
        // The builder copies the text together with its spans, and each span's range is read from
        // the builder after any earlier replacement, so indexes stay valid as lengths change. For
        // "ab＠" with one span at 2..3 and key k, the result is "abk".
        EmojiImageSpan[] spans = editText.getText().getSpans(0, charSequence.length(), EmojiImageSpan.class);
        L.d(TAG, "message text: %s", charSequence);
        for (EmojiImageSpan span : spans) {
            int spanStart = builder.getSpanStart(span);
            int spanEnd = builder.getSpanEnd(span);
            String spanChar = span.getEmojiChar();
            L.d(TAG, "msgBody: %s", spanChar);
            builder.replace(spanStart, spanEnd, spanChar);
        }

        // toString drops any remaining styling, so the listener receives plain text with emoji
        // keys in place of images.
        String msgBody = builder.toString();
        L.d(TAG, "leaveMessage: %s", msgBody);
        // Without a listener the note is lost, because the dialog has already been dismissed.
        if (onChatForwardResultListener != null) {
            onChatForwardResultListener.onSend(msgBody, hasAccount, account, sessionId, mSharePath, mShareFileName, mShareText);
        }
    }

    public void setOnChatForwardResultListener(OnChatForwardResultListener onChatForwardResultListener) {
        this.onChatForwardResultListener = onChatForwardResultListener;
    }

    /**
     * Builds the grey preview text for a forwarded message or shared text.
     */
    public SpannableStringBuilder matchMessage(String text) {
        // Null becomes an empty string, so the preview shows blank instead of failing.
        if (text == null) {
            text = "";
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.clearSpans();

        // The URL, emoji, mention and phone matchers all add spans to the same builder.
        MessageHelper.matchURL(getActivity(), builder, textView, true, null);
        MessageHelper.matchEmoji(getActivity(), builder, false);
        MessageHelper.matchAtMessage(getActivity(), builder, new ChatAtParameter.Builder().build());
        MessageHelper.matchPhoneNumbers(getActivity(), builder, true, null);
        int color = ActivityCompat.getColor(getActivity(), com.cynonex.ucm.R.color.color_7C828A);
        // The color is applied last, over the whole length; SPAN_EXCLUSIVE_INCLUSIVE means text
        // added at the end would take the color too.
        builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    private void setupTextChangedListener() {
        editText.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                try {
                    // When a single character is inserted, the cursor is moved to just after it.
                    if (count == 1) {
                        editText.setSelection(start + count);
                    }
                    // replace typed emoji keys with image spans
                    String text = s.toString();
                    Matcher matcher = EmojiUtil.pattern.matcher(text);
                    if (text.length() > 0) {
                        int position = 0;
                        while (matcher.find()) {
                            String emoji = matcher.group();
                            L.d(TAG, "emojiKey: %s", emoji);
                            // Keys are matched in lower case, and only enabled emoji are replaced;
                            // other matches stay as typed text.
                            if (EmojiUtil.getEnableEmojiRes().containsKey(emoji.toLowerCase())) {
                                int len = emoji.length();
                                // The search starts at position, so it finds the occurrence at or
                                // after the previous replacement, not an earlier copy of the same
                                // key.
                                int indexOf = text.indexOf(emoji, position);
                                Integer resource = EmojiUtil.getEnableEmojiRes().get(emoji.toLowerCase());
                                if (resource != null) {
                                    EmojiImageSpan imageSpan = new EmojiImageSpan(getActivity(), EmojiUtil.matcherBitmap(getActivity(), resource, 0.45F), emoji.toLowerCase());
                                    // Each key is collapsed into one "＠" character that carries
                                    // the image span, so a key of length len shortens the text by
                                    // len-1.
                                    SpannableString span = new SpannableString("＠");
                                    span.setSpan(imageSpan, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    editText.getText().replace(indexOf, indexOf + len, span);
                                }

                                // Moving position one past the replaced character makes the next
                                // indexOf continue after it.
                                position = indexOf + 1;
                                text = editText.getText().toString().trim();
                                // The matcher is rebuilt on the changed text, because the old one
                                // still points at the string from before the replacement.
                                matcher = EmojiUtil.pattern.matcher(text);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e(TAG, "exception: " + e.toString());
                }
            }
        });
    }
}
