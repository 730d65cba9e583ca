/*
 * Describes the content of a forward or share: its source and type; the session, poll and
 * conference it relates to; share data and image viewer data; and a single message, message list,
 * favorite item or file. Instances are assembled with Builder and passed between Android
 * components as a Parcelable, whose write order and read order must stay aligned. Getters
 * substitute an empty string or list for null text and lists, while other objects come back as
 * stored, possibly null. The share-file methods read and edit the list held inside shareData.
 */
package com.cynonex.wave.ucm.ui.chat.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynonex.im.sdk.entity.FileListEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.wave.ucm.ui.chat.bean.ChatImageViewerData;
import com.cynonex.wave.ucm.ui.chat.util.shareintent.ShareData;
import com.cynonex.wave.ucm.ui.chat.util.shareintent.ShareFileInfo;

import java.util.ArrayList;
import java.util.List;

public class ForwardExtra implements Parcelable {
    int forwardedSource;
    int forwardType;
    long forwardedSessionId;
    long forwardedPollId;
    int forwardedPollType;
    int forwardedPollShare;
    String forwardedConfUUID;
    String forwardedConfTheme;
    ShareData shareData;
    ChatImageViewerData forwardedImageViewerData;
    ArrayList<HistoryMsg.MessageItem> forwardedMessageList;

    MsgFavoriteList.MsgFavoriteItem forwardedFavMessage;
    HistoryMsg.MessageItem forwardedMessage;
    FileListEntity.FileBean forwardedFileBean;

    /**
     * Fields left unset keep these defaults in the built object: source 0, forwardType 1, poll
     * type and poll share 0, ids 0, and all object fields null.
     */
    public static class Builder {
        int forwardedSource = 0;
        int forwardType = 1;
        long forwardedSessionId;
        long forwardedPollId;
        int forwardedPollType = 0;
        int forwardedPollShare = 0;
        String forwardedConfUUID;
        String forwardedConfTheme;
        ArrayList<HistoryMsg.MessageItem> forwardedMessageList;
        ShareData shareData;
        HistoryMsg.MessageItem forwardedMessage;
        MsgFavoriteList.MsgFavoriteItem forwardedFavMessage;
        FileListEntity.FileBean forwardedFileBean;
        ChatImageViewerData forwardedImageViewerData;

        public Builder forwardedSource(int forwardedSource) {
            this.forwardedSource = forwardedSource;
            return this;
        }

        public Builder forwardType(int forwardType) {
            this.forwardType = forwardType;
            return this;
        }

        public Builder forwardedSessionId(long forwardedSessionId) {
            this.forwardedSessionId = forwardedSessionId;
            return this;
        }

        public Builder forwardedMessageList(ArrayList<HistoryMsg.MessageItem> messageList) {
            this.forwardedMessageList = messageList;
            return this;
        }

        public Builder forwardedMessage(HistoryMsg.MessageItem message) {
            this.forwardedMessage = message;
            return this;
        }

        public Builder forwardedFavMessage(MsgFavoriteList.MsgFavoriteItem message) {
            this.forwardedFavMessage = message;
            return this;
        }

        public Builder forwardedFileBean (FileListEntity.FileBean fileBean) {
            this.forwardedFileBean = fileBean;
            return this;
        }
        public Builder forwardedConfUUID(String forwardedConfUUID) {
            this.forwardedConfUUID = forwardedConfUUID;
            return this;
        }

        public Builder forwardedConfTheme(String forwardedConfTheme) {
            this.forwardedConfTheme = forwardedConfTheme;
            return this;
        }

        public Builder shareData(ShareData shareData) {
            this.shareData = shareData;
            return this;
        }

        public Builder forwardedImageViewerData(ChatImageViewerData forwardedImageViewerDataMain){
            this.forwardedImageViewerData = forwardedImageViewerDataMain;
            return this;
        }

        public Builder forwardedPollType(int type) {
            this.forwardedPollType = type;
            return this;
        }

        public Builder forwardedPollShare(int forwardedPollShare) {
            this.forwardedPollShare = forwardedPollShare;
            return this;
        }

        public Builder forwardedPollId(long forwardedPollId) {
            this.forwardedPollId = forwardedPollId;
            return this;
        }

        /**
         * Each call makes a new ForwardExtra that holds the builder's references, not copies of
         * the objects.
         */
        public ForwardExtra build() {
            return new ForwardExtra(this);
        }
    }


    public ForwardExtra(Builder builder) {
        this.forwardedSource = builder.forwardedSource;
        this.forwardedSessionId = builder.forwardedSessionId;
        this.forwardType = builder.forwardType;
        this.forwardedPollId = builder.forwardedPollId;
        this.forwardedPollShare = builder.forwardedPollShare;
        this.forwardedPollType = builder.forwardedPollType;
        this.forwardedConfUUID = builder.forwardedConfUUID;
        this.forwardedConfTheme = builder.forwardedConfTheme;
        this.shareData = builder.shareData;
        this.forwardedMessage = builder.forwardedMessage;
        this.forwardedMessageList = builder.forwardedMessageList;
        this.forwardedFavMessage = builder.forwardedFavMessage;
        this.forwardedFileBean = builder.forwardedFileBean;
        this.forwardedImageViewerData = builder.forwardedImageViewerData;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: two ints, two longs, two ints,
     * two strings, two parcelables, then four serializables. Moving, adding or removing a field on
     * only one side shifts every later read onto the wrong bytes.
     */
    protected ForwardExtra(Parcel in) {
        this.forwardedSource = in.readInt();
        this.forwardType = in.readInt();
        this.forwardedSessionId = in.readLong();
        this.forwardedPollId = in.readLong();
        this.forwardedPollType = in.readInt();
        this.forwardedPollShare = in.readInt();
        this.forwardedConfUUID = in.readString();
        this.forwardedConfTheme = in.readString();
        // Each parcelable is read with its own class's loader so that the nested type can be
        // instantiated.
        this.shareData = in.readParcelable(ShareData.class.getClassLoader());
        this.forwardedImageViewerData = in.readParcelable(ChatImageViewerData.class.getClassLoader());
        this.forwardedMessage = (HistoryMsg.MessageItem) in.readSerializable();
        this.forwardedMessageList = (ArrayList<HistoryMsg.MessageItem>) in.readSerializable();
        this.forwardedFavMessage = (MsgFavoriteList.MsgFavoriteItem) in.readSerializable();
        this.forwardedFileBean = (FileListEntity.FileBean) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.forwardedSource);
        dest.writeInt(this.forwardType);
        dest.writeLong(this.forwardedSessionId);
        dest.writeLong(this.forwardedPollId);
        dest.writeInt(this.forwardedPollType);
        dest.writeInt(this.forwardedPollShare);
        dest.writeString(this.forwardedConfUUID);
        dest.writeString(this.forwardedConfTheme);
        dest.writeParcelable(this.shareData, flags);
        dest.writeParcelable(this.forwardedImageViewerData, flags);
        // The message, the message list, the favorite and the file go through Java serialization
        // rather than as parcelables, so their types must remain Serializable for the reads in the
        // parcel constructor to work.
        dest.writeSerializable(this.forwardedMessage);
        dest.writeSerializable(this.forwardedMessageList);
        dest.writeSerializable(this.forwardedFavMessage);
        dest.writeSerializable(this.forwardedFileBean);

    }

    @Override
    public int describeContents() {
        // A value of 0 means no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR. The framework calls it to rebuild instances from a
     * parcel and to allocate arrays of them.
     */
    public static final Creator<ForwardExtra> CREATOR = new Creator<ForwardExtra>() {
        @Override
        public ForwardExtra createFromParcel(Parcel source) {
            return new ForwardExtra(source);
        }

        @Override
        public ForwardExtra[] newArray(int size) {
            return new ForwardExtra[size];
        }
    };

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getForwardedSource() {
        return forwardedSource;
    }

    public int getForwardType() {
        return forwardType;
    }

    public long getForwardedSessionId() {
        return forwardedSessionId;
    }

    public long getForwardedPollId() {
        return forwardedPollId;
    }

    public int getForwardedPollType() {
        return forwardedPollType;
    }

    public int getForwardedPollShare() {
        return forwardedPollShare;
    }

    /**
     * A null conference id or theme reads back as "", while the field itself stays null.
     */
    public String getForwardedConfUUID() {
        return forwardedConfUUID == null ? "" : forwardedConfUUID;
    }

    public String getForwardedConfTheme() {
        return forwardedConfTheme == null ? "" : forwardedConfTheme;
    }

    public ShareData getShareData() {
        return shareData;
    }

    /**
     * Returns "" both when there is no shareData and when shareData has no text.
     */
    public String getShareText() {
        if (shareData == null)
            return "";

        String shareText = shareData.getShareText();
        return shareText == null ? "" : shareText;
    }

    /**
     * Copies only the files whose failed type is 0 into a new list. For example, of three files
     * with failed types 0, 2 and 0, two are returned. Editing the result does not touch shareData.
     */
    public List<ShareFileInfo> getShareFileList() {
        ArrayList<ShareFileInfo> list = new ArrayList<>();
        List<ShareFileInfo> infoList = getAllShareFileList();
        for (ShareFileInfo shareFileInfo: infoList) {
            if(shareFileInfo.getFailedType() == 0)
                list.add(shareFileInfo);
        }
        return list;
    }

    /**
     * Replaces the contents of the list from getAllShareFileList in place rather than swapping the
     * reference. The identity check matters: passing that same list back would otherwise clear it
     * before copying from it and leave it empty. A null argument just empties the list, and
     * without shareData the edit lands on a throwaway list.
     */
    public void updateShareFileList(List<ShareFileInfo> shareFileList) {
        List<ShareFileInfo> infoList = getAllShareFileList();
        if (shareFileList == infoList)
            return;

        infoList.clear();
        if (shareFileList != null)
            infoList.addAll(shareFileList);
    }

    /**
     * Without shareData this is a new empty list on each call. Otherwise it is whatever
     * getInfoList returns, unfiltered.
     */
    public List<ShareFileInfo> getAllShareFileList() {
        return shareData == null ? new ArrayList<>() : shareData.getInfoList();
    }

    /**
     * Returns a fresh empty list when the field is unset; that list is not stored.
     */
    public ArrayList<HistoryMsg.MessageItem> getForwardedMessageList() {
        return forwardedMessageList == null ? new ArrayList<>() : forwardedMessageList;
    }

    public MsgFavoriteList.MsgFavoriteItem getForwardedFavMessage() {
        return forwardedFavMessage;
    }

    public HistoryMsg.MessageItem getForwardedMessage() {
        return forwardedMessage;
    }

    public FileListEntity.FileBean getForwardedFileBean() {
        return forwardedFileBean;
    }

    public ChatImageViewerData getForwardedImageViewerData() {
        return forwardedImageViewerData;
    }

}
