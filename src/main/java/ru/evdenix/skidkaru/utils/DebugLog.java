/*
 * Both methods accept a tag and a message and discard them, producing no output.
 */
package ru.evdenix.skidkaru.utils;

public class DebugLog {

    public static void d(String TAG, String message) {
    }

    public static void e(String TAG, String message) {
    }
}
