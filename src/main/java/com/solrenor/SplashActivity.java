/*
 * Shows the splash screen, subscribes the device to a general messaging topic, and then loads the
 * app configuration before handing off to SecondSplashActivity. When online, it downloads a JSON
 * document and writes its "identificacion" object into one Realm Configuration record. When
 * offline, or when the request or parsing fails, it falls back to DataManager.getConfiguration and
 * shows a connection-needed dialog if that reports an error. If a save succeeds and the remote
 * "android_version" ranks above the installed version, an upgrade dialog appears instead of the
 * hand-off. The Realm opened in onCreate is shared by the HTTP callbacks and getNextKeyConfig, and
 * onDestroy closes it.
 */
package com.solrenor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.solrenor.Modals.ModalConnectionNeeded;
import com.solrenor.Modals.ModalUpgrade;
import com.solrenor.Models.Config;
import com.solrenor.Models.Configuration;
import com.solrenor.data.DataManager;
import com.solrenor.data.Version;
import com.solrenor.helper.NetUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements
    ModalUpgrade.UpgradeNotificationListener,
    ModalConnectionNeeded.ConnectionNeededNotificationListener {
  public static final String GO_TO_URL = "landingURL";
  public static final String GO_TO_TYPE = "type";

  private static final String TAG = SplashActivity.class.getSimpleName();

  /**
   * Context for the Intent built in goToSecondSplash, which runs from inside the HTTP and Rx
   * callbacks.
   */
  Activity activity;
  /**
   * Used only to build the download URL; the local variable named config inside onSuccess shadows
   * it.
   */
  Config config;
  Realm realm;

  /**
   * Delay in milliseconds passed to SecondSplashActivity as EXTRA_DELAY; a "snap_duration_seconds"
   * of "5" replaces this 3000 with 5000.
   */
  private int mDelayMillis = 3000;

  /**
   * Holds the active subscriptions so they can be cleared when the activity is destroyed
   */
  CompositeDisposable subscriptions = new CompositeDisposable();

  //Inicializar Componentes
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash);

    activity = this;
    config = new Config();
    // This instance serves every Realm read and write in this class until onDestroy closes it.
    realm = Realm.getDefaultInstance();

    String appCode = getString(R.string.app_code);
    // With an app_code of "abc", the topic would be "abc-general".
    String subscribeTopic = String.format("%s-general", appCode);

    // The subscription runs asynchronously and only success is logged, so a failed subscription
    // never delays startup.
    FirebaseMessaging.getInstance().subscribeToTopic(subscribeTopic)
        .addOnSuccessListener(v1 -> Log.d(TAG, "onSuccess topic: " + subscribeTopic));

    // Both branches end either in goToSecondSplash or in a dialog whose buttons decide what
    // happens next.
    if (NetUtils.isConnected(this)) {
      getData();
    } else {
      checkConfigurationAndGoHome();
    }
  }

  public void getData() {
    AsyncHttpClient cliente = new AsyncHttpClient();
    String url = config.getUrl(getApplicationContext());
    // 100000 ms is 100 seconds before the request counts as failed and onFailure takes the cached
    // path.
    cliente.setTimeout(100000);
    cliente.get(url, new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // The user has left the splash, and its Realm is closed.
        if (isDestroyed()) return;

        try {
          // Decodes with the platform default charset.
          String json_string = new String(responseBody);

          // A body Gson cannot parse throws JsonParseException here, before any Realm write has
          // started.
          Configuration objConfiguration = new Gson().fromJson(json_string, Configuration.class);
          JSONObject jobj = new JSONObject(json_string);

          Log.d("res", jobj.toString());
          // Throws JSONException when "identificacion" is absent, still ahead of beginTransaction,
          // so no transaction is left open on that path.
          JSONObject jsonobj = jobj.getJSONObject("identificacion");

          // Every JSON read between here and the commit goes through getStringOrNull or isNull, so
          // a missing key does not interrupt the transaction.
          realm.beginTransaction();
          // Only the first Configuration is read, so the table is used as a single-record store.
          Configuration config = realm.where(Configuration.class).findFirst();

          // First run: the record is created with the next free primary key, which is 1 on an
          // empty table.
          if (config == null) {
            config = realm.createObject(Configuration.class, getNextKeyConfig());
            config.setSnap_url(getStringOrNull(jsonobj, "snap_url"));
            config.setLogo_url(getStringOrNull(jsonobj, "logo_url"));
            config.setSponsor_url(getStringOrNull(jsonobj, "sponsor_url"));
            config.setSponsor_tit(getStringOrNull(jsonobj, "sponsor_tit"));
            config.setCodigo(getStringOrNull(jsonobj, "codigo"));
            config.setNombre(getStringOrNull(jsonobj, "nombre"));
            config.setHome(getStringOrNull(jsonobj, "home"));
            config.setHome_tit(getStringOrNull(jsonobj, "home_tit"));
            config.setHome_tit_en(getStringOrNull(jsonobj, "home_tit_en"));
            config.setScoring(getStringOrNull(jsonobj, "scoring"));
            config.setScoring_tit(getStringOrNull(jsonobj, "scoring_tit"));
            config.setScoring_tit_en(getStringOrNull(jsonobj, "scoring_tit_en"));
            config.setHay_handicap(getStringOrNull(jsonobj, "hay_handicap"));
            config.setHandicap_tit(getStringOrNull(jsonobj, "handicap_tit"));
            config.setHandicap_tit_en(getStringOrNull(jsonobj, "handicap_tit_en"));
            config.setHay_myplus(getStringOrNull(jsonobj, "hay_myplus"));
            config.setMyplus_tit(getStringOrNull(jsonobj, "myplus_tit"));
            config.setMyplus_tit_en(getStringOrNull(jsonobj, "myplus_tit_en"));
            config.setMyplus_url(getStringOrNull(jsonobj, "myplus_url"));
            config.setNoticias(getStringOrNull(jsonobj, "noticias"));
            config.setScoring_historico(getStringOrNull(jsonobj, "scoring_historico"));
            config.setRanking(getStringOrNull(jsonobj, "ranking"));
            config.setScoring(getStringOrNull(jsonobj, "scoring"));
            config.setHay_handicap(getStringOrNull(jsonobj, "hay_handicap"));
            config.setHay_booking(getStringOrNull(jsonobj, "hay_booking"));
            config.setHay_ranking(getStringOrNull(jsonobj, "hay_ranking"));
            config.setModo_handicap(getStringOrNull(jsonobj, "modo_handicap"));
            config.setReserva(getStringOrNull(jsonobj, "reserva"));
            config.setMyply(getStringOrNull(jsonobj, "myply"));
            config.setColor(getStringOrNull(jsonobj, "color"));
            config.setPlayer_url(getStringOrNull(jsonobj, "playerdata_url"));
            config.setSearch_url(getStringOrNull(jsonobj, "search_url"));
            // These two keys are written only when present, leaving the field unset otherwise.
            if (jsonobj.has("hcp_asoc_dir")) {
              config.setHcp_asoc_dir(getStringOrNull(jsonobj, "hcp_asoc_dir"));
            }
            if (jsonobj.has("cr_par_mode")) {
              config.setCrParMode(getStringOrNull(jsonobj, "cr_par_mode"));
            }
            config.setUpdate(getStringOrNull(jsonobj, "last_update"));
            config.setAndroidVersion(getStringOrNull(jsonobj, "android_version"));
            config.setSponsorHandicapUrl(getStringOrNull(jsonobj, "sponsor_handicap_url"));
            setRanda(config, jsonobj);
            String postscore = getStringOrNull(jsonobj, "postscore");
            // Any value other than exactly "N" enables posting, including a missing key; for
            // example "n" gives true and "N" gives false.
            if (postscore == null || !postscore.equals("N")) {
              config.setPostScore(true);
            } else {
              config.setPostScore(false);
            }

            setHomeMenues(config, jsonobj);
            setBottomBarItems(config, jsonobj);
          } else {

            // Update branch: logs the stored last_update before it is overwritten below, then
            // updates the same fields in place. Plain fields become null when their key is
            // missing, while the guarded ones keep their stored value.
            Log.e("daye", String.valueOf(config.getUpdate()));
            config.setSnap_url(getStringOrNull(jsonobj, "snap_url"));
            config.setLogo_url(getStringOrNull(jsonobj, "logo_url"));
            config.setSponsor_url(getStringOrNull(jsonobj, "sponsor_url"));
            config.setSponsor_tit(getStringOrNull(jsonobj, "sponsor_tit"));
            config.setCodigo(getStringOrNull(jsonobj, "codigo"));
            config.setNombre(getStringOrNull(jsonobj, "nombre"));
            config.setHome(getStringOrNull(jsonobj, "home"));
            config.setHome_tit(getStringOrNull(jsonobj, "home_tit"));
            config.setHome_tit_en(getStringOrNull(jsonobj, "home_tit_en"));
            config.setScoring(getStringOrNull(jsonobj, "scoring"));
            config.setScoring_tit(getStringOrNull(jsonobj, "scoring_tit"));
            config.setScoring_tit_en(getStringOrNull(jsonobj, "scoring_tit_en"));
            config.setHay_handicap(getStringOrNull(jsonobj, "hay_handicap"));
            config.setHandicap_tit(getStringOrNull(jsonobj, "handicap_tit"));
            config.setHandicap_tit_en(getStringOrNull(jsonobj, "handicap_tit_en"));
            config.setHay_myplus(getStringOrNull(jsonobj, "hay_myplus"));
            config.setMyplus_tit(getStringOrNull(jsonobj, "myplus_tit"));
            config.setMyplus_tit_en(getStringOrNull(jsonobj, "myplus_tit_en"));
            config.setMyplus_url(getStringOrNull(jsonobj, "myplus_url"));
            config.setNoticias(getStringOrNull(jsonobj, "noticias"));
            config.setScoring_historico(getStringOrNull(jsonobj, "scoring_historico"));
            config.setRanking(getStringOrNull(jsonobj, "ranking"));
            config.setScoring(getStringOrNull(jsonobj, "scoring"));
            config.setHay_handicap(getStringOrNull(jsonobj, "hay_handicap"));
            config.setHay_booking(getStringOrNull(jsonobj, "hay_booking"));
            config.setHay_ranking(getStringOrNull(jsonobj, "hay_ranking"));
            config.setModo_handicap(getStringOrNull(jsonobj, "modo_handicap"));
            config.setReserva(getStringOrNull(jsonobj, "reserva"));
            config.setMyply(getStringOrNull(jsonobj, "myply"));
            config.setColor(getStringOrNull(jsonobj, "color"));
            config.setPlayer_url(getStringOrNull(jsonobj, "playerdata_url"));
            config.setSearch_url(getStringOrNull(jsonobj, "search_url"));
            config.setUpdate(getStringOrNull(jsonobj, "last_update"));
            // Here an absent key keeps the value already stored in the record.
            if (jsonobj.has("hcp_asoc_dir")) {
              config.setHcp_asoc_dir(getStringOrNull(jsonobj, "hcp_asoc_dir"));
            }
            if (jsonobj.has("cr_par_mode")) {
              config.setCrParMode(getStringOrNull(jsonobj, "cr_par_mode"));
            }
            config.setAndroidVersion(getStringOrNull(jsonobj, "android_version"));
            config.setSponsorHandicapUrl(getStringOrNull(jsonobj, "sponsor_handicap_url"));
            setRanda(config, jsonobj);
            String postscore = getStringOrNull(jsonobj, "postscore");
            if (postscore == null || !postscore.equals("N")) {
              config.setPostScore(true);
            } else {
              config.setPostScore(false);
            }

            setHomeMenues(config, jsonobj);
            setBottomBarItems(config, jsonobj);

            realm.copyToRealmOrUpdate(config);
          }


          // Committing before cacheConfiguration means the saved record is already in place when
          // that call runs.
          realm.commitTransaction();

          DataManager.cacheConfiguration();

          String versionCode = getStringOrNull(jsonobj, "android_version");
          // Only a present "android_version" triggers the check; when Version ranks the installed
          // versionName below it, the upgrade dialog shows and the return skips navigation, so the
          // dialog's buttons take over.
          if (versionCode != null) {
            try {
              PackageInfo pInfo =
                  getPackageManager().getPackageInfo(getPackageName(), 0);
              String appActualVersion = pInfo.versionName;
              if (new Version(appActualVersion).compareTo(new Version(versionCode)) < 0) {
                ModalUpgrade.newInstance().show(getSupportFragmentManager(),
                    "upgrade_app_version_dialog");
                return;
              }
            } catch (PackageManager.NameNotFoundException e) {
              // Failing to read the app's own package info counts as no upgrade needed, and
              // startup continues.
              e.printStackTrace();
            }
          }
          try {
            String snapDuration = getStringOrNull(jsonobj, "snap_duration_seconds");
            if (snapDuration != null) {
              // A non-numeric value leaves mDelayMillis unchanged, because the
              // NumberFormatException below is swallowed.
              mDelayMillis = Integer.parseInt(snapDuration) * 1000;
            }
          } catch (NumberFormatException nfe) {
            // do nothing
          }

          goToSecondSplash();
        } catch (JSONException | JsonParseException e) {
          // A body that is not JSON, or has no "identificacion", is handled like a failed request.
          Log.e("e", e.getMessage(), e);
          checkConfigurationAndGoHome();
        }
      }

      // Writes the three randa fields only when the key exists and is not JSON null, so an absent
      // or null key keeps the stored value.
      private void setRanda(Configuration config, JSONObject jsonobj) {
        if (!jsonobj.isNull("randa_tit")) {
          config.setRanda_tit(getStringOrNull(jsonobj, "randa_tit"));
        }
        if (!jsonobj.isNull("randa_tit_en")) {
          config.setRanda_tit_en(getStringOrNull(jsonobj, "randa_tit_en"));
        }
        if (!jsonobj.isNull("randa_android")) {
          config.setRanda_android(getStringOrNull(jsonobj, "randa_android"));
        }
      }

      // Applies the same keep-if-null rule to twelve keys: the social, contact, virtualid and
      // invites entries, each in a base, _sp and _en form.
      private void setHomeMenues(Configuration config, JSONObject jsonobj) {
        if (!jsonobj.isNull("home_social")) {
          config.setHome_social(getStringOrNull(jsonobj, "home_social"));
        }

        if (!jsonobj.isNull("home_social_sp")) {
          config.setHome_social_sp(getStringOrNull(jsonobj, "home_social_sp"));
        }

        if (!jsonobj.isNull("home_social_en")) {
          config.setHome_social_en(getStringOrNull(jsonobj, "home_social_en"));
        }

        if (!jsonobj.isNull("home_contact")) {
          config.setHome_contact(getStringOrNull(jsonobj, "home_contact"));
        }

        if (!jsonobj.isNull("home_contact_sp")) {
          config.setHome_contact_sp(getStringOrNull(jsonobj, "home_contact_sp"));
        }

        if (!jsonobj.isNull("home_contact_en")) {
          config.setHome_contact_en(getStringOrNull(jsonobj, "home_contact_en"));
        }

        if (!jsonobj.isNull("home_virtualid")) {
          config.setHome_virtualid(getStringOrNull(jsonobj, "home_virtualid"));
        }

        if (!jsonobj.isNull("home_virtualid_sp")) {
          config.setHome_virtualid_sp(getStringOrNull(jsonobj, "home_virtualid_sp"));
        }

        if (!jsonobj.isNull("home_virtualid_en")) {
          config.setHome_virtualid_en(getStringOrNull(jsonobj, "home_virtualid_en"));
        }

        if (!jsonobj.isNull("home_invites")) {
          config.setHome_invites(getStringOrNull(jsonobj, "home_invites"));
        }

        if (!jsonobj.isNull("home_invites_sp")) {
          config.setHome_invites_sp(getStringOrNull(jsonobj, "home_invites_sp"));
        }

        if (!jsonobj.isNull("home_invites_en")) {
          config.setHome_invites_en(getStringOrNull(jsonobj, "home_invites_en"));
        }
      }

      // Nine bottom-bar keys (calendar, entry and ranking, each with a value, a title and an
      // English title), each written only when present and not null.
      private void setBottomBarItems(Configuration config, JSONObject jsonobj) {
        if (!jsonobj.isNull("scoring_calendar")) {
          config.setScoring_calendar(getStringOrNull(jsonobj, "scoring_calendar"));
        }
        if (!jsonobj.isNull("scoring_calendar_tit")) {
          config.setScoring_calendar_tit(getStringOrNull(jsonobj, "scoring_calendar_tit"));
        }
        if (!jsonobj.isNull("scoring_calendar_tit_en")) {
          config.setScoring_calendar_tit_en(getStringOrNull(jsonobj, "scoring_calendar_tit_en"));
        }

        if (!jsonobj.isNull("scoring_entry")) {
          config.setScoring_entry(getStringOrNull(jsonobj, "scoring_entry"));
        }
        if (!jsonobj.isNull("scoring_entry_tit")) {
          config.setScoring_entry_tit(getStringOrNull(jsonobj, "scoring_entry_tit"));
        }
        if (!jsonobj.isNull("scoring_entry_tit_en")) {
          config.setScoring_entry_tit_en(getStringOrNull(jsonobj, "scoring_entry_tit_en"));
        }

        if (!jsonobj.isNull("scoring_ranking")) {
          config.setScoring_ranking(getStringOrNull(jsonobj, "scoring_ranking"));
        }
        if (!jsonobj.isNull("scoring_ranking_tit")) {
          config.setScoring_ranking_tit(getStringOrNull(jsonobj, "scoring_ranking_tit"));
        }
        if (!jsonobj.isNull("scoring_ranking_tit_en")) {
          config.setScoring_ranking_tit_en(getStringOrNull(jsonobj, "scoring_ranking_tit_en"));
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
        // Logs before the isDestroyed check, so a failure arriving after the splash has closed is
        // still recorded.
        Log.e("error", e.getMessage(), e);
        if (isDestroyed()) return;
        checkConfigurationAndGoHome();
      }
    });
  }

  private void checkConfigurationAndGoHome() {
    // The disposable is kept in subscriptions so onDestroy can drop a lookup that is still
    // running; an error from the lookup shows the connection-needed dialog.
    subscriptions.add(DataManager.getConfiguration().subscribe(
        configuration -> goToSecondSplash(),
        throwable -> {
          ModalConnectionNeeded
              .newInstance()
              .show(getSupportFragmentManager(), "connection_needed_dialog");
        }
    ));
  }

  /**
   * Hands off to the second splash and removes this one, so pressing Back there does not return
   * here.
   */
  private void goToSecondSplash() {
    Intent intent = new Intent(activity, SecondSplashActivity.class);
    // All extras the splash was started with are passed on unchanged. Only EXTRA_DELAY is added
    // on top.
    if (getIntent() != null && getIntent().getExtras() != null) {
      intent.putExtras(getIntent().getExtras());
    }
    // Added after the copied extras, so this delay replaces any EXTRA_DELAY the splash itself was
    // started with.
    intent.putExtra(SecondSplashActivity.EXTRA_DELAY, mDelayMillis);
    startActivity(intent);
    finish();
  }


  /**
   * Returns null only when the key is missing; a JSON null value comes back as text, so the
   * helpers above check isNull first and skip such keys.
   */
  private String getStringOrNull(JSONObject json, String key) {
    try {
      return json.getString(key);
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * Returns the highest stored id plus one, for example 5 when the highest is 4, or 1 when the
   * table is empty.
   */
  public int getNextKeyConfig() {
    Number id = realm.where(Configuration.class).max("id");
    if (id != null) return id.intValue() + 1;
    else return 1;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // This closes the instance opened with getDefaultInstance in onCreate. A response arriving
    // after this is ignored.
    realm.close();

    // clear disposes the current subscriptions while leaving the container itself usable.
    if (!subscriptions.isDisposed()) {
      subscriptions.clear();
    }
  }

  @Override
  public void onAcceptClicked() {
    // Opens the store listing for this package through the market scheme; if no app handles that,
    // it opens the store's web page instead. The splash stays open behind it.
    final String appPackageName = getPackageName();
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW,
          Uri.parse("market://details?id=" + appPackageName));
      startActivity(intent);
    } catch (ActivityNotFoundException anfe) {
      Intent intent = new Intent(Intent.ACTION_VIEW,
          Uri.parse("https://play.google.com/store/apps/details?id="
              + appPackageName));
      startActivity(intent);
    }
  }

  @Override
  public void onCancelClicked() {
    // Declining the upgrade closes the splash without reaching SecondSplashActivity.
    finish();
  }

  @Override
  public void onConnectionErrorAcceptClicked() {
    // Without a network connection and without a usable cached configuration, accepting the dialog
    // closes the splash.
    finish();
  }
}
