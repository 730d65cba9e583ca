/*
 * Caches chat polls per group and per-user vote subjects per message in one process-wide instance
 * returned by newCache. updatePollList replaces a group's polls as a whole. endPolls and
 * getGoingPollList then mark or filter those entries by status, where 1 counts as ongoing and 2 as
 * ended. Every accessor goes through computeIfAbsent, so even a read leaves an empty inner map
 * behind for a key that was never filled. The hasStatus flag is one value shared by all groups:
 * updatePollList sets it and clear resets it.
 */
package com.cynonex.wave.ucm.ui.chat.manager;

import com.cynonex.im.sdk.entity.PollListEntity;
import com.cynonex.wave.ucm.ui.chat.bean.VoteSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VoteCache {
    /**
     * Declared volatile so the double-checked locking in newCache never returns a half-built
     * instance.
     */
    private static volatile VoteCache cache;

    /**
     * Outer key is a message id and inner key a user id.
     */
    private final Map<Integer, Map<Long, VoteSubject>> mVoteSubjectCache = new HashMap<>();
    private final Map<Integer, Map<Integer, PollListEntity.PollBean>> mVoteCache = new HashMap<>();

    // 标记投票列表是否已有状态
    private boolean hasStatus;

    private VoteCache() {
    }

    public static VoteCache newCache() {
        if (cache == null) {
            synchronized (VoteCache.class) {
                if (cache == null) {
                    cache = new VoteCache();
                }
            }
        }

        return cache;
    }


    /**
     * The first call for a message and user pair creates the subject. Later calls change its text
     * and last sequence number in place, so anyone holding that VoteSubject sees the new values.
     */
    public void updateVoteSubject(int messageId, long userId, long msgSeq, String subject) {
        VoteSubject voteSubject = mVoteSubjectCache.computeIfAbsent(
                messageId,
                k -> new HashMap<>()).get(userId);

        if (voteSubject == null) {
            mVoteSubjectCache.computeIfAbsent(
                    messageId,
                    k -> new HashMap<>()).put(userId,
                            new VoteSubject(userId, msgSeq, subject));
        } else {
            voteSubject.setSubject(subject);
            voteSubject.setLastMsgSeq(msgSeq);
        }
    }

    public VoteSubject getVoteSubject(int messageId, long userId) {
        VoteSubject voteSubject = mVoteSubjectCache.computeIfAbsent(
                messageId,
                k -> new HashMap<>()).get(userId);
        return voteSubject;
    }

    public ArrayList<PollListEntity.PollBean> getPollList(int groupId) {
        Map<Integer, PollListEntity.PollBean> polls = mVoteCache.computeIfAbsent(Integer.valueOf(groupId), k -> new HashMap<>());
        // Returns a new list each time, so callers can change it without touching the cache, but
        // the beans inside are the cached objects themselves.
        return new ArrayList<>(polls.values());
    }

    public PollListEntity.PollBean getPoll(int groupId, int pollId) {
        return mVoteCache.computeIfAbsent(groupId, k -> new HashMap<>()).get(pollId);
    }

    public ArrayList<PollListEntity.PollBean> getGoingPollList(int groupId, int type) {

        ArrayList<PollListEntity.PollBean> result = new ArrayList<>();

        for (PollListEntity.PollBean pollBean : getPollList(groupId)) {

            // Keeps a poll only if its type matches and its status is 1, so polls set to 2 by
            // endPolls are left out.
            if (pollBean.getPollType() == type
                    && pollBean.getStatus() == 1) {
                result.add(pollBean);
            }
        }

        return result;
    }

    public void updatePollList(int groupId, PollListEntity pl) {
        hasStatus = true;

        List<PollListEntity.PollBean> list = pl.getPolls();

        Map<Integer, PollListEntity.PollBean> pollListMap = new HashMap<>();
        for (PollListEntity.PollBean bean : list) {
            // If two beans share a poll id, only the later one in the list is kept.
            pollListMap.put(bean.getId(), bean);
        }

        Map<Integer, PollListEntity.PollBean> cacheMap = mVoteCache.computeIfAbsent(Integer.valueOf(groupId), k -> new HashMap<>());
        // The old map is emptied and then swapped for the newly built one, so polls missing from
        // pl drop out instead of lingering.
        cacheMap.clear();

        mVoteCache.put(groupId, pollListMap);
    }

    public void endPolls(int groupId) {
        Map<Integer, PollListEntity.PollBean> pollHashMap = mVoteCache.computeIfAbsent(Integer.valueOf(groupId), k -> new HashMap<>());
        Set<Integer> pollIdSet = pollHashMap.keySet();
        // Every poll of the group gets status 2.
        for (Integer pollId : pollIdSet) {
            PollListEntity.PollBean bean = mVoteCache.computeIfAbsent(Integer.valueOf(groupId), k -> new HashMap<>()).get(pollId);
            if (bean != null) {
                bean.setStatus(2);
            }
        }
    }

    public boolean isHasStatus() {
        return hasStatus;
    }

    public void setHasStatus(boolean hasStatus) {
        this.hasStatus = hasStatus;
    }

    /**
     * Empties whatever sits under chatId in both caches and resets hasStatus, which affects every
     * group, not just this one.
     */
    public void clear(int chatId) {
        mVoteSubjectCache.computeIfAbsent(chatId, k -> new HashMap<>()).clear();
        mVoteCache.computeIfAbsent(chatId, k -> new HashMap<>()).clear();
        hasStatus = false;
    }
}
