/*
 * Backs a RecyclerView of call-history rows kept in an internal list, and provides a static date
 * formatter that other screens use. notifyDataSetChanged(List) replaces the whole list and
 * triggers a full redraw, and getItemCount reads the same list. Each row is inflated from a
 * participant layout, and its holder looks up the member and duration text views once.
 * formatCallDate shares one lazily built static SimpleDateFormat, whose 12- or 24-hour pattern
 * comes from the system setting at first use.
 */
package com.cynonex.wave.ucm.ui.call;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.db.entity.CallHistoryEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CallHistoryAdapter extends RecyclerView.Adapter<CallHistoryAdapter.AdapterHolder> {
    private static final String TAG = CallHistoryAdapter.class.getSimpleName();
    private List<CallHistoryEntity> historyEntities;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Static and built only on the first formatCallDate call, so every adapter and caller shares
     * it, and a later change to the 12/24-hour setting is not seen in this process.
     */
    private static SimpleDateFormat dateFormat;
    private boolean isP2P = true;

    public CallHistoryAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        historyEntities = new ArrayList<>();
    }

    public void setP2P(boolean p2P) {
        isP2P = p2P;
    }

    @NonNull
    @Override
    public AdapterHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_call_history_participant, viewGroup, false);
        return new AdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterHolder adapterHolder, int i) {
    }

    static class AdapterHolder extends RecyclerView.ViewHolder {
        private TextView tvMember;
        private TextView tvDuration;

        public AdapterHolder(@NonNull View itemView) {
            super(itemView);
            tvMember = itemView.findViewById(R.id.tv_member_name);
            tvDuration = itemView.findViewById(R.id.tv_meeting_duration);
        }
    }

    /**
     * Picks an icon from direction and media. call_type 3 gives the missed icons, 1 the incoming
     * ones, and any other value, including 2, the outgoing ones. media_type 0 picks the audio
     * variant and any other value the video variant. If the resource cannot be loaded, it falls
     * back to the audio incoming icon.
     */
    private Drawable getCallDrawable(CallHistoryEntity entity) {
        int resId;
        // media type 0 is an audio call
        boolean isAudio = entity.getMedia_type() == 0;
        boolean inbound = entity.getCall_type() == 1;
        boolean callout = entity.getCall_type() == 2;
        boolean miss = entity.getCall_type() == 3;

        if (!miss) {
            if (inbound) {
                resId = isAudio ? R.mipmap.icon_callin : R.mipmap.icon_video_in;
            } else {
                resId = callout ? isAudio ? R.mipmap.icon_callout : R.mipmap.icon_video_out : isAudio ? R.mipmap.icon_callout : R.mipmap.icon_video_out;
            }
        } else {
            resId = isAudio ? R.mipmap.icon_misscall : R.mipmap.icon_video_miss;
        }

        Drawable icon = ActivityCompat.getDrawable(mContext, resId);
        if (icon != null) {
            // Bounds are set to the intrinsic size so the drawable has a size even where the
            // caller does not set one.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        return null == icon ? ActivityCompat.getDrawable(mContext, R.mipmap.icon_callin) : icon;
    }


    @Override
    public int getItemCount() {
        return historyEntities.size();
    }

    /**
     * The list must be non-null, since ArrayList.addAll throws on null. Clearing first means
     * nothing from the old contents survives, while duplicates in the new list are kept.
     */
    public void notifyDataSetChanged(List<CallHistoryEntity> list) {
        historyEntities.clear();
        historyEntities.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the full date and time, or only the time when the timestamp falls on today's
     * calendar day in the default time zone.
     */
    public static String formatCallDate(Context context, long date) {
        initSimpleDateFormat(context);
        String str = dateFormat.format(new Date(date));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        int nowDay = calendar.get(Calendar.DATE);

        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(new Date(date));
        int targetDay = targetCalendar.get(Calendar.DATE);

        // Day of month alone is not enough, so year and month are checked too. Both patterns begin
        // with 'yyyy/MM/dd ', which is ten characters plus a space, so substring(11) keeps only
        // the time, such as 'HH:mm' or 'h:mm a'.
        if (nowDay == targetDay
                && calendar.get(Calendar.YEAR) == targetCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == targetCalendar.get(Calendar.MONTH)) {
            // 同一天，显示时间
            return str.substring(11);
        }
        return str;
    }

    private static boolean isSameYearMonth(Date targetDate) {
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(targetDate);

        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date(System.currentTimeMillis()));

        int targetMonth = targetCalendar.get(Calendar.MONTH);
        int targetYear = targetCalendar.get(Calendar.YEAR);

        int nowYear = nowCalendar.get(Calendar.YEAR);
        int nowMonth = nowCalendar.get(Calendar.MONTH);

        Log.i(TAG, "isSameYearMonth: sYear = " + nowYear + "/" + nowMonth + " --  year = " + targetYear + "/" + targetMonth);

        return nowYear == targetYear && nowMonth == targetMonth;
    }

    /**
     * Reads Settings.System.TIME_12_24. Only the exact value "24" selects the 24-hour pattern;
     * null or any other value gives the 12-hour pattern with an AM/PM marker.
     */
    private static void initSimpleDateFormat(Context context) {
        if (dateFormat != null)
            return;
        String is24 = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        if ("24".equals(is24))
            dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        else
            dateFormat = new SimpleDateFormat("yyyy/MM/dd h:mm a", Locale.getDefault());
    }
}
