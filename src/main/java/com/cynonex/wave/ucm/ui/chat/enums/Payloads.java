/*
 * String keys named for chat update notifications, held as constants in an annotation type that
 * declares no elements. Members of an annotation type are implicitly public static final, so
 * callers read them as Payloads.X. Every value is distinct, so receivers can tell them apart by
 * string equality.
 */
package com.cynonex.wave.ucm.ui.chat.enums;

public @interface Payloads {
     String NOTIFY_MESSAGE_READ_STATUS = "notify_message_read_status";

     String NOTIFY_MESSAGE_SEND_STATUS = "notify_message_send_status";

     String NOTIFY_MESSAGE_READ = "notify_message_read";

     String NOTIFY_AT_MESSAGE_READ_STATUS = "notify_at_message_read_status";

     String NOTIFY_CHAT_FILE_DOWNLOAD_STATUS = "notify_chat_file_download_status";

     String NOTIFY_CHAT_FILE_DOWNLOAD_PROGRESS = "notify_chat_file_download_progress";

     String NOTIFY_MESSAGE_DATE_TIME = "notify_message_date_time";

     /**
      * These three values are upper case, unlike the rest, so a receiver must match them exactly
      * as written.
      */
     String MESSAGE_VOICE_DURATION = "MESSAGE_VOICE_DURATION";

     String MESSAGE_VOICE_PROGRESS = "MESSAGE_VOICE_PROGRESS";

     String MESSAGE_VOICE_UPLOAD = "MESSAGE_VOICE_UPLOAD";

     String NOTIFY_CHAT_LIST_ITEM_EXPAND = "notify_chat_list_item_expand";

     String NOTIFY_STATUS_CHANGED = "notify_status_changed";

     String NOTIFY_STATUS_CHECKED = "notify_status_checked";

     /**
      * The value uses a hyphen and reads multi-choose, so it differs from the constant's name.
      */
     String NOTIFY_MULTI_CHANGED = "notify_multi-choose_changed";

     String NOTIFY_VOTE_UPDATE = "notify_vote_update";

     String NOTIFY_VOTE_STATUS = "notify_vote_status";

     String NOTIFY_CONTACTS_CHANGED = "notify_contacts_changed";

     String NOTIFY_TEXT_URL = "notify_text_message_url";

     String NOTIFY_SESSION_UNREAD = "notify_session_unread";

     String NOTIFY_FIXED_MESSAGE_PERMISSION_CHANGED = "notify_fixed_message_permission_changed";

     String NOTIFY_LIVE_CHAT_CALL_VISITOR_NAME = "notify_live_chat_call_visitor_name";

     String NOTIFY_BROADCAST_HELP_DESK_ICON_UPDATE = "notify_broadcast_help_desk_icon_update";
     
     String NOTIFY_SAVED_MESSAGE_BACKGROUND = "notify_saved_message_background";

     String NOTIFY_EDIT_MESSAGE_BACKGROUND = "notify_edit_message_background";

     String NOTIFY_GROUP_AVATAR_MODIFY = "notify_group_avatar_modify";
     String NOTIFY_TIME_ZONE_SELECTED_STATE = "notify_time_zone_selected_state";
}
