/*
 * Checked exception carrying a message for SDK failures passed to listeners.
 */
package com.welvaren.net;

public class WelvarenException extends Exception {

    public WelvarenException(String message) {
        super(message);
    }
}
