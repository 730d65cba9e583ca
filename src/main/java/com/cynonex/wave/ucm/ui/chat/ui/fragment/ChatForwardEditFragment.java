/*
 * Shows a confirmation screen for forwarding chat content: a preview of what is forwarded, the
 * chosen recipients, and an optional message box with an emoji board, then hands a Forward to a
 * listener when the user taps send. A factory packs the forward extra, contact and session id into
 * arguments, and onViewCreated wires the views, reads those arguments, renders one preview chosen
 * by the forwarded source, and fills the recipient list. Recipients come either from the invite
 * selection or, when that is empty, from the single contact and session passed in. Emoji keys
 * typed into the message are swapped for image spans as the text changes, and send turns those
 * spans back into keys. The keyboard detector, the emoji toggle and the pause flag decide whether
 * the emoji panel or the soft keyboard is shown, and hiding the keyboard closes the screen unless
 * the emoji board is open or the fragment has just paused.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.im.sdk.entity.FileListEntity;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.contact.component.CharacterHelper;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.base.OnItemTouchListenerImpl;
import com.cynonex.wave.ucm.ui.chat.bean.ChatImageViewerData;
import com.cynonex.wave.ucm.ui.chat.bean.EmojiBean;
import com.cynonex.wave.ucm.ui.chat.forward.Forward;
import com.cynonex.wave.ucm.ui.chat.forward.ForwardExtra;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatForwardResultListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.EmojiGridLayoutManager;
import com.cynonex.wave.ucm.ui.chat.manager.ForwardGridLayoutManager;
import com.cynonex.wave.ucm.ui.chat.manager.KeyboardStatusDetector;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.span.EmojiImageSpan;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatForwardActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatEmojiAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatForwardAvatarAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatEmojiPopupWindow;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.EmojiUtil;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MediaFileUtil;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;
import com.cynonex.wave.ucm.ui.chat.util.shareintent.ShareFileInfo;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpannedFactory;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.component.bean.InviteBean;
import com.cynonex.wave.ucm.ui.setting.gds.base.AbstractTextWatcher;
import com.cynonex.wavesdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Receives clicks from the cancel, send, emoji and emoji-delete buttons and the root view in one
 * onClick, and receives keyboard show and hide events from the KeyboardStatusDetector registered
 * in registerKeyboardListener.
 */
public class ChatForwardEditFragment extends Fragment implements View.OnClickListener, KeyboardStatusDetector.KeyboardVisibilityListener {

    private static final String TAG = "ChatForwardEditFragment";

    /**
     * forward edit view
     */
    EditText editText;
    TextView mForwardTitleTv;
    TextView mForwardNumberTv;
    TextView mForwardMessageTv;
    ImageView mForwardImageIv;
    Group mForwardFileLayout;
    ImageView mForwardFileIv;
    TextView mForwardFileNameTv;
    TextView mForwardFileSizeTv;

    /**
     * emoji board view
     */
    View emojiLayout;
    ImageButton btnMenuEmoji;
    RecyclerView emojiRecyclerView;

    /**
     * Holds a copy of the emoji list that the adapter shows, so the positions that adapter
     * callbacks pass in index straight into it for inserting and for the long-press popup.
     */
    private final List<EmojiBean> emojiBeans = new ArrayList<>();
    ViewGroup mEmojiRowLayout;
    private ChatEmojiPopupWindow mEmojiPopup;
    /**
     * True while the emoji board is wanted instead of the soft keyboard; changeEmojiBoard flips
     * it, a keyboard-shown event clears it, and onResume uses it to restore the board.
     */
    private boolean isShowEmoji = false;
    private boolean mKeyboardVisible;
    /**
     * Keeps the last height reported while the keyboard was visible, so the hide branch can still
     * place the emoji row at that height after the detector reports the keyboard as gone.
     */
    private int mKeyboardHeight;

    private UCMContactAccount mContactAccount;
    private long mSessionId;
    ForwardExtra mForwardExtra;

    ChatForwardAvatarAdapter mForwardContactsAdapter;
    /**
     * Raw list shared with the avatar adapter, holding a mix of UCMContactAccount and IMSession
     * objects; buildForward sorts them back out by type.
     */
    List mForwardContactList;
    RecyclerView mRecyclerView;
    private Activity mActivity;

    OnForwardDestroyListener onForwardDestroyListener;

    /**
     * Keeps the styled text built for a plain forwarded message so onDestroyView can clear its
     * spans.
     */
    SpannableStringBuilder mSpannable;
    /**
     * Y of the last ACTION_DOWN on the emoji grid, reset to 0 on ACTION_UP; a value of 0 turns off
     * the drag check that dismisses the popup.
     */
    private float mTouchDownY;
    private OnChatForwardResultListener onChatForwardResultListener;
    private KeyboardStatusDetector mKeyboardDetector;
    /**
     * Set in onPause and cleared once the keyboard has been requested again, so a keyboard-hidden
     * event caused by pausing does not close the screen.
     */
    private boolean mNotShowKeyboardYet;

    /**
     * Packs all three values into the arguments bundle; setupBundle reads them back under the same
     * keys, so the keys must stay in step.
     */
    public static ChatForwardEditFragment newInstance(UCMContactAccount account, long sessionId, ForwardExtra extra) {
        ChatForwardEditFragment forwardEditFragment = new ChatForwardEditFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra", extra);
        bundle.putParcelable("contact", account);
        bundle.putLong("sessionId", sessionId);
        forwardEditFragment.setArguments(bundle);
        return forwardEditFragment;
    }

    public static ChatForwardEditFragment newInstance(ForwardExtra extra) {
        // Passing a null account and -1 means showForwardContacts adds neither a contact nor a
        // session when no invite selection exists, because it only adds a non-null account and a
        // session id above 0.
        return newInstance(null, -1L, extra);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Caches the host activity here because the view setup, string lookups and dismiss all use
        // mActivity, and registerKeyboardListener only creates the detector when it is non-null.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_send_to_edit, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: views must be found before listeners and adapters are attached, the
        // arguments must be read before initView uses mForwardExtra, and initData must create the
        // list and adapter before showForwardContacts fills them.
        findView(view);
        setupTextChangedListener();
        setupEmojiRecycler();
        registerKeyboardListener();
        setupBundle();
        initData();
        initView();
    }

    private void findView(View view) {
        editText = view.findViewById(R.id.edt_forward_message);
        mForwardTitleTv = view.findViewById(R.id.tv_forward_title);
        mForwardNumberTv = view.findViewById(R.id.tv_forward_selected_number);
        mForwardMessageTv = view.findViewById(R.id.tv_forward_message);
        mForwardImageIv = view.findViewById(R.id.share_iv);
        mForwardFileLayout = view.findViewById(R.id.forwarded_file_layout);
        mForwardFileIv = view.findViewById(R.id.iv_file_icon);
        mForwardFileNameTv = view.findViewById(R.id.tv_file_name);
        mForwardFileSizeTv = view.findViewById(R.id.tv_file_size);
        mRecyclerView = view.findViewById(R.id.recyclerView);

        emojiLayout = view.findViewById(R.id.layout_emoji);
        btnMenuEmoji = view.findViewById(R.id.btn_emoji);
        emojiRecyclerView = view.findViewById(R.id.recyclerView_emoji);
        mEmojiRowLayout = view.findViewById(R.id.emoji_row_layout);
        btnMenuEmoji.setOnClickListener(this);
        view.findViewById(R.id.btn_emoji_delete).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_send).setOnClickListener(this);
        // The root view's click also goes to onClick, which dismisses only when that view's id is
        // root_layout.
        view.setOnClickListener(this);
    }

    private void setupBundle() {
        final Bundle args = getArguments();
        // With no arguments the fields keep their defaults, so mForwardExtra stays null and
        // initView's parameter check throws.
        if (null == args) {
            L.d(TAG, "setupBundle: args is null");
            return;
        }

        mForwardExtra = args.getParcelable("extra");
        mContactAccount = args.getParcelable("contact");
        // getLong gives 0 when the key is missing, and showForwardContacts ignores any session id
        // that is not above 0.
        mSessionId = args.getLong("sessionId");
    }

    private void initData() {
        mForwardContactList = new ArrayList();
        // The adapter gets the same list instance, so later clear and addAll calls on
        // mForwardContactList change what it shows once it is notified.
        mForwardContactsAdapter = new ChatForwardAvatarAdapter(this.mActivity, mForwardContactList);
        mRecyclerView.setAdapter(mForwardContactsAdapter);
    }

    private void initView() {
        try {
            // Throws when mForwardExtra is null, which skips every later step so no preview or
            // recipients are drawn.
            checkRequireParameters();
            setupDefaultView();
            showForwardedContentView();
            showForwardContacts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupDefaultView() {
        // Hides every preview widget and clears the count first, so each show method only has to
        // make its own widget visible.
        mForwardMessageTv.setVisibility(View.GONE);
        mForwardImageIv.setVisibility(View.GONE);
        mForwardFileLayout.setVisibility(View.GONE);
        mForwardNumberTv.setText("");
    }

    private void showForwardedContentView() {
        int forwardedSource = mForwardExtra.getForwardedSource();
        L.d(TAG, "showForwardedContentView: %d", forwardedSource);
        // Picks the preview by the source value: 6 goes to the share view, 8 to the vote label, 7
        // to the image preview, 3 to the file card, and any other value to showForwardView.
        if (6 == forwardedSource) {
            showShareView();
        } else if (8 == forwardedSource) {
            showForwardVote();
        } else if (7 == forwardedSource) {
            showForwardImageView();
        } else if (3 == forwardedSource) {
            showForwardFileView();
        } else {
            showForwardView();
        }
    }

    private void showForwardVote() {
        int msgType = voteMsgType();
        // Formats the title string with an empty argument, so only its fixed text is shown.
        mForwardTitleTv.setText(String.format(mActivity.getString(R.string.chat_forward_to), ""));
        mForwardMessageTv.setVisibility(View.VISIBLE);
        mForwardMessageTv.setText(MessageHelper.msgLabel(mActivity, msgType));
    }

    private int voteMsgType() {
        final int forwardedPollShare = mForwardExtra.getForwardedPollShare();
        final int forwardedPollType = mForwardExtra.getForwardedPollType();
        // the message type depends on the poll share mode and the poll type
        int msgType;
        // For example, share mode 1 with poll type 2 gives 16 and share mode 1 with any other type
        // gives 15; any other share mode gives 14 for type 2 and 13 otherwise.
        if (1 == forwardedPollShare) {
            if (2 == forwardedPollType) {
                msgType = 16;
            } else {
                msgType = 15;
            }
        } else {
            if (2 == forwardedPollType) {
                msgType = 14;
            } else {
                msgType = 13;
            }
        }
        return msgType;
    }

    private void showShareView() {
        mForwardTitleTv.setText(mActivity.getString(R.string.chat_forward_1));
        final List<ShareFileInfo> filesInfo = mForwardExtra.getShareFileList();
        // The number of shared files picks the preview: 0 shows the shared text, 1 shows the image
        // or a file card, and more than 1 shows a count label such as the d_file string formatted
        // with 3.
        final int count = filesInfo.size();
        L.d(TAG, "showShareView: %d", count);
        if (count == 0) {
            // share text
            mForwardMessageTv.setVisibility(View.VISIBLE);
            mForwardMessageTv.setText(mForwardExtra.getShareText());
        } else if (count == 1) {
            // share image or file
            final ShareFileInfo fileInfo = filesInfo.get(0);
            if (MediaFileUtil.isImageFileType(fileInfo.getFilePath())) {
                mForwardImageIv.setVisibility(View.VISIBLE);
                Glide.with(this).load(fileInfo.getFilePath()).into(mForwardImageIv);
            } else {
                final String fileName = fileInfo.getFileName();
                final File file = new File(fileInfo.getFilePath());
                mForwardFileLayout.setVisibility(View.VISIBLE);
                mForwardFileIv.setImageResource(FileUtil.getFileIcon(fileName));
                mForwardFileNameTv.setText(fileName);
                // File.length() returns 0 when the path does not exist, so a missing file shows a
                // zero size instead of failing.
                mForwardFileSizeTv.setText(FileUtil.formatFileSize(file.length()));
            }
        } else {
            // share more files
            mForwardMessageTv.setVisibility(View.VISIBLE);
            mForwardMessageTv.setText(mActivity.getString(R.string.d_file, count));
        }
    }

    private void showForwardView() {

        mForwardTitleTv.setText(String.format(mActivity.getString(R.string.chat_forward_to), ""));
        // Checked in this order: source 4 first, then a forwarded message, then a favourite
        // message, then forward types 1 and 2; if none match, only the title is set.
        if (4 == mForwardExtra.getForwardedSource()) {
            forwardConfChatHistory();
        } else if (null != mForwardExtra.getForwardedMessage()) {
            HistoryMsg.MessageItem forwardedMessage = mForwardExtra.getForwardedMessage();
            forwardMessage(forwardedMessage);
        } else if (null != mForwardExtra.getForwardedFavMessage()) {
            HistoryMsg.MessageItem forwardedMessage = mForwardExtra.getForwardedFavMessage();
            forwardMessage(forwardedMessage);
        } else if (1 == mForwardExtra.getForwardType() || 2 == mForwardExtra
                .getForwardType()) {
            forwardMessageList();
        }
    }

    private void forwardConfChatHistory() {
        mForwardMessageTv.setVisibility(View.VISIBLE);
        // Uses the same label as message type 5, the label forwardMessageList also uses for merged
        // forwards.
        mForwardMessageTv.setText(MessageHelper.msgLabel(mActivity, 5));
    }

    private void showForwardImageView() {
        L.d(TAG, "showForwardImageView: ");
        ChatImageViewerData imageViewerData = mForwardExtra.getForwardedImageViewerData();
        if (null == imageViewerData) {
            return;
        }

        String smallImgUrl = imageViewerData.getFilePath();
        if (TextUtils.isEmpty(smallImgUrl)) {
            // When the viewer data has no local path, the thumbnail URL is built from its file id,
            // using its own URL session id when above 0 and the forwarded session id otherwise;
            // for example, a URL session id of 0 falls back to the forwarded session.
            smallImgUrl = ChatHelper.getSmallImgUrl(mActivity, 0,
                    imageViewerData.getUrlSessionId() > 0 ? imageViewerData.getUrlSessionId() : mForwardExtra
                            .getForwardedSessionId(), imageViewerData.getFileId());
        }
        L.d_debug(TAG, "showForwardImageView: %s", smallImgUrl);
        // Loads the thumbnail with corners rounded by 8 dp converted to pixels for this screen.
        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(smallImgUrl).transform(new RoundedCorners(
                ScreenUtils.dp2px(mActivity, 8f)));
        requestBuilder.into(mForwardImageIv);
        mForwardImageIv.setVisibility(View.VISIBLE);
    }

    private void showForwardFileView() {
        L.d(TAG, "showForwardFileView: ");
        // A null file bean leaves the file card hidden, as setupDefaultView left it.
        final FileListEntity.FileBean forwardedFileBean = mForwardExtra.getForwardedFileBean();
        if (null != forwardedFileBean) {
            mForwardFileLayout.setVisibility(View.VISIBLE);
            mForwardFileIv.setImageResource(FileUtil.getFileIcon(forwardedFileBean.getFileName()));
            mForwardFileNameTv.setText(forwardedFileBean.getFileName());
            mForwardFileSizeTv.setText(FileUtil.formatFileSize(forwardedFileBean.getFileSize()));
        }
    }

    private void forwardMessage(HistoryMsg.MessageItem forwardedMessage) {
        final int msgType = forwardedMessage.getMsgType();
        final String msgBody = forwardedMessage.getMsgBody();
        L.d(TAG, "forwardMessage: %d", msgType);
        L.d_debug(TAG, "forwardMessage: %s", msgBody);

        // Types 2 and 3 are parsed as file messages for a file card or a thumbnail, types 5 and 13
        // to 16 show only a label from MessageHelper, and every other type shows the body as
        // styled text.
        if (msgType == 2) {
            FileMessageEntity fileMessageEntity = ChatHelper.fileMessage(msgBody);
            mForwardFileLayout.setVisibility(View.VISIBLE);
            mForwardFileIv.setImageResource(FileUtil.getFileIcon(fileMessageEntity.getFileName()));
            mForwardFileNameTv.setText(fileMessageEntity.getFileName());
            mForwardFileSizeTv.setText(FileUtil.formatFileSize(fileMessageEntity.getFilesize()));
        } else if (msgType == 3) {
            FileMessageEntity fileMessageEntity = ChatHelper.fileMessage(msgBody);
            // Uses the same session-id fallback as showForwardImageView: the message's URL session
            // id when above 0, else the forwarded session id.
            String smallImgUrl = ChatHelper.getSmallImgUrl(mActivity, 0,
                    fileMessageEntity.getUrlSessionId() > 0 ? fileMessageEntity.getUrlSessionId() : mForwardExtra
                            .getForwardedSessionId(), fileMessageEntity.getFileId());
            RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(smallImgUrl).transform(
                    new RoundedCorners(ScreenUtils.dp2px(mActivity, 8f)));
            requestBuilder.into(mForwardImageIv);
            mForwardImageIv.setVisibility(View.VISIBLE);
        } else if (msgType == 5) {
            mForwardMessageTv.setVisibility(View.VISIBLE);
            mForwardMessageTv.setText(MessageHelper.msgLabel(mActivity, msgType, false));
        } else if (msgType == 13) {
            mForwardMessageTv.setVisibility(View.VISIBLE);
            mForwardMessageTv.setText(MessageHelper.msgLabel(mActivity, msgType, false));
        } else if (msgType == 14) {
            mForwardMessageTv.setVisibility(View.VISIBLE);
            mForwardMessageTv.setText(MessageHelper.msgLabel(mActivity, msgType, false));
        } else if (msgType == 15) {
            mForwardMessageTv.setVisibility(View.VISIBLE);
            mForwardMessageTv.setText(MessageHelper.msgLabel(mActivity, msgType, false));
        } else if (msgType == 16) {
            mForwardMessageTv.setVisibility(View.VISIBLE);
            mForwardMessageTv.setText(MessageHelper.msgLabel(mActivity, msgType, false));
        } else {
            // Keeps one styled copy in mSpannable for cleanup in onDestroyView; the text view is
            // given a separate copy built by a second call.
            mSpannable = matchMessage(mActivity, msgBody);
            mForwardMessageTv.setVisibility(View.VISIBLE);
            mForwardMessageTv.setText(matchMessage(mActivity,msgBody));
        }
    }

    private void forwardMessageList() {
        // The forwarded message list must be non-null here; its size feeds the plural string when
        // the type is 1.
        final int count = mForwardExtra.getForwardedMessageList().size();
        final int forwardType = mForwardExtra.getForwardType();
        L.d(TAG, "forwardMessageList: %d %d", forwardType, count);
        mForwardMessageTv.setVisibility(View.VISIBLE);
        // Forward type 2 merges the messages into one, so the history label is shown; type 1 sends
        // them one by one, so the text carries the count, e.g. "3 messages" (or "1 message").
        mForwardMessageTv.setText(2 == forwardType ? MessageHelper.msgLabel(mActivity,
                5, false) : mActivity.getResources().getQuantityString(R.plurals
                .chat_forward_one_by_one_content, count, count));
    }

    private void showForwardContacts() {

        // Copies the invite selection so the filtering below never changes the component's own
        // list.
        ArrayList<InviteBean> inviteBeans = new ArrayList<>(InviteComponent.newInstance().getInviteBeans());
        L.d(TAG, "inviteBeans: %d", inviteBeans.size());

        // With no invite selection, the screen shows a vertical list with names holding only the
        // contact and session passed in; otherwise it shows a grid without names built from the
        // invite selection.
        if (inviteBeans.isEmpty()) {
            mForwardContactList.clear();
            if (null != mContactAccount) {
                mForwardContactList.add(mContactAccount);
            }

            // Only a positive id is looked up, so the -1 from the short factory and a missing key
            // both add nothing; a session missing from the cache is skipped.
            if (mSessionId > 0) {
                IMSession imSession = SessionCache.newCache().getSession(mSessionId);
                if (null != imSession) {
                    mForwardContactList.add(imSession);
                }
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            mForwardContactsAdapter.setShowUsername(true);
            // The list was cleared and refilled above, so this refreshes the rows over its new
            // size.
            mForwardContactsAdapter.notifyItemRangeChanged(0, mForwardContactList.size());
        } else {
            ArrayList<UCMContactAccount> departAccounts = new ArrayList<>();
            ArrayList<UCMContactAccount> inviteAccounts = new ArrayList<>();
            ArrayList<IMSession> inviteSessions = new ArrayList<>();

            // insert all invite data to list
            for (InviteBean inviteBean : inviteBeans) {
                int type = inviteBean.getType();
                if (type == 0) {
                    inviteAccounts.add(inviteBean.getAccount());
                } else if (type == 4) {
                    inviteSessions.add(inviteBean.getSession());
                } else if (type == 5) {
                    departAccounts.addAll(ContactCache.newCache().getDepartmentChildrenAccounts(inviteBean
                            .getDepartment().getId()));
                }
            }
            L.d(TAG, "departAccounts: %d", departAccounts.size());
            // step 1 : de-duplicate
            HashSet<UCMContactAccount> decrease = new HashSet<>(departAccounts);
            departAccounts.clear();
            departAccounts.addAll(decrease);
            // step 2 : filter external
            for (int i = 0; i < departAccounts.size(); i++) {
                if (ContactHelper.isExternal(departAccounts.get(i))) {
                    departAccounts.remove(i);
                    i--;
                }
            }
            L.d(TAG, "departAccounts De-duplicate : %d", departAccounts.size());

            // step 3 : filter contact data
            departAccounts.removeAll(inviteAccounts);

            // Final order is department accounts, then picked accounts, then sessions;
            // buildForward depends only on each item's type, not on this order.
            mForwardContactList.clear();
            mForwardContactList.addAll(departAccounts);
            mForwardContactList.addAll(inviteAccounts);
            mForwardContactList.addAll(inviteSessions);

            // The count label appears only with more than one recipient; with the example above,
            // A, B and one session give 3, and a single recipient leaves the label empty.
            boolean isMultipleForward = mForwardContactList.size() > 1;
            mForwardNumberTv.setText(isMultipleForward ? String.format(getString(R.string.chat_forward_selected_num),
                    mForwardContactList.size()) : "");
            // set layout manager
            ForwardGridLayoutManager layoutManager = new ForwardGridLayoutManager(getActivity(), 5, 2);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setWillNotDraw(false);
            mForwardContactsAdapter.setShowUsername(false);
            mForwardContactsAdapter.notifyItemRangeChanged(0, mForwardContactList.size());
        }
    }

    /**
     * Guards every render step in initView, all of which read mForwardExtra without their own null
     * check.
     */
    private void checkRequireParameters() throws NullPointerException {
        L.d_debug(TAG, "checkRequireParameters: ");
        if (null == mForwardExtra) {
            throw new NullPointerException("the forward extra is null");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the pause before hiding the keyboard so the hide event this causes cannot close
        // the screen in onKeyboardVisibilityChanged.
        mNotShowKeyboardYet = true;
        if (getActivity() != null) {
            Common.hiddenInputSoft(getActivity(), editText);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        L.i(TAG, "onResume");
        // If the emoji board was open before the pause it is restored without the keyboard and the
        // pause flag is cleared at once; otherwise the keyboard is requested again.
        if (isShowEmoji) {
            editText.requestFocus();
            showEmojiView();
            mNotShowKeyboardYet = false;
        } else {
            showSoftInput();
        }
    }

    private void showSoftInput() {
        editText.requestFocus();
        // Focus is requested first and the keyboard 100 ms later on the calling thread's handler;
        // the pause flag is only cleared after that call, so hide events inside the delay do not
        // dismiss.
        new Handler().postDelayed(() -> {
            Common.showSoft(editText, mActivity);
            mNotShowKeyboardYet = false;
        }, 100);
    }

    private void registerKeyboardListener() {
        // Creates the detector at most once and only when the activity is known; onDestroyView
        // unregisters it and nulls the field.
        if (null == mKeyboardDetector) {
            if (null != mActivity) {
                mKeyboardDetector = new KeyboardStatusDetector().registerActivity(mActivity)
                        .setListener(this);
            }
        }
        // Paired with the unregister call at the end of onDestroyView, so the manager stops
        // calling into this fragment after its view is gone.
        ChatManager.newInstance().registerChatMessageListener(mChatMessageListener);
    }

    private void setupEmojiRecycler() {
        List<EmojiBean> beans = EmojiUtil.getEmojiBeans();
        emojiBeans.clear();
        emojiBeans.addAll(beans);
        // Uses the project's grid manager for the emoji board; its size arguments are passed as
        // they stand.
        emojiRecyclerView.setLayoutManager(new EmojiGridLayoutManager(getActivity(), 7, 5));
        ChatEmojiAdapter adapter = new ChatEmojiAdapter(getActivity(), emojiBeans);
        // A tap inserts the emoji at that position into the message box and a long press shows it
        // enlarged in a popup.
        adapter.setOnItemClickListener((view, position) -> addEmoji(position));
        adapter.setOnChatEmojiLongClickListener((view, position) -> showEmojiPopup(view, emojiBeans.get(position)));
        emojiRecyclerView.addOnItemTouchListener(new OnItemTouchListenerImpl() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
                // A popup opened by a long press closes when the finger lifts or moves more than
                // 10 px up or down; for example, down at 100 and a move to 112 is a 12 px move,
                // which dismisses it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mTouchDownY = event.getY();
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    mTouchDownY = 0;
                    dismissEmojiPopup();
                } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    if (mTouchDownY > 0 && Math.abs(event.getY() - mTouchDownY) > 10) {
                        dismissEmojiPopup();
                    }
                }
                // Defers to the base class, so the recycler keeps its normal scrolling and item
                // clicks.
                return super.onInterceptTouchEvent(rv, event);
            }
        });
        emojiRecyclerView.setAdapter(adapter);
    }

    private void showEmojiPopup(View clickedView, EmojiBean emoji) {
        // Creates the popup on first use and reuses it afterwards.
        if (null == mEmojiPopup) {
            mEmojiPopup = new ChatEmojiPopupWindow(getActivity());
        }
        mEmojiPopup.show(clickedView, emoji);
    }

    private void dismissEmojiPopup() {
        if (null != mEmojiPopup) {
            mEmojiPopup.dismiss();
        }
    }

    private void addEmoji(int position) {

        String unicodeEmoji = emojiBeans.get(position).getEmojiChar();

        int start = editText.getSelectionStart();
        L.d_debug(TAG, "start: %d", start);
        // A caret outside the text or at its end appends, anything else inserts at the caret; for
        // example, with 5 characters a caret at 5 appends, and a caret at 2 inserts between the
        // second and third characters.
        if (start < 0 || start >= editText.getText().length()) {
            editText.getText().append(unicodeEmoji);
        } else {
            editText.getText().insert(start, unicodeEmoji);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Send builds and delivers the forward first and then closes the screen, so the listener
        // runs while the fragment is still shown.
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_send) {
            send();
            dismiss();
        } else if (id == R.id.btn_emoji) {
            changeEmojiBoard();
        } else if (id == R.id.btn_emoji_delete) {
            deleteEmoji();
        } else if (id == R.id.root_layout) {
            dismiss();
        }
    }

    private void changeEmojiBoard() {
        // Turning the board on while the keyboard is up only hides the keyboard; the hidden event
        // then shows the board because isShowEmoji is already true. Turning it off raises the
        // keyboard, and the shown event hides the board.
        isShowEmoji = !isShowEmoji;
        if (isShowEmoji) {
            if (mKeyboardVisible) {
                Common.hiddenInputSoft(getActivity(), editText);
            } else {
                showEmojiView();
            }
        } else {
            editText.requestFocus();
            editText.setFocusable(true);
            Common.showSoft(editText, mActivity);
        }
    }

    private void deleteEmoji() {
        // send delete key: keycode=67
        editText.requestFocus();
        // Instrumentation's synchronous key sending must run off the main thread, so a short-lived
        // thread sends the delete key to the focused message box.
        new Thread(() -> {
            Instrumentation inst = new Instrumentation();
            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);
        }).start();
    }

    private void send() {
        final CharSequence text = editText.getText();
        // Works on a copy so replacing spans with their keys does not change what the user sees.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        final EmojiImageSpan[] spans = editText.getText().getSpans(0, text.length(), EmojiImageSpan.class);
        L.d(TAG, "message text: %s", text);
        for (EmojiImageSpan span : spans) {
            // Reads the span's bounds from the copy, not from the original, because each replace
            // shifts later text in the copy; a one-character emoji span at index 2 whose key is 6
            // characters long moves every later span 5 characters right.
            final int start = builder.getSpanStart(span);
            final int end = builder.getSpanEnd(span);
            final String msgBody = span.getEmojiChar();
            L.d(TAG, "msgBody: %s", msgBody);
            builder.replace(start, end, msgBody);
        }

        // Outer whitespace is trimmed, and text CharacterHelper counts as empty is sent as an
        // empty message.
        String leaveMessage = builder.toString().trim();
        if (CharacterHelper.isEmpty(leaveMessage)) {
            leaveMessage = "";
        }
        L.d(TAG, "leaveMessage: %s", leaveMessage);
        // Without a listener nothing is forwarded, but onClick still closes the screen.
        if (null != onChatForwardResultListener) {
            onChatForwardResultListener.onForward(buildForward(leaveMessage));
        }
    }

    private Forward buildForward(String leaveMessage) {
        ArrayList<UCMContactAccount> accounts = new ArrayList<>();
        ArrayList<IMSession> sessions = new ArrayList<>();

        // Sorts the mixed recipient list into accounts and sessions; any other object type is
        // dropped.
        for (Object data : mForwardContactList) {
            if (data instanceof UCMContactAccount) {
                accounts.add((UCMContactAccount) data);
            } else if (data instanceof IMSession) {
                sessions.add((IMSession) data);
            }
        }

        return new Forward(mForwardExtra, accounts, sessions, leaveMessage);
    }

    public void setOnChatForwardResultListener(OnChatForwardResultListener listener) {
        this.onChatForwardResultListener = listener;
    }

    public static SpannableStringBuilder matchMessage(Activity context, String msgBody) {
        if (null == msgBody) {
            msgBody = "";
        }
        // Starts from plain text, so only the spans added below are present.
        SpannableStringBuilder builder = new SpannableStringBuilder(msgBody);
        builder.clearSpans();
        // URL, emoji, @-mention and phone-number spans are applied in this order to the same
        // builder, using the current chat account.
        MessageHelper.matchURL(context, ChatManager.newInstance().getChatAccount(), builder, TextSpannedFactory
                .newFactory().newTextURLStyle(-1), false);
        MessageHelper.matchEmoji(context, builder, false);
        MessageHelper.matchAtMessage(context, ChatManager.newInstance().getChatAccount(), builder, TextSpannedFactory
                .newFactory().newTextAtStyle(-1));
        MessageHelper.matchPhoneNumbers(context, ChatManager.newInstance().getChatAccount(), builder, TextSpannedFactory
                .newFactory().newTextNumberStyle(-1), false);
        // Lays one grey colour over the whole text; the inclusive flags also extend it to text
        // inserted at either end.
        builder.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(context, R.color.color_7C828A)), 0, builder
                .length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }


    private void setupTextChangedListener() {
        editText.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                try {
                    // After a single character is typed, the caret is moved to just after it.
                    if (count == 1) {
                        editText.setSelection(start + count);
                    }

                    String text = s.toString();
                    Matcher matcher = EmojiUtil.PATTERN_EMOJI.matcher(text);
                    if (!text.isEmpty()) {
                        int lastIndex = 0;
                        while (matcher.find()) {
                            String emojiKey = matcher.group();
                            L.d(TAG, "emojiKey: %s", emojiKey);
                            // Keys the pattern matches but that have no image in the emoji map,
                            // checked in lower case, are left as plain text.
                            if (!EmojiUtil.getEmojiRes().containsKey(emojiKey.toLowerCase())) {
                                continue;
                            }

                            int emojiLength = emojiKey.length();
                            // Locates the key in the current text starting at lastIndex, so an
                            // earlier, already replaced copy of the same key is not found again.
                            int index = text.indexOf(emojiKey, lastIndex);
                            Integer emojiResId = EmojiUtil.getEmojiRes().get(emojiKey.toLowerCase());
                            if (null != emojiResId) {
                                EmojiImageSpan imageSpan = new EmojiImageSpan(mActivity,
                                        EmojiUtil.matcherBitmap(mActivity, emojiResId, 0.45f),
                                        emojiKey.toLowerCase());
                                // The key's characters are replaced by this single character
                                // carrying the image span, which stores the lower-case key so send
                                // can restore it.
                                SpannableString spannableString = new SpannableString("\uff20");
                                spannableString.setSpan(imageSpan, 0, spannableString.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editText.getText().replace(index, index + emojiLength, spannableString);
                            }

                            // The replacement shortened the text, so the text is read again and
                            // the matcher restarted; the next search starts one past this match.
                            lastIndex = index + 1;
                            text = editText.getText().toString().trim();
                            matcher = EmojiUtil.PATTERN_EMOJI.matcher(text);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e(TAG, "exception: " + e);
                }
            }
        });
    }

    public void setOnForwardDestroyListener(OnForwardDestroyListener destroyListener) {
        this.onForwardDestroyListener = destroyListener;
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible, int keyboardHeightInPx) {
        // While the keyboard is up, the emoji row sits above it at the keyboard's height and the
        // emoji board is closed.
        mKeyboardVisible = visible;
        if (visible) {
            mKeyboardHeight = keyboardHeightInPx;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mEmojiRowLayout
                    .getLayoutParams();
            layoutParams.bottomMargin = keyboardHeightInPx;
            mEmojiRowLayout.setLayoutParams(layoutParams);
            isShowEmoji = false;
            showEmojiView();
        } else { // keyboard is hide
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mEmojiRowLayout
                    .getLayoutParams();
            // When the keyboard hides, the row keeps the last keyboard height; if the board is
            // wanted it is shown and the row drops to the bottom with a margin of 0.
            layoutParams.bottomMargin = mKeyboardHeight;
            mEmojiRowLayout.setLayoutParams(layoutParams);
            if (isShowEmoji) {
                showEmojiView();
                ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) mEmojiRowLayout
                        .getLayoutParams();
                layoutParams2.bottomMargin = 0;
                mEmojiRowLayout.setLayoutParams(layoutParams2);
            }

            // Hiding the keyboard closes the screen only when the board is not wanted and the
            // keyboard has been requested since the last pause.
            if (!isShowEmoji && !mNotShowKeyboardYet) {
                dismiss();
            }
        }
    }

    private void showEmojiView() {
        // Shows or hides the board to match isShowEmoji and switches the button icon, so the
        // button shows a keyboard icon while the board is open.
        emojiLayout.setVisibility(isShowEmoji ? View.VISIBLE : View.GONE);
        btnMenuEmoji.setImageResource(isShowEmoji ? R.mipmap.ic_chat_menu_keyboard : R.mipmap.ic_chat_menu_emoji);
    }

    private void dismiss() {
        if (null != mActivity) {
            // Closes through the activity's back handling, so the activity decides how this screen
            // is removed.
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {

        // Before the view is torn down, the host activity is told to show its selection view, the
        // keyboard detector is released and the destroy listener is notified.
        if (mActivity instanceof ChatForwardActivity) {
            ((ChatForwardActivity) mActivity).selectedViewShow();
        }

        // unregister keyboard listener
        if (null != mKeyboardDetector) {
            mKeyboardDetector.unregister();
            mKeyboardDetector = null;
        }

        if (null != onForwardDestroyListener) {
            onForwardDestroyListener.onForwardDestroy();
        }

        super.onDestroyView();
        // Clears the styled preview text after the base teardown, and the chat listener is removed
        // last.
        if (null != mSpannable) {
            mSpannable.clearSpans();
            mSpannable.clear();
            mSpannable = null;
        }
        ChatManager.newInstance().unregisterChatMessageListener(mChatMessageListener);
    }

    public interface OnForwardDestroyListener {
        void onForwardDestroy();
    }

    /**
     * Refreshes every recipient row with the notify_status_changed payload when account status
     * updates or changes, so the adapter can rebind with that payload.
     */
    private final AbstractChatMessageListenerImpl mChatMessageListener = new AbstractChatMessageListenerImpl() {
        @Override
        public void onUpdateAccountStatus(int errCode, List<ExtensionStatusList.ContactStatusList> contactStatusLists) {
            super.onUpdateAccountStatus(errCode, contactStatusLists);
            if (null != mForwardContactsAdapter)
                mForwardContactsAdapter.notifyItemRangeChanged(0, mForwardContactList.size(),
                        "notify_status_changed");
        }

        @Override
        public void onAccountStatusChanged() {
            super.onAccountStatusChanged();
            if (null != mForwardContactsAdapter)
                mForwardContactsAdapter.notifyItemRangeChanged(0, mForwardContactList.size(),
                        "notify_status_changed");
        }
    };
}
