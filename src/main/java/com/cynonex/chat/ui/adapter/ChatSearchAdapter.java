/*
 * Shows combined search results, contacts first and then chat sessions, in one RecyclerView list.
 * notifyDataSetChanged(accounts, sessions, map) replaces the results together with a table of
 * stored highlight ranges, and setKeyword supplies the query used when no range is stored. In the
 * all mode set by setAll, each section is cut to MAX_ALL rows, its first row shows a section
 * heading, and a more link appears when the section holds more than MAX_ALL results. Otherwise
 * every result is listed and only the first row shows a divider. Row clicks and more clicks are
 * reported with the adapter position.
 */
package com.cynonex.chat.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.drawable.LabelDrawable;
import com.cynonex.chat.listener.OnSearchMoreClickListener;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.widget.AvatarStatusView;
import com.cynonex.chat.ui.widget.CombinedMultiView;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatSearchAdapter extends ChatBaseAdapter<Object> {

  public static final String TAG = ChatSearchAdapter.class.getSimpleName();
  /**
   * Positions index accounts first and then sessions, so getItem, the heading checks and the more
   * checks all rely on getAccountSize marking where the session section begins.
   */
  private final List<UCMContactAccount> accounts = new ArrayList<>();
  private final List<IMSession> sessions = new ArrayList<>();
  /**
   * Maps a piece of text (a name, department or job) to a start and end pair used as a highlight
   * span; it is checked before falling back to keyword matching.
   */
  private final Map<String, int[]> accountIndexMap = new HashMap<>();
  private String keyword;
  private OnSearchMoreClickListener onSearchMoreClickListener;
  /**
   * True shows the capped overview with headings; false lists every result of both sections.
   */
  private boolean isAll = true;
  /**
   * Field initializers run after the superclass constructor, so mContext must already be set there
   * for this lookup; index 1 titles the contact section and index 2 the session section.
   */
  String[] subTitles = mContext.getResources().getStringArray(R.array.chat_search_tabs);
  /**
   * Row limit per section in the all mode, and also the count above which the more link appears.
   */
  public static final int MAX_ALL = 3;
  long deviceId = IMContactCache.instance().getLocalDeviceId();

  public ChatSearchAdapter(Context context, List<? super Object> items) {
    super(context, (List<Object>) items);
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

  public void setOnSearchMoreClickListener(
      OnSearchMoreClickListener onSearchMoreClickListener) {
    this.onSearchMoreClickListener = onSearchMoreClickListener;
  }

  @Override
  public int getItemCount() {
    // Example in the all mode with 5 accounts and 2 sessions: min(3,5) + min(3,2) = 5 rows.
    return getAccountSize() + getSessionSize();
  }

  /**
   * Returns a UCMContactAccount for positions inside the account section, an IMSession for the
   * positions after it, and null past both sections.
   */
  public Object getItem(int position) {
    Object o = null;
    if (position < getAccountSize()) {
      o = accounts.get(position);
    } else {
      int relativePosition = position - getAccountSize();
      if (relativePosition < getSessionSize()) {
        o = sessions.get(relativePosition);
      }
    }
    return o;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new ChatSearchViewHolder(
        mInflater.inflate(R.layout.item_chat_search, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    ChatSearchViewHolder chatSearchViewHolder = (ChatSearchViewHolder) holder;
    Object o = getItem(position);

    // show marks the first row of a section, which happens only in the all mode; more is checked
    // only on such rows.
    boolean show = showType(position);
    boolean more = false;
    if (show) {
      more = showMore(position);
    }
    if (!isAll) {
      chatSearchViewHolder.dividerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    } else {
      chatSearchViewHolder.dividerView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    // Holders are recycled, so the top marker, the status icon and the name drawable are reset
    // here before the code for each item type sets them again.
    chatSearchViewHolder.topIv.setVisibility(View.GONE);
    chatSearchViewHolder.ivStatus.setVisibility(View.GONE);
    chatSearchViewHolder.moreView.setVisibility(show ? View.VISIBLE : View.GONE);
    // Heading: the contact title appears only on row 0 when accounts exist; any other heading row
    // is the first row of the session section.
    chatSearchViewHolder.tvType
        .setText(show && accounts.size() > 0 && position == 0 ? subTitles[1] : subTitles[2]);
    chatSearchViewHolder.tvMore.setVisibility(more ? View.VISIBLE : View.GONE);
    // The count in the more text is the full list size, not the number of rows shown: with 5
    // accounts it shows 5, although only 3 rows appear.
    chatSearchViewHolder.tvMore.setText(String.format(mContext.getString(R.string.chat_search_more),
        show && accounts.size() > 0 && position == 0 ? accounts.size() : sessions.size()));
    chatSearchViewHolder.tvName.setCompoundDrawablesRelative(null, null, null, null);
    if (o instanceof UCMContactAccount) {
      UCMContactAccount account = (UCMContactAccount) o;
      String name = ContactHelper.fullName(mContext, account);
      boolean ldap = ContactHelper.isLdap(account);
      SpannableString nameHight = highlight(0, name);
      SpannableStringBuilder nameString = new SpannableStringBuilder();
      // The local user's own entry shows the me label followed by the highlighted name in
      // parentheses.
      if (ContactHelper.isMe(account)) {
        nameString.append(mContext.getString(com.cynonex.ucm.R.string.me)).append("(").append(nameHight)
            .append(")");
      } else {
        nameString.append(nameHight);
      }

      String status = ContactHelper.getWorkStatus(mContext, account);
      if (!TextUtils.isEmpty(status)) {
        // Status text is appended after two spaces, in gray and at the 14 size dimension, so it
        // reads smaller than the name.
        int statusSize = (int) mContext.getResources().getDimension(R.dimen.text_size_14);
        SpannableString statusSpanString = new SpannableString(status);
        statusSpanString.setSpan(
            new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_7C828A)), 0,
            statusSpanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        statusSpanString.setSpan(new AbsoluteSizeSpan(statusSize), 0, statusSpanString.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameString.append("  ").append(statusSpanString);
      }

      chatSearchViewHolder.tvName.setText(nameString);
      chatSearchViewHolder.tvExtension.setText(getContactExtension(account));
      chatSearchViewHolder.tvExtension.setVisibility(View.VISIBLE);
      chatSearchViewHolder.combinedMultiView.setCombinedFactory(newCombinedFactory(account));

      //相较 会话，联系人处理不一样
      chatSearchViewHolder.ivStatus.setVisibility(ldap || ContactHelper.isExternal(account) ? View.GONE
          : View.VISIBLE);
      // The status image is set only for non-LDAP accounts; an external account still gets its
      // image set while the icon stays hidden.
      if (!ldap) {
        chatSearchViewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, account));
      }

      // External accounts take precedence over LDAP for the label; accounts that are neither get
      // null, which clears any drawable left from a recycled row.
      LabelDrawable drawable = null;
      if (ContactHelper.isExternal(account)) {
        drawable = new LabelDrawable(mContext, 1);
        // Bounds are set first because setCompoundDrawablesRelative draws each drawable at the
        // bounds it already has.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      } else if (ContactHelper.isLdap(account)) {
        drawable = new LabelDrawable(mContext, 0);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      }
      chatSearchViewHolder.tvName.setCompoundDrawablesRelative(null, null, drawable, null);
    }
    // Sessions show their highlighted group name and hide the extension line; the top marker shows
    // only when getSessionOnTop() returns 1.
    if (o instanceof IMSession) {
      IMSession session = (IMSession) o;
      boolean group = ChatHelper.isChatGroup(session);
      chatSearchViewHolder.tvName.setText(highlight(1, session.getGroupName()));
      chatSearchViewHolder.tvExtension.setVisibility(View.GONE);
      chatSearchViewHolder.combinedMultiView.setCombinedFactory(newCombinedFactory(session));
      chatSearchViewHolder.topIv
          .setVisibility(session.getSessionOnTop() == 1 ? View.VISIBLE : View.GONE);
      //群聊不显示状态
      chatSearchViewHolder.ivStatus.setVisibility(group ? View.GONE : View.VISIBLE);
      if (!group) {
        // For one-to-one sessions the status is looked up by the chat id that ChatHelper.chatId
        // derives from the session.
        chatSearchViewHolder.ivStatus
            .setImageResource(ContactHelper.statusRes(mContext, ChatHelper.chatId(session)));
      }
    }
    // Both listeners capture the position at bind time.
    chatSearchViewHolder.contentView.setOnClickListener(new OnItemClickImpl(position));
    chatSearchViewHolder.tvMore.setOnClickListener(new OnItemMoreClickListenerImpl(position));
  }

  /**
   * Passes the bind-time position to the current OnSearchMoreClickListener, if one is set; tvMore
   * is visible only on heading rows, so that position is the first row of a section.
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

  //more 隐藏显示
  private boolean showMore(int position) {
    // Only in the all mode: row 0 with accounts present heads the contact section and shows more
    // when there are over MAX_ALL accounts; any other row heads the session section when it sits
    // at getAccountSize(). With no accounts getAccountSize() is 0, so row 0 falls to the session
    // check.
    boolean show = false;
    if (isAll) {
      if (position == 0 && accounts.size() > 0) {
        show = accounts.size() > MAX_ALL;
      } else {
        show = (position - getAccountSize()) == 0 && sessions.size() > MAX_ALL;
      }
    }
    return show;
  }

  //头部显示
  private boolean showType(int position) {
    // Example in the all mode with 2 accounts: rows 0 and 2 are heading rows; with no accounts,
    // row 0 meets both tests and heads the session section.
    return isAll && (position == 0 || (position - getAccountSize()) == 0);
  }

  /**
   * Also the offset at which sessions begin.
   */
  private int getAccountSize() {
    if (isAll) {
      return Math.min(MAX_ALL, accounts.size());
    } else {
      return accounts.size();
    }
  }

  private int getSessionSize() {
    if (isAll) {
      return Math.min(MAX_ALL, sessions.size());
    } else {
      return sessions.size();
    }
  }

  // type: 0 for account names, 1 for session names
  private SpannableString highlight(int type, String text) {
    // The stored pair gives the span start and end; only arrays of exactly two elements are used,
    // and anything else falls through to keyword highlighting.
    if (type == 0 && accountIndexMap.containsKey(text)) {
      int[] indexArray = accountIndexMap.get(text);
      if (indexArray != null && indexArray.length == 2) {
        SpannableString spanText = new SpannableString(text);
        spanText
            .setSpan(new ForegroundColorSpan(
                    ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4795ED)), indexArray[0],
                indexArray[1],
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
      }
    } else if (type == 1 && accountIndexMap.containsKey(text)) {
      int[] indexArray = accountIndexMap.get(text);
      if (indexArray != null && indexArray.length == 2) {
        SpannableString spanText = new SpannableString(text);
        spanText
            .setSpan(new ForegroundColorSpan(
                    ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4795ED)), indexArray[0],
                indexArray[1],
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
      }
    }
    // Used when no range is stored or when type is neither 0 nor 1.
    return ContactHelper.highlight(mContext, text, keyword);
  }

  /**
   * Builds a contact's second line: the display extension, then the departments and job in
   * parentheses, separated by "|". For example, extension 1001 with departments Sales and Ops and
   * job Lead gives "1001 (Sales|Ops|Lead)". The parentheses are added only when there is a
   * department or a job.
   */
  public SpannableStringBuilder getContactExtension(UCMContactAccount account) {
    SpannableStringBuilder builder = new SpannableStringBuilder();
    String signalNumber = account.getDisplayExtension(IMContactCache.instance().getLocalDeviceId());
    ArrayList<String> deptName = ContactHelper.getDepartmentName(account.getDeptId());
    String position = account.getJob();
    boolean add = false;
    // add decides whether the part in parentheses is written at all.
    if (deptName.size() > 0 || !TextUtils.isEmpty(position)) {
      add = true;
    }

    // With a keyword, each department and the job use a stored range when one exists and keyword
    // matching otherwise.
    if (hasSearchKey()) {
      //分机号
      builder.append(ContactHelper.highlight(mContext, signalNumber, keyword));

      if (add) {
        builder.append(" ").append("(");
      }

      //部门
      if (deptName.size() > 0) {
        for (int index = 0; index < deptName.size(); index++) {
          String name = deptName.get(index);
          // The separator goes before every department name except the first.
          if (index != 0) {
            builder.append("|");
          }
          if (accountIndexMap.containsKey(name)) {
            SpannableString spanText = new SpannableString(name);
            int[] indexArray = accountIndexMap.get(name);
            if (indexArray != null) {
              spanText
                  .setSpan(new ForegroundColorSpan(
                          ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4795ED)), indexArray[0],
                      indexArray[1],
                      Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append(spanText);
          } else {
            builder.append(ContactHelper.highlight(mContext, name, keyword));
          }
        }
      }
      //岗位
      if (!TextUtils.isEmpty(position)) {
        // The job is separated from the departments only when at least one department was written.
        if (deptName.size() > 0) {
          builder.append("|");
        }
        if (accountIndexMap.containsKey(position)) {
          SpannableString spanText = new SpannableString(position);
          int[] indexArray = accountIndexMap.get(position);
          if (indexArray != null) {
            spanText
                .setSpan(new ForegroundColorSpan(
                        ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4795ED)), indexArray[0],
                    indexArray[1],
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
          builder.append(spanText);
        } else {
          builder.append(ContactHelper.highlight(mContext, position, keyword));
        }
      }

      if (add) {
        builder.append(")");
      }
    } else {
      // Without a keyword nothing is highlighted, and the department comes from ContactCache by
      // the account's department id rather than from the name list. For example, no department
      // name and job Lead gives "1001 (Lead)".
      builder.append(signalNumber);
      UCMContactDepartment department = ContactCache.newCache().getDepartment(account.getDeptId());
      if (add) {
        builder.append(" ").append("(");
        if (!TextUtils.isEmpty(department.getName())) {
          builder.append(department.getName());
          if (!TextUtils.isEmpty(position)) {
            builder.append("|");
            builder.append(position);
          }
        } else {
          if (!TextUtils.isEmpty(position)) {
            builder.append(position);
          }
        }
        builder.append(")");
      }
    }
    return builder;
  }

  private boolean hasSearchKey() {
    return !TextUtils.isEmpty(keyword);
  }

  /**
   * Replaces all three result sets with the contents of the given ones, clearing first so no
   * earlier results remain, then redraws the whole list; none of the arguments may be null, since
   * addAll and putAll are called on them.
   */
  public void notifyDataSetChanged(List<UCMContactAccount> accounts,
      List<IMSession> sessions, Map<String, int[]> accountIndexMap) {
    this.accounts.clear();
    this.sessions.clear();
    this.accountIndexMap.clear();

    this.accounts.addAll(accounts);
    this.sessions.addAll(sessions);
    this.accountIndexMap.putAll(accountIndexMap);

    notifyDataSetChanged();
  }

  /**
   * Only stores the mode; sizes and headings change at the next bind, so the list must be redrawn
   * for the change to show.
   */
  public void setAll(boolean all) {
    this.isAll = all;
  }

  private static class ChatSearchViewHolder extends RecyclerView.ViewHolder {

    CombinedMultiView combinedMultiView;
    TextView tvName;
    TextView tvExtension;
    View moreView;
    TextView tvType;
    TextView tvMore;
    View dividerView;
    View contentView;
    AvatarStatusView ivStatus;
    ImageView topIv;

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
    }

  }
}
