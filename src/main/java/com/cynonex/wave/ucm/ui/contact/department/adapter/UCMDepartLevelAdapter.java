/*
 * Shows the path of department levels as one text row per department, followed by one trailing
 * spacer row. getItemCount reserves an extra position for the spacer, and getItemViewType maps
 * that position to the spacer type. The last department is drawn grey and earlier ones blue, and
 * every level after the first gets a leading arrow icon. Clicks go through the base
 * OnItemClickImpl with the department and its position.
 */
package com.cynonex.wave.ucm.ui.contact.department.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wavesdk.R;

import java.util.List;

/**
 * List<UCMContactDepartment> 适用于适配器
 */
public class UCMDepartLevelAdapter extends BaseAdapter<RecyclerView.ViewHolder, UCMContactDepartment> {

    public static final int VIEW_TEXT = 1;
    public static final int VIEW_SPACE = 2;

    public UCMDepartLevelAdapter(Context mContext, List<UCMContactDepartment> mData) {
        super(mContext, mData);
    }

    /**
     * Positions 0 to size-1 are departments and position size is the spacer. For example, 3
     * departments give a count of 4, and position 3 is the spacer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < mData.size()) {
            return VIEW_TEXT;
        } else {
            return VIEW_SPACE;
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the spacer row; a null list gives 0, so getItemViewType is never asked about a
        // null list.
        return mData == null ? 0 : mData.size() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TEXT) {
            return new LevelViewHolder(mInflater.inflate(R.layout.item_department_level, parent, false));
        } else {
            return new SpaceViewHolder(mInflater.inflate(R.layout.item_department_level_space, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The spacer holder has nothing to bind.
        if (holder instanceof LevelViewHolder) {
            LevelViewHolder viewHolder = (LevelViewHolder) holder;
            UCMContactDepartment itemObj = mData.get(position);
            // This is the last real department, not the spacer, so the current level is the one
            // shown grey.
            boolean lastPosition = position == mData.size() - 1;
            viewHolder.levelDepartName.setText(ContactHelper.getDepartName(mContext, itemObj));
            viewHolder.levelDepartName.setTextColor(ActivityCompat.getColor(mContext, lastPosition ? R.color.color_7C828A : R.color.color_3890FF));
            viewHolder.itemView.setOnClickListener(new OnItemClickImpl(position, itemObj));
            // The first level has no leading arrow. The else branch clears the drawable because a
            // recycled holder may still carry one.
            boolean isShowNext = position != 0;
            if (isShowNext) {
                Drawable drawable = ActivityCompat.getDrawable(mContext, R.mipmap.ic_level_next);
                if (drawable != null) {
                    // Compound drawables need explicit bounds with setCompoundDrawablesRelative;
                    // without them the icon has an empty size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                viewHolder.levelDepartName.setCompoundDrawablesRelative(drawable, null, null, null);
            } else {
                viewHolder.levelDepartName.setCompoundDrawablesRelative(null, null, null, null);
            }
        }
    }

    static class LevelViewHolder extends RecyclerView.ViewHolder {
        TextView levelDepartName; //所有层级

        public LevelViewHolder(@NonNull View itemView) {
            super(itemView);
            levelDepartName = itemView.findViewById(R.id.tv_department_level_name);
        }
    }

    static class SpaceViewHolder extends RecyclerView.ViewHolder {

        public SpaceViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
