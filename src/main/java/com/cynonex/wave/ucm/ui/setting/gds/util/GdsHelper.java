/*
 * Keeps one process-wide cached list of GDS entries, fetched from the server through HttpManager
 * and read back by ID or as a whole. Loading is a state machine: while a request is in flight,
 * later load calls only queue their listener, so several callers share one request. When the
 * request returns, the response is filtered and its member lists cleaned and sorted. The cache is
 * then replaced, and every queued listener is notified exactly once. On failure the previous cache
 * stays as it was and the state returns to idle, so a later call can retry.
 */
package com.cynonex.wave.ucm.ui.setting.gds.util;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.setting.gds.bean.GdsMemberModel;
import com.cynonex.wave.ucm.ui.setting.gds.bean.GdsModel;
import com.cynonex.wave.ucm.ui.setting.gds.listener.GdsHelperLoadListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 助手类：GDS列表。
 */
public class GdsHelper {

    private static final String TAG = "GdsHelper";

    /**
     * 获取GDS对象。
     *
     * @param gdsId GDS ID。
     * @return GDS。
     */
    public static GdsModel getById(String gdsId) {
        UCMLog.i(TAG, "getById: " + gdsId);
        // Returns null when the ID is empty, when no load has succeeded yet, or when no entry
        // matches.
        return getInstance().getByIdInner(gdsId);
    }

    /**
     * 获取GDS列表。
     *
     * @return GDS列表。
     */
    public static List<GdsModel> getList() {
        // Read-only live view of the cache: it is empty before the first successful load and shows
        // later reloads without being fetched again.
        return getInstance().getListInner();
    }

    /**
     * 载入GDS列表。
     *
     * @param context 上下文。
     */
    public static void loadGdsList(Context context) {
        UCMLog.i(TAG, "loadGdsList1: ");
        // Starts a request unless one is already in flight; with no listener, the only result is
        // the cache update.
        getInstance().loadGdsListInner(context, null);
    }

    /**
     * 载入GDS列表。
     *
     * @param context 上下文。
     */
    public static void loadGdsList(Context context, GdsHelperLoadListener listener) {
        UCMLog.i(TAG, "loadGdsList2: ");
        getInstance().loadGdsListInner(context, listener);
    }

    /**
     * 获取实例。
     *
     * @return 对象。
     */
    private static GdsHelper getInstance() {
        // INSTANCE is created when SingletonHolder is first touched, and Java class initialization
        // runs that only once.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Cached GDS entries; cleared and refilled only on a successful load, never on failure.
     */
    private final List<GdsModel> mList = new ArrayList<>();

    /**
     * Listeners waiting on the current or next request; each one is removed as soon as it has been
     * notified.
     */
    private final List<GdsHelperLoadListener> mLoadListenerList = new ArrayList<>();

    /**
     * Only LOADING blocks a new request; both LOADED and IDLE let the next call fetch again.
     */
    private LoadStatus mLoadStatus = LoadStatus.IDLE;

    private GdsHelper() {
    }

    /**
     * 获取GDS列表。
     *
     * @return GDS列表。
     */
    private List<GdsModel> getListInner() {
        return Collections.unmodifiableList(mList);
    }

    /**
     * 通过GDS ID获取GDS对象。
     *
     * @param id GDS ID。
     * @return GDS。
     */
    private GdsModel getByIdInner(String id) {
        if (TextUtils.isEmpty(id) || mList.isEmpty()) {
            UCMLog.i(TAG, "getByIdInner: null");
            return null;
        }
        // Linear scan that returns the first entry whose ID matches.
        for (GdsModel model : mList) {
            if (id.equals(model.getGdsId())) {
                UCMLog.i(TAG, "getByIdInner: find: " + id);
                return model;
            }
        }
        UCMLog.i(TAG, "getByIdInner: not found");
        return null;
    }

    /**
     * 载入GDS列表。
     *
     * @param context 上下文。
     */
    private void loadGdsListInner(Context context, GdsHelperLoadListener listener) {
        UCMLog.i(TAG, "loadGdsListInner: into");
        // 儲存需要通知的listener
        if(listener != null && (!mLoadListenerList.contains(listener))){
            mLoadListenerList.add(listener);
        }
        if (mLoadStatus == LoadStatus.LOADING) {
            UCMLog.i(TAG, "loadGdsListInner: loading");
            return;
        }
        UCMLog.i(TAG, "loadGdsListInner: start load");
        mLoadStatus = LoadStatus.LOADING;
        HttpManager.instance(context).getGdsList(0, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestSuccess(Object o, int code) {
                // Any non-zero code counts as failure. The state is reset before listeners run, so
                // a listener can call loadGdsList again to retry.
                if (code != 0) {
                    UCMLog.i(TAG, "load error code=" + code);
                    mLoadStatus = LoadStatus.IDLE;
                    UCMLog.i(TAG, "load error: call listener: " + mLoadListenerList.size());
                    // The list is copied and then cleared, so a listener that reloads from inside
                    // its callback is queued for the new request. Without the copy, that add would
                    // change the list being iterated.
                    final List<GdsHelperLoadListener> listeners = new ArrayList<>(mLoadListenerList);
                    // 清空
                    mLoadListenerList.clear();
                    for (GdsHelperLoadListener listener : listeners) {
                        listener.onLoadError(-10000, "code error");
                    }
                    UCMLog.i(TAG, "load error: call listener finished");
                    return;
                }
                List<GdsModel> result = (List<GdsModel>) o;
                UCMLog.i(TAG, "load success: " + result.size());
                final Iterator<GdsModel> iterator = result.iterator();
                while (iterator.hasNext()) {
                    final GdsModel item = iterator.next();
                    // Entries that are null or have an empty ID are removed in place from the
                    // response list itself.
                    if (item == null || TextUtils.isEmpty(item.getGdsId())) {
                        iterator.remove();
                        UCMLog.i(TAG, "load success: item null");
                        continue;
                    }
                    UCMLog.i(TAG, "load success: gds id=" + item.getGdsId());
                    final List<GdsMemberModel> member = item.getGdsMember();
                    // An entry with a null member list is kept unchanged; only non-null member
                    // lists are cleaned and sorted.
                    if (member == null) {
                        UCMLog.i(TAG, "load success: memberList is null");
                        continue;
                    }
                    UCMLog.i(TAG, "load success: memberList is not null");
                    final Iterator<GdsMemberModel> memberIterator = member.iterator();
                    while (memberIterator.hasNext()) {
                        final GdsMemberModel gdsMemberModel = memberIterator.next();
                        if (gdsMemberModel == null || TextUtils.isEmpty(gdsMemberModel.getMemberId())) {
                            memberIterator.remove();
                            UCMLog.i(TAG, "load success: member null");
                        }
                    }
                    // Order comes from GdsMemberModel's own compareTo, which Collections.sort
                    // requires it to implement.
                    Collections.sort(member);
                    UCMLog.i(TAG, "load success: member size=" + member.size());
                }
                mList.clear();
                mList.addAll(result);
                UCMLog.i(TAG, "load success: filtered: " + mList.size());
                mLoadStatus = LoadStatus.LOADED;

                // Listeners get a read-only view of the filtered response, which holds the same
                // entries just copied into mList.
                final List<GdsModel> resultUnmodifiableList = Collections.unmodifiableList(result);
                UCMLog.i(TAG, "load success: call listener: " + mLoadListenerList.size());
                final List<GdsHelperLoadListener> listeners = new ArrayList<>(mLoadListenerList);
                // 清空
                mLoadListenerList.clear();
                for (GdsHelperLoadListener listener : listeners) {
                    listener.onLoadSuccess(resultUnmodifiableList);
                }
                UCMLog.i(TAG, "load success: call listener finished");
            }

            @Override
            public void onRequestError(String error) {
                UCMLog.i(TAG, "onRequestError: " + error);
                // The cache is left alone, so getList keeps returning the last successful result.
                mLoadStatus = LoadStatus.IDLE;
                UCMLog.i(TAG, "onRequestError: call listener: " + mLoadListenerList.size());
                final List<GdsHelperLoadListener> listeners = new ArrayList<>(mLoadListenerList);
                // 清空
                mLoadListenerList.clear();
                for (GdsHelperLoadListener listener : listeners) {
                    listener.onLoadError(-10000, error);
                }
                UCMLog.i(TAG, "onRequestError: call listener finished");
            }
        });
    }

    /**
     * 单例持有者。
     */
    private static class SingletonHolder {
        private static final GdsHelper INSTANCE = new GdsHelper();
    }

    /**
     * 加载状态。
     */
    private enum LoadStatus {
        LOADING,
        LOADED,
        IDLE,
    }

}
