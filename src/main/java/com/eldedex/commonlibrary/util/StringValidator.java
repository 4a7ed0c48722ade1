package com.eldedex.commonlibrary.util;

public class StringValidator {

    /**
     * True for a string with at least one character that is not whitespace.
     */
    public static boolean isValid(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
