/*
 * Backs a RecyclerView that edits a list of VPK entries, built from three row kinds taken from
 * each VpkAddListData's view type: numbered main rows, a position row and an add row. Row state
 * lives in mDataList. The editors in each main row write straight back into their data item and
 * report through InnerListener, which also receives delete, add, type and button clicks.
 * addNewData and removeData change the list, shift main-row indexes and toggle delete buttons.
 * Text typed in the position row renumbers every main row from the entered start.
 */
package com.cynonex.wave.ucm.ui.vpk.addlist;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.common.ValueUtils;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.setting.gds.base.AbstractTextWatcher;
import com.cynonex.wave.ucm.ui.vpk.addlist.editbgview.VpkEditBgView;
import com.cynonex.wave.ucm.ui.vpk.annotation.VpkType;
import com.cynonex.wave.ucm.ui.vpk.typelist.VpkTypeUtils;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class VpkAddListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = VpkAddListAdapter.class.getSimpleName();

    /**
     * View-type values stored in each row's data and returned by getItemViewType.
     * onCreateViewHolder builds a main or a position row for the first two values and an add row
     * for any other value.
     */
    public static final int TYPE_MAIN = 1;
    public static final int TYPE_POSITION = 2;
    public static final int TYPE_ADD = 3;

    protected final Context mContext;
    protected final LayoutInflater mInflater;
    private final List<VpkAddListData> mDataList = new ArrayList<>();
    private InnerListener mListener;

    /**
     * Upper bound passed to ValueUtils.limit for the position row's number. It is also the start
     * used to renumber main rows when that field is cleared.
     */
    private int mMaxPos = 1;
    /**
     * Added to the number of main rows in this list when addNewData decides whether to drop the
     * trailing add row at the 130 cap.
     */
    private int mCurrVpkCount = 0;

    /**
     * Callbacks from row widgets. Each pos is the holder's layout position at the moment the event
     * fired.
     */
    public static interface InnerListener {
        void onAddItem();

        void onDeleteItem(int pos);

        void onEditContentChanged(int pos);

        void onClickToSelectType(int pos);

        void onClickValueButton(int pos, View valueBgView, VpkAddListData data);

        void onSelectDtmfButton(int pos, VpkAddListData data);

        void onValueFocusChanged(int pos, boolean hasFocus);
    }

    public VpkAddListAdapter(@NonNull Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setCurrVpkCount(int count) {
        mCurrVpkCount = count;
    }

    public void setMaxPos(int maxPos) {
        mMaxPos = maxPos;
    }

    public void setListener(InnerListener listener) {
        mListener = listener;
    }

    /**
     * Counts main rows only; position and add rows are skipped.
     */
    public int getVpkCount() {
        int count = 0;
        for (VpkAddListData data : mDataList) {
            if (data.getViewType() != TYPE_MAIN) {
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * Replaces the backing list's content, leaving it empty for null. No notify call is issued
     * here.
     */
    public void setData(List<VpkAddListData> data) {
        mDataList.clear();
        if (data != null) {
            mDataList.addAll(data);
        }
    }

    /**
     * Removes the row at pos; an out-of-range pos throws IndexOutOfBoundsException from
     * List.remove. Non-main rows are returned without renumbering. Example: [A(1), B(2), C(3),
     * Add] with pos 1 becomes [A(1), C(2), Add], and delete buttons stay visible because two main
     * rows remain.
     */
    public VpkAddListData removeData(int pos) {
        VpkAddListData removed = mDataList.remove(pos);
        notifyItemRemoved(pos);
        if (removed.getViewType() != TYPE_MAIN) {
            return removed;
        }

        int vpkCount = 0;

        int newIndex = 0;
        int idx = 0;
        // idx is the position in the list after removal, so every main row that followed the
        // removed one has its index lowered by one.
        for (VpkAddListData data : mDataList) {
            if (data.getViewType() == TYPE_MAIN) {
                vpkCount++;
                if (idx >= pos) {
                    data.setIndex(data.getIndex() - 1);
                    newIndex++;
                }
            }
            ++idx;
        }
        // The item count passed here covers every row from pos to the end, so all shifted entries
        // are refreshed even when position or add rows lie between them.
        notifyItemRangeChanged(pos, mDataList.size() - pos);

        // vpkCount is the number of main rows left. At one or none, the whole list is rebound
        // after delete buttons are hidden.
        if (vpkCount <= 1) {
            // remove last one should not show delete button
            for (VpkAddListData data : mDataList) {
                if (data.getViewType() == TYPE_MAIN) {
                    data.setShowDelete(false);
                }
            }
            notifyDataSetChanged();
        }

        return removed;
    }

    public void addNewData() {
        addNewData(-1, null);
    }

    /**
     * Inserts one default DIAL row when newData is null, or else the supplied rows. The inserted
     * rows go after the last main row that lies before list position insertPos, or after the last
     * main row overall when insertPos is negative. The main rows after them are then renumbered.
     */
    public void addNewData(int insertPos, List<VpkAddListData> newData) {
        int currMainIndex = 0;
        int currMainCount = 0;

        // Fallback insertion point when no entry matches: the row before the last one, so after the
        // increment at the insertion step, the new row still lands ahead of the last row.
        int insertIndex = Math.max(mDataList.size() - 2, -1);
        int totalSize = mDataList.size();
        // Picks the anchor: the last qualifying main row. Its list position becomes insertIndex
        // and its index becomes the base for numbering. insertPos is compared with list positions,
        // not with VPK numbers.
        for (int i = 0; i < totalSize; ++i) {
            VpkAddListData data = mDataList.get(i);
            if (data.getViewType() == TYPE_MAIN) {
                currMainCount++;
                if (insertPos < 0 || i < insertPos) {
                    currMainIndex = data.getIndex();
                    insertIndex = i;
                }
            }
        }

        // The cap is checked against the main rows already in the list, before anything is added.
        // At or above 130, nothing is inserted.
        if (currMainCount >= 130) {
            UCMLog.i(TAG, "addNewData: count max limit");
            return;
        }

        // An empty newData list adds nothing, so it must not switch delete buttons on.
        boolean hasAddOne = true;
        if (newData != null && newData.size() <= 0) {
            hasAddOne = false;
        }

        // Going from a single main row to more than one makes every main row deletable.
        if (currMainCount == 1 && hasAddOne) {
            // show delete button
            UCMLog.i(TAG, "addNewData: show delete");
            for (int i = 0, size = mDataList.size(); i < size; ++i) {
                VpkAddListData data = mDataList.get(i);
                if (data.getViewType() == TYPE_MAIN) {
                    data.setShowDelete(true);
                    notifyItemChanged(i);
                }
            }
        }

        // The new rows go directly after the anchor row.
        insertIndex++;

        // The default row is numbered one above the anchor's index.
        if (newData == null) {
            currMainIndex++;
            mDataList.add(insertIndex, VpkAddListData.newBuilder().viewType(TYPE_MAIN)
                    .type(VpkType.DIAL)
                    .typeName(VpkTypeUtils.getName(mContext, VpkType.DIAL))
                    .showDelete(true).index(currMainIndex).build());

            notifyItemInserted(insertIndex);
        } else {
            // Supplied rows keep their own indexes, and numbering of later rows continues from the
            // last supplied one. With an empty newData, this reads the anchor row instead.
            mDataList.addAll(insertIndex, newData);
            notifyItemRangeInserted(insertIndex, newData.size());

            currMainIndex = mDataList.get(insertIndex + newData.size() - 1).getIndex();
        }

        int diff = (newData == null ? 1 : newData.size());

        // renumber the items after the inserted ones
        int newIndex = 1;
        // Example: rows [M1, M2, Add] with insertPos 1. The anchor is M1 at position 0, so the new
        // row lands at position 1 with index 2, and this loop sets M2 to 3.
        for (int i = insertIndex + diff, size = mDataList.size(); i < size; ++i) {
            VpkAddListData data = mDataList.get(i);
            if (data.getViewType() == TYPE_MAIN) {
                data.setIndex(currMainIndex + newIndex);
                notifyItemChanged(i);
                newIndex++;
            }
        }

        // currMainCount is the count before insertion, diff the number just added. When they and
        // mCurrVpkCount reach 130, a trailing add row is removed so no further additions can be
        // requested.
        if ((currMainCount + diff + mCurrVpkCount) >= 130) {
            int pos = mDataList.size() - 1;
            VpkAddListData last = mDataList.get(pos);
            if (last.getViewType() == TYPE_ADD) {
                mDataList.remove(pos);
                notifyItemRemoved(pos);
            }
        }
    }

    /**
     * Appends without any notify call.
     */
    public void addData(VpkAddListData data) {
        mDataList.add(data);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each listener below is set once per holder and reads the holder's current layout
        // position when it fires, so a recycled holder acts on the row it now shows. Handlers that
        // call getData return early when the position is -1 or past the end.
        if (viewType == TYPE_MAIN) {
            View view = mInflater.inflate(R.layout.vpk_add_list_adapter_main_item, parent, false);
            MainHolder holder = new MainHolder(view);

            holder.mDeleteButton.setOnClickListener(v -> {
                int pos = holder.getLayoutPosition();

                if (mListener != null) {
                    mListener.onDeleteItem(pos);
                }
            });

            holder.mTypeButton.setOnClickListener(v -> {
                int pos = holder.getLayoutPosition();

                if (mListener != null) {
                    mListener.onClickToSelectType(pos);
                }
            });

            holder.mValueButton.setOnClickListener(v -> {
                int pos = holder.getLayoutPosition();
                VpkAddListData data = getData(pos);
                if (data == null) {
                    return;
                }

                if (mListener != null) {
                    mListener.onClickValueButton(pos, holder.mValueBgView, data);
                }
            });

            holder.mNameBgView.bindEditText(holder.mNameEditText);
            // setText in onBindViewHolder also runs this watcher. Binding therefore writes the
            // same name back and reports onEditContentChanged.
            holder.mNameEditText.addTextChangedListener(new AbstractTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    int pos = holder.getLayoutPosition();
                    VpkAddListData data = getData(pos);
                    if (data == null) {
                        return;
                    }

                    data.setName(s.toString());
                    if (mListener != null) {
                        mListener.onEditContentChanged(pos);
                    }
                }
            });

            holder.mValueEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // ctlValueError depends on focus. Re-running it here shows a non-format error
                    // when the field loses focus and hides it again when focus returns.
                    holder.mValueBgView.onFocusChange(v, hasFocus);

                    int pos = holder.getLayoutPosition();
                    VpkAddListData data = getData(pos);
                    if (data == null) {
                        return;
                    }

                    holder.ctlValueError(data);

                    if (mListener != null) {
                        mListener.onValueFocusChanged(pos, hasFocus);
                    }
                }
            });

            holder.mValueEditText.addTextChangedListener(new AbstractTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    int pos = holder.getLayoutPosition();
                    VpkAddListData data = getData(pos);
                    if (data == null) {
                        return;
                    }

                    String value = s.toString();
                    // The early return covers onBindViewHolder's setText, which fires this watcher
                    // with the stored value. Because of it, binding neither reports a change nor
                    // re-validates.
                    if (value.equals(data.getValue())) {
                        return;
                    }
                    data.setValue(value);

                    if (mListener != null) {
                        mListener.onEditContentChanged(pos);
                    }

                    // Validation runs on every real edit. A failing value gets a format error; a
                    // passing one clears the error flag whatever kind of error was set before.
                    if (VpkLegalTextUtils.isValueIllegal(data.getType(), value)) {
                        data.updateValueErrorTip(mContext, VpkValueErrorType.FORMAT);
                        holder.ctlValueError(data);
                    } else {
                        data.setHasValueError(false);
                        holder.ctlValueError(data);
                    }
                }
            });

            // Returning true consumes the Done or Next action, so the default focus move does not
            // happen. That occurs only on the last main row, whether it is the final row or sits
            // just before one trailing non-main row.
            holder.mValueEditText.setOnEditorActionListener((v, actionId, event) -> {
                if(actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT) {

                    int pos = holder.getLayoutPosition();

                    int lastPos = getItemCount() - 1;
                    if(getData(lastPos).getViewType() == TYPE_MAIN) {
                        return pos == lastPos;
                    }

                    int controlPos = getItemCount() - 2;
                    if(getData(controlPos).getViewType() == TYPE_MAIN && pos == controlPos) {
                        return true;
                    }
                }
                return false;
            });

            holder.mDtmfNumBgView.bindEditText(holder.mDtmfNumEditText);
            holder.mDtmfNumEditText.addTextChangedListener(new AbstractTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    int pos = holder.getLayoutPosition();
                    VpkAddListData data = getData(pos);
                    if (data == null) {
                        return;
                    }

                    data.setDtmf(s.toString());
                    if (mListener != null) {
                        mListener.onEditContentChanged(pos);
                    }
                }
            });

            holder.mDtmfButton.setOnClickListener(v -> {
                int pos = holder.getLayoutPosition();
                VpkAddListData data = getData(pos);
                if (data == null) {
                    return;
                }

                if (mListener != null) {
                    mListener.onSelectDtmfButton(pos, data);
                }
            });

            return holder;
        } else if (viewType == TYPE_POSITION) {
            View view = mInflater.inflate(R.layout.vpk_add_list_adapter_position_item, parent, false);
            PositionHolder holder = new PositionHolder(view);

            // Swaps the field background between the focused and normal drawables.
            holder.mPositionEditText.setOnFocusChangeListener((v, hasFocus) -> {
                int resId = R.drawable.vpk_edit_text_bg;
                if(hasFocus) {
                    resId = R.drawable.vpk_edit_text_bg_focus;
                }
                holder.mPositionEditText.setBackgroundResource(resId);
            });

            holder.mPositionEditText.addTextChangedListener(new AbstractTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    int pos = holder.getLayoutPosition();
                    VpkAddListData data = getData(pos);
                    if (data == null) {
                        return;
                    }

                    // A cleared field stores -1 and numbers main rows upward from mMaxPos.
                    if (TextUtils.isEmpty(s)) {
                        data.setInsertPos(-1);
                        updateInsertPos(mMaxPos);
                        return;
                    }

                    try {
                        int value = Integer.parseInt(s.toString());
                        // current is what ValueUtils.limit returns for the bounds 1 and mMaxPos. A
                        // changed result is stored, and the main rows are renumbered starting from
                        // it.
                        int current = ValueUtils.limit(value, 1, mMaxPos);
                        if (data.getInsertPos() != current) {
                            data.setInsertPos(current);
                            updateInsertPos(current);
                        }

                        // When current differs from the typed number, the field text is replaced
                        // with current. That edit runs this watcher again with the new text.
                        if (value != current) {
                            s.clear();
                            s.append(String.valueOf(current));
                        }

                    } catch (NumberFormatException e) {
                        // Text that Integer.parseInt rejects, such as a number beyond int range,
                        // leaves insertPos and the numbering as they were.
                        e.printStackTrace();
                    }
                }
            });

            return holder;
        } else {
            // Any view type other than main or position builds an add row. Clicking it asks the
            // listener to add an item.
            View view = mInflater.inflate(R.layout.vpk_add_list_adapter_add_item, parent, false);
            AddHolder holder = new AddHolder(view);

            holder.itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onAddItem();
                }
            });

            return holder;
        }
    }

    /**
     * Numbers main rows consecutively from base in list order, notifying only rows whose index
     * changes. For example, base 4 with three main rows gives 4, 5 and 6.
     */
    private void updateInsertPos(int base) {
        int index = 0;

        int pos = 0;
        for (VpkAddListData data : mDataList) {
            if (data.getViewType() == TYPE_MAIN) {
                int newIndex = base + index;
                if (data.getIndex() != newIndex) {
                    data.setIndex(newIndex);
                    notifyItemChanged(pos);
                }

                index++;
            }

            pos++;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView passes positions inside 0..getItemCount()-1, so getData returns a row here.
        VpkAddListData data = getData(position);
        return data.getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        VpkAddListData data = getData(position);
        if (data == null) {
            return;
        }

        if (holder instanceof MainHolder) {
            MainHolder mainHolder = (MainHolder) holder;

            // The label is the vpk string, a space and the row's index.
            mainHolder.mNumTextView.setText(mContext.getString(R.string.vpk) + " " + data.getIndex());
            mainHolder.mDeleteButton.setVisibility(data.isShowDelete() ? View.VISIBLE : View.GONE);

            mainHolder.mTypeTextView.setText(data.getTypeName());
            mainHolder.mNameEditText.setText(data.getName());

            // Holders are reused across types, so the value field is made visible and the value
            // button hidden before the switch. Each case then turns on only what its type needs.
            mainHolder.mValueEditText.setText(data.getValue());
            mainHolder.mValueEditText.setVisibility(View.VISIBLE);
            mainHolder.mValueBgView.setVisibility(View.VISIBLE);
            mainHolder.mValueButton.setVisibility(View.GONE);

            mainHolder.mDtmfNumEditText.setText(data.getDtmf());
            mainHolder.ctlValueError(data);
            mainHolder.ctlTypeError(data.isHasTypeError(), data.getTypeErrorTip());

            switch (data.getType()) {
                // BLF and intercom rows take key input through VpkNumberKeyListener and show the
                // contact-select button.
                case VpkType.BLF:
                case VpkType.INTERCOM:
                    mainHolder.showHideDtmf(false);
                    mainHolder.mValueEditText.setHint(R.string.vpk_extension);
                    mainHolder.mValueEditText.setKeyListener(VpkNumberKeyListener.getInstance());
                    mainHolder.mValueButton.setVisibility(View.VISIBLE);
                    mainHolder.mValueButton.setImageResource(R.mipmap.vpk_contact_select);
                    break;
                case VpkType.BLF_GROUP:
                    mainHolder.showHideDtmf(false);
                    mainHolder.mValueEditText.setHint(R.string.vpk_blf_group_uri);
                    mainHolder.mValueEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                // Park rows use the same key listener but show the help image on the value button.
                case VpkType.PARK:
                    mainHolder.showHideDtmf(false);
                    mainHolder.mValueEditText.setHint(R.string.vpk_park_num);
                    mainHolder.mValueEditText.setKeyListener(VpkNumberKeyListener.getInstance());
                    mainHolder.mValueButton.setVisibility(View.VISIBLE);
                    mainHolder.mValueButton.setImageResource(R.mipmap.vpk_help);
                    break;
                // DTMF rows hide the value editor and its background. They show the DTMF field,
                // button and divider instead.
                case VpkType.DTMF:
                    mainHolder.showHideDtmf(true);
                    mainHolder.mValueEditText.setHint(R.string.vpk_dtmf_num_hint);
                    mainHolder.mValueEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    mainHolder.mValueEditText.setVisibility(View.GONE);
                    mainHolder.mValueBgView.setVisibility(View.GONE);
                    break;
                // Any other type gets plain text input and the contact-select button.
                default:
                    mainHolder.showHideDtmf(false);
                    mainHolder.mValueEditText.setHint(R.string.number);
                    mainHolder.mValueEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    mainHolder.mValueButton.setVisibility(View.VISIBLE);
                    mainHolder.mValueButton.setImageResource(R.mipmap.vpk_contact_select);
                    break;
            }

            return;
        }

        if (holder instanceof PositionHolder) {
            PositionHolder positionHolder = (PositionHolder) holder;
            positionHolder.mPositionTextView.setText(data.getName());

            // An insertPos of zero or below, such as the -1 stored after clearing, shows as empty
            // text.
            String value = "";
            if (data.getInsertPos() > 0) {
                value = String.valueOf(data.getInsertPos());
            }
            positionHolder.mPositionEditText.setText(value);
            return;
        }

        // Add rows carry no row data to bind; their click listener was set when the holder was
        // created.
        if (holder instanceof AddHolder) {
        }
    }

    /**
     * Returns null for any position outside the list, including -1.
     */
    public VpkAddListData getData(int pos) {
        if (pos < 0 || pos >= mDataList.size()) {
            return null;
        }

        return mDataList.get(pos);
    }

    /**
     * Returns the live backing list. Changes made through it issue no notify calls.
     */
    public List<VpkAddListData> getDataList() {
        return mDataList;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Holds one main row's views, each looked up by id once. Its helpers set error and DTMF
     * visibility from the row data.
     */
    public static class MainHolder extends RecyclerView.ViewHolder {
        public View mDeleteButton;
        public TextView mNumTextView;
        public View mTypeButton;
        public TextView mTypeTextView;
        public TextView mTypeErrorTextView;
        public EditText mNameEditText;
        public VpkEditBgView mNameBgView;
        public EditText mValueEditText;
        public VpkEditBgView mValueBgView;
        public TextView mValueErrorTextView;
        public ImageView mValueButton;
        public EditText mDtmfNumEditText;
        public VpkEditBgView mDtmfNumBgView;
        public ImageView mDtmfButton;
        public View mDtmfDivider;

        public MainHolder(@NonNull View itemView) {
            super(itemView);

            mDeleteButton = itemView.findViewById(R.id.delete_button);
            mNumTextView = itemView.findViewById(R.id.num_text_view);
            mTypeButton = itemView.findViewById(R.id.type_button);
            mTypeTextView = itemView.findViewById(R.id.type_text_view);
            mTypeErrorTextView = itemView.findViewById(R.id.type_error_text_view);
            mNameEditText = itemView.findViewById(R.id.name_edit_text);
            mNameBgView = itemView.findViewById(R.id.name_bg_view);
            mValueEditText = itemView.findViewById(R.id.value_edit_text);
            mValueBgView = itemView.findViewById(R.id.value_bg_view);
            mValueErrorTextView = itemView.findViewById(R.id.value_error_text_view);
            mValueButton = itemView.findViewById(R.id.value_button);
            mDtmfNumEditText = itemView.findViewById(R.id.dtmf_edit_text);
            mDtmfNumBgView = itemView.findViewById(R.id.dtmf_bg_view);
            mDtmfButton = itemView.findViewById(R.id.dtmf_button);
            mDtmfDivider = itemView.findViewById(R.id.dtmf_divider);
        }


        /**
         * Shows the value error when the row has one and either it is a format error or the field
         * lacks focus. Non-format errors stay hidden while the user is typing in the field.
         */
        public void ctlValueError(VpkAddListData data) {
            boolean isFocused = mValueEditText.hasFocus();
            if (data.isHasValueError()) {

                if (data.getValueErrorType() != VpkValueErrorType.FORMAT
                        && isFocused) {
                    hideValueError();
                } else {
                    showValueError(data.getValueErrorTip(), data.getValueErrorType());
                }

            } else {
                hideValueError();
            }
        }

        /**
         * Clears the background error state with type 0 and hides the tip.
         */
        public void hideValueError() {
            mValueBgView.setError(false, 0);
            mValueErrorTextView.setVisibility(View.GONE);
        }

        /**
         * errorType is passed to the background view so it can style the error.
         */
        public void showValueError(String errorTip, int errorType) {
            mValueErrorTextView.setText(errorTip);
            mValueBgView.setError(true, errorType);
            mValueErrorTextView.setVisibility(View.VISIBLE);
        }

        /**
         * Shows the tip and an error background on the type button, or hides the tip and restores
         * the normal background.
         */
        public void ctlTypeError(boolean hasTypeError, String errorTip) {
            if (hasTypeError) {
                mTypeErrorTextView.setText(errorTip);
                mTypeErrorTextView.setVisibility(View.VISIBLE);
                mTypeButton.setBackgroundResource(R.drawable.vpk_edit_text_bg_error);
            } else {
                mTypeErrorTextView.setVisibility(View.GONE);
                mTypeButton.setBackgroundResource(R.drawable.vpk_edit_text_bg);
            }
        }

        /**
         * Keeps the DTMF field, its background, button and divider shown or hidden together.
         */
        public void showHideDtmf(boolean isDtmf) {
            int visibility = isDtmf ? View.VISIBLE : View.GONE;
            mDtmfNumEditText.setVisibility(visibility);
            mDtmfNumBgView.setVisibility(visibility);
            mDtmfButton.setVisibility(visibility);
            mDtmfDivider.setVisibility(visibility);
        }

    }

    /**
     * Holds the position row's label and the field whose number sets the start for main-row
     * numbering.
     */
    private static class PositionHolder extends RecyclerView.ViewHolder {
        public TextView mPositionTextView;
        public EditText mPositionEditText;

        public PositionHolder(@NonNull View itemView) {
            super(itemView);

            mPositionTextView = itemView.findViewById(R.id.position_text_view);
            mPositionEditText = itemView.findViewById(R.id.position_edit_text);
        }
    }

    /**
     * The add row needs no view references; its whole item view is clickable.
     */
    private static class AddHolder extends RecyclerView.ViewHolder {
        public AddHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
