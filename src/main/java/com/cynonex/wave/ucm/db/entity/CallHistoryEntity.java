/*
 * Holds one call-history record and moves it between database cursor rows, ContentValues for
 * writing, and a map used for display. Two loaders fill the same fields from two column layouts.
 * loadCursor reads every field from this app's table, while loadOriginalCursor reads a smaller set
 * under other column names and sets mIsFromOriginal. toContentValues writes back only this app's
 * column names and skips null strings and negative numbers. toMap renames fields into display keys
 * and picks an icon from the call type.
 */
package com.cynonex.wave.ucm.db.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.cynonex.wave.R;
import com.garnelio.common.BaseEntity;
import com.garnelio.common.CursorUtil;

import java.util.HashMap;
import java.util.Map;

public class CallHistoryEntity extends BaseEntity<CallHistoryEntity> {
    private static final long serialVersionUID = 1L;
    
    /**
     * Row key from the "_id" column; toMap passes it on as "_id", but toContentValues never writes
     * it.
     */
    private long mId;
    private String mDisplayName;
    private String mNumber;
    private int mNumberType;
    /**
     * Filled only by loadCursor, from the "matched_number" column.
     */
    private String mMatch_number;
    private long mDuration;
    private long mDate;
    private int mCall_type;
    /**
     * A value of 1 is what isVideo treats as video; loadOriginalCursor never sets it.
     */
    private int mMedia_type;
    private String mRecording_file;
    private int mAccount_index;
    private String mAccount_name;
    private String mAccount_domain;
    /**
     * Marks which loader filled the entity: loadCursor resets it to false and loadOriginalCursor
     * sets it to true.
     */
    private boolean mIsFromOriginal = false;
    private boolean mIsRead;
    /**
     * Starts at 0, which passes the >= 0 check, so toContentValues writes connect_type as 0 even
     * when it was never set.
     */
    private int mConnectType = 0;

    public int getConnectType() {
        return mConnectType;
    }

    public void setConnectType(int connectType) {
        this.mConnectType = connectType;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public int getNumberType() {
        return mNumberType;
    }

    public void setNumberType(int numberType) {
        mNumberType = numberType;
    }

    public String getMatch_number() {
        return mMatch_number;
    }

    public void setMatch_number(String match_number) {
        mMatch_number = match_number;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public int getCall_type() {
        return mCall_type;
    }

    /**
     * Sets the value that getCall_type returns and that toMap uses to choose the icon.
     */
    public void setCalll_type(int call_type) {
        mCall_type = call_type;
    }

    public int getMedia_type() {
        return mMedia_type;
    }

    public void setMedia_type(int media_type) {
        mMedia_type = media_type;
    }

    /**
     * Only a media type of exactly 1 counts as video, so the default 0 or any other value reads as
     * non-video.
     */
    public boolean isVideo() {
        return mMedia_type == 1;
    }

    public String getRecording_file() {
        return mRecording_file;
    }

    public void setRecording_file(String recording_file) {
        mRecording_file = recording_file;
    }

    public boolean isRead() {
        return mIsRead;
    }

    public void setRead(boolean read) {
        mIsRead = read;
    }

    public int getAccount_index() {
        return mAccount_index;
    }

    public void setAccount_index(int account_index) {
        mAccount_index = account_index;
    }

    public String getAccount_name() {
        return mAccount_name;
    }

    public void setAccount_name(String account_name) {
        mAccount_name = account_name;
    }

    public String getAccount_domain() {
        return mAccount_domain;
    }

    public void setAccount_domain(String account_domain) {
        mAccount_domain = account_domain;
    }

    public boolean isFromOriginal() {
        return mIsFromOriginal;
    }

    public void setFromOriginal(boolean fromOriginal) {
        this.mIsFromOriginal = fromOriginal;
    }

    @Override
    public CallHistoryEntity loadCursor(Cursor c) {
        // Clears the flag first, so an instance reused after loadOriginalCursor no longer reports
        // the other layout.
        mIsFromOriginal = false;
        mId = CursorUtil.parseLong(c, "_id");
        mDisplayName = CursorUtil.parseStr(c, "displayname");
        mNumber = CursorUtil.parseStr(c, "number");
        mNumberType = CursorUtil.parseInt(c, "number_type");
        mMatch_number = CursorUtil.parseStr(c, "matched_number");
        mDuration = CursorUtil.parseLong(c, "duration");
        mDate = CursorUtil.parseLong(c, "date");
        mRecording_file = CursorUtil.parseStr(c, "recording_file");
        mCall_type = CursorUtil.parseInt(c, "call_type");
        mMedia_type = CursorUtil.parseInt(c, "media_type");
        // Read as a boolean here; toContentValues writes it back as 1 or 0.
        mIsRead = CursorUtil.parseBoolean(c, "is_read");
        mAccount_index = CursorUtil.parseInt(c, "account");
        mAccount_name = CursorUtil.parseStr(c, "account_name");
        mAccount_domain = CursorUtil.parseStr(c, "account_domain");
        mConnectType = CursorUtil.parseInt(c, "connect_type");
        return this;
    }

    /**
     * Reads the other column layout ("name", "numbertype", "type"). Matched number, recording
     * file, media type and the three account fields are not touched, so they keep earlier values,
     * or zero and null on a fresh entity.
     */
    public CallHistoryEntity loadOriginalCursor(Cursor c) {
        mIsFromOriginal = true;
        mId = CursorUtil.parseLong(c, "_id");
        mDisplayName = CursorUtil.parseStr(c, "name");
        mNumber = CursorUtil.parseStr(c, "number");
        mNumberType = CursorUtil.parseInt(c, "numbertype");
        mDuration = CursorUtil.parseLong(c, "duration");
        mDate = CursorUtil.parseLong(c, "date");
        // The "type" column of this layout goes into the same call-type field that loadCursor
        // fills from "call_type".
        mCall_type = CursorUtil.parseInt(c, "type");
        mIsRead = CursorUtil.parseBoolean(c, "is_read");
        mConnectType = CursorUtil.parseInt(c, "connect_type");
        return this;
    }

    @Override
    public ContentValues toContentValues() {
        // mId is left out, so the row key is never part of the written values.
        ContentValues values = new ContentValues();
        if (null != mDisplayName)
            values.put("displayname", mDisplayName);
        if (null != mNumber)
            values.put("number", mNumber);
        // Numeric fields count as set when they are >= 0. Int and long fields start at 0, so a
        // fresh entity writes number_type, duration, date, call_type, media_type and account as 0;
        // only negative values are skipped.
        if (mNumberType >= 0)
            values.put("number_type", mNumberType);
        if (null != mMatch_number)
            values.put("matched_number", mMatch_number);
        if (mDuration >= 0)
            values.put("duration", mDuration);
        if (mDate >= 0)
            values.put("date", mDate);
        if (null != mRecording_file)
            values.put("recording_file", mRecording_file);
        if (mCall_type >= 0)
            values.put("call_type", mCall_type);
        if (mMedia_type >= 0)
            values.put("media_type", mMedia_type);
        // is_read has no skip condition, so it is always written, even when false.
        values.put("is_read", mIsRead ? 1 : 0);
        if (mAccount_index >= 0)
            values.put("account", mAccount_index);
        if (null != mAccount_name)
            values.put("account_name", mAccount_name);
        if (null != mAccount_domain)
            values.put("account_domain", mAccount_domain);
        if (mConnectType >= 0)
            values.put("connect_type", mConnectType);
        return values;
    }

    @Override
    public void loadMap(Map<String, Object> map) {

    }

    @Override
    public Map<String, Object> toMap() {
        // Keys here differ from the column names (contacts_name, calltype, account_index). The two
        // history flags are constant, so every map from this class says it came from history and
        // not from local history.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("is_from_history", true);
        map.put("is_from_local_history", false);
        map.put("contacts_name", mDisplayName);
        map.put("contacts_number", mNumber);
        map.put("account_index", mAccount_index);
        map.put("date", mDate);
        map.put("media_type", getMedia_type());
        map.put("calltype", mCall_type);
        map.put("connect_type", mConnectType);
        map.put("_id", mId);
        // Call type 3 gets miss_call, 1 gets ringing, 2 gets calling, and any other value also
        // gets calling. For example, a default call type of 0 shows the calling icon.
        if (mCall_type == 3) {
            map.put("icon", R.drawable.miss_call);
        } else if (mCall_type == 1) {
            map.put("icon", R.drawable.ringing);
        } else if (mCall_type == 2) {
            map.put("icon", R.drawable.calling);
        } else {
            map.put("icon", R.drawable.calling);
        }
        return map;
    }
}
