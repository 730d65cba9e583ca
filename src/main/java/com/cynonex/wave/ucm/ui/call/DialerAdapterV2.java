/*
 * Backs a RecyclerView list of dialer results, one row per DialerData, where each row shows a UCM
 * account, a phone contact or a video meeting. Tapping a row toggles its expanded state and
 * collapses any other expanded row first. An expanded row shows up to five action buttons, taken
 * in order from the item's button list. Long presses and button taps are passed to a Listener,
 * together with the row position and item. Each click handler looks up its row when the event
 * fires, so handlers created once per holder stay correct after the holder is rebound.
 */
package com.cynonex.wave.ucm.ui.call;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.contact.component.HighlightHelper;
import com.cynonex.wave.ucm.ui.call.calls.CallsButtonData;
import com.cynonex.wave.ucm.ui.call.calls.CallsButtonType;
import com.cynonex.wave.ucm.ui.chat.drawable.LabelDrawable;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.ui.adapter.InviteContactBaseAdapter;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DialerAdapterV2 extends InviteContactBaseAdapter<DialerData> {
    private static final String TAG = "CallsAdapter";

    /**
     * Optional; while it is null, long presses and button taps do nothing, but expand toggling
     * still works.
     */
    private Listener mListener;

    public DialerAdapterV2(Context context) {
        super(context, new ArrayList<>());
        isSearchMode = true;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list are not
     * seen. A full refresh follows, and each item's expand flag is drawn as it stands.
     */
    public void setDataList(List<DialerData> dataList) {
        mData.clear();
        mData.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Unlike getItem there is no bounds check here, so position must index an existing row.
     */
    public void updateData(int position, DialerData dialerData) {
        mData.set(position, dialerData);
        notifyItemChanged(position);
    }

    /**
     * Returns null for any out-of-range index, including the -1 a detached holder reports;
     * ItemClickedListener relies on this to drop such events.
     */
    public DialerData getItem(int position) {
        UCMLog.i(TAG, "getItem: ");
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    /**
     * Read-only view over the live list, so it reflects later setDataList or updateData calls
     * instead of being a snapshot.
     */
    public List<DialerData> getDataList() {
        return Collections.unmodifiableList(mData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ucm_calls_adapter_item, parent, false);
        ItemHolder itemHolder = new ItemHolder(itemView);

        // Collapsing every other expanded row before expanding this one means a tap cannot leave a
        // second row open.
        itemView.setOnClickListener(new ItemClickedListener(itemHolder, this) {
            @Override
            void onClicked(int position, DialerData data) {
                if (data.isExpand()) {
                    data.setExpand(false);
                    notifyItemChanged(position);
                } else {
                    collapseAllItem();
                    data.setExpand(true);
                    notifyItemChanged(position);
                }
            }
        });
        // ItemClickedListener.onLongClick returns true, so a long press is consumed and no
        // ordinary click follows it.
        itemView.setOnLongClickListener(new ItemClickedListener(itemHolder, this) {
            @Override
            void onClicked(int position, DialerData data) {
                if (mListener != null) {
                    mListener.onItemLongClicked(position, data, itemView);
                }
            }
        });
        // Slot i maps to entry i of the item's button list, read at click time, which is the same
        // order setupExpandState uses for icons. For example, with [AUDIO_CALL, EDIT_BEFORE_CALL,
        // CONTACT_DETAIL], tapping button2 reports CONTACT_DETAIL.
        ImageView[] buttons = itemHolder.buttons;
        for (int i = 0, size = buttons.length; i < size; i++) {
            final int finalI = i;
            buttons[i].setOnClickListener(new ItemClickedListener(itemHolder, this) {
                @Override
                void onClicked(int position, DialerData data) {
                    if (mListener == null) return;
                    List<CallsButtonData> buttonList = data.getButtonList();
                    // Slots past the end of the list have no button type, so taps on them are
                    // ignored.
                    if (finalI < buttonList.size()) {
                        mListener.onButtonClicked(position, buttonList.get(finalI).getType(), data);
                    }
                }
            });
        }
        return itemHolder;
    }

    /**
     * The for-each loop has no index, so position is counted by hand; only rows that were actually
     * expanded get notifyItemChanged.
     */
    private void collapseAllItem() {
        int position = 0;
        for (DialerData datum : mData) {
            if (datum.isExpand()) {
                datum.setExpand(false);
                notifyItemChanged(position);
            }
            position++;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DialerData data = mData.get(position);
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;

            CharSequence name;
            CharSequence number;
            AvatarView.Config avatar;
            LabelDrawable labelDrawable = null;
            UCMContactAccount account = data.getUCMAccount();
            UCMContactInfo phoneInfo = data.getPhoneAccount();

            // Row kinds are chosen by precedence: account, then phone contact, then meeting. The
            // meeting branch expects getMeetingData to be non-null when both others are null.
            if (account != null) {
                avatar = ContactHelper.avatarConfig(mContext, account);
                String fullName = ContactHelper.fullName(mContext, account);
                boolean me = ContactHelper.isMe(account);
                // For accounts, the number line is the extension, highlighted against the current
                // search keyword using matchRangeMap.
                number = HighlightHelper.getExtension(mContext, account, keyword(), matchRangeMap, false);

                name = getContactName(fullName, ContactHelper.getWorkStatus(mContext, account), me);

                labelDrawable = ContactHelper.labelDrawable(mContext, account);
            } else {
                if (phoneInfo != null) {
                    avatar = ContactHelper.avatarConfig(mContext, phoneInfo);
                    // Phone and meeting rows leave labelDrawable null, so no label is drawn for
                    // them.
                    number = getContactName(phoneInfo.getPhoneNumber(), "");
                    name = getContactName(ContactHelper.contactsName(phoneInfo), "");
                } else {
                    // video meeting
                    AvatarView.Config localAvatar = new AvatarView.Config();
                    // Same avatar array that DialerData.getAvatar builds for meeting rows; keep
                    // the two in step.
                    localAvatar.setAvatarArray(new Object[]{R.mipmap.ic_contacts_details_meeting_video, -1, ""});
                    avatar = localAvatar;

                    name = mContext.getString(R.string.video_meeting);
                    number = getContactName(data.getMeetingData().getNumber(), "");
                }
            }
            itemHolder.nameTextView.setText(name);
            itemHolder.numberTextView.setText(number);
            itemHolder.avatarView.setTextAvatar(avatar);
            // Set on every bind, even when null, so a label left over from a recycled account row
            // is cleared.
            itemHolder.nameTextView.setCompoundDrawables(null, null, labelDrawable, null);

            if (data.isShowStatus()) {
                itemHolder.statusView.setVisibility(View.VISIBLE);
                itemHolder.statusView.setImageResource(data.getStatusResId());
            } else {
                itemHolder.statusView.setVisibility(View.GONE);
            }
            // The layout's date, duration and record views are not used for dialer rows, so they
            // are hidden on every bind.
            itemHolder.dataTextView.setVisibility(View.GONE);
            itemHolder.durationTextView.setVisibility(View.GONE);
            itemHolder.recordImageView.setVisibility(View.GONE);

            setupExpandState(data, itemHolder);
        }
    }

    /**
     * Expanded rows show one slot per button and make unused slots INVISIBLE, which keeps the
     * slots aligned; with three buttons, slots 0–2 show and slots 3–4 keep their space. Collapsed
     * rows set every slot to GONE so the buttons take no space.
     */
    private void setupExpandState(DialerData data, ItemHolder itemHolder) {
        if (data.isExpand()) {
            ImageView[] buttons = itemHolder.buttons;
            List<CallsButtonData> buttonList = data.getButtonList();
            for (int i = 0, size = buttons.length; i < size; i++) {
                ImageView button = buttons[i];
                if (i < buttonList.size()) {
                    button.setImageResource(buttonList.get(i).getIcon());
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            ImageView[] buttons = itemHolder.buttons;
            for (int i = 0, size = buttons.length; i < size; i++) {
                buttons[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callbacks for row long presses and action-button taps; expand toggling stays inside the
     * adapter.
     */
    public interface Listener {
        void onItemLongClicked(int position, DialerData data, View view);

        void onButtonClicked(int position, CallsButtonType type, DialerData data);
    }

    /**
     * Resolves the holder's adapter position and its data at event time rather than at bind time,
     * so clicks still hit the right item after inserts or moves. Events are dropped when there is
     * no item at that position.
     */
    private abstract static class ItemClickedListener implements View.OnClickListener, View.OnLongClickListener {
        private final RecyclerView.ViewHolder mHolder;
        private final DialerAdapterV2 mAdapter;

        public ItemClickedListener(RecyclerView.ViewHolder itemHolder, DialerAdapterV2 dialerAdapter) {
            mHolder = itemHolder;
            mAdapter = dialerAdapter;
        }

        @Override
        public void onClick(View v) {
            // Adapter position can be -1 while the holder is detached or the data changed before
            // the next layout. getItem returns null for that, so the event is skipped.
            int position = mHolder.getAdapterPosition();
            DialerData data = mAdapter.getItem(position);
            if (data == null) return;
            onClicked(position, data);
        }

        abstract void onClicked(int position, DialerData data);

        @Override
        public boolean onLongClick(View v) {
            // Runs through the same position lookup as a click, then returns true to consume the
            // long press.
            this.onClick(v);
            return true;
        }
    }

    /**
     * Caches the row's views once per inflated layout.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;
        public AvatarStatusView statusView;
        public TextView nameTextView;
        public TextView numberTextView;
        public TextView dataTextView;
        public TextView durationTextView;
        public ImageView recordImageView;

        public ImageView[] buttons;

        public ItemHolder(View itemView) {
            super(itemView);

            this.avatarView = itemView.findViewById(R.id.avatar_view);
            this.statusView = itemView.findViewById(R.id.status_view);
            this.nameTextView = itemView.findViewById(R.id.name_text_view);
            this.numberTextView = itemView.findViewById(R.id.number_text_view);
            this.dataTextView = itemView.findViewById(R.id.date_text_view);
            this.durationTextView = itemView.findViewById(R.id.duration_text_view);
            this.recordImageView = itemView.findViewById(R.id.record_image_view);

            // Fixed at five slots; any button-list entries past index 4 are never shown or
            // clickable.
            this.buttons = new ImageView[5];
            this.buttons[0] = (ImageView) itemView.findViewById(R.id.button0);
            this.buttons[1] = (ImageView) itemView.findViewById(R.id.button1);
            this.buttons[2] = (ImageView) itemView.findViewById(R.id.button2);
            this.buttons[3] = (ImageView) itemView.findViewById(R.id.button3);
            this.buttons[4] = (ImageView) itemView.findViewById(R.id.button4);
        }
    }
}
