/*
 * Binds a list of favourite contact accounts into a RecyclerView and adds one blank spacer row of
 * fixed height after the last account. A full bind fills in the name, subtitle, avatar, status
 * icon, checkbox and remove button. Partial binds keyed by the payload strings
 * "notify_status_changed" and "notify_status_checked" redraw only the status icon or only the
 * checkbox. Edit and delete modes are plain flags read during binding, so rows must be rebound
 * after they change. Clicks and long clicks are passed, with the row position captured at bind
 * time, to listeners the host registers.
 */
package com.cynonex.wave.ucm.ui.contact.favorite;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = FavoriteAdapter.class.getSimpleName();

    /**
     * ITEM_ACCOUNT marks rows backed by favoriteAccounts, and ITEM_EMPTY marks the trailing spacer
     * row.
     */
    public static final int ITEM_ACCOUNT = 0;
    public static final int ITEM_EMPTY = 1;


    LayoutInflater mInflater;
    Context mContext;
    /**
     * Holds the caller's list by reference rather than copying it. getItemCount returns 0 when it
     * is null.
     */
    List<UCMContactAccount> favoriteAccounts;
    /**
     * Accounts drawn with a checked box. Matching uses contains, so it relies on the account's
     * equality.
     */
    List<UCMContactAccount> checkedAccounts;

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * isEditable shows checkboxes. isDelete shows the remove button and hides checkboxes, and in
     * full binds it takes precedence over isEditable.
     */
    private boolean isEditable;
    private boolean isDelete;

    public FavoriteAdapter(Context context, List<UCMContactAccount> accounts) {
        this.mContext = context;
        this.favoriteAccounts = accounts;
        this.mInflater = LayoutInflater.from(context);
        checkedAccounts = new ArrayList<>();
    }


    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    /**
     * Copies the given accounts into the adapter's own list, so later changes to the caller's list
     * are not seen. Rows are not refreshed here.
     */
    public void setCheckedAccounts(List<UCMContactAccount> checkedAccounts) {
        this.checkedAccounts.clear();
        this.checkedAccounts.addAll(checkedAccounts);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the account count is the spacer. With 3 accounts, getItemCount
        // is 4 and position 3 is ITEM_EMPTY.
        if (position >= favoriteAccounts.size()) {
            return ITEM_EMPTY;
        }

        return ITEM_ACCOUNT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_ACCOUNT) {
            return new ViewHolder(mInflater.inflate(R.layout.item_favorite, parent, false));
        } else {
            // Spacer rows get a bare View instead of an inflated layout, so EmptyViewHolder has no
            // child views to bind.
            return new EmptyViewHolder(createEmptyView());
        }
    }

    private View createEmptyView() {
        // The height is the margin_80 dimension in pixels, and the width fills the parent.
        int emptySize = mContext.getResources().getDimensionPixelSize(R.dimen.margin_80);
        View emptyView = new View(mContext);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, emptySize));
        return emptyView;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int type = getItemViewType(position);

        // Spacer rows and stale positions return before any cast to ViewHolder, which would fail
        // for an EmptyViewHolder.
        if (position >= getItemCount() || type != ITEM_ACCOUNT) {
            L.w(TAG, "the index %d array out of bounds data size !!! ", position);
            return;
        }

        if (payloads.isEmpty()) {
            // With no payload, the base adapter delegates to the two-argument onBindViewHolder for
            // a full bind.
            super.onBindViewHolder(holder, position, payloads);
            return;
        }


        // A partial update only redraws the status icon or the checkbox; if both payloads arrive
        // together, both are refreshed.
        if (payloads.contains("notify_status_changed")) {
            ViewHolder viewHolder = (ViewHolder) holder;
            UCMContactAccount account = favoriteAccounts.get(position);
            viewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, account));
        }
        if (payloads.contains("notify_status_checked")) {
            ViewHolder viewHolder = (ViewHolder) holder;
            UCMContactAccount account = favoriteAccounts.get(position);
            boolean checked = checkedAccounts.contains(account);
            viewHolder.checkBox.setImageResource(checked ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable);
            viewHolder.checkBox.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        // Only account rows are bound; the spacer has nothing to fill.
        if (type == ITEM_ACCOUNT) {
            ViewHolder viewHolder = (ViewHolder) holder;
            UCMContactAccount account = favoriteAccounts.get(position);
            String name = ContactHelper.fullName(mContext, account);
            isOnline(account);
            boolean hasName = !TextUtils.isEmpty(name);

            String section = hasName ? String.valueOf(name.charAt(0)) : "#";
            Common.isNameFirstIncorrect(section);


            // An empty full name falls back to the extension, so the title shows the extension
            // instead.
            if (!hasName) {
                name = account.getExtension();
            }
            String source = name;
            // For LDAP accounts, the formatted account_type string with the LDAP label is appended
            // to the title text.
            if (ContactHelper.isLdap(account)) {
                source += String.format(mContext.getString(R.string.account_type), mContext.getString(R.string.account_type_ldap));
            }

            boolean checked = checkedAccounts.contains(account);


            viewHolder.avatarView.setVisibility(View.VISIBLE);
            viewHolder.ivAvatar.setVisibility(View.GONE);

            // Delete mode wins: the checkbox is hidden and the remove button shown whatever
            // isEditable says.
            viewHolder.checkBox.setVisibility(isDelete ? View.GONE : isEditable ? View.VISIBLE : View.GONE);
            viewHolder.btnRemove.setVisibility(isDelete ? View.VISIBLE : View.GONE);


            viewHolder.avatarView.setTextAvatar(ContactHelper.avatarConfig(mContext, account));
            viewHolder.tvTitle.setText(ContactHelper.fullNameWork(mContext, source, ContactHelper.getWorkStatus(mContext, account)));
            viewHolder.tvSubTitle.setText(extension(account));
            viewHolder.checkBox.setImageResource(checked ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable);
            viewHolder.tvBusy.setVisibility(View.GONE);
            viewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, account));
            // The status icon is hidden for external and LDAP accounts and shown for all others.
            viewHolder.ivStatus.setVisibility(ContactHelper.isExternal(account) ? View.GONE : ContactHelper.isLdap(account) ? View.GONE : View.VISIBLE);
            viewHolder.tvTitle.setCompoundDrawablesRelative(null, null, ContactHelper.labelDrawable(mContext, account), null);
            // The listeners capture the position at bind time and report that index until the row
            // is rebound.
            viewHolder.itemView.setOnClickListener(new OnItemClickListenerImpl(position));
            viewHolder.itemView.setOnLongClickListener(new OnLongClickListenerImpl(position));

        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the spacer. A null list gives 0 rows, and an empty list gives 1 (the
        // spacer only).
        return favoriteAccounts == null ? 0 : favoriteAccounts.size() + 1;
    }


    /**
     * Returns false only for a non-LDAP account whose status is "0". LDAP accounts always count as
     * online.
     */
    public boolean isOnline(UCMContactAccount account) {
        boolean enableStatus = "0".equals(ContactHelper.getStatus(account));
        boolean onlineStatus = !ContactHelper.isLdap(account) ? !enableStatus : true;
        return onlineStatus;
    }

    /**
     * Builds extension(department|job). Extension 1001, department Sales and job Dev give
     * 1001(Sales|Dev); only job Dev gives 1001(Dev); neither gives 1001. A null account gives an
     * empty string.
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
        // The item id is the position itself, so ids follow positions rather than accounts.
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        AvatarView avatarView;
        TextView tvBusy;
        TextView tvTitle;
        TextView tvSubTitle;
        ImageButton checkBox;
        ImageView btnRemove;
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
            btnRemove = (ImageView) itemView.findViewById(R.id.btn_remove);
            line = itemView.findViewById(R.id.line);
            ivStatus = (AvatarStatusView) itemView.findViewById(R.id.iv_status);
        }
    }


    /**
     * Holds the spacer view; nothing is bound to it.
     */
    static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }

    private class OnItemClickListenerImpl implements View.OnClickListener {
        int position;

        public OnItemClickListenerImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        }
    }


    private class OnLongClickListenerImpl implements View.OnLongClickListener {

        int position;

        public OnLongClickListenerImpl(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            Log.i(TAG, "onLongClick: ");
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onItemLongClick(v, position);
            }
            // Always returns true so the long press is consumed and no click follows, even when no
            // listener is set.
            return true;
        }
    }

    /**
     * Host callbacks receive the adapter position captured when the row was bound.
     */
    interface OnItemClickListener {
        void onItemClick(int position);
    }


    interface OnItemLongClickListener {
        void onItemLongClick(View v, int position);
    }
}
