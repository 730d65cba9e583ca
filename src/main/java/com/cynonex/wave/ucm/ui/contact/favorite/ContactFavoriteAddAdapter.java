/*
 * Shows a selectable contact list for adding favorites, with checkmarks, search highlighting and
 * section headers. The caller loads rows with notifyDataChanged and sets state through
 * setCheckedAccountIds, setSearch, setSearchKey and setMatchRangeMap. None of these setters
 * notifies the RecyclerView, so the caller must trigger the refresh afterwards. A full bind draws
 * the header or divider, avatar, highlighted title with an optional "me" wrapper and grey work
 * status, status icon and checkbox. Payload binds refresh only the status icon or checkbox. A
 * click checks the favorite limit and hands the toggle to the listener, while the adapter only
 * reflects checkedAccountIds.
 */
package com.cynonex.wave.ucm.ui.contact.favorite;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.contact.component.HighlightHelper;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactFavoriteAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "FavoriteAddAdapter";

    Context mContext;
    LayoutInflater mInflater;
    /**
     * Used by keyword() only in search mode, but highlight() falls back to it whether or not
     * search mode is on.
     */
    String searchKey = "";
    List<UCMContactAccount> accounts = new ArrayList<>();
    String ucmAccount;

    OnItemCheckedChangeListener onItemCheckedChangeListener;

    /**
     * Holds user ids matched with List.contains, so lookups are linear. The list is copied in
     * setCheckedAccountIds, so later changes to the caller's list are not seen until it is set
     * again.
     */
    List<Long> checkedAccountIds = new ArrayList<>();

    private boolean isSearch;
    /**
     * Keyed by the displayed title string; an entry here takes precedence over searchKey in
     * highlight().
     */
    Map<String, Result.MatchRange> matchRangeMap = new HashMap<>();

    public ContactFavoriteAddAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.ucmAccount = SharePreferenceUtil.getUCMAccount(mContext);
    }

    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener onItemCheckedChangeListener) {
        this.onItemCheckedChangeListener = onItemCheckedChangeListener;
    }

    /**
     * Replaces the contents rather than the reference, so the list handed in is not kept.
     */
    public void setCheckedAccountIds(List<Long> checkedAccountIds) {
        this.checkedAccountIds.clear();
        this.checkedAccountIds.addAll(checkedAccountIds);
    }

    public void setSearch(boolean search) {
        this.isSearch = search;
    }

    public void setMatchRangeMap(Map<String, Result.MatchRange> matchRangeMap) {
        this.matchRangeMap.clear();
        this.matchRangeMap.putAll(matchRangeMap);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_invite_search, parent, false));
    }

    /**
     * Out-of-range positions are logged and skipped, and empty payloads fall back to the full
     * two-argument bind. A non-empty payload list holding neither known string leaves the row
     * untouched.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (position >= getItemCount()) {
            L.w(TAG, "the index %d array out of bounds data size !!! ", position);
        } else if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if (payloads.contains("notify_status_changed")) {
            UCMContactAccount item = accounts.get(position);
            ((ViewHolder) holder).ivStatus.setImageResource(ContactHelper.statusRes(mContext, item));
            // Merged payloads may carry a check change too; the checkbox is refreshed as well.
            if (payloads.contains("notify_status_checked")) ((ViewHolder) holder).checkBox.setImageResource(getCheckBoxImageResource(item));
        } else if (payloads.contains("notify_status_checked")) {
            UCMContactAccount item = accounts.get(position);
            ((ViewHolder) holder).checkBox.setImageResource(getCheckBoxImageResource(item));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header background is set on every bind because recycled holders may come from any
        // row.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tvGroupTitle.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.color_F2F4F5));
        UCMContactAccount account = accounts.get(position);
        String fullName = ContactHelper.fullName(mContext, account);
        boolean hasFullName = !TextUtils.isEmpty(fullName);
        if (isSearch) {
            viewHolder.tvGroupTitle.setVisibility(View.GONE);
            viewHolder.line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        } else {
            // Headers depend on rows being sorted by section, with a header on row 0 and wherever
            // a section differs from the row above. For sections A, A, B, rows 0 and 2 show
            // headers and row 1 shows the divider line instead. getSection() must be non-null here
            // because equals is called on it.
            String index = account.getSection();
            if (position == 0) {
                viewHolder.tvGroupTitle.setVisibility(View.VISIBLE);
                viewHolder.tvGroupTitle.setText(index);
                viewHolder.line.setVisibility(View.GONE);
            } else {
                if (index.equals(accounts.get(position - 1).getSection())) {
                    viewHolder.tvGroupTitle.setVisibility(View.GONE);
                    viewHolder.tvGroupTitle.setText("");
                    viewHolder.line.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvGroupTitle.setVisibility(View.VISIBLE);
                    viewHolder.tvGroupTitle.setText(index);
                    viewHolder.line.setVisibility(View.GONE);
                }
            }
        }

        viewHolder.avatarView.setTextAvatar(ContactHelper.avatarConfig(mContext, account));
        viewHolder.avatarView.setVisibility(View.VISIBLE);

        // keyword() yields an empty string outside search mode, so the subtitle is highlighted
        // only while searching.
        viewHolder.tvSubTitle.setText(HighlightHelper.getExtension(mContext, account, keyword(), matchRangeMap, false));

        viewHolder.ivAvatar.setVisibility(View.GONE);
        viewHolder.tvBusy.setVisibility(View.GONE);

        boolean isLdap = ContactHelper.isLdap(account);
        boolean isMe = isMe(account);

        // When the full name is empty the extension becomes the title, and highlighting and
        // matchRangeMap lookup apply to that string.
        String title = hasFullName ? fullName : account.getExtension();
        CharSequence highlight = highlight(title);

        // For the user's own account the title reads as the "me" string followed by the
        // highlighted name in parentheses.
        SpannableStringBuilder conCat = new SpannableStringBuilder();
        if (isMe) {
            String me = mContext.getString(R.string.me);
            conCat.append(me).append("(");
        }
        conCat.append(highlight);
        if (isMe) {
            conCat.append(")");
        }
        String workStatus = ContactHelper.getWorkStatus(mContext, account);

        // The work status is appended after two spaces in grey at the 14 text-size dimension;
        // getDimension returns pixels, matching AbsoluteSizeSpan's default unit.
        if (!TextUtils.isEmpty(workStatus)) {
            int textSize = (int) mContext.getResources().getDimension(R.dimen.text_size_14);
            SpannableString ss = new SpannableString(workStatus);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_7C828A));
            ss.setSpan(colorSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize);
            ss.setSpan(sizeSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            conCat.append("  ").append(ss);
        }
        viewHolder.tvTitle.setText(conCat);

        Drawable labelDrawable = ContactHelper.labelDrawable(mContext, account);
        viewHolder.tvTitle.setCompoundDrawablesRelative(null, null, labelDrawable, null);
        viewHolder.tvBusy.setVisibility(View.GONE);

        viewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, account));
        // LDAP and external accounts have no presence icon, though statusRes is still set above.
        viewHolder.ivStatus.setVisibility(isLdap || ContactHelper.isExternal(account) ? View.GONE : View.VISIBLE);

        viewHolder.checkBox.setImageResource(getCheckBoxImageResource(account));

        // The listener captures this bind's position and account, and onClick later reads accounts
        // at that position.
        viewHolder.itemView.setOnClickListener(new OnItemClickListener(position, account));

    }

    /**
     * Limits extension highlighting to search mode.
     */
    private String keyword() {
        return isSearch ? searchKey : "";
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change whenever the list order changes.
        return position;
    }

    /**
     * Caches the row's views once per inflated item_invite_search layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivAvatar;
        AvatarView avatarView;
        TextView tvBusy;
        TextView tvTitle;
        TextView tvSubTitle;
        ImageButton checkBox;
        TextView tvGroupTitle;
        View line;

        AvatarStatusView ivStatus;

        public ViewHolder(View itemView) {
            super(itemView);

            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            avatarView = itemView.findViewById(R.id.tv_avatar);
            tvBusy = itemView.findViewById(R.id.tv_busy);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvSubTitle = itemView.findViewById(R.id.tv_sub_title);
            checkBox = itemView.findViewById(R.id.checkbox_invite);
            tvGroupTitle = itemView.findViewById(R.id.tv_title_group);
            line = itemView.findViewById(R.id.line);

            ivStatus = itemView.findViewById(R.id.iv_status);
        }
    }

    private class OnItemClickListener implements View.OnClickListener {

        UCMContactAccount account;
        int position;

        public OnItemClickListener(int position, UCMContactAccount account) {
            this.account = account;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // These three cases are the rows drawn with disabled checkbox images, so taps on them
            // do nothing.
            if (account.isFavorite() || isMe(account) || isMeetingRoom(account)) {
                return;
            }
            if (onItemCheckedChangeListener != null) {
                int checkedCount = onItemCheckedChangeListener.checkedCount();
                // For example, 15 existing favorites plus 5 checked gives 20, so a further new
                // selection is refused with a toast.
                int favoriteCount = ContactCache.newCache().getFavoriteAccounts().size();
                UCMContactAccount favoriteAccount = accounts.get(position);
                // True means this tap would uncheck a selected contact, which stays allowed even
                // at the limit.
                boolean doBeCheckedAct = checkedAccountIds.contains(favoriteAccount.getUser_id());
                // Selecting a new contact is refused once favorites plus checked ones reach 20
                if (!doBeCheckedAct && checkedCount + favoriteCount >= 20) {
                    Toast.makeText(mContext, mContext.getString(R.string.favorite_max_limit), Toast.LENGTH_SHORT).show();
                    return;
                }
                L.i(TAG, " *****************************   ");
                // The listener performs the toggle; the adapter changes its checkmark only after
                // setCheckedAccountIds and a refresh.
                onItemCheckedChangeListener.onCheckedChange(position);

            }
        }
    }


    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }


    private boolean isMe(UCMContactAccount account) {
        return ContactHelper.isMe(mContext, account);
    }

    private boolean isMeetingRoom(UCMContactAccount account) {
        // Conference and video-conference room account types cannot be chosen as favorites.
        return "conference_room".equals(account.getAccount_type()) || "videoconf_room".equals(account.getAccount_type());
    }

    private boolean hasSearchKey() {
        return !TextUtils.isEmpty(searchKey);
    }

    /**
     * LDAP accounts always count as online; otherwise only status "0" counts as offline, so any
     * other value, null included, counts as online.
     */
    public boolean isOnline(UCMContactAccount account) {
        boolean offline = "0".equals(ContactHelper.getStatus(account));
        return ContactHelper.isLdap(account) || !offline;
    }

    /**
     * Uses precomputed match ranges for this exact string when present, otherwise highlights
     * occurrences of searchKey.
     */
    public SpannableString highlight(String name) {
        if (matchRangeMap.containsKey(name)) {
            return ContactHelper.highlight(mContext, name, matchRangeMap.get(name));
        }
        return ContactHelper.highlight(mContext, name, searchKey);
    }

    /**
     * Swaps the row data in place without notifying, so the caller must call a notify method
     * afterwards.
     */
    public void notifyDataChanged(List<UCMContactAccount> data) {
        accounts.clear();
        accounts.addAll(data);
    }

    /**
     * Builds the extension followed by department and job in parentheses. For example, "1001",
     * "Sales" and "Mgr" give "1001(Sales|Mgr)", and "1001" with only "Sales" gives "1001(Sales)".
     */
    public String extension(UCMContactAccount account) {
        if (account == null)
            return "";
        String extension = account.getDisplayExtension(IMContactCache.instance().getLocalDeviceId());
        String department_name = ContactCache.newCache().getDepartment(account.getDeptId()).getName();
        String job = account.getJob();
        StringBuilder stringBuilder = new StringBuilder().append(extension);
        if (!TextUtils.isEmpty(department_name) || !TextUtils.isEmpty(job)) {
            stringBuilder.append("(");
        }
        stringBuilder.append(department_name);
        if (!TextUtils.isEmpty(department_name) && !TextUtils.isEmpty(job)) {
            stringBuilder.append("|");
        }
        stringBuilder.append(job);
        if (!TextUtils.isEmpty(department_name) || !TextUtils.isEmpty(job)
        ) {
            stringBuilder.append(")");
        }
        return stringBuilder.toString();
    }


    /**
     * Precedence runs self or meeting room first (disabled, unchecked), then existing favorite
     * (disabled, checked), then the checked or checkable state from checkedAccountIds.
     */
    private int getCheckBoxImageResource(UCMContactAccount account) {
        boolean isMe = isMe(account);
        boolean isChecked = checkedAccountIds.contains(account.getUser_id());
        boolean meetingRoom = isMeetingRoom(account);

        int image = 0;
        if (isMe || meetingRoom) {
            image = R.mipmap.ic_checkbox_checkable_disable;
        } else if (account.isFavorite()) {
            image = R.mipmap.ic_checkbox_checked_disable;
        } else {
            image = isChecked ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable;
        }
        return image;
    }

    /**
     * onCheckedChange receives the tapped row to toggle, and checkedCount supplies the current
     * selection size used in the limit check.
     */
    public interface OnItemCheckedChangeListener {
        void onCheckedChange(int position);

        int checkedCount();
    }
}
