/*
 * Binds a mixed list of departments and accounts into three row kinds: departments, regular
 * contacts, and accounts whose type is "account_unknown". getItemViewType picks the kind from each
 * element's class and account type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder sends each row to a handler for its kind. A partial bind with the
 * "notify_status_changed" payload refreshes only the presence icon of regular contact rows. Extra
 * flags set here (divider position, LDAP, favourites, livechat transfer) work together with the
 * base flags, and rule() supplies the counting rule used for department totals.
 */
package com.cynonex.wave.ucm.ui.contact.department.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.wave.ucm.contact.component.AccountCountRule;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.contact.component.HighlightHelper;
import com.cynonex.wave.ucm.ui.chat.drawable.LabelDrawable;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wavesdk.R;

import java.util.List;

/**
 * List<Object>
 *
 * List<UCMContactDepartment>
 * List<UCMContactAccount>
 */
public class UCMDepartmentAdapter<T> extends BaseAdapter {
    public static final String TAG = "UCMDepartmentAdapter";

    /**
     * Index of the one contact row whose divider may be shown. It defaults to 0 until set.
     */
    private int dividerPosition;
    private boolean isFavContacts;
    private boolean isLdap;
    private boolean isLivechatTransfer;

    public UCMDepartmentAdapter(Context context, List dataList) {
        super(context, dataList);
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is neither a department nor an account also falls to VIEW_TYPE_ACCOUNT;
        // its bind is then skipped by the instanceof checks in onBindViewHolder.
        Object item = mData.get(position);
        if (item instanceof UCMContactDepartment) {
            return VIEW_TYPE_DEPARTMENT;
        } else if (item instanceof UCMContactAccount && "account_unknown".equals(((UCMContactAccount) item).getAccount_type())) {
            return VIEW_TYPE_ACCOUNT_UNKNOWN;
        } else {
            return VIEW_TYPE_ACCOUNT;
        }
    }

    public void setDividerPosition(int position) {
        this.dividerPosition = position;
    }

    public void setLdap(boolean ldap) {
        isLdap = ldap;
    }

    public void setFavContacts(boolean favContacts) {
        isFavContacts = favContacts;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DEPARTMENT) {
            return new DepartmentViewHolder(mInflater.inflate(R.layout.item_department, parent, false));
        } else {
            if (viewType == VIEW_TYPE_ACCOUNT_UNKNOWN){
                return new ContactUnknownViewHolder(mInflater.inflate(R.layout.item_contact_search_unfamiliar, parent, false));
            }else {
                return new ContactViewHolder(mInflater.inflate(R.layout.item_department_account, parent, false));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the data so that each holder cast matches the holder created
        // for that type.
        int type = getItemViewType(position);
        Object data = mData.get(position);
        if (type == VIEW_TYPE_DEPARTMENT){
            DepartmentViewHolder viewHolder = (DepartmentViewHolder) holder;
            if (data instanceof UCMContactDepartment){
                handleDepartment(viewHolder, position, (UCMContactDepartment) data);
            }
        }else if (type == VIEW_TYPE_ACCOUNT_UNKNOWN){
            ContactUnknownViewHolder viewHolder = (ContactUnknownViewHolder) holder;
            if (data instanceof UCMContactAccount){
                handleContactUnknown(viewHolder, (UCMContactAccount) data);
            }
        }else {
            ContactViewHolder viewHolder = (ContactViewHolder) holder;
            if (data instanceof UCMContactAccount){
                handleContact(viewHolder, position, (UCMContactAccount) data);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Guards against stale positions in partial updates.
        if (position >= getItemCount()) {
            L.w(TAG, "the index %d array out of bounds data size !!! ", position);
           return;
        }
        // With no payload, the default implementation runs the full two-argument bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            int type = getItemViewType(position);
            // Any other payload, or a payload for a non-account row, changes nothing on the row;
            // it is not a fallback to a full rebind.
            if (payloads.contains("notify_status_changed") && type == VIEW_TYPE_ACCOUNT) {
                Object data = mData.get(position);
                ContactViewHolder viewHolder = (ContactViewHolder) holder;
                viewHolder.contactStatus.setImageResource(ContactHelper.statusRes(mContext, (UCMContactAccount) data));
            }
        }
    }

    private void handleDepartment(DepartmentViewHolder viewHolder, int position, UCMContactDepartment data) {
        viewHolder.departmentCheckBoxIv.setVisibility(isCheckable ? View.VISIBLE : View.GONE);
        // rule() is null unless livechat transfer is on, so the count uses the helper's default
        // rule in that case.
        int total = ContactHelper.getDepartmentAccountCount(data.getId(), rule());
        viewHolder.departmentNameTv.setText(String.format(mContext.getString(R.string.contact_depart_display), data.getName(), total));
        viewHolder.departmentIconIv.setImageResource(R.mipmap.ic_contact_organize);
        // Only the first row shows the top divider.
        viewHolder.departmentDivider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        viewHolder.departmentVerticalDivider.setVisibility(isCheckable ? View.VISIBLE : View.GONE);
        viewHolder.departmentNameTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // In selection mode, the content area toggles the department and the next button
        // navigates. Once the department is checked, the next button loses its listener and is
        // dimmed to 0.4 alpha.
        if (isCheckable){
            boolean checked = isChecked(data);
            viewHolder.departmentContent.setOnClickListener(new OnItemClickImpl(position, data));
            viewHolder.departmentNextBtn.setOnClickListener(checked ? null : new OnNextClickImpl(position, data));
            viewHolder.departmentNextBtn.setAlpha(checked ? 0.4f : 1f);
            viewHolder.departmentCheckBoxIv.setImageResource(InviteComponent.newInstance().checkBoxRes(data));
        }else {
            // Outside selection mode, the whole row and the next button both open the department;
            // OnItemClickImpl passes isCheckable, which is false here.
            viewHolder.itemView.setOnClickListener(new OnItemClickImpl(position, data));
            viewHolder.departmentNextBtn.setOnClickListener(new OnItemClickImpl(position, data));
        }
    }

    private void handleContact(ContactViewHolder viewHolder, int position, UCMContactAccount account) {
        viewHolder.contactCheckBox.setVisibility(isCheckable ? View.VISIBLE : View.GONE);
        viewHolder.contactAvatar.setTextAvatar(ContactHelper.avatarConfig(mContext, account));
        viewHolder.contactStatus.setImageResource(ContactHelper.statusRes(mContext, account));
        viewHolder.contactNameTv.setText(getDisplayContactName(account));
        // keyword() is empty outside search, so extensions are highlighted only in search mode;
        // the last argument is the inverse of the favourites flag.
        viewHolder.contactExtensionTv.setText(HighlightHelper.getExtension(mContext,
                account, keyword(), matchRangeMap, false, !isFavContacts));
        // The work status is always hidden here because checkMe already appends it to the name
        // text.
        viewHolder.contactWorkStatusTv.setVisibility(View.GONE);
        // The presence icon is shown only for accounts that are not LDAP, external or personal.
        viewHolder.contactStatus.setVisibility(!ContactHelper.isLdap(account)
                && !ContactHelper.isExternal(account)
                && !ContactHelper.isPersonal(account) ? View.VISIBLE : View.GONE);
        // contact要搜索模式下,或者是全部或者分页的ldap模式下,不显示分割下划线
        boolean displayDivider = isLdap || isSearchMode || dividerPosition != position;
        // A true displayDivider hides the divider. For example, with dividerPosition 2 and neither
        // LDAP nor search mode on, only row 2 shows its divider.
        viewHolder.contactDivider.setVisibility(displayDivider ? View.GONE : View.VISIBLE);
        if (isCheckable){
            viewHolder.contactCheckBox.setImageResource(InviteComponent.newInstance().checkBoxRes(account));
        }
        // External is checked before LDAP, so an account matching both gets the external label. A
        // null drawable clears any label left on a recycled holder.
        LabelDrawable drawable = null;
        if (ContactHelper.isExternal(account)) {
            drawable = new LabelDrawable(mContext, 1);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }else if (ContactHelper.isLdap(account)){
            drawable = new LabelDrawable(mContext, 0);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        viewHolder.contactNameTv.setCompoundDrawablesRelative(null,null,drawable, null);
        viewHolder.itemView.setOnClickListener(new OnItemClickImpl(position, account));
    }

    /**
     * Gives an empty keyword outside search mode, so a leftover keyword from an earlier search
     * does not highlight extensions.
     */
    private String keyword() {
        return isSearchMode ? keyword : "";
    }

    /**
     * Unknown accounts show their raw full name, with no highlighting, no own-account wrapping and
     * no status. The two buttons map to OnUnknownClickImpl types 0 (DTMF) and 1 (call).
     */
    private void handleContactUnknown(ContactUnknownViewHolder viewHolder, UCMContactAccount account) {
        viewHolder.contactNameTv.setText(account.getFullname());
        viewHolder.btnDtmf.setOnClickListener(new OnUnknownClickImpl(account, 0));
        viewHolder.btnCall.setOnClickListener(new OnUnknownClickImpl(account, 1));
    }

    /**
     * Holders look up their child views once at creation, so binding does not repeat findViewById.
     */
    public static class DepartmentViewHolder extends RecyclerView.ViewHolder {
        ImageView departmentCheckBoxIv;
        ImageView departmentIconIv;
        TextView departmentNameTv;
        ImageButton departmentNextBtn;
        View departmentContent;
        View departmentDivider;
        View departmentVerticalDivider;
        public DepartmentViewHolder(@NonNull View itemView) {
            super(itemView);

            departmentCheckBoxIv = itemView.findViewById(R.id.iv_check_box);
            departmentIconIv = itemView.findViewById(R.id.iv_department_icon);
            departmentNameTv = itemView.findViewById(R.id.tv_department_name);
            departmentDivider = itemView.findViewById(R.id.view_department_divider);
            departmentVerticalDivider = itemView.findViewById(R.id.divider_vertical_department);
            departmentContent = itemView.findViewById(R.id.layout_department_content);
            departmentNextBtn = itemView.findViewById(R.id.department_btn_next);
        }
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public ImageView contactCheckBox;
        public AvatarView contactAvatar;
        public AvatarStatusView contactStatus;
        public TextView contactNameTv;
        public TextView contactExtensionTv;
        public TextView contactWorkStatusTv;
        public View contactDivider;
        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            contactCheckBox = itemView.findViewById(R.id.iv_check_box);
            contactAvatar = itemView.findViewById(R.id.iv_contact_avatar);
            contactStatus = itemView.findViewById(R.id.iv_contact_status);
            contactNameTv = itemView.findViewById(R.id.tv_contact_name);
            contactExtensionTv = itemView.findViewById(R.id.tv_contact_extension);
            contactWorkStatusTv = itemView.findViewById(R.id.tv_contact_work_status);
            contactDivider = itemView.findViewById(R.id.view_contact_divider);
        }
    }

    public static class ContactUnknownViewHolder extends RecyclerView.ViewHolder {
        TextView contactNameTv;
        ImageButton btnDtmf;
        ImageButton btnCall;
        public ContactUnknownViewHolder(@NonNull View itemView) {
            super(itemView);
            contactNameTv = itemView.findViewById(R.id.tv_contact_unknown_name);
            btnCall = itemView.findViewById(R.id.btn_unknown_call);
            btnDtmf = itemView.findViewById(R.id.btn_unknown_dtmf);
        }
    }

    public void setLivechatTransfer(boolean livechatTransfer) {
        isLivechatTransfer = livechatTransfer;
    }

    /**
     * In livechat transfer mode, department counts use a rule built with filterExternal(true);
     * otherwise null is returned.
     */
    public AccountCountRule rule() {
        return isLivechatTransfer ? AccountCountRule.newBuilder().filterExternal(true).build() : null;
    }
}
