/*
 * Runs the app inside Robolectric as a scripted session. A deque of activity controllers stands
 * for the back stack, and its top is the screen in front. The launch loop opens each activity the
 * previous one started, until none appears within SCREEN_WAIT_MILLIS. Each step then acts on the
 * front dialog or screen, unwinds finished screens and opens or captures what follows. Only open
 * and the step loop change the deque, and every show call takes the next number from the shared
 * shot counter. StubServer.start runs before any activity is built, and settle lets background
 * replies reach the looper between checks.
 */
package com.solrenor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.solrenor.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command's runner: Robolectric is the app's host here. It starts the stand-in server,
 * launches SplashActivity as the launcher does, follows every screen the app opens, then performs
 * the user's steps given in -Dsteps; it saves a PNG of each screen under target/screens and prints
 * its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Upper bound on how long nextStartedActivity polls for the next screen; at 200 ms a poll that
     * is 50 polls, and running out ends the launch loop.
     */
    private static final long SCREEN_WAIT_MILLIS = 10000;

    /**
     * Controllers of the open screens, newest first: peek is the screen in front, and each one
     * below it has been paused and stopped but is kept so back can return to it.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Number of the next capture, written as a two-digit prefix (01, 02, ...) so the PNG files
     * sort in the order they were taken.
     */
    private int shot = 1;

    @Test
    public void start() throws Exception {
        // Called before the first activity is built, so the server is listening when any screen
        // makes its first request; a second call in the same JVM returns at once.
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The same intent the launcher sends: MAIN action, LAUNCHER category and an explicit
        // SplashActivity component.
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        // Follows screens that open without user input: each open settles 1.5 s, then up to
        // SCREEN_WAIT_MILLIS is spent waiting for another start; null means the app stopped
        // navigating on its own.
        while (intent != null) {
            open(intent);
            intent = nextStartedActivity(app);
        }
        // Then what a user does, from -Dsteps (see the README): each step, then what the screen shows.
        for (String step : System.getProperty("steps", "").split(";")) {
            // An unset property splits into one empty string, and a trailing or doubled semicolon
            // leaves empty entries; all of these are skipped.
            if (step.trim().isEmpty()) continue;
            System.out.println("== Step: " + step.trim());
            // Toast count before the step, so only a toast raised by this step or the settle after
            // it is printed below.
            int toasts = ShadowToast.shownToastCount();
            perform(step.trim());
            // Gives click handlers and the HTTP replies they trigger 1.5 s of looper and wall time
            // before the result is read.
            settle(1500);
            // As on a device: the finished screen in front is destroyed and the one beneath comes back.
            while (screens.peek().get().isFinishing() && screens.size() > 1) {
                screens.pop().pause().stop().destroy();
                screens.peek().restart().start().resume();
            }
            // Only a start whose component is in this app's own package becomes a new screen; a
            // start with no component or for another package is printed with its data, and the
            // current screen is captured again.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(next);
            } else {
                if (next != null) System.out.println("   [opens outside the app: " + next.getData() + "]");
                show(screens.peek().get());
            }
            if (ShadowToast.shownToastCount() > toasts) System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void open(Intent intent) throws Exception {
        // The intent must name its component; the class is loaded by that name, and asSubclass
        // throws ClassCastException if it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The covered screen is paused and stopped first, as on a device, but stays on the deque.
        if (!screens.isEmpty()) screens.peek().pause().stop();
        // setup drives create, start, post-create, resume and visible, so the new screen is laid
        // out before show draws it.
        screens.push(Robolectric.buildActivity(type, intent).setup());
        settle(1500);
        show(screens.peek().get());
    }

    /** tap:TEXT-OR-ID, type:ID=TEXT, pick:ID=TEXT, back or wait:MILLIS, on the dialog in front or else the screen. */
    private void perform(String step) throws InterruptedException {
        // The limit of 2 keeps any further colon in the value, so tap:12:30 targets the text
        // 12:30; back has no colon and yields a one-element array.
        String[] parts = step.split(":", 2);
        if (parts[0].equals("back")) {
            // Goes through the activity's own onBackPressed, so an override such as MainActivity's
            // sees it first; any finish it causes is unwound by the step loop.
            screens.peek().get().onBackPressed();
        } else if (parts[0].equals("wait")) {
            // settle counts in whole 100 ms rounds, so wait:250 runs rounds at 0, 100 and 200,
            // three in all.
            settle(Long.parseLong(parts[1]));
        } else if (parts[0].equals("type")) {
            // Split at the first equals sign, so the text may itself contain one; setText writes
            // the text directly, without key events.
            String[] field = parts[1].split("=", 2);
            ((TextView) find(field[0])).setText(field[1]);
        } else if (parts[0].equals("pick")) {
            String[] field = parts[1].split("=", 2);
            // The cast throws for a matched view that is not an AdapterView.
            AdapterView<?> spinner = (AdapterView<?>) find(field[0]);
            // Compares each item's String.valueOf with the wanted text and selects every match in
            // turn, so the last matching position wins; with no match the selection is unchanged.
            for (int i = 0; i < spinner.getCount(); i++) {
                if (String.valueOf(spinner.getItemAtPosition(i)).equals(field[1])) spinner.setSelection(i);
            }
        } else if (parts[0].equals("tap")) {
            View view = find(parts[1]);
            // The strip draws its titles itself instead of as child views, so the tap is delivered
            // as a touch in the title's cell rather than a click.
            if (view instanceof NavigationTabStrip) {
                touchTitle(view, parts[1]);
                return;
            }
            // Climbs from the matched view, such as a label in a row, to the nearest ancestor that
            // is clickable or has a click listener; if none has, performClick runs on the topmost
            // view reached.
            while (!view.isClickable() && !view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        } else {
            // Any other verb, a misspelt one included, stops the run with this exception.
            throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    private View find(String target) {
        // A showing dialog is searched first, so a target that both the dialog and the screen show
        // resolves to the dialog's view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), target) : null;
        if (found == null) found = find(screens.peek().get().getWindow().getDecorView(), target);
        if (found == null) throw new IllegalArgumentException("nothing on the screen shows " + target);
        return found;
    }

    private static View find(View view, String target) {
        // A hidden or fully off-screen view is skipped together with its whole subtree, so nothing
        // inside it can match.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return null;
        int id = view.getId();
        // Three ways to match: the view's resource entry name, the exact text of a TextView, or
        // one of a tab strip's titles; an id of 0 or less, View.NO_ID included, skips the name
        // lookup.
        if ((id > 0 && view.getResources().getResourceEntryName(id).equals(target))
                || (view instanceof TextView && ((TextView) view).getText().toString().equals(target))
                || (view instanceof NavigationTabStrip && Arrays.asList(titles(view)).contains(target))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order with the parent checked before its children, so when
            // several views show the same text the earliest in the tree is returned.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger on a title that a tab strip draws itself: down and up in the middle of its cell. */
    private static void touchTitle(View strip, String title) {
        String[] titles = titles(strip);
        // Centre of the title's equal-width cell: for 3 titles on a 300 px strip, title index 1
        // gives 300 * 1.5 / 3 = 150.
        float x = strip.getWidth() * (Arrays.asList(titles).indexOf(title) + 0.5f) / titles.length;
        // Down then up at the same point, both with zero times, reach the strip's own touch
        // handling as one tap; each event is recycled after dispatch.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, strip.getHeight() / 2f, 0);
            strip.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static String[] titles(View strip) {
        // The strip's titles field is read by reflection, and the cast expects it to hold a String
        // array.
        return (String[]) field(NavigationTabStrip.class, "titles", strip);
    }

    /** What a view keeps to itself: the titles a tab strip draws, the page a view pager gives a view. */
    private static Object field(Class<?> type, String name, Object of) {
        try {
            // getDeclaredField sees only fields declared on the class passed in, not inherited
            // ones, so callers pass the declaring class.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(of);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field stops the run, with the reflective cause attached.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper in step with the clock while background work (HTTP, images) answers. */
    private static void settle(long millis) throws InterruptedException {
        // Each round idles the main looper for 100 ms of scheduled time and then sleeps 100 ms of
        // real time, so work that background threads post during the sleep runs in the next round;
        // 1500 ms gives 15 rounds.
        for (long waited = 0; waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /**
     * Polls for a start with an explicit component, settling 200 ms between polls;
     * getNextStartedActivity removes what it returns, so a start without a component is dropped.
     */
    private static Intent nextStartedActivity(Application app) throws InterruptedException {
        for (long waited = 0; waited < SCREEN_WAIT_MILLIS; waited += 200) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            settle(200);
        }
        return null;
    }

    private void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        // For example, the third capture, taken on SplashActivity, is named 03-SplashActivity.
        String name = String.format("%02d-%s", shot++, activity.getClass().getSimpleName());
        File file = new File("target/screens", name + ".png");
        // Creates target/screens and any missing parents when the first capture is saved.
        file.getParentFile().mkdirs();
        // The bitmap matches the decor view's laid-out size; the class's native graphics mode lets
        // draw put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screen " + name + " (" + file.getPath() + ")");
        printTexts(root);
        // Dialog texts follow the screen's under a marker, but only while the latest dialog is
        // still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   [dialog]");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Prints what is on the screen: texts, a tab strip's titles, and the page each web view shows
     * (a web view has no size here, so its page counts: the parent, or itself in a view pager).
     */
    private static void printTexts(View view) {
        if (view instanceof WebView) {
            // The page's position is read from the pager's private layout param field and compared
            // with the current item.
            boolean onScreen = view.getParent() instanceof ViewPager
                    ? (int) field(ViewPager.LayoutParams.class, "position", view.getLayoutParams()) == ((ViewPager) view.getParent()).getCurrentItem()
                    : ((View) view.getParent()).getGlobalVisibleRect(new Rect());
            // This branch returns without walking the web view's children, so nothing inside a
            // WebView is printed.
            if (view.isShown() && onScreen) System.out.println("   [web page " + ((WebView) view).getUrl() + "]");
            return;
        }
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // Empty texts print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof NavigationTabStrip) {
            System.out.println("   [tabs: " + String.join(" | ", titles(view)) + "]");
        }
        // Children are walked in order after their parent, which gives a depth-first,
        // top-to-bottom listing.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
