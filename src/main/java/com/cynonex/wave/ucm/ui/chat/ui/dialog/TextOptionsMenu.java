/*
 * Implements a popup for a long-pressed chat message, with a grid of action ids and a row of six
 * quick emoji buttons. show() stores the anchor, message and account, then showMenu() rebuilds the
 * ids for the selection mode and calcPopupRect() places the popup above or below the anchor. A
 * grid tap goes to OnOptionMenuItemClickListener and an emoji tap goes to
 * OnMenuEmojiItemClickListener, and each closes the popup. When the menu holds id 22, a
 * read-status task loads the readers into the grid, and dismiss() clears that task. changeHide()
 * and changeSelectedContent() use state stored by show(), so they must come after it.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.ui.chat.bean.EmojiBean;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.task.MessageAtReadStatusTask;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatEmojiAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatMenuAdapter;
import com.cynonex.wave.ucm.ui.chat.util.EmojiUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MessageMenu;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * text options menu
 * extends popup window
 */
public class TextOptionsMenu extends PopupWindow {


    public static final String TAG = "TextOptionsMenu";
    /**
     * Menu ids for the grid. chatMenuAdapter holds this same list, so showMenu() refills it in
     * place rather than building a new adapter.
     */
    private final ArrayList<Integer> chatMenuBeans = new ArrayList<>();
    /**
     * Quick emojis. Indexes 0 to 5 map in order to the six buttons, so fewer than six entries
     * makes a button tap throw IndexOutOfBoundsException.
     */
    private final ArrayList<EmojiBean> sMenuBeans = new ArrayList<>();
    /**
     * The full emoji list minus the quick ones. Entries are removed by equals().
     */
    private final List<EmojiBean> emojiBeans = new ArrayList<>();
    private View mDividerLine;
    private ChatMenuAdapter chatMenuAdapter;
    /**
     * The message view the popup is placed against, which is also passed to the menu listener. It
     * is null until show().
     */
    private View parent;
    private View convertView;
    private RecyclerView recyclerView;
    private View mEmojiLayout;

    Activity activity;
    /**
     * Kept by show() so changeSelectedContent() and the read-status fetch can reuse the account.
     */
    private int sChatAccount;
    private HistoryMsg.MessageItem messageItem;
    private OnOptionMenuItemClickListener onOptionMenuItemClickListener;
    private OnMenuEmojiItemClickListener onMenuEmojiItemClickListener;
    /**
     * At most one live task. showMenu() replaces it and dismiss() clears it.
     */
    MessageAtReadStatusTask mMessageReadStatusTask;
    /***
     * message selected mode
     *
     * true represents selecting all messages
     * false represents selecting part messages(time line)
     */
    private boolean isTextSelectedAll;

    public TextOptionsMenu(Activity context) {
        this(context, null);
    }

    public TextOptionsMenu(Activity context, OnOptionMenuItemClickListener onOptionMenuItemClickListener) {
        this(context, onOptionMenuItemClickListener, null);
    }

    public TextOptionsMenu(Activity context, OnOptionMenuItemClickListener onOptionMenuItemClickListener, OnMenuEmojiItemClickListener onMenuEmojiItemClickListener) {
        super(context);
        this.activity = context;
        this.onOptionMenuItemClickListener = onOptionMenuItemClickListener;
        this.onMenuEmojiItemClickListener = onMenuEmojiItemClickListener;
        setupConvertView(context);
    }

    private void setupConvertView(Context context) {
        // With a null root the layout's own size params are ignored, so the WRAP_CONTENT calls
        // below set the size.
        convertView = findView(LayoutInflater.from(context).inflate(R.layout.layout_text_options_menu, null));
        setContentView(convertView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background plus outside touch lets a touch outside the popup close it.
        // Not focusable keeps key focus with the window behind.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(false);
        setupClickListener();
        setup();
    }

    private void setup() {
        sMenuBeans.clear();
        sMenuBeans.addAll(EmojiUtil.getMenuEmojiBeans());
        emojiBeans.clear();
        emojiBeans.addAll(EmojiUtil.getEmojiBeans());
        emojiBeans.removeAll(sMenuBeans);

        final ChatEmojiAdapter emojiAdapter = new ChatEmojiAdapter(activity, emojiBeans);
        emojiAdapter.setOnItemClickListener((view, position) -> onEmojiClick(emojiBeans.get(position)));

        chatMenuAdapter = new ChatMenuAdapter(activity, chatMenuBeans);
        // The position is turned into a menu id, reported with the anchor and message, and the
        // popup closes whether or not a listener is set.
        chatMenuAdapter.setOnItemClickListener((view, position) -> {
            final Integer menuId = chatMenuBeans.get(position);
            if (onOptionMenuItemClickListener != null)
                onOptionMenuItemClickListener.onMenuClick(parent, menuId, messageItem);
            dismiss();
        });
    }

    private View findView(View contentView) {
        recyclerView = contentView.findViewById(R.id.recyclerViewMenu);
        mEmojiLayout = contentView.findViewById(R.id.emoji_layout);
        mDividerLine = contentView.findViewById(R.id.divider_line);
        return contentView;
    }

    private void setupClickListener() {
        // A tap on the root or on the content container closes the popup.
        convertView.setOnClickListener(v -> dismiss());
        convertView.findViewById(R.id.popup_content).setOnClickListener(v -> dismiss());
        convertView.findViewById(R.id.btn_emoji_ok).setOnClickListener(onMenuClickListenerImpl);
        convertView.findViewById(R.id.btn_emoji_like).setOnClickListener(onMenuClickListenerImpl);
        convertView.findViewById(R.id.btn_emoji_heart).setOnClickListener(onMenuClickListenerImpl);
        convertView.findViewById(R.id.btn_emoji_smile).setOnClickListener(onMenuClickListenerImpl);
        convertView.findViewById(R.id.btn_emoji_fearful).setOnClickListener(onMenuClickListenerImpl);
        convertView.findViewById(R.id.btn_emoji_sad).setOnClickListener(onMenuClickListenerImpl);
    }

    /**
     * Called by show(), which always passes true, and by changeSelectedContent(). It rebuilds the
     * ids, the grid, the emoji row visibility and the read-status fetch for the given mode.
     */
    private void showMenu(int chatAccount, HistoryMsg.MessageItem messageItem, boolean isTextSelectedAll) {
        this.isTextSelectedAll = isTextSelectedAll;
        this.chatMenuBeans.clear();
        this.chatMenuBeans.addAll(MessageMenu.getMessageLongMenus(activity, chatAccount,
                messageItem, isTextSelectedAll));
        setupRecyclerView();
        // The emoji row and its divider are shown or hidden together.
        mEmojiLayout.setVisibility(!MessageMenu.enableShowEmoji(messageItem, this.isTextSelectedAll) ? View.GONE : View.VISIBLE);
        mDividerLine.setVisibility(!MessageMenu.enableShowEmoji(messageItem, this.isTextSelectedAll) ? View.GONE : View.VISIBLE);

        getMessageReadStatus();
    }


    private void setupRecyclerView() {
        // Column count is clamped to 1..5: 0 ids gives 1 column (GridLayoutManager needs at least
        // 1), 3 gives 3, and 8 gives 5 columns over two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, Math.min(5, Math.max(1, chatMenuBeans.size())));
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(chatMenuAdapter);
    }

    private void onEmojiClick(EmojiBean emojiBean) {
        // Closing first also clears the read task. The listener gets the message stored by show().
        dismiss();
        if (onMenuEmojiItemClickListener != null) {
            onMenuEmojiItemClickListener.onMenuEmojiClick(messageItem, emojiBean);
        }
    }

    /**
     * Each button sends a fixed index into sMenuBeans, in layout order.
     */
    private final View.OnClickListener onMenuClickListenerImpl = v -> {
        int viewId = v.getId();
        if (viewId == R.id.btn_emoji_ok) {
            onEmojiClick(sMenuBeans.get(0));
        } else if (viewId == R.id.btn_emoji_like) {
            onEmojiClick(sMenuBeans.get(1));
        } else if (viewId == R.id.btn_emoji_heart) {
            onEmojiClick(sMenuBeans.get(2));
        } else if (viewId == R.id.btn_emoji_smile) {
            onEmojiClick(sMenuBeans.get(3));
        } else if (viewId == R.id.btn_emoji_fearful) {
            onEmojiClick(sMenuBeans.get(4));
        } else if (viewId == R.id.btn_emoji_sad) {
            onEmojiClick(sMenuBeans.get(5));
        }
    };

    /**
     * INVISIBLE hides the content but keeps its measured size. The grid is re-set and the popup is
     * moved to the newly computed spot.
     */
    public void changeHide(boolean isHide) {
        convertView.setVisibility(isHide ? View.INVISIBLE : View.VISIBLE);
        setupRecyclerView();
        updateLocation();
    }

    /**
     * Reuses the stored account and message. notifyItemRangeChanged takes a start and an item
     * count, both from ViewUtil.
     */
    public void changeSelectedContent(boolean isTextSelectedAll) {
        showMenu(sChatAccount, messageItem, isTextSelectedAll);
        int[] notifyRange = ViewUtil.calculateNotifyRange(recyclerView);
        chatMenuAdapter.notifyItemRangeChanged(notifyRange[0], notifyRange[1]);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        L.d(TAG, "dismiss: ");
        if (mMessageReadStatusTask != null) {
            mMessageReadStatusTask.clear();
            mMessageReadStatusTask = null;
        }
    }

    public interface OnOptionMenuItemClickListener {
        void onMenuClick(View anchor, int itemId, HistoryMsg.MessageItem messageItem);
    }

    public interface OnMenuEmojiItemClickListener {
        void onMenuEmojiClick(HistoryMsg.MessageItem messageItem, EmojiBean imInfo);
    }

    /**
     * Uses one view both for placement and as the window token anchor.
     */
    @Deprecated
    public void show(int chatAccount, View anchor, HistoryMsg.MessageItem messageItem) {
        show(chatAccount, anchor, anchor, messageItem);
    }

    /**
     * Placement comes from anchor. showAnchor only supplies the window for showAtLocation.
     */
    public void show(int chatAccount, View anchor, View showAnchor, HistoryMsg.MessageItem messageItem) {
        this.parent = anchor;
        this.messageItem = messageItem;
        this.sChatAccount = chatAccount;
        convertView.setVisibility(View.VISIBLE);
        // Clears the previous message's readers before the new grid is drawn.
        chatMenuAdapter.setReadUserList(null);
        showMenu(chatAccount, messageItem, true);
        Rect targetRect = calcPopupRect();
        showAtLocation(showAnchor, Gravity.NO_GRAVITY, targetRect.left, targetRect.top);
    }

    private void updateLocation() {
        Rect targetRect = calcPopupRect();
        // rect.bottom holds the popup height, not a coordinate. A width of -1 keeps the current
        // width, and true forces the update.
        update(targetRect.left, targetRect.top, -1, targetRect.bottom, true);
    }

    /**
     * left and top are window coordinates, while right and bottom hold the measured width and
     * height.
     */
    private Rect calcPopupRect() {
        View anchor = this.parent;
        HistoryMsg.MessageItem messageItem = this.messageItem;
        // apply showing all
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An UNSPECIFIED spec lets the content measure at its natural size.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        convertView.measure(spec, spec);
        int popupH = convertView.getMeasuredHeight();
        int popupWidth = convertView.getMeasuredWidth();

        int screenWidth = Common.getScreenWidth(activity);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        boolean isDown = isDown(location[1]);
        // The default is centered on screen: screen 1080, popup 600 gives x = 240.
        int x = (screenWidth - popupWidth) >> 1;
        boolean isOtherMsg = !ChatManager.newInstance().isMe(messageItem.getFromToLong());
        boolean isPad = isPad(activity);
        boolean showEmoji = MessageMenu.enableShowEmoji(messageItem, isTextSelectedAll);
        L.i(TAG, "isPad: %b, showEmoji: %b", isPad, showEmoji);
        // the emoji menu on phones stays centered on screen
        if (!showEmoji || isPad) {
            // If the popup is wider than the anchor, it lines up with the anchor's left edge for
            // others' messages and its right edge for one's own. For example, anchor x 700 and
            // width 300 with popup 500 gives 700 + 300 - 500 = 500 for one's own message.
            // Otherwise it is centered on the anchor: anchor x 100 and width 400 with popup 200
            // gives 200.
            if (popupWidth > anchor.getWidth()) {
                x = isOtherMsg ? location[0] : location[0] + anchor.getWidth() - popupWidth;
            } else {
                x = location[0] + ((anchor.getWidth() - popupWidth) >> 1);
            }
        }
        // The popup goes below the anchor's bottom when isDown, otherwise above it by the popup
        // height.
        int y = (isDown) ? location[1] + anchor.getHeight() : location[1] - popupH;
        L.i(TAG, "location x: %d, y: %d, popup x: %d, y: %d", location[0], location[1], x, y);
        int px = Common.dip2px(anchor.getContext(), 4f);
        // Adds a 4dp gap on the side away from the anchor.
        int offset = (isDown) ? px : -px;

        Rect rect = new Rect();
        rect.left = x;
        rect.top = y + offset;
        rect.right = popupWidth;
        rect.bottom = popupH;
        return rect;
    }

    /**
     * True for the large and xlarge screen size classes.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private boolean isDown(int locationY) {
        // The threshold is the status bar plus two dimension values. An anchor whose top lies
        // above it opens the popup below.
        int footerMax = Common.getStatusHeight(activity) + activity.getResources().getDimensionPixelSize(R.dimen.margin_44) + activity.getResources().getDimensionPixelSize(R.dimen.margin_191);
        return locationY < footerMax;
    }

    private void getMessageReadStatus() {
        // A fetch starts only when the built menu contains id 22.
        if (chatMenuBeans.contains(22)) {
            // The old task is cleared before it is replaced, so only one task stays live.
            if (mMessageReadStatusTask != null) {
                mMessageReadStatusTask.clear();
            }
            mMessageReadStatusTask = MessageAtReadStatusTask.newTask();
            mMessageReadStatusTask
                    .messageReadStatus(activity, sChatAccount, messageItem.getSessionId(),
                            messageItem, (taskType, response, readUserListMap) -> {
                                if (readUserListMap != null) {
                                    // Readers are looked up by the current message's sequence
                                    // number. The payload string lets the adapter do a partial
                                    // rebind of every item.
                                    final List readUserList =
                                            readUserListMap.get(messageItem.getMsgSeq());
                                    if (readUserList != null) {
                                        chatMenuAdapter.setReadUserList(readUserList);
                                        chatMenuAdapter.notifyItemRangeChanged(0,
                                                chatMenuBeans.size(), "notify_message_read_status");
                                    } else {
                                        L.d(TAG, "getMessageReadStatus: readUserList is null");
                                    }
                                } else {
                                    L.d(TAG, "getMessageReadStatus: readUserListMap is null");
                                }
                            });
        }
    }

    public void setOnOptionMenuItemClickListener(OnOptionMenuItemClickListener onOptionMenuItemClickListener) {
        this.onOptionMenuItemClickListener = onOptionMenuItemClickListener;
    }

    public void setOnMenuEmojiItemClickListener(OnMenuEmojiItemClickListener onMenuEmojiItemClickListener) {
        this.onMenuEmojiItemClickListener = onMenuEmojiItemClickListener;
    }
}
