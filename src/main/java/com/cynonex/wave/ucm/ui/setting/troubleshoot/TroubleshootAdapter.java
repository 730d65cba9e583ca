/*
 * Backs a RecyclerView listing troubleshooting checks: a title row, subtitle rows per check
 * category, main rows for individual checks with a status icon and guide texts, and a summary row
 * with the overall result. Each TroubleshootData item picks its own row layout through
 * getItemType, and onBindViewHolder maps its status, subtype, type and success fields to drawables
 * and strings. Guide button taps and the summary's feedback and manual buttons are forwarded to
 * the single InnerListener. The add, set, remove and clear methods change only the list, so
 * refreshing the view is left to the caller through the adapter's notify calls.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.setting.troubleshoot.data.TroubleshootData;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.data.TroubleshootGuideData;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.listener.TroubleshootGuideListener;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class TroubleshootAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * List order is display order. getDataList returns this same list, so changes made through it
     * appear on the next bind.
     */
    private final List<TroubleshootData> mDataList = new ArrayList<>();
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Read at click time rather than when holders are created, so a listener set after rows exist
     * still receives clicks.
     */
    private InnerListener mListener;

    public interface InnerListener{
        void onGotoFeedback();
        void onOpenManual();
        void onClickGuideButton(TroubleshootData data, TroubleshootGuideData guideData);
    }

    public TroubleshootAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setListener(InnerListener listener){
        mListener = listener;
    }

    public void addData(TroubleshootData data){
        mDataList.add(data);
    }

    public void setData(int index, TroubleshootData data){
        // The index must be in range, or List.set throws; no range check happens here.
        mDataList.set(index, data);
    }

    public void removeData(int index){
        // Later items shift down by one, so positions held elsewhere become stale.
        mDataList.remove(index);
    }

    public TroubleshootData getLast() {
        // On an empty list this asks for index -1, which getData turns into null instead of
        // throwing.
        return getData(getItemCount()-1);
    }

    public TroubleshootData getData(int index) {
        // Out-of-range indexes return null rather than throwing.
        if(index>=0 && index < mDataList.size()){
            return mDataList.get(index);
        }
        return null;
    }

    public List<TroubleshootData> getDataList(){
        return mDataList;
    }

    public void clearData(){
        mDataList.clear();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // item types: 1 title, 3 main, 4 result, others subtitle
        switch (viewType){
            case 1:
                View titleView = mInflater.inflate(
                        R.layout.troubleshoot_adapter_item_title,
                        parent, false);
                holder = new TitleHolder(titleView);
                break;

            case 3:
                View mainView = mInflater.inflate(
                        R.layout.troubleshoot_adapter_item_main,
                        parent, false);
                MainHolder mainHolder = new MainHolder(mainView);
                // Attached once per created holder. The guide layout supplies the item it is
                // currently bound to, so recycled holders report the right data.
                mainHolder.mGuideLayout.setListener(new TroubleshootGuideListener() {
                    @Override
                    public void onClickButton(TroubleshootData data, TroubleshootGuideData guideData) {
                        if(mListener != null){
                            mListener.onClickGuideButton(data, guideData);
                        }
                    }
                });
                holder = mainHolder;
                break;

            case 4:
                View resultView = mInflater.inflate(
                        R.layout.troubleshoot_adapter_item_summary,
                        parent, false);
                ResultHolder resultHolder = new ResultHolder(resultView);
                // Summary buttons are wired once at creation; they carry no item data, so
                // rebinding needs no new listeners.
                resultHolder.mFeedbackButton.setOnClickListener(v -> {
                    if(mListener != null){
                        mListener.onGotoFeedback();
                    }
                });
                resultHolder.mManualButton.setOnClickListener(v -> {
                    if(mListener != null){
                        mListener.onOpenManual();
                    }
                });
                holder = resultHolder;
                break;

            default:
                View defaultView = mInflater.inflate(
                        R.layout.troubleshoot_adapter_item_subtitle,
                        parent, false);
                holder = new SubtitleHolder(defaultView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Looked up by position even for the title row, which does not use it, so every position
        // must hold an item.
        TroubleshootData data = mDataList.get(position);
        if(holder instanceof MainHolder mainHolder){
            // status: 2 detecting, 3 finished
            int iconResId = switch (data.getStatus()) {
                case 2 -> R.drawable.troubleshoot_detecting;
                // A finished check picks the success or failed icon from isSuccess; any status
                // other than 2 or 3 shows the idle icon.
                case 3 -> data.isSuccess() ? R.mipmap.troubleshoot_success
                        : R.mipmap.troubleshoot_failed;
                default -> R.mipmap.troubleshoot_idle;
            };
            mainHolder.mIconImageView.setImageResource(iconResId);

            // Subtype selects the check's title; 1 and any unlisted value fall back to the
            // app-permission title.
            int titleResId = switch (data.getSubType()) {
                case 2 -> R.string.troubleshoot_notification_settings;
                case 3 -> R.string.troubleshoot_push_title;
                case 4 -> R.string.troubleshoot_notification_system_settings;
                case 5 -> R.string.troubleshoot_ucm_network;
                default -> R.string.troubleshoot_app_permission;
            };
            mainHolder.mTitleTextView.setText(titleResId);
            // The guide rows are rebuilt on every bind, because a recycled holder may have shown
            // another item before.
            mainHolder.mGuideLayout.setData(data);

        }else if(holder instanceof TitleHolder titleHolder){
            // The title row always shows the same fixed string, whatever the item holds.
            int titleResId = R.string.troubleshoot_system_self_detect;
            titleHolder.mTitleTextView.setText(titleResId);

        }else if(holder instanceof SubtitleHolder subtitleHolder){
            // Type 2 gives the notification heading, 3 the network heading, and anything else the
            // permission heading.
            int titleResId = switch (data.getType()) {
                case 2 -> R.string.troubleshoot_notification;
                case 3 -> R.string.troubleshoot_network;
                default -> R.string.troubleshoot_permission;
            };
            subtitleHolder.mTitleTextView.setText(titleResId);

        }else if(holder instanceof ResultHolder resultHolder){
            // Both branches set the icon, divider colour, background and both texts, so a recycled
            // holder never keeps the other outcome's look.
            if(data.isSuccess()){
                resultHolder.mIconImageView.setImageResource(R.mipmap.troubleshoot_result_ok);
                resultHolder.mDividerView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.color_E0EFEA));
                resultHolder.mBgView.setBackgroundResource(R.drawable.troubleshoot_result_ok_bg);
                resultHolder.mTitleTextView.setText(R.string.troubleshoot_detect_ok_title);
                resultHolder.mSubtitleTextView.setText(R.string.troubleshoot_detect_ok_sutitle);

            }else{
                resultHolder.mIconImageView.setImageResource(R.mipmap.troubleshoot_result_failed);
                resultHolder.mDividerView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.color_FFDCDC));
                resultHolder.mBgView.setBackgroundResource(R.drawable.troubleshoot_result_failed_bg);
                // The problem count fills the string's format argument; a count of 2 is
                // substituted into the failure title.
                String title = mContext.getString(R.string.troubleshoot_detect_bad_title, data.getProblemCount());
                resultHolder.mTitleTextView.setText(title);
                resultHolder.mSubtitleTextView.setText(R.string.troubleshoot_detect_bad_subtitle);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type, not its position, picks the layout, and an unknown value is shown
        // as a subtitle row.
        return mDataList.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private static class TitleHolder extends RecyclerView.ViewHolder{
        private final TextView mTitleTextView;

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            // The title layout's root view must itself be a TextView, or this cast throws.
            mTitleTextView = (TextView)itemView;
        }
    }

    private static class SubtitleHolder extends RecyclerView.ViewHolder{
        private final TextView mTitleTextView;

        public SubtitleHolder(@NonNull View itemView) {
            super(itemView);
            // As with the title row, the subtitle layout's root must be a TextView.
            mTitleTextView = (TextView)itemView;
        }
    }

    private static class MainHolder extends RecyclerView.ViewHolder{
        private final ImageView mIconImageView;
        private final TextView mTitleTextView;
        private final TroubleshootGuideLayout mGuideLayout;

        public MainHolder(@NonNull View itemView) {
            super(itemView);
            // These ids must exist in the main item layout; a missing one leaves a null field that
            // fails at bind time.
            mIconImageView = itemView.findViewById(R.id.icon_image_view);
            mTitleTextView = itemView.findViewById(R.id.title_text_view);
            mGuideLayout = itemView.findViewById(R.id.guide_layout);
        }
    }

    private static class ResultHolder extends RecyclerView.ViewHolder{
        private final ImageView mIconImageView;
        private final TextView mTitleTextView;
        private final TextView mSubtitleTextView;
        private final View mFeedbackButton;
        private final View mManualButton;
        private final View mDividerView;
        private final View mBgView;

        public ResultHolder(@NonNull View itemView) {
            super(itemView);
            // All seven views are looked up once here so that binding does no view searches.
            mIconImageView = itemView.findViewById(R.id.icon_image_view);
            mTitleTextView = itemView.findViewById(R.id.title_text_view);
            mSubtitleTextView = itemView.findViewById(R.id.subtitle_text_view);
            mFeedbackButton = itemView.findViewById(R.id.feedback_button);
            mManualButton = itemView.findViewById(R.id.manual_button);
            mDividerView = itemView.findViewById(R.id.divider_view);
            mBgView = itemView.findViewById(R.id.bg_view);
        }
    }
}
