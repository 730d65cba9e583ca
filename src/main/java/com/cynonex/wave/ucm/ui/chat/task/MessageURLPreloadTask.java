/*
 * Fills in a message's link previews. It keeps previews whose URL still appears in the message and
 * adds ones stored locally. It then builds the rest over the network, capping the message at four
 * previews and each lookup at ten URLs. preload stores the message, context and callback in fields
 * that every later step reads and writes, so one instance serves one message.
 * startLoadLocalURLLink does the local work on a background task, one more background task runs
 * per remaining URL, and at the end onResultCallback notifies the caller and updateDatabase saves
 * the previews.
 */
package com.cynonex.wave.ucm.ui.chat.task;

import android.content.Context;

import com.cynonex.im.sdk.common.IMDBCommon;
import com.cynonex.im.sdk.common.IMUrlBriefCommon;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.URLLink;
import com.cynonex.wave.ucm.ui.chat.manager.MessagePreloadCache;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.URLLinkFactory;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.common.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class MessageURLPreloadTask {

    public static final String TAG = "MessageURLPreloadTask";
    public static final int MAX_URL_COUNT = 10;
    public static final int MAX_URL_LINK_COUNT = 4;

    public interface OnMessageURLPreloadCallback {
        void onMessageURLPreload(HistoryMsg.MessageItem messageItem);
    }

    /**
     * Set when stale previews are dropped, so the result is written back even if nothing new needs
     * fetching.
     */
    boolean isUpdateDatabase;
    /**
     * URLs still being built; each finished task removes its URL, and an empty queue means
     * preloading is done.
     */
    List<String> mPreloadURLQueue;
    HistoryMsg.MessageItem mMessageItem;
    OnMessageURLPreloadCallback mCallback;
    Context mContext;

    public static MessageURLPreloadTask newTask() {
        return new MessageURLPreloadTask();
    }

    public void preload(Context context, HistoryMsg.MessageItem messageItem, OnMessageURLPreloadCallback callback) {
        this.mMessageItem = messageItem;
        this.mContext = context;
        this.mCallback = callback;
        startWork();
    }

    private void startWork() {
        // Without a network the message is returned unchanged, and neither the local lookup nor
        // the database update runs.
        if (!NetWorkStatusHelper.isNetAvailable(mContext)) {
            onResultCallback();
            return;
        }

        startLoadLocalURLLink();
    }

    private void startLoadLocalURLLink() {
        // Registers the message as in progress; onResultCallback removes it again.
        MessagePreloadCache.newCache().addPreloadTask(this.mMessageItem);
        new BackgroundTask.Builder<HistoryMsg.MessageItem, List<String>>()
                .with(mContext)
                .taskRunnable(s -> {
                    L.d(TAG, "startLoadLocalURLLink doInBackground: ");
                    List<String> urls = new ArrayList<>(mMessageItem.getUrls());
                    List<URLLink> urlLinks = filterURLLink(urls);

                    // Works in two passes. The first picks up to ten URLs that lack a preview and
                    // looks them up in the local brief store. The second merges those results and
                    // works out again which URLs still have no preview.
                    List<String> preloadUrls = findPreloadUrls(urls, urlLinks);
                    List<URLLink> localUrlLinks = IMUrlBriefCommon.getUrlBrief(mContext, preloadUrls);
                    L.d(TAG, "startLoadLocalURLLink doInBackground urlLinks: %d, urls: %d, localLinks: %d",
                            urlLinks.size(), preloadUrls.size(), localUrlLinks.size());

                    urlLinks.addAll(localUrlLinks);

                    preloadUrls = findPreloadUrls(urls, urlLinks);

                    L.d(TAG, "startLoadLocalURLLink doInBackground urlLinks: %d, urls: %d",
                            urlLinks.size(), preloadUrls.size());

                    mMessageItem.setURLLinks(urlLinks);

                    // With four or more previews already present, nothing is fetched and the empty
                    // list ends the task in the callback.
                    if (mMessageItem.getURLLinks().size() >= MAX_URL_LINK_COUNT) {
                        return new ArrayList<>();
                    }

                    return new ArrayList<>(preloadUrls);
                })
                .taskCallback(urls -> {
                    L.d(TAG, "startLoadLocalURLLink onPostExecute: %d", urls.size());
                    mPreloadURLQueue = new ArrayList<>(urls);
                    if (mPreloadURLQueue.isEmpty()) {
                        onResultCallback();
                        // On this path the database is written only if stale previews were
                        // removed; on the other path updateDatabase runs when a fetch completes
                        // the work.
                        if (isUpdateDatabase) {
                            updateDatabase();
                        }
                    } else {
                        for (String url : mPreloadURLQueue) {
                            startPreloadTask(url);
                        }
                    }
                }).build().execute();
    }

    private void startPreloadTask(String url) {
        new BackgroundTask.Builder<String, URLLink>()
                .with(mContext)
                .taskParameter(url)
                .taskRunnable(s -> {
                    L.d_debug(TAG, "doInBackground: %s", s);
                    return URLLinkFactory.build(mContext, s);
                })
                .taskCallback(urlLink -> {
                    L.d_debug(TAG, "onPostExecute: ");
                    mPreloadURLQueue.remove(url);

                    List<URLLink> urlLinks = new ArrayList<>(mMessageItem.getURLLinks());

                    L.d(TAG, "startPreloadTask urlLinks: %d", urlLinks.size());

                    // Once four previews exist, later fetch results are ignored entirely.
                    // Completion is reported by the fetch that reached the limit or, below the
                    // limit, by the one that empties the queue.
                    if (urlLinks.size() < MAX_URL_LINK_COUNT) {
                        if (urlLink != null) {
                            L.d_debug(TAG, "startPreloadTask: " + urlLinks.size());
                            // URLLink equality decides duplicates, so a preview equal to one
                            // already present is not added twice.
                            if (!urlLinks.contains(urlLink)) {
                                urlLinks.add(urlLink);
                                mMessageItem.setURLLinks(urlLinks);
                            }
                        }

                        if (checkURLPreloadComplete()) {
                            onResultCallback();
                            updateDatabase();
                        }
                    }
                }).build().execute();
    }

    private boolean checkURLPreloadComplete() {
        int urlLinkCount = mMessageItem.getURLLinks().size();
        L.d(TAG, "checkURLPreloadComplete preload: %d, link: %d", mPreloadURLQueue.size(), urlLinkCount);
        return mPreloadURLQueue.isEmpty() || urlLinkCount >= MAX_URL_LINK_COUNT;
    }

    /**
     * Keeps message order and stops at ten; e.g. urls a, b, c with a preview for b gives a, c.
     */
    private List<String> findPreloadUrls(List<String> urls, List<URLLink> urlLinks) {
        List<String> preloadUrls = new ArrayList<>();
        for (String url : urls) {
            if (preloadUrls.size() >= MAX_URL_COUNT) {
                break;
            }
            URLLink existLink = findURLLink(url, urlLinks);
            if (existLink == null) {
                preloadUrls.add(url);
            }
        }

        return preloadUrls;
    }

    private List<URLLink> filterURLLink(List<String> urls) {
        List<URLLink> urlLinks = new ArrayList<>(mMessageItem.getURLLinks());
        // Walks backwards so removing by index does not shift entries not yet visited; e.g.
        // previews for x and y with urls [y] leaves only y and sets isUpdateDatabase.
        for (int i = urlLinks.size() - 1; i >= 0; i--) {
            URLLink link = urlLinks.get(i);
            if (!urls.contains(link.getUrl())) {
                urlLinks.remove(i);
                isUpdateDatabase = true;
            }
        }
        return urlLinks;
    }

    private URLLink findURLLink(String url, List<URLLink> linkList) {
        for (URLLink link : linkList) {
            if (link.getUrl().equals(url)) {
                return link;
            }
        }
        return null;
    }

    private void updateDatabase() {
        ThreadManager.execute(() -> {
            // Runs off the calling thread and writes the current previews both as JSON on the
            // message row and into the URL brief store that getUrlBrief reads.
            String urlLinkJson = GsonUtil.toJson(mMessageItem.getURLLinks());
            long sessionId = mMessageItem.getSessionId();
            long msgSeq = mMessageItem.getMsgSeq();

            IMDBCommon.updateMessageLinks(mContext, sessionId, msgSeq, urlLinkJson);

            IMUrlBriefCommon.updateUrlBrief(mContext, mMessageItem.getURLLinks());
        });
    }

    private void onResultCallback() {
        MessagePreloadCache.newCache().removePreloadTask(this.mMessageItem);
        if (mCallback != null) {
            mCallback.onMessageURLPreload(mMessageItem);
        } else {
            L.w(TAG, "onResultCallback: Callback weakReference is null");
        }
    }

}
