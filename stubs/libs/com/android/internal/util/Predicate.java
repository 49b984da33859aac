package com.android.internal.util;

/**
 * Stand-in for the framework interface that Fresco 0.9.0's memory cache uses and that Android's
 * later framework (the SDK 35 that Robolectric runs) no longer has.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
