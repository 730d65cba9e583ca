/*
 * Displays a list of departments in a RecyclerView, one row per department, labelled with the
 * department name followed by its account count in parentheses. The caller passes the list to the
 * constructor and registers an OnItemCLickListener. onBindViewHolder wires both the row and its
 * next button to report the bound position to that listener. The caller then looks the department
 * up in the same list and decides what the tap does.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wavesdk.R;

import java.util.List;

/**
 * Department Adapter
 */
public class ChatOrgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<UCMContactDepartment> mData;

    private OnItemCLickListener onItemClickListener;

    /**
     * Format for the row label: a department named Sales with 12 accounts shows as Sales(12).
     */
    private String mDeptFormat = "%s(%d)";

    /**
     * The list is stored by reference, not copied, so changes the caller makes to it appear once
     * the caller notifies the adapter.
     */
    public ChatOrgAdapter(Context context, List<UCMContactDepartment> data) {
        this.mContext = context;
        this.mData = data;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemCLickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrgViewHolder(
                mInflater.inflate(R.layout.item_department, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OrgViewHolder orgViewHolder = (OrgViewHolder) holder;
        UCMContactDepartment depart = mData.get(position);
        orgViewHolder.departmentNameTv.setText(
                String.format(mDeptFormat, ContactHelper.getDepartName(mContext, depart),
                        ContactHelper.getDepartmentAccountCount(depart.getId())));
        // The next button is made visible on every bind. It and the whole row each get a fresh
        // listener holding this position, so either tap reports the same index.
        orgViewHolder.departmentNextBtn.setVisibility(View.VISIBLE);
        orgViewHolder.departmentNextBtn.setOnClickListener(new ChatOrgAdapter.OnItemClickListenerImpl(position));
        orgViewHolder.itemView.setOnClickListener(new ChatOrgAdapter.OnItemClickListenerImpl(position));

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound and mData.get is never reached.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Click handler that keeps the position it was bound with and forwards it only when a listener
     * has been set; taps before setOnItemClickListener are dropped.
     */
    public class OnItemClickListenerImpl implements View.OnClickListener {
        int position;

        public OnItemClickListenerImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        }
    }

    /**
     * Looks up the row's child views once per inflated item_department row; this adapter writes
     * only to the name text and the next button.
     */
    static class OrgViewHolder extends RecyclerView.ViewHolder {

        ImageView departmentCheckBoxIv;
        ImageView departmentIconIv;
        TextView departmentNameTv;
        ImageButton departmentNextBtn;
        View departmentDivider;
        View departmentVerticalDivider;
        View departmentContent;

        public OrgViewHolder(@NonNull View view) {
            super(view);
            departmentCheckBoxIv = view.findViewById(R.id.iv_check_box);
            departmentIconIv = view.findViewById(R.id.iv_department_icon);
            departmentNameTv = view.findViewById(R.id.tv_department_name);
            departmentDivider = view.findViewById(R.id.view_department_divider);
            departmentVerticalDivider = view.findViewById(R.id.divider_vertical_department);
            departmentContent = view.findViewById(R.id.layout_department_content);
            departmentNextBtn = view.findViewById(R.id.department_btn_next);
        }
    }

    public interface OnItemCLickListener {

        void onItemClick(int position);

    }

}
