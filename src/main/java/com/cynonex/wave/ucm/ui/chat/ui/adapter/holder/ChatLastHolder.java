/*
 * Looks up no views, so the row shows only what its inflated layout contains and nothing is bound.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 空布局的ViewHolder
 */
public class ChatLastHolder extends RecyclerView.ViewHolder {

    public ChatLastHolder(View itemView) {
        super(itemView);
    }
}
