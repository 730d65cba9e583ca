/*
 * Bottom sheet listing action rows built from MoreItemEntity items, with an optional title, cancel
 * button and text field. The caller passes the entries and an IMoreCallBack. A tap reads the
 * tapped row's type from a keyed view tag, hands it to the callback and closes the sheet. The
 * TYPE_ constants are only values for entity.type; this class never branches on them, so their
 * meaning lies with the callback.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.wave.ucm.view.FixItemListView;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class MorePop extends AbsBottomDialog {
    private static final String TAG = "MorePop";
    public static final int TYPE_HOLD = 0;
    public static final int TYPE_TRANSFER = 1;
    public static final int TYPE_DTMF = 2;
    public static final int TYPE_NEW_CALL = 3;
    public static final int TYPE_INVITE_LINK = 4;
    public static final int TYPE_INVITE_CONTACTS = 5;
    public static final int TYPE_N_WAY_CONF = 6;
    public static final int TYPE_DELETE_CYCLE_MEETING = 7;
    public static final int TYPE_DELETE_SINGLE_MEETING = 8;
    public static final int TYPE_AUDIO_MEETING = 9;
    public static final int TYPE_VIDEO_MEETING = 10;
    public static final int TYPE_EDIT_CYCLE_MEETING = 11;
    public static final int TYPE_EDIT_SINGLE_MEETING = 12;
    public static final int TYPE_GSD_PASSWORD_1 = 13;
    public static final int TYPE_GSD_PASSWORD_2 = 14;
    public static final int TYPE_EDIT_MEETING = 15;
    public static final int TYPE_DELETE_MEETING = 16;
    public static final int TYPE_INVITE_STRANGER = 17;
    /**
     * Optional free-text input. Callers toggle it with showEditText and read it with
     * getEditTextContent, typically inside onItemCallBack, before the dismiss that follows.
     */
    private final EditText mEditText;
    private TextView mTitleView;
    private TextView mCancelView;

    public void showEditText(boolean show) {
        mEditText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public String getEditTextContent() {
        return mEditText.getText().toString();
    }

    private IMoreCallBack mCallBack;
    private FixItemListView mListView;

    public MorePop(Context context, List<MoreItemEntity> data, IMoreCallBack callBack) {
        super(context);
        mCallBack = callBack;
        setContentView(R.layout.ucm_host_control);
        mListView = findViewById(R.id.host_control_listview);
        mTitleView = findViewById(R.id.host_control_name);
        // The title and cancel button start hidden and appear only after setTitleView or
        // setCancelView is called.
        mTitleView.setVisibility(View.GONE);
        mCancelView = findViewById(R.id.host_control_bt_cancel);
        mCancelView.setVisibility(View.GONE);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        MeetingAdapter adapter = new MeetingAdapter(context);
        mListView.setAdapter(adapter);
        // The adapter copies the entries into its own list, so later changes to the caller's list
        // do not show until notifyDataSetChanged(data) is called again.
        adapter.notifyDataSetChanged(data);
        mListView.setFixItemCount(5);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the type that getView stored under the member_item key. The callback gets
                // that type, not the row position.
                int tag = (int) view.getTag(com.cynonex.wavesdk.R.id.member_item);
                // The callback runs before dismiss, so it can still read the edit text and the
                // dialog's views.
                mCallBack.onItemCallBack(tag);
                dismiss();
            }
        });

        mEditText = findViewById(R.id.edit_text);
    }

    public void setTitleView(String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
    }

    public void setCancelView(String text) {
        mCancelView.setText(text);
        mCancelView.setVisibility(View.VISIBLE);
    }

    private class MeetingAdapter extends BaseAdapter {
        private Context mContext;

        private List<MoreItemEntity> mList = new ArrayList<>();

        private MeetingAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Replaces the whole content (clear, then addAll) instead of appending, so passing the
         * same list twice does not duplicate rows.
         */
        public void notifyDataSetChanged(List<MoreItemEntity> data) {
            mList.clear();
            mList.addAll(data);
            super.notifyDataSetChanged();
        }

        class ViewHolder {
            public TextView mTextView;
            public ImageView mImageView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.ucm_host_control_item,
                        null);
                vh = new ViewHolder();
                vh.mTextView = convertView.findViewById(R.id.host_control_item_number);
                vh.mImageView = convertView.findViewById(R.id.host_control_item_status);
                // The ViewHolder goes in the untagged slot and the type in the keyed member_item
                // slot, so a recycled row keeps both without one overwriting the other.
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            MoreItemEntity entity = mList.get(position);
            // A non-zero msgRes wins as a string resource; otherwise the plain String res is
            // shown. For example, new MoreItemEntity("Copy link", TYPE_INVITE_LINK, icon) leaves
            // msgRes at 0, so the row shows "Copy link".
            if (entity.msgRes != 0)
                vh.mTextView.setText(entity.msgRes);
            else
                vh.mTextView.setText(entity.res);
            vh.mImageView.setImageResource(entity.imageRes);
            convertView.setTag(com.cynonex.wavesdk.R.id.member_item, entity.type);
            return convertView;
        }
    }

    public interface IMoreCallBack {
        void onItemCallBack(int type);
    }

    /**
     * A row holds either a string resource id or a literal string, depending on which constructor
     * builds it. The constructor left unused keeps its default: 0 for msgRes or null for res.
     */
    public static class MoreItemEntity {
        public int msgRes;
        public String res;
        public int type;
        public int imageRes;

        public MoreItemEntity(int msgRes, int type, int imageRes) {
            this.msgRes = msgRes;
            this.type = type;
            this.imageRes = imageRes;
        }

        public MoreItemEntity(String res, int type, int imageRes) {
            this.type = type;
            this.res = res;
            this.imageRes = imageRes;
        }
    }
}
