package com.elvero.connecteam.app_v2.networking.exceptions;

/**
 * The server refuses this app version (JSON "updateRequired": true).
 */
public class UpdateRequiredException extends MobiException {
    public UpdateRequiredException(String message) {
        super(message);
    }
}
