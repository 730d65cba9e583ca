/*
 * A full-screen, dimmed popup that shows a contact's avatar and name with copy and delete actions,
 * placed at the anchor view's height on screen. Tapping an action dismisses the popup, then hands
 * the account to the listener. Tapping the empty areas above or below dismisses it. Callers
 * construct it, optionally set a listener, then call show.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wavesdk.R;

public class ContactMenuPop extends PopupWindow {

    /**
     * May be null; the action taps then only dismiss the popup.
     */
    private OnMenuClickListener onMenuClickListener;

    public ContactMenuPop(Context context, UCMContactAccount account, View anchorView) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_contact_menu, null, false);
        setContentView(contentView);

        setFocusable(true);
        setOutsideTouchable(false);
        // Turning clipping off lets the window extend past the screen bounds. That allows the
        // height set below to cover the full display.
        setClippingEnabled(false);

        // Alpha 0x33 is 51/255, about 20% black, which dims the content behind the menu.
        setBackgroundDrawable(new ColorDrawable(Color.argb(0x33, 0, 0, 0)));
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(ScreenUtils.getDisplayHeight(context));
        Common.fitPopupWindowOverStatusBar(this, true);

        View emptyViewTop = contentView.findViewById(R.id.empty_view_top);
        AvatarView avatarView = contentView.findViewById(R.id.avatarView);
        TextView tvUserName = contentView.findViewById(R.id.tv_user_name);
        TextView tvMenuCopy = contentView.findViewById(R.id.tv_menu_copy);
        TextView tvMenuDelete = contentView.findViewById(R.id.tv_menu_delete);

        avatarView.setTextAvatar(ContactHelper.avatarConfig(context, account));
        String name = ContactHelper.fullName(context, account);
        tvUserName.setText(name);
        tvMenuCopy.setOnClickListener(v -> {
            dismiss();
            if (onMenuClickListener != null) {
                onMenuClickListener.onMenuCopy(account);
            }
        });
        tvMenuDelete.setOnClickListener(v -> {
            dismiss();
            if (onMenuClickListener != null) {
                onMenuClickListener.onMenuDelete(account);
            }
        });

        contentView.findViewById(R.id.empty_view_bottom).setOnClickListener(v -> dismiss());
        contentView.findViewById(R.id.empty_view_top).setOnClickListener(v -> dismiss());

        // Place the menu at the anchor's position, shifted up if it would run off the bottom of the screen.
        int menuHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 168, context.getResources().getDisplayMetrics());
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int height = ScreenUtils.getScreenHeight(context);
        int defaultHeight = location[1];
        // menuHeight is 168dp in pixels, e.g. 336px at density 2. On a 1920px screen with the
        // anchor at y 1700, 220 < 336, so the top becomes 1584 and the menu ends at the bottom
        // edge. With the anchor at y 500 the top stays 500.
        if (height - defaultHeight < menuHeight) {
            defaultHeight = height - menuHeight;
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) emptyViewTop.getLayoutParams();
        // The top spacer's height becomes the y offset computed above, which sets where the menu
        // sits.
        layoutParams.height = defaultHeight;
        emptyViewTop.setLayoutParams(layoutParams);
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }

    /**
     * The window is shown at the top with no offset because it spans the display height. The
     * menu's position inside it comes from the spacer set in the constructor.
     */
    public void show(View parent) {
        showAtLocation(parent, Gravity.TOP, 0, 0);
    }

    public interface OnMenuClickListener {
        void onMenuCopy(UCMContactAccount account);
        void onMenuDelete(UCMContactAccount account);
    }
}
