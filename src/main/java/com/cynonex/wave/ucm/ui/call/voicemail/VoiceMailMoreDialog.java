/*
 * Shows a full-screen action menu for one voice mail entry and reports the chosen action to a
 * listener. setData must be called before the view is created, because onCreateView builds the
 * rows from mData once and a later setData does not rebuild them. Each row is an InnerItem
 * rendered by InnerAdapter, with dividers and a top gap from InnerItemDecoration. Tapping a row or
 * the root view dismisses the dialog, but only a row tap then calls IDialogListener with the
 * stored data and the row's ID_ constant. onResume stretches the window to the screen size.
 */
package com.cynonex.wave.ucm.ui.call.voicemail;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceMailMoreDialog extends DialogFragment {
    /**
     * Action ids passed to IDialogListener.onItemClicked to tell which row was tapped; each row
     * carries one of these values.
     */
    public static final int ID_AUDIO_CALL = 0x01;
    public static final int ID_VIDEO_CALL = 0x02;
    public static final int ID_CHAT = 0x03;
    public static final int ID_CONTACT_DETAIL = 0x04;
    public static final int ID_DELETE = 0x05;

    /**
     * Set in onAttach and used as the context for the layout manager and the item decoration
     * created in initView.
     */
    private Activity mContext;
    private View mRootView;
    private InnerAdapter mAdapter;
    @Nullable
    private IDialogListener mListener;
    @Nullable
    private VoiceMailData mData;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_voice_mail_more, container, false);
        // A tap on the root view itself dismisses the dialog without notifying the listener.
        mRootView.setOnClickListener(v -> dismissAllowingStateLoss());

        initView();

        return mRootView;
    }

    /**
     * Builds the menu in a fixed order: audio call, video call, optional chat, optional contact
     * detail, then delete. Data with an enabled, non-external UCM account and isLdap() false
     * yields five rows; the same data with an external account yields four, without chat.
     */
    private void initView() {
        RecyclerView recyclerView = mRootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new InnerItemDecoration(mContext));

        mAdapter = new InnerAdapter();
        // The adapter passes null data, so this wrapper substitutes mData. It dismisses first and
        // then notifies, so the callback runs while the dialog is closing.
        mAdapter.setListener((iItem, id) -> {
            dismissAllowingStateLoss();
            if (mListener != null) {
                mListener.onItemClicked(mData, id);
            }
        });
        recyclerView.setAdapter(mAdapter);

        List<InnerItem> list = new ArrayList<>();

        list.add(InnerItem.newBuilder()
                .icon(R.mipmap.dialer_dialog_icon_audio_call)
                .name(R.string.audio_call)
                .id(ID_AUDIO_CALL)
                .build());
        list.add(InnerItem.newBuilder()
                .icon(R.mipmap.dialer_dialog_icon_video_call)
                .name(R.string.video_call)
                .id(ID_VIDEO_CALL)
                .build());
        if (mData != null) {
            UCMContactAccount account = mData.getUCMAccount();
            // With a UCM account, chat and contact detail can appear only if ContactHelper reports
            // the account enabled; a disabled account adds neither.
            if (account != null) {
                if (ContactHelper.isEnabled(account)) {
                    // Chat also requires a non-external account and isLdap() false.
                    if (!ContactHelper.isExternal(account) && !mData.isLdap()) {
                        list.add(InnerItem.newBuilder()
                                .icon(R.mipmap.dialer_dialog_icon_chat)
                                .name(R.string.chat)
                                .id(ID_CHAT)
                                .build());
                    }
                    list.add(InnerItem.newBuilder()
                            .icon(R.mipmap.dialer_dialog_icon_contact_details1)
                            .name(R.string.contact_detail)
                            .id(ID_CONTACT_DETAIL)
                            .build());
                }
            } else {
                // Without a UCM account, contact detail is offered only when a phone account is
                // present, and chat is never offered on this branch.
                if (mData.getPhoneAccount() != null) {
                    list.add(InnerItem.newBuilder()
                            .icon(R.mipmap.dialer_dialog_icon_contact_details1)
                            .name(R.string.contact_detail)
                            .id(ID_CONTACT_DETAIL)
                            .build());
                }
            }
        }
        // Delete is always the last row, whatever the data.
        list.add(InnerItem.newBuilder()
                .icon(R.mipmap.dialer_dialog_icon_delete)
                .name(R.string.delete)
                .id(ID_DELETE)
                .build());
        mAdapter.setItemList(list);
    }

    /**
     * Must be called before the dialog view is created for the rows to reflect this data.
     */
    public void setData(@NonNull VoiceMailData data) {
        mData = data;
    }

    /**
     * Read at click time, so it may be set or replaced at any point before a row is tapped.
     */
    public void setListener(@Nullable IDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returns early if the activity, dialog or window is missing, which leaves the default
        // window size.
        final Dialog dialog = getDialog();
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (null == dialog) {
            return;
        }

        Window window = dialog.getWindow();
        if (null == window) {
            return;
        }
        // deal with transparent status bar
        StatusBarUtil.setTranslucentStatus(window);
        WindowManager.LayoutParams params = window.getAttributes();
        // Sizes the window to the screen width and height from ScreenUtils and anchors it at the
        // top; this is reapplied on every resume.
        params.width = ScreenUtils.getScreenWidth(activity);
        params.height = ScreenUtils.getScreenHeight(activity);
        params.gravity = Gravity.TOP;
        window.setAttributes(params);
    }

    @Override
    public int getTheme() {
        return R.style.FullscreenDialogTheme;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removes the title bar and lets the back key and outside touches cancel the dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * One menu row: mIcon is a drawable resource id, mName is a string resource id and mId is one
     * of the ID_ constants.
     */
    private static class InnerItem {
        private int mIcon;
        private int mName;
        private int mId;

        private InnerItem(Builder builder) {
            setIcon(builder.mIcon);
            setName(builder.mName);
            setId(builder.mId);
        }


        public static Builder newBuilder() {
            return new Builder();
        }


        public int getIcon() {
            return mIcon;
        }

        public void setIcon(int icon) {
            this.mIcon = icon;
        }

        public int getName() {
            return mName;
        }

        public void setName(int name) {
            this.mName = name;
        }

        public int getId() {
            return mId;
        }

        public void setId(int id) {
            this.mId = id;
        }

        /**
         * Copies the three fields into a new Builder for building an edited copy.
         */
        public Builder builder() {
            Builder builder = new Builder();
            builder.mIcon = getIcon();
            builder.mName = getName();
            builder.mId = getId();
            return builder;
        }

        public static final class Builder {
            private int mIcon;
            private int mName;
            private int mId;

            private Builder() {
            }

            public Builder icon(int val) {
                mIcon = val;
                return this;
            }

            public Builder name(int val) {
                mName = val;
                return this;
            }

            public Builder id(int val) {
                mId = val;
                return this;
            }

            public InnerItem build() {
                return new InnerItem(this);
            }
        }
    }

    /**
     * Holds its own copy of the rows; setItemList replaces all of them and redraws the whole list.
     */
    private static class InnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Nullable
        private IDialogListener mListener;
        private final List<InnerItem> mItemList = new ArrayList<>();

        public void setListener(@Nullable IDialogListener listener) {
            mListener = listener;
        }

        public void setItemList(@NonNull List<InnerItem> list) {
            mItemList.clear();
            mItemList.addAll(list);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ucm_voice_mail_dialog_adapter_item, parent, false);
            final ItemHolder holder = new ItemHolder(view);
            // The click reads the holder's layout position at tap time, because holders are reused
            // across rows. It reports null data plus the row id, and the dialog supplies the data.
            view.setOnClickListener(l -> {
                int position = holder.getLayoutPosition();
                InnerItem item = mItemList.get(position);
                if (mListener != null) {
                    mListener.onItemClicked(null, item.mId);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            InnerItem item = mItemList.get(position);
            // This adapter only creates ItemHolder instances, so the check passes for every bound
            // holder.
            if (holder instanceof ItemHolder) {
                ItemHolder h = (ItemHolder) holder;
                h.iconImageView.setImageResource(item.getIcon());
                h.nameTextView.setText(item.getName());
            }
        }

        @Override
        public int getItemCount() {
            return mItemList.size();
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        private final ImageView iconImageView;
        private final TextView nameTextView;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            iconImageView = itemView.findViewById(R.id.icon_image_view);
            nameTextView = itemView.findViewById(R.id.name_text_view);
        }
    }

    public interface IDialogListener {
        void onItemClicked(@Nullable VoiceMailData data, int id);
    }

    /**
     * Adds a top gap above the first row and draws thin dividers between visible rows, inset from
     * the left.
     */
    private static class InnerItemDecoration extends RecyclerView.ItemDecoration {
        private final Paint mPaint;
        private final float mDividerHeight;
        private final float mStartGap;
        /**
         * Whole pixels from getDimensionPixelOffset, since Rect offsets are ints; the divider
         * sizes stay float for drawing.
         */
        private final int mFirstTopGop;

        public InnerItemDecoration(@NonNull Context context) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(ActivityCompat.getColor(context, R.color.color_E9E9E9));
            mDividerHeight = context.getResources().getDimension(R.dimen.size_0_5);
            mStartGap = context.getResources().getDimension(R.dimen.size_56);
            mFirstTopGop = context.getResources().getDimensionPixelOffset(R.dimen.size_16);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
            // The adapter position is NO_POSITION (-1) while a row's data is pending removal or
            // update, so the <= 0 check gives such a row the top gap as well.
            int itemPosition = viewHolder.getAdapterPosition();
            if (itemPosition <= 0) {
                outRect.top = mFirstTopGop;
            }
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            drawHorizontal(c, parent);
        }

        private void drawHorizontal(@NonNull Canvas c, @NonNull RecyclerView parent) {
            // Dividers start mStartGap past the left padding and run to the inner edge of the
            // right padding.
            final float startLeft = parent.getPaddingLeft() + mStartGap;
            final float endRight = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            // Starts at child index 1, so a divider sits on top of each visible child except the
            // first; three visible rows get two dividers. Adding translationY keeps the dividers
            // attached to rows while they animate.
            for (int index = 1; index < childCount; index++) {
                View child = parent.getChildAt(index);

                final float translateY = child.getTop() + child.getTranslationY();
                c.drawRect(startLeft, translateY, endRight, translateY + mDividerHeight, mPaint);

            }
        }
    }
}
