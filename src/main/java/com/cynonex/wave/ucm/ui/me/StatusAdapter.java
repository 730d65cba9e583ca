/*
 * Binds a list of StatusEntity rows into a RecyclerView in one of two modes set through setStatus.
 * In account mode each row gets a fixed icon by its position. In work mode only the last row shows
 * an add icon and a divider. Each row shows its name, any custom name in brackets and a check mark
 * taken from isChecked. Clicks go to the registered OnItemClickListener with the row position and
 * the current mode. The list is kept by reference, so the owner changes it and then calls
 * notifyDataSetChanged.
 */
package com.cynonex.wave.ucm.ui.me;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.entity.json.StatusEntity;

import java.util.List;

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {
  OnItemClickListener onItemClickListener;
  LayoutInflater mInflater;
  List<StatusEntity> statusEntities;
  /**
   * Mode flag read through StatusDialog.isAccountStatus at bind and click time; it stays 0 until
   * setStatus is called, so set it before the first refresh.
   */
  int status;
  Context mContext;

  public StatusAdapter(Context context, List<StatusEntity> list) {
    mInflater = LayoutInflater.from(context);
    statusEntities = list;
    mContext = context;
  }

  public void setOnItemClickListener(OnItemClickListener itemClickListener) {
    onItemClickListener = itemClickListener;
  }

  @Override
  public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new StatusViewHolder(mInflater.inflate(R.layout.item_me_status, parent, false));
  }

  @Override
  public void onBindViewHolder(StatusViewHolder holder, int position) {
    StatusEntity entity = statusEntities.get(position);
    holder.statusNameTv.setText(displayName(entity));
    holder.statusSelectedIv.setVisibility(entity.isChecked ? View.VISIBLE : View.INVISIBLE);
    int left = getLeft(position);
    // getLeft returns -1 to hide the icon entirely; any positive value is a drawable resource id.
    holder.statusIv.setVisibility(left == -1 ? View.GONE : View.VISIBLE);
    if (left > 0) {
      holder.statusIv.setImageResource(left);
    }
    holder.divider.setVisibility(visible(status, position) ? View.VISIBLE : View.GONE);

    // The position is captured at bind time, so after the list changes the rows must be rebound,
    // as notifyDataSetChanged does.
    holder.itemView.setOnClickListener(new OnItemClickImpl(position));
    // The entry with id "6" carries the custom work name and is drawn in the highlight colour.
    boolean isWorkStatus = "6".equals(entity.getId());
    holder.statusNameTv.setTextColor(
        ActivityCompat.getColor(mContext, isWorkStatus ? R.color.color_4795ED : R.color.color_333333));
    // Only that entry, and only in work mode, goes on to the ellipsis adjustment.
    if (StatusDialog.isAccountStatus(status) || !isWorkStatus) {
      return;
    }
    // Keep the closing bracket visible when the custom name is ellipsized
    holder.statusNameTv.post(() -> {
      // Runs after layout, because getLayout is still null before the view is measured; in that
      // case the text is left as it is.
      Layout layout = holder.statusNameTv.getLayout();
      if (layout == null) {
        return;
      }
      int ellipsisCount = layout.getEllipsisCount(0);
      int lineEnd = layout.getText().length() - ellipsisCount;
      if (ellipsisCount > 0) {
        String visibleText = holder.statusNameTv.getText().toString();
        // Example: "Working(Meeting room A)" has 23 chars; with 5 ellipsized, lineEnd is 18, so
        // the first 14 chars plus "...)" give "Working(Meetin...)", which is 18 chars.
        String replacedText = visibleText.substring(0, lineEnd - "...)".length()) + "...)";
        holder.statusNameTv.setText(replacedText);
      }
    });
  }

  /**
   * An empty or null custom name falls back to the plain display name; otherwise the result is
   * "name(custom)".
   */
  private String displayName(StatusEntity entity) {
    String status = entity.getCustomName();
    if (!TextUtils.isEmpty(status)) {
      return entity.getDisplayName() + "(" + status + ")";
    }
    return entity.getDisplayName();
  }

  /**
   * The divider shows only under the last row, and only in work mode.
   */
  private boolean visible(int status, int position) {
    if (StatusDialog.isAccountStatus(status)) {
      return false;
    }
    return position == getItemCount() - 1;
  }

  private int getTextColor(int status, int position) {
    if (StatusDialog.isAccountStatus(status)) {
      return ActivityCompat.getColor(mContext, R.color.color_333333);
    }
    int color =
        position == getItemCount() - 1 ? R.color.color_4C9BE6 : R.color.color_333333;
    return ActivityCompat.getColor(mContext, color);
  }

  /**
   * In work mode the last row gets the add icon and every other row gets -1. In account mode
   * positions 0 to 3 map to online, busy, do not disturb and away, and every later position maps
   * to offline.
   */
  private int getLeft(int position) {
    if (!StatusDialog.isAccountStatus(status)) {
      if (position == getItemCount() - 1) {
        return R.mipmap.ic_work_status_add;
      } else {
        return -1;
      }
    }
    if (position == 0) {
      return R.mipmap.ic_status_online;
    } else if (position == 1) {
      return R.mipmap.ic_status_busy;
    } else if (position == 2) {
      return R.mipmap.ic_status_dont_disturb;
    } else if (position == 3) {
      return R.mipmap.ic_status_away;
    } else {
      return R.mipmap.ic_status_offline;
    }
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty.
    return statusEntities == null ? 0 : statusEntities.size();
  }

  public void setStatus(int status) {
    this.status = status;
  }

  class OnItemClickImpl implements View.OnClickListener {
    int position;

    public OnItemClickImpl(int position) {
      this.position = position;
    }

    @Override
    public void onClick(View v) {
      if (onItemClickListener != null) {
        onItemClickListener.onItemClick(v, position, status);
      }
    }
  }

  public interface OnItemClickListener {
    void onItemClick(View view, int position, int status);
  }

  static class StatusViewHolder extends RecyclerView.ViewHolder {
    TextView statusNameTv;
    ImageButton statusSelectedIv;
    View divider;
    ImageView statusIv;

    public StatusViewHolder(View itemView) {
      super(itemView);
      statusNameTv = itemView.findViewById(R.id.tv_status_name);
      statusSelectedIv = itemView.findViewById(R.id.iv_selected);
      divider = itemView.findViewById(R.id.v_divider);
      statusIv = itemView.findViewById(R.id.iv_status);
    }
  }
}
