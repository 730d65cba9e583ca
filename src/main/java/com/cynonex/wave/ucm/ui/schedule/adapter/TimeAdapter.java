/*
 * Shows selectable time slots whose integer status drives each row's checkbox image, status text
 * and colour; only status 1 rows can join the selection. A tap goes to checkTimeValid, which uses
 * sIndex as the anchor and hasChecked to grow or trim a run of adjacent checked slots, redraws the
 * list and reports whether anything is still checked. Data must be loaded through
 * notifyDataSetChanged(List) so sIndex and hasChecked match the new entities.
 */
package com.cynonex.wave.ucm.ui.schedule.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.schedule.entity.TimeEntity;
import com.cynonex.wavesdk.R;

import java.util.List;

public class TimeAdapter extends ScheduleAdapter<TimeEntity> {

    private OnCheckedTimeChangeListener onCheckedTimeChangeListener;
    /**
     * hasValid holds the result of the last updateValid call, hasChecked whether any entity is
     * checked, and sIndex the index a new selection extends from.
     */
    private boolean hasValid;
    private boolean hasChecked;
    private int sIndex;

    public TimeAdapter(Context context) {
        super(context);
    }

    public void setOnCheckedTimeChangeListener(OnCheckedTimeChangeListener onCheckedTimeChangeListener) {
        this.onCheckedTimeChangeListener = onCheckedTimeChangeListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_schedule_time, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.ivCheckbox = convertView.findViewById(R.id.iv_checkbox);
            viewHolder.tv_time = convertView.findViewById(R.id.tv_schedule_time);
            viewHolder.tv_time_status = convertView.findViewById(R.id.tv_time_status);
            viewHolder.itemView = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TimeEntity entity = getItem(position);
        viewHolder.tv_time.setText(String.format("%s - %s", entity.getStartTimeName(), entity.getEndTimeName()));
        viewHolder.ivCheckbox.setImageResource(getCheckboxImage(entity));
        viewHolder.tv_time_status.setText(getTimeStatus(entity));
        viewHolder.tv_time.setTextColor(getTextColor(entity));
        viewHolder.tv_time_status.setTextColor(getTextColor(entity));
        viewHolder.itemView.setOnClickListener(new OnCheckedChangeListener(position));
        return convertView;
    }

    private int getTextColor(TimeEntity entity) {
        // Only status 1 gets black text; every other status is greyed.
        boolean isNormal = 1 == entity.getStatus();
        return ActivityCompat.getColor(mContext, isNormal ? R.color.black : R.color.color_C4C7CC);
    }

    @Override
    public void notifyDataSetChanged(List<TimeEntity> entities) {
        super.notifyDataSetChanged(entities);
        sIndex = 0;
        hasChecked = false;
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).isChecked()) {
                sIndex = i;
                hasChecked = true;
            }
        }
    }

    /**
     * Status 1, or any value not listed, gives an empty label; 4 and 5 share the fully-occupied
     * text.
     */
    private String getTimeStatus(TimeEntity entity) {
        String status = "";
        if (2 == entity.getStatus()) {//expired
            status = mContext.getString(R.string.schedule_time_expired);
        } else if (3 == entity.getStatus()) {
            status = mContext.getString(R.string.schedule_time_occupied);
        } else if (4 == entity.getStatus() || 5 == entity.getStatus()) {
            status = mContext.getString(R.string.schedule_time_occupied_full);
        }
        return status;
    }

    /**
     * Statuses 3 and 4 show a disabled checked box and 2 and 5 a disabled empty box; any other
     * status follows the entity's own checked flag.
     */
    private int getCheckboxImage(TimeEntity entity) {
        if (2 == entity.getStatus()) {
            return R.mipmap.ic_checkbox_checkable_disable;
        } else if (3 == entity.getStatus()) {
            return R.mipmap.ic_checkbox_checked_disable;
        } else if (4 == entity.getStatus()) {
            return R.mipmap.ic_checkbox_checked_disable;
        } else if (5 == entity.getStatus()) {
            return R.mipmap.ic_checkbox_checkable_disable;
        } else {
            return entity.isChecked() ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable;
        }
    }

    public interface OnCheckedTimeChangeListener {
        void onCheckedTimeChange(boolean checked);
    }

    static class ViewHolder {
        ImageView ivCheckbox;
        TextView tv_time, tv_time_status;
        View itemView;
    }

    private void checkTimeValid(int pos) {
        Log.i(TAG, "checkTimeValid: position -- " + pos + " -- sIndex: " + sIndex);
        // Rows with any other status are ignored apart from a log line.
        if (mEntities.get(pos).getStatus() == 1) {
            updateValid(pos);
            if (hasValid) {
                if (hasChecked) {
                    // Tapping an unchecked row while others are checked marks every row from the
                    // anchor to it: with rows 2 to 3 checked and sIndex 3, tapping 6 checks 3 to
                    // 6, giving 2 to 6.
                    if (!mEntities.get(pos).isChecked()) {
                        int min = Math.min(sIndex, pos);
                        int max = Math.max(sIndex, pos);
                        for (int i = min; i < mEntities.size(); i++) {
                            mEntities.get(i).setChecked(true);
                            if (max == i) {
                                break;
                            }
                        }
                    } else {
                        // Tapping a checked row finds the first run of checked rows, then unchecks
                        // from its nearer end through the tapped row, ties going to the lower end.
                        // With run 2 to 6, tapping 3 (distance 1 against 3) unchecks 2 to 3,
                        // leaving 4 to 6; tapping 5 (3 against 1) unchecks 5 to 6, leaving 2 to 4.
                        int minCheck = -1, maxCheck = -1;
                        for (int i = 0; i < mEntities.size(); i++) {
                            if (minCheck < 0 && mEntities.get(i).isChecked()) {
                                minCheck = i;
                            }
                            if (mEntities.get(i).isChecked()) {
                                maxCheck = i;
                            }
                            if (maxCheck >= 0 && !mEntities.get(i).isChecked()) {
                                break;
                            }
                        }
                        if (Math.abs(pos - minCheck) <= Math.abs(pos - maxCheck)) {
                            maxCheck = pos;
                        } else {
                            minCheck = pos;
                        }
                        for (int i = minCheck; i < mEntities.size(); i++) {
                            mEntities.get(i).setChecked(false);
                            if (i == maxCheck) {
                                break;
                            }
                        }
                    }
                } else {
                    // With nothing checked, the tapped row simply becomes checked.
                    mEntities.get(pos).setChecked(!mEntities.get(pos).isChecked());
                    hasChecked = true;
                }
                // The tapped row becomes the anchor and the list is redrawn; update then
                // recomputes hasChecked before it is reported, so trimming a one-row run such as 2
                // to 2 by tapping 2 reports false.
                sIndex = pos;
                notifyDataSetChanged();
                update();
                if (null != onCheckedTimeChangeListener) {
                    onCheckedTimeChangeListener.onCheckedTimeChange(hasChecked);
                }
                Log.i(TAG, "checkTimeValid: " + sIndex);
            } else {
                // Reached when the range from the anchor to the tapped row crosses a row whose
                // status is not 1; the user sees the expired-time hint instead of a change.
                if (mEntities.get(pos).getStatus() == 1) {
                    Toast.makeText(mContext, mContext.getString(R.string.schedule_time_expired_hint), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Log.w(TAG, "checkTimeValid: the time is not valid");
        }
    }

    /**
     * Valid unless something is checked and a row between sIndex and pos inclusive has a status
     * other than 1; for example anchor 2, tap 5, and row 4 with status 3 makes it invalid. The i
     * <= max test keeps the check inside that range.
     */
    private void updateValid(int pos) {
        hasValid = true;
        if (!hasChecked) return;
        int max = Math.max(sIndex, pos);
        int min = Math.min(sIndex, pos);
        for (int i = min; i < mEntities.size(); i++) {
            if (mEntities.get(i).getStatus() != 1 && i <= max) {
                hasValid = false;
                break;
            }
        }
    }

    /**
     * Stops at the first checked entity found.
     */
    private void update() {
        hasChecked = false;
        for (TimeEntity entity : mEntities) {
            if (entity.isChecked()) {
                hasChecked = true;
                break;
            }
        }
    }

    /**
     * Bound per row with the position it was shown at; each tap runs checkTimeValid for that
     * position.
     */
    private class OnCheckedChangeListener implements View.OnClickListener {

        int position;

        public OnCheckedChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            checkTimeValid(position);
        }
    }
}
