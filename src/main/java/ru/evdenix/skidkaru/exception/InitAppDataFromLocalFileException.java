/*
 * An IOException subtype with no added state; its three constructors pass an optional message and
 * cause straight to IOException.
 */
package ru.evdenix.skidkaru.exception;

import java.io.IOException;

public class InitAppDataFromLocalFileException extends IOException {

    public InitAppDataFromLocalFileException() {
        super();
    }

    public InitAppDataFromLocalFileException(String s) {
        super(s);
    }

    public InitAppDataFromLocalFileException(String s, Throwable throwable) {
        super(s, throwable);
    }

}
