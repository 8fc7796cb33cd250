package com.pb.spectrum.platform.server.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns an Iterable into a List.
 */
public final class IterableUtil {

    private IterableUtil() {
    }

    /**
     * Copies the elements into a new list; null gives an empty list.
     */
    public static <T> List<T> asList(Iterable<T> iterable) {
        List<T> list = new ArrayList<>();
        if (iterable != null) {
            iterable.forEach(list::add);
        }
        return list;
    }
}
