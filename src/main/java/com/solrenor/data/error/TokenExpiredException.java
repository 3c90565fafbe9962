package com.solrenor.data.error;

/** Thrown when the signed-in user's token is no longer valid. */
public class TokenExpiredException extends RuntimeException {

    public TokenExpiredException(String message) {
        super(message);
    }
}
