/*
 * Shows combined search results as one flat list made of three sections in fixed order: contact
 * accounts, ordinary sessions, then live-chat sessions. The caller loads all three lists plus a
 * name-to-match-range map through notifyDataSetChanged(...), and setKeyword supplies the text used
 * when no range is stored. With isAll set, each section is capped at MAX_ALL rows, and the first
 * row of each section carries a header, plus a "more" link when the section holds more. Otherwise
 * every row is shown and only the first row gets a divider. getItem maps a flat position back to
 * its section, and every other position calculation builds on the same three capped sizes.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.contact.component.HighlightHelper;
import com.cynonex.wave.ucm.ui.chat.listener.OnSearchMoreClickListener;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedView;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search page adapter
 */

public class ChatSearchAdapter extends ChatBaseAdapter<Object> {

    public final static String TAG = ChatSearchAdapter.class.getSimpleName();

    /**
     * Section lists owned by the adapter. They are refilled only by notifyDataSetChanged(...); the
     * constructor's data list does not feed them.
     */
    private final List<UCMContactAccount> accounts = new ArrayList<>();
    private final List<IMSession> sessions = new ArrayList<>();
    private final List<IMSession> livechatSessions = new ArrayList<>();
    /**
     * Keyed by the displayed account or session name; highlight looks names up here before falling
     * back to keyword highlighting.
     */
    private final Map<String, Result.MatchRange> matchRangeMap = new HashMap<>();
    private String keyword;
    private OnSearchMoreClickListener onSearchMoreClickListener;
    /**
     * Row cap per section in "all" mode, and also the size above which the more link appears.
     */
    public static final int MAX_ALL = 3;

    /**
     * Header labels by section: index 1 for accounts, 2 for sessions, 3 for live-chat sessions, so
     * the resource array needs at least four entries.
     */
    String[] subTitles;

    long deviceId = IMContactCache.instance().getLocalDeviceId();
    /**
     * True by default, so a new adapter starts in capped mode.
     */
    private boolean isAll = true;

    public ChatSearchAdapter(Context context, List<? super Object> data) {
        super(context, data);
        subTitles = mContext.getResources().getStringArray(R.array.chat_search_tabs);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOnSearchMoreClickListener(OnSearchMoreClickListener onSearchMoreClickListener) {
        this.onSearchMoreClickListener = onSearchMoreClickListener;
    }

    /**
     * Sums the capped section sizes: in "all" mode with 5 accounts, 2 sessions and 4 live chats
     * there are 3 + 2 + 3 = 8 rows.
     */
    @Override
    public int getItemCount() {
        return getAccountSize() +
                getSessionSize() +
                getLiveSessionSize();
    }

    /**
     * Walks the sections in order, subtracting each capped size. With sizes 3, 2, 3, index 4 gives
     * sessions.get(1) and index 6 gives livechatSessions.get(1). Positions past the last section
     * return null, which leaves the row without account or session content.
     */
    @Nullable
    public Object getItem(int index) {
        if (index < getAccountSize()) {
            return accounts.get(index);
        }
        int endSessionIndex = index - getAccountSize();
        if (endSessionIndex < getSessionSize()) {
            return sessions.get(endSessionIndex);
        }
        int endLivechatSessionIndex = index - getAccountSize() - getSessionSize();
        if (endLivechatSessionIndex < getLiveSessionSize()) {
            return livechatSessions.get(endLivechatSessionIndex);
        }
        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_chat_search, parent, false);
        return new ChatSearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatSearchViewHolder viewHolder = (ChatSearchViewHolder) holder;
        Object item = getItem(position);
        // show is true on the first row of each section in "all" mode; the more link can only
        // appear on such a header row.
        boolean show = showType(position);
        boolean showMore = show ? showMore(position) : false;

        // In full mode a single divider sits above the first row; in "all" mode one appears above
        // each section header.
        if (!isAll) {
            viewHolder.dividerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        viewHolder.itemLine.setVisibility(itemLineVisible(position));
        // Recycled holders may still show the top icon, status icon or label drawable of a
        // previous item. They are reset here before the type-specific branches set them again.
        viewHolder.topIv.setVisibility(View.GONE);
        viewHolder.ivStatus.setVisibility(View.GONE);


        // Show a title
        viewHolder.moreView.setVisibility(show ? View.VISIBLE : View.GONE);
        viewHolder.tvType.setText(getMoreSubTitle(position, show));
        viewHolder.tvMore.setVisibility(showMore ? View.VISIBLE : View.GONE);
        // The count is formatted even when the link is hidden; getMoreSize then returns 0.
        viewHolder.tvMore.setText(String.format(mContext.getString(R.string.chat_search_more), getMoreSize(position, showMore)));

        viewHolder.tvName.setCompoundDrawablesRelative(null, null, null, null);

        if (item instanceof UCMContactAccount) {

            UCMContactAccount account = (UCMContactAccount) item;
            String name = ContactHelper.fullName(mContext, account);
            boolean isLdap = ContactHelper.isLdap(account);
            // highlight(0, ...) colors the stored match range for the full name when it reports a
            // match, else falls back to keyword highlighting.
            SpannableString spannableString = highlight(0, name);

            SpannableStringBuilder nameBuilder = new SpannableStringBuilder();
            // The current user's own entry is shown as the "me" string with the highlighted name
            // in parentheses.
            if (ContactHelper.isMe(account)) {
                nameBuilder.append(mContext.getString(R.string.me)).append("(").append(spannableString).append(")");
            } else {
                nameBuilder.append(spannableString);
            }
            String workStatus = ContactHelper.getWorkStatus(mContext, account);

            // A non-empty work status is appended after two spaces, in grey at the 14 text size,
            // so it reads as secondary text inside the same TextView.
            if (!TextUtils.isEmpty(workStatus)) {
                int size = (int) mContext.getResources().getDimension(R.dimen.text_size_14);
                SpannableString spannableStr = new SpannableString(workStatus);
                spannableStr.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_7C828A)),
                        0, spannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStr.setSpan(
                        new AbsoluteSizeSpan(size),
                        0, spannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                nameBuilder.append("  ").append(spannableStr);
            }

            viewHolder.tvName.setText(nameBuilder);
            viewHolder.tvExtension.setText(
                    HighlightHelper.getExtension(mContext, account, keyword, matchRangeMap, false));
            viewHolder.tvExtension.setVisibility(View.VISIBLE);
            viewHolder.combinedMultiView.drawCombined(newCombinedFactory(account));
            // The status icon is shown only for accounts that are neither LDAP nor external. For a
            // non-LDAP external account the image is still set but stays hidden.
            viewHolder.ivStatus.setVisibility(!isLdap && !ContactHelper.isExternal(account) ? View.VISIBLE : View.GONE);
            if (!isLdap) {
                viewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, account));
            }
            viewHolder.tvName.setCompoundDrawablesRelative(null, null,
                    ContactHelper.labelDrawable(mContext, account), null);
        }

        if (item instanceof IMSession) {
            IMSession session = (IMSession) item;
            // isSessionUser is true for sessions that ChatHelper.isChatGroup reports as groups.
            // Those hide the status icon, while other sessions show the status for
            // ChatHelper.chatId(session).
            boolean isSessionUser = ChatHelper.isChatGroup(session);

            viewHolder.tvName.setText(highlight(1, session.getGroupName()));
            viewHolder.tvExtension.setVisibility(View.GONE);
            viewHolder.combinedMultiView.drawCombined(newCombinedFactory(session));
            // The pin icon appears only when getSessionOnTop() returns exactly 1.
            viewHolder.topIv.setVisibility(session.getSessionOnTop() == 1 ? View.VISIBLE : View.GONE);
            viewHolder.ivStatus.setVisibility(isSessionUser ? View.GONE : View.VISIBLE);
            if (!isSessionUser) {
                viewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext,
                        ChatHelper.chatId(session)));
            }
        }

        // Both listeners capture the position as bound. The more listener passes that flat list
        // position, not a section index, to onSearchMoreClickListener.
        viewHolder.contentView.setOnClickListener(new OnItemClickImpl(position));
        viewHolder.tvMore.setOnClickListener(new OnItemMoreClickListenerImpl(position));
    }

    // The last item of each group hides its separator line
    private int itemLineVisible(int currentPosition) {
        // With capped sizes 3, 2, 3 the line is hidden at positions 2, 4 and 7. An empty accounts
        // section gives -1, which matches no position.
        return (currentPosition == getAccountSize() - 1 || currentPosition == (getAccountSize() + getSessionSize() - 1)
                || currentPosition == (getItemCount() - 1)) ? View.GONE : View.VISIBLE;
    }

    /**
     * Chooses the header label from the item's type, not its position. Accounts use subTitles[1];
     * a session uses subTitles[3] when ChatHelper reports it as a live chat of either kind, else
     * subTitles[2]. Rows that are not headers get an empty string.
     */
    private String getMoreSubTitle(int position, boolean show) {
        if (show) {
            Object item = getItem(position);
            String title = "";
            if (item instanceof UCMContactAccount) {
                return subTitles[1];
            } else if (item instanceof IMSession) {
                IMSession session = (IMSession) item;
                boolean isLiveChat = ChatHelper.isChatLiveChat(session) || ChatHelper.isUserLiveChat(session);
                return isLiveChat ? subTitles[3] : subTitles[2];
            }
            return title;
        }
        return "";
    }

    /**
     * Returns the full, uncapped size of the item's section, so the more link can show 5 when only
     * 3 accounts are listed.
     */
    private int getMoreSize(int position, boolean showMore) {
        if (showMore) {
            Object item = getItem(position);
            if (item instanceof UCMContactAccount) {
                return accounts.size();
            } else if (item instanceof IMSession) {
                IMSession session = (IMSession) item;
                boolean isLiveChat = ChatHelper.isChatLiveChat(session) || ChatHelper.isUserLiveChat(session);
                return isLiveChat ? livechatSessions.size() : sessions.size();
            }
            return 0;

        }
        return 0;
    }

    /**
     * A position at or past getItemCount() is logged and skipped instead of being bound.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position, List<Object> payloads) {
        if (position >= getItemCount()) {
            L.w(TAG, "the index %d array out of bounds for data", position);
            return;
        }
        // No payload means a full bind through the base class. The "notify_status_changed" payload
        // refreshes only the status icon, and any other payload changes nothing.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if (payloads.contains("notify_status_changed")) {
            Object data = getItem(position);
            ChatSearchViewHolder viewHolder = (ChatSearchViewHolder) holder;
            // Account icons are updated only while visible, so the hidden icons of LDAP or
            // external accounts stay untouched.
            if (data instanceof UCMContactAccount && viewHolder.ivStatus.getVisibility() == View.VISIBLE) {
                viewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, (UCMContactAccount) data));
            }
            if (data instanceof IMSession) {
                IMSession session = (IMSession) data;
                // Session icons are refreshed only when getSessionType() equals 1, whatever the
                // icon's current visibility.
                if (session.getSessionType() == 1) {
                    viewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, ChatHelper.chatId(session)));
                }
            }
        }
    }

    /**
     * Forwards the header row's flat position to onSearchMoreClickListener; taps are ignored while
     * no listener is set.
     */
    private class OnItemMoreClickListenerImpl implements View.OnClickListener {

        int position;

        public OnItemMoreClickListenerImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onSearchMoreClickListener != null) {
                onSearchMoreClickListener.onSearchMore(position);
            }
        }
    }

    /**
     * Only in "all" mode, true when the item's full section holds more than MAX_ALL entries. For
     * example, 4 live chats show the link and 2 sessions do not.
     */
    private boolean showMore(int position) {
        if (isAll) {
            Object item = getItem(position);
            if (item instanceof UCMContactAccount) {
                return accounts.size() > MAX_ALL;
            } else if (item instanceof IMSession) {
                IMSession session = (IMSession) item;
                boolean isLiveChat = ChatHelper.isChatLiveChat(session) || ChatHelper.isUserLiveChat(session);
                return isLiveChat ? livechatSessions.size() > MAX_ALL : sessions.size() > MAX_ALL;
            }
        }
        return false;
    }

    /**
     * True at position 0 and at each section's start offset, so positions 0, 3 and 5 for capped
     * sizes 3, 2, 3. An empty section's offset equals the next section's, so no header is shown
     * for it.
     */
    private boolean showType(int position) {
        return isAll && (position == 0
                || position - getAccountSize() == 0
                || position - getAccountSize() - getSessionSize() == 0);
    }

    /**
     * In "all" mode the section size is min(MAX_ALL, full size), and the two session helpers below
     * use the same rule. Every index calculation in the adapter depends on these three values.
     */
    private int getAccountSize() {
        if (isAll) {
            return Math.min(MAX_ALL, accounts.size());
        }
        return accounts.size();
    }

    private int getSessionSize() {
        if (isAll) {
            return Math.min(MAX_ALL, sessions.size());
        }
        return sessions.size();
    }

    private int getLiveSessionSize() {
        if (isAll) {
            return Math.min(MAX_ALL, livechatSessions.size());
        }
        return livechatSessions.size();
    }

    /**
     * @param i    0: UcmAccount 1:IMSession
     * @param name user name or session name
     * @return spanString
     */
    private SpannableString highlight(int i, String name) {
        // Both branches apply the same rule: a stored range that reports a match colors the
        // characters from begin to end, so begin 0 and end 2 on Alice colors Al. A missing key, a
        // null or non-matching range, or any other i sends the name to ContactHelper.highlight
        // with the current keyword.
        Result.MatchRange matchRange = matchRangeMap.get(name);
        if (i == 0 && matchRangeMap.containsKey(name)) {
            if (matchRange != null && matchRange.match()) {
                SpannableString spannableString = new SpannableString(name);
                spannableString.setSpan(
                        new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_4795ED)),
                        matchRange.begin, matchRange.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
        } else if (i == 1 && matchRangeMap.containsKey(name)) {
            if (matchRange != null && matchRange.match()) {
                SpannableString spannableString = new SpannableString(name);
                spannableString.setSpan(
                        new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_4795ED)),
                        matchRange.begin, matchRange.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
        }
        return ContactHelper.highlight(mContext, name, keyword);
    }

    /**
     * Clears the adapter's own collections and copies the given lists and map into them, so later
     * changes to the caller's collections are not seen. It then triggers a full refresh. None of
     * the arguments may be null.
     */
    public void notifyDataSetChanged(List<UCMContactAccount> accounts,
                                     List<IMSession> sessions,
                                     List<IMSession> livechatSessions,
                                     Map<String, Result.MatchRange> matchRangeMap) {
        this.accounts.clear();
        this.sessions.clear();
        this.livechatSessions.clear();
        this.matchRangeMap.clear();
        this.accounts.addAll(accounts);
        this.sessions.addAll(sessions);
        this.livechatSessions.addAll(livechatSessions);
        this.matchRangeMap.putAll(matchRangeMap);
        notifyDataSetChanged();

    }

    /**
     * Only stores the mode. Counts, headers and caps change at the next refresh, so set it before
     * calling notifyDataSetChanged.
     */
    public void setAll(boolean isAll) {
        this.isAll = isAll;
    }

    /**
     * Holds the views of item_chat_search; ChatSearchSessionAdapter looks up the same ids.
     */
    private static class ChatSearchViewHolder extends RecyclerView.ViewHolder {
        CombinedView combinedMultiView;
        TextView tvName;
        TextView tvExtension;
        TextView tvType;
        TextView tvMore;
        View moreView;
        View contentView;
        AvatarStatusView ivStatus;
        ImageView topIv;
        View dividerView;
        View itemLine;

        public ChatSearchViewHolder(@NonNull View itemView) {
            super(itemView);
            combinedMultiView = itemView.findViewById(R.id.combinedAvatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvExtension = itemView.findViewById(R.id.tv_extension);
            tvType = itemView.findViewById(R.id.tv_search_type);
            tvMore = itemView.findViewById(R.id.tv_search_more);
            moreView = itemView.findViewById(R.id.layout_more);
            contentView = itemView.findViewById(R.id.layout_content);
            ivStatus = itemView.findViewById(R.id.iv_status);
            topIv = itemView.findViewById(R.id.iv_top);
            dividerView = itemView.findViewById(R.id.view_divider_search);
            itemLine = itemView.findViewById(R.id.item_line);
        }
    }
}
