/*
 * Tests HomeActivity under Robolectric. It covers the tabs, pages and toolbar colour built from
 * the stored configuration, and notification extras choosing the opening tab. It covers the back
 * icon walking the web history before a leave dialog, and one delayed retry dialog for repeated
 * load failures. It also covers MyPlus sign-in and sign-out with their saved preferences, the
 * post-scores button, the layout without handicap, the Randa tab and the handicap group. Most
 * tests reach Home through open(), which first runs the splash to store the configuration. start()
 * skips that step so a test can edit the stored configuration beforehand. Each test's Home
 * controller is destroyed afterwards.
 */
package com.solrenor;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.solrenor.Modals.ModalWebFail;
import com.solrenor.Models.Configuration;
import com.solrenor.Models.Player;
import com.solrenor.Models.User;
import com.solrenor.data.UserManager;
import com.solrenor.ui.HomeActivity;
import com.solrenor.ui.handicap.HandicapPagerFragment;
import com.solrenor.ui.myplus.MyPlusFragment;
import com.solrenor.ui.myplus.score.ScorePagerFragment;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Home screen: tabs from the configuration, notifications, back, failures, MyPlus sign-in, Randa. */
public class HomeTest extends AppTest {

    /**
     * Base of the page addresses the stored configuration is expected to hold; each expected page
     * address is this plus a file name.
     */
    private static final String WEB = "https://service.example/web/";

    /**
     * Set by start(), and destroyed by closeHome so it cannot react to the next test's events.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    /**
     * Bottom navigation read after setup, so tests can switch tabs directly.
     */
    private AHBottomNavigation bar;

    @After
    public void closeHome() { // a live Home would also answer the next test's bus events
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void tabsColourAndFirstPageComeFromTheConfiguration() {
        open(null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bar.getItemsCount(); i++) titles.add(bar.getItem(i).getTitle(home));
        assertEquals(Arrays.asList("Home", "Scoring", "Handicap", "My golf", "Rules"), titles);
        // Five tabs but six pages: page 5, the score pager, is reachable only from code.
        assertEquals(6, pages().getCount());
        assertTrue(pages().getItem(2) instanceof HandicapPagerFragment);
        assertTrue(pages().getItem(3) instanceof MyPlusFragment);
        assertTrue(pages().getItem(5) instanceof ScorePagerFragment); // no tab of its own
        // The toolbar background is expected to be the colour held in the configuration.
        assertEquals(Color.parseColor("#1B5E20"), ((ColorDrawable) view(R.id.toolbar).getBackground()).getColor());
        assertEquals(WEB + "home.html", shadowOf(web(0)).getLastLoadedUrl());
    }

    @Test
    public void scoringNotificationOpensItsTabOnTheLandingPage() {
        // Type SCO picks the Scoring tab, index 1, and landingURL becomes the page that tab loads.
        open(new Intent().putExtra("type", "SCO").putExtra("landingURL", WEB + "torneo.html"));
        assertEquals(1, bar.getCurrentItem());
        // The bar and the pager must agree on index 1.
        assertEquals(1, ((ViewPager) view(R.id.view_pager)).getCurrentItem());
        assertEquals(WEB + "torneo.html", shadowOf(web(1)).getLastLoadedUrl());
    }

    @Test
    public void backStepsThroughThePageThenAsksBeforeLeaving() {
        open(null);
        View back = view(R.id.toolbarBackActionIcon);
        WebView web = web(0);
        // Calling the WebViewClient's onPageFinished directly drives the back-icon update; with no
        // history the icon stays invisible.
        shadowOf(web).getWebViewClient().onPageFinished(web, WEB + "home.html");
        assertEquals(INVISIBLE, back.getVisibility());
        // Two history entries let the web view go back, so the next page finish shows the icon.
        shadowOf(web).pushEntryToHistory(WEB + "home.html");
        shadowOf(web).pushEntryToHistory(WEB + "noticia.html");
        shadowOf(web).getWebViewClient().onPageFinished(web, WEB + "noticia.html");
        assertEquals(VISIBLE, back.getVisibility());

        // The first click goes back one page in the web view instead of leaving.
        click(back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // After idling, the icon hides again and no leave dialog has been shown.
        idle(200);
        assertEquals(INVISIBLE, back.getVisibility());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("salir_dialog"));
        // With no web history left, the next click shows salir_dialog, and its positive button
        // finishes Home.
        click(back);
        dialog("salir_dialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(home.isFinishing());
    }

    @Test
    public void twoLoadFailuresShowOneRetryDialog() {
        open(null);
        WebView web = web(1);
        // Two errors for the same page, back to back.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "sin red", WEB + "scoring.html");
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "sin red", WEB + "scoring.html");
        // No dialog exists at 1100 ms, but exactly one ModalWebFail exists by 1300 ms, so the
        // dialog is delayed and both errors share it.
        idle(1100);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("web_fail_dialog"));
        idle(200);
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ModalWebFail).count());
    }

    @Test
    public void myPlusSignsInWithGoodCredentialsOnlyAndSignsOut() {
        open(null);
        // Tab 3 is MyPlus; signed out, it shows the form and hides the web view, the sign-out icon
        // and the post button.
        bar.setCurrentItem(3);
        View page = pages().getItem(3).requireView();
        View signOut = view(R.id.toolbarSignOutActionIcon);
        View post = view(R.id.b_post_scores);
        assertEquals(VISIBLE, page.findViewById(R.id.signin_form).getVisibility());
        assertEquals(GONE, page.findViewById(R.id.webView).getVisibility());
        assertEquals(GONE, signOut.getVisibility());
        assertEquals(GONE, post.getVisibility());

        // A wrong code must show the error text and leave no signed-in user stored.
        signIn(page, "wrong");
        waitUntil("refusal", () -> page.findViewById(R.id.tv_signin_error).getVisibility() == VISIBLE);
        assertNull(signedIn());
        assertFalse(UserManager.isLoggedIn());
        // The right code shows the sign-out and post-scores icons, stores the user's id and token,
        // and loads the MyPlus page.
        signIn(page, "golf1234");
        waitUntil("signed in", () -> signOut.getVisibility() == VISIBLE);
        assertEquals(VISIBLE, post.getVisibility());
        assertEquals("7001", signedIn().getPlusGolfId());
        assertFalse(signedIn().getToken().isEmpty());
        assertTrue(UserManager.isLoggedIn());
        // The credentials are expected in the "people" preferences under "user" and "code".
        SharedPreferences people = home.getSharedPreferences("people", 0);
        assertEquals("ana.garcia", people.getString("user", null));
        assertEquals("golf1234", people.getString("code", null));
        assertEquals(GONE, page.findViewById(R.id.signin_form).getVisibility());
        assertEquals(WEB + "myplus.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        SharedPreferences variables = home.getSharedPreferences("variables", 0);
        // Sign-out must empty the "variables" preferences, so the test first waits until the push
        // token has been saved there.
        waitUntil("push token sent", () -> variables.contains("firebaseToken"));
        // Sign-out takes effect at once, with no wait: the icons hide, the preferences empty, the
        // signed-in user goes and the form returns.
        click(signOut);
        assertEquals(GONE, signOut.getVisibility());
        assertEquals(GONE, post.getVisibility());
        assertTrue(variables.getAll().isEmpty());
        assertNull(signedIn());
        assertEquals(VISIBLE, page.findViewById(R.id.signin_form).getVisibility());
        assertEquals(GONE, page.findViewById(R.id.webView).getVisibility());
    }

    @Test
    public void postScoresWithTheScoreFlowOffLoadsTheWebPageOnMyPlus() {
        open(null);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // With postScore off, the post button must load a web page on the MyPlus page rather than
        // start the score flow.
        realm.where(Configuration.class).findFirst().setPostScore(false);
        realm.commitTransaction();
        bar.setCurrentItem(3);
        signIn(pages().getItem(3).requireView(), "golf1234");
        waitUntil("signed in", () -> view(R.id.b_post_scores).getVisibility() == VISIBLE);
        // Leaving the tab first shows that the button itself moves the pager to page 3.
        bar.setCurrentItem(0);

        click(view(R.id.b_post_scores));
        assertEquals(3, ((ViewPager) view(R.id.view_pager)).getCurrentItem());
        assertEquals("https://appx.teeline.example/postscore?lang=en", shadowOf(web(3)).getLastLoadedUrl());
    }

    @Test
    public void signingInWithoutHandicapReloadsMyPlusAtItsOwnTab() {
        storeConfiguration();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // With hay_handicap set to "no", the Handicap page drops out and MyPlus moves to index 2;
        // start() is used so the edit is in place before Home reads it.
        realm.where(Configuration.class).findFirst().setHay_handicap("no");
        realm.commitTransaction();
        start(null);
        assertTrue(pages().getItem(2) instanceof MyPlusFragment);
        String rules = shadowOf(web(3)).getLastLoadedUrl();
        bar.setCurrentItem(2);
        signIn(pages().getItem(2).requireView(), "golf1234");
        waitUntil("signed in", () -> view(R.id.b_post_scores).getVisibility() == VISIBLE);
        // Signing in must reload only the MyPlus page at index 2, leaving page 3 on its earlier
        // address.
        assertEquals(rules, shadowOf(web(3)).getLastLoadedUrl());
        assertEquals(WEB + "myplus.html", shadowOf(web(2)).getLastLoadedUrl());
    }

    @Test
    public void randaTabOffersTheConfiguredDownloadPage() {
        open(null);
        // Picking tab 4 does not keep it selected: the bar returns to 0 and a conditions alert
        // opens.
        bar.setCurrentItem(4);
        assertEquals(0, bar.getCurrentItem());
        AlertDialog conditions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.randa_conditions), shadowOf(conditions).getMessage().toString());
        // Accepting the conditions starts an ACTION_VIEW intent for the configured download page.
        conditions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(WEB + "descarga.html", download.getDataString());
    }

    @Test
    public void handicapTabShowsTheGroupOnceSignedIn() {
        open(null);
        // Signed out, the Handicap tab shows my_group_error instead of the group.
        bar.setCurrentItem(2);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.my_group_error), shadowOf(refused).getMessage().toString());
        refused.dismiss();
        bar.setCurrentItem(3);
        signIn(pages().getItem(3).requireView(), "golf1234");
        // Signing in is expected to store a group of two players from the server.
        waitUntil("group stored", () -> Realm.getDefaultInstance().where(Player.class).findAll().size() == 2);
        bar.setCurrentItem(2);
        // The idle lets the favourites list fill before its item count is read.
        idle(10);
        RecyclerView favourites = view(R.id.favoritos_lista);
        assertEquals(2, favourites.getAdapter().getItemCount());
    }

    /** Home as SecondSplashActivity opens it, after the splash stored the configuration. */
    private void open(Intent extras) {
        // storeConfiguration runs the splash so the configuration is in the store before Home
        // reads it.
        storeConfiguration();
        start(extras);
    }

    /** Home with the stored configuration as it stands. */
    private void start(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        // Only the extras are copied, so tests pass a bare Intent that carries just the
        // notification extras.
        if (extras != null) intent.putExtras(extras);
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        home = controller.get();
        bar = view(R.id.bottom_navigation);
        // A short idle lets work posted during setup run before the test reads any views.
        idle(10);
    }

    private void signIn(View page, String code) {
        ((TextView) page.findViewById(R.id.et_user)).setText("ana.garcia");
        ((TextView) page.findViewById(R.id.et_code)).setText(code);
        click(page.findViewById(R.id.b_signin));
    }

    private static User signedIn() {
        return Realm.getDefaultInstance().where(User.class).equalTo("signedIn", true).findFirst();
    }

    private FragmentPagerAdapter pages() {
        return (FragmentPagerAdapter) ((ViewPager) view(R.id.view_pager)).getAdapter();
    }

    private WebView web(int page) {
        // Finds the WebView inside the view of the fragment that getItem returns for that page.
        return pages().getItem(page).requireView().findViewById(R.id.webView);
    }

    private <T extends View> T view(int id) {
        return home.findViewById(id);
    }

    private AlertDialog dialog(String tag) {
        // The idle lets the DialogFragment's transaction commit so the tag lookup can find it.
        idle(10);
        return (AlertDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** A click, then the looper runs (ButterKnife takes the next click only after that). */
    private static void click(View view) {
        // performClick returns true only when a click listener ran, so a view with no bound
        // listener fails here.
        assertTrue(view.performClick());
        idle(50);
    }
}
