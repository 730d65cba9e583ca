/*
 * Builds a composite avatar bitmap for a chat session and hands it to an OnCombinedCallback. draw
 * picks one of three paths. Special session kinds get a fixed scaled icon at once. A session with
 * its own icon URL gets that image. All others get member cells, split for two to four members,
 * each filled with a loaded bitmap or a text tile. Member bitmaps arrive through CombinedLoader
 * and are kept by list position in mBitmapCache; each arrival redraws every cell onto one reused
 * canvas and masks it to a circle with a DST_IN overlay. Partial results go to CombinedCache and
 * the callback, while a complete result is written to disk first and delivered once mHandler gets
 * the save message.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.combined;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.wave.cache.IconCache;
import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.ui.widget.Combined;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Handler.Callback so the message posted by the save worker is handled by handleMessage
 * on the looper thread that built this object.
 */
public class CombinedCanvas implements Handler.Callback {

    public static final String TAG = "CombinedCanvas";
    /**
     * Canvas height and width in pixels: the size passed to draw plus margin, set in draw and read
     * by every layout step through getHeight and getWidth.
     */
    private int height;

    private int width;
    View mTarget;
    Context mContext;
    Handler mHandler;
    /**
     * Drawing target for all cells, created on first draw and reused afterwards, so its size stays
     * that of the first drawn canvas.
     */
    Canvas mCanvas;
    Bitmap mCanvasBitmap;
    /**
     * Mask canvas holding a filled circle in the default colour, composited onto mCanvas with
     * DST_IN so only pixels inside the circle survive.
     */
    Canvas mOverlyCanvas;
    Bitmap mOverlyBitmap;
    /**
     * One paint shared by every step, whose xfermode, style, colour, text size and stroke width
     * each step changes; performDraw and preformDraw reset xfermode, anti-alias and style first.
     */
    Paint mPaint;
    PorterDuffXfermode mPorterMode;
    PaintFlagsDrawFilter mDrawFilter;
    /**
     * Loaded member bitmaps keyed by the member's position in factory.getCombinedArray(), filled
     * by loader callbacks and read by drawNewCombinedAvatar and isLoadComplete.
     */
    Map<Integer, Bitmap> mBitmapCache;
    CombinedAttrs mAttrs;
    CombinedFactory factory;
    OnCombinedCallback onCombinedCallback;
    /**
     * Scratch rectangles shared by all drawing steps; computeBitmapRect, computeTargetRect and
     * computeGroupDisabledRect overwrite them before each drawBitmap.
     */
    Rect srcRect = new Rect();
    RectF dstRect = new RectF();

    public CombinedCanvas(CombinedAttrs attrs) {
        Paint paint = new Paint();
        this.mPaint = paint;
        paint.setAntiAlias(true);
        this.mPorterMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        // Clears no paint flags and sets flag bit 1, Paint.ANTI_ALIAS_FLAG, on everything drawn
        // through canvases that use this filter.
        this.mDrawFilter = new PaintFlagsDrawFilter(0, 1);
        this.mBitmapCache = new HashMap<>();
        this.mAttrs = attrs;
        // Handler(Callback) binds to the calling thread's Looper, so the constructor must run on a
        // looper thread.
        this.mHandler = new Handler(this);
    }

    /**
     * Stores the inputs in fields for the asynchronous steps, widens both sides by margin, then
     * chooses a path; a missing context, target or factory only logs and never calls back.
     */
    public void draw(Context context, int width, int height, CombinedFactory factory, View target, OnCombinedCallback callback) {
        if (context == null || target == null || factory == null) {
            L.w(TAG, "draw: the require parameters is not null");
            return;
        }
        this.mContext = context;
        this.mTarget = target;
        this.factory = factory;
        // Example: if margin is 2 px, width 48 becomes a 50 px canvas, and newOverlyCanvas
        // subtracts margin again from the circle radius.
        this.width = width + margin(context);
        this.height = height + margin(context);
        this.onCombinedCallback = callback;
        // Special session kinds skip loading and masking and return a stock icon.
        if (CombinedHelper.isAssistant(factory) || CombinedHelper.isOldGroup(factory) || CombinedHelper.isDisabled(factory) || CombinedHelper.isBroadcastAssistant(factory) || CombinedHelper.isLiveChat(factory) || CombinedHelper.isUserLiveChat(factory) || CombinedHelper.isUnknown(factory)) {
            int drawable;
            String cacheKey;
            // When a factory matches several kinds, this chain decides: assistant, live chat, user
            // live chat, old group, disabled, broadcast assistant, then unknown.
            if (CombinedHelper.isAssistant(factory)) {
                drawable = R.mipmap.ic_chat_meeting_assistant;
                cacheKey = "cache_meeting_assistant";
            } else if (CombinedHelper.isLiveChat(factory)) {
                drawable = R.mipmap.ic_chat_live_chat;
                cacheKey = "cache_live_chat";
            } else if (CombinedHelper.isUserLiveChat(factory)) {
                drawable = R.mipmap.ic_chat_user_live_chat;
                cacheKey = "cache_user_live_chat";
            } else if (CombinedHelper.isOldGroup(factory)) {
                drawable = R.mipmap.ic_chat_group_avatar;
                cacheKey = "cache_old_group";
            } else if (CombinedHelper.isDisabled(factory)) {
                drawable = R.mipmap.ic_contact_external_avatar;
                cacheKey = "cache_disabled_account";
            } else if (CombinedHelper.isBroadcastAssistant(factory)) {
                drawable = R.mipmap.ic_chat_broadcast_assistant;
                cacheKey = "cache_broadcast_assistant";
            } else {
                drawable = R.mipmap.ic_chat_unknown;
                cacheKey = "cache_unknown";
            }
            // Cached under a fixed key per kind, so later calls reuse the bitmap scaled for the
            // first call's size.
            Bitmap bitmap = CombinedCache.newCache().getBitmap(this.mContext, cacheKey);
            if (bitmap == null) {
                Bitmap tempBitmap = IconCache.newCache().getBitmap(this.mContext, drawable);
                this.dstRect.left = 0.0f;
                this.dstRect.top = 0.0f;
                // Subtracting margin gives back the size passed to draw, so the icon is scaled to
                // the requested size rather than the widened canvas.
                this.dstRect.right = getWidth() - margin(this.mContext);
                this.dstRect.bottom = getHeight() - margin(this.mContext);
                this.srcRect.left = 0;
                this.srcRect.top = 0;
                this.srcRect.right = tempBitmap.getWidth();
                this.srcRect.bottom = tempBitmap.getHeight();
                Matrix matrix = new Matrix();
                // Example: a 96x96 icon requested at 48x48 gets scale 0.5 on both axes, and
                // createBitmap with filter true yields a smoothed 48x48 bitmap.
                matrix.postScale(this.dstRect.width() / this.srcRect.width(), this.dstRect.height() / this.srcRect.height());
                bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
                CombinedCache.newCache().addCache(cacheKey, bitmap);
            }
            // The callback gets the unmasked icon synchronously, on the caller's thread.
            if (this.onCombinedCallback != null) {
                this.onCombinedCallback.onCombinedResult(this.mTarget, factory, bitmap);
                return;
            }
            return;
        }
        // A session icon URL takes precedence; member cells are used when there is none or it
        // fails to load.
        if (CombinedHelper.hasSessionIcon(factory)) {
            loadSessionIcon(context);
        } else {
            loadCombinedBitmap(context);
        }
    }

    private void loadSessionIcon(Context context) {
        List<CombinedRequest> sessionIconRequestList = new ArrayList<>();
        // One full-canvas request at position 0; on this path the result is not stored in
        // mBitmapCache.
        sessionIconRequestList.add(new CombinedRequest(new Combined(this.factory.sessionIconUrl), 0, getWidth(), getHeight()));
        new CombinedLoader().loadCombinedBitmap(context, sessionIconRequestList, (i, bitmap) -> {
            if (bitmap != null) {
                preformDraw(bitmap);
            } else {
                loadCombinedBitmap(context);
            }
        });
    }

    private void loadCombinedBitmap(Context context) {
        ArrayList<Combined> data = this.factory.getCombinedArray();
        List<CombinedRequest> requestList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Combined combined = data.get(i);
            // Only members with a URL and an iconType other than -3 are requested; the rest are
            // drawn as text tiles and are not awaited by isLoadComplete.
            if (hasAvatarURL(combined) && combined.iconType != -3) {
                int[] size = computeCombinedCellSize(i, data);
                requestList.add(new CombinedRequest(combined, i, size[0], size[1]));
            }
        }
        // With nothing to load, the cells are drawn once straight away, all as text or disabled
        // cells, and the result counts as complete.
        if (requestList.isEmpty()) {
            performDraw();
        } else {
            new CombinedLoader().loadCombinedBitmap(context, requestList, (i2, bitmap) -> {
                // Each loaded bitmap is stored under its position and every cell is redrawn, so
                // the avatar fills in as bitmaps arrive; a null bitmap leaves that slot
                // incomplete.
                this.mBitmapCache.put(i2, bitmap);
                performDraw();
            });
        }
    }

    /**
     * Synchronized so concurrent callers cannot interleave on the shared canvas, paint and scratch
     * rectangles.
     */
    private synchronized void performDraw() {
        // drawOverlay leaves DST_IN on the shared paint; without clearing it, the next redraw's
        // cells would be masked instead of painted.
        this.mPaint.setXfermode(null);
        this.mPaint.setAntiAlias(true);
        this.mPaint.setStyle(Paint.Style.STROKE);
        newCanvas();
        newOverlyCanvas();
        // Order matters: cells first, then divider lines over them, then the circular mask last so
        // it also trims the lines.
        drawNewCombinedAvatar();
        drawDivideLine();
        drawOverlay();
        // An immutable bitmap is taken from the canvas bitmap before delivery, since mCanvasBitmap
        // is redrawn in place on later arrivals.
        Bitmap tempBitmap = Bitmap.createBitmap(this.mCanvasBitmap);
        // Complete result: only written to disk here; the memory cache and callback follow from
        // the handler once saveBitmap finishes.
        if (isLoadComplete()) {
            saveBitmap(this.mContext, this.factory.getCacheKey(), tempBitmap);
            return;
        }
        // Partial result: cached in memory and delivered only when factory.isDataReady, without a
        // disk write.
        CombinedCache.newCache().addCache(this.factory.getCacheKey(), tempBitmap);
        if (this.onCombinedCallback != null && this.factory.isDataReady) {
            this.onCombinedCallback.onCombinedResult(this.mTarget, this.factory, tempBitmap);
        }
    }

    /**
     * Session-icon variant of performDraw with no divider lines; the result is saved and cached,
     * and the callback fires here when factory.isDataReady and again once the save succeeds or
     * fails.
     */
    private synchronized void preformDraw(Bitmap sessionIcon) {
        this.mPaint.setXfermode(null);
        this.mPaint.setAntiAlias(true);
        this.mPaint.setStyle(Paint.Style.STROKE);
        newCanvas();
        newOverlyCanvas();
        drawNewCombinedAvatar(sessionIcon);
        drawOverlay();
        Bitmap tempBitmap = Bitmap.createBitmap(this.mCanvasBitmap);
        saveBitmap(this.mContext, this.factory.getCacheKey(), tempBitmap);
        CombinedCache.newCache().addCache(this.factory.getCacheKey(), tempBitmap);
        if (this.onCombinedCallback != null && this.factory.isDataReady) {
            this.onCombinedCallback.onCombinedResult(this.mTarget, this.factory, tempBitmap);
        }
    }

    private void drawNewCombinedAvatar(Bitmap sessionIcon) {
        computeBitmapRect(sessionIcon);
        // The session icon is stretched over the whole widened canvas; width and height scale
        // independently.
        computeTargetRect(0, 0, getWidth(), getHeight());
        this.mCanvas.drawBitmap(sessionIcon, this.srcRect, this.dstRect, this.mPaint);
    }

    private void newCanvas() {
        // Later redraws paint over the same bitmap without clearing it.
        if (this.mCanvas == null) {
            this.mCanvasBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            this.mCanvas = new Canvas(this.mCanvasBitmap);
            this.mCanvas.setDrawFilter(this.mDrawFilter);
        }
    }

    private void newOverlyCanvas() {
        // Example: a 50x50 canvas with a 2 px margin gives a circle at (25, 25) with radius 23,
        // leaving a transparent ring at the edge after masking.
        float sx = (getWidth() * 1.0f) / 2.0f;
        float sy = (getHeight() * 1.0f) / 2.0f;
        float maxRadius = Math.min((getWidth() * 1.0f) / 2.0f, (getHeight() * 1.0f) / 2.0f);
        float radius = maxRadius - margin(this.mContext);
        // The circle is drawn on every call, even when the mask canvas is reused.
        if (this.mOverlyCanvas == null) {
            this.mOverlyBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            this.mOverlyCanvas = new Canvas(this.mOverlyBitmap);
            this.mOverlyCanvas.setDrawFilter(this.mDrawFilter);
        }
        // FILL is needed here because performDraw set STROKE, which would draw only an outline and
        // mask everything else away.
        this.mPaint.setStyle(Paint.Style.FILL);
        this.mPaint.setColor(this.mAttrs.defaultColor);
        this.mOverlyCanvas.drawCircle(sx, sy, radius, this.mPaint);
    }

    private void drawNewCombinedAvatar() {
        ArrayList<Combined> history = this.factory.getCombinedArray();
        for (int i = 0; i < history.size(); i++) {
            Combined combined = history.get(i);
            int[] point = computeCombinedCellLocation(i, history);
            int[] size = computeCombinedCellSize(i, history);
            // A disabled member gets the default icon cell even if it has a URL.
            if (CombinedHelper.isDisabled(combined)) {
                drawDisabledCombinedCell(point[0], point[1], size[0], size[1]);
            } else if (hasAvatarURL(combined)) {
                Bitmap tempBitmap = this.mBitmapCache.get(i);
                // A member with a URL but no bitmap yet (still loading, failed to load, or
                // iconType -3 and never requested) shows its text tile until one arrives.
                if (tempBitmap != null) {
                    computeBitmapRect(tempBitmap);
                    computeTargetRect(point[0], point[1], size[0], size[1]);
                    // src covers the whole bitmap and dst is the cell, so drawBitmap scales it to
                    // fill the cell exactly.
                    this.mCanvas.drawBitmap(tempBitmap, this.srcRect, this.dstRect, this.mPaint);
                } else {
                    drawText(history, i, point[0], point[1], size[0], size[1]);
                }
            } else {
                // This avatar text only adds a debug log of the cell position; it is still drawn
                // as a text tile below.
                if ("\uff0b".equals(combined.avatar)) {
                    L.d(TAG, "drawNewCombinedAvatar left: %d, top: %d ", point[0], point[1]);
                }
                drawText(history, i, point[0], point[1], size[0], size[1]);
            }
        }
    }

    private void drawOverlay() {
        // DST_IN keeps mCanvas pixels only where the overlay is opaque, so everything outside the
        // circle becomes transparent; the paint keeps this mode until the next draw resets it.
        this.mPaint.setXfermode(this.mPorterMode);
        this.mCanvas.drawBitmap(this.mOverlyBitmap, 0.0f, 0.0f, this.mPaint);
    }

    private void drawText(ArrayList<Combined> combinedList, int index, int left, int top, int width, int height) {
        float textSize = computeTextSize(index, combinedList);
        Combined combined = combinedList.get(index);
        this.mPaint.setAntiAlias(true);
        this.mPaint.setStyle(Paint.Style.FILL);
        // The cell background is filled first so the text sits on the member's colour.
        this.mPaint.setColor(combined.getBackgroundColor());
        this.mCanvas.drawRect(left, top, left + width, top + height, this.mPaint);
        String text = combined.getAvatar();
        this.mPaint.setTextSize(textSize);
        this.mPaint.setColor(combined.getTextColor());
        Paint.FontMetrics fm = this.mPaint.getFontMetrics();
        float textWidth = this.mPaint.measureText(text);
        // fm.top is negative, so subtracting half of this sum centres the glyph box; example: top
        // -20 and bottom 5 give -15, putting the baseline 7.5 px below the cell centre.
        float textHeight = fm.bottom + fm.top;
        // These offsets nudge the text 1.5dp toward the canvas centre in the three- and
        // four-member layouts.
        float textOffsetX = computeTextOffsetX(index, combinedList);
        float textOffsetY = computeTextOffsetY(index, combinedList);
        this.mCanvas.drawText(text, (left + ((width * 1.0f) / 2.0f)) - (textWidth / 2.0f) + textOffsetX, (top + ((height * 1.0f) / 2.0f)) - (textHeight / 2.0f) + textOffsetY, this.mPaint);
    }

    private void drawDivideLine() {
        float width = this.mAttrs.dividerWidth;
        // startX sits half a divider width left of the canvas middle and is also the fixed x of
        // every vertical line.
        float startX = (((getWidth() * 1.0f) / 2.0f) - (width / 2.0f)) - 0.0f;
        this.mPaint.setColor(this.mAttrs.dividerColor);
        this.mPaint.setStrokeWidth(width);
        ArrayList<Combined> combinedList = this.factory.getCombinedArray();
        // Two members: one vertical split.
        if (combinedList.size() == 2) {
            float stopX = startX;
            float stopY = getHeight();
            this.mCanvas.drawLine(startX, 0.0f, stopX, stopY, this.mPaint);
            return;
        }
        // Three members: a full-height vertical split plus a horizontal line across only the right
        // half, between positions 1 and 2.
        if (combinedList.size() == 3) {
            float stopX2 = startX;
            float stopY2 = getHeight();
            this.mCanvas.drawLine(startX, 0.0f, stopX2, stopY2, this.mPaint);
            float startY = ((getHeight() * 1.0f) / 2.0f) - (width / 2.0f);
            this.mCanvas.drawLine(startX, startY, getWidth(), startY, this.mPaint);
            return;
        }
        // Four members: a vertical and a full-width horizontal split; any other count draws no
        // line.
        if (combinedList.size() == 4) {
            float stopX3 = startX;
            float stopY3 = getHeight();
            this.mCanvas.drawLine(startX, 0.0f, stopX3, stopY3, this.mPaint);
            float startY2 = ((getHeight() * 1.0f) / 2.0f) - (width / 2.0f);
            this.mCanvas.drawLine(0.0f, startY2, getWidth(), startY2, this.mPaint);
        }
    }

    private void drawDisabledCombinedCell(int left, int top, int width, int height) {
        // Fills the whole cell with the default colour, then draws the default avatar in a smaller
        // square chosen from the cell's shape.
        Bitmap bitmap = getDefaultBitmap();
        computeBitmapRect(bitmap);
        computeTargetRect(left, top, width, height);
        this.mPaint.setStyle(Paint.Style.FILL);
        this.mPaint.setColor(this.mAttrs.defaultColor);
        this.mCanvas.drawRect(this.dstRect, this.mPaint);
        // Must follow the drawRect above, since it shrinks dstRect in place from the cell bounds
        // to the icon bounds.
        computeGroupDisabledRect();
        this.mCanvas.drawBitmap(bitmap, this.srcRect, this.dstRect, this.mPaint);
    }

    private void drawDefaultCombinedCell(int left, int top, int width, int height) {
        this.dstRect.left = left;
        this.dstRect.top = top;
        this.dstRect.right = this.dstRect.left + width;
        this.dstRect.bottom = this.dstRect.top + height;
        this.mPaint.setAntiAlias(true);
        this.mPaint.setColor(this.mAttrs.defaultColor);
        this.mPaint.setStyle(Paint.Style.FILL);
        this.mCanvas.drawRect(this.dstRect, this.mPaint);
    }

    private float computeTextOffsetX(int position, List<Combined> combinedList) {
        // Three members: positions 1 and 2 are the right column and move left, while position 0
        // stays put.
        if (combinedList.size() == 3) {
            if (position == 1) {
                return -offset();
            }
            if (position == 2) {
                return -offset();
            }
            return 0.0f;
        }
        if (combinedList.size() == 4) {
            // Four members: even positions are the left column and move right, odd ones move left.
            if (position % 2 == 0) {
                return offset();
            }
            return -offset();
        }
        return 0.0f;
    }

    private float computeTextOffsetY(int position, List<Combined> combinedList) {
        if (combinedList.size() == 3) {
            // Three members: position 1 (top right) moves down and position 2 (bottom right) moves
            // up.
            if (position == 1) {
                return offset();
            }
            if (position == 2) {
                return -offset();
            }
            return 0.0f;
        }
        if (combinedList.size() == 4) {
            // Four members: positions 0 and 1 are the top row and move down, while 2 and 3 move
            // up.
            if (position == 0 || position == 1) {
                return offset();
            }
            return -offset();
        }
        return 0.0f;
    }

    private float offset() {
        // 1.5dp in pixels, the same nudge on both axes.
        return CombinedHelper.dip2px(this.mContext, 1.5f);
    }

    private void computeBitmapRect(Bitmap bitmap) {
        this.srcRect.left = 0;
        this.srcRect.top = 0;
        this.srcRect.right = bitmap.getWidth();
        this.srcRect.bottom = bitmap.getHeight();
    }

    private void computeTargetRect(int left, int top, int width, int height) {
        this.dstRect.left = left;
        this.dstRect.top = top;
        this.dstRect.right = this.dstRect.left + width;
        this.dstRect.bottom = this.dstRect.top + height;
    }

    /**
     * Replaces the cell bounds held in dstRect with the icon's square: square cells use the
     * quadrant layout, cells about twice as tall as wide use the column layout, and any other
     * shape keeps the cell.
     */
    private void computeGroupDisabledRect() {
        float sx = (getWidth() * 1.0f) / 2.0f;
        float sy = (getHeight() * 1.0f) / 2.0f;
        if (this.dstRect.width() == this.dstRect.height()) {
            double radians = Math.toRadians(45.0d);
            float xLength = (float) Math.sin(radians);
            // Example: a 100x100 canvas gives sx 50 and radius about 35.36.
            float radius = sx * xLength;
            float center_x;
            float center_y;
            // The quadrant is told apart only by whether top and left are zero.
            if (this.dstRect.top == 0.0f && this.dstRect.left == 0.0f) {
                center_x = sx - (radius / 2.0f);
                center_y = sy - (radius / 2.0f);
            } else if (this.dstRect.top == 0.0f && this.dstRect.left > 0.0f) {
                center_x = sx + (radius / 2.0f);
                center_y = sy - (radius / 2.0f);
            } else if (this.dstRect.top > 0.0f && this.dstRect.left == 0.0f) {
                center_x = sx - (radius / 2.0f);
                center_y = sy + (radius / 2.0f);
            } else {
                center_x = sx + (radius / 2.0f);
                center_y = sy + (radius / 2.0f);
            }
            // The icon square is radius wide and trimmed by radius/5.6 on each side; in the
            // example the top-left quadrant centres near (32.3, 32.3) and the icon spans about
            // 21.0 to 43.7 on each axis.
            float margin = (radius / 2.0f) / 2.8f;
            this.dstRect.top = (center_y - (radius / 2.0f)) + margin;
            this.dstRect.bottom = (center_y + (radius / 2.0f)) - margin;
            this.dstRect.left = (center_x - (radius / 2.0f)) + margin;
            this.dstRect.right = (center_x + (radius / 2.0f)) - margin;
            return;
        }
        if (isDoubleMultiple(this.dstRect)) {
            double radians2 = Math.toRadians(45.0d);
            float xLength2 = (float) Math.cos(radians2);
            // radius2 times cos 45 equals sx/4, so the icon is a square of side sx/2 centred at sy
            // and at a quarter or three quarters of the width; with sx and sy 50 the left column
            // spans x 12.5 to 37.5 and y 37.5 to 62.5.
            float radius2 = (sx * xLength2) / 2.0f;
            float center_x2;
            if (this.dstRect.left == 0.0f) {
                center_x2 = sx / 2.0f;
            } else {
                center_x2 = sx + (sx / 2.0f);
            }
            this.dstRect.top = sy - (radius2 * xLength2);
            this.dstRect.bottom = sy + (radius2 * xLength2);
            this.dstRect.left = center_x2 - (radius2 * xLength2);
            this.dstRect.right = center_x2 + (radius2 * xLength2);
        }
    }

    private boolean isDoubleMultiple(RectF dstRect) {
        // Allows one pixel either way because cell widths come from integer division; example: a
        // 101 px canvas gives a 50 px cell width and 101 px height, and 100 equals 101 minus 1.
        float newWidth = dstRect.width() * 2.0f;
        return newWidth == dstRect.height() || newWidth == dstRect.height() - 1.0f || newWidth == dstRect.height() + 1.0f;
    }

    /**
     * Returns {left, top}: two members split left and right; three put position 0 on the left and
     * stack 1 and 2 on the right; four form a 2x2 grid in reading order; any other count places
     * every cell at the origin.
     */
    private int[] computeCombinedCellLocation(int position, List<Combined> combinedList) {
        int left = 0;
        int top = 0;
        if (combinedList.size() == 2) {
            if (position == 1) {
                left = getWidth() / 2;
            }
        } else if (combinedList.size() != 3) {
            if (combinedList.size() == 4) {
                if (position > 1) {
                    top = getHeight() / 2;
                }
                if (position % 2 == 1) {
                    left = getWidth() / 2;
                }
            }
        } else {
            if (position > 0) {
                left = getWidth() / 2;
            }
            if (position == 2) {
                top = getHeight() / 2;
            }
        }
        return new int[]{left, top};
    }

    /**
     * Returns {width, height} to match computeCombinedCellLocation, with the full canvas for
     * counts outside two to four; example: a 50x50 canvas with three members gives 25x50 for
     * position 0 and 25x25 for positions 1 and 2.
     */
    private int[] computeCombinedCellSize(int position, List<Combined> combinedList) {
        int width = getWidth();
        int height = getHeight();
        if (combinedList.size() == 2) {
            width = getWidth() / 2;
        } else if (combinedList.size() == 3) {
            width = getWidth() / 2;
            if (position > 0) {
                height = getHeight() / 2;
            }
        } else if (combinedList.size() == 4) {
            width = getWidth() / 2;
            height = getHeight() / 2;
        }
        return new int[]{width, height};
    }

    /**
     * One member uses bigTextSize and two use normal; with three, the large left cell uses normal
     * and the others small; four or more, and an empty list, use smallTextSize.
     */
    private float computeTextSize(int postion, List<Combined> combinedList) {
        float textSize = 0.0f;
        if (combinedList.size() == 1) {
            textSize = this.mAttrs.bigTextSize;
        } else if (combinedList.size() == 2) {
            textSize = this.mAttrs.normalTextSize;
        } else if (combinedList.size() == 3) {
            if (postion == 0) {
                textSize = this.mAttrs.normalTextSize;
            } else {
                textSize = this.mAttrs.smallTextSize;
            }
        } else {
            textSize = this.mAttrs.smallTextSize;
        }
        return textSize;
    }

    private int getHeight() {
        return this.height;
    }

    private int getWidth() {
        return this.width;
    }

    /**
     * 1dp through CombinedHelper.dip2px; the int cast drops any fraction.
     */
    private int margin(Context context) {
        return (int) CombinedHelper.dip2px(context, 1.0f);
    }

    private Bitmap getDefaultBitmap() {
        // Shared across instances under one fixed key, so the resource is decoded only on a cache
        // miss.
        Bitmap bitmap = CombinedCache.newCache().getBitmap(this.mContext, "combined_default_avatar");
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(this.mContext.getResources(), R.mipmap.ic_chat_group_default_avatar);
            CombinedCache.newCache().addCache("combined_default_avatar", bitmap);
        }
        return bitmap;
    }

    private boolean hasAvatarURL(Combined combined) {
        // A null member and an empty URL both count as having no URL.
        return combined != null && !TextUtils.isEmpty(combined.getAvatarURL());
    }

    /**
     * Complete means every member with a URL has a loaded bitmap; members without a URL, or with
     * iconType -3 (never fetched), never block completion.
     */
    private boolean isLoadComplete() {
        // mBitmapCache is keyed by position, so this check relies on the member list keeping the
        // order it had when the requests were made.
        ArrayList<Combined> combinedList = this.factory.getCombinedArray();
        boolean isComplete = true;
        for (int i = 0; i < combinedList.size(); i++) {
            if (hasAvatarURL(combinedList.get(i)) && combinedList.get(i).iconType != -3 && this.mBitmapCache.get(i) == null) {
                isComplete = false;
            }
        }
        return isComplete;
    }

    private synchronized void saveBitmap(Context context, String key, Bitmap bitmap) {
        // PNG encoding and file writing run off the calling thread; success is reported back
        // through mHandler. On an IOException the bitmap is kept in the memory cache and still
        // delivered through mHandler.
        ThreadManager.execute(() -> {
            // The file is named after the cache key inside CombinedHelper.getCacheDir, and a later
            // save with the same key overwrites it.
            File file = new File(CombinedHelper.getCacheDir(context), key + ".png");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // PNG is lossless, so compress ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                // Success is posted as message what=1 carrying the bitmap, which handleMessage
                // turns into postInvalidateCanvas on the handler's thread.
                Message message = Message.obtain(this.mHandler);
                message.what = 1;
                message.obj = bitmap;
                message.sendToTarget();
            } catch (IOException e) {
                e.printStackTrace();
                L.e("CombinedCanvas", "saveBitmap exception: %e", e.toString());
                this.mHandler.post(() -> {
                    CombinedCache.newCache().addCache(key, bitmap);
                    if (this.onCombinedCallback != null) {
                        this.onCombinedCallback.onCombinedResult(this.mTarget, this.factory, bitmap);
                    }
                });
            }
        });
    }

    /**
     * Runs after a successful save: it drops the memory entry for the cache key, passes that key
     * and CombinedHelper.computeUpdateKey's result to CombinedCache.update, then delivers the
     * bitmap whether or not factory.isDataReady.
     */
    private void postInvalidateCanvas(Bitmap bitmap) {
        String updateKey = CombinedHelper.computeUpdateKey(this.factory);
        String cacheKey = this.factory.getCacheKey();
        CombinedCache.newCache().clearBitmap(cacheKey);
        CombinedCache.newCache().update(this.mContext, cacheKey, updateKey);
        L.d("CombinedCanvas", "postInvalidateCanvas cacheKey: %s, updateKey: %s", cacheKey, updateKey);
        if (this.onCombinedCallback != null) {
            this.onCombinedCallback.onCombinedResult(this.mTarget, this.factory, bitmap);
        }
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message message) {
        // Only what=1 from saveBitmap does anything, but every message, including unknown ones, is
        // reported as handled.
        if (message.what == 1) {
            postInvalidateCanvas((Bitmap) message.obj);
            return true;
        }
        return true;
    }
}
