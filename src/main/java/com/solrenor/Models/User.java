/*
 * Realm row for the signed-in MyPlus user, keyed by plusGolfId. It holds the session token that
 * requests such as DataManager's mygroup call send.
 */
package com.solrenor.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A MyPlus user as the sign-in answers it, kept locally with its session state.
 */
public class User extends RealmObject {

    /**
     * Primary key with no setter, so it is only given when the row is first created.
     */
    @PrimaryKey
    private String plusGolfId;
    /**
     * Sent as the tk parameter of the mygroup request; changeMyGroup sends nothing without a
     * cached signed-in user.
     */
    private String token;
    private String tokenExpiration;
    private String name;
    private String lastname;
    private String picture;
    private String password;
    private boolean signedIn;

    public String getPlusGolfId() {
        return plusGolfId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenExpiration() {
        return tokenExpiration;
    }

    public void setTokenExpiration(String tokenExpiration) {
        this.tokenExpiration = tokenExpiration;
    }

    public String getName() {
        return name;
    }

    public String getLastname() {
        return lastname;
    }

    public String getPicture() {
        return picture;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }
}
