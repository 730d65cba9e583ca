/*
 * Shows contact accounts in a RecyclerView, either as a sectioned directory or as a flat search
 * result list. The directory has entry rows for favorites, call lines, LDAP, departments, phone
 * and personal contacts, followed by plain contacts. The caller fills the list through
 * notifyDataChanged, which also picks the mode, and must then notify the RecyclerView itself. Each
 * bind reads its own row and, for section headers and department headers, the row before it. A
 * "notify_status_changed" payload redraws only the presence icon, and clicks and long presses are
 * forwarded with the bound position to the caller's listeners.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.drawable.LabelDrawable;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemLongClickListener;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ContactsAdapter";
    /**
     * Owned by the adapter and only refilled in place by notifyDataChanged, so getAccounts always
     * hands out this same list.
     */
    private final List<UCMContactAccount> mData = new ArrayList<>();
    
    Context mContext;
    
    /**
     * Set by notifyDataChanged; true binds rows as search results, false as the sectioned
     * directory.
     */
    private boolean isSearch = false;
    
    /**
     * mTransferMode makes getDisplayExtension show each contact's transfer number instead of its
     * displayed extension.
     */
    private boolean hasLdap = false, hasCallLine = false, mTransferMode = false;
    
    public void setHasLdap(boolean hasLdap) {
        this.hasLdap = hasLdap;
    }
    
    public void setHasCallLine(boolean hasCallLine) {
        this.hasCallLine = hasCallLine;
    }
    
    public void setTransferMode(boolean transfer) {
        mTransferMode = transfer;
    }
    
    public ContactsAdapter(Context context) {
        this.mContext = context;
    }
    
    OnItemClickListener onItemClickListener;
    OnItemLongClickListener onItemLongClickListener;
    
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }
    
    /**
     * Returns null instead of throwing for a position outside the list, for example -1 or the list
     * size.
     */
    public UCMContactAccount getItem(int position) {
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }
    
    /**
     * Returns the backing list itself, so changes made through it show up on the next bind without
     * any notify.
     */
    public List<UCMContactAccount> getAccounts() {
        return mData;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_contact, parent, false);
        return new ContactViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A position past the data is logged and skipped, leaving the row's views as they were.
        if (position >= mData.size()) {
            L.w(TAG, "the index %d array out of bounds data size !!! ", position);
            return;
        }
        if (payloads.isEmpty()) {
            // With no payload the base class falls through to the full two-argument bind below.
            super.onBindViewHolder(holder, position, payloads);
            
        } else {
            // Partial update: only the presence icon is redrawn from the current item, and any
            // other payload leaves the row unchanged.
            if (payloads.contains("notify_status_changed")) {
                ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
                UCMContactAccount item = mData.get(position);
                contactViewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, item));
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder viewHolder = (ContactViewHolder) holder;
        UCMContactAccount ucmContactAccount = mData.get(position);
        boolean isMe = ContactHelper.isMe(mContext, ucmContactAccount);
        String name = ContactHelper.fullName(mContext, ucmContactAccount);
        String section = ucmContactAccount.getSection();
        boolean hasName = !TextUtils.isEmpty(name);
        // Element 0 of the avatar resource array is the colour background used for search rows.
        int colorAvatarRes = (Integer) ContactHelper.avatarImageRes(mContext, ucmContactAccount)[0]; // 正文头像背景
        
        // Set for every row, then cleared again by every branch except the plain contact one,
        // which keeps the text avatar.
        viewHolder.avatarView.setTextAvatar(ContactHelper.avatarConfig(mContext, ucmContactAccount));
        
        // Empty names fall back to the extension, e.g. extension 1001 is shown when the full name
        // is empty.
        String displayName = name;
        if (!hasName)
            displayName = ucmContactAccount.getExtension();
        // The user's own row becomes the "me" string followed by the name in parentheses, e.g.
        // "(1001)" appended.
        if (isMe)
            displayName = mContext.getString(R.string.me) + "(" + displayName + ")";
        // The work status is added to the name; department, phone and personal rows overwrite this
        // text later.
        viewHolder.tvName.setText(ContactHelper.fullNameWork(mContext, displayName, ContactHelper.getWorkStatus(mContext, ucmContactAccount)));
        // Starts as null so that a recycled row that showed an external or LDAP label loses it.
        LabelDrawable labelDrawable = null;
        if (ContactHelper.isExternal(ucmContactAccount) || ContactHelper.isLdap(ucmContactAccount)) {
            labelDrawable = ContactHelper.labelDrawable(mContext, ucmContactAccount);
        }
        viewHolder.tvName.setCompoundDrawablesRelative(null, null, labelDrawable, null);
        
        String displayExtension = getDisplayExtension(ucmContactAccount);
        
        // Holders are recycled, so these views are reset to a known state before the per-mode
        // branches adjust them.
        viewHolder.avatarView.setVisibility(View.VISIBLE);
        viewHolder.ivStatus.setVisibility(View.GONE);
        viewHolder.tvBusy.setVisibility(View.GONE);
        viewHolder.tvDesc.setText(displayExtension);
        if (isSearch) {
            // 搜索结果列表
            viewHolder.tvFilter.setVisibility(View.GONE);
            viewHolder.ivArrow.setVisibility(View.GONE);
            // In search results only the user's own account shows the number line.
            viewHolder.tvDesc.setVisibility(isMe ? View.VISIBLE : View.GONE);
            // The first row never has a divider above it.
            viewHolder.line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            viewHolder.avatarView.setBackgroundResource(colorAvatarRes);
            viewHolder.avatarView.setTextAvatar(null);
        } else {
            // 联系人列表
            boolean isFavorite = "account_favorites".equals(ucmContactAccount.getAccount_type());
            boolean isCallLine = "account_call_line".equals(ucmContactAccount.getAccount_type());
            boolean isLdap = "account_ldap".equals(ucmContactAccount.getAccount_type());
            boolean isDepart = "account_depart".equals(ucmContactAccount.getAccount_type());
            boolean phoneContacts = "account_phone_contacts".equals(ucmContactAccount.getAccount_type());
            boolean personalContacts = "account_personal_contacts".equals(ucmContactAccount.getAccount_type());
            if (isFavorite) {
                viewHolder.avatarView.setBackgroundResource(R.mipmap.ic_contact_icon_favorites);
                viewHolder.avatarView.setTextAvatar(null);
                viewHolder.line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                viewHolder.tvDesc.setVisibility(View.GONE);
                viewHolder.tvFilter.setVisibility(View.GONE);
                viewHolder.ivArrow.setVisibility(View.VISIBLE);
            } else if (isCallLine) {
                viewHolder.avatarView.setBackgroundResource(R.mipmap.ic_contact_icon_call_line);
                viewHolder.avatarView.setTextAvatar(null);
                // The call line entry never draws a divider above it.
                viewHolder.line.setVisibility(View.GONE);
                viewHolder.tvDesc.setVisibility(View.GONE);
                viewHolder.tvFilter.setVisibility(View.GONE);
                viewHolder.ivArrow.setVisibility(View.VISIBLE);
            } else if (isLdap) {
                viewHolder.avatarView.setBackgroundResource(R.mipmap.ic_contact_ladp);
                viewHolder.avatarView.setTextAvatar(null);
                viewHolder.line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                viewHolder.tvDesc.setVisibility(View.GONE);
                viewHolder.tvFilter.setVisibility(View.GONE);
                viewHolder.ivArrow.setVisibility(View.VISIBLE);
            } else if (isDepart) {
                // A department row counts as first when it starts the list or follows a
                // non-department row. Such a row shows the organization header and hides its
                // divider, while later department rows show the divider.
                boolean isFirstDepart = true;
                if (position != 0) {
                    isFirstDepart = !"account_depart".equals(mData.get(position - 1).getAccount_type());
                }
                String text = "";
                if (isFirstDepart) {
                    text = mContext.getString(R.string.chat_contact_organization_structure);
                }
                viewHolder.tvFilter.setText(text);
                viewHolder.tvFilter.setVisibility(isFirstDepart ? View.VISIBLE : View.GONE);
                viewHolder.avatarView.setBackgroundResource(R.mipmap.ic_contact_enterprise);
                viewHolder.avatarView.setTextAvatar(null);
                viewHolder.line.setVisibility(isFirstDepart ? View.GONE : View.VISIBLE);
                viewHolder.tvDesc.setVisibility(View.GONE);
                viewHolder.ivArrow.setVisibility(View.VISIBLE);
                String departmentName = name;
                if (TextUtils.isEmpty(departmentName))
                    departmentName = mContext.getString(R.string.invite_enterprise_contacts);
                // Replaces the name with the formatted department name and its account count,
                // using the invite string when the department has no name.
                viewHolder.tvName.setText(String.format(mContext.getString(R.string.contact_depart_display), departmentName, ContactHelper.getDepartmentAccountCount(ucmContactAccount.getDeptId())));
            } else if (phoneContacts){
                // 手机联系人
                viewHolder.avatarView.setBackgroundResource(R.mipmap.ic_invite_phone);
                viewHolder.avatarView.setTextAvatar(null);
                // Phone and personal entry rows show the plain full name without the work status.
                viewHolder.tvName.setText(ContactHelper.fullName(mContext,ucmContactAccount));
                viewHolder.tvDesc.setVisibility(View.GONE);
                viewHolder.tvFilter.setVisibility(View.GONE);
                viewHolder.ivArrow.setVisibility(View.VISIBLE);
                viewHolder.line.setVisibility(position==0?View.GONE: View.VISIBLE);
            }else if (personalContacts){
                viewHolder.avatarView.setBackgroundResource(R.mipmap.ic_invite_personal_contact);
                viewHolder.avatarView.setTextAvatar(null);
                viewHolder.tvName.setText(ContactHelper.fullName(mContext,ucmContactAccount));
                viewHolder.tvDesc.setVisibility(View.GONE);
                viewHolder.tvFilter.setVisibility(View.GONE);
                viewHolder.ivArrow.setVisibility(View.VISIBLE);
                viewHolder.line.setVisibility(position==0?View.GONE: View.VISIBLE);
            } else {
                // Plain contact row: the number line shows only when getDisplayExtension returned
                // text, and the work status text is filled in but kept hidden.
                viewHolder.ivArrow.setVisibility(View.GONE);
                viewHolder.tvDesc.setVisibility(TextUtils.isEmpty(displayExtension) ? View.GONE : View.VISIBLE); // 企业联系人
                viewHolder.tvBusy.setVisibility(View.GONE);
                String status = ContactHelper.getWorkStatus(mContext, ucmContactAccount);
                viewHolder.tvBusy.setText(status);
                viewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, ucmContactAccount));
                // The presence icon is hidden for LDAP, external and personal contacts.
                viewHolder.ivStatus.setVisibility(ContactHelper.isLdap(ucmContactAccount)||ContactHelper.isExternal(ucmContactAccount)||ContactHelper.isPersonal(ucmContactAccount)?View.GONE:View.VISIBLE);
                
                // 只控制item头像的首字母过滤显示
                if (position > 0 && !section.equals(mData.get(position - 1).getSection())) {
                    viewHolder.line.setVisibility(View.GONE);
                    viewHolder.tvFilter.setVisibility(View.VISIBLE);
                    viewHolder.tvFilter.setText(section);
                } else {
                    viewHolder.line.setVisibility(View.VISIBLE);
                    viewHolder.tvFilter.setVisibility(View.GONE);
                    viewHolder.tvFilter.setText("");
                }
            }
        }
        
        // Only the last row shows the bottom divider.
        viewHolder.bottomLine.setVisibility(position == mData.size() - 1 ? View.VISIBLE : View.GONE);
        
        // The position is fixed at bind time and passed back unchanged to the listeners.
        viewHolder.contentView.setOnClickListener(new OnItemClickImpl(position));
        viewHolder.contentView.setOnLongClickListener(new OnItemLongClickImpl(position));
    }
    
    /**
     * Forwards a row click with the bound position and does nothing while no listener is set.
     */
    class OnItemClickImpl implements View.OnClickListener {
        int position;
        
        public OnItemClickImpl(int p) {
            position = p;
        }
        
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
            }
        }
    }
    
    class OnItemLongClickImpl implements View.OnLongClickListener {
        int position;
        
        public OnItemLongClickImpl(int p) {
            position = p;
        }
        
        @Override
        public boolean onLongClick(View v) {
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onItemLongClick(v, position);
            }
            // Returns true even without a listener, so the long press is always consumed and no
            // click follows it.
            return true;
        }
    }
    
    @Override
    public int getItemCount() {
        return mData.size();
    }
    
    /**
     * Replaces the data in place and records the mode but does not notify, so the caller must call
     * a notify method afterwards for the list to redraw.
     */
    public void notifyDataChanged(List<UCMContactAccount> contacts, boolean isSearch) {
        this.isSearch = isSearch;
        mData.clear();
        mData.addAll(contacts);
    }
    
    /**
     * Builds the secondary line as number(department|job). For example, number 1001 with
     * department Sales and job Manager gives "1001(Sales|Manager)", department only gives
     * "1001(Sales)", and with both empty the result is just "1001".
     */
    private String getDisplayExtension(UCMContactAccount contact) {
        if (ContactHelper.isPersonal(contact)) {
            // Personal contacts show only their personal number, without department or job.
            return ContactHelper.getPersonalContactNumber(contact);
        }
        String pin = contact.getDisplayExtension(IMContactCache.instance().getLocalDeviceId());
        if (mTransferMode) {
            // In transfer mode the transfer number replaces the displayed extension.
            pin = ContactHelper.getNumByType(contact, true); // 转移模式，使用转接号码
        }
        
        // The department name comes from the cached department looked up by the contact's
        // department id.
        String departName = ContactCache.newCache().getDepartment(contact.getDeptId()).getName();
        String position = contact.getJob();
        
        // LDAP contacts use their own department text when they have one.
        if (ContactHelper.isLdap(contact) && !TextUtils.isEmpty(contact.getDepartment())) {
            departName = contact.getDepartment();
        }

        // 	number(department|job)
        if (!TextUtils.isEmpty(departName) || !TextUtils.isEmpty(position))
            pin += "(";
        pin += departName;
        
        // The separator is added only when both parts are present.
        if (!TextUtils.isEmpty(departName) && !TextUtils.isEmpty(position))
            pin += "|";
        
        pin += position;
        
        if (!TextUtils.isEmpty(departName) || !TextUtils.isEmpty(position)) {
            pin += ")";
        }
        return pin;
    }
    
    
    /**
     * Ids equal positions, so they are not tied to a contact and shift whenever the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Looks up each row's views once at creation so that binds only set their content.
     */
    private static class ContactViewHolder extends RecyclerView.ViewHolder {
        View line;
        TextView tvFilter;
        AvatarView avatarView;
        TextView tvName;
        TextView tvBusy;
        TextView tvDesc;
        ImageView ivArrow;
        AvatarStatusView ivStatus;
        View contentView;
        View bottomLine;
        
        public ContactViewHolder(View itemView) {
            super(itemView);
            line = itemView.findViewById(R.id.v_contact_line);
            tvFilter = itemView.findViewById(R.id.tv_contact_fliter);
            avatarView = itemView.findViewById(R.id.tv_contact_avatar);
            tvName = itemView.findViewById(R.id.tv_contact_name);
            tvBusy = itemView.findViewById(R.id.tv_contact_busy);
            tvDesc = itemView.findViewById(R.id.tv_contact_desc);
            ivArrow = itemView.findViewById(R.id.btn_contact_arrow);
            ivStatus = itemView.findViewById(R.id.iv_status);
            contentView = itemView.findViewById(R.id.contentView);
            bottomLine = itemView.findViewById(R.id.v_bottom_contact_line);
        }
    }
    
    
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
