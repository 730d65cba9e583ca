/*
 * A ConstraintLayout built in code that stacks up to three optional sections from the bottom up: a
 * horizontally scrollable row of vote and questionnaire shortcut chips with count badges, a
 * single-line local-time label, and a live-chat tip card. Each section starts hidden. Each show
 * method reveals its section and makes the container visible. hideLocalTime, hideShortcut and
 * hideLivechat call checkVisible, which collapses the container once none of the three sections is
 * visible. The chip-level hide methods only hide chips and leave the row and container as they
 * are. Callers can also read the TextPaint of the time and tip texts.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Placeholder;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.chat.R;

public class IMMessageInputExpand extends ConstraintLayout {
    TextView mLocalTimeTv;
    TextView mLivechatTv;
    TextView mVoteShortcutTv;
    Placeholder mVoteShortcutPlaceholder;
    TextView mVoteShortcutDotTv;
    TextView mQaShortcutTv;
    TextView mQaShortcutDotTv;
    ImageView mLivechatIv;
    View mLivechat;
    View mShortcut;

    public IMMessageInputExpand(Context context) {
        this(context, null);
    }

    public IMMessageInputExpand(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMMessageInputExpand(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding1 = ViewUtil.dimensionPixelSize(context, R.dimen.margin_2);
        int padding3 = ViewUtil.dimensionPixelSize(context, R.dimen.margin_3);
        int padding10 = ViewUtil.dimensionPixelSize(context, R.dimen.margin_10);

        mLocalTimeTv = new TextView(context);
        mLocalTimeTv.setId(R.id.tv_message_input_expand_local_time);
        // The label has a fixed margin_40 height and equal start and end margins, set in
        // newLocalTimeParams.
        mLocalTimeTv.setLayoutParams(newLocalTimeParams());
        mLocalTimeTv.setTextSize(14F);
        mLocalTimeTv.setMaxLines(1);
        mLocalTimeTv.setGravity(Gravity.CENTER_VERTICAL);
        // Following the locale direction places the start icon on the right in right-to-left
        // languages.
        mLocalTimeTv.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        mLocalTimeTv.setEllipsize(TextUtils.TruncateAt.END);
        mLocalTimeTv.setTextColor(ViewUtil.color(context, R.color.color_7C828A));
        mLocalTimeTv.setPadding(padding10, padding3, padding10, padding3);
        mLocalTimeTv.setBackgroundResource(R.drawable.user_rest_period_background);
        mLocalTimeTv.setCompoundDrawablePadding(padding1);
        // setCompoundDrawablesRelative draws with the drawable's existing bounds, which is why
        // start() sets them first. A null result simply leaves the label without an icon.
        mLocalTimeTv.setCompoundDrawablesRelative(start(), null, null, null);
        mLocalTimeTv.setVisibility(View.GONE);

        mLivechat = newLivechatLayout();
        mLivechat.setVisibility(View.GONE);

        mShortcut = newShortcutLayout();
        mShortcut.setVisibility(View.GONE);

        addView(mLocalTimeTv);
        addView(mLivechat);
        addView(mShortcut);

        ConstraintSet set = new ConstraintSet();
        // clone must follow the addView calls, and each child needs its id set first, because the
        // constraints below refer to the children by id.
        set.clone(this);

        // The vertical stack is anchored at the bottom: the shortcut row sits on the parent's
        // bottom, the time label sits on the row, and the tip card sits on the label. A GONE
        // section collapses to a point, so the section above it moves down. For example, with the
        // time label hidden, the tip card rests directly on the shortcut row.
        set.connect(mShortcut.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(mShortcut.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        set.connect(mLocalTimeTv.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(mLocalTimeTv.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(mLocalTimeTv.getId(), ConstraintSet.BOTTOM, mShortcut.getId(), ConstraintSet.TOP);

        set.connect(mLivechat.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(mLivechat.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(mLivechat.getId(), ConstraintSet.BOTTOM, mLocalTimeTv.getId(), ConstraintSet.TOP);
        // The tip card is tied to both the parent top and the time label, so its position is
        // resolved between those two anchors.
        set.connect(mLivechat.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        set.applyTo(this);

        preview();
    }

    private void preview() {
        if (isInEditMode()) {
            showVoteShortcut(12);
        }
    }

    /**
     * Loads the rest-period icon and gives it its intrinsic size as bounds. Any exception is
     * printed and null is returned, so the label still builds without the icon.
     */
    private Drawable start() {
        Drawable drawable = null;
        try {
            drawable = ActivityCompat.getDrawable(getContext(), R.mipmap.ic_chat_user_rest_period);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * setMargins takes left, top, right and bottom, so the start value is used on both sides and
     * the label is inset equally from each edge.
     */
    private LayoutParams newLocalTimeParams() {
        int height = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_40);
        int start = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_16);
        int top = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_12);
        int bottom = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_8);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.setMargins(start, top, start, bottom);
        return params;
    }

    /**
     * Builds the tip card: an icon and a text placed side by side in a packed horizontal chain
     * inside a padded, rounded background. The card is full width with a bottom margin of
     * padding8, which separates it from the time label.
     */
    private View newLivechatLayout() {
        int padding4 = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_4);
        int padding8 = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_8);
        int padding12 = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_12);
        int margin16 = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_16);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin16, 0, margin16, padding8);

        ConstraintLayout layout = new ConstraintLayout(getContext());
        layout.setId(R.id.layout_message_input_expand_livechat);
        layout.setBackgroundResource(R.drawable.chat_livechat_receive_tips_background);
        layout.setPadding(padding12, 0, padding12, 0);
        layout.setLayoutParams(params);

        mLivechatIv = new ImageView(getContext());
        mLivechatIv.setId(R.id.iv_message_input_expand_livechat);
        mLivechatIv.setImageResource(R.mipmap.ic_chat_live_chat_receive_tip);

        mLivechatTv = new TextView(getContext());
        mLivechatTv.setId(R.id.tv_message_input_expand_livechat);
        mLivechatTv.setPadding(0, padding8, 0, padding8);
        mLivechatTv.setTextColor(ViewUtil.color(getContext(), R.color.color_222222));
        mLivechatTv.setTextSize(14F);
        mLivechatTv.setText(getContext().getString(R.string.chat_live_chat_receive_tip));

        // Both children are added without layout params, so they take the ConstraintLayout default
        // of wrap content.
        layout.addView(mLivechatIv);
        layout.addView(mLivechatTv);

        ConstraintSet set = new ConstraintSet();
        set.clone(layout);
        set.connect(mLivechatIv.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(mLivechatIv.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(mLivechatIv.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // Linking the icon's end to the text's start, and the text's start back to the icon's end,
        // forms a chain. With the packed style and both chain ends on the parent, the icon and
        // text stay together and are centered as a group.
        set.connect(mLivechatIv.getId(), ConstraintSet.END, mLivechatTv.getId(), ConstraintSet.START);
        set.setHorizontalChainStyle(mLivechatIv.getId(), ConstraintSet.CHAIN_PACKED);

        set.connect(mLivechatTv.getId(), ConstraintSet.START, mLivechatIv.getId(), ConstraintSet.END, padding4);
        set.connect(mLivechatTv.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(mLivechatTv.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(mLivechatTv.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        // The text is wrap content, so without this a long tip would measure wider than the chain
        // allows. With it, the text wraps within the card.
        set.constrainedWidth(mLivechatTv.getId(), true);

        set.applyTo(layout);
        return layout;
    }

    /**
     * Builds the shortcut row as a HorizontalScrollView around a ConstraintLayout, so the chips
     * scroll sideways when they are wider than the view. The vote badge is anchored to a tiny
     * Placeholder placed just after the vote chip, and the Q&A chip starts after that Placeholder.
     * Hiding the vote chip and Placeholder together therefore slides the Q&A chip to the row's
     * start.
     */
    private View newShortcutLayout() {
        int padding8 = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_8);
        int padding6 = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_6);
        int padding5 = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_5);
        int padding4 = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_4);
        int padding2 = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_2);
        int padding1 = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_1);

        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        scrollView.setId(R.id.scroll_message_input_expand_shortcut);

        ConstraintLayout layout = new ConstraintLayout(getContext());
        layout.setId(R.id.layout_message_input_expand_shortcut);

        mVoteShortcutTv = new TextView(getContext());
        mVoteShortcutTv.setId(R.id.tv_message_input_expand_shortcut_vote);
        mVoteShortcutTv.setTextColor(ViewUtil.color(getContext(), R.color.color_222222));
        mVoteShortcutTv.setTextSize(12F);
        mVoteShortcutTv.setText(getContext().getString(R.string.chat_vote_going));
        mVoteShortcutTv.setPadding(padding8, padding5, padding8, padding5);
        mVoteShortcutTv.setBackgroundResource(R.drawable.chat_edit_message_background);
        mVoteShortcutTv.setCompoundDrawablePadding(padding4);
        mVoteShortcutTv.setCompoundDrawablesWithIntrinsicBounds(voteShortcutDrawable(), null, null, null);
        mVoteShortcutTv.setVisibility(View.GONE);

        mVoteShortcutDotTv = new TextView(getContext());
        mVoteShortcutDotTv.setId(R.id.tv_message_input_expand_shortcut_vote_dot);
        mVoteShortcutDotTv.setBackgroundResource(R.drawable.chat_unread_message_background);
        mVoteShortcutDotTv.setTextColor(ViewUtil.color(getContext(), R.color.white));
        mVoteShortcutDotTv.setTextSize(11F);
        mVoteShortcutDotTv.setGravity(Gravity.CENTER);
        mVoteShortcutDotTv.setVisibility(View.GONE);

        mVoteShortcutPlaceholder = new Placeholder(getContext());
        mVoteShortcutPlaceholder.setId(R.id.placeholder_message_input_expand_shortcut_vote);
        // The Placeholder has no content and is sized only by padding1; it serves as an anchor
        // point between the two chips.
        mVoteShortcutPlaceholder.setLayoutParams(new LayoutParams(padding1, padding1));
        mVoteShortcutPlaceholder.setVisibility(View.GONE);

        mQaShortcutTv = new TextView(getContext());
        mQaShortcutTv.setId(R.id.tv_message_input_expand_shortcut_qa);
        mQaShortcutTv.setTextColor(ViewUtil.color(getContext(), R.color.color_222222));
        mQaShortcutTv.setTextSize(12F);
        mQaShortcutTv.setText(getContext().getString(R.string.chat_questionnaire_going));
        mQaShortcutTv.setPadding(padding8, padding5, padding8, padding5);
        mQaShortcutTv.setBackgroundResource(R.drawable.chat_edit_message_background);
        mQaShortcutTv.setCompoundDrawablePadding(padding4);
        mQaShortcutTv.setCompoundDrawablesWithIntrinsicBounds(qaShortcutDrawable(), null, null, null);
        mQaShortcutTv.setVisibility(View.GONE);

        mQaShortcutDotTv = new TextView(getContext());
        mQaShortcutDotTv.setId(R.id.tv_message_input_expand_shortcut_qa_dot);
        mQaShortcutDotTv.setBackgroundResource(R.drawable.chat_unread_message_background);
        mQaShortcutDotTv.setTextColor(ViewUtil.color(getContext(), R.color.white));
        mQaShortcutDotTv.setTextSize(11F);
        mQaShortcutDotTv.setGravity(Gravity.CENTER);
        mQaShortcutDotTv.setVisibility(View.GONE);

        layout.addView(mVoteShortcutTv);
        layout.addView(mVoteShortcutDotTv);
        layout.addView(mQaShortcutTv);
        layout.addView(mQaShortcutDotTv);
        layout.addView(mVoteShortcutPlaceholder);

        ConstraintSet set = new ConstraintSet();
        set.clone(layout);
        set.connect(mVoteShortcutTv.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, padding8);
        set.connect(mVoteShortcutTv.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, padding8);
        set.connect(mVoteShortcutTv.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, padding8);
        // The vote chip's end is also tied to the Q&A chip, but a horizontal bias of 0 keeps the
        // chip on its start margin. The Q&A chip is placed after it through the placeholder.
        set.connect(mVoteShortcutTv.getId(), ConstraintSet.END, mQaShortcutTv.getId(), ConstraintSet.START);
        set.setHorizontalBias(mVoteShortcutTv.getId(), 0f);

        // There is a padding6 gap from the vote chip's end to the Placeholder. The vote badge's
        // end sits padding1 before the Placeholder, so the badge overlaps the vote chip's top-end
        // corner.
        set.connect(mVoteShortcutPlaceholder.getId(), ConstraintSet.START, mVoteShortcutTv.getId(), ConstraintSet.END, padding6);
        set.connect(mVoteShortcutPlaceholder.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        set.connect(mVoteShortcutDotTv.getId(), ConstraintSet.END, mVoteShortcutPlaceholder.getId(), ConstraintSet.START, padding1);
        set.connect(mVoteShortcutDotTv.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, padding2);

        // When the vote chip and Placeholder are GONE, both collapse toward the parent start,
        // leaving the Q&A chip only its own padding8 start margin.
        set.connect(mQaShortcutTv.getId(), ConstraintSet.START, mVoteShortcutPlaceholder.getId(), ConstraintSet.END, padding8);
        set.connect(mQaShortcutTv.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, padding8);
        set.connect(mQaShortcutTv.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, padding8);
        set.connect(mQaShortcutTv.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, padding8);

        // The Q&A chip is pinned padding8 from the row's end, so a badge padding2 from the end and
        // top lands over that chip's top-end corner.
        set.connect(mQaShortcutDotTv.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, padding2);
        set.connect(mQaShortcutDotTv.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, padding2);

        set.applyTo(layout);

        scrollView.addView(layout);
        return scrollView;
    }

    private Drawable voteShortcutDrawable() {
        Drawable drawable = ActivityCompat.getDrawable(getContext(), R.mipmap.ic_chat_vote_going);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        return drawable;
    }

    private Drawable qaShortcutDrawable() {
        Drawable drawable = ActivityCompat.getDrawable(getContext(), R.mipmap.ic_chat_questionnaire_going);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        return drawable;
    }

    /**
     * The shortcut row counts as visible by its own visibility alone, even when both of its chips
     * are hidden.
     */
    private void checkVisible() {
        if (mLocalTimeTv.getVisibility() != View.VISIBLE && mShortcut.getVisibility() != View.VISIBLE && mLivechat.getVisibility() != View.VISIBLE) {
            setVisibility(View.GONE);
        }
    }

    /**
     * Showing any section also sets the container VISIBLE, because a previous checkVisible or hide
     * may have set it to GONE.
     */
    public void showLocalTime(CharSequence cs) {
        mLocalTimeTv.setVisibility(View.VISIBLE);
        mLocalTimeTv.setText(cs);

        setVisibility(View.VISIBLE);
    }

    public void hideLocalTime() {
        mLocalTimeTv.setVisibility(View.GONE);
        checkVisible();
    }

    public void showShortcut() {
        mShortcut.setVisibility(View.VISIBLE);

        setVisibility(View.VISIBLE);
    }

    public void hideShortcut() {
        mShortcut.setVisibility(View.GONE);
        checkVisible();
    }

    /**
     * The badge shows only for a positive count, but its text is set either way. For example, 12
     * shows a badge reading "12", while 0 hides the badge and leaves its text as "0". The
     * Placeholder is shown with the chip so the Q&A chip keeps its place after the vote chip.
     */
    public void showVoteShortcut(int voteNum) {
        mShortcut.setVisibility(View.VISIBLE);
        mVoteShortcutTv.setVisibility(View.VISIBLE);
        mVoteShortcutDotTv.setVisibility(voteNum > 0 ? View.VISIBLE : View.GONE);
        mVoteShortcutDotTv.setText(String.valueOf(voteNum));
        mVoteShortcutPlaceholder.setVisibility(View.VISIBLE);

        setVisibility(View.VISIBLE);
    }

    /**
     * Only the vote chip, its badge and the Placeholder are hidden. The row and container stay as
     * they were, so callers collapse them through hideShortcut.
     */
    public void hideVoteShortcut() {
        mVoteShortcutTv.setVisibility(View.GONE);
        mVoteShortcutDotTv.setVisibility(View.GONE);
        mVoteShortcutPlaceholder.setVisibility(View.GONE);
    }

    public void showQaShortcut(int questionNum) {
        mShortcut.setVisibility(View.VISIBLE);
        mQaShortcutTv.setVisibility(View.VISIBLE);
        // The badge follows the same rule as the vote badge: visible only when questionNum is
        // above zero.
        mQaShortcutDotTv.setVisibility(questionNum > 0 ? View.VISIBLE : View.GONE);
        mQaShortcutDotTv.setText(String.valueOf(questionNum));

        setVisibility(View.VISIBLE);
    }

    /**
     * Like hideVoteShortcut, this leaves the row and the container untouched.
     */
    public void hideQaShortcut() {
        mQaShortcutTv.setVisibility(View.GONE);
        mQaShortcutDotTv.setVisibility(View.GONE);
    }

    public void setOnVoteShortcutClickListener(OnClickListener listener) {
        mVoteShortcutTv.setOnClickListener(listener);
    }

    public void setOnQaShortcutClickListener(OnClickListener listener) {
        mQaShortcutTv.setOnClickListener(listener);
    }

    /**
     * LinkMovementMethod makes clickable spans in cs respond to taps. The transparent highlight
     * color removes the colored box that would otherwise flash behind a tapped span.
     */
    public void showLivechat(CharSequence cs) {
        mLivechatTv.setText(cs);
        mLivechatTv.setHighlightColor(Color.TRANSPARENT);
        mLivechatTv.setMovementMethod(LinkMovementMethod.getInstance());

        mLivechat.setVisibility(View.VISIBLE);

        setVisibility(View.VISIBLE);
    }

    public void hideLivechat() {
        mLivechat.setVisibility(View.GONE);
        checkVisible();
    }

    /**
     * hide and show toggle only the container and leave each section's own visibility as it is. As
     * a result, show() brings back whichever sections were visible before.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Returns the tip TextView's own paint, so measurements taken with it use the same text size
     * as the rendered tip.
     */
    public TextPaint getLivechatPaint() {
        return mLivechatTv.getPaint();
    }

    /**
     * True only when both the container and the shortcut row are VISIBLE; neither chip's
     * visibility is checked.
     */
    public boolean isShortcutShowing() {
        return getVisibility() == View.VISIBLE
                && mShortcut.getVisibility() == View.VISIBLE;
    }

    public TextPaint getLocalTimePaint() {
        return mLocalTimeTv.getPaint();
    }
}
