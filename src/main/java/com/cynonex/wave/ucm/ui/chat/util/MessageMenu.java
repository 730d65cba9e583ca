/*
 * Decides which long-press actions a chat message offers and whether its menu is shown at all.
 * getMessageLongMenus sorts the message into one case: live chat, broadcast assistant, meeting
 * history, partly selected text, delete-only, vote, E2EE, type 5 or ordinary. It then adds Menu
 * codes in a fixed order, and most of them depend on a ChatMenuHelper check. enableShowEmoji runs
 * its own chain of early-return checks for emoji replies. disableShowMessageMenus first applies a
 * few direct rules and otherwise treats an empty result from getMessageLongMenus as "no menu".
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;

import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.VoteEntity;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;

import java.util.ArrayList;

public class MessageMenu {
    public static final String TAG = "MessageLongMenu";

    /**
     * Treats the whole text as selected, so the partial-selection rules never apply;
     * disableShowMessageMenus uses this form.
     */
    public static ArrayList<Integer> getMessageLongMenus(Context context, int chatType, HistoryMsg.MessageItem item) {
        return getMessageLongMenus(context, chatType, item, true);
    }

    /**
     * Returns a new list of Menu codes in the order they were added, and an empty list means no
     * action applies. A false isTxtSelectAll means only part of a text message is selected. That
     * limits text messages to copy, plus read status outside live chat, and the flag is also
     * passed to the forward and reply checks.
     */
    public static ArrayList<Integer> getMessageLongMenus(Context context, int chatType, HistoryMsg.MessageItem item,
                                                         boolean isTxtSelectAll) {
        ArrayList<Integer> menuArray = new ArrayList<>();
        // Holds isMe for the sender id; only the vote branch reads it, to decide whether delete
        // and the fill-in entries are offered.
        boolean isFrom = ChatManager.newInstance().isMe(item.getFromToLong());

        boolean isRemoved = false;
        // Live chat covers both the chat-side and user-side checks on the session id; once it
        // matches, none of the non-live rules below run.
        boolean isLiveChat = ChatHelper.isChatLiveChat(item.getSessionId()) || ChatHelper.isUserLiveChat(item.getSessionId());
        if (isLiveChat) {
            // Any of three conditions (processed, ended, robot message) sets isRemoved, which only
            // suppresses reply; copy is still offered.
            if (ChatHelper.isLivechatProcessed(item.getSessionId())) {
                isRemoved = true;
            }

            if (ChatHelper.isLivechatEnd(item.getSessionId())) {
                isRemoved = true;
            }
            if (ChatHelper.isLiveChatRobot(item)) {
                isRemoved = true;
            }

            // Example: a robot message with full selection sets isRemoved, so the list is just
            // [MENU_COPY]. A non-text message in an open, unprocessed session gets [MENU_REPLY].
            if (ChatHelper.isTextMessage(item) || ChatHelper.isLiveChatRobot(item)) {
                if (isTxtSelectAll && !isRemoved) {
                    menuArray.add(Menu.MENU_REPLY);
                }
                menuArray.add(Menu.MENU_COPY);
            } else {
                if (!isRemoved) {
                    menuArray.add(Menu.MENU_REPLY);
                }
            }
        } else {
            // Broadcast-assistant messages return early with copy and save always present;
            // remind-later and multi-choice are added only when their own checks pass.
            if (ChatHelper.isChatBroadcastAssistantMessage(item)) { // broadcast assistant message
                menuArray.add(Menu.MENU_COPY);
                menuArray.add(Menu.MENU_SAVE);
                if (ChatMenuHelper.isAllowRemindLaterMessage(context, chatType, item)) {
                    menuArray.add(Menu.MENU_MESSAGE_REMINDER_LATER);
                }
                if (ChatHelper.isFP13(context)) {
                    menuArray.add(Menu.MENU_MULTI_CHOICE);
                }
                L.d(TAG, "fullMenu broadcast message only support copy menu ");
                return menuArray;
            }

            // The early returns are checked in this order, so a meeting-history message that is
            // also partly selected text still gets only copy, without read status.
            if (ChatMenuHelper.isConfHistory(item)) {
                menuArray.add(Menu.MENU_COPY);
                L.d(TAG, "fullMenu group meeting history text messages only support copy menu");
                return menuArray;
            }
            if (ChatHelper.isTextMessage(item) && !isTxtSelectAll) {
                // text message with only part of its content selected
                // add copy
                menuArray.add(Menu.MENU_COPY);
                L.d(TAG, "fullMenu select part text content of text message only support copy menu");
                // MENU_MESSAGE_READ_STATUS
                if (ChatMenuHelper.isAllowViewReadStatus(context, chatType, item)) {
                    menuArray.add(Menu.MENU_MESSAGE_READ_STATUS);
                }
                return menuArray;
            }

            // Delete-only messages get delete, preceded by copy when they are text, and skip every
            // later rule including read status.
            if (ChatMenuHelper.isOnlyDelete(item)) {
                if (ChatHelper.isTextMessage(item)) {
                    menuArray.add(Menu.MENU_COPY);
                }
                menuArray.add(Menu.MENU_DELETE);
                return menuArray;
            }

            if (ChatHelper.isVoteMessage(item)) {
                if (ChatMenuHelper.isAllowReplyMessage(item)) {
                    // MENU_REPLY
                    menuArray.add(Menu.MENU_REPLY);
                }
                // The sender path can offer delete, both questionnaire entries and vote fill-in.
                // Other users can get only the copy-link entry, and only when getVote returns a
                // non-null vote that is public.
                if (isFrom) {
                    // MENU_DELETE
                    if (ChatMenuHelper.isAllowDeleteMessage(item)) {
                        menuArray.add(Menu.MENU_DELETE);
                    }

                    if (ChatMenuHelper.isGoingQuestionnaire(chatType, item)) {
                        // MENU_QUESTION_COPY_LINK
                        menuArray.add(Menu.MENU_QUESTION_COPY_LINK);
                        // MENU_QUESTION_FILL_IN
                        menuArray.add(Menu.MENU_QUESTION_FILL_IN);
                    }

                    if (ChatMenuHelper.isVoteNotVoted(chatType, item)) {
                        // MENU_VOTE_FILL_IN
                        menuArray.add(Menu.MENU_VOTE_FILL_IN);
                    }
                } else {
                    VoteEntity voteEntity = MessageBodyUtil.getVote(item);
                    if (voteEntity != null && voteEntity.isPublic()) {
                        if (ChatMenuHelper.isGoingQuestionnaire(chatType, item)) {
                            // MENU_QUESTION_COPY_LINK
                            menuArray.add(Menu.MENU_QUESTION_COPY_LINK);
                        }
                    }
                }

                // MENU_MESSAGE_READ_STATUS
                if (ChatMenuHelper.isAllowViewReadStatus(context, chatType, item)) {
                    menuArray.add(Menu.MENU_MESSAGE_READ_STATUS);
                }

                // MENU_MESSAGE_FIXED
                if (ChatMenuHelper.isAllowFixedMessage(context, chatType, item)) {
                    menuArray.add(Menu.MENU_MESSAGE_FIXED);
                }

            } else if (ChatHelper.isE2eeMessage(item)) {
                // only decoded e2ee messages get menus
                if (item.getDecodeState() == 1) {
                    if (ChatHelper.isTextMessage(item)) {
                        menuArray.add(Menu.MENU_COPY);
                    }
                    if (ChatMenuHelper.isAllowEditMessage(chatType, item)) {
                        menuArray.add(Menu.MENU_EDIT);
                    }
                    // MENU_DELETE
                    if (ChatMenuHelper.isAllowDeleteMessage(item)) {
                        menuArray.add(Menu.MENU_DELETE);
                    }
                }
            } else if (5 == item.getMsgType()) {
                L.w(TAG, "the merged message only forward and multi choose");
                menuArray.add(Menu.MENU_FORWARD);

                if (ChatMenuHelper.isAllowSaveMessage(context, chatType, item)) {
                    L.d(TAG, "getMessageLongMenus: merge message add fav option");
                    menuArray.add(Menu.MENU_SAVE);
                }
                if (ChatMenuHelper.isAllowRemindLaterMessage(context, chatType, item)) {
                    menuArray.add(Menu.MENU_MESSAGE_REMINDER_LATER);
                }
                // MENU_DELETE
                if (ChatMenuHelper.isAllowDeleteMessage(item)) {
                    menuArray.add(Menu.MENU_DELETE);
                }
                if (ChatMenuHelper.isAllowMultiChoiceMessage(context, chatType, item)) {
                    menuArray.add(Menu.MENU_MULTI_CHOICE);
                }
                // MENU_MESSAGE_READ_STATUS
                if (ChatMenuHelper.isAllowViewReadStatus(context, chatType, item)) {
                    menuArray.add(Menu.MENU_MESSAGE_READ_STATUS);
                }
            } else {
                // Ordinary messages add each entry only when its check passes, so the list ranges
                // from empty to all ten entries in this order.
                if (ChatMenuHelper.isAllowCopyMessage(item)) {
                    menuArray.add(Menu.MENU_COPY);
                }
                // MENU_FORWARD
                if (ChatMenuHelper.isAllowForwardMessage(chatType, item, isTxtSelectAll)) {
                    menuArray.add(Menu.MENU_FORWARD);
                }
                // MENU_REPLY
                if (ChatMenuHelper.isAllowReplyMessage(item, isTxtSelectAll)) {
                    menuArray.add(Menu.MENU_REPLY);
                }

                if (ChatMenuHelper.isAllowSaveMessage(context, chatType, item)) {
                    L.d(TAG, "getMessageLongMenus: message add fav option");
                    menuArray.add(Menu.MENU_SAVE);
                }

                if (ChatMenuHelper.isAllowRemindLaterMessage(context, chatType, item)) {
                    menuArray.add(Menu.MENU_MESSAGE_REMINDER_LATER);
                }
                // MENU_MESSAGE_FIXED
                if (ChatMenuHelper.isAllowFixedMessage(context, chatType, item)) {
                    menuArray.add(Menu.MENU_MESSAGE_FIXED);
                }

                if (ChatMenuHelper.isAllowEditMessage(chatType, item)) {
                    menuArray.add(Menu.MENU_EDIT);
                }
                // MENU_DELETE
                if (ChatMenuHelper.isAllowDeleteMessage(item)) {
                    menuArray.add(Menu.MENU_DELETE);
                }
                if (ChatMenuHelper.isAllowMultiChoiceMessage(context, chatType, item)) {
                    menuArray.add(Menu.MENU_MULTI_CHOICE);
                }
                // MENU_MESSAGE_READ_STATUS
                if (ChatMenuHelper.isAllowViewReadStatus(context, chatType, item)) {
                    menuArray.add(Menu.MENU_MESSAGE_READ_STATUS);
                }
            }
        }
        return menuArray;
    }

    /**
     * Returns true only when none of the checks below matches. Every check returns false, so their
     * order only decides which log line is written. Partly selected text and type 5 messages are
     * both excluded.
     */
    public static boolean enableShowEmoji(HistoryMsg.MessageItem item, boolean isTxtSelectAll) {
        if (ChatHelper.isUserLiveChat(item.getSessionId())) {
            L.w(TAG, "the user live chat don't support emoji reply");
            return false;
        }
        if (ChatHelper.isChatBroadcastAssistant(item.getSessionId())) {
            L.d(TAG, "enableShowEmoji: broadcast assistant not support emoji reply");
            return false;
        }
        if (ChatHelper.disableSendMessage(item)) {
            L.w(TAG, "the chat user not exist");
            return false;
        }

        if (ChatHelper.isE2eeMessage(item)) {
            L.w(TAG, "e2ee message don't support emoji reply");
            return false;
        }

        if (ChatHelper.isTextMessage(item) && !isTxtSelectAll) {
            return false;
        }

        if (ChatMenuHelper.isOnlyDelete(item)) {
            L.w(TAG, "the message is only delete ");
            return false;
        }

        if (ChatMenuHelper.isConfHistory(item)) {
            L.w(TAG, "the message is history message and not from current chat");
            return false;
        }

        if (ChatHelper.isChatLiveChat(item.getSessionId())) {
            L.w(TAG, "enableShowEmoji: livechat don't support emoji reply");
            return false;
        }
        if (ChatMenuHelper.isSingleChatDisabled(item)) {
            L.w(TAG, "enableShowEmoji: single chat user is not exist");
            return false;
        }
        if (5 == item.getMsgType()) {
            return false;
        }

        return true;
    }

    /**
     * Returns true when the long-press menu should not be shown. If chatId differs from the
     * message's session id, only type 1 messages stay enabled and the menu list is never built.
     * Otherwise two direct rules may return true before the method falls back to whether
     * getMessageLongMenus yields nothing.
     */
    public static boolean disableShowMessageMenus(Context context, int chatType, long chatId,
                                                  HistoryMsg.MessageItem item) {
        // group meeting history message
        if (chatId != item.getSessionId()) {
            L.w(TAG, "disableShowMessageMenus: group meeting history message ");
            // 非文本类型消息不进行处理，出现长按事件不处理
            return item.getMsgType() != 1;
        }

        // chat to user, user is not exist
        if (8 == item.getMsgType()
                && ChatHelper.disableSendMessage(item)) {
            return true;
        }

        // e2ee 加密的聊天，收到的文件都会加密，不做处理
        if (ChatHelper.isE2eeChat(chatId)) {
            // Here isFrom is true when the sender id differs from the current user id, so types 2,
            // 3 and 8 from other senders in an E2EE chat are disabled.
            boolean isFrom = item.getFromToLong() != ChatManager.newInstance().getUserId();
            boolean isFileMsg = item.getMsgType() == 2
                    || item.getMsgType() == 3
                    || item.getMsgType() == 8;

            L.d(TAG, "disableShowMessageMenus isFrom: %b, isFileMsg: %b", isFrom, isFileMsg);
            if (isFrom && isFileMsg) {
                return true;
            }
        }

        // Uses the full-selection variant, so partial text selection plays no part in this
        // decision.
        ArrayList<Integer> arrayList = getMessageLongMenus(context, chatType, item);
        L.d(TAG, "disableShowMessageMenus menus size: %d", arrayList.size());
        return arrayList.isEmpty();
    }


    /**
     * Constants in an annotation type are implicitly public static final, so the lists above hold
     * these plain int codes, read as Menu.MENU_COPY and so on.
     */
    public @interface Menu {
        int
                MENU_COPY = 11,
                MENU_FORWARD = 12,
                MENU_REPLY = 13,
                MENU_EDIT = 14,
                MENU_TAGS = 15,
                MENU_DELETE = 16,
                MENU_MULTI_CHOICE = 17,
                MENU_QUESTION_FILL_IN = 18,
                MENU_QUESTION_COPY_LINK = 19,
                MENU_VOTE_FILL_IN = 20,
                MENU_SAVE = 21,
                MENU_MESSAGE_READ_STATUS = 22,
                MENU_MESSAGE_FIXED = 23,
                MENU_MESSAGE_REMINDER_LATER = 24;
    }
}
