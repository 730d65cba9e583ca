/*
 * Shows contacts as RecyclerView rows with a name, an avatar, an optional checkbox for
 * multi-choice and section headers between groups. The caller fills the adapter through
 * notifyDataChanged and notifyCheckedContacts. Neither of these calls a RecyclerView notify
 * method, so the caller must request a refresh afterwards. A full bind draws the whole row. A
 * partial bind with the "notify_status_checked" payload redraws only the checkbox icon. Section
 * headers are found by comparing each row with the row before it, so the order of the list decides
 * where headers appear.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.GlideHelper;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class UCMContactsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    OnItemClickListener onItemClickListener;
    List<UCMContactInfo> mDataList = new ArrayList<>();
    List<UCMContactInfo> mCheckedList = new ArrayList<>();
    LayoutInflater mInflater;
    boolean isMultiChoice;

    public UCMContactsListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * A null list keeps the current rows. Otherwise the contents are copied into the adapter's own
     * list, so later changes to the caller's list do not reach the adapter.
     */
    public void notifyDataChanged(List<UCMContactInfo> contacts) {
        if (null != contacts) {
            mDataList.clear();
            mDataList.addAll(contacts);
        }
    }

    /**
     * Only stores the flag; checkbox visibility changes on the next full bind of each row.
     */
    public void isMultiChoice(boolean isMultiChoice) {
        this.isMultiChoice = isMultiChoice;
    }

    /**
     * Unlike notifyDataChanged there is no null check here. Checked state is later tested with
     * List.contains, so it depends on UCMContactInfo equality.
     */
    public void notifyCheckedContacts(List<UCMContactInfo> checkedContacts) {
        mCheckedList.clear();
        mCheckedList.addAll(checkedContacts);
    }

    /**
     * An index past the end is clamped to the last item, e.g. size 5 and index 7 returns item 4.
     * On an empty list the clamped index is -1, and get throws IndexOutOfBoundsException.
     */
    public UCMContactInfo getItem(int index) {
        int position = index;
        if (index >= mDataList.size()) position = mDataList.size() - 1;
        return mDataList.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.ucm_contact_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only positions above the count are skipped; position equal to the count reaches getItem
        // and is clamped to the last item.
        if (position > getItemCount()) return;

        // With no payloads the base class falls through to the full two-argument bind. Payloads
        // other than "notify_status_checked" update nothing.
        if (payloads.isEmpty()) super.onBindViewHolder(holder, position, payloads);

        //Handle contact item check state changed
        if (payloads.contains("notify_status_checked")) {
            updateItemCheckStatus((ViewHolder) holder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        UCMContactInfo info = getItem(position);
        boolean starred = info.isStarred();
        String displayName = ContactHelper.contactsName(info);
        String avatarUrl = info.getPhotoFilePath();
        info.getContactId();

        viewHolder.nameView.setVisibility(View.VISIBLE);
        viewHolder.nameView.setText(displayName);
        // The listener keeps the position from bind time, so it reports that index until the row
        // is bound again.
        viewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
        // A row with a photo path loads it through GlideHelper. A row without one hides the image
        // and shows a text avatar built from the display name.
        if (TextUtils.isEmpty(avatarUrl)) {
            viewHolder.ivAvatar.setVisibility(View.GONE);
            viewHolder.tvAvatar.setVisibility(View.VISIBLE);
            Object[] avatarRes = ContactHelper.avatarImageRes(mContext, displayName);
            viewHolder.tvAvatar.setTextAvatar(new AvatarView.Config(avatarRes, ""));
        } else {
            viewHolder.ivAvatar.setVisibility(View.VISIBLE);
            viewHolder.tvAvatar.setVisibility(View.GONE);
            GlideHelper.getInstance().loadContactAvatar( viewHolder.ivAvatar, avatarUrl);
        }
        viewHolder.ibCheckBox.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
        // The checkbox icon is refreshed even when the checkbox is hidden, so it is correct when
        // multi-choice is turned on.
        updateItemCheckStatus(viewHolder, position);

        // A non-starred row shows its upper-cased header at position 0, right after a starred row,
        // or when its header differs from the previous row's header. For example, previous "b" and
        // current "B" compare equal, so the header is hidden.
        if (!starred) {
            String sectionHeader = info.getSectionHeader().toUpperCase();
            if (position == 0) {
                viewHolder.sectionHeaderView.setVisibility(View.VISIBLE);
                viewHolder.sectionHeaderView.setText(sectionHeader);
            } else {
                UCMContactInfo lineEntityAdapter = getItem(position - 1);
                boolean prevStarred = lineEntityAdapter.isStarred();
                String previousHeader = lineEntityAdapter.getSectionHeader();
                // The previous header is upper-cased before it is compared with the current one,
                // and an empty or missing previous header counts as different from a non-empty one.
                if (prevStarred || !sectionHeader.equals(previousHeader == null ? "" : previousHeader.toUpperCase())) {
                    viewHolder.sectionHeaderView.setVisibility(View.VISIBLE);
                    viewHolder.sectionHeaderView.setText(sectionHeader);
                } else {
                    viewHolder.sectionHeaderView.setVisibility(View.GONE);
                }
            }
            // The tag carries the upper-cased header for non-starred rows and is cleared for
            // starred ones, because recycled views would otherwise keep a stale tag.
            viewHolder.itemView.setTag(sectionHeader);
        } else {
            viewHolder.itemView.setTag(null);
            //Set favourite section header for first item of favourite contacts
            if (position == 0) {
                viewHolder.sectionHeaderView.setVisibility(View.VISIBLE);
                viewHolder.sectionHeaderView.setText(R.string.favourite_contacts);
            } else {
                viewHolder.sectionHeaderView.setVisibility(View.GONE);
            }
        }
    }

    private void updateItemCheckStatus(ViewHolder viewHolder, int position) {
        UCMContactInfo contactInfo = getItem(position);
        // Checked state is looked up in the checked list on each bind rather than stored in the
        // row.
        boolean isChecked = mCheckedList.contains(contactInfo);
        viewHolder.ibCheckBox.setImageResource(isChecked ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable);
    }

    @Override
    public long getItemId(int position) {
        // Uses the contact id as the row id.
        return getItem(position).getContactId();
    }

    @Override
    public int getItemCount() {
        return (mDataList == null) ? 0 : mDataList.size();
    }

    /**
     * Looks up the child views once per inflated row so binds do not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView ivAvatar;
        AvatarView tvAvatar;
        ImageButton ibCheckBox;
        TextView sectionHeaderView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvAvatar = itemView.findViewById(R.id.tv_avatar);
            ibCheckBox = itemView.findViewById(R.id.ib_check_box);
            sectionHeaderView = itemView.findViewById(R.id.section_header);
        }
    }

    class OnItemClickImpl implements View.OnClickListener {

        int position;


        public OnItemClickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored while no listener is set.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
            }
        }
    }

    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
