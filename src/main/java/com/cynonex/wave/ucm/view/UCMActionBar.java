/*
 * A composite title bar that inflates a fixed layout into itself and exposes setters for a left
 * icon slot, a centred title, a right slot showing either text or an icon, a separate right image
 * button, a divider and an inner background view. Each setter writes straight to a child found
 * once in the constructor, so the layout must contain all nine ids. No other state is kept, so
 * what is visible is whatever the last setter left.
 */
package com.cynonex.wave.ucm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.wavesdk.R;


public class UCMActionBar extends LinearLayout {

    private View  mBgView;
    private ImageView mLeftImageView;
    private ImageView mRightImageView;
    ImageButton mRightImageButton;
    private TextView mTitleText;
    private TextView mRightText;
    private FrameLayout mLeftParent;
    private FrameLayout mRightParent;
    View dividerView;

    public UCMActionBar(Context context) {
        this(context, null);
    }

    public UCMActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with attachToRoot true puts the layout's views under this LinearLayout, which is
     * why the findViewById calls that follow can find them; the lookups must come after the
     * inflate.
     */
    public UCMActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ucm_actionbar, this, true);
        mBgView = findViewById(R.id.action_bar_bg);
        mLeftImageView = findViewById(R.id.action_bar_iv_left);
        mRightImageView = findViewById(R.id.action_bar_iv_right);
        mRightImageButton = findViewById(R.id.action_bar_ib_right);
        mTitleText = findViewById(R.id.action_bar_tv_title);
        mRightText = findViewById(R.id.action_bar_tv_right);
        mLeftParent = findViewById(R.id.action_bar_layout_left);
        mRightParent = findViewById(R.id.action_bar_layout_right);
        dividerView = findViewById(R.id.action_bar_divider);
    }

    /**
     * A null icon hides the whole left container but keeps the previous image, and the listener is
     * set either way, even on a hidden container.
     */
    public void setLeftOption(Integer iconId, OnClickListener l) {
        if (iconId != null) {
            mLeftImageView.setImageResource(iconId);
        }
        mLeftParent.setVisibility(iconId == null ? GONE : VISIBLE);
        mLeftParent.setOnClickListener(l);
    }

    public void setLeftOption(Integer iconId) {
        if (iconId != null) {
            mLeftImageView.setImageResource(iconId);
        }
        mLeftParent.setVisibility(iconId == null ? GONE : VISIBLE);
    }

    public FrameLayout getLeftParent(){
        return mLeftParent;
    }

    /**
     * Setting a title also makes it visible again, undoing an earlier setTitleVisibility(false).
     */
    public void setTitle(int res) {
        mTitleText.setText(res);
        mTitleText.setVisibility(VISIBLE);
    }

    /**
     * The one-argument TextView.setTextSize reads the value as scaled pixels, so 18 means 18sp;
     * use setTitleTextSizePx for raw pixels.
     */
    public void setTitleTextSize(int textSize){
        mTitleText.setTextSize(textSize);
    }

    public void setTitleTextSize(int unit, int textSize){
        mTitleText.setTextSize(unit, textSize);
    }

    public void setTitleTextSizePx(int textSize){
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setTitleVisibility(boolean visible){
        mTitleText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitleColor(int color){
        mTitleText.setTextColor(color);
    }

    public void setTitle(String title) {
        mTitleText.setText(title);
        mTitleText.setVisibility(VISIBLE);
    }

    public TextView getTitleText(){
        return mTitleText;
    }

    /**
     * This colours the inner background view, not this layout, and the int override below does the
     * same, so the root background is left untouched.
     */
    public void setBackgroundColor(Integer color){
        mBgView.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundColor(int color){
        mBgView.setBackgroundColor(color);
    }

    /**
     * This is an overload, not an override: a call with a plain int resolves to
     * View.setBackgroundResource and styles this layout itself, and only a boxed Integer reaches
     * the inner background view.
     */
    public void setBackgroundResource(Integer res){
        mBgView.setBackgroundResource(res);
    }

    public void setRightListener(OnClickListener l) {
        mRightParent.setOnClickListener(l);
    }

    /**
     * The container's visibility follows the icon, then the delegate switches the right slot into
     * icon mode and hides the right text.
     */
    public void setRightOption(Integer iconId, OnClickListener l) {
        mRightParent.setVisibility(iconId == null ? GONE : VISIBLE);
        mRightParent.setOnClickListener(l);
        setRightOption(iconId);
    }

    /**
     * The image view is shown even when iconId is null, keeping its old image, and the container's
     * visibility is left as the last call set it.
     */
    public void setRightOption(Integer iconId) {
        if (iconId != null) {
            mRightImageView.setImageResource(iconId);
        }
        mRightText.setVisibility(GONE);
        mRightImageView.setVisibility(VISIBLE);
    }

    public void setRightVisible(boolean visible){
        mRightParent.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Empty or null text hides the container, yet the text view is still switched on and the image
     * hidden, so a later setRightVisible(true) shows an empty text slot.
     */
    public void setRightOption(CharSequence text, OnClickListener l) {
        mRightParent.setVisibility(TextUtils.isEmpty(text)? GONE : VISIBLE);
        mRightParent.setOnClickListener(l);
        setRightText(text);
    }

    public void setRightOptionColor(int color){
        mRightText.setTextColor(color);
    }

    /**
     * Text and image in the right slot are kept mutually exclusive: showing text hides the image,
     * and setRightOption(Integer) does the reverse.
     */
    public void setRightText(CharSequence text) {
        mRightText.setText(text);
        mRightText.setVisibility(VISIBLE);
        mRightImageView.setVisibility(GONE);
    }

    public void setRightTextSizeSp(float textSize){
        mRightText.setTextSize(textSize);
    }

    public void setRightTextSizePx(float textSize){
        mRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
    }

    public FrameLayout getRightParent(){
        return mRightParent;
    }

    @SuppressLint("ResourceType")
    public void setBrightTheme() {
        mTitleText.setTextColor(ActivityCompat.getColor(getContext(), R.color.color_222222));
        mRightText.setTextColor(ActivityCompat.getColor(getContext(), R.color.color_222222));
    }

    public void setDividerVisible(boolean visible){
        dividerView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * None of the right-slot setters change this button's visibility, and nothing in this class
     * hides it again once shown here.
     */
    public void setRightImageButtonListener(int res, OnClickListener l) {
        mRightImageButton.setImageResource(res);
        mRightImageButton.setVisibility(VISIBLE);
        mRightImageButton.setOnClickListener(l);
    }

    public ImageView getRightImageView(){
        return mRightImageView;
    }

    public ImageButton getRightImageButton(){
        return mRightImageButton;
    }
}
