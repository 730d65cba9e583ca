/*
 * Renders the rows of a status picker in one of two modes chosen by setStatus. Account mode gives
 * each position a fixed icon; work mode puts an add icon and a divider only on the last row. Each
 * bind draws the name, with any custom name in parentheses, and a check mark taken from isChecked.
 * It also installs a click handler that reports the position and the current mode to the
 * OnItemClickListener. The adapter keeps the caller's list by reference, so the owner edits it and
 * then calls notifyDataSetChanged. Call setStatus before binding, because the field starts at 0,
 * which isAccountStatus treats as account mode.
 */
package com.cynonex.wave.ucm.ui.setting;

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

import com.cynonex.wave.ucm.bean.json.StatusEntity;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.List;

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {

    public static final String TAG = "StatusAdapter";

    /**
     * Mode passed to StatusDialog.isAccountStatus; it decides the icons, the divider and the
     * ellipsis handling for every row.
     */
    int status;

    Context mContext;

    LayoutInflater mInflater;

    /**
     * Shared with the owner, which fills and mutates it in place; a null list is treated as empty
     * by getItemCount.
     */
    List<StatusEntity> statusEntities;

    OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public StatusAdapter(Context context, List<StatusEntity> statusEntities) {
        this.mInflater = LayoutInflater.from(context);
        this.statusEntities = statusEntities;
        mContext = context;
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_me_status, parent, false);
        return new StatusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {
        StatusEntity statusEntity = statusEntities.get(position);

        // For example, a display name "Busy" with custom name "Lunch" shows as "Busy(Lunch)".
        holder.statusNameTv.setText(displayName(statusEntity));

        // INVISIBLE rather than GONE, so the row keeps the check mark's space and unchecked names
        // stay aligned with checked ones.
        holder.statusSelectedIv.setVisibility(statusEntity.isChecked ? View.VISIBLE : View.INVISIBLE);

        int left = getLeft(position);
        // getLeft returns -1 for rows without an icon; the icon is then removed from layout, and
        // any other value shows it.
        holder.statusIv.setVisibility(left == -1 ? View.GONE : View.VISIBLE);

        if (left > 0) {
            holder.statusIv.setImageResource(left);
        }

        holder.divider.setVisibility(visible(status, position) ? View.VISIBLE : View.GONE);

        // A fresh listener on every bind captures this row's position, so a recycled view always
        // reports the row it currently shows.
        holder.itemView.setOnClickListener(new OnItemClickImpl(position));

        // The row with id "6" is drawn in the blue colour in both modes.
        boolean isAddWorkStatus = "6".equals(statusEntity.getId());
        holder.statusNameTv.setTextColor(ActivityCompat.getColor(mContext, isAddWorkStatus
                ? R.color.color_4795ED : R.color.color_333333));


        // 自定义工作状态被省略时，保留末尾的右括号
        if (!StatusDialog.isAccountStatus(status) && isAddWorkStatus) {
            // Runs after layout, since getLayout is null until the TextView is measured; if it is
            // still null, the text is left as is.
            holder.statusNameTv.post(() -> {
                Layout layout = holder.statusNameTv.getLayout();
                if (layout == null) return;
                int ellipsisCount = layout.getEllipsisCount(0);
                int oldCount = layout.getText().length();

                if (ellipsisCount <= 0) return; //没有省略，不用在处理

                String statusText = holder.statusNameTv.getText().toString();
                // Keeps the visible characters minus four, then appends "...)". For example, a
                // 20-character text with 5 ellipsized characters keeps 20 - 5 - 4 = 11 characters
                // plus "...)", so the closing bracket stays visible.
                int substring = (oldCount - ellipsisCount) - 4;
                String text = statusText.substring(0, substring) + "...)";
                holder.statusNameTv.setText(text);
            });
        }
    }

    private String displayName(StatusEntity entity) {
        String customName = entity.getCustomName();
        if (!TextUtils.isEmpty(customName)) {
            return entity.getDisplayName() + "(" + customName + ")";
        }
        return entity.getDisplayName();
    }

    private boolean visible(int status, int position) {
        if (StatusDialog.isAccountStatus(status)) return false;
        return position == getItemCount() - 1;
    }

    private int getTextColor(int status, int position) {
        if (StatusDialog.isAccountStatus(status)) return ActivityCompat.getColor(mContext, R.color.color_333333);

        boolean last = position == getItemCount() - 1;
        return ActivityCompat.getColor(mContext, last ? R.color.color_4C9BE6 : R.color.color_333333);
    }

    /**
     * Work mode: with 7 rows, only position 6 gets the add icon and the others get -1. Account
     * mode: positions 0 to 3 map to online, busy, do-not-disturb and away, and every later
     * position shows offline.
     */
    private int getLeft(int position) {
        if (!StatusDialog.isAccountStatus(status)) {
            return position == getItemCount() - 1 ? R.mipmap.ic_work_status_add : -1;
        }

        return position == 0 ? R.mipmap.ic_status_online :
                position == 1 ? R.mipmap.ic_status_busy :
                        position == 2 ? R.mipmap.ic_status_dont_disturb :
                                position == 3 ? R.mipmap.ic_status_away : R.mipmap.ic_status_offline;
    }

    @Override
    public int getItemCount() {
        return statusEntities == null ? 0 : statusEntities.size();
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position, int mStatus);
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

    /**
     * Reads the adapter's status at click time, not at bind time, so a later setStatus changes
     * what the callback receives.
     */
    class OnItemClickImpl implements View.OnClickListener {
        int position;

        public OnItemClickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            L.d(TAG, "onClick: ");
            if (StatusAdapter.this.onItemClickListener != null) {
                StatusAdapter.this.onItemClickListener.onItemClick(v, position, status);
            }
        }
    }
}
