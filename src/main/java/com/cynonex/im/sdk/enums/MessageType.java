package com.cynonex.im.sdk.enums;

/**
 * 定义消息基本类型
 *
 * 负数为本地类型，不与后台商量
 * -1001 MESSAGE_LAST_EMPTY 消息内容为空，表示最后一条
 */
public interface MessageType {
    /**
     * Negative values are local-only types and are never exchanged with the server.
     */
    int MESSAGE_UNKNOWN = -1000;
    int MESSAGE_LAST_EMPTY = -1001;
    int MESSAGE_CONF_HISTORY = -1002;
    //端对端加密(对端点 未启用端到端时通知对端点端加密暂时不支持)
    int MESSAGE_E2EE_CHAT_NOTIFY = -1003;
    //session 本地消息 text文本
    int MESSAGE_TEXT = 1;
    //session 本地消息文件
    int MESSAGE_FILE = 2;
    //session 本地消息图片/视频
    int MESSAGE_IMAGE = 3;
    //session 本地消息 通知消息
    int MESSAGE_NOTIFY = 4;
    //session 本地消息 合并消息
    int MESSAGE_MERGE_FWD = 5;
    //session 本地消息 aiAssistant AI助手
    int MESSAGE_ASSISTANT = 7;
    /**
     * session 本地消息 voice语音消息
     * 会议本地消息 或者 远程消息
     **/
    int MESSAGE_VOICE = 8;

    /**
     * Values are not declared in numeric order; vote is 13 and questionnaire is 14, each followed
     * by its end type.
     */
    int MESSAGE_QUESTIONNAIRE = 14;
    int MESSAGE_VOTE = 13;
    int MESSAGE_QUESTIONNAIRE_END = 16;
    //会议下行消息 投票END
    int MESSAGE_VOTE_END = 15;

    /**
     * session 广播消息
     **/
    int MESSAGE_BROADCAST = 17;

    /**
     * session 直播客服节点消息
     **/
    int MESSAGE_LIVECHAT_NODE = 18;

    /**
     * session 直播客服节点加入会议
     **/
    int MESSAGE_LIVECHAT_JOIN_CONF = 19;

    /**
     * session 直播客服节点请求呼叫
     **/
    int MESSAGE_LIVECHAT_REQUEST_CALL = 20;

    /**
     * 会议消息 会议节点变更
     **/
    int MESSAGE_LIVECHAT_NODES = 21;

}
