/*
 * Keeps one process-wide cached list of GdsModel records fetched through HttpManager, and lets
 * callers look entries up by id. The static entry points hand off to a single lazily created
 * instance. Its load method records listeners and issues a request unless one is already pending,
 * then notifies every listener gathered in the meantime. A successful response is cleaned in place
 * before it replaces the cache: entries without an id and members without a member id are dropped,
 * and each remaining member list is sorted. getList and getById only read the cache, so they
 * return data only after a successful load.
 */
package com.cynonex.gds.util;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.gds.bean.GdsMemberModel;
import com.cynonex.gds.bean.GdsModel;
import com.cynonex.gds.listener.GdsHelperLoadListener;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GdsHelper {

    private static final String TAG = "GdsHelper";

    /**
     * Tracks the request lifecycle: IDLE before any load and after a failure, LOADING while a
     * request is pending, and LOADED after a success. Only LOADING blocks a new request, so a call
     * made after LOADED fetches again.
     */
    private enum LoadStatus {

        /**
         * 加载中
         */
        LOADING,
        /**
         * 加载完成
         */
        LOADED,

        /**
         * 未加载
         */
        IDLE
    }

    /**
     * Holder idiom: INSTANCE is built when this class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class SingletonHolder {

        private static final GdsHelper INSTANCE = new GdsHelper();

    }

    private LoadStatus mLoadStatus = LoadStatus.IDLE;

    /**
     * Cache of the last successful, filtered load. It is cleared and refilled as a whole, never
     * merged.
     */
    private final List<GdsModel> mList = new ArrayList<>();

    /**
     * Listeners waiting for the pending load. The list is emptied each time a result or error is
     * delivered, so a listener is called once per registration.
     */
    private final List<GdsHelperLoadListener> mLoadListenerList = new ArrayList<>();

    private GdsHelper() {

    }

    public static GdsModel getById(String gdsId) {
        UCMLog.i(TAG, "getById: " + gdsId);
        return getInstance().getByIdInner(gdsId);
    }

    public static List<GdsModel> getList() {
        return getInstance().getListInner();
    }

    public static void loadGdsList(Context context) {
        UCMLog.i(TAG, "loadGdsList1: ");
        getInstance().loadGdsListInner(context, null);
    }

    public static void loadGdsList(Context context, GdsHelperLoadListener listener) {
        UCMLog.i(TAG, "loadGdsList2: ");
        getInstance().loadGdsListInner(context, listener);
    }


    private static GdsHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private List<GdsModel> getListInner() {
        // Returns a read-only view rather than a copy, so a later successful load shows through to
        // callers that still hold it.
        return Collections.unmodifiableList(mList);
    }

    /**
     * Linear scan that returns the first entry whose id equals gdsId. Returns null for a null or
     * empty id, an empty cache, or no match; with cached ids "a" and "b", asking for "b" returns
     * the second entry.
     */
    private GdsModel getByIdInner(String gdsId) {

        if (!TextUtils.isEmpty(gdsId) && !mList.isEmpty()) {


            for (GdsModel gdsModel : mList) {
                if (gdsId.equals(gdsModel.getGdsId())) {
                    UCMLog.i(TAG, "getByIdInner: find: " + gdsId);
                    return gdsModel;
                }
            }
            UCMLog.i(TAG, "getByIdInner: not found");

        } else {

            UCMLog.i(TAG, "getByIdInner: null");
        }

        return null;
    }

    private void loadGdsListInner(Context context, GdsHelperLoadListener listener) {
        UCMLog.i(TAG, "loadGdsListInner: into");

        if (listener != null) {
            // The equals check keeps one registration per listener, so passing the same listener
            // twice during a load yields a single callback.
            if (!mLoadListenerList.contains(listener)) {
                mLoadListenerList.add(listener);
            }
        }

        // A caller arriving while a request is pending only joins the listener list; the running
        // request will notify it.
        if (mLoadStatus == LoadStatus.LOADING) {
            UCMLog.i(TAG, "loadGdsListInner: loading");
            return;
        }
        UCMLog.i(TAG, "loadGdsListInner: start load");


        // Set before the request is issued, so calls arriving before the callback only join the
        // listener list.
        mLoadStatus = LoadStatus.LOADING;

        HttpManager.instance(context).getGdsList(0, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(final String error) {
                UCMLog.i(TAG, "onRequestError: " + error);

                // Back to IDLE so the next load call retries; the cache keeps its previous
                // contents.
                mLoadStatus = LoadStatus.IDLE;
                UCMLog.i(TAG, "onRequestError: call listener: " + mLoadListenerList.size());
                // Listeners are notified from a copy, and the shared list is cleared first. A
                // listener that registers again from inside its callback therefore lands in the
                // next round instead of changing the list being iterated.
                List<GdsHelperLoadListener> listeners = new ArrayList<>(mLoadListenerList);
                mLoadListenerList.clear();
                for (GdsHelperLoadListener loadListener : listeners) {
                    loadListener.onLoadError(-10000, error);
                }
                UCMLog.i(TAG, "onRequestError: call listener finished");
            }

            @Override
            public void onRequestSuccess(final Object obj, final int code) {
                // A non-zero code is handled like a transport error. Listeners get the same error
                // number, with a fixed message.
                if (code != 0) {

                    UCMLog.i(TAG, "load error code=" + code);
                    mLoadStatus = LoadStatus.IDLE;
                    UCMLog.i(TAG, "load error: call listener: " + mLoadListenerList.size());
                    List<GdsHelperLoadListener> listeners = new ArrayList<>(mLoadListenerList);
                    mLoadListenerList.clear();
                    for (GdsHelperLoadListener loadListener : listeners) {
                        loadListener.onLoadError(-10000, "code error");
                    }
                    UCMLog.i(TAG, "load error: call listener finished");
                    return;
                }

                //noinspection unchecked
                List<GdsModel> list = (List<GdsModel>) obj;

                UCMLog.i(TAG, "load success: " + list.size());

                // Filters the response list in place, so the list must support Iterator.remove.
                // For example, [A with id "1", null, B with id ""] leaves [A].
                Iterator<GdsModel> iteratorGds = list.iterator();
                while (iteratorGds.hasNext()) {

                    GdsModel item = iteratorGds.next();

                    if (item == null || TextUtils.isEmpty(item.getGdsId())) {

                        iteratorGds.remove();

                        UCMLog.i(TAG, "load success: item null");

                    } else {

                        UCMLog.i(TAG, "load success: gds id=" + item.getGdsId());

                        List<GdsMemberModel> memberList = item.getGdsMember();

                        if (memberList != null) {

                            UCMLog.i(TAG, "load success: memberList is not null");

                            Iterator<GdsMemberModel> iterator = memberList.iterator();
                            while (iterator.hasNext()) {

                                GdsMemberModel member = iterator.next();
                                // Members with a null or empty id are removed from the model's own
                                // list, so the cleaned list is what the model exposes afterwards.
                                if (member == null || TextUtils.isEmpty(member.getMemberId())) {
                                    iterator.remove();
                                    UCMLog.i(TAG, "load success: member null");
                                }
                            }

                            // Sorts by the members' natural ordering, which requires
                            // GdsMemberModel to be Comparable. Filtering runs first, so no null
                            // reaches compareTo.
                            Collections.sort(memberList);

                            UCMLog.i(TAG, "load success: member size=" + memberList.size());

                        } else {
                            UCMLog.i(TAG, "load success: memberList is null");
                        }
                    }
                }

                // Copies the filtered entries into the cache, replacing any earlier load.
                mList.clear();
                mList.addAll(list);

                UCMLog.i(TAG, "load success: filtered: " + mList.size());

                mLoadStatus = LoadStatus.LOADED;

                // Listeners get a read-only view of the filtered response list, not of mList, so a
                // later reload does not change what they received.
                List<GdsModel> unmodifiableList = Collections.unmodifiableList(list);

                UCMLog.i(TAG, "load success: call listener: " + mLoadListenerList.size());

                List<GdsHelperLoadListener> listeners = new ArrayList<>(mLoadListenerList);

                mLoadListenerList.clear();

                for (GdsHelperLoadListener loadListener : listeners) {
                    loadListener.onLoadSuccess(unmodifiableList);
                }

                UCMLog.i(TAG, "load success: call listener finished");
            }
        });
    }

}
