/*
 * Null-safe emptiness check: a null collection counts as empty, otherwise it defers to isEmpty.
 */
package com.eltaria.utils;

import java.util.Collection;

public final class CollectionUtil {

    /**
     * 判断集合是否为空
     */
    public static boolean isCollectionEmpty(Collection<?> collection) {
        if (collection == null) {
            return true;
        }
        return collection.isEmpty();
    }

}
