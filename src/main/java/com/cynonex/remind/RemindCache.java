/*
 * Holds the logged-in user's favorite-message reminders in memory, guarded by mLock, and rebuilds
 * them from local loads, server lists and add, modify or delete batches. Each change hands a copy
 * of the list to MessageManager through handlerChange. While in the foreground, the change also
 * makes sure a fixed-rate checking task is running. That task rechecks every 5 seconds and reports
 * unmarked items whose remind time fell within the last 9 seconds, then cancels itself once no
 * item is still in the future. setBackground turns the task on or off, markRemindMsg hides items
 * from later checks, and logout clears the list and rearms the one-time expired-list callback.
 */
package com.cynonex.remind;

import android.content.Context;
import android.os.Handler;

import com.cynonex.im.sdk.common.IMFavoriteRemindCommon;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.im.sdk.manager.MessageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

public class RemindCache {

    private static final String TAG = "RemindCache";

    public static final long TIME_CHECK_REMIND = 5000;
    /**
     * A reminder counts as due from remindTs for 9000 ms. Because that is longer than the 5000 ms
     * check period, at least one tick lands in the window when ticks keep their schedule; after
     * it, getExpiredRemindList treats the item as expired.
     */
    public static final long TIME_INTERVAL = TIME_CHECK_REMIND + 4000;

    private static volatile RemindCache mInstance;

    private final Object mLock = new Object();

    private final List<MsgFavoriteList.MsgFavoriteItem> mList = new ArrayList<>();

    private Context mContext;

    private ScheduledFuture<?> mFuture;

    /**
     * Starts true, so no checking task runs until setBackground(false) is called.
     */
    private boolean mIsBackground = true;

    /**
     * Set by updateFirstRemind and cleared only by logout, so the login expired-list callback is
     * posted once per session.
     */
    private boolean hasFirstRemind = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the singleton, so the
     * first instance call must come from a thread with a Looper; updateFirstRemind posts its
     * callback there.
     */
    private final Handler mHandler = new Handler();


    /**
     * Uses double-checked locking on the volatile field. The context is read only on the first
     * call; later calls get the existing instance whatever they pass.
     */
    public static RemindCache instance(Context context) {
        if (mInstance == null) {
            synchronized (RemindCache.class) {
                if (mInstance == null) {
                    mInstance = new RemindCache(context);
                }
            }
        }
        return mInstance;
    }

    private RemindCache(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Seeds the cache from a locally stored list only while the cache is empty, so a list already
     * loaded by another path is not overwritten. With login true it also triggers the first-remind
     * callback.
     */
    public void onLocalRemindList(boolean login, List<MsgFavoriteList.MsgFavoriteItem> list) {
        synchronized (mLock) {
            if (mList.isEmpty()) {
                mList.addAll(list);
                handlerChange();
            }
        }
        if (login) {
            updateFirstRemind();
        }

    }

    /**
     * Replaces the cache with the given list, but first copies each cached item's mark onto the
     * incoming item with the same favorite id, so local marks survive a refresh. For example, a
     * cached id 7 with mark 1 makes the incoming id 7 carry mark 1. The caller's items are
     * modified in place.
     */
    public void getRemindList(List<MsgFavoriteList.MsgFavoriteItem> list) {
        synchronized (mLock) {
            for (MsgFavoriteList.MsgFavoriteItem fv : list) {
                for (MsgFavoriteList.MsgFavoriteItem fvItem : mList) {
                    if (fvItem.getFavoriteId() == fv.getFavoriteId()) {
                        fv.setMark(fvItem.getMark());
                    }
                }
            }
            mList.clear();
            mList.addAll(list);
            handlerChange();
        }
        updateFirstRemind();
    }

    /**
     * Merges a batch by favorite id. An unknown id with nonzero remindStatus is queued and
     * appended after the loop; a known id with status 0 is removed; any other known id replaces
     * the cached item at its index. Example: cache [A] with batch [A status 0, B status 2] becomes
     * cache [B].
     */
    public void addFavoriteRemind(List<MsgFavoriteList.MsgFavoriteItem> list) {
        synchronized (mLock) {
        List<MsgFavoriteList.MsgFavoriteItem> appendList = new ArrayList<>();
        list.forEach(item -> {
            boolean noneMatch = mList.stream().noneMatch(fv -> fv.getFavoriteId() == item.getFavoriteId());
            if (noneMatch) {
                if (item.getRemindStatus() != 0) {
                    appendList.add(item);
                }
            } else {
                int position = mList.stream().filter(fv -> fv.getFavoriteId() == item.getFavoriteId()).mapToInt(mList::indexOf).findFirst().orElse(-1);
                if (position != -1) {
                    if (item.getRemindStatus() == 0) {
                        mList.remove(position);
                    } else {
                        mList.set(position, item);
                    }
                }
            }
        });
        mList.addAll(appendList);
        handlerChange();
        }
    }

    public void deleteFavoriteRemind(List<Long> favoriteIds) {
        synchronized (mLock) {
            mList.removeIf(item -> favoriteIds.contains(item.getFavoriteId()));
            handlerChange();
        }
    }

    /**
     * Applies the same merge rules as addFavoriteRemind.
     */
    public void modifyMsgFavoriteRemind(List<MsgFavoriteList.MsgFavoriteItem> list) {
        synchronized (mLock) {
            List<MsgFavoriteList.MsgFavoriteItem> appendList = new ArrayList<>();
            list.forEach(item -> {
                boolean noneMatch = mList.stream().noneMatch(fv -> fv.getFavoriteId() == item.getFavoriteId());
                if (noneMatch) {
                    if (item.getRemindStatus() != 0) {
                        appendList.add(item);
                    }
                } else {
                    int position = mList.stream().filter(fv -> fv.getFavoriteId() == item.getFavoriteId()).mapToInt(mList::indexOf).findFirst().orElse(-1);
                    if (position != -1) {
                        if (item.getRemindStatus() == 0) {
                            mList.remove(position);
                        } else {
                            mList.set(position, item);
                        }
                    }
                }
            });
            mList.addAll(appendList);
            handlerChange();
        }
    }

    /**
     * Returns a copy so callers, including the checking task, can iterate without holding mLock.
     */
    public List<MsgFavoriteList.MsgFavoriteItem> getRemindList() {
        synchronized (mLock) {
            return new ArrayList<>(mList);
        }
    }

    public void logout() {
        synchronized (mLock) {
            mList.clear();
            hasFirstRemind = false;
            handlerChange();
            cancelFuture();
        }
    }


    /**
     * Always called with mLock held. setBackground then calls getRemindList, which takes mLock
     * again; this works because Java monitors are reentrant. In the foreground it starts the
     * checking task when none is running and the list is not empty.
     */
    private void handlerChange() {
        IMLog.d(TAG, "handlerChange :" + mList.size());
        MessageManager.instance(mContext).onMsgFavoriteRemindList(new ArrayList<>(mList));
        if (mIsBackground) {
            return;
        }
        setBackground(false);
    }

    /**
     * Persists the marks first, then sets mark 1 on the cached items so both the checking task and
     * getExpiredRemindList skip them.
     */
    public void markRemindMsg(List<Long> favoriteIds) {
        IMFavoriteRemindCommon.markRemindMsg(mContext, favoriteIds);
        synchronized (mLock) {
            for (MsgFavoriteList.MsgFavoriteItem item : mList) {
                if (favoriteIds.contains(item.getFavoriteId())) {
                    item.setMark(1);
                }
            }
        }
    }

    /**
     * Skips marked items and items with remindTs 0 and remindStatus 1; any other item is expired
     * once remindTs*1000 + 9000 is before now. Example: remindTs 100 gives 100000 ms, so now
     * 109001 is expired while now 109000 is still due.
     */
    public List<MsgFavoriteList.MsgFavoriteItem> getExpiredRemindList() {
        synchronized (mLock) {
            List<MsgFavoriteList.MsgFavoriteItem> expiredList = new ArrayList<>();
            for (MsgFavoriteList.MsgFavoriteItem item : mList) {
                if (item.getMark() == 1) {
                    continue;
                }

                if (item.getRemindTs() == 0 && item.getRemindStatus() == 1) {
                    continue;
                }

                long remindTs = item.getRemindTs() * 1000L;
                long current = System.currentTimeMillis();
                if (remindTs < current && remindTs + TIME_INTERVAL < current) {
                    expiredList.add(item);
                }
            }
            return expiredList;
        }
    }

    /**
     * Going to the background cancels any running task. Going to the foreground starts one only if
     * none exists and the cache has items.
     */
    public void setBackground(boolean background) {
        IMLog.d(TAG, "setBackground :" + background);
        mIsBackground = background;
        if (mIsBackground) {
            if (mFuture != null) {
                cancelFuture();
            }
        } else {
            if (mFuture == null) {
                if (getRemindList().isEmpty()) {
                    return;
                }
                startFuture();
            }
        }
    }

    /**
     * Runs onShowRemindList immediately and then every 5000 ms; exceptions are logged inside the
     * task rather than escaping it.
     */
    private void startFuture() {
        IMLog.d(TAG, "startFuture");
        mFuture = ThreadManager.scheduleAtFixedRate(() -> {
            try {
                onShowRemindList();
            } catch (Exception e) {
                IMUtil.printErrorLog(TAG, "scheduleAtFixedRate", e);
            }
        }, 0, TIME_CHECK_REMIND);
    }

    /**
     * Interrupts a running check and clears the field so setBackground or handlerChange can start
     * a new task.
     */
    private void cancelFuture() {
        if (mFuture != null) {
            IMLog.d(TAG, "setBackground cancel!");
            mFuture.cancel(true);
            mFuture = null;
        }
    }

    /**
     * An item is shown when now lies in [remindTs, remindTs + 9000] ms, both ends included, and
     * count tracks items still in the future. Example: a single item due 2 s ago is shown, count
     * stays 0, and the task cancels itself after this tick.
     */
    private void onShowRemindList() {
        List<MsgFavoriteList.MsgFavoriteItem> list = getRemindList();
        List<MsgFavoriteList.MsgFavoriteItem> showList = new ArrayList<>();
        int count = 0;
        for (MsgFavoriteList.MsgFavoriteItem item : list) {
            if (item.getMark() == 1) {
                continue;
            }
            long remindTs = item.getRemindTs() * 1000L;
            long current = System.currentTimeMillis();
            if (remindTs <= current && remindTs + TIME_INTERVAL >= current) {
                IMLog.d(TAG, "remindTs :" + remindTs + ", current :" + current + ", fvId :" + item.getFavoriteId());
                showList.add(item);
            }
            if (remindTs > current) {
                count++;
            }
        }

        if (!showList.isEmpty()) {
            IMLog.d(TAG, "onShowRemindList :" + showList.size());
            MessageManager.instance(mContext).onShowRemindList(showList);
        }

        // Nothing is left to become due, so the task stops. Only setBackground(false), or a list
        // change while in the foreground, restarts it.
        if (count == 0) {
            cancelFuture();
        }
    }

    /**
     * Runs at most once until logout resets the flag. The callback is posted to the handler's
     * thread instead of running on the caller's.
     */
    public void updateFirstRemind() {
        if (hasFirstRemind) {
            return;
        }

        hasFirstRemind = true;
        mHandler.post(() -> MessageManager.instance(mContext).onLoginExpiredRemindList());

        IMLog.d(TAG, "updateFirstRemind first");
    }
}
