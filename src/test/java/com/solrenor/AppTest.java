package com.solrenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solrenor.data.UserManager;
import com.solrenor.host.StubServer;
import com.solrenor.Models.User;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: the stand-in server runs, each test starts with the app as Golf sets it
 * up (a fresh store), and helpers wait for the network while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() {
        StubServer.start();
    }

    @After
    public void resetSingletons() throws Exception {
        setStatic(Picasso.class, "singleton", null);
        setStatic(UserManager.class, "cachedSignedInUser", null);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper, in step with the clock, until the condition holds (or fails). */
    static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            tick();
        }
        assertTrue("timed out waiting: " + what, condition.getAsBoolean());
    }

    /** Runs the main looper for a while, as waitUntil does, so late answers arrive. */
    static void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            tick();
        }
    }

    /** 100 ms of the main looper, then 100 ms of real time for the network. */
    private static void tick() {
        idle(100);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Signs in through the app's UserManager against the stand-in server. */
    static User signIn(String user, String code) {
        User[] result = new User[1];
        UserManager.signIn(user, code).subscribe(u -> result[0] = u, e -> { });
        waitUntil("sign-in", () -> result[0] != null);
        return result[0];
    }

    /** Stores the configuration the app's way: SplashActivity runs until it opens the second splash. */
    static void storeConfiguration() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        String[] next = {""};
        waitUntil("second splash", () -> {
            Intent i = nextStarted();
            if (i != null) next[0] = i.getComponent().getClassName();
            return next[0].equals(SecondSplashActivity.class.getName());
        });
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
