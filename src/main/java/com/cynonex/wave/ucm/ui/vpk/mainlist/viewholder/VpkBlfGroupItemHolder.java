/*
 * View holder for a BLF group row. It looks up its number, title, background, selection icon and
 * selection group once when created and exposes them through getters, so binding code can fill the
 * row without repeated view lookups.
 */
package com.cynonex.wave.ucm.ui.vpk.mainlist.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wavesdk.R;

public class VpkBlfGroupItemHolder extends RecyclerView.ViewHolder {

    private final TextView mNumberTextView;
    private final View mBgView;
    private final ImageView mSelectImageView;
    private final TextView mTitleTextView;
    /**
     * A ConstraintLayout Group, so one visibility change on it applies to every view it
     * references.
     */
    private final Group mSelectGroup;

    public VpkBlfGroupItemHolder(View itemView) {
        super(itemView);
        mNumberTextView = itemView.findViewById(R.id.num_text_view);
        mBgView = itemView.findViewById(R.id.bg_view);
        mSelectImageView = itemView.findViewById(R.id.select_image_view);
        mTitleTextView = itemView.findViewById(R.id.title_text_view);
        mSelectGroup = itemView.findViewById(R.id.select_group);
    }

    public TextView getNumberTextView() {
        return mNumberTextView;
    }

    public View getBgView() {
        return mBgView;
    }

    public ImageView getSelectImageView() {
        return mSelectImageView;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public Group getSelectGroup() {
        return mSelectGroup;
    }
}
