/*
 * A checked IOException subtype that adds no fields; each constructor only forwards an optional
 * message and cause to its parent.
 */
package ru.evdenix.skidkaru.exception;

import java.io.IOException;

public class InitUserDataFromLocalFileException extends IOException {

    public InitUserDataFromLocalFileException() {
        super();
    }

    public InitUserDataFromLocalFileException(String s) {
        super(s);
    }

    public InitUserDataFromLocalFileException(String s, Throwable throwable) {
        super(s, throwable);
    }

}
