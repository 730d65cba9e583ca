/*
 * Mutable text cursor made of a character offset, a line index and a point coordinate; clear
 * resets all of them to zero, isClear tests for that state and clone makes an independent copy.
 */
package com.cynonex.chat.bean;

import android.graphics.PointF;

/**
 * the bean for text cursor
 */
public class Cursor {
    public int offset = 0;
    public int line = 0;
    public PointF coord = new PointF();

    public void clear(){
        offset = 0;
        line = 0;
        coord.x = 0;
        coord.y = 0;
    }

    public boolean isClear(){
        return offset == 0
                && line == 0
                && coord.x == 0
                && coord.y == 0;
    }

    @Override
    public Cursor clone() {
        Cursor cursor = new Cursor();
        cursor.offset = this.offset;
        cursor.line = this.line;
        // Coordinates are copied into the clone's own PointF, so changing one cursor's coord does
        // not move the other.
        cursor.coord.x = this.coord.x;
        cursor.coord.y = this.coord.y;
        return cursor;
    }
}
