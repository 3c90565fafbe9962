/*
 * Checks the start of the app under Robolectric: SplashActivity fetching and storing the
 * configuration, its version and connection dialogs, and SecondSplashActivity's delayed hand-over
 * to HomeActivity. The tests launch activities and read the intents they start through the base
 * class's helpers; a null from nextStarted means nothing was started. The Configuration in the
 * default Realm is read and changed directly, so each run of the splash can be checked against it.
 */
package com.solrenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.DialogFragment;

import com.solrenor.Models.Configuration;
import com.solrenor.ui.HomeActivity;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: the splash fetches the configuration and checks the version, then the second splash. */
public class StartTest extends AppTest {

    @Test
    public void onlineStartStoresOneConfigurationAndPassesTheExtrasOn() {
        // The default Realm is the store the splash writes to, so the test can read and change the
        // Configuration there.
        Realm realm = Realm.getDefaultInstance();
        splash(new Intent());
        // The colour is changed between the two starts so that a fresh copy from the server shows
        // up as #1B5E20 again.
        realm.beginTransaction();
        realm.where(Configuration.class).findFirst().setColor("#000000");
        realm.commitTransaction();
        Intent second = splash(new Intent().putExtra("type", "SCO"));
        // Still one Configuration after a second online start, so the splash replaces the stored
        // one rather than adding another.
        assertEquals(1, realm.where(Configuration.class).findAll().size());
        assertEquals("#1B5E20", realm.where(Configuration.class).findFirst().getColor());
        assertEquals(1000, second.getIntExtra("extraDelay", 0)); // snap_duration_seconds "1"
        assertEquals("SCO", second.getStringExtra("type"));

        Robolectric.buildActivity(SecondSplashActivity.class, second).setup();
        // The extraDelay of 1000 ms holds HomeActivity back: nothing is started at 900 ms, and it
        // starts 100 ms later.
        idle(900);
        assertNull(nextStarted());
        idle(100);
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("SCO", home.getStringExtra("type"));

        // a splash left before the answer neither stores it nor moves on
        realm.beginTransaction();
        realm.where(Configuration.class).findFirst().setColor("#000000");
        realm.commitTransaction();
        // The splash is destroyed right after create, before its answer arrives; the colour set
        // above must survive and nothing may start.
        Robolectric.buildActivity(SplashActivity.class).create().destroy();
        settle(2000);
        assertEquals("#000000", realm.where(Configuration.class).findFirst().getColor());
        assertNull(nextStarted());
    }

    @Test
    public void olderVersionAsksToUpgradeInsteadOfMovingOn() {
        Context app = RuntimeEnvironment.getApplication();
        // Reports version 0.9 to the app so the version check treats it as older.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        SplashActivity splash = launch(SplashActivity.class, null);
        AlertDialog upgrade = dialog(splash, "upgrade_app_version_dialog");
        // Upgrade opens the store page for this package and leaves the splash open.
        upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertFalse(splash.isFinishing());

        splash = launch(SplashActivity.class, null);
        // On a fresh splash, the negative button finishes it without starting anything.
        dialog(splash, "upgrade_app_version_dialog").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void offlineStartNeedsAStoredConfiguration() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network, the splash has no configuration to fall back on and asks for a
        // connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashActivity splash = launch(SplashActivity.class, null);
        dialog(splash, "connection_needed_dialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());

        // The network is back while the configuration is stored, then removed again for the
        // offline launch.
        shadowOf(manager).setActiveNetworkInfo(online);
        storeConfiguration();
        shadowOf(manager).setActiveNetworkInfo(null);
        launch(SplashActivity.class, null);
        Intent second = nextStarted();
        assertEquals(SecondSplashActivity.class.getName(), second.getComponent().getClassName());
        // The offline start passes 3000 ms on, where the online start above passed 1000.
        assertEquals(3000, second.getIntExtra("extraDelay", 0));
    }

    /** Runs the splash with these extras until it finishes; returns what it started. */
    private static Intent splash(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtras(extras);
        SplashActivity splash = launch(SplashActivity.class, intent);
        waitUntil("splash", splash::isFinishing);
        Intent next = nextStarted();
        assertEquals(SecondSplashActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static AlertDialog dialog(SplashActivity splash, String tag) {
        // The dialog fragment is found by its tag once it is added; the looper then runs so its
        // dialog exists before it is read.
        waitUntil(tag, () -> splash.getSupportFragmentManager().findFragmentByTag(tag) != null);
        idle(10);
        return (AlertDialog) ((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }
}
