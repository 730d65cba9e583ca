/*
 * Groups the string action names that identify event kinds. As an annotation type it holds only
 * constants, each implicitly public static final, and its members serve as plain String values.
 * The values mix camelCase and snake_case, so compare against the constant, never a retyped
 * literal.
 */
package com.cynonex.wave.ucm.ui.chat.model;

public @interface EventAction {
    String ACTION_MESSAGE_RECEIVED = "onMessageReceived";
    String ACTION_CHANGE_HOME_CHAT_TAB = "change_home_chat_tab";
    String ACTION_VIEW_FAV_MERGED_MESSAGE_DETAIL = "view_fav_merged_message_detail";
    String ACTION_VIEW_FAV_MESSAGE_TO_HISTORY = "view_fav_message_to_history";
    String ACTION_FORWARD_CONF_CHAT_HISTORY = "forwardConfChatHistory";
    // @所有人消息的已读状态
    String ACTION_VIEW_AT_ALL_READ_STATUS = "at_all_read_status";
    String ACTION_DISMISS_LINK_POPUP = "dismiss_url_link_popup";
    String ACTION_TEXT_MESSAGE_NUMBER_CLICK = "text_message_number_click";
    String ACTION_TEXT_MESSAGE_LINK_CLICK = "text_message_link_click";
    String ACTION_UPDATE_MEETING_DETAIL = "updateMeetingDetail";
    String ACTION_CLOSE_CHAT_VOTE_BOARD = "closeChatVoteBoard";
    String ACTION_VIEW_FIXED_MESSAGE_LIST = "view_fixed_message_list";
    String ACTION_GROUP_MEMBER_CHANGED = "groupMemberChanged";

    /**
     * The actions below cover contact sorting, time zone, closing an activity, phone-contact
     * import, the assistant panel and push registration.
     */
    String ACTION_CONTACT_SORT_RULE_CHANGED = "contactSortRuleChanged";
    String ACTION_DEFAULT_TIME_ZONE = "default_time_zone";
    String ACTION_FINISH_ACTIVITY = "finishActivity";
    //手机联系人导入成功
    String ACTION_PHONE_CONTACT_IMPORT_SUCCESS = "phoneContactImportSuccess";
    //手机联系页使用复选框回调
    String ACTION_PHONE_CONTACT_CHECKED_CHANGED = "phoneContactCheckedChanged";
    //机器人面板回调
    String ACTION_ASSISTANT_DISMISS = "dismissAssistantPopup";
    String ACTION_PUSH_REGISTER = "on_push_register";

}
