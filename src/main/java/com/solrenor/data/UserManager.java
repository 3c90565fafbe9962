/*
 * Manages the signed-in user by combining a remote sign-in call, a Realm record flagged signedIn,
 * and a static in-memory copy. signIn posts credentials, parses the response with Gson, then
 * passes the user through saveUser and validateToken before caching it. getSignedInUser serves the
 * cache first and otherwise loads the flagged Realm record and validates its token. validateToken
 * and signOut both clear the signedIn flag, so a later Realm lookup no longer finds that user.
 * isLoggedIn looks only at the cache.
 */
package com.solrenor.data;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.solrenor.Models.Config;
import com.solrenor.Models.User;
import com.solrenor.data.error.NoSignedInUserException;
import com.solrenor.data.error.TokenExpiredException;
import com.solrenor.data.remote.SigninResponse;
import com.solrenor.ui.HomeActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.Realm;

import org.joda.time.DateTime;

public class UserManager {

    /**
     * Set after a successful signIn or getSignedInUser, and by setSignedInUser; signOut sets it
     * back to null.
     */
    private static User cachedSignedInUser;

    /**
     * Authenticates the user
     * @return The authenticated user
     */
    public static Single<User> signIn(String username, String password) {

        // The credentials travel as a Pair so the HTTP step can read them inside flatMap; the HTTP
        // client's callbacks complete the inner Single.
        return Single.just(new Pair<>(username, password))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(credentials -> Single.<User>create(emitter -> {
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("user", credentials.first);
                    params.put("code", credentials.second);
                    params.put("fd", "json");
                    String url = new Config().getSignInUrl();
                    Log.e("url", url);
                    client.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            // Decoded with the platform default charset.
                            String stringResponse = new String(bytes);
                            // Results are dropped once the subscriber has disposed, so a late HTTP
                            // reply is never emitted.
                            if(!emitter.isDisposed()) {
                                try {
                                    // A body for which Gson returns null, or a response without a
                                    // user, raises NullPointerException, which is sent downstream
                                    // as an error.
                                    emitter.onSuccess(new Gson().fromJson(stringResponse, SigninResponse.class).getUser());
                                } catch (JsonParseException | NullPointerException e) {
                                    emitter.onError(e);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            if(!emitter.isDisposed())
                                emitter.onError(throwable);
                        }
                    });
                }))
                .flatMap(userResponse -> saveUser(userResponse, password))
                .flatMap(user -> validateToken(user))
                .doOnSuccess(user -> cachedSignedInUser = user);
    }

    /**
     * Runs its Realm transaction as soon as it is called, not on subscription, and returns a
     * Single that already holds the managed user. Users are matched on plusGolfId: a new one is
     * copied into Realm, while an existing record keeps its other fields and only gets the flag,
     * password, token and expiration refreshed.
     */
    private static Single<User> saveUser(User userResponse, String password) {
        // Save the user
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        User user = realm.where(User.class)
                .equalTo("plusGolfId", userResponse.getPlusGolfId())
                .findFirst();

        if(user == null) {
            userResponse.setSignedIn(true);
            userResponse.setPassword(password);
            user = realm.copyToRealm(userResponse);
        } else {
            user.setSignedIn(true);
            user.setPassword(password);
            user.setToken(userResponse.getToken());
            user.setTokenExpiration(userResponse.getTokenExpiration());
            user = realm.copyToRealmOrUpdate(user);
        }
        realm.commitTransaction();

        return Single.just(user);
    }

    public static void setSignedInUser(User user) {
        // The returned Single is ignored, but the save has already happened because saveUser works
        // eagerly.
        saveUser(user, "");
        cachedSignedInUser = user;
    }

    public static Single<User> getSignedInUser() {
        // A cached user is returned without validateToken running again.
        if(cachedSignedInUser != null)
            return Single.just(cachedSignedInUser);

        return Single.fromCallable(() -> {
                    Realm realm = Realm.getDefaultInstance();

                    User user = realm.where(User.class)
                            .equalTo("signedIn", true)
                            .findFirst();

                    // The error reaches subscribers, and signOut passes it on when no one is
                    // signed in.
                    if(user == null) throw new NoSignedInUserException();
                    return user;
                })
                .flatMap(user -> validateToken(user))
                .doOnSuccess(user -> cachedSignedInUser = user);
    }
    private static Single<User> validateToken(User user) {
        return Single.just(user)
                .flatMap(u -> {
                    // Parsed as token == null || (expiration != null && expired). With no token
                    // the user always counts as expired; with a token but a null expiration it
                    // counts as valid; with a token and an ISO date before now it is expired.
                    if(user.getToken() == null || user.getTokenExpiration() != null
                            && DateTime.parse(user.getTokenExpiration()).isBeforeNow()) {
                        // Token expired, remove signedIn flag.
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        user.setSignedIn(false);
                        realm.commitTransaction();
                        // Thrown inside flatMap, so it arrives as an error and the user is never
                        // cached.
                        throw new TokenExpiredException("Signed in user token expired");
                    }
                    return Single.just(user);
                });
    }

    public static Single<User> signOut(HomeActivity context) {
        // Cookies are cleared when signOut is called, even before the returned Single is
        // subscribed or if it later fails.
        clearCookies(context);
        return getSignedInUser()
                .flatMap(user -> {
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    user.setSignedIn(false);
                    realm.commitTransaction();

                    return Single.just(user);
                })
                .doOnSuccess(user -> cachedSignedInUser = null);
    }

    public static void clearCookies(Context context) {
        // API 22 and later clear cookies through CookieManager alone; older releases need a
        // CookieSyncManager sync so the removal is written out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }
    }

    public static User getCachedSignedInUser() {
        return cachedSignedInUser;
    }

    public static boolean isLoggedIn() {
        return getCachedSignedInUser() != null;
    }
}
