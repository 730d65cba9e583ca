/*
 * Annotation type holding four int constants, 1 to 4, that choose which contact set is searched
 * and in what order.
 */
package com.cynonex.wave.ucm.contact.component;

public @interface FindInnerOuterStrategy {

    /**
     * 优先查询外部联系人，再查询内部联系人
     */
    int OUTER_FIRST = 1;

    /**
     * 优先查询内部联系人，再查询外部联系人
     */
    int INNER_FIRST = 2;

    /**
     * 只查询内部联系人
     */
    int INNER_ONLY = 3;

    /**
     * 只查询外部联系人
     */
    int OUTER_ONLY = 4;

}
