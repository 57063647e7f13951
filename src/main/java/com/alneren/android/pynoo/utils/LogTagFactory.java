/*
 * Builds a log tag from a class's simple name, without the package.
 */
package com.alneren.android.pynoo.utils;

/**
 * Log tags: the class's simple name.
 */
public class LogTagFactory {
    public static String tagName(Class<?> cls) {
        return cls.getSimpleName();
    }
}
