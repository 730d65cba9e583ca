/*
 * Holder for a divider row; it keeps no views, because the row needs only its layout.
 */
package com.cynonex.wave.ucm.ui.vpk.mainlist.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Description: 分割线的holder
 */
public class VpkDividerItemHolder extends RecyclerView.ViewHolder {

    public VpkDividerItemHolder(View itemView) {
        super(itemView);
    }
}
