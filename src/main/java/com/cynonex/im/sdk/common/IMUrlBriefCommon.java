/*
 * Caches link previews in a local table, stored as JSON text keyed by URL. updateUrlBrief adds
 * rows for URLs not yet stored; it works on a background thread and never updates an existing row.
 * Both getUrlBrief overloads read synchronously on the caller's thread. They take the first
 * matching row, parse its JSON back into a URLLink, and mark the result with status 1 and the
 * requested URL.
 */
package com.cynonex.im.sdk.common;

import android.content.Context;

import com.cynonex.im.sdk.db.DaoManage;
import com.cynonex.im.sdk.db.DaoSession;
import com.cynonex.im.sdk.db.IMUrlBriefDao;
import com.cynonex.im.sdk.db.entity.IMUrlBrief;
import com.cynonex.im.sdk.entity.URLLink;

import java.util.ArrayList;
import java.util.List;

public class IMUrlBriefCommon {

    /**
     * Lets only one background update check and insert at a time within this class. The read
     * methods do not take this lock.
     */
    private static final Object mLock = new Object();

    /**
     * Returns quietly when no session or table access object is available. The caller returns
     * before any rows are written.
     */
    public static void updateUrlBrief(final Context context, final List<URLLink> list) {
        DaoSession daoSession = DaoManage.getInstance(context).getDaoSession();
        if (null == daoSession) {
            return;
        }
        final IMUrlBriefDao daoInstance = daoSession.getIMUrlBriefDao();
        if (null == daoInstance) {
            return;
        }

        ThreadManager.execute(() -> {
            synchronized (mLock){
                for (URLLink link : list) {
                    String url = link.getUrl();
                    // Checking and inserting happen under the lock. This keeps two concurrent
                    // updates from both inserting the same URL.
                    List<IMUrlBrief> imHrefDatumList = daoInstance.queryBuilder().where(IMUrlBriefDao.Properties.Url.eq(url)).build().list();
                    if(imHrefDatumList == null || imHrefDatumList.isEmpty()){
                        IMUrlBrief entity = new IMUrlBrief();
                        entity.setUrl(url);
                        // The whole URLLink, including its status, is serialized as the stored
                        // brief.
                        entity.setUrlBrief(IMJSONHelper.toJson(link));
                        entity.setCreateTime(System.currentTimeMillis());
                        daoInstance.insert(entity);
                    }
                }
            }
        });
    }

    /**
     * URLs with no row, or whose JSON does not parse, are skipped. The result can therefore be
     * shorter than the input and not aligned with it by index.
     */
    public static List<URLLink> getUrlBrief(final Context context, final List<String> list) {
        List<URLLink> retList = new ArrayList<>();
        DaoSession daoSession = DaoManage.getInstance(context).getDaoSession();
        if (null == daoSession) {
            return retList;
        }
        final IMUrlBriefDao daoInstance = daoSession.getIMUrlBriefDao();
        if (null == daoInstance) {
            return retList;
        }
        for(String url:list){
            List<IMUrlBrief> imHrefDatumList = daoInstance.queryBuilder().where(IMUrlBriefDao.Properties.Url.eq(url)).build().list();
            if(imHrefDatumList == null || imHrefDatumList.isEmpty()){
                continue;
            }
            // Only the first row is used if several share a URL.
            IMUrlBrief urlDefine = imHrefDatumList.get(0);
            URLLink entity = IMJSONHelper.parseGson(urlDefine.getUrlBrief(), URLLink.class);
            if(entity != null){
                // Status 1 marks an entry as loaded from the cache. The URL is replaced with the
                // one that was queried.
                entity.setStatus(1);
                entity.setUrl(url);
                retList.add(entity);
            }
        }
        return retList;
    }

    /**
     * Returns null when the session, the table access object or the row is missing, or when the
     * JSON does not parse.
     */
    public static URLLink getUrlBrief(final Context context, final String url) {
        URLLink retUrl = null;
        DaoSession daoSession = DaoManage.getInstance(context).getDaoSession();
        if (null == daoSession) {
            return retUrl;
        }
        final IMUrlBriefDao daoInstance = daoSession.getIMUrlBriefDao();
        if (null == daoInstance) {
            return retUrl;
        }
        List<IMUrlBrief> imHrefDatumList = daoInstance.queryBuilder().where(IMUrlBriefDao.Properties.Url.eq(url)).build().list();
        if(imHrefDatumList == null || imHrefDatumList.isEmpty()){
            return null;
        }
        IMUrlBrief urlDefine = imHrefDatumList.get(0);
        URLLink entity = IMJSONHelper.parseGson(urlDefine.getUrlBrief(), URLLink.class);
        if(entity != null){
            entity.setUrl(url);
            entity.setStatus(1);
            return entity;
        }
        return retUrl;
    }
}
