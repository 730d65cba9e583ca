package com.cynonex.wave.ucm.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 来怎么用怎么走,所谓搜索的来源
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE_PARAMETER, ElementType.TYPE,
        ElementType.ANNOTATION_TYPE, ElementType.FIELD})
public @interface SearchContactMode {
    // default search result
    int NORMAL = 1;
    // 盲转
    int TRANSFER = 2;
    // VPK绑定blf
    int VPK_BLF = 3;
    // VPK绑定dial
    int VPK_DIAL = 4;
}
