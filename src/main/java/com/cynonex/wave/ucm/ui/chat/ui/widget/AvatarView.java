/*
 * Shows a contact avatar either as an image or as a text placeholder with a background, text color
 * and text, creating each child view on first use. setTextAvatar picks the source from a Config. A
 * non-empty URL goes through AvatarLoader, otherwise a PhoneAccountAvatarModel goes through
 * GlideHelper, and otherwise the text avatar is drawn. A failed image load falls back to the text
 * avatar and notifies the optional LoadListener. mConfig keeps the latest config so that late
 * results can be checked against it. The measured size is cached for the loaders, with a fallback
 * when the view is not yet measured.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.cynonex.base.BaseAbstractRequestListenerImpl;
import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.util.AvatarLoader;
import com.cynonex.wave.ucm.ui.chat.util.AvatarUtil;
import com.cynonex.wave.ucm.ui.chat.util.GlideHelper;
import com.cynonex.wave.ucm.ui.chat.util.glide.phoneaccountavatar.PhoneAccountAvatarModel;

public class AvatarView extends FrameLayout {
    public static final String TAG = "AvatarView";

    /**
     * Called from the image-load failure callbacks, before or after the text fallback depending on
     * the path.
     */
    public interface LoadListener {
        void onLoadFailed();
    }

    private LoadListener mListener;
    Config mConfig;
    int mWidth;
    int mHeight;
    float mTextSize;
    TextView mTextAvatarView;
    ImageView mImageAvatarView;
    // Default background, text color and text of the text avatar
    static final Object[] mDefault = {R.drawable.chat_user_avatar_default_background,
            R.color.color_ECECEC, ""};

    public AvatarView(@NonNull Context context) {
        this(context, null);
    }

    public AvatarView(@NonNull Context context,
                      @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarView(@NonNull Context context,
                      @Nullable AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.AvatarView);
        // -1 marks the attribute as absent, which getTextView turns into a 14sp default.
        mTextSize = typedArray.getDimension(R.styleable.AvatarView_avatar_textSize, -1);

        typedArray.recycle();
        // Prints the Glide exception if any and otherwise defers to the base listener's results.
        mRequestListener = new BaseAbstractRequestListenerImpl<Drawable>(context) {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                        Target<Drawable> target, boolean isFirstResource) {
                if (e != null) {
                    e.printStackTrace();
                }
                return super.onLoadFailed(e, model, target, isFirstResource);
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                                           Target<Drawable> target,
                                           DataSource dataSource,
                                           boolean isFirstResource) {
                return super.onResourceReady(resource, model, target, dataSource, isFirstResource);
            }
        };
    }

    public void setListener(LoadListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stays 0 until the first measure pass, which setupWidthHeight checks for.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    private TextView getTextView() {
        // Created and added only once; later calls return the same child.
        if (mTextAvatarView == null) {
            mTextAvatarView = new TextView(getContext());
            if (mTextSize < 0) {
                // The single-argument setTextSize uses sp, unlike the px value taken from the
                // attribute.
                mTextAvatarView.setTextSize(14);
            } else {
                mTextAvatarView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            }
            mTextAvatarView.setGravity(Gravity.CENTER);
            mTextAvatarView.setIncludeFontPadding(false);
            mTextAvatarView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            mTextAvatarView.setLayoutParams(
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // On API 29 and later, opting out of force dark keeps the system dark mode from
            // recoloring the text avatar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mTextAvatarView.setForceDarkAllowed(false);
            }

            addView(mTextAvatarView);
        }
        return mTextAvatarView;
    }

    private ImageView getImageView() {
        if (mImageAvatarView == null) {
            mImageAvatarView = new ImageView(getContext());
            mImageAvatarView.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            mImageAvatarView.setVisibility(View.GONE);
            addView(mImageAvatarView);
        }
        return mImageAvatarView;
    }

    public void setTextSize(float textSize) {
        // This stores an sp value in mTextSize, while setTextSizePx and getTextView treat the
        // field as pixels.
        this.mTextSize = textSize;
        getTextView().setTextSize(mTextSize);
    }

    public void setTextSizePx(float textSize) {
        // Non-positive sizes fall back to the text_size_14 dimension.
        if (textSize <= 0) {
            textSize = getContext().getResources().getDimension(R.dimen.text_size_14);
        }
        this.mTextSize = textSize;
        getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mTextSize);
    }

    BaseAbstractRequestListenerImpl<Drawable> mRequestListener;

    public void setTextAvatar(Config config) {
        // A null config hides both children but leaves the previous mConfig in place.
        if (config == null) {
            getImageView().setVisibility(View.GONE);
            getTextView().setVisibility(View.GONE);
            return;
        }

        this.mConfig = config;

        // getAvatarURL never returns null, and a URL takes precedence over an avatar model.
        if (!TextUtils.isEmpty(config.getAvatarURL())) {
            getImageView().setVisibility(View.VISIBLE);
            getTextView().setVisibility(View.GONE);
            // The loaders need a size, so an unmeasured view uses the margin_44 dimension instead.
            setupWidthHeight();
            loadAvatar(config);
        } else if (config.getAvatarModel() != null) {
            getImageView().setVisibility(View.VISIBLE);
            getTextView().setVisibility(View.GONE);

            setupWidthHeight();

            GlideHelper.getInstance().loadImage(getImageView(), config.getAvatarModel(),
                    mWidth, mHeight,
                    new BaseAbstractRequestListenerImpl<Drawable>(getContext()) {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            if (mListener != null) {
                                mListener.onLoadFailed();
                            }
                            // Falls back using mConfig, the latest config, which may already
                            // belong to a newer setTextAvatar call.
                            drawTextAvatar(mConfig);
                            return super.onLoadFailed(e, model, target, isFirstResource);
                        }
                    });
        } else {
            drawTextAvatar(config);
        }
    }

    private void loadAvatar(Config config) {
        final String avatarPath = config.getAvatarURL();

        AvatarLoader loader = new AvatarLoader();

        // For a path AvatarUtil reports as failed, the text avatar is shown at once and the bitmap
        // is loaded against the context rather than the ImageView.
        if (AvatarUtil.isFailed(getContext(), avatarPath)) {
            drawTextAvatar(config);

            loader.loadAvatar(getContext(), config, mWidth, mHeight, new AvatarLoader.OnBaseAvatarLoadCallback() {
                @Override
                public void onSuccess(Config config, Bitmap bitmap) {
                    super.onSuccess(config, bitmap);
                    // Drops the result if the view has since been given a different URL, so a
                    // reused view is not overwritten with another contact's image.
                    if (mConfig == null || !avatarPath.equals(mConfig.getAvatarURL())) {
                        return;
                    }
                    getTextView().setVisibility(View.GONE);
                    getImageView().setVisibility(View.VISIBLE);
                    getImageView().setImageBitmap(bitmap);
                }

                @Override
                public void onFailed(Config config) {
                    super.onFailed(config);

                    if (mListener != null) {
                        mListener.onLoadFailed();
                    }
                }
            });
        } else {
            // Here the loader is given the ImageView to fill directly, and a failure draws the
            // text avatar from the callback's config.
            loader.loadAvatar(getImageView(), config, mWidth, mHeight, new AvatarLoader.OnBaseAvatarLoadCallback() {
                @Override
                public void onFailed(Config config) {
                    super.onFailed(config);
                    if (mListener != null) {
                        mListener.onLoadFailed();
                    }

                    drawTextAvatar(config);
                }
            });
        }
    }

    private void drawTextAvatar(Config config) {
        if (config != null) {
            getImageView().setVisibility(View.GONE);
            getTextView().setVisibility(View.VISIBLE);
            Object[] array = config.getAvatarArray();
            // getAvatarArray returns mDefault itself when no array was set. mDefault holds a color
            // resource id that needs getColor, while a custom array must hold a drawable id, a
            // color int and a String. Arrays of length 2 or less also use the defaults.
            if (checkArray(array) && array != mDefault) {
                getTextView().setBackgroundResource((Integer) array[0]);
                getTextView().setTextColor((Integer) array[1]);
                getTextView().setText((String) array[2]);
            } else {
                getTextView().setBackgroundResource((Integer) mDefault[0]);
                getTextView().setTextColor(getResources().getColor((Integer) mDefault[1]));
                getTextView().setText((String) mDefault[2]);
            }
        }
    }

    private void setupWidthHeight() {
        // 0 means not measured yet, so the margin_44 dimension is used for that side.
        mWidth = mWidth == 0 ? (int) getResources().getDimension(R.dimen.margin_44) : mWidth;
        mHeight = mHeight == 0 ? (int) getResources().getDimension(R.dimen.margin_44) : mHeight;
    }

    private boolean checkArray(Object[] array) {
        // Length above 2 guarantees index 2, the text, exists.
        return array != null && array.length > 2;
    }

    /**
     * Carries the avatar source: a text-avatar array, an image URL or a phone account avatar
     * model.
     */
    public static class Config {
        Object[] avatarArray;
        String avatarURL;
        Drawable mDrawable;
        PhoneAccountAvatarModel mAvatarModel;

        public Config(Object[] avatarArray, String avatarURL) {
            this.avatarArray = avatarArray;
            this.avatarURL = avatarURL;
        }

        public Config(PhoneAccountAvatarModel model) {
            this.mAvatarModel = model;
        }

        public Config() {
        }

        public PhoneAccountAvatarModel getAvatarModel() {
            return mAvatarModel;
        }

        public Object[] getAvatarArray() {
            // Assigns the shared static default array, not a copy, so later calls return that same
            // array.
            if (avatarArray == null) {
                avatarArray = mDefault;
            }
            return avatarArray;
        }

        public void setAvatarArray(Object[] arrays) {
            // Stores a shallow copy, so later changes to the caller's array do not reach the
            // config; a null argument throws NullPointerException.
            this.avatarArray = new Object[arrays.length];
            System.arraycopy(arrays, 0, this.avatarArray, 0, this.avatarArray.length);
        }

        public String getAvatarURL() {
            // Maps null to an empty string so callers can test and compare it without null checks.
            return avatarURL == null ? "" : avatarURL;
        }

        public void setAvatarURL(String avatarURL) {
            this.avatarURL = avatarURL;
        }

        public void setAvatarModel(PhoneAccountAvatarModel mAvatarModel) {
            this.mAvatarModel = mAvatarModel;
        }

        public Drawable getDrawable() {
            return mDrawable;
        }

        public void setDrawable(Drawable drawable) {
            this.mDrawable = drawable;
        }
    }
}
