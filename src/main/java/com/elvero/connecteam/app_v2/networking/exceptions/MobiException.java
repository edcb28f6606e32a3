package com.elvero.connecteam.app_v2.networking.exceptions;

/**
 * A reply the server sent to report an error of its own (JSON key "error") rather than data.
 */
public class MobiException extends RuntimeException {
    public MobiException(String message) {
        super(message);
    }
}
