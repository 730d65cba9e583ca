/*
 * Holds the shared set of action names as string constants, for use as MessageBus.post actions or
 * Subscribe.action filters. CLASS retention keeps the annotation in class files but out of runtime
 * reflection, so its main runtime role is the constants themselves.
 */
package com.cynonex.bus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The targets include ANNOTATION_TYPE and PARAMETER, so it can mark other annotations and method
 * parameters as well as methods and types.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.ANNOTATION_TYPE, ElementType.PARAMETER, ElementType.TYPE})
public @interface Action {
    // Interface fields are implicitly public static final, so each constant is a compile-time
    // value inlined into code that reads it.
    String ACTION_RECEIVER_SYSTEM_EXIT = "system_exit";
    String ACTION_RECEIVER_PHONE_STATE_CHANGED = "phone_state_changed";
    String ACTION_RECEIVER_LINE_STATE_CHANGED = "line_state_changed";
    String ACTION_RECEIVER_ACCOUNT_CHANGED = "account_changed";
    String ACTION_RECEIVER_LOGOUT = "logout";
    String ACTION_SHOW_HORIZONTAL_LOADING = "show_horizontal_loading";
    String ACTION_TEXT_MESSAGE_LINK_CLICK = "text_message_link_click";
    String ACTION_TEXT_MESSAGE_NUMBER_CLICK = "text_message_number_click";
    String ACTION_SCHEDULE_CUSTOM_CYCLE = "schedule_custom_cycle";
    String ACTION_DEFAULT_TIME_ZONE = "default_time_zone";
    String ACTION_NETWORK_CHANGED = "network_changed";
    String ACTION_HIDDEN_PERSONAL_CENTER = "hidden_personal_center_settings";
    // Values mix snake_case and camelCase; filters compare by exact string equality, so each value
    // must be used exactly as written.
    String ACTION_MESSAGE_RECEIVED = "onMessageReceived";
    String ACTION_SESSION_DELETED = "session_deleted";
    String ACTION_GROUP_MEMBER_CHANGED = "groupMemberChanged";
    String ACTION_GROUP_AVATAR_MODIFY = "group_avatar_modify";
    String ACTION_UPDATE_MEETING_DETAIL = "updateMeetingDetail";
    String ACTION_CLOSE_CHAT_VOTE_BOARD = "closeChatVoteBoard";
    String ACTION_FORWARD_CONF_CHAT_HISTORY = "forwardConfChatHistory";
    String ACTION_PHONE_CONTACT_IMPORT_SUCCESS = "phoneContactImportSuccess";
    String ACTION_PHONE_CONTACT_CHECKED_CHANGED = "phoneContactCheckedChanged";
    String ACTION_BACK_PRESS_OFFLINE_MEETING_ROOM = "back_press_offline_meeting_room";
    String ACTION_CONTACT_SORT_RULE_CHANGED = "contactSortRuleChanged";
    String ACTION_FINISH_ACTIVITY = "finishActivity";
    String ACTION_UPDATE_WAVE_PRIVILEGE = "update_wave_privilege";
    String ACTION_PUSH_REGISTER = "on_push_register";
    String ACTION_VIEW_MESSAGE_REMINDER_LIST = "view_message_reminder_list";
    String ACTION_VIEW_FIXED_MESSAGE_LIST = "view_fixed_message_list";
    String ACTION_VIEW_FAV_MESSAGE_TO_HISTORY = "view_fav_message_to_history";
    String ACTION_VIEW_FAV_MERGED_MESSAGE_DETAIL = "view_fav_merged_message_detail";
    // These two constants and TEMP_CHAT_LINK_ENABLED_CHANGED lack the ACTION_ prefix but are
    // action names like the rest.
    String FINISH_CHAT_TRANSITION_ACTIVITY = "finish_chat_transition_activity";
    String CLEAR_ACTIVITY_FOR_CHAT_TRANSITION = "clear_activity_for_chat_transition";
    String ACTION_SHOW_MESSAGE_REMINDER_OVERDUE = "show_message_reminder_overdue";
    // The value omits the word package used in the constant's name; senders and filters compare
    // the value, not the name.
    String ACTION_SHOW_PACKAGE_EXPIRED_DIALOG = "show_expired_dialog";
    String ACTION_SHOW_VPK_LIST = "show_vpk_list";
    String TEMP_CHAT_LINK_ENABLED_CHANGED = "temp_chat_link_enabled_changed";
    String ACTION_VPK_SUPPORT_CHANGED = "vpk_support_changed";
    String ACTION_VPK_ENABLED_CHANGED = "vpk_enabled_changed";
    String ACTION_CHANGE_HOME_CHAT_TAB = "change_home_chat_tab";
    String ACTION_DISMISS_PACKAGE_EXPIRED_DIALOG = "dismiss_expired_dialog";
}
