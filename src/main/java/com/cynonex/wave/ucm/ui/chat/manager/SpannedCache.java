package com.cynonex.wave.ucm.ui.chat.manager;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Colour look-ups for the spans drawn in message lists. A span object may sit only once in a
 * text, so each call gives a new span; the resolved colour is what is cached.
 */
public class SpannedCache {

    private static volatile SpannedCache instance;

    private final Map<Integer, Integer> mColorMap = new ConcurrentHashMap<>();

    private SpannedCache() {
    }

    public static SpannedCache newCache() {
        if (instance == null) {
            synchronized (SpannedCache.class) {
                if (instance == null) {
                    instance = new SpannedCache();
                }
            }
        }
        return instance;
    }

    public ForegroundColorSpan getForegroundColorSpan(Context context, @ColorRes int colorRes) {
        Integer color = mColorMap.get(colorRes);
        if (color == null) {
            color = ContextCompat.getColor(context, colorRes);
            mColorMap.put(colorRes, color);
        }
        return new ForegroundColorSpan(color);
    }
}
