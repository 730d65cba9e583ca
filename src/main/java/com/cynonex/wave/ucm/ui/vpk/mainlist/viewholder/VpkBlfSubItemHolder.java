/*
 * View holder for a BLF sub-item row: it finds its icon, title, subtitle and background views by
 * id once in the constructor and hands them out through getters for the adapter to bind.
 */
package com.cynonex.wave.ucm.ui.vpk.mainlist.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wavesdk.R;

public class VpkBlfSubItemHolder extends RecyclerView.ViewHolder {

    private final ImageView mIconImageView;
    private final TextView mTitleTextView;
    private final TextView mSubtitleTextView;
    private final View mBgView;

    /**
     * Each final field is set only here, so if the layout lacks one of these ids, that getter
     * returns null.
     */
    public VpkBlfSubItemHolder(View itemView) {
        super(itemView);
        mIconImageView = itemView.findViewById(R.id.icon_image_view);
        mTitleTextView = itemView.findViewById(R.id.title_text_view);
        mSubtitleTextView = itemView.findViewById(R.id.subtitle_text_view);
        mBgView = itemView.findViewById(R.id.bg_view);
    }

    public ImageView getIconImageView() {
        return mIconImageView;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public TextView getSubtitleTextView() {
        return mSubtitleTextView;
    }

    public View getBgView() {
        return mBgView;
    }
}
