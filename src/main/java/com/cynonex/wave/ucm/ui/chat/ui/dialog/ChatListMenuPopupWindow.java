/*
 * Builds a full-screen popup menu for the chat list. The constructor fills a list of MenuBean
 * entries, chosen by privilege and SDK checks, into a RecyclerView whose MenuAdapter sends each
 * tap back to onAdapterItemClick. That method dispatches on the entry's MenuId constant to the
 * scan callback, a new-chat invite, the processed live-chat screen or a delete-all confirmation,
 * and then dismisses. The delete entry is dimmed and ignored while the session cache is empty.
 * dismiss also resets the host window's alpha to 1, undoing setBackgroundAlpha.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.ui.chat.listener.OnAdapterItemClickListener;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatLivechatActivity;
import com.cynonex.wave.ucm.ui.chat.ui.drecoration.ChatDividerItemDecoration;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.invite.bean.InviteData;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;
import com.cynonex.wavesdk.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

public class ChatListMenuPopupWindow extends PopupWindow implements OnAdapterItemClickListener {

    public static final String TAG = "ChatListMenuPopupWindow";

    Activity mActivity;
    RecyclerView mRecyclerView;
    List<MenuBean> mMenuBeans;
    MenuAdapter mMenuAdapter;

    View.OnClickListener mScanClickListener;

    /**
     * The popup fills the screen with no focus; tapping the root view outside the list dismisses
     * it.
     */
    public ChatListMenuPopupWindow(Activity activity) {
        super(activity);
        this.mActivity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_chat_list_menu_v2, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setFocusable(false);
        setOutsideTouchable(true);
        view.setOnClickListener(v -> dismiss());

        mRecyclerView = view.findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutMgr = new LinearLayoutManager(activity);
        layoutMgr.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration decoration = new ChatDividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        Drawable decorDrawable = ActivityCompat.getDrawable(activity, R.drawable.chat_list_menu_decoration);
        if (decorDrawable != null) {
            decorDrawable.setBounds(0, 0, decorDrawable.getIntrinsicWidth(), decorDrawable.getIntrinsicHeight());
            decoration.setDrawable(decorDrawable);
        }
        // The adapter holds this same list object, so entries added below appear without handing
        // it a new list.
        mMenuBeans = new ArrayList<>();
        mMenuAdapter = new MenuAdapter(activity, mMenuBeans);
        mMenuAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mMenuAdapter);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setLayoutManager(layoutMgr);

        // Scan is always present; each other entry is added only if its check passes, and the
        // order of the adds is the display order.
        mMenuBeans.add(new MenuBean(MenuId.MENU_SCAN, activity.getString(R.string.chat_popup_menu_scan), R.mipmap.ic_chat_list_menu_scan));
        if (WavePrivilegeHelper.enableChat(0)) {
            mMenuBeans.add(new MenuBean(MenuId.MENU_NEW_CHAT, activity.getString(R.string.chat_popup_menu_conversation), R.mipmap.ic_chat_list_menu_conversation));
        }
        if (IMSDK.instance(mActivity).hasFinishedLiveChat(0)) {
            mMenuBeans.add(new MenuBean(MenuId.MENU_LIVECHAT, activity.getString(R.string.chat_popup_menu_processed_livechat), R.mipmap.ic_chat_list_menu_livechat_processed));
        }
        if (WavePrivilegeHelper.enableChatDelete(0)) {
            mMenuBeans.add(new MenuBean(MenuId.MENU_DELETE, activity.getString(R.string.chat_popup_menu_delete_all_history), R.mipmap.ic_chat_list_menu_delete_all));
        }
        mMenuAdapter.notifyItemRangeChanged(0, mMenuBeans.size());
    }

    /**
     * Called at bind time to dim the delete entry and again at click time to guard it, so each
     * call uses the session count at that moment.
     */
    protected static boolean enableDelete() {
        int sessionSize = SessionCache.newCache().getAllSession().size();
        L.d(TAG, "enableDelete session size: %d", sessionSize);
        return sessionSize > 0;
    }

    /**
     * Changes the alpha of the whole activity window, not only the popup; does nothing if the
     * activity has no window.
     */
    public void setBackgroundAlpha(float alpha) {
        Window window = mActivity.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Height becomes the space from the anchor's visible bottom to the screen bottom; e.g. a
        // screen 2000 px high with an anchor bottom at 300 gives 1700, so the popup covers only
        // the area below the anchor.
        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);
        int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
        setHeight(h);
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);
        int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
        setHeight(h);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {

        TextView menuItemTv;

        public MenuViewHolder(View itemView) {
            super(itemView);
            menuItemTv = itemView.findViewById(R.id.tv_menu_item);
        }
    }

    public static class MenuBean {

        int id;
        String name;
        int res;

        public MenuBean(int id, String name, int res) {
            this.id = id;
            this.name = name;
            this.res = res;
        }
    }

    /**
     * Holds the adapter position fixed when the row was bound and forwards the click only if a
     * listener is set.
     */
    public static class OnItemClickImpl implements View.OnClickListener {

        int position;
        OnAdapterItemClickListener onItemClickListener;

        public OnItemClickImpl(int position, OnAdapterItemClickListener onItemClickListener) {
            this.position = position;
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onAdapterItemClick(v, position);
            }
        }
    }

    public static class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {

        Context mContext;
        LayoutInflater mInflater;
        List<MenuBean> mMenuBeans;
        private OnAdapterItemClickListener onItemClickListener;

        public MenuAdapter(Context context, List<MenuBean> menuBeans) {
            this.mContext = context;
            this.mMenuBeans = menuBeans;
            this.mInflater = LayoutInflater.from(context);
        }

        public void setOnItemClickListener(OnAdapterItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @NonNull
        @Override
        public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MenuViewHolder(mInflater.inflate(R.layout.item_dialog_chat_list_menu, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
            MenuBean menuBean = mMenuBeans.get(position);
            // A new listener is attached on every bind, so a recycled row always reports the
            // position it now shows.
            holder.menuItemTv.setOnClickListener(new OnItemClickImpl(position, onItemClickListener));
            holder.menuItemTv.setText(menuBean.name);
            Drawable drawableLeft = ActivityCompat.getDrawable(mContext, menuBean.res);
            if (drawableLeft != null) {
                drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
            }
            // Relative drawables go at the start edge: the left in left-to-right layouts and the
            // right in right-to-left ones.
            holder.menuItemTv.setCompoundDrawablesRelative(drawableLeft, null, null, null);
            if (MenuId.MENU_DELETE == menuBean.id) {
                // Only the delete entry changes alpha; it drops to 0.2 when no sessions exist and
                // stays tappable, while onAdapterItemClick ignores it.
                holder.menuItemTv.setAlpha(enableDelete() ? 1.0f : 0.2f);
            }
        }

        @Override
        public int getItemCount() {
            return mMenuBeans.size();
        }
    }

    @Override
    public void onAdapterItemClick(View view, int position) {
        // Reads the id from the shared list by position, so the list must not change between
        // binding and click.
        final int menuId = mMenuBeans.get(position).id;
        if (MenuId.MENU_SCAN == menuId) {
            if (mScanClickListener != null) {
                mScanClickListener.onClick(view);
            }
        } else if (MenuId.MENU_NEW_CHAT == menuId) {
            createChat();
        } else if (MenuId.MENU_DELETE == menuId) {
            if (enableDelete()) {
                deleteAllSessions();
            } else {
                L.d(TAG, "no session can delete");
            }
        } else if (MenuId.MENU_LIVECHAT == menuId) {
            mActivity.startActivity(new Intent(mActivity, ChatLivechatActivity.class));
        }
        // Every branch ends here, so the popup closes even when delete is refused or the scan
        // listener is unset.
        dismiss();
    }

    /**
     * Clears both invite stores, then starts the invite screen in mode 0 with the user's own
     * account as the only entry in disAccounts.
     */
    private void createChat() {
        InviteCache.newCache().clear();
        InviteComponent.newInstance().clear();

        ArrayList<UCMContactAccount> disAccounts = new ArrayList<>();
        UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
        disAccounts.add(meAccount);

        InviteContactActivity.start(mActivity,
            new InviteData.Builder().mode(0).disAccounts(disAccounts).build());
    }

    /**
     * Only shows ChatDeleteConfirmDialog through the framework FragmentManager; this method
     * deletes nothing itself.
     */
    private void deleteAllSessions() {
        ChatDeleteConfirmDialog dialog = ChatDeleteConfirmDialog.newInstance();
        dialog.show(mActivity.getFragmentManager(), TAG);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setBackgroundAlpha(1.f);
    }

    public void setScanClickListener(View.OnClickListener mScanClickListener) {
        this.mScanClickListener = mScanClickListener;
    }

    /**
     * SOURCE retention means the annotation is dropped at compile time; its int constants are the
     * ids stored in MenuBean.id and compared in onAdapterItemClick.
     */
    @Target({
            ElementType.ANNOTATION_TYPE,
            ElementType.TYPE,
            ElementType.FIELD,
            ElementType.CONSTRUCTOR,
            ElementType.METHOD,
            ElementType.LOCAL_VARIABLE,
            ElementType.PARAMETER,
            ElementType.TYPE_PARAMETER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MenuId {
        int MENU_SCAN = 0;
        int MENU_NEW_CHAT = 1;
        int MENU_LIVECHAT = 2;
        int MENU_DELETE = 3;
    }
}
