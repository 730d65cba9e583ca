/*
 * Shows a list of departments in a RecyclerView, one row per department with its display name and
 * a visible next button, and reports taps to one registered listener. The list given to the
 * constructor is kept as is rather than copied, and getItemCount treats a null list as empty. Both
 * the whole row and the next button forward the same bound position through
 * OnItemClickListenerImpl, so the listener cannot tell the two apart.
 */
package com.cynonex.chat.ui.adapter;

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
import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.contact.component.ContactHelper;

import java.util.List;

public class ChatOrgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context mContext;
  private LayoutInflater mInflater;
  private List<UCMContactDepartment> mData;
  /**
   * Optional; while it is null, taps on rows and buttons do nothing.
   */
  private OnItemCLickListener onItemClickListener;

  public ChatOrgAdapter(Context context, List<UCMContactDepartment> orgList) {
    mContext = context;
    mData = orgList;
    mInflater = LayoutInflater.from(mContext);
  }

  public void setOnItemClickListener(OnItemCLickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Every row inflates the same layout, whatever the view type, and RecyclerView attaches it
    // itself.
    return new OrgViewHolder(
        mInflater.inflate(R.layout.item_department, parent, false)
    );
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
      int position) {
    OrgViewHolder orgHolder = (OrgViewHolder) holder;
    // The position is assumed to lie within mData, which getItemCount guarantees by reporting
    // mData.size().
    UCMContactDepartment data = mData.get(position);
    orgHolder.departmentNameTv.setText(ContactHelper.getDepartName(mContext, data));


    // The button is made visible on every bind, so a recycled row never keeps an earlier hidden
    // state.
    orgHolder.departmentNextBtn.setVisibility(View.VISIBLE);
    // A new listener object is made on each bind and captures the position at bind time; the row
    // and the button each get their own instance holding the same position.
    orgHolder.departmentNextBtn.setOnClickListener(new
        OnItemClickListenerImpl(position));

    orgHolder.itemView.setOnClickListener(new
        OnItemClickListenerImpl(position));
  }

  @Override
  public int getItemCount() {
    return mData == null ? 0 : mData.size();
  }

  static class OrgViewHolder extends RecyclerView.ViewHolder {

    public OrgViewHolder(View itemView) {
      super(itemView);
      // The check box id comes from the chat UI resource class, while the other ids come from the
      // main one.
      departmentCheckBoxIv = itemView.findViewById(com.cynonex.chat.ui.R.id.iv_check_box);
      departmentIconIv = itemView.findViewById(R.id.iv_department_icon);
      departmentNameTv = itemView.findViewById(R.id.tv_department_name);
      departmentDivider = itemView.findViewById(R.id.view_department_divider);
      departmentVerticalDivider = itemView.findViewById(R.id.divider_vertical_department);
      departmentContent = itemView.findViewById(R.id.layout_department_content);
      departmentNextBtn = itemView.findViewById(R.id.department_btn_next);
    }

    ImageView departmentCheckBoxIv;
    ImageView departmentIconIv;
    TextView departmentNameTv;
    View departmentDivider;
    View departmentVerticalDivider;
    View departmentContent;
    ImageButton departmentNextBtn;
  }

  public interface OnItemCLickListener {

    void onItemClick(int position);
  }

  /**
   * Holds a position fixed at bind time and passes it to the adapter's listener, which is read
   * when the click happens rather than when this object was made.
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

}
