/*
 * Adds to the shared favorite views the two text views of a merged-forward row, its title and its
 * body, found once when the holder is created.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.favorite;

import android.view.View;
import android.widget.TextView;

import com.cynonex.wavesdk.R;

public class FavoriteMergeHolder extends FavoriteBaseHolder {

    public TextView mMergeMsgTitleTv;
    public TextView mMergeMsgTv;

    public FavoriteMergeHolder(View message) {
        super(message);
        mMergeMsgTitleTv = message.findViewById(R.id.tv_msg_merge_title);
        mMergeMsgTv = message.findViewById(R.id.tv_msg_merge);
    }
}
