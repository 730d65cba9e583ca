/*
 * Shows contacts that can be picked as favourites in a RecyclerView. Each row has a section header
 * or separator line, a highlighted name and extension, a work status, a status icon and a
 * checkbox. The host supplies accounts through notifyDataChanged, checked ids through
 * setCheckedAccountIds, and search state through setSearch, setSearchKey and setAccountIndexMap;
 * all of these are read at bind time. Partial binds keyed by "notify_status_changed" and
 * "notify_status_checked" redraw only the status icon or the checkbox. A click reaches
 * OnItemCheckedChangeListener only for selectable accounts, and only while the favourite limit
 * allows one more selection.
 */
package com.cynonex.wave.ucm.ui.contact.favorite;

import android.content.Context;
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
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FavoriteAddAdapter";

    private boolean isSearch;
    /**
     * Starts empty. highlight always falls back to it, while the subtitle sees it only in search
     * mode, through keyword().
     */
    String searchKey = "";
    List<UCMContactAccount> accounts = new ArrayList<>();
    /**
     * Checked accounts are tracked by user id, not by object, and tested with contains.
     */
    List<Long> checkedAccountIds = new ArrayList<>();
    /**
     * Maps a displayed string to precomputed highlight ranges. These take precedence over
     * searchKey in highlight.
     */
    Map<String, int[]> accountIndexMap = new HashMap<>();
    Context mContext;
    LayoutInflater mInflater;
    String ucmAccount;
    OnItemCheckedChangeListener onItemCheckedChangeListener;

    public FavoriteAddAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.ucmAccount = SharePreferenceUtil.getUCMAccount(mContext);
    }


    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener onItemCheckedChangeListener) {
        this.onItemCheckedChangeListener = onItemCheckedChangeListener;
    }

    /**
     * Copies the ids into the adapter's own list; rows are not refreshed here.
     */
    public void setCheckedAccountIds(List<Long> checkedAccountIds) {
        this.checkedAccountIds.clear();
        this.checkedAccountIds.addAll(checkedAccountIds);
    }


    public void setSearch(boolean search) {
        isSearch = search;
    }

    public void setAccountIndexMap(Map<String, int[]> accountIndexMap) {
        this.accountIndexMap.clear();
        this.accountIndexMap.putAll(accountIndexMap);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(mInflater.inflate(R.layout.item_invite_search, parent, false));
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i, @NonNull List<Object> payloads) {
        // Stale positions past the end of the list are logged and skipped.
        if (i >= getItemCount()) {
            L.w(TAG, "the index %d array out of bounds data size !!! ", i);
            return;
        }

        if (payloads.isEmpty()) {
            // With no payload, the base adapter routes to the two-argument bind for a full redraw.
            super.onBindViewHolder(holder, i, payloads);
            return;
        }

        // Partial updates touch only the status icon or the checkbox; if both are present, both
        // are refreshed.
        if (payloads.contains("notify_status_changed")) {
            ViewHolder viewHolder = (ViewHolder) holder;
            UCMContactAccount account = accounts.get(i);
            viewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, account));
        }
        if (payloads.contains("notify_status_checked")) {
            ViewHolder viewHolder = (ViewHolder) holder;
            UCMContactAccount account = accounts.get(i);
            viewHolder.checkBox.setImageResource(getCheckBoxImageResource(account));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        int colorF2 = ActivityCompat.getColor(mContext, R.color.color_F2F4F5);
        viewHolder.tvGroupTitle.setBackgroundColor(colorF2);

        UCMContactAccount account = accounts.get(position);
        String name = ContactHelper.fullName(mContext, account);
        boolean hasName = !TextUtils.isEmpty(name);


        //setting group title and line visible
        if (isSearch) {
            viewHolder.tvGroupTitle.setVisibility(View.GONE);
            viewHolder.line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        } else {
            // Outside search, a header appears on the first row and wherever the section differs
            // from the previous row. Accounts must therefore keep each section contiguous, or a
            // header repeats. The section must be non-null, because equals is called on it.
            String section = account.getSection();
            //first
            if (position == 0) {
                viewHolder.tvGroupTitle.setVisibility(View.VISIBLE);
                viewHolder.tvGroupTitle.setText(section);
                viewHolder.line.setVisibility(View.GONE);
            } else {
                UCMContactAccount lastBean = accounts.get(position - 1);
                String lastSection = lastBean.getSection();
                //same group as previous
                if (section.equals(lastSection)) {
                    viewHolder.tvGroupTitle.setVisibility(View.GONE);
                    viewHolder.tvGroupTitle.setText("");
                    viewHolder.line.setVisibility(View.VISIBLE);
                }
                //different group, change title
                else {
                    viewHolder.tvGroupTitle.setVisibility(View.VISIBLE);
                    viewHolder.tvGroupTitle.setText(section);
                    viewHolder.line.setVisibility(View.GONE);
                }
            }
        }
        viewHolder.avatarView.setTextAvatar(ContactHelper.avatarConfig(mContext, account));
        viewHolder.avatarView.setVisibility(View.VISIBLE);

        // Subtitle highlighting uses keyword(), which is empty outside search mode, together with
        // the precomputed accountIndexMap.
        viewHolder.tvSubTitle.setText(HighlightHelper.getExtension(mContext, account, keyword(), accountIndexMap, false));
        viewHolder.ivAvatar.setVisibility(View.GONE);
        viewHolder.tvBusy.setVisibility(View.GONE);


        boolean isLdap = ContactHelper.isLdap(account);
        boolean isMe = ContactHelper.isMe(mContext, account);

        // An empty full name falls back to the extension before highlighting.
        if (!hasName) {
            name = account.getExtension();
        }
        SpannableString sbTitle = highlight(name);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The user's own account is rendered as the me string followed by the highlighted name in
        // brackets.
        if (isMe) {
            String me = mContext.getString(R.string.me);
            spannableStringBuilder.append(me).append("(");
        }
        spannableStringBuilder.append(sbTitle);
        if (isMe) {
            spannableStringBuilder.append(")");
        }

        String workStatus = ContactHelper.getWorkStatus(mContext, account);
        // A non-empty work status is appended after two spaces, in the color_7C828A colour and the
        // text_size_14 size. An empty status adds nothing.
        if (!TextUtils.isEmpty(workStatus)) {
            int textSize = (int) mContext.getResources().getDimension(R.dimen.text_size_14);
            SpannableString statusString = new SpannableString(workStatus);
            int targetColor = ActivityCompat.getColor(mContext, R.color.color_7C828A);
            statusString.setSpan(new ForegroundColorSpan(targetColor), 0, statusString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusString.setSpan(new AbsoluteSizeSpan(textSize), 0, statusString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append("  ").append(statusString);

        }
        viewHolder.tvTitle.setText(spannableStringBuilder);
        viewHolder.tvTitle.setCompoundDrawablesRelative(null, null, ContactHelper.labelDrawable(mContext, account), null);

        viewHolder.tvBusy.setVisibility(View.GONE);
        viewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, account));
        // The status icon is hidden for LDAP and external accounts.
        viewHolder.ivStatus.setVisibility(isLdap ? View.GONE : ContactHelper.isExternal(account) ? View.GONE : View.VISIBLE);

        viewHolder.checkBox.setImageResource(getCheckBoxImageResource(account));
        // The click listener captures both the position and the account at bind time.
        viewHolder.itemView.setOnClickListener(new OnItemClickListener(position, account));
    }

    private String keyword() {
        return isSearch ? searchKey : "";
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }


    /**
     * The image is chosen in this order. The user's own account or a meeting room gives the
     * disabled unchecked box. Otherwise an existing favourite gives the disabled checked box.
     * Otherwise the box is checked or checkable depending on whether the user id is in
     * checkedAccountIds.
     */
    private int getCheckBoxImageResource(UCMContactAccount account) {
        boolean isMeAccount = isMe(account);
        boolean checked = checkedAccountIds.contains(account.getUser_id());
        boolean checkable = !isMeetingRoom(account);

        if (isMeAccount || !checkable) {
            return R.mipmap.ic_checkbox_checkable_disable;
        } else {
            return account.isFavorite() ? R.mipmap.ic_checkbox_checked_disable : checked ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable;
        }
    }

    private boolean isMe(UCMContactAccount account) {
        return ContactHelper.isMe(mContext, account);
    }

    /**
     * Meeting rooms are the two account types conference_room and videoconf_room. They can never
     * be selected.
     */
    private boolean isMeetingRoom(UCMContactAccount account) {
        return "conference_room".equals(account.getAccount_type()) || "videoconf_room".equals(account.getAccount_type());
    }


    /**
     * False only for a non-LDAP account whose status is "0". LDAP accounts always return true.
     */
    public boolean isOnline(UCMContactAccount account) {
        boolean enableStatus = "0".equals(ContactHelper.getStatus(account));
        boolean onlineStatus = !ContactHelper.isLdap(account) ? !enableStatus : true;
        return onlineStatus;
    }

    /**
     * Precomputed ranges stored for this exact string win; otherwise the text is highlighted
     * against searchKey.
     */
    public SpannableString highlight(String showStr) {
        if (accountIndexMap.containsKey(showStr)) {
            return ContactHelper.highlight(mContext, showStr, accountIndexMap.get(showStr));
        }
        return ContactHelper.highlight(mContext, showStr, searchKey);
    }

    private boolean hasSearchKey() {
        return !TextUtils.isEmpty(searchKey);
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }


    /**
     * Replaces the list contents with a copy but does not notify the RecyclerView, so the caller
     * must call a notify method afterwards.
     */
    public void notifyDataChanged(List<UCMContactAccount> accounts) {
        this.accounts.clear();
        this.accounts.addAll(accounts);
    }

    /**
     * Uses the same format as the favourites list: 1001(Sales|Dev), 1001(Dev) or 1001. A null
     * account gives an empty string.
     */
    public String extension(UCMContactAccount account) {
        if (account == null) {
            return "";
        }
        String extension = account.getDisplayExtension(IMContactCache.instance().getLocalDeviceId());
        String department = ContactCache.newCache().getDepartment(account.getDeptId()).getName();
        String job = account.getJob();
        if (!TextUtils.isEmpty(department) || !TextUtils.isEmpty(job)) {
            extension += "(";
        }
        extension += department;
        if (!TextUtils.isEmpty(department) && !TextUtils.isEmpty(job)) {
            extension += "|";
        }
        extension += job;
        if (!TextUtils.isEmpty(department) || !TextUtils.isEmpty(job)) {
            extension += ")";
        }
        return extension;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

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


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            avatarView = (AvatarView) itemView.findViewById(R.id.tv_avatar);
            tvBusy = (TextView) itemView.findViewById(R.id.tv_busy);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvSubTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            checkBox = (ImageButton) itemView.findViewById(R.id.checkbox_invite);
            tvGroupTitle = (TextView) itemView.findViewById(R.id.tv_title_group);
            line = itemView.findViewById(R.id.line);
            ivStatus = (AvatarStatusView) itemView.findViewById(R.id.iv_status);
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
        public void onClick(View v) {
            // Existing favourites, the user's own account and meeting rooms ignore clicks, which
            // matches their disabled checkbox images.
            if (!account.isFavorite() && !isMe(account) && !isMeetingRoom(account)) {
                if (onItemCheckedChangeListener != null) {
                    // A new selection is refused once the host's checked count plus the stored
                    // favourites reaches 20. With 15 favourites and 5 checked, the sum is 20, so
                    // an unchecked account is refused with a toast. Clicking an account that is
                    // already checked always passes through, so it can be unchecked.
                    int checkCount = onItemCheckedChangeListener.checkedCount();
                    int limit = 20;
                    int favoriteCount = ContactCache.newCache().getFavoriteAccounts().size();
                    // The already-checked test uses the account now found at the captured position
                    // in accounts.
                    UCMContactAccount account = accounts.get(position);
                    if (!checkedAccountIds.contains(account.getUser_id())) {
                        if (checkCount + favoriteCount >= limit) {
                            Toast.makeText(mContext, mContext.getString(R.string.favorite_max_limit), 0).show();
                            return;
                        }
                    }
                    L.i(TAG, " *****************************   ");
                    // The selection change itself is left to the listener. The adapter's checked
                    // ids change only through setCheckedAccountIds.
                    onItemCheckedChangeListener.onCheckedChange(position);
                }
            }
        }
    }

    /**
     * checkedCount supplies the host's current selection count, which the favourite limit check
     * adds to the stored favourites.
     */
    public interface OnItemCheckedChangeListener {
        void onCheckedChange(int position);

        int checkedCount();
    }
}
