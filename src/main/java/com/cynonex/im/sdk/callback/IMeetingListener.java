/*
 * Conference callbacks without requestId: changes arrive as ConfBody lists, list reloads as one
 * string.
 */
package com.cynonex.im.sdk.callback;

import com.cynonex.im.sdk.entity.ConfChangeEntity;

import java.util.List;

public interface IMeetingListener extends IListener {
    /**
     * 会议变更
     */
    void onConfChange(List<ConfChangeEntity.ConfBody> confBodyList);

    /**
     * 会议列表重新加载
     */
    void onMeetingListReload(String s);

}
