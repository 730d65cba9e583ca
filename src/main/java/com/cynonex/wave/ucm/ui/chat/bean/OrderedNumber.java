/*
 * Numbers consecutive blocks styled "ordered" in rich text. It keeps one counter for top-level
 * blocks and another for blocks that are indented or quoted.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import com.cynonex.im.sdk.entity.rich.Block;

public class OrderedNumber {
    private int indent, quote;
    private int ordered, childOrdered;

    /**
     * Trace with indent/quote values: 0/0 returns 1, 0/0 returns 2, 1/0 returns 1, 1/0 returns 2,
     * then 0/0 returns 3. A null block returns the current top count without incrementing it. A
     * block whose style is not "ordered" still increments the top counter.
     */
    public int ordered(Block block) {
        if (block == null) {
            return ordered;
        }
        if ("ordered".equals(block.getStyle())) {
            int indent = block.getIndent();
            int quote = block.getBlockquote();
            if (this.indent != indent) {
                this.indent = indent;
                childOrdered = 0;
            }
            if (this.quote != quote) {
                this.quote = quote;
                childOrdered = 0;
            }
            if (this.indent > 0 || this.quote > 0) {
                return ++childOrdered;
            }
        }
        return ++ordered;
    }

    public void resetOrderedNumber(Block block) {
        if (block == null) {
            return;
        }
        int quote = block.getBlockquote();
        int indent = block.getIndent();

        // Resetting at a different indent or quote level zeroes the top counter. Resetting at the
        // same level zeroes only the child counter.
        if (this.indent != indent || this.quote != quote) {
            ordered = 0;
        } else {
            childOrdered = 0;
        }
    }
}
