/*
 * Collects the broadcast action names, the bundle keys and the change-type values for call history
 * and voice mail updates, plus actions for recording deletion and date format changes.
 */
package com.cynonex.wave.ucm.common;

/*
* 广播Key值
* */
public class Constant {
    /**
     * Every action is built from this prefix, for example CALLS_ACTION becomes the prefix followed
     * by "callhistory.update". The call and voice mail type values overlap, for example both add
     * values are "add", so receivers must tell the two apart by action and not by type.
     */
    private static final String ACTION_COMMON = "com.cynonex.im.sdk.action.";
    /*历史通话记录改变Action */
    public static final String CALLS_ACTION = ACTION_COMMON + "callhistory.update";
    /*通话记录改变的类型 */
    public static final String CALLS_TYPE_BUNDLE = "calls_type";
    /*通话记录当前Seq值 */
    public static final String CALLS_SEQ_BUNDLE = "calls_seq";
    /*通话记录的内容String*/
    public static final String CALLS_CONTENT_BUNDLE = "calls_content";
    /*type类型为添加*/
    public static final String CALLS_TYPE_ADD = "add";
    /*type类型为删除*/
    public static final String CALLS_TYPE_DELETE = "delete";
    /*type类型更新未读数*/
    public static final String CALLS_TYPE_UPDATE_UNREAD = "update_unread";
    /*type类型更新本地未读*/
    public static final String CALLS_TYPE_LOCAL_READ = "local_update_unread";


    /*语音邮件改变Action */
    public static final String VOICE_MAIL_ACTION = ACTION_COMMON + "voicemail";
    /*语音邮件改变的类型*/
    public static final String VOICE_MAIL_TYPE_BUNDLE = "voice_mail_type";
    /*语音邮件当前Seq值 */
    public static final String VOICE_MAIL_SEQ_BUNDLE = "voice_mail_seq";
    /*语音邮件的内容String*/
    public static final String VOICE_MAIL_CONTENT_BUNDLE = "voice_mail_content";
    /*type类型为添加*/
    public static final String VOICE_MAIL_TYPE_ADD = "add";
    /*type类型为删除*/
    public static final String VOICE_MAIL_TYPE_DELETE = "delete";
    /*type类型为读取*/
    public static final String VOICE_MAIL_TYPE_READ = "read";
    /*type类型更新未读数*/
    public static final String VOICE_MALI_TYPE_UPDATE_UNREAD = "update_unread";

    /*call recording file delete Action*/
    public static final String RECORDING_FILE_DELETE_ACTION = ACTION_COMMON + "recordingfiledelete";


    /*年/月/日显示类型修改通知*/
    public static final String DATE_FORMAT_CHANGED_ACTION = ACTION_COMMON + "dateformatchanged";


    public static final int MAX_SUBSCRIPT_VALUE = 99;
}
