/*
 * Binds search results to one shared row layout, where each item is either a local contact record
 * (UCMContactInfo) or a directory account (UCMContactAccount), and highlights the text that
 * matched the search. The caller supplies the items, the keyword, precomputed match ranges, the
 * checked set and the flags through setters, and binding reads them as shared state. The setters
 * only store values and post no RecyclerView notification, so the caller must request a rebind
 * itself. Payload rebinds refresh only the status icon or the checkbox. Row clicks go to
 * OnItemClickListener by position, and the unknown-account buttons go to OnUnknownClickListener.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.contact.component.HighlightHelper;
import com.cynonex.wave.ucm.ui.chat.drawable.LabelDrawable;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * T is unconstrained, but content is filled only for UCMContactInfo and UCMContactAccount items;
 * any other item gets just the visibility reset, checkbox visibility and row click listener.
 */
public class UCMSearchAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;

    List<T> mContactInfoList;

    LayoutInflater mLayoutInflater;

    /**
     * Search keyword read through keyword() for highlighting and field matching; it stays null
     * until setFilter is called.
     */
    private String target;

    /**
     * Precomputed match ranges keyed by the exact display string; highlight() prefers an entry
     * here over searching for the keyword.
     */
    Map<String, Result.MatchRange> matchRangeMap = new HashMap<>();

    private OnItemClickListener onItemClickListener;

    private boolean isShowLabel;

    private boolean isMultiChoice;

    /**
     * Checked membership is tested with List.contains, so it depends on UCMContactInfo equality.
     */
    private final List<UCMContactInfo> mCheckedList = new ArrayList<>();

    private OnUnknownClickListener onUnknownClickListener;

    public UCMSearchAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mContactInfoList = new ArrayList<>();
    }

    /**
     * A null argument empties the list; the items are copied, so later changes to the caller's
     * list are not seen.
     */
    public void notifyDataChanged(List<T> contactInfos) {
        mContactInfoList.clear();
        if (contactInfos!=null){
            mContactInfoList.addAll(contactInfos);
        }
    }

    public void setMultiChoice(boolean multiChoice) {
        isMultiChoice = multiChoice;
    }

    public void setShowLabel(boolean showLabel) {
        isShowLabel = showLabel;
    }

    /**
     * The argument must be non-null, because addAll throws on null.
     */
    public void notifyCheckedList(List<UCMContactInfo> list) {
        mCheckedList.clear();
        mCheckedList.addAll(list);
    }

    public void setFilter(String s) {
        target = s;
    }

    /**
     * Entries are copied into the adapter's own map, and a null map throws.
     */
    public void setMatchRangeMap(Map<String, Result.MatchRange> matchRangeMap) {
        this.matchRangeMap.clear();
        this.matchRangeMap.putAll(matchRangeMap);
    }

    public void setOnUnknownClickListener(OnUnknownClickListener unknownClickListener) {
        this.onUnknownClickListener = unknownClickListener;
    }

    interface OnUnknownClickListener{
        void onCall(UCMContactAccount account);
        void onDtmf(UCMContactAccount account);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_contact_search, parent, false));
    }

    /**
     * Payload path for partial rebinds; an empty payload list falls back to super, which runs the
     * full two-argument bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (position >= getItemCount()){
            return;
        }
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        // The two payload strings are checked independently, so a single call can refresh both the
        // status icon and the checkbox.
        if (payloads.contains("notify_status_changed")) {
            T item = getItem(position);
            if (item instanceof UCMContactAccount) {
                UCMContactAccount contact = (UCMContactAccount) item;
                ((ViewHolder) holder).ivStatus.setImageResource(ContactHelper.statusRes(mContext, contact));
            }
        }

        if (payloads.contains("notify_status_checked")) {
            T item = getItem(position);
            if (item instanceof UCMContactInfo){
                UCMContactInfo info = (UCMContactInfo) item;
                updateContactChecked((ViewHolder) holder,info);
            }
        }
    }

    /**
     * Redraws only the checkbox image, choosing it by membership in mCheckedList.
     */
    private void updateContactChecked(ViewHolder holder, UCMContactInfo info) {
        boolean exists = mCheckedList.contains(info);
        holder.ibCheckBox.setImageResource(exists?R.mipmap.ic_checkbox_checked:R.mipmap.ic_checkbox_checkable);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Holders are recycled across item types, so status, title drawable and layout visibility
        // are reset before either branch sets them.
        ViewHolder viewHolder = (ViewHolder) holder;
        T item = getItem(position);
        viewHolder.ivStatus.setVisibility(View.GONE);
        viewHolder.tvTitle.setCompoundDrawablesRelative(null, null, null, null);
        viewHolder.layoutUnknown.setVisibility(View.GONE);
        viewHolder.layoutNormal.setVisibility(View.VISIBLE);

        // The listener captures the position at bind time, so the reported position is the one
        // from the last bind.
        viewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
        viewHolder.ibCheckBox.setVisibility(isMultiChoice?View.VISIBLE:View.GONE);
        if (item instanceof UCMContactInfo){
            UCMContactInfo info = (UCMContactInfo) item;
            viewHolder.tvBusy.setVisibility(View.GONE);

            String fullName = ContactHelper.contactsName(info);
            String phone = info.getPhoneNumber();
            String email = info.getEmail();
            boolean emptyName = TextUtils.isEmpty(fullName);
            boolean emptyContact = TextUtils.isEmpty(phone) && TextUtils.isEmpty(email);
            viewHolder.avatarView.setTextAvatar(ContactHelper.avatarConfig(mContext, info));
            // The subtitle shows only when both a name and a phone or email exist, because a
            // nameless contact already shows its phone as the title.
            viewHolder.tvSubTitle.setVisibility((!emptyName && !emptyContact) ? View.VISIBLE : View.GONE);
            viewHolder.tvTitle.setText(highlight(emptyName ? phone:fullName));
            SpannableStringBuilder subTitle = new SpannableStringBuilder();
            // Phone is tried before email; for example, keyword "ann" not found in the phone but
            // found in email "anna@x" puts the highlighted email in the subtitle, and with no
            // match the plain phone is shown.
            if (ContactHelper.contains(phone,keyword())) {
                subTitle.append(highlight(phone));
            } else if (ContactHelper.contains(email,keyword())) {
                subTitle.append(highlight(email));
            } else {
                subTitle.append(phone);
            }

            // The company follows in parentheses, as in "5551234(Acme)".
            if (!TextUtils.isEmpty(info.getCompany())){
                subTitle.append("(").append(highlight(info.getCompany())).append(")");
            }

            if (isShowLabel){
                LabelDrawable printerDrawable = new LabelDrawable(mContext, 3);
                // setCompoundDrawablesRelative draws with the drawable's existing bounds, so the
                // bounds are set to its intrinsic size first.
                printerDrawable.setBounds(0, 0, printerDrawable.getIntrinsicWidth(), printerDrawable.getIntrinsicHeight());
                viewHolder.tvTitle.setCompoundDrawablesRelative(null, null, printerDrawable, null);
            }

            viewHolder.tvSubTitle.setText(subTitle);
            updateContactChecked(viewHolder,info);
        }else if (item instanceof UCMContactAccount){
            UCMContactAccount account = (UCMContactAccount) item;
            // Layout switching follows ContactHelper.isUnknown, while the unknown name and buttons
            // are filled only when the type string is "account_unknown".
            boolean unknown = ContactHelper.isUnknown(account);
            viewHolder.layoutUnknown.setVisibility(unknown ? View.VISIBLE : View.GONE);
            viewHolder.layoutNormal.setVisibility(unknown ? View.GONE : View.VISIBLE);
            if ("account_unknown".equals(account.getAccount_type())){
                viewHolder.contactNameTv.setText(account.getFullname());
                // The DTMF button gets type 0 and the call button type 1, matching the dispatch in
                // OnUnknownClickImpl.
                viewHolder.btnDtmf.setOnClickListener(new OnUnknownClickImpl(account,0));
                viewHolder.btnCall.setOnClickListener(new OnUnknownClickImpl(account,1));
                viewHolder.line.setVisibility(View.GONE);
            }else {
                String fullName = ContactHelper.fullName(mContext, account);
                String subTitle = getDisplayExtension(account);
                String accountType = account.getAccount_type();

                boolean hasFullName = !TextUtils.isEmpty(fullName);
                boolean isRoom = "conference_room".equals(accountType);
                boolean isLiveRoom = "videoconf_room".equals(accountType);
                // rooms are always titled by their extension
                boolean showFullName = isRoom || isLiveRoom ? false : hasFullName;
                // Visibility is decided by the getDisplayExtension string, while the text shown
                // comes from HighlightHelper.getExtension.
                viewHolder.tvSubTitle.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
                viewHolder.avatarView.setTextAvatar(ContactHelper.avatarConfig(mContext, account));
                SpannableString title = highlight(showFullName?fullName:account.getExtension());
                SpannableStringBuilder titleBuilder;
                // The signed-in user's own account is titled as the "me" string followed by the
                // highlighted name or extension in parentheses.
                if (ContactHelper.isMe(account)){
                    titleBuilder = new SpannableStringBuilder(mContext.getString(R.string.me));
                    titleBuilder.append("(").append(title).append(")");
                }else {
                    titleBuilder = new SpannableStringBuilder(title);
                }
                viewHolder.tvTitle.setText(titleBuilder);

                // Personal accounts get no trailing label drawable; every other account gets
                // ContactHelper's label.
                viewHolder.tvTitle.setCompoundDrawablesRelative(null, null, ContactHelper.isPersonal(account) ? null : ContactHelper.labelDrawable(mContext, account), null);
                viewHolder.tvSubTitle.setText(
                        HighlightHelper.getExtension(mContext, account, keyword(), matchRangeMap, false, false, true));
                // Presence status is hidden for LDAP, external and personal accounts.
                viewHolder.ivStatus.setVisibility(ContactHelper.isLdap(account) || ContactHelper.isExternal(account) || ContactHelper.isPersonal(account) ? View.GONE : View.VISIBLE);
                viewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, account));
                viewHolder.tvBusy.setVisibility(View.GONE);
                // The divider is hidden on the second-to-last row when hasUnknown is set (see
                // checkVisible).
                viewHolder.line.setVisibility(checkVisible(position)? View.VISIBLE:View.GONE);
            }

        }
    }

    /**
     * Returns the field set by setFilter; it lets highlight(), whose parameter shadows the field,
     * still reach the keyword.
     */
    private String keyword() {
        return target;
    }

    public T getItem(int position) {
        return mContactInfoList.get(position);
    }

    /**
     * Contact records return their contact id, and accounts and other types all return -1.
     */
    @Override
    public long getItemId(int position) {
        T item = getItem(position);
        if (item instanceof UCMContactInfo)
            return ((UCMContactInfo) item).getContactId();
        return -1;
    }

    @Override
    public int getItemCount() {
        return mContactInfoList == null ? 0 : mContactInfoList.size();
    }

    /**
     * Holds the position captured at bind time and forwards it with the clicked view, doing
     * nothing when no listener is set.
     */
    class OnItemClickImpl implements View.OnClickListener {
        int position;

        public OnItemClickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
            }
        }
    }

    /**
     * Type 0 dispatches onDtmf and type 1 dispatches onCall; any other value and a missing
     * listener do nothing.
     */
    class OnUnknownClickImpl implements View.OnClickListener{
        UCMContactAccount account;
        int type;
        public OnUnknownClickImpl(UCMContactAccount contactAccount,int def) {
            this.account = contactAccount;
            type = def;
        }

        @Override
        public void onClick(View v) {
            if (onUnknownClickListener != null){
                if (type == 0) {
                    onUnknownClickListener.onDtmf(account);
                }else if (type == 1){
                    onUnknownClickListener.onCall(account);
                }
            }
        }
    }


    /**
     * Looks up every child view once when the row is inflated, so binding can reuse the
     * references.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        AvatarStatusView ivStatus;

        AvatarView avatarView;

        TextView tvTitle;

        TextView tvBusy;

        TextView tvSubTitle;

        View layoutNormal;

        View layoutUnknown;

        TextView contactNameTv;

        ImageButton btnDtmf;

        ImageButton btnCall;

        View line;

        ImageButton ibCheckBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivStatus = itemView.findViewById(R.id.iv_status);
            avatarView = itemView.findViewById(R.id.tv_avatar);
            tvBusy = itemView.findViewById(R.id.tv_busy);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvSubTitle = itemView.findViewById(R.id.tv_sub_title);
            layoutNormal = itemView.findViewById(R.id.layout_normal);
            layoutUnknown = itemView.findViewById(R.id.layout_unfamiliar);
            contactNameTv = itemView.findViewById(R.id.tv_contact_unknown_name);
            btnDtmf = itemView.findViewById(R.id.btn_unknown_dtmf);
            btnCall = itemView.findViewById(R.id.btn_unknown_call);
            line = itemView.findViewById(R.id.line);
            ibCheckBox = itemView.findViewById(R.id.ib_check_box);

        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Personal accounts return their personal number; other accounts return the display extension
     * for the local device with department and job appended. For example, "1001" with "Sales" and
     * "Manager" gives "1001(Sales|Manager)", and with only "Sales" gives "1001(Sales)".
     */
    private String getDisplayExtension(UCMContactAccount account) {
        if (ContactHelper.isPersonal(account)) {
            return ContactHelper.getPersonalContactNumber(account);
        } else {
            String displayNumber = account.getDisplayExtension(IMContactCache.instance().getLocalDeviceId());
            String department = ContactCache.newCache().getDepartment(account.getDeptId()).getName();
            String job = account.getJob();

            // For LDAP accounts, a non-empty department on the account replaces the name looked up
            // from the department cache.
            if (ContactHelper.isLdap(account) && !TextUtils.isEmpty(account.getDepartment())) {
                department = account.getDepartment();
            }

            // The parentheses are added only when at least one part is non-empty, and the "|" only
            // when both are.
            if (!TextUtils.isEmpty(department) || !TextUtils.isEmpty(job)) {
                displayNumber += "(";
            }

            displayNumber += department;

            if (!TextUtils.isEmpty(department) && !TextUtils.isEmpty(job)) {
                displayNumber += "|";
            }

            displayNumber += job;

            if (!TextUtils.isEmpty(department) || !TextUtils.isEmpty(job)) {
                displayNumber += ")";
            }

            return displayNumber;
        }
    }

    /**
     * An exact key match in matchRangeMap uses its stored range; otherwise ContactHelper
     * highlights occurrences of the keyword.
     */
    private SpannableString highlight(String target) {
        if (matchRangeMap.containsKey(target)) {
            return ContactHelper.highlight(mContext, target, matchRangeMap.get(target));
        } else {
            return ContactHelper.highlight(mContext, target,keyword());
        }
    }

    /**
     * Set by the caller through setHasUnknown and read only by checkVisible.
     */
    boolean hasUnknown;

    public void setHasUnknown(boolean hasUnknown) {
        this.hasUnknown = hasUnknown;
    }

    /**
     * Hides only the row at size minus 2, and only when hasUnknown is set; for example, with 5
     * items, position 3 returns false and all others return true.
     */
    private boolean checkVisible(int position) {
        return !hasUnknown || position != mContactInfoList.size()-2;
    }
}
