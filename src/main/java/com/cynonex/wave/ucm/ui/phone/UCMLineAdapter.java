/*
 * Feeds a list view of the active call lines. Each row shows the line's name or meeting subject,
 * its number and a state icon, and the current line gets its own icons, background and text color.
 * notifyDataSetChanged(list, currentLine) copies the list into the adapter and records the current
 * line before asking the view to redraw. getView reads only that copy, so rows change only after
 * the next such call.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.List;

public class UCMLineAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * The adapter's own copy, so changes to the caller's list take effect only on the next
     * notifyDataSetChanged.
     */
    private final List<LineObj> mCurrentActiveLines = new ArrayList<>();
    private LineObj mCurrentLine;

    public UCMLineAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Clears and refills the copy, then signals the list view. An empty list shows no rows.
     */
    public void notifyDataSetChanged(List<LineObj> activeLineList, LineObj currentLine) {
        mCurrentActiveLines.clear();
        mCurrentLine = currentLine;
        mCurrentActiveLines.addAll(activeLineList);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCurrentActiveLines.size();
    }

    @Override
    public LineObj getItem(int position) {
        return mCurrentActiveLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not the line id; the line id is kept in the row's tag instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.ucm_line_item, null);
        }
        ImageView stateView = convertView.findViewById(R.id.line_icon);
        TextView name = convertView.findViewById(R.id.line_name);
        TextView numberView = convertView.findViewById(R.id.line_number);
        View layout = convertView.findViewById(R.id.line_layout);
        LineObj line = getItem(position);
        // Connect type 0 shows the caller's name. Any other type shows the meeting subject, or if
        // the subject is empty, video_meeting for type 1 and audio_meeting for the rest.
        boolean isPeer2Peer = line.mConnectType == 0;
        if (isPeer2Peer) {
            name.setText(line.getCallerName());
        } else {
            String content = line.mSubject;
            if (TextUtils.isEmpty(content)) {
                name.setText(mContext.getString(line.mConnectType == 1
                        ? R.string.video_meeting : R.string.audio_meeting));
            } else {
                name.setText(content);
            }
        }
        String number = line.getCallerNumber();
        // The raw number replaces the caller number only when mCallStartType is 2 and the raw
        // number is not empty.
        numberView.setText(line.mCallStartType == 2
                && !TextUtils.isEmpty(line.mCallerRawNumber) ? line.mCallerRawNumber : number);

        // The current line is matched by line id, not by object identity, so a fresh LineObj for
        // the same line still counts.
        boolean isCurLine = mCurrentLine != null && mCurrentLine.getLineId() == line.getLineId();
        // Each state has two icons: the "_1" one for the current line and the icon_line one for
        // the others. Unlisted states keep whatever image the reused row last had.
        switch (line.getState()) {
        case LineStatusBase.STATUS_RINGING:
        case LineStatusBase.STATUS_PREVIEW:
            stateView.setImageResource(isCurLine ? R.mipmap.call_callin_1 : R.mipmap.icon_line_callin);
            break;
        case LineStatusBase.STATUS_CALLING:
        case LineStatusBase.STATUS_RINGBACK:
            stateView.setImageResource(isCurLine ? R.mipmap.call_callout_1 : R.mipmap.icon_line_callout);
            break;
        case LineStatusBase.STATUS_CONNECTED:
            if (isCurLine) {
                stateView.setImageResource(isPeer2Peer ? R.mipmap.call_talking_1 : R.mipmap.call_conf_1);
            } else {
                stateView.setImageResource(isPeer2Peer ? R.mipmap.icon_line_talking : R.mipmap.icon_line_conf);
            }

            break;
        case LineStatusBase.STATUS_FAILED:
            stateView.setImageResource(isCurLine ? R.mipmap.call_missed_1 : R.mipmap.icon_line_missed);
            break;
        case LineStatusBase.STATUS_ONHOLD:
            if (isCurLine) {
                stateView.setImageResource(isPeer2Peer ? R.mipmap.call_holding_1 : R.mipmap.call_conf_holding_1);
            } else {
                stateView.setImageResource(isPeer2Peer ? R.mipmap.icon_line_holding : R.mipmap.icon_line_conf_hold);
            }
            break;
        default:
            break;
        }

        // A held line always shows the hold icon, overriding the icon chosen from its state above.
        if (line.mIsHeld) {
            if (isCurLine) {
                stateView.setImageResource(isPeer2Peer ? R.mipmap.call_holding_1 : R.mipmap.call_conf_holding_1);
            } else {
                stateView.setImageResource(isPeer2Peer ? R.mipmap.icon_line_holding : R.mipmap.icon_line_conf_hold);
            }
        }
        UCMLog.d("UCMLineAdapter","line subject :"+line.mSubject);

        // Background and number color are set on every call, so a reused row never keeps the
        // previous line's highlight.
        layout.setBackgroundResource(!isCurLine ? R.drawable.ucm_line_adapter_item_bg_normal :
                R.drawable.ucm_line_adapter_item_bg_current);
        numberView.setTextColor(mContext.getResources().
                getColor(!isCurLine ? R.color.color_7C828A : R.color.white));


        convertView.setTag(line.getLineId());
        return convertView;
    }
}
