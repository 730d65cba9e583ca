/*
 * A toolbar view that inflates the editor toolbar layout and gives each formatting button an
 * integer type: 1 to 4, 8 and 9 to 11. Format button clicks all go to one handler, which toggles
 * the button and reports (type, color, selected) to the OnToolbarButtonClickListener. Type 8 is
 * the text color button: it opens a color popup, and the chosen color comes back through the same
 * reporting path and is kept in mSelectorColor. updateToolbar pushes the active types from outside
 * back into button states and icons. setMode and switchEditorBar swap between the menu group and
 * the button group, and show/hide save the prior visibility so restore can reapply it.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.Group;

import com.cynonex.wave.chat.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EditorToolbar extends FrameLayout {

    public static final String TAG = "EditorToolbar";
    /**
     * Icon resources keyed by button type. They are static, so every instance shares them, and
     * each constructor call refills them through initRes with the same entries.
     */
    private static final ConcurrentHashMap<Integer, Integer> TOOLBAR_ICONS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, Integer> TOOLBAR_ICONS_SELECTED = new ConcurrentHashMap<>();

    Group mMenuGroup;
    Group mButtonGroup;
    ImageButton mEmojiButton;
    ImageButton mCloseButton;
    // Record currently used selector color
    private String mSelectorColor = EditorCommon.mTextColors[0];
    OnEditorToolbarEmojiClickListener mOnEditorToolbarEmojiClickListener;
    OnToolbarButtonClickListener mOnToolbarButtonClickListener;
    /**
     * Keys here are the button types used by iconRes and reported to the listener, and they must
     * match the keys of the icon maps.
     */
    Map<Integer, ImageButton> mToolbarButtonMap = new HashMap<>();
    /**
     * Starts as NORMAL and is changed only by setMode. switchEditorBar and setEmojiImageResource
     * read it to choose their behaviour.
     */
    @Mode
    int mMode = Mode.NORMAL;
    private EditorColorSelectorPopup mColorSelectorPopup;
    /**
     * Saved by show and hide, and applied by restore. It starts as GONE, so restore called before
     * any show or hide hides the toolbar.
     */
    public int mVisibility = GONE;

    public EditorToolbar(Context context) {
        this(context, null);
    }

    public EditorToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout with attachToRoot false and then adds it as the only child. It sets
     * match-parent width and wrap-content height, and calls initRes before any icon is looked up.
     * It routes the eight format buttons to the shared click handler, the rich and close buttons
     * to showEditorMenu(true/false), and the emoji button to the emoji listener. Finally it
     * registers the format buttons in mToolbarButtonMap by type.
     */
    public EditorToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_editor_toolbar, this, false);
        addView(view);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        initRes();
        ImageButton mBold = findViewById(R.id.ib_tool_bold);
        ImageButton mItalic = findViewById(R.id.ib_tool_italic);
        ImageButton mUnderline = findViewById(R.id.ib_tool_underline);
        ImageButton mStrike = findViewById(R.id.ib_tool_strike);
        ImageButton mColor = findViewById(R.id.ib_tool_text_color);
        ImageButton mBullet = findViewById(R.id.ib_tool_bullet);
        ImageButton mOrdered = findViewById(R.id.ib_tool_ordered);
        ImageButton mQuote = findViewById(R.id.ib_tool_quote);
        ImageButton mRich = findViewById(R.id.ib_tool_rich);
        mCloseButton = findViewById(R.id.ib_tool_close);
        mEmojiButton = findViewById(R.id.ib_tool_emoji);
        mMenuGroup = findViewById(R.id.tool_menu_group);
        mButtonGroup = findViewById(R.id.tool_button_group);
        // Toolbar click event
        mBold.setOnClickListener(this::onToolbarButtonClick);
        mItalic.setOnClickListener(this::onToolbarButtonClick);
        mUnderline.setOnClickListener(this::onToolbarButtonClick);
        mStrike.setOnClickListener(this::onToolbarButtonClick);
        mColor.setOnClickListener(this::onToolbarButtonClick);
        mBullet.setOnClickListener(this::onToolbarButtonClick);
        mOrdered.setOnClickListener(this::onToolbarButtonClick);
        mQuote.setOnClickListener(this::onToolbarButtonClick);

        // Switch the editor menu
        mRich.setOnClickListener(v -> this.showEditorMenu(true));
        mCloseButton.setOnClickListener(v -> this.showEditorMenu(false));
        mEmojiButton.setOnClickListener(this::handleEmojiClick);

        // No buttons exist for types 5 to 7, so updateToolbar ignores those keys in its input map.
        mToolbarButtonMap.put(1, mBold);
        mToolbarButtonMap.put(2, mItalic);
        mToolbarButtonMap.put(3, mUnderline);
        mToolbarButtonMap.put(4, mStrike);
        mToolbarButtonMap.put(8, mColor);
        mToolbarButtonMap.put(9, mBullet);
        mToolbarButtonMap.put(10, mOrdered);
        mToolbarButtonMap.put(11, mQuote);
    }

    /**
     * Icon tables for each type in unselected and selected form. Type 8 has the same icon in both,
     * because iconRes picks its icon by color instead.
     */
    private void initRes() {
        TOOLBAR_ICONS.put(1, R.mipmap.ic_editor_font_bold);
        TOOLBAR_ICONS.put(2, R.mipmap.ic_editor_font_italic);
        TOOLBAR_ICONS.put(3, R.mipmap.ic_editor_font_underline);
        TOOLBAR_ICONS.put(4, R.mipmap.ic_editor_font_strikethrough);
        TOOLBAR_ICONS.put(8, R.mipmap.ic_editor_font_black);
        TOOLBAR_ICONS.put(9, R.mipmap.ic_editor_font_bullet);
        TOOLBAR_ICONS.put(10, R.mipmap.ic_editor_font_ordered);
        TOOLBAR_ICONS.put(11, R.mipmap.ic_editor_font_quote);

        TOOLBAR_ICONS_SELECTED.put(1, R.mipmap.ic_editor_font_bold_selected);
        TOOLBAR_ICONS_SELECTED.put(2, R.mipmap.ic_editor_font_italic_selected);
        TOOLBAR_ICONS_SELECTED.put(3, R.mipmap.ic_editor_font_underline_selected);
        TOOLBAR_ICONS_SELECTED.put(4, R.mipmap.ic_editor_font_strikethrough_selected);
        TOOLBAR_ICONS_SELECTED.put(8, R.mipmap.ic_editor_font_black);
        TOOLBAR_ICONS_SELECTED.put(9, R.mipmap.ic_editor_font_bullet_selected);
        TOOLBAR_ICONS_SELECTED.put(10, R.mipmap.ic_editor_font_ordered_selected);
        TOOLBAR_ICONS_SELECTED.put(11, R.mipmap.ic_editor_font_quote_selected);

        // Default selector color
        this.mSelectorColor = EditorCommon.mTextColors[0];
    }

    /**
     * Finds the clicked button by comparing view ids across all entries, flips its selected flag
     * and sets the matching icon. For example, clicking an unselected bold button selects it,
     * shows the bold selected icon and reports (1, "", true).
     */
    private void onToolbarButtonClick(View view) {
        mToolbarButtonMap.forEach((k, v) -> {
            // Find the clicked button
            if (view.getId() == v.getId()) {
                // Toggle selected
                boolean selected = !v.isSelected();
                v.setSelected(selected);
                v.setImageResource(iconRes(k, selected, mSelectorColor));
                // The color button opens the color popup instead
                if (k == 8) {
                    showColorMenuPopup(view);
                    // This return leaves only the lambda for this entry, so the listener is not
                    // called here. For the color button the report happens only once a color is
                    // picked in the popup.
                    return;
                }
                onToolbarButtonClick(k, selected);
            }
        });
    }

    /**
     * Creates the popup once and reuses it, but re-registers the callback on each show. A picked
     * color is reported as type 8 with selected true.
     */
    private void showColorMenuPopup(View view) {
        if (null == mColorSelectorPopup) {
            mColorSelectorPopup = new EditorColorSelectorPopup(getContext());
        }
        // Currently selected color and callback
        mColorSelectorPopup.setOnColorSelectedListener((color) -> onToolbarButtonClick(8, true, color));
        mColorSelectorPopup.show(view, this.mSelectorColor);
    }

    /**
     * For type 8 the selected flag is ignored: the icon comes from the color's entry in
     * EditorCommon.mTextColorIconMap, and an empty or unmapped color falls back to the black icon.
     * For other types, computeIfAbsent gives an unknown type the bold icon and also stores that
     * entry in the shared map.
     */
    private int iconRes(int type, boolean selected, String color) {
        if (type == 8) {
            if (!TextUtils.isEmpty(color)) {
                final Integer res = EditorCommon.mTextColorIconMap.get(color);
                if (null != res) {
                    return res;
                }
            }
            return R.mipmap.ic_editor_font_black;
        }
        if (selected) {
            return TOOLBAR_ICONS_SELECTED.computeIfAbsent(type, (v) -> R.mipmap.ic_editor_font_bold_selected);
        }
        return TOOLBAR_ICONS.computeIfAbsent(type, (v) -> R.mipmap.ic_editor_font_bold);
    }

    /**
     * An empty color string means the stored selector color is left unchanged.
     */
    private void onToolbarButtonClick(int buttonType, boolean selected) {
        this.onToolbarButtonClick(buttonType, selected, "");
    }

    /**
     * Only a non-empty color replaces mSelectorColor. The listener still receives the color
     * exactly as passed, so plain format buttons report "".
     */
    private void onToolbarButtonClick(int buttonType, boolean selected, String color) {
        // Remember which color is currently selected
        if (!TextUtils.isEmpty(color)) {
            this.mSelectorColor = color;
        }
        if (null != mOnToolbarButtonClickListener) {
            mOnToolbarButtonClickListener.onToolbarButtonClick(buttonType, color, selected);
        }
    }

    /**
     * A show value of true always switches to the menu group. A value of false returns to the
     * button group only in EDIT mode; in NORMAL mode it hides the whole toolbar. For example,
     * pressing close with mMode NORMAL sets the toolbar to GONE.
     */
    private void switchEditorBar(boolean show) {
        if (show) {
            mButtonGroup.setVisibility(View.GONE);
            mMenuGroup.setVisibility(View.VISIBLE);
            mCloseButton.setImageResource(R.mipmap.ic_chat_menu_restore);
        } else {
            if (Mode.EDIT == mMode) {
                mButtonGroup.setVisibility(View.VISIBLE);
                mMenuGroup.setVisibility(View.GONE);
                mCloseButton.setImageResource(R.mipmap.ic_chat_delete_reply);
            } else {
                this.setVisibility(GONE);
            }
        }
    }

    public void showEditorMenu(boolean show) {
        switchEditorBar(show);
    }

    private void handleEmojiClick(View v) {
        if (null != mOnEditorToolbarEmojiClickListener) {
            mOnEditorToolbarEmojiClickListener.onEditorToolbarEmojiClick(v);
        }
    }

    public void setOnToolbarButtonClickListener(OnToolbarButtonClickListener onToolbarButtonClickListener) {
        mOnToolbarButtonClickListener = onToolbarButtonClickListener;
    }

    public void setOnEditorToolbarEmojiClickListener(OnEditorToolbarEmojiClickListener onEditorToolbarEmojiClickListener) {
        mOnEditorToolbarEmojiClickListener = onEditorToolbarEmojiClickListener;
    }

    /**
     * NORMAL shows the menu group and hides the button group, and EDIT does the reverse. It also
     * sets the close button icon for that state, without changing the toolbar's own visibility.
     */
    public void setMode(@Mode int mode) {
        mMode = mode;
        mMenuGroup.setVisibility(mode == Mode.NORMAL ? View.VISIBLE : View.GONE);
        mButtonGroup.setVisibility(mode == Mode.NORMAL ? View.GONE : View.VISIBLE);
        mCloseButton.setImageResource(mode == Mode.NORMAL ?
                R.mipmap.ic_chat_delete_reply : R.mipmap.ic_chat_menu_restore);
    }

    /**
     * Saves the current visibility before forcing VISIBLE so that restore can undo it. A second
     * call in a row saves VISIBLE and overwrites the earlier value.
     */
    public void show() {
        this.mVisibility = this.getVisibility();
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        this.mVisibility = this.getVisibility();
        this.setVisibility(GONE);
    }

    public boolean isShowing() {
        return this.getVisibility() == VISIBLE;
    }

    /**
     * Reapplies whatever visibility the latest show or hide call recorded.
     */
    public void restore() {
        this.setVisibility(this.mVisibility);
    }

    /**
     * Does nothing in NORMAL mode. In EDIT mode, true shows the keyboard icon and false shows the
     * emoji icon.
     */
    public void setEmojiImageResource(boolean unwrapKeyboard) {
        // Only the edit mode shows the emoji button icon
        if (mMode == Mode.NORMAL) {
            return;
        }
        mEmojiButton.setImageResource(unwrapKeyboard ? R.mipmap.ic_chat_menu_keyboard : R.mipmap.ic_chat_menu_emoji);
    }

    /**
     * Keys of the map are the active types, and the value under 8 is the color. For a map {1: "",
     * 8: c}, bold becomes selected with its selected icon, the other buttons are cleared, the
     * color icon comes from c, and mSelectorColor becomes c. Without key 8, color stays empty and
     * mSelectorColor resets to the first text color.
     */
    public void updateToolbar(Map<Integer, String> map) {
        String color = "";
        for (Map.Entry<Integer, ImageButton> entry : this.mToolbarButtonMap.entrySet()) {
            boolean selected = map.containsKey(entry.getKey());
            if (8 == entry.getKey()) {
                color = map.get(entry.getKey());
            }
            entry.getValue().setSelected(selected);
            entry.getValue().setImageResource(iconRes(entry.getKey(), selected, map.get(entry.getKey())));
        }
        if (TextUtils.isEmpty(color)) {
            this.mSelectorColor = EditorCommon.mTextColors[0];
        } else {
            this.mSelectorColor = color;
        }
    }

    /**
     * Receives each format toggle as (type, color, selected). The color is non-empty only for
     * picks from the color popup.
     */
    public interface OnToolbarButtonClickListener {
        void onToolbarButtonClick(int buttonType, String color, boolean selected);
    }

    public interface OnEditorToolbarEmojiClickListener {
        void onEditorToolbarEmojiClick(View view);
    }

    /**
     * Holds the two mode values and is used as an annotation on mMode and on setMode's parameter.
     */
    public @interface Mode {
        int NORMAL = 0;
        int EDIT = 1;
    }
}
