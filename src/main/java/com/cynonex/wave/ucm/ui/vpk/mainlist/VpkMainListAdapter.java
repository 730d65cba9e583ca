/*
 * Feeds the key list RecyclerView from two lists: mModelList holds the source models and mDataList
 * holds the rows actually shown. createDataFromModelList turns models into rows and flattens BLF
 * groups into their member rows. The set, add and insert methods change either list directly and
 * never notify the RecyclerView, so callers must call the notify methods themselves. Each row's
 * view type selects the holder in onCreateViewHolder, and onBindViewHolder fills that holder from
 * the row. isEditMode and createBlfSubHolder are overridable and return fixed answers here.
 */
package com.cynonex.wave.ucm.ui.vpk.mainlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.ui.vpk.annotation.VpkType;
import com.cynonex.wave.ucm.ui.vpk.data.VpkModel;
import com.cynonex.wave.ucm.ui.vpk.mainlist.viewholder.VpkBlfGroupItemHolder;
import com.cynonex.wave.ucm.ui.vpk.mainlist.viewholder.VpkBlfSubItemHolder;
import com.cynonex.wave.ucm.ui.vpk.mainlist.viewholder.VpkDividerItemHolder;
import com.cynonex.wave.ucm.ui.vpk.mainlist.viewholder.VpkMainItemHolder;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class VpkMainListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final static String TAG = "VpkMainListAdapter";
    /**
     * View types stored in VpkListData.mViewType; VpkListData.create assigns only TYPE_MAIN and
     * TYPE_BLF_GROUP.
     */
    public final static int TYPE_MAIN = 1;
    public final static int TYPE_DIVIDER = 2;
    public final static int TYPE_BLF_GROUP = 3;
    public final static int TYPE_BLF_SUB = 4;

    private InnerListener mListener;

    private final List<VpkListData> mDataList = new ArrayList<>();
    /**
     * Source models; they become rows in mDataList only when createDataFromModelList is called.
     */
    protected final List<VpkModel> mModelList = new ArrayList<>();

    protected final Context mContext;
    protected final LayoutInflater mInflater;

    public VpkMainListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Copies the given elements into the held list, and a null argument leaves it empty. Existing
     * rows are not touched.
     */
    public void setModelList(List<VpkModel> modelList) {
        mModelList.clear();
        if (modelList != null) {
            mModelList.addAll(modelList);
        }
    }

    /**
     * Returns the internal list itself, so a caller's changes alter the models that later become
     * rows.
     */
    public List<VpkModel> getModelList() {
        return mModelList;
    }

    /**
     * Position must be between 0 and the current size, as List.addAll requires; a null list is
     * ignored.
     */
    public void insertModelList(int position, List<VpkModel> modelList) {
        if (modelList != null) {
            mModelList.addAll(position, modelList);
        }
    }

    /**
     * Discards every current row and rebuilds the rows in model order. Each non-group row gets a
     * status lookup through updateStatus right after it is created, but member rows added for
     * groups do not. For example, the models dial, group(A, B) and park give the rows dial, A, B,
     * park.
     */
    public void createDataFromModelList() {
        mDataList.clear();
        for (VpkModel vpkModel : mModelList) {
            // type 2 is a BLF group: its members are listed instead of the group itself
            if (vpkModel.getType() == VpkType.BLF_GROUP) {
                List<VpkModel> blfList = vpkModel.getBlfList();
                // A group with no member list adds no rows.
                if (blfList != null) {
                    for (VpkModel blfModel : blfList) {
                        mDataList.add(VpkListData.create(mContext, blfModel));
                    }
                }
            } else {
                VpkListData listData = VpkListData.create(mContext, vpkModel);
                listData.updateStatus(mContext);
                mDataList.add(listData);
            }
        }
    }

    public void setListener(InnerListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the rows directly and leaves the model list as it was.
     */
    public void setData(List<VpkListData> dataList) {
        mDataList.clear();
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
    }

    public void addData(VpkListData listData) {
        mDataList.add(listData);
    }

    public void addData(List<VpkListData> dataList) {
        mDataList.addAll(dataList);
    }

    public void addData(int position, VpkListData listData) {
        mDataList.add(position, listData);
    }

    public void addData(int position, List<VpkListData> dataList) {
        mDataList.addAll(position, dataList);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_MAIN) {
            View itemView = mInflater.inflate(R.layout.vpk_main_list_adapter_main_item,
                    parent, false);
            return new VpkMainItemHolder(itemView);
        } else if (viewType == TYPE_BLF_GROUP) {
            View itemView = mInflater.inflate(R.layout.vpk_main_list_adapter_blf_group_item,
                    parent, false);
            return new VpkBlfGroupItemHolder(itemView);
        } else if (viewType == TYPE_BLF_SUB) {
            return createBlfSubHolder(parent);
        } else {
            View itemView = mInflater.inflate(R.layout.vpk_main_list_adapter_divider_item,
                    parent, false);
            return new VpkDividerItemHolder(itemView);
        }
    }

    protected RecyclerView.ViewHolder createBlfSubHolder(ViewGroup parent) {
        View itemView = mInflater.inflate(R.layout.vpk_main_list_adapter_main_item, parent, false);
        return new VpkMainItemHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        return getData(position).getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VpkListData data = getData(position);
        // Out-of-range positions bind nothing.
        if (data == null) {
            return;
        }
        if (holder instanceof VpkMainItemHolder) {
            VpkMainItemHolder itemHolder = (VpkMainItemHolder) holder;
            itemHolder.getTitleTextView().setText(data.getTitle());
            itemHolder.getSubtitleTextView().setText(data.getSubtitle());
            // Hides the subtitle when it is empty, so a row without a name shows only its title.
            itemHolder.getSubtitleTextView().setVisibility(TextUtils.isEmpty(data.getSubtitle()) ? View.GONE : View.VISIBLE);

            itemHolder.getVpkIconView().setImgResId(data.getIconRes());
            itemHolder.getVpkIconView().setEmptyResId(data.getEmptyIconRes());
            itemHolder.getVpkIconView().setFlashing(data.isIconFlashing());


            itemHolder.getSelectGroup().setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
            // Shows the 1-based position; for example, the first row reads 1.
            itemHolder.getNumberTextView().setText(String.valueOf(position + 1));
            itemHolder.getSelectImageView().setImageResource(data.isSelected() ? R.mipmap.vpk_list_item_select : R.mipmap.vpk_list_item_normal);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemHolder.getTitleTextView().getLayoutParams();
            // In edit mode, when the select group is visible, the title's start margin is 12dp;
            // otherwise it is 16dp. The layout params are set again on every bind because holders
            // are reused.
            lp.setMarginStart(ScreenUtils.dp2px(mContext, isEditMode() ? 12 : 16));
            itemHolder.getTitleTextView().setLayoutParams(lp);

            // Set on every bind so a reused holder always shows the normal background and hides
            // the drag background.
            itemHolder.getBgView().setVisibility(View.VISIBLE);
            itemHolder.getDragBgView().setVisibility(View.GONE);
        } else if (holder instanceof VpkBlfGroupItemHolder) {
            VpkBlfGroupItemHolder itemHolder = (VpkBlfGroupItemHolder) holder;
            itemHolder.getTitleTextView().setText(data.getTitle());
            itemHolder.getSelectGroup().setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
            itemHolder.getNumberTextView().setText(String.valueOf(position + 1));
            itemHolder.getSelectImageView().setImageResource(data.isSelected() ? R.mipmap.vpk_list_item_select : R.mipmap.vpk_list_item_normal);
            // An expanded group uses the top-piece background and a collapsed group uses the
            // normal item background.
            itemHolder.getBgView().setBackgroundResource(data.isExpand() ? R.drawable.vpk_blf_item_bg_top : R.drawable.vpk_main_item_bg_normal);
        } else if (holder instanceof VpkBlfSubItemHolder) {
            VpkBlfSubItemHolder itemHolder = (VpkBlfSubItemHolder) holder;
            itemHolder.getTitleTextView().setText(data.getTitle());
            itemHolder.getSubtitleTextView().setVisibility(TextUtils.isEmpty(data.getSubtitle()) ? View.GONE : View.VISIBLE);
            itemHolder.getSubtitleTextView().setText(data.getSubtitle());
            itemHolder.getIconImageView().setImageResource(data.getIconRes());
            int bgRes = data.getBgRes();
            // A value of 0 means no background was set, so the row falls back to plain white.
            if (bgRes > 0) {
                itemHolder.getBgView().setBackgroundResource(bgRes);
            } else {
                itemHolder.getBgView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            }
        }
    }

    public VpkListData getData(int position) {
        if (position < 0 || position >= mDataList.size()) {
            return null;
        }
        return mDataList.get(position);
    }

    public List<VpkListData> getDataList() {
        return mDataList;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Returns false here, so select controls stay hidden and titles keep the 16dp margin; the
     * method is public and non-final, so a subclass can override it.
     */
    public boolean isEditMode() {
        return false;
    }


    public interface InnerListener {
    }


}
