/*
 * Shows a popup with a vertical list of option labels for one list item and reports a tapped
 * option to a listener, together with a caller-set position. Callers set that position with
 * setTargetPosition, fill the options with notifyDataChanged and then call show with an anchor
 * view. show measures the popup and the anchor and centres the popup horizontally on the screen.
 * It places the popup below the anchor, or above it when there is not enough room below.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.bean.PopupItem;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup window listing options for a session item.
 */
public class ChatSessionOptions extends PopupWindow {

    public static final String TAG = "ChatSessionOptions";

    /**
     * The inflated popup content, measured again on each show; the screen size is read once at
     * construction.
     */
    View convertView;
    int screenHeight;
    int screenWidth;
    /**
     * Set by the caller and passed back unchanged with every option click; it is not the option's
     * index.
     */
    int targetPosition;

    /**
     * Gap in pixels between the anchor's bottom and a popup shown below it.
     */
    int offsetY;

    /**
     * Shared with the adapter by reference, so notifyDataChanged replaces its contents in place.
     */
    List<PopupItem> mPopupOptions = new ArrayList<>();
    private OnItemOptionClickListener onItemOptionClickListener;
    OptionsAdapter mOptionAdapter;

    public ChatSessionOptions(Context context) {
        super(context);
        convertView = LayoutInflater.from(context).inflate(R.layout.chat_session_options, null, false);
        RecyclerView recyclerView = convertView.findViewById(R.id.recyclerView);
        screenWidth = Common.getScreenWidth(context);
        screenHeight = Common.getScreenHeight(context);

        offsetY = context.getResources().getDimensionPixelSize(R.dimen.margin_5);

        mOptionAdapter = new OptionsAdapter(context, mPopupOptions);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mOptionAdapter);

        // A transparent background together with focusable and outside-touchable lets a tap
        // outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setContentView(convertView);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnItemOptionClickListener(OnItemOptionClickListener onItemOptionClickListener) {
        this.onItemOptionClickListener = onItemOptionClickListener;
    }

    public void notifyDataChanged(List<PopupItem> items) {
        mPopupOptions.clear();
        mPopupOptions.addAll(items);
        mOptionAdapter.notifyDataSetChanged();
    }

    public void show(View view) {
        // Measuring with UNSPECIFIED gives the content's natural size before it is shown.
        convertView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int measuredWidth = convertView.getMeasuredWidth();
        final int measuredHeight = convertView.getMeasuredHeight();

        L.d(TAG, "show measuredWidth: %d, measuredHeight: %d", measuredWidth, measuredHeight);

        int[] pos = new int[2];
        view.getLocationInWindow(pos);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int anchorMeasuredHeight = view.getMeasuredHeight();
        L.d(TAG, "show anchorMeasuredHeight: %d", anchorMeasuredHeight);
        L.d(TAG, "show location x: %d, y: %d", pos[0], pos[1]);

        // show above the anchor when there is not enough room below it
        boolean isUp = screenHeight < pos[1] + measuredHeight + anchorMeasuredHeight + offsetY;
        L.d(TAG, "show isUp: %b", isUp);

        // Centred on the screen rather than on the anchor.
        int popupX = (screenWidth / 2 - (measuredWidth / 2));
        // Above the anchor the popup touches it without the offset gap.
        int popupY = isUp ? pos[1] - measuredHeight : pos[1] + anchorMeasuredHeight + offsetY;
        L.d(TAG, "show x: %d, y: %d", popupX, popupY);
        showAtLocation(view, Gravity.NO_GRAVITY, popupX, popupY);
    }

    public void setTargetPosition(int targetPosition) {
        this.targetPosition = targetPosition;
    }

    class OptionsAdapter extends RecyclerView.Adapter<OptionsViewHolder> {
        Context mContext;
        List<PopupItem> mItems;
        LayoutInflater mInflater;

        public OptionsAdapter(Context context, List<PopupItem> items) {
            this.mItems = items;
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public OptionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = mInflater.inflate(R.layout.item_chat_session_option, parent, false);
            return new OptionsViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(OptionsViewHolder holder, int position) {
            PopupItem item = mItems.get(position);
            holder.mOptionNameTv.setText(item.getItemName());
            // A new listener on each bind carries the item for this position.
            holder.mOptionNameTv.setOnClickListener(new OnItemClickImpl(position, item));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    static class OptionsViewHolder extends RecyclerView.ViewHolder {

        TextView mOptionNameTv;

        public OptionsViewHolder(View itemView) {
            super(itemView);
            mOptionNameTv = itemView.findViewById(R.id.tv_option_name);
        }
    }

    class OnItemClickImpl implements View.OnClickListener {

        int position;
        PopupItem item;

        public OnItemClickImpl(int position, PopupItem item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The stored option position is not passed on; the listener receives the item and
            // targetPosition.
            if (onItemOptionClickListener != null) {
                onItemOptionClickListener.onItemOptionClick(v, item, targetPosition);
            }
        }
    }

    public interface OnItemOptionClickListener {

        void onItemOptionClick(View itemView, PopupItem item, int position);
    }
}
