/*
 * Shows meeting type names in a RecyclerView with a check mark on the row at checkedIndex and
 * forwards row clicks to an optional listener. Each bind sets the name, shows or hides the check
 * button and attaches a click handler carrying the bound position.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wavesdk.R;

import java.util.List;

public class MeetingTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public static final String TAG = "MeetingTypeAdapter";

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }

    LayoutInflater mInflater;
    List<String> mMeetingTypes;
    /**
     * Defaults to 0, so the first row is shown checked until setCheckedIndex is called.
     */
    int checkedIndex;
    OnItemClickListener onItemClickListener;

    public MeetingTypeAdapter(Context context, List<String> meetingTypes)
    {
        mInflater = LayoutInflater.from(context);
        mMeetingTypes = meetingTypes;
    }

    /**
     * Only stores the index; rows reflect it when they are next bound.
     */
    public void setCheckedIndex(int position)
    {
        checkedIndex = position;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new TypeViewHolder(mInflater.inflate(R.layout.item_meeting_type, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        TypeViewHolder typeViewHolder = (TypeViewHolder) holder;
        typeViewHolder.typeNameTv.setText(mMeetingTypes.get(position));
        // INVISIBLE keeps the button's space in the layout, so names line up the same on checked
        // and unchecked rows.
        typeViewHolder.ibCheckBox.setVisibility(checkedIndex == position ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new OnItemCLickImpl(position));
    }

    @Override
    public int getItemCount()
    {
        // A null list is treated as empty.
        return mMeetingTypes == null ? 0 : mMeetingTypes.size();
    }

    static class TypeViewHolder extends RecyclerView.ViewHolder
    {
        TextView typeNameTv;
        ImageButton ibCheckBox;

        public TypeViewHolder(View view)
        {
            super(view);
            typeNameTv = view.findViewById(R.id.tv_meeting_type_name);
            ibCheckBox = view.findViewById(R.id.ib_check_box);
        }
    }


    /**
     * Keeps the position captured at bind time; the listener field is read on each click, so one
     * set after binding still receives it.
     */
    class OnItemCLickImpl implements View.OnClickListener
    {
        int position;

        public OnItemCLickImpl(int npos)
        {
            position = npos;
        }

        @Override
        public void onClick(View v)
        {
            if (onItemClickListener != null)
            {
                onItemClickListener.onItemClick(v, position);
            }
        }
    }

}
