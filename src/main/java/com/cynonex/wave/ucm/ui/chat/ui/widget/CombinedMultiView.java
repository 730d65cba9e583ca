/*
 * Draws a composite avatar from one to four entries in a single view. Each entry fills a cell of a
 * split layout with a downloaded image, with short text on a coloured fill, or with a stock icon.
 * setCombinedFactory replaces the entries, clears the four cached cell bitmaps and starts one
 * Glide load per entry that has a URL. Each matching target stores its bitmap and asks for a
 * redraw, or on failure blanks that entry's URL so the cell falls back to text. onDraw paints the
 * background, renders cells and dividers into an offscreen bitmap, then masks the result to a
 * circle or rounded rectangle; the centre, sizes, paint and scratch rects set in onMeasure and the
 * drawing helpers are shared by all of them.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.util.GlideHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * The size of combinedList picks the layout in drawRectText and drawDivider; only sizes 1 to 4
 * have a branch, so any other size draws no cells or dividers.
 */
public class CombinedMultiView extends View {

    private static final String TAG = "CombinedView";

    /**
     * Position in this list is the cell index: entry i is drawn into cell i and its image is
     * loaded through target(i+1) into mBitmap(i+1).
     */
    private final List<Combined> combinedList = new ArrayList<>();

    // 画笔
    Paint paint;

    /**
     * In circle mode onMeasure replaces this with half the smaller side; in rounded-rectangle mode
     * it stays the attribute value and is used as the corner radius.
     */
    private float radius; // 半径
    private float dividerWidth; // 分割线线宽
    private int dividerColor; // 分割线颜色
    private float bigTextSize;  //字体大小
    private float normalTextSize;  //字体大小
    private float smallTextSize;  //字体大小
    private int backgroundColor; //背景色
    private boolean isCircle; // 是圆形还是圆角矩形

    /**
     * Filled by distance() with the bounds of the text it measured; the cell code reads its width
     * and height straight after that call to place the text.
     */
    Rect textRect = new Rect();
    /**
     * Rebuilt on every draw as the opaque shape that masks the finished avatar.
     */
    Bitmap layerBitmap;
    RectF clipRect = new RectF();
    RectF boundRect = new RectF();
    Path clipPath = new Path();
    Bitmap mCanvasBitmap;
    private int width;
    private int height;
    private float centerX;
    private float centerY;
    /**
     * Start at 4dp, then recomputed from the text size by the three- and four-cell layouts.
     */
    private float offsetX;
    private float offsetY;

    /**
     * Decoded in setCombinedFactory only when the list holds a single entry of the matching icon
     * type, and kept after that.
     */
    private Bitmap oldGroupBitmap;
    /**
     * Grey used behind loading or loaded images and for the group placeholder circle.
     */
    private int defaultColor;
    /**
     * Cleared to null on each setCombinedFactory call and filled by the Glide targets, so a null
     * value means that cell's image has not arrived.
     */
    private Bitmap mBitmap1;
    private Bitmap mBitmap2;
    private Bitmap mBitmap3;
    private Bitmap mBitmap4;
    Paint mBmpPaint;
    /**
     * srcRect spans a whole fixed icon, dstRect is the whole view as set in onMeasure, and
     * bitmapRect is the source rect filled by bitmapRect() or isNotDefault.
     */
    Rect srcRect = new Rect();
    Rect dstRect = new Rect();
    Rect bitmapRect = new Rect();

    /**
     * DST_IN keeps the pixels already drawn only where the source drawn with it is opaque, which
     * is how the mask trims the avatar.
     */
    PorterDuffXfermode xMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    /**
     * distance() checks for this same character and lifts it by 0.8dp.
     */
    public static final String AVATAR_ADD = "＋";
    /**
     * Indexed by entry position in setupDefault, paired with avatarBackgroundColors; both hold
     * four colours, so avatars there can hold at most four strings.
     */
    public static final int[] avatarColors = {
            R.color.color_383B58,
            R.color.color_693305,
            R.color.color_366238,
            R.color.color_243854,
    };

    public static final int[] avatarBackgroundColors = {
            R.color.color_DBD9F7,
            R.color.color_FFE8CC,
            R.color.color_E0F2D0,
            R.color.color_CAE2F9,
    };

    /**
     * When true and a single entry has no decoded icon for its type, the whole view is drawn as a
     * plain grey circle.
     */
    private boolean isGroup;

    /**
     * These two are decoded lazily by isNotDefault on first need and kept after that.
     */
    private Bitmap defaultBitmap;
    private Bitmap assistantBitmap;
    private Bitmap externalBitmap;
    private Bitmap defaultGroupBitmap;

    public CombinedMultiView(Context context) {
        this(context, null);
    }

    public CombinedMultiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CombinedMultiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Rendering this view in software lets the DST_IN blend in onDraw act on the pixels
        // already drawn by this view.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        paint.setAntiAlias(true);

        paint.setColor(Color.WHITE);
        // Pixel gaps between text and the cell dividers; the layouts overwrite them during
        // drawing.
        offsetX = dip2px(context, 4);
        offsetY = dip2px(context, 4);


        mBmpPaint = new Paint();
        mBmpPaint.setAntiAlias(true);

        // Reads the XML attributes, then installs one placeholder entry so the view can draw
        // before any factory is set.
        setupAttrs(context, attrs);
    }


    private void setupAttrs(Context context, AttributeSet attrs) {
        // getDimension returns pixels, so each dp fallback goes through dip2px; for example the
        // radius fallback is 20dp.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CombinedMultiView);
        isCircle = ta.getBoolean(R.styleable.CombinedMultiView_isCircle, true);
        radius = ta.getDimension(R.styleable.CombinedMultiView_radius, dip2px(context, 20));
        dividerWidth = ta.getDimension(R.styleable.CombinedMultiView_dividerSize, dip2px(context, 1));
        bigTextSize = ta.getDimension(R.styleable.CombinedMultiView_bigTextSize, dip2px(context, 16));
        normalTextSize = ta.getDimension(R.styleable.CombinedMultiView_normalTextSize, dip2px(context, 14));
        smallTextSize = ta.getDimension(R.styleable.CombinedMultiView_smallTextSize, dip2px(context, 12));
        dividerColor = ta.getColor(R.styleable.CombinedMultiView_dividerColor, Color.WHITE);
        backgroundColor = ta.getColor(R.styleable.CombinedMultiView_backgroundColor, Color.WHITE);
        // Fixed grey, not read from an attribute.
        defaultColor = Color.parseColor("#ECECEC");
        ta.recycle();
        setupDefault(context);
    }

    /**
     * One empty string, so setupDefault creates exactly one placeholder entry.
     */
    String[] avatars = new String[]{""};

    /**
     * With isGroup true, one entry and no fixed icon decoded yet, the first draw falls to the grey
     * circle branch in drawRectText.
     */
    private void setupDefault(Context context) {
        this.isGroup = true;

        combinedList.clear();
        for (int i = 0; i < avatars.length; i++) {
            // i indexes the string array and both colour arrays together; ActivityCompat.getColor
            // turns each resource id into an ARGB int.
            Combined combined = new Combined(avatars[i], ActivityCompat.getColor(context, avatarColors[i]), ActivityCompat.getColor(context, avatarBackgroundColors[i]));
            combinedList.add(combined);
        }
    }

    /**
     * The factory must not be null. Only the list is new; the Combined objects themselves are
     * shared with the factory, so a failed load that blanks a URL changes the factory's entry too.
     */
    public void setCombinedFactory(CombinedFactory combinedFactory) {
        combinedList.clear();
        combinedList.addAll(combinedFactory.combinedArray);
        // Dropping the cached bitmaps keeps a previous avatar's images out of the new cells while
        // the new loads are pending.
        mBitmap1 = mBitmap2 = mBitmap3 = mBitmap4 = null;
        this.isGroup = combinedFactory.group;
        // The fixed icons are used only for a single entry; the icon for the entry's type is
        // decoded again on each call.
        if (combinedList.size() == 1) {
            Combined combined = combinedList.get(0);
            // -1: group, 1: assistant, -2: external contact
            if (-1 == combined.iconType) {
                oldGroupBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_chat_group_avatar);
            } else if (1 == combined.iconType) {
                assistantBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.assistant_avatar_icon);
            } else if (-2 == combined.iconType) {
                externalBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_contact_external_avatar);
            }
        }
        // The loads run in the background, so the invalidate right after draws fallback text or
        // nothing for image cells, and each target redraws when its bitmap arrives.
        loadImageAvatar();
        invalidate();
    }

    /**
     * Picks a request size matching each cell's shape: 512x512 for one entry, 256x512 for each
     * half of two, 256x512 for the left cell of three and 256x256 for its other two, and 256x256
     * for each of four. These local width and height hide the fields of the same names.
     */
    private void loadImageAvatar() {
        int size = combinedList.size();
        // targets[i] belongs to entry i, so the bitmap lands in the field that drawRectText reads
        // for that cell.
        SimpleTarget[] targets = new SimpleTarget[]{target1, target2, target3, target4};
        int width = 512;
        int height = 256;
        for (int i = 0; i < combinedList.size(); i++) {
            Combined combined = combinedList.get(i);
            if (hasURL(combined)) {
                switch (size) {
                    // The default case covers a single entry, giving one full 512x512 request.
                    default: {
                        width = 512;
                        height = 512;
                    }
                    break;
                    case 2: {
                        width = 256;
                        height = 512;
                    }
                    break;

                    case 3: {
                        if (i == 0) {
                            width = 256;
                            height = 512;
                        } else {
                            width = 256;
                            height = 256;
                        }
                    }
                    break;

                    case 4: {
                        width = 256;
                        height = 256;
                    }
                    break;
                }
                // Only entries with a non-empty URL start a load; the others keep their targets
                // idle and draw text or a placeholder.
                GlideHelper.getInstance().loadBitmap(getContext(), combined.getAvatarURL(), targets[i], width, height);
            }
        }
    }

    /**
     * False for a null entry or a null or empty URL; the failure handlers set the URL to "" so
     * this turns false and the cell uses its text path.
     */
    private boolean hasURL(Combined combined) {
        return (combined != null && !TextUtils.isEmpty(combined.getAvatarURL()));
    }

    /**
     * Stores entry 0's image and asks for a redraw; postInvalidate may be called from any thread.
     */
    SimpleTarget<Bitmap> target1 = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap,
                                    Transition<? super Bitmap> glideAnimation) {
            mBitmap1 = bitmap;
            postInvalidate();
        }

        // Blanking entry 0's URL sends that cell down the text branch on the next draw; the size
        // check avoids indexing past a list that is now shorter.
        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            L.e(TAG, "target1 onLoadFailed ");
            if (combinedList.size() > 0) {
                combinedList.get(0).setAvatarURL("");
                postInvalidate();
            }
        }
    };

    /**
     * Same as target1, for entry 1 and mBitmap2.
     */
    SimpleTarget<Bitmap> target2 = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap,
                                    Transition<? super Bitmap> glideAnimation) {
            mBitmap2 = bitmap;
            postInvalidate();
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            L.e(TAG, "target2 onLoadFailed ");
            if (combinedList.size() > 1) {
                combinedList.get(1).setAvatarURL("");
                postInvalidate();
            }
        }
    };

    /**
     * Same as target1, for entry 2 and mBitmap3.
     */
    SimpleTarget<Bitmap> target3 = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap,
                                    Transition<? super Bitmap> glideAnimation) {
            mBitmap3 = bitmap;
            postInvalidate();
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            L.e(TAG, "target3 onLoadFailed ");
            if (combinedList.size() > 2) {
                combinedList.get(2).setAvatarURL("");
                postInvalidate();
            }
        }
    };

    /**
     * Same as target1, for entry 3 and mBitmap4.
     */
    SimpleTarget<Bitmap> target4 = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap,
                                    Transition<? super Bitmap> glideAnimation) {
            mBitmap4 = bitmap;
            postInvalidate();
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            L.e(TAG, "target4 onLoadFailed ");
            if (combinedList.size() > 3) {
                combinedList.get(3).setAvatarURL("");
                postInvalidate();
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both axes use the same helper, so wrap_content on both gives a 44dp square.
        width = measureWidth(widthMeasureSpec, getSuggestedMinimumWidth());
        height = measureWidth(heightMeasureSpec, getSuggestedMinimumHeight());
        setMeasuredDimension(width, height);

        // Centre values are shared by all text placement, the dividers and the placeholder icon
        // maths.
        centerX = width * 1.0f / 2;
        centerY = height * 1.0f / 2;

        if (isCircle) {
            radius = Math.min(width * 1.0f / 2, height * 1.0f / 2);
        } else {
            clipRect.left = 0;
            clipRect.top = 0;
            clipRect.right = width;
            clipRect.bottom = height;
        }
        // dstRect spans the whole view and is where the single-entry fixed icons are stretched.
        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = width;
        dstRect.bottom = height;
    }

    /**
     * EXACTLY takes the spec size; AT_MOST ignores the parent's limit and uses a fixed 44dp;
     * UNSPECIFIED uses the suggested minimum. For example, at density 2, 44dp gives 88.5 and the
     * int cast makes it 88.
     */
    private int measureWidth(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measureMode = MeasureSpec.getMode(measureSpec);
        int result = 0;
        switch (measureMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = (int) dip2px(getContext(), 44);
                break;
            case MeasureSpec.UNSPECIFIED:
                result = preferred;
                break;
        }
        return result;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);


        // The paint still carries DST_IN from the previous frame and is reused for the cells, so
        // the mode must be cleared before createAvatarBitmap draws.
        paint.setXfermode(null);
        createAvatarBitmap();
        // The bitmap for the cells is created once, sized to the view on the first draw, and
        // reused after that, so it keeps its first size if the view is later resized. Each draw
        // clears it and paints the cells and dividers on it.
        canvas.drawBitmap(mCanvasBitmap, 0, 0, paint);


        // The mask is drawn after the avatar so that the DST_IN blend trims what is already on the
        // canvas.
        if (isCircle) {
            createCircleBitmap();
        } else {
            createRectBitmap();
        }

        // Pixels outside the circle or rounded rectangle, background included, become transparent.
        paint.setXfermode(xMode);
        canvas.drawBitmap(layerBitmap, 0, 0, paint);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Bitmap.createBitmap needs a non-zero width and height, so this can run only once the view
     * has been laid out.
     */
    private void createAvatarBitmap() {
        if (mCanvasBitmap == null) {
            mCanvasBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        // Clears the previous frame before the cells are redrawn on top.
        mCanvasBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas1 = new Canvas(mCanvasBitmap);
        drawRectText(canvas1);
        drawDivider(canvas1);
    }


    private void drawBackground(Canvas canvas) {
        canvas.drawColor(backgroundColor);
    }

    /**
     * DST_IN uses only the source alpha, so whatever colour the cell drawing left on the shared
     * paint matters only through its alpha.
     */
    private void createCircleBitmap() {
        layerBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(layerBitmap);
        paint.setAntiAlias(true);
        float circleRadius = Math.min(getWidth() * 1.0f / 2, getHeight() * 1.0f / 2);
        canvas2.drawCircle(getWidth() * 1.0f / 2, getHeight() * 1.0f / 2, circleRadius, paint);
    }

    /**
     * clipRect is set in onMeasure only when not in circle mode, which is the only time this
     * method runs.
     */
    private void createRectBitmap() {
        layerBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(layerBitmap);
        canvas2.drawRoundRect(clipRect, radius, radius, paint);
    }

    /**
     * Each cell fills boundRect, then places its image, text or placeholder. Text centres sit half
     * the text width plus offsetX from the centre lines. offset is the divisor for that gap: with
     * centerX 44, text width 8 and the circle value 3, offsetX is (44-8)/3 = 12 and a left cell's
     * text centre is 44-4-12 = 28.
     */
    private void drawRectText(Canvas canvas) {
        int size = combinedList.size();

        /*
        +----+----+
        |0   |1   |
        +----+----+
        |2   |3   |
        +----+----+
         */
        float offset = isCircle ? 3.0f : 2.5f;
        // Fixed icons win only when their bitmap was decoded; otherwise a group draws the grey
        // circle, and a single contact draws the full-size image or large centred text.
        if (size == 1) {
            int typeIcon = combinedList.get(0).getIconType();
            if (1 == typeIcon && assistantBitmap != null) {
                srcRect.top = 0;
                srcRect.left = 0;
                srcRect.right = assistantBitmap.getWidth();
                srcRect.bottom = assistantBitmap.getHeight();
                canvas.drawBitmap(assistantBitmap, srcRect, dstRect, paint);
            } else if (-1 == typeIcon && oldGroupBitmap != null) {
                srcRect.top = 0;
                srcRect.left = 0;
                srcRect.right = oldGroupBitmap.getWidth();
                srcRect.bottom = oldGroupBitmap.getHeight();
                canvas.drawBitmap(oldGroupBitmap, srcRect, dstRect, paint);
            } else if (-2 == typeIcon && externalBitmap != null) {
                srcRect.top = 0;
                srcRect.left = 0;
                srcRect.right = externalBitmap.getWidth();
                srcRect.bottom = externalBitmap.getHeight();
                canvas.drawBitmap(externalBitmap, srcRect, dstRect, paint);
            } else if (isGroup) {
                float cx = getWidth() * 1.0f / 2;
                float cy = getHeight() * 1.0f / 2;
                float radius = Math.min(cx, cy);
                paint.setColor(defaultColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, radius, paint);
            } else {
                Combined msg = combinedList.get(0);
                boundRect.left = 0;
                boundRect.top = 0;
                boundRect.right = width;
                boundRect.bottom = height;
                if (hasURL(msg)) {
                    if (bitmapRect(mBitmap1)) {
                        paint.setColor(defaultColor);
                        canvas.drawRect(boundRect, paint);
                        canvas.drawBitmap(mBitmap1, bitmapRect, boundRect, mBmpPaint);
                    }
                } else {
                    if (isNotDefault(canvas, msg)) {
                        paint.setColor(msg.backgroundColor);
                        canvas.drawRect(boundRect, paint);
                        paint.setTextSize(bigTextSize);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setColor(msg.textColor);
                        // Adding distance() moves the baseline down so the text's vertical middle
                        // sits on centerY.
                        float baseline = centerY + distance(msg.avatar);
                        canvas.drawText(msg.avatar, centerX, baseline, paint);
                    }
                }
            }
        } else if (size == 2) {
            offsetX = dip2px(getContext(), 4);
            for (int i = 0; i < size; i++) {
                Combined msg = combinedList.get(i);
                // i=0 covers the left half [0, w/2] and i=1 the right half [w/2, w], each full
                // height.
                boundRect.left = width * 1.0f / 2 * i;
                boundRect.top = 0;
                boundRect.right = width * 1.0f / 2 * (i + 1);
                boundRect.bottom = height;
                if (hasURL(msg)) {
                    if (bitmapRect(i == 0 ? mBitmap1 : mBitmap2)) {
                        paint.setColor(defaultColor);
                        canvas.drawRect(boundRect, paint);
                        canvas.drawBitmap(i == 0 ? mBitmap1 : mBitmap2, bitmapRect, boundRect, mBmpPaint);
                    }
                } else {
                    if (isNotDefault(canvas, msg)) {
                        paint.setColor(msg.backgroundColor);
                        canvas.drawRect(boundRect, paint);

                        paint.setTextSize(normalTextSize);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setColor(msg.textColor);
                        float baseline = centerY + distance(msg.avatar);
                        // The two texts sit mirrored about the vertical divider. With centerX 44,
                        // text width 10 and offsetX 8.5, the left centre is 44-5-8.5 = 30.5.
                        float cx = (i == 0) ? (centerX - textRect.width() * 1.0f / 2 - offsetX) : (centerX + textRect.width() * 1.0f / 2 + offsetX);
                        canvas.drawText(msg.avatar, cx, baseline, paint);
                    }
                }
            }
        } else if (size == 3) {
            // Cell 0 is the full-height left half; cells 1 and 2 are the top and bottom quarters
            // of the right half.
            for (int i = 0; i < size; i++) {
                Combined msg = combinedList.get(i);
                if (i == 0) {
                    // 左边矩形边界
                    boundRect.left = 0;
                    boundRect.top = 0;
                    boundRect.right = width * 1.0f / 2;
                    boundRect.bottom = height;
                    if (hasURL(msg)) {
                        if (bitmapRect(mBitmap1)) {
                            paint.setColor(defaultColor);
                            canvas.drawRect(boundRect, paint);
                            canvas.drawBitmap(mBitmap1, bitmapRect, boundRect, mBmpPaint);
                        }
                    } else {
                        if (isNotDefault(canvas, msg)) {
                            paint.setColor(msg.backgroundColor);
                            canvas.drawRect(boundRect, paint);

                            paint.setColor(msg.textColor);
                            paint.setTextSize(normalTextSize);
                            paint.setTextAlign(Paint.Align.CENTER);
                            float baseline = centerY + distance(msg.avatar);
                            // offsetX and offsetY are fields that are overwritten here on every
                            // draw. The two-cell case sets offsetX back to 4dp before it reads
                            // it.
                            offsetX = (centerX - textRect.width()) / offset;
                            float cx = centerX - textRect.width() * 1.0f / 2 - offsetX;
                            canvas.drawText(msg.avatar, cx, baseline, paint);
                        }
                    }
                } else if (i == 1) {
                    // 右上矩形边界

                    boundRect.left = width * 1.0f / 2;
                    boundRect.top = 0;
                    boundRect.right = width;
                    boundRect.bottom = height * 1.0f / 2;
                    if (hasURL(msg)) {
                        if (bitmapRect(mBitmap2)) {
                            paint.setColor(defaultColor);
                            canvas.drawRect(boundRect, paint);
                            canvas.drawBitmap(mBitmap2, bitmapRect, boundRect, mBmpPaint);
                        }
                    } else {
                        if (isNotDefault(canvas, msg)) {
                            paint.setColor(msg.backgroundColor);
                            canvas.drawRect(boundRect, paint);

                            paint.setColor(msg.textColor);
                            paint.setTextSize(smallTextSize);
                            paint.setTextAlign(Paint.Align.CENTER);
                            float distance = distance(msg.avatar);
                            offsetX = (centerX - textRect.width()) / offset;
                            offsetY = (centerY - textRect.height()) / offset;
                            // Raises the text so its middle sits half the text height plus offsetY
                            // above the horizontal divider.
                            float baseline = centerY - textRect.height() * 1.0f / 2 - offsetY + distance;
                            float cx = centerX + textRect.width() * 1.0f / 2 + offsetX;
                            canvas.drawText(msg.avatar, cx, baseline, paint);
                        }
                    }
                } else {
                    // 右下矩形边界
                    boundRect.left = width * 1.0f / 2;
                    boundRect.top = height * 1.0f / 2;
                    boundRect.right = width;
                    boundRect.bottom = height;
                    if (hasURL(msg)) {
                        if (bitmapRect(mBitmap3)) {
                            paint.setColor(defaultColor);
                            canvas.drawRect(boundRect, paint);
                            canvas.drawBitmap(mBitmap3, bitmapRect, boundRect, mBmpPaint);
                        }
                    } else {
                        if (isNotDefault(canvas, msg)) {
                            paint.setColor(msg.backgroundColor);
                            canvas.drawRect(boundRect, paint);

                            paint.setColor(msg.textColor);
                            paint.setTextSize(smallTextSize);
                            paint.setTextAlign(Paint.Align.CENTER);
                            float distance = distance(msg.avatar);
                            offsetX = (centerX - textRect.width()) / offset;
                            offsetY = (centerY - textRect.height()) / offset;
                            // Mirror of the top-right cell: the text middle sits the same distance
                            // below the divider.
                            float baseline = centerY + textRect.height() * 1.0f / 2 + offsetY + distance;
                            float cx = centerX + textRect.width() * 1.0f / 2 + offsetX;
                            canvas.drawText(msg.avatar, cx, baseline, paint);
                        }
                    }
                }
            }
        } else if (size == 4) {
            for (int i = 0; i < size; i++) {
                Combined msg = combinedList.get(i);

                // p is the column and q the row, so i=3 gives p=1 and q=1, the bottom-right
                // quarter.
                int p = i % 2;
                int q = i / 2;

                boundRect.left = width * 1.0f / 2 * p;
                boundRect.top = height * 1.0f / 2 * q;
                boundRect.right = width * 1.0f / 2 * (p + 1);
                boundRect.bottom = height * 1.0f / 2 * (q + 1);
                if (hasURL(msg)) {
                    paint.setColor(defaultColor);
                    canvas.drawRect(boundRect, paint);
                    // In this layout the grey cell is filled before the bitmap check, so a cell
                    // still waiting for its image shows grey. The other layouts draw nothing until
                    // the bitmap arrives. Each branch draws only the bitmap of its own index.
                    if ((i == 0) && bitmapRect(mBitmap1)) {
                        canvas.drawBitmap(mBitmap1, bitmapRect, boundRect, mBmpPaint);
                    } else if ((i == 1) && bitmapRect(mBitmap2)) {
                        canvas.drawBitmap(mBitmap2, bitmapRect, boundRect, mBmpPaint);
                    } else if ((i == 2) && bitmapRect(mBitmap3)) {
                        canvas.drawBitmap(mBitmap3, bitmapRect, boundRect, mBmpPaint);
                    } else if ((i == 3) && bitmapRect(mBitmap4)) {
                        canvas.drawBitmap(mBitmap4, bitmapRect, boundRect, mBmpPaint);
                    }
                } else {
                    if (isNotDefault(canvas, msg)) {
                        paint.setColor(msg.backgroundColor);
                        canvas.drawRect(boundRect, paint);

                        paint.setTextSize(smallTextSize);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setColor(msg.textColor);
                        float distance = distance(msg.avatar);
                        offsetX = (centerX - textRect.width()) / offset;
                        offsetY = (centerY - textRect.height()) / offset;
                        float baseline;
                        float cx;
                        // Each quarter's text is pushed away from both centre lines by half the
                        // text size plus the offset, toward its own corner.
                        if (i == 0) {
                            baseline = centerY - offsetY - textRect.height() * 1.0f / 2 + distance;
                            cx = centerX - textRect.width() * 1.0f / 2 - offsetX;
                        } else if (i == 1) {
                            baseline = centerY - offsetY - textRect.height() * 1.0f / 2 + distance;
                            cx = centerX + textRect.width() * 1.0f / 2 + offsetX;
                        } else if (i == 2) {
                            baseline = centerY + offsetY + textRect.height() * 1.0f / 2 + distance;
                            cx = centerX - textRect.width() * 1.0f / 2 - offsetX;
                        } else {
                            baseline = centerY + offsetY + textRect.height() * 1.0f / 2 + distance;
                            cx = centerX + textRect.width() * 1.0f / 2 + offsetX;
                        }
                        canvas.drawText(msg.avatar, cx, baseline, paint);
                    }
                }
            }
        }
    }


    /**
     * Draws the default avatar for entries of icon type -3 and returns false for them;
     * returns true for every other entry.
     */
    private boolean isNotDefault(Canvas canvas, Combined combined) {
        // For a single entry the external-contact icon is stretched over the whole cell. For
        // multiple entries the cell is filled grey and the group icon is shrunk into it; boundRect
        // is changed here, but each caller resets it before the next cell.
        if (combined.iconType == -3) {
            if (combinedList.size() == 1) {
                if (defaultBitmap == null) {
                    defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_contact_external_avatar);
                }

                bitmapRect.top = 0;
                bitmapRect.left = 0;
                bitmapRect.right = defaultBitmap.getWidth();
                bitmapRect.bottom = defaultBitmap.getHeight();

                canvas.drawBitmap(defaultBitmap, bitmapRect, boundRect, mBmpPaint);
            } else {
                if (defaultGroupBitmap == null) {
                    defaultGroupBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_chat_group_default_avatar);
                }

                bitmapRect.top = 0;
                bitmapRect.left = 0;
                bitmapRect.right = defaultGroupBitmap.getWidth();
                bitmapRect.bottom = defaultGroupBitmap.getHeight();

                // The grey fill uses mBmpPaint so the shared paint's colour and blend state are
                // untouched.
                mBmpPaint.setColor(defaultColor);
                canvas.drawRect(boundRect, mBmpPaint);

                // A square cell is a quarter when the view is square. Its centre is taken as
                // sin(45°)·centerX/2 from the view centre, then the box is inset by size/5.6 per
                // side. With centerX 40: size 28.28, the top-left centre is at 25.86, inset 5.05,
                // and the icon spans 16.77 to 34.95.
                if (boundRect.width() == boundRect.height()) {
                    float size = (float) Math.sin(Math.PI / 4) * centerX;
                    float cx, cy;
                    if (boundRect.top == 0 && boundRect.left == 0) {
                        cx = centerX - size / 2;
                        cy = centerY - size / 2;
                    } else if ((boundRect.top == 0) && (boundRect.left > 0)) {
                        cx = centerX + size / 2;
                        cy = centerY - size / 2;
                    } else if ((boundRect.top > 0) && (boundRect.left == 0)) {
                        cx = centerX - size / 2;
                        cy = centerY + size / 2;
                    } else {
                        cx = centerX + size / 2;
                        cy = centerY + size / 2;
                    }
                    float inset = size / 2 / 2.8f;
                    boundRect.top = (cy - (size / 2)) + inset;
                    boundRect.bottom = (cy + (size / 2)) - inset;
                    boundRect.left = (cx - (size / 2)) + inset;
                    boundRect.right = (cx + (size / 2)) - inset;
                } else if (boundRect.height() == boundRect.width() * 2) {
                    float size = (float) Math.cos(Math.PI / 4) * centerX / 2;
                    float cx;
                    if (boundRect.left == 0) {
                        cx = centerX / 2;
                    } else {
                        cx = centerX + centerX / 2;
                    }
                    float cy = centerY;
                    boundRect.top = (cy - (size * (float) Math.cos(Math.PI / 4)));
                    boundRect.bottom = (cy + (size * (float) Math.cos(Math.PI / 4)));
                    boundRect.left = (cx - (size * (float) Math.cos(Math.PI / 4)));
                    boundRect.right = (cx + (size * (float) Math.cos(Math.PI / 4)));
                }
                canvas.drawBitmap(defaultGroupBitmap, bitmapRect, boundRect, mBmpPaint);
            }
            return false;
        }
        return true;
    }


    /**
     * 绘制分割线
     *
     * @param canvas
     */
    private void drawDivider(Canvas canvas) {

        // One entry has no dividers; sizes outside 2 to 4 match no branch below and draw none
        // either.
        if (combinedList.size() == 1) {
            return;
        }


        // Dividers are drawn after the cells so they sit on top; each stroke is centred on its
        // line, half its width on each side.
        paint.setColor(dividerColor);
        paint.setStrokeWidth(dividerWidth);
        int size = combinedList.size();
        if (size == 4) {
            canvas.drawLine(0, centerY, width, centerY, paint);
            canvas.drawLine(centerX, 0, centerX, height, paint);
        } else if (size == 3) {
            canvas.drawLine(centerX, 0, centerX, height, paint);
            canvas.drawLine(centerX, centerY, width, centerY, paint);
        } else if (size == 2) {
            canvas.drawLine(centerX, 0, centerX, height, paint);
        }
    }

    /**
     * Returns the offset from the vertical centre to the baseline, (bottom - top)/2 - bottom. For
     * top -20 and bottom 5 that is 12.5-5 = 7.5. It must run after the text size is set, needs
     * non-null text, and fills textRect as a side effect.
     */
    private float distance(String text) {
        paint.getTextBounds(text, 0, text.length(), textRect);
        float fontTop = paint.getFontMetrics().top;
        float fontBottom = paint.getFontMetrics().bottom;
        float centerY = ((fontBottom - fontTop) / 2 - fontBottom);
        if ("＋".equals(text)) {
            return centerY - dip2px(getContext(), 0.8f);
        }
        return centerY;
    }

    /**
     * The +0.5 rounds to the nearest pixel when callers cast to int; callers that keep the float
     * carry the extra half pixel. At density 3, 4dp returns 12.5.
     */
    public static float dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }

    /**
     * Sets the shared bitmapRect to the whole bitmap as the draw source; false for null, which
     * callers take as not loaded yet and draw no image.
     */
    public boolean bitmapRect(Bitmap mBitmap) {
        if (mBitmap == null) {
            return false;
        }
        bitmapRect.left = 0;
        bitmapRect.top = 0;
        bitmapRect.right = mBitmap.getWidth();
        bitmapRect.bottom = mBitmap.getHeight();
        return true;
    }
}
