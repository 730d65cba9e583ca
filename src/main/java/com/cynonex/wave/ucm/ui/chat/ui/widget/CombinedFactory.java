/*
 * Abstract factory that builds Combined items for an IMSession, either one by index and sender or
 * a list from selected positions, and says whether a session supports them. Its public fields
 * combinedArray, null at first, and group are left for subclasses and callers to set.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;

import com.cynonex.im.sdk.db.entity.IMSession;

import java.util.ArrayList;
import java.util.List;

public abstract class CombinedFactory {
    public ArrayList<Combined> combinedArray = null;
    public boolean group;
    public abstract ArrayList<Combined> newCombinedArray(final Context context, IMSession session, List<Integer> selections);

    public abstract Combined newCombined(final Context context, IMSession session, long index, boolean isMySend);

    public abstract boolean isSupportCombined(IMSession record);

}
