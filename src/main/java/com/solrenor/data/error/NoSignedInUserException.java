package com.solrenor.data.error;

/** Thrown when no user is signed in on this device. */
public class NoSignedInUserException extends RuntimeException {

    public NoSignedInUserException() {
        super("No signed in user");
    }
}
