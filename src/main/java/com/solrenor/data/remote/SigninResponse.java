package com.solrenor.data.remote;

import com.solrenor.Models.User;

/** The sign-in answer as the server sends it: status, message and the signed-in user. */
public class SigninResponse {
    private String status;
    private String message;
    private User user;

    public User getUser() {
        return user;
    }
}
