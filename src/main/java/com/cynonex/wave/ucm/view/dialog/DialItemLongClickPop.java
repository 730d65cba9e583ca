/*
 * Full-screen popup listing actions for a long-pressed call-history, voicemail or dialer entry,
 * with the entry's avatar and name at the top. Each constructor copies name, number and id from
 * its data object and calls initView. initView picks the menu items by data kind and by feature
 * checks, hands them to the adapter, and sizes the top spacer so the menu lines up under the
 * anchor. Tapping an item dismisses the popup and then copies the number, opens a chat or contact
 * screen, or passes the work to the IDialItemCallBack set by setCallBack.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.ValueUtils;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.call.DialerData;
import com.cynonex.wave.ucm.ui.call.calls.CallsData;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailData;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatComponent;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.contact.PersonalContactModifyActivity;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class DialItemLongClickPop extends PopupWindow {

    private static final String TAG = "DialItemLongClickPop";

    /**
     * Item kinds stored in ItemEntity.type and dispatched in the item click handler.
     */
    private static final int TYPE_EDIT = 0;
    private static final int TYPE_COPY = 1;
    private static final int TYPE_CHAT = 2;
    private static final int TYPE_DELETE = 3;
    private static final int TYPE_AUDIO_CALL = 4;
    private static final int TYPE_ADD = 5;

    private Context mContext;
    private View mAnchor;
    private ListView mListView;
    private String mName;
    private String mNumber;
    private String mId;
    /**
     * Items in display order; the click handler reads this list by position, so it must match the
     * adapter's copy.
     */
    private List<ItemEntity> mList = new ArrayList<>();

    private IDialItemCallBack mCallBack;
    /**
     * At most one of mVoiceMailData and mCallsData is set, and initView branches on which one;
     * neither is set for a dialer entry.
     */
    private VoiceMailData mVoiceMailData;
    private CallsData mCallsData;
    private AvatarView.Config mAvatarConfig;

    public DialItemLongClickPop(Context context, VoiceMailData voiceMailData, View anchor) {
        mContext = context;
        mName = voiceMailData.getName();
        mNumber = voiceMailData.getNumber();

        // An empty name falls back to the number, so the header shows the number instead.
        if (TextUtils.isEmpty(mName)) {
            mName = mNumber;
        }
        mVoiceMailData = voiceMailData;
        mId = voiceMailData.getId();
        mAnchor = anchor;

        initView();
    }

    public DialItemLongClickPop(Context context, CallsData callsData, View anchor) {
        mContext = context;
        // For a meeting entry the number is shown as the name.
        if (callsData.isMeeting()) {
            mName = callsData.getNumber();
        } else {
            mName = callsData.getName();
        }
        mNumber = callsData.getNumber();

        if (TextUtils.isEmpty(mName)) {
            mName = mNumber;
        }
        mCallsData = callsData;
        mAnchor = anchor;

        initView();
    }

    public DialItemLongClickPop(Context context, DialerData dialerData, View anchor) {
        mContext = context;

        if (dialerData.getMeetingData() != null) {
            mName = dialerData.getNumber();
        } else {
            mName = dialerData.getName(mContext);
        }
        mNumber = dialerData.getNumber();

        if (TextUtils.isEmpty(mName)) {
            mName = mNumber;
        }
        // Stored here because, for a dialer entry, initView has no data object to read the avatar
        // from.
        mAvatarConfig = dialerData.getAvatar(mContext);
        // Dialer entries get only the copy item in initView, so no id is needed.
        mId = null;

        mAnchor = anchor;

        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ucm_dial_pop_layout, null);
        setContentView(view);
        // Full width, full display height and clipping turned off let the dim background cover the
        // status bar area as well.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);

        // screenHeight is also the upper reference for sizing the top spacer at the end of this
        // method.
        int screenHeight = ScreenUtils.getDisplayHeight(mContext);
        setHeight(screenHeight);
        setTouchable(true);
        setOutsideTouchable(false);
        setClippingEnabled(false); // to fit status bar
        Common.fitPopupWindowOverStatusBar(this, true);

        // Translucent black with alpha 0x33 dims the screen behind the menu.
        ColorDrawable dw = new ColorDrawable(Color.argb(0x33, 0x00, 0x00, 0x00));
        setBackgroundDrawable(dw);

        mListView = view.findViewById(R.id.dial_pop_listview);
        AvatarView mAvatarView = view.findViewById(R.id.avatar_view);

        TextView numberView = view.findViewById(R.id.dial_pop_number);
        numberView.setText(mName);

        // Outside touch is turned off, so taps on the empty areas above and below the menu close
        // the popup through these views.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        View topView = view.findViewById(R.id.dial_pop_top);
        View bottomView = view.findViewById(R.id.dial_pop_bottom);
        topView.setOnClickListener(dismiss);
        bottomView.setOnClickListener(dismiss);

        MeetingAdapter adapter = new MeetingAdapter(mContext);
        mListView.setAdapter(adapter);

        // Call-history items: copy always; add-contact for a stranger when personal contacts are
        // enabled and the call is neither live chat nor a WebRTC trunk; delete when the server
        // check and the delete privilege both pass.
        if (mCallsData != null) {
            mAvatarView.setTextAvatar(mCallsData.getAvatarConfig());

            ItemEntity copy = new ItemEntity();
            copy.msgRes = R.string.copy_number;
            copy.type = TYPE_COPY;
            copy.icon = R.mipmap.dialer_dialog_icon_copy;
            mList.add(copy);

            if (mCallsData.isStranger() && IMSDK.instance(mContext).enablePersonal(0) && !mCallsData.getModel().isLiveChat() && !mCallsData.getModel().isWebrtcTrunk()) {
                ItemEntity add = new ItemEntity();
                add.msgRes = R.string.chat_add_personal_contact;
                add.type = TYPE_ADD;
                add.icon = R.mipmap.dialer_dialog_icon_add;
                mList.add(add);
            }

            if (HttpManager.instance(mContext).isUCMFp11() && WavePrivilegeHelper.enableDeleteCdr(0)) {
                ItemEntity delete = new ItemEntity();
                delete.msgRes = R.string.delete_call_history;
                delete.type = TYPE_DELETE;
                delete.icon = R.mipmap.dialer_dialog_icon_delete;
                mList.add(delete);
            }
        } else if (mVoiceMailData != null) {
            UCMContactAccount account = mVoiceMailData.getUCMAccount();
            // Avatar source order: live chat icon first, then the UCM account, then the phone
            // contact.
            AvatarView.Config config;
            if (mVoiceMailData.isLiveChat()) {
                config = ContactHelper.avatarConfig(mContext, null, R.mipmap.livechat);
            } else if (account != null) {
                config = ContactHelper.avatarConfig(mContext, account);
            } else {
                UCMContactInfo contactInfo = mVoiceMailData.getPhoneAccount();
                config = ContactHelper.avatarConfig(mContext, contactInfo);
            }
            mAvatarView.setTextAvatar(config);

            ItemEntity call = new ItemEntity();
            call.msgRes = R.string.audio_call;
            call.type = TYPE_AUDIO_CALL;
            call.icon = R.mipmap.dialer_dialog_icon_audio_call;
            mList.add(call);

            if (ContactHelper.isEnabled(account) && !ContactHelper.isExternal(account) && !mVoiceMailData.isLdap() && !ContactHelper.isPersonal(account) && ContactHelper.isEnableWave(account) && isEnableChat()) {
                ItemEntity im = new ItemEntity();
                im.msgRes = R.string.chat;
                im.type = TYPE_CHAT;
                im.icon = R.mipmap.dialer_dialog_icon_chat;
                mList.add(im);
            }

            if (mVoiceMailData.isStranger() && IMSDK.instance(mContext).enablePersonal(0) && !mVoiceMailData.isLiveChat() && !mVoiceMailData.isWebrtcTrunk()) {
                ItemEntity add = new ItemEntity();
                add.msgRes = R.string.chat_add_personal_contact;
                add.type = TYPE_ADD;
                add.icon = R.mipmap.dialer_dialog_icon_add;
                mList.add(add);
            }

            ItemEntity delete = new ItemEntity();
            delete.msgRes = R.string.delete;
            delete.type = TYPE_DELETE;
            delete.icon = R.mipmap.dialer_dialog_icon_delete;
            mList.add(delete);
        } else {
            // Dialer entries offer only the copy item.
            mAvatarView.setTextAvatar(mAvatarConfig);

            ItemEntity copy = new ItemEntity();
            copy.msgRes = R.string.copy_number;
            copy.type = TYPE_COPY;
            copy.icon = R.mipmap.dialer_dialog_icon_copy;
            mList.add(copy);
        }

        // The adapter keeps its own copy of mList, so any later change to mList needs this call
        // again.
        adapter.notifyDataSetChanged(mList);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed first, whatever the item type.
                dismiss();
                // Position indexes mList directly, which holds because the adapter shows the same
                // items in the same order.
                int type = mList.get(position).type;
                switch (type) {
                    case TYPE_COPY: {
                        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The number is used both as the clip label and as its text.
                        cm.setPrimaryClip(ClipData.newPlainText(mNumber, mNumber));
                        Toast.makeText(mContext, mContext.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case TYPE_AUDIO_CALL: {
                        // Callback-based actions do nothing when no callback was set.
                        if (mCallBack != null) {
                            mCallBack.audioCall(mNumber);
                        }
                        break;
                    }
                    case TYPE_DELETE: {
                        if (mCallBack != null) {
                            // Call entries are deleted as whole objects, voicemail entries by id.
                            if (mCallsData != null) {
                                mCallBack.deleteCalls(mCallsData);
                            } else {
                                mCallBack.deleteVoiceMail(mId);
                            }
                        }
                        break;
                    }
                    case TYPE_CHAT: {
                        // Only voicemail entries carry an account, and chat items are only added
                        // in that branch.
                        UCMContactAccount account = null;
                        if (mVoiceMailData != null) {
                            account = mVoiceMailData.getUCMAccount();
                        }
                        if (account != null) {
                            ChatComponent.newInstance().toChat(mContext, account);
                        }
                        break;
                    }
                    case TYPE_ADD: {
                        PersonalContactModifyActivity.start(mContext, mNumber, false);
                        break;
                    }
                    case TYPE_EDIT: {
                        if (mCallBack != null) {
                            mCallBack.edit(mNumber);
                        }
                        break;
                    }
                }
            }
        });

        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.size_10);
        float bottomAvatar = mContext.getResources().getDimension(R.dimen.size_64);
        float top = mContext.getResources().getDimension(R.dimen.size_6);
        float item = mContext.getResources().getDimension(R.dimen.size_56);
        float bottom = mContext.getResources().getDimension(R.dimen.size_10);

        ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
        int[] location = new int[2];
        mAnchor.getLocationOnScreen(location);
        // The spacer height starts at the anchor's screen top plus 3dp, which places the menu just
        // below that point.
        int topHeight = location[1] + ScreenUtils.dp2px(mContext, 3);
        // Estimated menu block height: avatar row, top gap, one 56dp row per item and bottom gap;
        // e.g. at density 3 with three items, 192 + 18 + 3 × 168 + 30 = 744 px.
        int bottomHeight = Math.round(bottomAvatar + top + item * (mList.size()) + bottom);
        // ValueUtils.limit gets status bar height plus margin and screen height minus the menu
        // block as its bounds; with a 2000 px screen, 72 px status bar and 30 px margin, these are
        // 102 and 1256.
        layoutParams.height = ValueUtils.limit(topHeight, ScreenUtils.getStatusBarHeight(mContext) + margin, screenHeight - bottomHeight);
        topView.setLayoutParams(layoutParams);
    }

    private static boolean isEnableChat() {
        return WavePrivilegeHelper.enableChat(0);
    }

    /**
     * Shown at the top of the anchor's window at offset 0,0; the position under the anchor comes
     * from the spacer height set in initView, not from this call.
     */
    public void show(View anchor) {
        showAtLocation(anchor, Gravity.TOP, 0, 0);
    }

    /**
     * List adapter over its own copy of the items; getView reuses rows through a ViewHolder kept
     * in the view tag.
     */
    private class MeetingAdapter extends BaseAdapter {

        private Context mContext;
        private List<ItemEntity> mList = new ArrayList<>();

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
         * Replaces the whole item list and refreshes the list view.
         */
        public void notifyDataSetChanged(List<ItemEntity> list) {
            mList.clear();
            mList.addAll(list);
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.ucm_host_control_item, null);
                holder = new ViewHolder();
                holder.mTextView = convertView.findViewById(R.id.host_control_item_number);
                holder.mImageView = convertView.findViewById(R.id.host_control_item_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ItemEntity entity = mList.get(position);
            holder.mTextView.setText(entity.msgRes);
            holder.mImageView.setImageResource(entity.icon);
            return convertView;
        }

        private class ViewHolder {
            public TextView mTextView;
            public ImageView mImageView;
        }
    }

    public void setCallBack(IDialItemCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * One menu row: a string resource for the label, a TYPE_ value and an icon resource.
     */
    private class ItemEntity {
        public int msgRes;
        public int type;
        public int icon;
    }

    /**
     * Actions the host carries out; the click handler calls each one after the popup has been
     * dismissed.
     */
    public interface IDialItemCallBack {
        void edit(String number);

        void deleteCalls(CallsData callsData);

        void deleteVoiceMail(String id);

        void audioCall(String number);
    }
}
