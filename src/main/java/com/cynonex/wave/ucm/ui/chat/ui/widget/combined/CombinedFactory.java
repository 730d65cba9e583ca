/*
 * Holds the state for one combined avatar. Subclasses decide whether a session can be combined and
 * build its Combined cells. The public fields carry the icon id and type, the session icon data
 * and a readiness flag; CombinedHelper hashes these into cache and update keys, and CombinedView
 * checks the flag before drawing. The getters turn a null cache key or cell list into an empty
 * string or empty list, so code that reads through them never has to test for null.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.combined;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.ui.chat.ui.widget.Combined;

import java.util.ArrayList;
import java.util.List;

public abstract class CombinedFactory
{
    public static final String TAG = "CombinedFactory";

    /**
     * Lint-only rule: an int annotated with CombinedAvatar should be ACCOUNT (0) or SESSION (1),
     * and nothing checks it at run time.
     */
    @IntDef({CombinedAvatar.ACCOUNT, CombinedAvatar.SESSION})
    public @interface CombinedAvatar
    {
        int ACCOUNT = 0;
        int SESSION = 1;
    }

    public boolean group;
    /**
     * CombinedView draws only while this is true and otherwise clears its bitmap; the
     * disabled-account cache key is also used only when it is true.
     */
    public boolean isDataReady;
    public long combinedIconId;
    public int combinedIconType;
    public int sessionIcon;
    public long sessionIconTimestamp;
    public String sessionIconUrl;
    @Nullable
    private String cacheKey = "";
    @Nullable
    public ArrayList<Combined> combinedArray;

    public abstract boolean isSupportCombined(IMSession session);

    public abstract Combined newCombined(Context context, IMSession session, long userId, boolean isFirst);

    /**
     * Create a combined array for the session.
     *
     * @param context     context for getting value.
     * @param session     the session.
     * @param combinedIds the ids used for creating the combined array.
     */
    public abstract ArrayList<Combined> newCombinedArray(Context context, IMSession session, List<Integer> combinedIds);

    @NonNull
    public String getCacheKey()
    {
        return cacheKey == null ? "" : cacheKey;
    }

    public void setCacheKey(@Nullable String cacheKey)
    {
        this.cacheKey = cacheKey;
    }

    public boolean isGroup()
    {
        return group;
    }

    public void setGroup(boolean group)
    {
        this.group = group;
    }

    /**
     * When the field is null, every call returns a fresh empty list, so items added to it are not
     * kept on the factory.
     */
    @NonNull
    public ArrayList<Combined> getCombinedArray()
    {
        return combinedArray == null ? new ArrayList<>() : combinedArray;
    }

    public void setCombinedArray(@Nullable ArrayList<Combined> combinedArray)
    {
        this.combinedArray = combinedArray;
    }

    @Override
    public String toString()
    {
        return "CombinedFactory{group=" + group + ", isDataReady=" + isDataReady + ", combinedIconId=" + combinedIconId
                + ", combinedIconType=" + combinedIconType + ", sessionIcon=" + sessionIcon + ", sessionIconTimestamp="
                + sessionIconTimestamp + ", sessionIconUrl='" + sessionIconUrl + "', cacheKey='" + cacheKey
                + "', combinedArray=" + combinedArray + "}";
    }
}
