/*
 * Shows an avatar as either a loaded image or a coloured text badge, stacking a TextView under an
 * ImageView in a frame and showing one at a time. setTextAvatar picks the source in order: a
 * non-empty URL, then a phone-account model, both loaded through GlideHelper at the measured size,
 * and otherwise the text badge built from the Config's array of background resource, text colour
 * and text. If an image load fails, the listener clears the URL and model from the current Config
 * and calls setTextAvatar again, so the view falls back to the badge. Config carries these inputs
 * and supplies the shared default array when none is set.
 */
package com.cynonex.chat.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.cynonex.base.BaseAbstractRequestListenerImpl;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.util.GlideHelper;
import com.cynonex.chat.util.glide.phoneaccountavatar.PhoneAccountAvatarModel;

public class AvatarView extends FrameLayout {
    public static final String TAG = "AvatarView";
    /**
     * Index 0 is the background drawable, index 1 a colour resource id and index 2 the badge text;
     * caller arrays instead hold a colour value at index 1.
     */
    static final Object[] mDefault = new Object[]{
            R.drawable.chat_user_avatar_default_background,
            R.color.color_ECECEC,
            ""
    };
    TextView mTextAvatarView;
    ImageView mImageAvatarView;
    int mWidth;
    int mHeight;
    /**
     * Last non-null config passed in; the load-failure listener modifies it.
     */
    Config mConfig;
    BaseAbstractRequestListenerImpl<Drawable> mRequestListener;
    /**
     * -1 when the attribute is absent.
     */
    float mTextSize;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AvatarView);
        mTextSize = a.getDimension(R.styleable.AvatarView_avatar_textSize, -1);
        a.recycle();
        mTextAvatarView = new TextView(context);
        if (mTextSize < 0) {
            // The one-argument setTextSize takes scaled pixels, so the fallback is 14sp, while a
            // supplied dimension is already in pixels.
            mTextAvatarView.setTextSize(14f);
        } else {
            mTextAvatarView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
        mTextAvatarView.setGravity(Gravity.CENTER);
        mTextAvatarView.setIncludeFontPadding(false);
        mTextAvatarView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mTextAvatarView);

        mImageAvatarView = new ImageView(context);
        mImageAvatarView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mImageAvatarView);
        mImageAvatarView.setVisibility(GONE);

        mRequestListener = new BaseAbstractRequestListenerImpl<Drawable>(context) {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Example: a URL load fails, so the URL becomes "" and the model null, and the
                // rerun shows the badge instead of trying the model.
                if (mConfig != null) {
                    mConfig.setAvatarURL("");
                    mConfig.setAvatarModel(null);
                    setTextAvatar(mConfig);
                }
                return super.onLoadFailed(e, model, target, isFirstResource);
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return super.onResourceReady(resource, model, target, dataSource, isFirstResource);
            }
        };
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Zero until the first measure pass; setupWidthHeight covers that case.
        mWidth = this.getMeasuredWidth();
        mHeight = this.getMeasuredHeight();
    }

    public void setTextSize(float px) {
        mTextSize = px;
        // Like the constructor, this setter passes the value in pixels.
        mTextAvatarView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setTextAvatar(Config config) {
        // A null config hides both children and leaves mConfig unchanged.
        if (config == null) {
            mImageAvatarView.setVisibility(GONE);
            mTextAvatarView.setVisibility(GONE);
            return;
        }
        mConfig = config;
        // A non-empty URL takes priority over the avatar model.
        if (!TextUtils.isEmpty(config.getAvatarURL())) {
            mImageAvatarView.setVisibility(VISIBLE);
            mTextAvatarView.setVisibility(GONE);
            setupWidthHeight();
            GlideHelper.getInstance().loadImage(mImageAvatarView, config.getAvatarURL(), mWidth, mHeight, mRequestListener);
            return;
        }

        if (config.getAvatarModel() != null) {
            mImageAvatarView.setVisibility(VISIBLE);
            mTextAvatarView.setVisibility(GONE);
            setupWidthHeight();
            GlideHelper.getInstance().loadImage(mImageAvatarView, config.getAvatarModel(),
                    mWidth, mHeight, mRequestListener);
            return;
        }

        mImageAvatarView.setVisibility(GONE);
        mTextAvatarView.setVisibility(VISIBLE);

        // Never null here, since getAvatarArray substitutes mDefault; checkArray still needs more
        // than two elements so index 2 exists.
        Object[] array = config.getAvatarArray();
        if (checkArray(array)) {
            mTextAvatarView.setBackgroundResource((int) array[0]);
            // An identity check tells the default array apart: its index 1 is resolved as a colour
            // resource, while any other array's index 1 is used as the colour itself; the elements
            // must be Integer, Integer and String or the casts throw.
            mTextAvatarView.setTextColor(array == mDefault
                    ? getResources().getColor((int) mDefault[1]) : (int) array[1]);
            mTextAvatarView.setText((String) array[2]);
        } else {
            mTextAvatarView.setBackgroundResource((int) mDefault[0]);
            mTextAvatarView.setTextColor(getResources().getColor((int) mDefault[1]));
            mTextAvatarView.setText((String) mDefault[2]);
        }
    }

    private void setupWidthHeight() {
        // Before the view is measured, both sides fall back to the margin_44 dimension.
        mWidth = mWidth == 0 ? (int) getResources().getDimension(R.dimen.margin_44) : mWidth;
        mHeight = mHeight == 0 ? (int) getResources().getDimension(R.dimen.margin_44) : mHeight;
    }

    private boolean checkArray(Object[] array) {
        return array != null && array.length > 2;
    }

    public static class Config {
        Object[] avatarArray;
        String avatarURL;
        PhoneAccountAvatarModel mAvatarModel;

        public Config(Object[] avatarArray, String avatarURL) {
            this.avatarArray = avatarArray;
            this.avatarURL = avatarURL;
        }

        public Config(PhoneAccountAvatarModel phoneAccount) {
            mAvatarModel = phoneAccount;
        }

        public Config() {
        }

        public PhoneAccountAvatarModel getAvatarModel() {
            return mAvatarModel;
        }

        public Object[] getAvatarArray() {
            // The shared default array itself is stored and returned, not a copy.
            if (avatarArray == null) {
                avatarArray = mDefault;
            }
            return avatarArray;
        }

        public void setAvatarArray(Object[] avatarArray) {
            // Copies the elements, so later changes to the caller's array do not reach this
            // config; a null argument throws NullPointerException.
            this.avatarArray = new Object[avatarArray.length];
            System.arraycopy(avatarArray, 0, this.avatarArray, 0, this.avatarArray.length);
        }

        public String getAvatarURL() {
            // Null reads as "", which setTextAvatar treats as no URL.
            return avatarURL == null ? "" : avatarURL;
        }

        public void setAvatarURL(String avatarURL) {
            this.avatarURL = avatarURL;
        }

        public void setAvatarModel(PhoneAccountAvatarModel avatarModel) {
            mAvatarModel = avatarModel;
        }
    }
}
