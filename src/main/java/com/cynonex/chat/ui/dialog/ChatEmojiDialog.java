/*
 * Shows a bottom-anchored dialog that lists who reacted to one chat message with which emoji, and
 * lets the user send a quick emoji reaction. newInstance packs the message and session id into
 * arguments. onViewCreated wires the six quick buttons and then calls initView, which reads those
 * arguments and parses the message's emoji body into mReplyBean. initTab then builds one tab per
 * emoji kind, and filterEmojiData fills the member list for the chosen tab. Tapping a quick button
 * sends a reaction through IMSDK, tapping a member opens that contact's details, and both close
 * the dialog.
 */
package com.cynonex.chat.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.bean.ChatEmojiBean;
import com.cynonex.chat.bean.ChatEmojiReplyBean;
import com.cynonex.chat.bean.ChatEmojiTabBean;
import com.cynonex.chat.listener.OnItemClickListener;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.adapter.ChatEmojiMemberAdapter;
import com.cynonex.chat.ui.adapter.ChatEmojiTabAdapter;
import com.cynonex.chat.ui.fragment.BaseDialogXFragment;
import com.cynonex.chat.util.GsonUtil;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class ChatEmojiDialog extends BaseDialogXFragment implements View.OnClickListener, OnItemClickListener {
    public static final String TAG = "ChatEmojiDialog";
    /**
     * Cached in onAttach; initView dismisses the dialog when it is still null.
     */
    Activity mActivity;
    HistoryMsg.MessageItem mItem;
    TextView emojiTotalTv;

    /**
     * The message must be Serializable to go into the Bundle; initView reads both values back
     * under the same keys.
     */
    public static ChatEmojiDialog newInstance(long sessionId, HistoryMsg.MessageItem item) {
        ChatEmojiDialog dialog = new ChatEmojiDialog();

        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putLong("sessionId", sessionId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Rows of the member list, shared with mMemberAdapter by reference, so filterEmojiData refills
     * this list in place instead of replacing it.
     */
    List<ChatEmojiBean> mEmojiBeans = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private ChatEmojiMemberAdapter mMemberAdapter;
    long mSessionId;

    /**
     * Index 0 ("all") is a sentinel that filterEmojiData treats as every kind; the other entries
     * are emoji names compared against EmojiInfoBean names.
     */
    public static final String[] mTabArray = {
            "all",
            "[smile]",
            "[like]",
            "[bigheart]",
            "[ok]",
            "[fearful]",
            "[sad]"
    };
    /**
     * Index i here must match index i of mEmojiViews and the button branches in onClick: ok, like,
     * heart, smile, fearful, sad.
     */
    public static final String[] mFastArray = {
            "[ok]",
            "[like]",
            "[bigheart]",
            "[smile]",
            "[fearful]",
            "[sad]"
    };
    List<String> mReplyEmojis = new ArrayList<>();
    /**
     * Total reactions across all kinds; it is recomputed only when the "all" tab is filtered.
     */
    int mEmojiCount;

    private RecyclerView mTabRecyclerView;
    List<ChatEmojiTabBean> mTabBeans = new ArrayList<>();
    private ChatEmojiTabAdapter mTabAdapter;
    /**
     * Filled in the same order as mFastArray so initTab can highlight a button by array index.
     */
    List<ImageButton> mEmojiViews = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_chat_emoji, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_emoji_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_emoji_like).setOnClickListener(this);
        view.findViewById(R.id.btn_emoji_smile).setOnClickListener(this);
        view.findViewById(R.id.btn_emoji_fearful).setOnClickListener(this);
        view.findViewById(R.id.btn_emoji_sad).setOnClickListener(this);
        view.findViewById(R.id.btn_emoji_heart).setOnClickListener(this);

        mRecyclerView = view.findViewById(R.id.recyclerView);
        mTabRecyclerView = view.findViewById(R.id.layout_emoji_dialog_tab);
        emojiTotalTv = view.findViewById(R.id.tv_emoji_dialog_title);
        emojiTotalTv.getPaint().setFakeBoldText(true);

        // Cleared first so a recreated view does not append a second set of buttons.
        mEmojiViews.clear();
        mEmojiViews.add(view.findViewById(R.id.btn_emoji_ok));
        mEmojiViews.add(view.findViewById(R.id.btn_emoji_like));
        mEmojiViews.add(view.findViewById(R.id.btn_emoji_heart));
        mEmojiViews.add(view.findViewById(R.id.btn_emoji_smile));
        mEmojiViews.add(view.findViewById(R.id.btn_emoji_fearful));
        mEmojiViews.add(view.findViewById(R.id.btn_emoji_sad));
        initView();
    }

    /**
     * Each early return dismisses before any adapter is attached, so a dialog with missing
     * arguments, a null message, no activity or an unparseable emoji body never shows an empty
     * list.
     */
    private void initView() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            dismiss();
            return;
        }
        mItem = (HistoryMsg.MessageItem) arguments.getSerializable("item");
        mSessionId = arguments.getLong("sessionId", 0L);
        if (mItem == null) {
            dismiss();
            return;
        }
        if (mActivity == null || getActivity() == null) {
            dismiss();
            return;
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTabRecyclerView.setLayoutManager(layoutManager);
        // mTabBeans is empty here; initTab fills it later and notifies the adapter.
        mTabAdapter = new ChatEmojiTabAdapter(getActivity(), mTabBeans);
        mTabAdapter.setOnItemClickListener((view, position) -> changeTab(position));
        mTabRecyclerView.setAdapter(mTabAdapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_emoji_dialog_divider);
        if (drawable != null) {
            itemDecoration.setDrawable(drawable);
        }

        // Both adapters must exist before initTab and filterEmojiData run, because those methods
        // call notifyDataSetChanged on them.
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        mMemberAdapter = new ChatEmojiMemberAdapter(getActivity(), mEmojiBeans);
        mMemberAdapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(layoutManager1);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setAdapter(mMemberAdapter);

        // The emoji body is JSON. If it cannot be turned into a ChatEmojiReplyBean the result is
        // null and the dialog closes.
        mReplyBean = GsonUtil.fromJson(mItem.getEmojiBody(), ChatEmojiReplyBean.class);
        if (mReplyBean == null) {
            dismiss();
            return;
        }
        initTab();
        // Always starts on the "all" data, even when only one kind exists and the first tab is
        // that kind. For example, with one "[like]" entry the checked tab is "[like]" but the list
        // shows the unfiltered rows, which are the same rows.
        filterEmojiData(mTabArray[0]);
    }

    private void initTab() {
        List<ChatEmojiReplyBean.EmojiInfoBean> emojiInfo = mReplyBean.getEmojiInfo();
        if (emojiInfo.size() > 1) { // the "all" tab is only added when there are several emoji kinds
            mTabBeans.add(new ChatEmojiTabBean(mTabArray[0], 0, false));
        }
        String reply = "";
        // The tab count is the size of that kind's user-id list. reply keeps the last kind whose
        // list contains the current user, so with several matches the later kind wins.
        for (ChatEmojiReplyBean.EmojiInfoBean bean : emojiInfo) {
            int uidCount = bean.getUserId().size();
            mTabBeans.add(new ChatEmojiTabBean(bean.getName(), uidCount, false));
            if (bean.getUserId().contains(ChatManager.newInstance().getUserId())) {
                reply = bean.getName();
            }
        }
        // The first tab starts checked, which is "all" when there are two or more kinds.
        mTabBeans.get(0).setChecked(true);
        mTabAdapter.notifyDataSetChanged();
        // Highlights the quick button for the user's own reaction and clears the other five. When
        // the user has not reacted, the button backgrounds are left unchanged.
        if (!TextUtils.isEmpty(reply)) {
            for (int i = 0; i < ChatEmojiDialog.mFastArray.length; i++) {
                if (ChatEmojiDialog.mFastArray[i].equals(reply)) {
                    mEmojiViews.get(i).setBackgroundResource(R.drawable.chat_emoji_dialog_pressed_background);
                } else {
                    mEmojiViews.get(i).setBackgroundResource(com.cynonex.ucm.R.color.transparent);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BaseDialogXFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * Pins the window to the bottom at full screen width with a transparent background, keeping
     * the height from the current attributes; this runs on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null && getActivity() != null) {
                android.view.WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM;
                window.setLayout(Common.getScreenWidth(getActivity()), params.height);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Repeats the resume layout because the screen width changes on rotation; it runs before
        // the superclass call.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null && getActivity() != null) {
                android.view.WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM;
                window.setLayout(Common.getScreenWidth(getActivity()), params.height);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the list shared with the member adapter.
        mEmojiBeans.clear();
    }

    @Override
    public void onClick(View v) {
        // Each button sends the mFastArray entry at the matching index. Any click, including one
        // whose id matches no branch, closes the dialog.
        int id = v.getId();
        if (id == R.id.btn_emoji_ok) {
            fastEmojiReply(mFastArray[0]);
        } else if (id == R.id.btn_emoji_like) {
            fastEmojiReply(mFastArray[1]);
        } else if (id == R.id.btn_emoji_heart) {
            fastEmojiReply(mFastArray[2]);
        } else if (id == R.id.btn_emoji_smile) {
            fastEmojiReply(mFastArray[3]);
        } else if (id == R.id.btn_emoji_fearful) {
            fastEmojiReply(mFastArray[4]);
        } else if (id == R.id.btn_emoji_sad) {
            fastEmojiReply(mFastArray[5]);
        }
        dismiss();
    }

    /**
     * Passes the dialog's session id and also the message's own session id and sequence number, so
     * the reaction is tied to that message.
     */
    private void fastEmojiReply(String emoji) {
        if (mItem == null) return;
        IMSDK.instance(getActivity()).sendEmoji(ChatManager.newInstance().getChatAccount(), mSessionId,
                mItem.getSessionId(), mItem.getMsgSeq(),
                ChatManager.newInstance().senderName(getActivity()), emoji);
    }

    /**
     * Unchecks every tab except the one at position, then filters by its value; filterEmojiData
     * refreshes the tab adapter.
     */
    private void changeTab(int position) {
        for (int i = 0; i < mTabBeans.size(); i++) {
            mTabBeans.get(i).setChecked(i == position);
        }
        filterEmojiData(mTabBeans.get(position).getTabValue());
    }

    /**
     * On "all" it rebuilds rows for every kind and recounts the total. On any other value it keeps
     * only rows whose kind name equals the value and leaves mEmojiCount as it was. Example: smile
     * with 2 users and like with 1 gives 3 rows and a title count of 3 on "all", and 1 row on the
     * like tab with the title still 3.
     */
    private void filterEmojiData(String tabValue) {
        mEmojiBeans.clear();
        if (mTabArray[0].equals(tabValue)) {
            mEmojiCount = 0;
            mReplyEmojis.clear();
        }
        if (mReplyBean != null) {
            for (ChatEmojiReplyBean.EmojiInfoBean bean : mReplyBean.getEmojiInfo()) {
                if (mTabArray[0].equals(tabValue)) {
                    mReplyEmojis.add(bean.getName());
                    for (int i = 0; i < bean.getUserId().size(); i++) {
                        // Pairs getUserName().get(i) with getUserId().get(i), so the two lists are
                        // read as parallel with at least as many names as ids.
                        mEmojiBeans.add(new ChatEmojiBean(bean.getName(), bean.getUserName().get(i), bean.getUserId().get(i)));
                        mEmojiCount++;
                    }
                } else {
                    if (tabValue.equals(bean.getName())) {
                        for (int i = 0; i < bean.getUserId().size(); i++) {
                            mEmojiBeans.add(new ChatEmojiBean(bean.getName(), bean.getUserName().get(i), bean.getUserId().get(i)));
                        }
                    }
                }
            }
        }
        mMemberAdapter.notifyDataSetChanged();
        mTabAdapter.notifyDataSetChanged();
        emojiTotalTv.setText(String.format(getString(R.string.chat_emoji_reply_title), mEmojiCount));
        // Only the "all" pass sizes the list, so other tabs keep that height. Measuring with 0,0
        // (UNSPECIFIED) gives the full content height, which is capped at four times margin_60;
        // for example, if that dimension is 60px the cap is 240px and a 300px list shows 240px and
        // scrolls.
        if (mTabArray[0].equals(tabValue)) {
            mRecyclerView.measure(0, 0);
            int height = mRecyclerView.getMeasuredHeight();
            int mDefHeight = (int) (getResources().getDimension(R.dimen.margin_60) * 4);
            ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = Math.min(height, mDefHeight);
            mRecyclerView.setLayoutParams(params);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the currently filtered rows; the user id is used as the key into the
        // contact cache's IM account map.
        ChatEmojiBean emojiBean = mEmojiBeans.get(position);
        UCMContactAccount contactAccount = ContactCache.newCache().getImAccounts().get(emojiBean.getUserId());
        ContactDetailActivity.startContactDetail(getActivity(), contactAccount);
        dismiss();
    }

    /**
     * Set in initView and read by initTab and filterEmojiData; it stays null until initView parses
     * the emoji body.
     */
    private ChatEmojiReplyBean mReplyBean;
}
