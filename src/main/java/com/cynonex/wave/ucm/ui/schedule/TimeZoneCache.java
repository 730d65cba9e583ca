/*
 * Loads a list of time-zone entries from JSON, sorts them by section, keeps them in memory and
 * hands copies to registered callbacks. execute() reads on a ThreadManager worker. It prefers a
 * versioned file in app storage and otherwise falls back to a bundled asset, then posts to a
 * Handler whose handleMessage delivers the list to every callback. initTimeZoneFile() copies a
 * bundled asset into that versioned file and records the version, so later execute() calls can
 * read it. checkAvailableTimeZone() resolves an ID against the platform's known IDs, then against
 * the cached entries.
 */
package com.cynonex.wave.ucm.ui.schedule;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.entity.TimeZoneEntity;
import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;
import com.garnelio.common.ThreadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

public class TimeZoneCache implements Handler.Callback {
    public static final String TAG = "TimeZoneCache";

    public interface OnTimeZoneCallback {
        void onTimeZone(List<TimeZoneEntity> timeZoneEntities);
    }

    /**
     * Listeners notified on each handled message; addCallback keeps at most one entry per
     * listener, using equals.
     */
    ArrayList<OnTimeZoneCallback> callbacks = new ArrayList<>();

    private final Handler mHandler;
    /**
     * Makes concurrent loads run one at a time. The emptiness check in execute sits outside this
     * lock, so two early calls both load, one after the other.
     */
    private final Object mLock = new Object();
    private final ArrayList<TimeZoneEntity> zoneEntities;
    /**
     * Singleton instance, created lazily with double-checked locking; volatile so other threads
     * see the fully built object.
     */
    private static volatile TimeZoneCache newCache;

    public static TimeZoneCache newCache() {
        if (newCache == null) {
            synchronized (TimeZoneCache.class) {
                if (newCache == null) {
                    newCache = new TimeZoneCache();
                }
            }
        }
        return newCache;
    }

    private TimeZoneCache() {
        zoneEntities = new ArrayList<>();
        // The no-argument Handler binds to the Looper of the thread that first calls newCache(),
        // so callbacks run on that thread.
        mHandler = new Handler(this);
    }

    public void execute(Context context) {
        // Once entries are cached no file is read. Posting a message still makes the callbacks
        // fire asynchronously on the Handler's thread.
        if (!zoneEntities.isEmpty()) {
            mHandler.sendEmptyMessage(0);
            return;
        }
        ThreadManager.execute(() -> {
            StringBuilder stringBuilder = new StringBuilder();
            InputStream inputStream = null;
            try {
                synchronized (mLock) {

                    String zoneVersion = SharePreferenceUtil.getTimeZoneVersion(context);
                    L.d(TAG, "execute version: %s", zoneVersion);
                    // The versioned file is read only when HttpManager's isUCMFp12 check passes
                    // and a version has been stored.
                    if (HttpManager.instance(context).isUCMFp12() && !TextUtils.isEmpty(zoneVersion)) {
                        File file = FileUtil.getTimeZoneFile(context, zoneVersion);
                        if (file.exists()) {
                            InputStream is = new FileInputStream(file);
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                stringBuilder.append(line);
                            }
                            is.close();
                            reader.close();
                        }
                    }
                    L.d(TAG, "execute: %d", stringBuilder.length());
                    // An empty buffer means either no versioned file was read or that file was
                    // empty; both fall back to the bundled asset.
                    if (stringBuilder.length() == 0) {
                        inputStream = context.getResources().getAssets().open("record_utc_wave_app.json");
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                    }
                    // readLine drops line breaks, so lines are joined with no separator; JSON
                    // tolerates this where the breaks were only whitespace between tokens.
                    List<TimeZoneEntity> parseTimezone = parseTimezone(stringBuilder.toString());
                    Collator instance = Collator.getInstance(Locale.ENGLISH);
                    // An English Collator orders sections by locale rules rather than by raw
                    // character codes.
                    parseTimezone.sort((o1, o2) -> instance.compare(o1.getSection(), o2.getSection()));
                    // The list is swapped under its own monitor, so getTimezone and handleMessage
                    // never see it half replaced.
                    synchronized (zoneEntities) {
                        zoneEntities.clear();
                        zoneEntities.addAll(parseTimezone);
                    }
                    mHandler.sendEmptyMessage(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private List<TimeZoneEntity> parseTimezone(String data) {
        List<TimeZoneEntity> timeZoneEntities = new ArrayList<>();
        JsonArray timeZones = new JsonParser().parse(data).getAsJsonArray();
        if (timeZones != null) {
            for (JsonElement timezone : timeZones) {
                // Each array element becomes one TimeZoneEntity through IMJSONHelper.parseGson, in
                // array order.
                timeZoneEntities.add(IMJSONHelper.parseGson(timezone, TimeZoneEntity.class));
            }
        }
        return timeZoneEntities;
    }

    public void addCallback(OnTimeZoneCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(OnTimeZoneCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public boolean handleMessage(Message msg) {
        List<TimeZoneEntity> timeZoneEntities;
        synchronized (zoneEntities) {
            timeZoneEntities = new ArrayList<>(zoneEntities);
        }
        for (OnTimeZoneCallback callback : callbacks) {
            callback.onTimeZone(timeZoneEntities);
        }
        return true;
    }

    /**
     * Returns a snapshot. Before any load has finished, this is empty.
     */
    public List<TimeZoneEntity> getTimezone() {
        synchronized (zoneEntities) {
            return new ArrayList<>(zoneEntities);
        }
    }

    public void initTimeZoneFile(Context context) {
        // This fixed version name is both the stored preference value and the name of the asset
        // that gets copied.
        String zoneVersion = "2023c";
        // The version is recorded before the existence check, so it is stored even when the copy
        // is skipped.
        SharePreferenceUtil.updateTimeZoneVersion(context, zoneVersion);
        L.d(TAG, "initTimeZoneFile zoneVersion: %s", zoneVersion);
        File timeZoneFile = FileUtil.getTimeZoneFile(context, zoneVersion);
        // A missing or zero-length file is rewritten; a non-empty one is kept as is.
        if (timeZoneFile.exists() && timeZoneFile.length() > 0) {
            L.d(TAG, "initTimeZoneFile: the %s file exist", zoneVersion);
            return;
        }
        ThreadManager.execute(() -> {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                InputStream inputStream = context.getAssets().open(zoneVersion);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                inputStream.close();
                L.d(TAG, "initTimeZoneFile read assets timezone file");
                FileOutputStream fileOutputStream = new FileOutputStream(timeZoneFile);
                fileOutputStream.write(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));
                fileOutputStream.flush();
                fileOutputStream.close();
                // Recorded again once the file has been written.
                SharePreferenceUtil.updateTimeZoneVersion(context, zoneVersion);
                L.d(TAG, "initTimeZoneFile update time zone version: %s", zoneVersion);
            } catch (IOException e) {
                e.printStackTrace();
                L.d(TAG, "initTimeZoneFile: %s", e.toString());
            }
        });
    }

    public String checkAvailableTimeZone(String timeZoneId) {
        // Exact match against the platform's IDs: a known ID such as "Asia/Shanghai" is returned
        // unchanged.
        Optional<String> zoneId = Arrays.stream(TimeZone.getAvailableIDs()).filter(timeZoneId::equals).findFirst();
        String openId = "";
        if (zoneId.isPresent()) {
            openId = zoneId.get();
        }
        L.d(TAG, "checkAvailableTimeZone: %s", openId);
        // An unknown ID falls through to the cached entries.
        if (TextUtils.isEmpty(openId)) {
            openId = findTimeZone(timeZoneId);
        }
        return openId;
    }

    /**
     * Finds a cached entry whose TimeUtil.timeZoneId equals z and maps it to a GMT-style
     * equivalent. If nothing matches, including while the cache is still empty, z itself is
     * returned.
     */
    private String findTimeZone(String z) {
        L.d(TAG, "findTimeZone: %s", z);
        return getTimezone().stream().filter(timeZoneEntity -> TimeUtil.timeZoneId(timeZoneEntity).equals(z))
                .findAny()
                .map(this::findGmtTimeZone)
                .orElse(z);
    }

    private String findGmtTimeZone(TimeZoneEntity timeZoneEntity) {
        L.d(TAG, "findGmtTimeZone: %s", TimeUtil.timeZoneId(timeZoneEntity));
        // Searches for another cached entry that compareTimeZone accepts. If there is none, the
        // entry's own ID is used.
        Optional<TimeZoneEntity> any = getTimezone().stream().filter(iTimeZoneEntity -> compareTimeZone(timeZoneEntity, iTimeZoneEntity)).findAny();
        if (any.isPresent()) {
            return TimeUtil.timeZoneId(any.get());
        }
        return TimeUtil.timeZoneId(timeZoneEntity);
    }

    private boolean compareTimeZone(TimeZoneEntity timeZoneEntity, TimeZoneEntity other) {
        // Only entries whose ID contains "GMT" qualify, and they match when their TimeUtil.getSTD
        // values are equal.
        if (TimeUtil.timeZoneId(other).contains("GMT")) {
            L.d_debug(TAG, "compareTimeZone: %s, %s", TimeUtil.timeZoneId(timeZoneEntity), TimeUtil.timeZoneId(other));
            return TimeUtil.getSTD(timeZoneEntity).equals(TimeUtil.getSTD(other));
        }
        return false;
    }
}
