/*
 * Shows who reacted to one chat message with which emoji, and lets the user send a quick emoji
 * reaction to that message. The message, session id and account arrive as fragment arguments.
 * onViewCreated wires the six quick buttons, then initView sets up a horizontal tab list and a
 * vertical member list, and initData parses the message's emoji body into a ChatEmojiReplyBean.
 * initTab builds one tab per emoji and highlights the current user's reaction, and filterEmojiData
 * refills the shared member list for the chosen tab. The dialog dismisses itself after a quick
 * reply, after opening a member's contact details, or when its input is missing.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.chat.bean.ChatEmojiBean;
import com.cynonex.wave.ucm.ui.chat.bean.ChatEmojiReplyBean;
import com.cynonex.wave.ucm.ui.chat.bean.ChatEmojiTabBean;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatEmojiMemberAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatEmojiTabAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogXFragment;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatEmojiDialog extends BaseDialogXFragment implements View.OnClickListener, OnItemClickListener {
    public static final String TAG = "ChatEmojiDialog";
    /**
     * Caps the total number of tabs, counting the "all" tab, so with that tab present at most six
     * emoji tabs are shown.
     */
    public static final int MAX_TAB = 7;
    /**
     * Tab value that makes filterEmojiData list every reaction and recount the total.
     */
    public static final String TAB_ALL = "all";

    TextView emojiTotalTv;
    HistoryMsg.MessageItem mItem;
    private ChatEmojiReplyBean mReplyBean;
    Activity mActivity;
    long mSessionId;
    int account;
    private ChatEmojiMemberAdapter mMemberAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView mTabRecyclerView;
    private ChatEmojiTabAdapter mTabAdapter;
    /**
     * Backing list handed to the member adapter, refilled in place by filterEmojiData; onItemClick
     * indexes into it.
     */
    List<ChatEmojiBean> mEmojiBeans = new ArrayList<>();
    List<String> mReplyEmojis = new ArrayList<>();
    List<ChatEmojiTabBean> mTabBeans = new ArrayList<>();
    /**
     * Total reaction count, recomputed only on an "all" pass and shown in the title.
     */
    int mEmojiCount;
    /**
     * Quick buttons in the same index order as mFastArray, so initTab can highlight a button by
     * the array index.
     */
    List<ImageButton> mEmojiViews = new ArrayList<>();

    /**
     * Emoji codes sent by the quick buttons; the index order is shared by mEmojiViews and onClick.
     */
    public static final String[] mFastArray = new String[]{"[ok]", "[like]", "[bigheart]", "[smile]", "[fearful]", "[sad]"};

    /**
     * Values go into the arguments bundle so they are still there if the system recreates the
     * fragment; the item must be Serializable.
     */
    public static ChatEmojiDialog newInstance(int account, long sessionId, HistoryMsg.MessageItem item) {
        ChatEmojiDialog fragment = new ChatEmojiDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable("item", item);
        arguments.putLong("sessionId", sessionId);
        arguments.putInt("account", account);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Cached so that initView can bail out when the fragment has no host activity.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_chat_emoji, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode();
        view.findViewById(R.id.btn_emoji_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_emoji_like).setOnClickListener(this);
        view.findViewById(R.id.btn_emoji_smile).setOnClickListener(this);
        view.findViewById(R.id.btn_emoji_fearful).setOnClickListener(this);
        view.findViewById(R.id.btn_emoji_sad).setOnClickListener(this);
        view.findViewById(R.id.btn_emoji_heart).setOnClickListener(this);
        // A tap on the root view, outside the buttons, closes the dialog.
        view.setOnClickListener(v -> dismiss());
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mTabRecyclerView = view.findViewById(R.id.layout_emoji_dialog_tab);
        emojiTotalTv = view.findViewById(R.id.tv_emoji_dialog_title);
        emojiTotalTv.getPaint().setFakeBoldText(true);

        // Cleared first so a recreated view does not append a second set of buttons; the add order
        // must match mFastArray.
        mEmojiViews.clear();
        mEmojiViews.add(view.findViewById(R.id.btn_emoji_ok));
        mEmojiViews.add(view.findViewById(R.id.btn_emoji_like));
        mEmojiViews.add(view.findViewById(R.id.btn_emoji_heart));
        mEmojiViews.add(view.findViewById(R.id.btn_emoji_smile));
        mEmojiViews.add(view.findViewById(R.id.btn_emoji_fearful));
        mEmojiViews.add(view.findViewById(R.id.btn_emoji_sad));

        initView();
        // initView may dismiss on missing arguments; initData then is skipped since it reads
        // mItem.
        if (mItem == null || mActivity == null || getActivity() == null) {
            return;
        }
        initData();
    }

    /**
     * Reads the arguments and wires both adapters. On a missing bundle, item or activity it
     * dismisses and returns before the adapters are created.
     */
    private void initView() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            dismiss();
            return;
        }
        mItem = (HistoryMsg.MessageItem) arguments.getSerializable("item");
        mSessionId = arguments.getLong("sessionId", 0);
        account = arguments.getInt("account", 0);
        if (mItem == null) {
            dismiss();
            return;
        }
        if (mActivity == null || getActivity() == null) {
            dismiss();
            return;
        }

        LinearLayoutManager tabManager = new LinearLayoutManager(getActivity());
        tabManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTabRecyclerView.setLayoutManager(tabManager);
        mTabAdapter = new ChatEmojiTabAdapter(getActivity(), mTabBeans);
        mTabAdapter.setOnItemClickListener((view, position) -> changeTab(position));
        mTabRecyclerView.setAdapter(mTabAdapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_emoji_dialog_divider);
        if (drawable != null) {
            itemDecoration.setDrawable(drawable);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mMemberAdapter = new ChatEmojiMemberAdapter(getActivity(), mEmojiBeans);
        // The member adapter is told the current account.
        mMemberAdapter.setCurrentAccount(account);
        mMemberAdapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setAdapter(mMemberAdapter);
    }

    private void initData() {
        // A null result from parsing the JSON emoji body closes the dialog instead of showing
        // empty lists.
        mReplyBean = GsonUtil.fromJson(mItem.getEmojiBody(), ChatEmojiReplyBean.class);
        if (mReplyBean == null) {
            dismiss();
            return;
        }
        initTab();
        filterEmojiData(TAB_ALL);
    }

    /**
     * Example: [ok] by two users and [like] by one gives the tabs all(0), [ok](2), [like](1), with
     * "all" checked. If the current user's id is among [ok]'s users, the [ok] quick button is
     * highlighted.
     */
    private void initTab() {
        List<ChatEmojiReplyBean.EmojiInfoBean> replyBeans = mReplyBean.getEmojiInfo();
        // An "all" tab is added only when the message carries more than one distinct emoji.
        if (replyBeans.size() > 1) {
            mTabBeans.add(new ChatEmojiTabBean(TAB_ALL, 0, false));
        }
        String tabValue = "";
        for (ChatEmojiReplyBean.EmojiInfoBean bean : replyBeans) {
            if (mTabBeans.size() < MAX_TAB) {
                mTabBeans.add(new ChatEmojiTabBean(bean.getName(), bean.getUserId().size(), false));
                // When several emojis include the current user, the last one within the cap wins.
                if (bean.getUserId().contains(ChatManager.newInstance().getUserId())) {
                    tabValue = bean.getName();
                }
            }
        }
        // With one emoji this checks that emoji's tab; the list still comes from the "all" pass,
        // which holds the same rows.
        mTabBeans.get(0).setChecked(true);
        mTabAdapter.notifyItemRangeChanged(0, mTabBeans.size());

        // Backgrounds change only if the current user reacted. The matching quick button gets the
        // pressed background and the rest become transparent.
        if (!TextUtils.isEmpty(tabValue)) {
            for (int i = 0; i < mFastArray.length; i++) {
                if (mFastArray[i].equals(tabValue)) {
                    mEmojiViews.get(i).setBackgroundResource(R.drawable.chat_emoji_dialog_pressed_background);
                } else {
                    mEmojiViews.get(i).setBackgroundResource(R.color.transparent);
                }
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 leaves DialogFragment to pick the default theme for the style.
        int style = STYLE_NO_TITLE, theme = 0;
        setStyle(style, theme);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the list that the member adapter was built with.
        mEmojiBeans.clear();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_emoji_ok) {
            fastEmojiReply(mFastArray[0]);
        } else if (vid == R.id.btn_emoji_like) {
            fastEmojiReply(mFastArray[1]);
        } else if (vid == R.id.btn_emoji_heart) {
            fastEmojiReply(mFastArray[2]);
        } else if (vid == R.id.btn_emoji_smile) {
            fastEmojiReply(mFastArray[3]);
        } else if (vid == R.id.btn_emoji_fearful) {
            fastEmojiReply(mFastArray[4]);
        } else if (vid == R.id.btn_emoji_sad) {
            fastEmojiReply(mFastArray[5]);
        }
        dismiss();
    }

    /**
     * Sends the reaction through IMSDK with the chat account, the dialog's session id, the
     * message's session id and sequence, and the sender name. It does nothing if the item never
     * loaded.
     */
    private void fastEmojiReply(String emoji) {
        if (mItem == null) {
            return;
        }
        IMSDK.instance(getActivity()).sendEmoji(ChatManager.newInstance().getChatAccount(), mSessionId, mItem.getSessionId(),
                mItem.getMsgSeq(), ChatManager.newInstance().senderName(getActivity()), emoji);
    }

    /**
     * Checks only the tapped tab, then refills the member list with that tab's value.
     */
    private void changeTab(int position) {
        for (int i = 0; i < mTabBeans.size(); i++) {
            mTabBeans.get(i).setChecked(i == position);
        }
        filterEmojiData(mTabBeans.get(position).getTabValue());
    }

    /**
     * Rebuilds mEmojiBeans for one tab: "all" adds every user of every emoji, while a name adds
     * only the users of the emoji with that name.
     */
    private void filterEmojiData(String type) {
        mEmojiBeans.clear();
        // The count and reply names are reset only for "all", so single-emoji tabs leave the total
        // untouched.
        if (TAB_ALL.equals(type)) {
            mEmojiCount = 0;
            mReplyEmojis.clear();
        }
        if (mReplyBean != null) {
            for (ChatEmojiReplyBean.EmojiInfoBean bean : mReplyBean.getEmojiInfo()) {
                if (TAB_ALL.equals(type)) {
                    mReplyEmojis.add(bean.getName());
                    for (int i = 0; i < bean.getUserId().size(); i++) {
                        // User names are paired with ids by index, so each bean needs at least as
                        // many names as ids.
                        mEmojiBeans.add(new ChatEmojiBean(bean.getName(), bean.getUserName().get(i), bean.getUserId().get(i)));
                        mEmojiCount++;
                    }
                } else if (type.equals(bean.getName())) {
                    for (int i = 0; i < bean.getUserId().size(); i++) {
                        mEmojiBeans.add(new ChatEmojiBean(bean.getName(), bean.getUserName().get(i), bean.getUserId().get(i)));
                    }
                }
            }
        }
        mMemberAdapter.notifyDataSetChanged();
        mTabAdapter.notifyDataSetChanged();
        // The title shows the total from the last "all" pass, so it keeps showing all reactions
        // while a single tab is selected.
        emojiTotalTv.setText(String.format(getString(R.string.chat_emoji_reply_title), mEmojiCount));

        // The height is sized only on the "all" pass, so switching tabs keeps that height.
        // Example: content measuring 500px against a cap of 4 × 60px = 240px gets 240px and
        // scrolls.
        if (TAB_ALL.equals(type)) {
            // measure(0, 0) measures with UNSPECIFIED specs, giving the list's full unconstrained
            // content height.
            mRecyclerView.measure(0, 0);
            int measuredHeight = mRecyclerView.getMeasuredHeight();
            int maxHeight = (int) (4.0f * getResources().getDimension(R.dimen.margin_60));
            ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = Math.min(measuredHeight, maxHeight);
            mRecyclerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position refers to the currently filtered list, not to the reply bean.
        ChatEmojiBean chatEmojiBean = mEmojiBeans.get(position);
        Map<Long, UCMContactAccount> accountMap = ContactCache.newCache().getImAccounts();
        // Whatever the contact cache holds for this user id is passed to the detail screen as is.
        UCMContactAccount contactAccount = accountMap.get(chatEmojiBean.getUserId());
        ContactDetailActivity.startContactDetail(getActivity(), account, contactAccount);
        dismiss();
    }
}
