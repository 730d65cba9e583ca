/*
 * Records a text position as a character offset, a line and a point. `clear` resets all three to
 * zero, `isClear` tests for that zero state, and `clone` copies the point into a new `PointF` so
 * the copy shares no state with the original.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import android.graphics.PointF;

public class Cursor {
    public int offset;
    public int line;
    public PointF coord;

    public Cursor() {
        offset = 0;
        line = 0;
        coord = new PointF();
    }

    public void clear() {
        offset = 0;
        line = 0;
        coord.x = 0f;
        coord.y = 0f;
    }

    public boolean isClear() {
        boolean ret = offset == 0;
        ret &= line == 0;
        ret &= coord.x == 0f;
        ret &= coord.y == 0f;
        return ret;
    }

    @Override
    public Cursor clone() {
        final Cursor t = new Cursor();
        t.offset = offset;
        t.line = line;
        t.coord.x = coord.x;
        t.coord.y = coord.y;
        return t;
    }
}
