/*
 * Shows a popup of actions and emoji reactions for one chat message, positioned over the message's
 * view. show() rebuilds the action list for the message, sets whether the emoji row is visible,
 * measures the content and then places the window above or below the message view. Taps on actions
 * or emojis are passed to the two listener interfaces with the stored message, and the window
 * closes. dismiss() also clears the shared ChatMenuHelper state that show() filled in.
 */
package com.cynonex.chat.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.bean.EmojiBean;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.manager.EmojiGridLayoutManager;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.adapter.ChatEmojiAdapter;
import com.cynonex.chat.ui.adapter.ChatMenuAdapter;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.chat.util.ChatMenuHelper;
import com.cynonex.chat.util.EmojiUtil;
import com.cynonex.chat.util.L;
import com.cynonex.im.sdk.entity.HistoryMsg.MessageItem;
import com.cynonex.wave.ucm.common.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * PopupWindow
 */
public class TextOptionsMenu extends PopupWindow {
    public static final String TAG = TextOptionsMenu.class.getSimpleName();
    /**
     * Action ids shown in the menu grid, rebuilt by fullMenu on each show; ChatMenuAdapter reads
     * this same list.
     */
    private final ArrayList<Integer> chatMenuBeans = new ArrayList<>();
    public static final int MENU_COPY = 11;
    public static final int MENU_EDIT = 14;
    public static final int MENU_DELETE = 16;
    public static final int MENU_MULTI_CHOICE = 17;
    Activity activity;
    /**
     * Quick-reaction emojis for the six fixed buttons, in the order EmojiUtil.getMenuEmojiBeans
     * returns them.
     */
    private final ArrayList<EmojiBean> sMenuBeans = new ArrayList<>();
    /**
     * Maps each of the six emoji buttons to a fixed index 0 to 5 in sMenuBeans, so that list must
     * hold at least six entries or a tap throws IndexOutOfBoundsException.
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
    private boolean isShowEmoji;

    private final List<EmojiBean> emojiBeans = new ArrayList<>();
    private View parent;
    private RecyclerView recyclerView;
    private ImageView ivDown, ivUp;
    private ChatMenuAdapter chatMenuAdapter;
    private ChatEmojiAdapter emojiAdapter;
    private View convertView;
    private View mEmojiLayout;
    private View mDividerLine;
    private OnOptionMenuItemClickListener onOptionMenuItemClickListener;
    private OnMenuEmojiItemClickListener onMenuEmojiItemClickListener;
    private MessageItem messageItem;
    private int sChatAccount;

    public TextOptionsMenu(Activity context, OnOptionMenuItemClickListener onOptionMenuItemClickListener,
                           OnMenuEmojiItemClickListener onMenuEmojiItemClickListener) {
        super(context);
        this.activity = context;
        this.onOptionMenuItemClickListener = onOptionMenuItemClickListener;
        this.onMenuEmojiItemClickListener = onMenuEmojiItemClickListener;
        setupConvertView(context);
    }

    /**
     * Without listeners, taps only close the popup until the setters below supply them.
     */
    public TextOptionsMenu(Activity activity) {
        super(activity);
        this.activity = activity;
        setupConvertView(activity);
    }

    public TextOptionsMenu(Activity activity, OnOptionMenuItemClickListener onOptionMenuItemClickListener) {
        super(activity);
        this.activity = activity;
        this.onOptionMenuItemClickListener = onOptionMenuItemClickListener;
        setupConvertView(activity);
    }

    private void setupConvertView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        convertView = inflater.inflate(R.layout.layout_text_options_menu, null);

        // findView caches the child views, which the click wiring and later show calls rely on,
        // before the view becomes the content.
        setContentView(findView(convertView));

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable lets outside touches close the popup;
        // setFocusable(false) keeps input focus in the activity.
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
        // Takes the quick-reaction emojis out of the full grid so none appears twice; this relies
        // on EmojiBean equality.
        emojiBeans.removeAll(sMenuBeans);

        emojiAdapter = new ChatEmojiAdapter(activity, emojiBeans);
        emojiAdapter.setOnItemClickListener((v, position) -> onEmojiClick(emojiBeans.get(position)));

        chatMenuAdapter = new ChatMenuAdapter(activity, chatMenuBeans);
        // The tapped position is mapped to its action id through chatMenuBeans, so the adapter and
        // this list must stay in step.
        chatMenuAdapter.setOnItemClickListener((v, position) -> {
            int integer = chatMenuBeans.get(position);
            if (onOptionMenuItemClickListener != null) {
                onOptionMenuItemClickListener.onMenuClick(parent, integer, messageItem);
            }

            dismiss();
        });
    }

    private View findView(View convertView) {
        recyclerView = convertView.findViewById(R.id.recyclerViewMenu);
        ivDown = convertView.findViewById(R.id.iv_popup_down);
        ivUp = convertView.findViewById(R.id.iv_popup_up);
        mEmojiLayout = convertView.findViewById(R.id.emoji_layout);
        mDividerLine = convertView.findViewById(R.id.divider_line);
        return convertView;
    }

    private void setupClickListener() {
        // Tapping the root or the popup_content area anywhere outside a button closes the popup.
        convertView.setOnClickListener(v -> dismiss());
        convertView.findViewById(R.id.popup_content).setOnClickListener(v -> dismiss());


        View emojiOk = convertView.findViewById(R.id.btn_emoji_ok);
        emojiOk.setOnClickListener(onMenuClickListenerImpl);

        View emojiLike = convertView.findViewById(R.id.btn_emoji_like);
        emojiLike.setOnClickListener(onMenuClickListenerImpl);

        View emojiHearts = convertView.findViewById(R.id.btn_emoji_heart);
        emojiHearts.setOnClickListener(onMenuClickListenerImpl);

        View emojiSmile = convertView.findViewById(R.id.btn_emoji_smile);
        emojiSmile.setOnClickListener(onMenuClickListenerImpl);

        View emojiFearful = convertView.findViewById(R.id.btn_emoji_fearful);
        emojiFearful.setOnClickListener(onMenuClickListenerImpl);

        View emojiSad = convertView.findViewById(R.id.btn_emoji_sad);
        emojiSad.setOnClickListener(onMenuClickListenerImpl);
    }

    private void showEmoji() {
        // Six columns for the emoji grid.
        GridLayoutManager gridLayoutManager = new EmojiGridLayoutManager(activity, 6, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(emojiAdapter);
    }

    private void showMenu(int position, MessageItem item) {
        fullMenu(position, item);
        // One column per action keeps every action on a single row. fullMenu always adds at least
        // one id, so the span count is never zero.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, chatMenuBeans.size());
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(chatMenuAdapter);

        // The emoji row and its divider are shown or hidden together under the same rule.
        mEmojiLayout.setVisibility(enableShowEmoji(item) ? View.VISIBLE : View.GONE);
        mDividerLine.setVisibility(enableShowEmoji(item) ? View.VISIBLE : View.GONE);
    }

    public static final int MENU_FORWARD = 12;
    public static final int MENU_REPLY = 13;
    public static final int MENU_TAGS = 15;

    /**
     * Builds the action list from the message. Unsent or failed own messages get Copy (text only)
     * and Delete. Conference history gets only Copy. Other messages get Copy, Forward (only when
     * position is 0), Reply, Edit when ChatMenuHelper allows it, and Delete for own messages.
     * Example: position 0, own message with state 0 and editable gives 11, 12, 13, 14, 16.
     */
    private void fullMenu(int position, MessageItem item) {
        if (isOnlyDelete(item)) {
            chatMenuBeans.clear();
            if (ChatHelper.isTextMessage(item)) {
                chatMenuBeans.add(MENU_COPY);
            }
            chatMenuBeans.add(MENU_DELETE);
            L.w(TAG, "the message is only delete ");
            return;
        }

        if (ChatMenuHelper.isConfHistory(item)) {
            chatMenuBeans.clear();
            chatMenuBeans.add(MENU_COPY);
            L.w(TAG, "the message is history text message and not from current chat");
            return;
        }
        boolean isFirst = position == 0;
        // A null item counts as another user's message, so Delete is not added.
        boolean isMe = item == null ? false : ChatManager.newInstance().isMe(item.getFromToLong());
        chatMenuBeans.clear();

        chatMenuBeans.add(MENU_COPY);
        if (isFirst) {
            chatMenuBeans.add(MENU_FORWARD);
        }
        chatMenuBeans.add(MENU_REPLY);

        if ((ChatMenuHelper.isOptionEditMessage(position, item))) {
            chatMenuBeans.add(MENU_EDIT);
        }

        if (isMe) {
            chatMenuBeans.add(MENU_DELETE);
        }
    }

    /**
     * The popup closes before the listener runs; messageItem is still set because dismiss does not
     * clear it.
     */
    private void onEmojiClick(EmojiBean bean) {
        dismiss();
        if (onMenuEmojiItemClickListener != null) {
            onMenuEmojiItemClickListener.onMenuEmojiClick(messageItem, bean);
        }

    }

    /**
     * hide
     *
     * @param hide true to make the content invisible, false to show it
     */
    public void changeHide(boolean hide) {
        // Hides the content with INVISIBLE rather than GONE, so the window stays open and keeps
        // its size.
        convertView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * emoji option whether enable show
     */
    private boolean enableShowEmoji(MessageItem item) {
        if (isOnlyDelete(item)) {
            L.w(TAG, "the message is only delete ");
            return false;
        }
        if (ChatMenuHelper.isConfHistory(item)) {
            L.w(TAG, "the message is history message and not from current chat");
            return false;
        }
        // Messages of type 5 never offer emoji reactions. This line reads item without a null
        // check, unlike the two helper checks above it.
        if (5 == item.getMsgType()) {
            return false;
        }

        return true;
    }


    /**
     * Tells ChatMenuHelper the reply state for the position, then redraws the actions so they
     * match.
     */
    public void changeSelectedContent(int position, boolean isSuccess) {
        ChatMenuHelper.newInstance().isTextMessageReplyEnable(position, isSuccess);
        chatMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the message state that show() stored through updateMessage, so the next show
        // starts fresh.
        ChatMenuHelper.newInstance().clear();
    }

    @Deprecated
    public void show(int chatAccount, View parent, MessageItem messageItem) {
        // Uses the parent view as the anchor as well.
        show(chatAccount, parent, parent, messageItem);
    }

    public void show(final int chatAccount, final View parent, View anchor, final MessageItem messageItem) {
        convertView.setVisibility(View.VISIBLE);
        // The helper needs the message before showMenu, because fullMenu asks it whether Edit
        // applies.
        ChatMenuHelper.newInstance().updateMessage(messageItem);
        // chatAccount is passed as the position argument, so a value of 0 adds Forward in
        // fullMenu. The menu is filled before measuring so the size includes the current actions
        // and emoji row.
        showMenu(chatAccount, messageItem);

        this.parent = parent;
        this.messageItem = messageItem;
        this.sChatAccount = chatAccount;

        // UNSPECIFIED specs give the content its natural size. The window is WRAP_CONTENT and has
        // no size of its own before it is shown.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        convertView.measure(w, h);

        int popupWindowHeight = convertView.getMeasuredHeight();
        int popupWindowWidth = convertView.getMeasuredWidth();

        int widthPixels = Common.getScreenWidth(activity);


        int[] location = new int[2];
        parent.getLocationInWindow(location); // 获得当前的座标
        LinearLayout.LayoutParams arrowLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        int x = location[0] + parent.getWidth() / 2;
        // Moves the arrow under the parent's horizontal centre, relative to a popup centred on
        // screen. Example: screen 1080, popup 600, parent at 100 with width 400: centre 300, popup
        // left 240, margin 60.
        arrowLp.leftMargin = x - (widthPixels - popupWindowWidth) / 2;

        boolean isDown = isDown(location[1]);

        // Default horizontal position: centred on screen.
        x = (widthPixels - popupWindowWidth) / 2;

        boolean isOther = !ChatManager.newInstance().isMe(messageItem.getFromToLong());
        boolean isPad = isPad(activity);
        L.i(TAG, "isPad: %s", isPad);
        // On large screens the menu's right edge lines up with the parent's right edge. Example:
        // screen 1600, parent at 1000 with width 400 leaves 200 on the right; a 500-wide menu
        // gives x = 900.
        if (isPad) {
            recyclerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int menuRightSpaceWidth = widthPixels - location[0] - parent.getWidth(); //menu right space width
            int menuWidth = recyclerView.getMeasuredWidth(); //menu width
            x = widthPixels - menuWidth - menuRightSpaceWidth;
        }
        // For another user's message with no emoji row, x is the parent's left edge plus a quarter
        // of the measured popup height.
        if (isOther && !enableShowEmoji(messageItem)) {
            x = location[0] + popupWindowHeight / 4;
        }

        L.i(TAG, "x: %d", x);

        int y;
        // Below the parent the top arrow gets the margin; above it the popup's bottom sits at the
        // parent's top and the bottom arrow gets it.
        if (isDown) {
            y = location[1] + parent.getHeight();
            ivUp.setLayoutParams(arrowLp);
        } else {
            y = location[1] - popupWindowHeight;
            ivDown.setLayoutParams(arrowLp);
        }

        int dp18 = Common.dip2px(parent.getContext(), 18);
        // Shifts the popup a further 18dp away from the parent, down when below and up when above.
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y + (isDown ? dp18 : -dp18));
    }

    /**
     * True for large and extra-large screen size classes.
     */
    public static boolean isPad(final Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * whether only the delete option is offered for the message
     *
     * @param item the target MessageItem
     * @return true if the current user is the sender and the message state is not 0
     */
    public boolean isOnlyDelete(MessageItem item) {
        // A null message never limits the menu to delete.
        if (item == null) {
            return false;
        }
        boolean isMe = ChatManager.newInstance().isMe(item.getFromToLong());
        if (isMe) {
            int state = item.getMsgState();
            // Any state other than 0 on the user's own message limits the actions to Copy and
            // Delete and hides the emoji row.
            if (state != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * whether the popup is shown below the given y position
     */
    private boolean isDown(int y) {
        // Returns true when the space above y is less than the status bar plus the two dimension
        // heights, so the popup must open below the view.
        int statusHeight = Common.getStatusHeight(activity);
        int ivHeight = activity.getResources().getDimensionPixelSize(com.cynonex.ucm.R.dimen.margin_44);
        int messageMenuHeight = activity.getResources().getDimensionPixelSize(R.dimen.margin_191);
        return y < (statusHeight + ivHeight + messageMenuHeight);
    }

    /**
     * repositions the popupWindow relative to the given view
     */
    private void updateLocation(View view) {
        // measure(0, 0) passes UNSPECIFIED specs, giving the natural size as in show.
        convertView.measure(0, 0);

        int popupWindowHeight = convertView.getMeasuredHeight();
        int popupWindowWidth = convertView.getMeasuredWidth();

        int widthPixels = Common.getScreenWidth(activity);


        int[] location = new int[2];
        view.getLocationInWindow(location); 

        boolean isDown = isDown(location[1]);

        // Recentres horizontally and picks above or below as in show, but moves no arrow and adds
        // no 18dp gap.
        int x = (widthPixels - popupWindowWidth) / 2;
        int y;
        if (isDown) {
            y = location[1] + view.getHeight();
        } else {
            y = location[1] - popupWindowHeight;
        }
        // Width and height of -1 keep the current size; true forces the update.
        update(x, y, -1, -1, true);

    }

    public void setOnOptionMenuItemClickListener(OnOptionMenuItemClickListener onOptionMenuItemClickListener) {
        this.onOptionMenuItemClickListener = onOptionMenuItemClickListener;
    }

    public void setOnMenuEmojiItemClickListener(OnMenuEmojiItemClickListener menuEmojiItemClickListener) {
        this.onMenuEmojiItemClickListener = menuEmojiItemClickListener;
    }

    /**
     * Receives the tapped action id (one of the MENU_ constants), the parent view and the message;
     * the popup closes after each call.
     */
    public interface OnOptionMenuItemClickListener {

        /**
         * called when a menu item is clicked
         *
         * @param parent  view
         * @param menu    menu_id
         * @param message related messageItem
         */
        void onMenuClick(View parent, int menu, MessageItem message);
    }

    public interface OnMenuEmojiItemClickListener {
        /**
         * Receives the message and the chosen emoji, from either the quick buttons or the grid,
         * after the popup has closed.
         */
        void onMenuEmojiClick(MessageItem messageItem, EmojiBean emojiBean);
    }
}
