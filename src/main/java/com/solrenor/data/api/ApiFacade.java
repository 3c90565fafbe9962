/*
 * Wraps the app's HTTP endpoints as static calls that take a Context for a ProgressDialog and a
 * listener for results. Each request shows the dialog, sends fd=json and usually the device
 * language, and dismisses the dialog once the response is handled. Most calls parse the JSON on
 * the response callback and call the listener only on success. Failures and parse errors are
 * logged and otherwise dropped, except in addCourse, which always reports one outcome. Club and
 * tee results go into the TeesController singleton rather than to the listener. Calls that send
 * the user token read it from UserManager's cached user, so they need a completed sign-in first.
 */
package com.solrenor.data.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.solrenor.Models.Association;
import com.solrenor.Models.Club;
import com.solrenor.Models.Config;
import com.solrenor.Models.Country;
import com.solrenor.Models.Tee;
import com.solrenor.R;
import com.solrenor.controllers.TeesController;
import com.solrenor.data.UserManager;
import com.solrenor.data.api.listeners.OnAddCourseListener;
import com.solrenor.data.api.listeners.OnGetAssociationsListener;
import com.solrenor.data.api.listeners.OnGetClubsListener;
import com.solrenor.data.api.listeners.OnGetCountriesListener;
import com.solrenor.data.api.listeners.OnGetIndexListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiFacade {

    private static final String TAG = ApiFacade.class.getSimpleName();

    /**
     * Loads the "paises" array into Country objects (codigo, nombre, asociacion) and hands the
     * list to the listener.
     */
    public static void getCountries(Context context, OnGetCountriesListener listener) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setEnableRedirects(true);
        RequestParams params = new RequestParams();
        params.put("fd", "json");
        // Sends only the language code of the default locale, such as "en" or "es".
        params.put("lg", Locale.getDefault().getLanguage());
        // The same endpoint serves clubs when do is "courses", as in getClubs.
        params.put("do", "listar");
        String url = Config.MY_COUNTRY;
        Log.d("url", url);

        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Decoded with the platform default charset.
                String stringRes = new String(bytes);
                Log.d(TAG, "onSuccess: " + stringRes);
                try {
                    JSONObject jsonRes = new JSONObject(stringRes);
                    JSONArray countriesJson = jsonRes.getJSONArray("paises");
                    List<Country> countries = new ArrayList<>();
                    for (int y = 0; y < countriesJson.length(); y++) {
                        JSONObject jsonCountry = countriesJson.getJSONObject(y);
                        Country country = new Country();
                        country.setCode(jsonCountry.getString("codigo"));
                        country.setName(jsonCountry.getString("nombre"));
                        country.setAssociation(jsonCountry.getString("asociacion"));
                        countries.add(country);
                    }
                    // The listener may be null. On a JSON error or HTTP failure it is not called,
                    // so the caller gets no signal.
                    if (listener != null) {
                        listener.onGetCountriesSuccess(countries);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both a successful parse and a caught JSONException, so the dialog
                // closes in either case.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                Log.w(TAG, "onFailure: ");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Reads the "asociaciones" array and maps its Spanish and English country names, association
     * name and CY code onto Association objects.
     */
    public static void getAssociations(Context context, OnGetAssociationsListener listener) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setEnableRedirects(true);
        RequestParams params = new RequestParams();
        params.put("fd", "json");
        params.put("lg", Locale.getDefault().getLanguage());
        String url = Config.COUNTRIES_TO_ADD_TEE;
        Log.d("url", url);

        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String stringRes = new String(bytes);
                Log.d(TAG, "onSuccess: " + stringRes);
                try {
                    JSONObject jsonRes = new JSONObject(stringRes);
                    JSONArray associationsJson = jsonRes.getJSONArray("asociaciones");
                    List<Association> associations = new ArrayList<>();
                    for (int y = 0; y < associationsJson.length(); y++) {
                        JSONObject jsonAssociation = associationsJson.getJSONObject(y);
                        Association association = new Association();
                        association.setCountryNameES(jsonAssociation.getString("nombrePaisSp"));
                        association.setCountryNameEN(jsonAssociation.getString("nombrePaisEn"));
                        association.setName(jsonAssociation.getString("nombreAsociacion"));
                        association.setCountryCode(jsonAssociation.getString("CY"));
                        associations.add(association);
                    }
                    if (listener != null) {
                        listener.onGetAssociationsSuccess(associations);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                Log.w(TAG, "onFailure: ");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Fetches the signed-in user's courses and reuses getClubsOnSuccess with a null country name,
     * so each club's country name falls back to its "pais" code.
     */
    public static void getMyCourses(Context context, final OnGetClubsListener listener) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setEnableRedirects(true);
        RequestParams params = new RequestParams();
        params.put("fd", "json");
        params.put("lg", Locale.getDefault().getLanguage());
        // Needs UserManager to hold a cached signed-in user; with none, getCachedSignedInUser()
        // returns null and this line throws before any request is sent.
        params.put("tk", UserManager.getCachedSignedInUser().getToken());
        String url = Config.MY_COURSES;
        Log.d("getMyCourses-url: ", url);

        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String stringRes = new String(bytes);
                Log.d(TAG, "onSuccess: " + stringRes);
                getClubsOnSuccess(stringRes, null, listener);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                Log.w(TAG, "onFailure: ");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Unlike the other calls, every path here ends in onAddCourseSuccess or onAddCourseFailure,
     * and the listener must not be null.
     */
    public static void addCourse(Tee tee, Context context, final OnAddCourseListener listener) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setEnableRedirects(true);

        RequestParams params;
        try {
            // If Mapper rejects the tee, the dialog closes and the failure is reported without
            // sending any request.
            params = Mapper.prepareTeeToAddCourse(tee);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            progressDialog.dismiss();
            listener.onAddCourseFailure(ex);
            return;
        }

        // The format, language and token go in the query string, while the tee fields go in the
        // POST body; for example base "X", language "en" and token "abc" give
        // "X?fd=json&lg=en&tk=abc".
        final String url = String.format("%s?fd=json&lg=%s&tk=%s",
                Config.ADD_MY_COURSES,
                Locale.getDefault().getLanguage(),
                UserManager.getCachedSignedInUser().getToken());

        // Only the base URL is logged, so the token in the query string is not written to the log.
        Log.d(TAG, "addCourse: url: " + Config.ADD_MY_COURSES);
        Log.d(TAG, "addCourse: params: " + params);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String stringRes = new String(bytes);
                Log.d(TAG, "onSuccess: " + stringRes);
                try {
                    JSONObject json = new JSONObject(stringRes);
                    JSONArray jsonTees = json.getJSONArray("tees");
                    // Only the first element of "tees" is read; an empty array throws
                    // JSONException and is reported as a failure.
                    JSONObject teeJson = jsonTees.getJSONObject(0);
                    String teeId = teeJson.getString("idCancha");

                    listener.onAddCourseSuccess(teeId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onAddCourseFailure(e);
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                Log.w(TAG, "onFailure: ");
                progressDialog.dismiss();
                // The HTTP throwable is wrapped so the listener always receives an Exception.
                listener.onAddCourseFailure(new Exception(throwable));
            }
        });
    }

    /**
     * Queries the country endpoint with do=courses for one federation code and labels every
     * resulting club with the given countryName.
     */
    public static void getClubs(String countryCode, final String countryName, Context context, final OnGetClubsListener listener) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setEnableRedirects(true);
        RequestParams params = new RequestParams();
        params.put("fd", "json");
        params.put("fed", countryCode);
        params.put("lg", Locale.getDefault().getLanguage());
        params.put("do", "courses");
        String url = Config.MY_COUNTRY;
        Log.d("url", url);

        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String stringRes = new String(bytes);
                Log.d(TAG, "onSuccess: " + stringRes);
                getClubsOnSuccess(stringRes, countryName, listener);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                Log.w(TAG, "onFailure: ");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Groups a flat "tees" array into clubs. Each tee builds a candidate Club from pais and
     * clubNombre; list contains and indexOf use Club.equals, so a tee whose club matches one
     * already listed is attached to that earlier instance. For example, three tees where the first
     * and third share a club give two clubs, the first with two tees. The list replaces
     * TeesController's clubs only when the whole array parses.
     */
    private static void getClubsOnSuccess(String stringRes, String countryName, OnGetClubsListener listener) {
        try {
            JSONObject jsonRes = new JSONObject(stringRes);
            JSONArray teesJson = jsonRes.getJSONArray("tees");
            List<Club> clubs = new ArrayList<>();
            for (int y = 0; y < teesJson.length(); y++) {
                JSONObject jsonTee = teesJson.getJSONObject(y);
                Club club = new Club();
                // With no countryName passed in, name and code both become the "pais" value.
                club.setCountryName(countryName != null ? countryName : jsonTee.getString("pais"));
                club.setCountryCode(jsonTee.getString("pais"));
                club.setName(jsonTee.getString("clubNombre"));
                if (!clubs.contains(club)) {
                    clubs.add(club);
                } else {
                    club = clubs.get(clubs.indexOf(club));
                }
                // Mapper receives the chosen club, so for a repeated club the tee is linked to the
                // listed instance and not to the discarded candidate.
                club.addTee(Mapper.jsonToTee(jsonTee, club));
            }
            // Clubs are published through the singleton before the listener is told, so listener
            // code can read them from TeesController.
            TeesController.getInstance().setClubs(clubs);
            if (listener != null) {
                listener.onGetClubsSuccess();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts only the token and returns the "index" field of the "Player" object as a string.
     */
    public static void getIndex(Context context, final OnGetIndexListener listener) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setEnableRedirects(true);
        RequestParams params = new RequestParams();
        params.put("tk", UserManager.getCachedSignedInUser().getToken());
        String url = Config.LOGIN_PID;
        Log.d("url", url);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String stringRes = new String(bytes);
                Log.d(TAG, "onSuccess: " + stringRes);
                try {
                    JSONObject jsonData = new JSONObject(stringRes);
                    JSONObject playerJson = jsonData.getJSONObject("Player");

                    String index = playerJson.getString("index");
                    // The listener is called without a null check, and on a parse error it is not
                    // called at all.
                    listener.onGetIndexSuccess(index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                Log.w(TAG, "onFailure: ");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Registers the device's Firebase messaging token with the server, but only when it differs
     * from the one stored in the "variables" preferences. There is no dialog and no listener; the
     * result shows only as the stored token.
     */
    public static void sendFireTokenIfNeeded(final Context context, final String tk) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    final SharedPreferences preferences = context.getSharedPreferences("variables", Context.MODE_PRIVATE);
                    final String firebaseToken = preferences.getString("firebaseToken", null);
                    // A null stored value means no token has been confirmed yet, so the first call
                    // always posts.
                    if (firebaseToken == null || !firebaseToken.equals(token)) {
                        final AsyncHttpClient client = new AsyncHttpClient();
                        client.setEnableRedirects(true);
                        final RequestParams params = new RequestParams();
                        params.put("antibotuser", "ANTIBOT_USER_PLACEHOLDER");
                        params.put("antibotpass", "ANTIBOT_PASS_PLACEHOLDER");
                        params.put("model", Build.MODEL);
                        params.put("manufacturer", Build.MANUFACTURER);
                        params.put("firetk", token);
                        params.put("typelogin", "myplus");
                        // The player token comes from the caller, not from UserManager's cache.
                        params.put("playertoken", tk);
                        params.put("appcode", context.getString(R.string.app_code));

                        String url = Config.FIRETOKEN_URL;
                        Log.d("url", url);

                        client.post(url, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                String resultStr = new String(bytes);
                                try {
                                    JSONObject jsonRes = new JSONObject(resultStr);
                                    // A missing or null status leaves the stored token unchanged,
                                    // so the next call posts again.
                                    if (jsonRes.isNull("status")) return;
                                    String status = jsonRes.getString("status");
                                    // The new token is saved only after an "ok" status. Any other
                                    // reply, or an HTTP failure, leaves the old value so that a
                                    // later call retries.
                                    if (status.equals("ok")) {
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putString("firebaseToken", token);
                                        editor.apply();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                Log.w(TAG, "sendFireToken- onFailure()");
                            }
                        });
                    }
                });
    }
}
