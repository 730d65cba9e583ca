/*
 * Fills the invite entry list, which mixes three row kinds chosen in getItemViewType. An
 * InviteItem supplies its own view type, and every other item is a main row. Main rows show an
 * icon and a name, either from an InviteItem or from a department with its account count, and
 * forward clicks through OnItemClickImpl. Call-line rows reuse the department account row and
 * toggle selection directly in InviteComponent, then rebind themselves. Divider rows are inflated
 * but bind nothing.
 */
package com.cynonex.wave.ucm.ui.invite.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.contact.department.adapter.UCMDepartmentAdapter;
import com.cynonex.wave.ucm.ui.invite.bean.InviteItem;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wavesdk.R;

import java.util.List;

/**
 * 邀请联系人管理
 * <p>
 * 单选联系人 && 邀请联系人
 */
public class InviteContactMainAdapter<T> extends InviteContactBaseAdapter<T> {
    public final static int TYPE_MAIN = 1;
    public final static int TYPE_DIVIDER = TYPE_MAIN + 1;
    public final static int TYPE_CALL_LINE = TYPE_DIVIDER + 1;

    public InviteContactMainAdapter(Context context, List<T> data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MAIN) {
            return new InviteViewHolder(mInflater.inflate(R.layout.item_invite_contact_main, parent, false));
        }
        // The click listener is attached once, at creation. It reads getLayoutPosition at click
        // time, so it follows the holder through recycling, unlike OnItemClickImpl, which keeps
        // its bind-time position.
        if (viewType == TYPE_CALL_LINE) {
            View view = mInflater.inflate(R.layout.item_department_account, parent, false);
            UCMDepartmentAdapter.ContactViewHolder holder = new UCMDepartmentAdapter.ContactViewHolder(view);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    T obj = mData.get(layoutPosition);
                    if (obj instanceof InviteItem) {
                        // Disabled items ignore the tap silently, while a reached meeting limit
                        // shows a toast. In either case the selection stays unchanged.
                        if (InviteComponent.newInstance().isDisable(obj)) {
                            return;
                        }
                        if (InviteComponent.newInstance().isMeetingReached(obj)) {
                            Toast.makeText(mContext, R.string.chat_forward_limit_reached, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        InviteItem item = (InviteItem) obj;
                        // Toggles the selection by the item's invite info, the same object that
                        // onBindViewHolder uses for the checkbox image.
                        InviteComponent.newInstance().changeSelectedContact(item.getInviteInfo());
                        // Rebinds this row so its checkbox shows the new selection state.
                        InviteContactMainAdapter.this.notifyItemChanged(layoutPosition);
                    }
                }
            });
            return holder;
        }
        // Any other view type, TYPE_DIVIDER included, gets a divider row. So an InviteItem whose
        // view type is none of the constants is shown as a divider.
        return new DividerViewHolder(mInflater.inflate(R.layout.item_invite_contact_divider, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        T obj = mData.get(position);
        if (obj instanceof InviteItem) {
            InviteItem item = (InviteItem) obj;
            // The InviteItem decides its own row kind, while departments and any other items fall
            // back to TYPE_MAIN.
            return item.getViewType();
        }
        return TYPE_MAIN;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        T itemObj = mData.get(position);
        if (holder instanceof InviteViewHolder) {
            InviteViewHolder inviteHolder = (InviteViewHolder) holder;
            if (itemObj instanceof InviteItem) {
                InviteItem item = (InviteItem) itemObj;
                inviteHolder.inviteNameTv.setText(item.getName());
                inviteHolder.inviteIconIv.setImageResource(item.getImageRes());
            } else if (itemObj instanceof UCMContactDepartment) {
                UCMContactDepartment department = (UCMContactDepartment) itemObj;
                inviteHolder.inviteIconIv.setImageResource(R.mipmap.ic_invite_enterprise);
                inviteHolder.inviteNameTv.setText(String
                    .format(mContext.getString(R.string.contact_depart_display),
                        TextUtils.isEmpty(department.getName()) ? mContext
                            .getString(R.string.invite_enterprise_contacts)
                            : department.getName(),
                        ContactHelper.getDepartmentAccountCount(department.getId())));
            }
            // Uses the bind-time position and item, so a stale bind reports the old position on
            // click.
            inviteHolder.itemView.setOnClickListener(new OnItemClickImpl(position, mData.get(position)));
        } else if (holder instanceof DividerViewHolder) {

        } else if (holder instanceof UCMDepartmentAdapter.ContactViewHolder && itemObj instanceof InviteItem) {
            InviteItem item = (InviteItem) itemObj;
            UCMDepartmentAdapter.ContactViewHolder itemHolder = (UCMDepartmentAdapter.ContactViewHolder) holder;
            itemHolder.contactCheckBox.setVisibility(View.VISIBLE);
            // The checkbox is always visible on call-line rows, and its image comes from the
            // invite info that a tap toggles.
            itemHolder.contactCheckBox.setImageResource(InviteComponent.newInstance().checkBoxRes(item.getInviteInfo()));

            AvatarView.Config config = new AvatarView.Config();
            config.setAvatarArray(new Object[]{item.getImageRes(), Color.WHITE, ""});
            // The avatar is built from the item's image resource on white with empty text, not
            // from a contact.
            itemHolder.contactAvatar.setTextAvatar(config);
            itemHolder.contactStatus.setVisibility(View.GONE);
            itemHolder.contactNameTv.setText(item.getName());
            itemHolder.contactExtensionTv.setText(item.getCallerNumber());
            itemHolder.contactWorkStatusTv.setVisibility(View.GONE);
            itemHolder.contactStatus.setVisibility(View.GONE);
            itemHolder.contactDivider.setVisibility(View.GONE);
            // Clears any end drawable left on a recycled department row, such as an account label.
            itemHolder.contactNameTv.setCompoundDrawablesRelative(null, null, null, null);
        }
    }


    /**
     * Main rows need only an icon and a name. Clicks are set on the whole item view while binding.
     */
    static class InviteViewHolder extends RecyclerView.ViewHolder {
        ImageView inviteIconIv;
        TextView inviteNameTv;

        public InviteViewHolder(@NonNull View itemView) {
            super(itemView);
            inviteIconIv = itemView.findViewById(R.id.iv_invite_icon);
            inviteNameTv = itemView.findViewById(R.id.tv_invite_name);
        }
    }

    /**
     * Holds no views, because divider rows show only their inflated layout and take no bind step.
     */
    static class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
