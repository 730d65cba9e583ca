/*
 * View holder for a main VPK list row. It caches the icon, texts, selection views, number, drag
 * handle and two backgrounds, and reacts to drag callbacks from the item touch helper. Drag start
 * hides the normal background, shows the drag background and sets a flag; drag end reverses all
 * three, so binding code can call isDragging to tell whether a row is being moved.
 */
package com.cynonex.wave.ucm.ui.vpk.mainlist.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.vpk.helper.ItemTouchHelperViewHolder;
import com.cynonex.wave.ucm.ui.vpk.mainlist.VpkIconView;
import com.cynonex.wavesdk.R;

public class VpkMainItemHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

    private final VpkIconView mVpkIconView;
    private final TextView mTitleTextView;
    private final TextView mSubtitleTextView;
    /**
     * Held as a plain View, unlike the Group type used by the BLF group holder.
     */
    private final View mSelectGroup;
    private final TextView mNumberTextView;
    private final ImageView mSelectImageView;
    private final View mDragButton;
    private final View mBgView;
    private final View mDragBgView;

    /**
     * True only between onItemDragStart and onItemDragEnd.
     */
    private boolean mDragging;

    public VpkMainItemHolder(View itemView) {
        super(itemView);

        // The icon id is looked up as a VpkIconView rather than a plain ImageView.
        mVpkIconView = itemView.findViewById(R.id.icon_image_view);
        mTitleTextView = itemView.findViewById(R.id.title_text_view);
        mSubtitleTextView = itemView.findViewById(R.id.subtitle_text_view);
        mSelectGroup = itemView.findViewById(R.id.select_group);
        mNumberTextView = itemView.findViewById(R.id.num_text_view);
        mSelectImageView = itemView.findViewById(R.id.select_image_view);
        mDragButton = itemView.findViewById(R.id.drag_button);
        mBgView = itemView.findViewById(R.id.bg_view);
        mDragBgView = itemView.findViewById(R.id.drag_bg_view);
    }

    public VpkIconView getVpkIconView() {
        return mVpkIconView;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public TextView getSubtitleTextView() {
        return mSubtitleTextView;
    }

    public View getSelectGroup() {
        return mSelectGroup;
    }

    public TextView getNumberTextView() {
        return mNumberTextView;
    }

    public ImageView getSelectImageView() {
        return mSelectImageView;
    }

    public View getDragButton() {
        return mDragButton;
    }

    public View getBgView() {
        return mBgView;
    }

    public View getDragBgView() {
        return mDragBgView;
    }

    public boolean isDragging() {
        return mDragging;
    }

    @Override
    public void onItemDragStart() {
        // The two backgrounds are swapped so that exactly one is visible; onItemDragEnd must
        // follow to restore the normal background.
        mDragging = true;
        mBgView.setVisibility(View.GONE);
        mDragBgView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemDragEnd() {
        mDragging = false;
        mBgView.setVisibility(View.VISIBLE);
        mDragBgView.setVisibility(View.GONE);
    }
}
