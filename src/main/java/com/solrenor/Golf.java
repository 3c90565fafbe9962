/*
 * Prepares process-wide services when the application starts. onCreate initializes Realm and
 * Colorful, sets the default Realm configuration at schema version 14 with a migration, and
 * installs a global Picasso that downloads through an OkHttp client with a disk cache. The
 * migration adds each field only after a hasField check, so it can run from any older file and
 * leaves fields that are already there alone. The static instance lets getContext hand out the
 * application context anywhere once onCreate has run.
 */
package com.solrenor;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObjectSchema;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.polaric.colorful.Colorful;

public class Golf extends MultiDexApplication {

    /**
     * Assigned first thing in onCreate; getContext depends on it being set.
     */
    private static Golf instance;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Realm.init must come before building the RealmConfiguration below, and screens that call
        // getDefaultInstance rely on the default configuration set at the end of this block.
        Realm.init(this);

        // init of Colorful
        Colorful.init(this);

        // When a stored file has a lower schema version than 14, Realm runs this migration once.
        // It ignores oldVersion and newVersion and tests every field, so a file already at 12 that
        // has Player.idmg gets only the fields it lacks.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(14)
                .migration((realm, oldVersion, newVersion) -> {
                    // Player, Jugador, PlayerAr, Configuration and Diferential are looked up by
                    // class name in the dynamic schema and extended in place.
                    RealmObjectSchema player = realm.getSchema().get("Player");
                    if (!player.hasField("idmg"))
                        player.addField("idmg", long.class);
                    RealmObjectSchema jugador = realm.getSchema().get("Jugador");
                    if (!jugador.hasField("indexLow"))
                        jugador.addField("indexLow", String.class);
                    RealmObjectSchema playerAr = realm.getSchema().get("PlayerAr");
                    if (!playerAr.hasField("idmg"))
                        playerAr.addField("idmg", long.class);

                    RealmObjectSchema configuration = realm.getSchema().get("Configuration");
                    if (!configuration.hasField("crParMode"))
                        configuration.addField("crParMode", String.class);
                    // The helper methods each add only missing String fields to Configuration, and
                    // every add is independent, so their order does not matter.
                    addSponsor(configuration);
                    addRanda(configuration);
                    if (!configuration.hasField("snap_url"))
                        configuration.addField("snap_url", String.class);
                    if (!configuration.hasField("logo_url"))
                        configuration.addField("logo_url", String.class);
                    if (!configuration.hasField("isPostscore"))
                        configuration.addField("isPostscore", boolean.class);

                    RealmObjectSchema diferential = realm.getSchema().get("Diferential");
                    // idCard uses the boxed Long, which Realm makes a nullable column, while idmg
                    // uses primitive long, which Realm makes a required column.
                    if (!diferential.hasField("idCard"))
                        diferential.addField("idCard", Long.class);
                    addHomeMenues(configuration);
                    addBottomBarItems(configuration);
                })
                .build();
        Realm.setDefaultConfiguration(config);

        // Make a cached Picasso
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(new Cache(getApplicationContext().getCacheDir(), Integer.MAX_VALUE))
                .addInterceptor(chain -> {
                    Response originalResponse = chain.proceed(chain.request());
                    // Every response is returned with Cache-Control set to max-age=31536000, that
                    // is 60 * 60 * 24 * 365 seconds, replacing any value the server sent.
                    return originalResponse.newBuilder().header("Cache-Control", "max-age=" + (60 * 60 * 24 * 365)).build();
                })
                .build();
        // loggingEnabled and indicatorsEnabled are Picasso debug options; the indicators draw a
        // colored corner marker on each image showing whether it came from memory, disk or
        // network.
        Picasso picassoInstance = new Picasso.Builder(getApplicationContext())
                .downloader(new OkHttp3Downloader(client))
                .loggingEnabled(true)
                .indicatorsEnabled(true)
                .build();
        // setSingletonInstance must run before anything first obtains the Picasso singleton, which
        // is why it is done here in Application.onCreate.
        Picasso.setSingletonInstance(picassoInstance);
    }

    private void addSponsor(RealmObjectSchema configuration) {
        if (!configuration.hasField("sponsor_url"))
            configuration.addField("sponsor_url", String.class);
        if (!configuration.hasField("sponsor_tit"))
            configuration.addField("sponsor_tit", String.class);
    }

    private void addRanda(RealmObjectSchema configuration) {
        if (!configuration.hasField("randa_tit"))
            configuration.addField("randa_tit", String.class);
        if (!configuration.hasField("randa_tit_en"))
            configuration.addField("randa_tit_en", String.class);
        if (!configuration.hasField("randa_android"))
            configuration.addField("randa_android", String.class);
    }

    private void addHomeMenues(RealmObjectSchema configuration) {
        if (!configuration.hasField("home"))
            configuration.addField("home", String.class);

        if (!configuration.hasField("home_tit"))
            configuration.addField("home_tit", String.class);

        if (!configuration.hasField("home_tit_en"))
            configuration.addField("home_tit_en", String.class);

        if (!configuration.hasField("home_social"))
            configuration.addField("home_social", String.class);

        if (!configuration.hasField("home_social_sp"))
            configuration.addField("home_social_sp", String.class);

        if (!configuration.hasField("home_social_en"))
            configuration.addField("home_social_en", String.class);

        if (!configuration.hasField("home_contact"))
            configuration.addField("home_contact", String.class);

        if (!configuration.hasField("home_contact_sp"))
            configuration.addField("home_contact_sp", String.class);

        if (!configuration.hasField("home_contact_en"))
            configuration.addField("home_contact_en", String.class);

        if (!configuration.hasField("home_virtualid"))
            configuration.addField("home_virtualid", String.class);

        if (!configuration.hasField("home_virtualid_sp"))
            configuration.addField("home_virtualid_sp", String.class);

        if (!configuration.hasField("home_virtualid_en"))
            configuration.addField("home_virtualid_en", String.class);

        if (!configuration.hasField("home_invites"))
            configuration.addField("home_invites", String.class);

        if (!configuration.hasField("home_invites_sp"))
            configuration.addField("home_invites_sp", String.class);

        if (!configuration.hasField("home_invites_en"))
            configuration.addField("home_invites_en", String.class);
    }

    private void addBottomBarItems(RealmObjectSchema configuration) {
        if (!configuration.hasField("scoring_calendar"))
            configuration.addField("scoring_calendar", String.class);

        if (!configuration.hasField("scoring_calendar_tit"))
            configuration.addField("scoring_calendar_tit", String.class);

        if (!configuration.hasField("scoring_calendar_tit_en"))
            configuration.addField("scoring_calendar_tit_en", String.class);

        if (!configuration.hasField("scoring_entry"))
            configuration.addField("scoring_entry", String.class);

        if (!configuration.hasField("scoring_entry_tit"))
            configuration.addField("scoring_entry_tit", String.class);

        if (!configuration.hasField("scoring_entry_tit_en"))
            configuration.addField("scoring_entry_tit_en", String.class);

        if (!configuration.hasField("scoring_ranking"))
            configuration.addField("scoring_ranking", String.class);

        if (!configuration.hasField("scoring_ranking_tit"))
            configuration.addField("scoring_ranking_tit", String.class);

        if (!configuration.hasField("scoring_ranking_tit_en"))
            configuration.addField("scoring_ranking_tit_en", String.class);

        if (!configuration.hasField("sponsor_handicap_url"))
            configuration.addField("sponsor_handicap_url", String.class);
    }

    /**
     * Returns the application context of the running Application, so it is valid only after
     * onCreate has assigned instance.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
