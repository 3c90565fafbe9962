/*
 * Drives the score flow of HomeActivity under Robolectric, from the post-scores button to a sent
 * card. Each test signs in, stores a configuration and opens Home through openScore. It then moves
 * through the score pager's pages by clicking views and by tapping buttons found by their text,
 * and it checks which page is shown by comparing the pager's current item with ScoreBus's page
 * constants. The fields controller, home and score are set by openScore and read by every helper.
 * ScoreBus events are cleared before each test, and the activity is torn down after it.
 */
package com.solrenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.solrenor.ui.myplus.score.ScoreBus.*;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solrenor.Models.Club;
import com.solrenor.Models.Tee;
import com.solrenor.Models.User;
import com.solrenor.controllers.TeesController;
import com.solrenor.data.UserManager;
import com.solrenor.ui.HomeActivity;
import com.solrenor.ui.myplus.MyPlusFragment;
import com.solrenor.ui.myplus.score.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The score flow: from Home's post-scores button to a sent card, and the rules it rests on. */
public class ScoreTest extends AppTest {

    /**
     * Set by openScore; it stays null in a test that fails before Home is built, which is why
     * closeHome checks it.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    /**
     * The pager fragment shown on Home after the post-scores click; current() and page() read its
     * view and child fragments.
     */
    private ScorePagerFragment score;

    /**
     * Runs before each test, so that events published through ScoreBus's static methods in an
     * earlier test cannot reach this one.
     */
    @Before
    public void clearHistory() {
        ScoreBus.clearEvents();
    }

    @After
    public void closeHome() {
        // Walks the activity through pause, stop and destroy in lifecycle order before the next
        // test builds a new Home.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void postScoresFromMyCoursesSendsTheCard() throws Exception {
        openScore();
        click(ScoreFragment.class, R.id.b_my_courses);
        tap(ChoiceMyCourseFragment.class, "Azules");
        // Choosing a course reaches LETS_START only after waiting, so the page change is polled
        // rather than asserted at once.
        waitUntil("lets start", () -> current() == LETS_START);
        assertEquals("T6", TeesController.getInstance().getCurrentTee().getId());
        View start = page(LetsStartFragment.class).requireView();
        assertEquals("Azules", text(start, R.id.tv_tee));
        assertEquals(s(R.string.score_tee_data, "131", "72.8", "72"), text(start, R.id.tv_tee_data));
        // The index line fills in later than the tee data, so it gets its own wait.
        waitUntil("index", () -> text(start, R.id.tv_index).equals(s(R.string.score_index, "20.3")));

        click(LetsStartFragment.class, R.id.b_start);
        assertEquals(CARD, current());
        View card = page(CardFragment.class).requireView();
        assertEquals(s(R.string.score_club_tee, "Club Pampa Golf", "Azules"), text(card, R.id.tv_tee));
        RecyclerView holes = card.findViewById(R.id.hole_list);
        assertEquals(18, holes.getAdapter().getItemCount());
        List<Integer> pars = Arrays.asList(5, 4, 4, 3, 4, 5, 4, 3, 4, 4, 3, 4, 4, 5, 3, 4, 5, 4);
        // row() scrolls each position into view before reading it, so all 18 rows can be read even
        // if few fit on the screen; pars.get(i) is hole i + 1.
        for (int i = 17; i >= 0; i--) assertEquals("" + pars.get(i), text(row(holes, i), R.id.parTV));
        assertEquals(s(R.string.score_totals, 0, 0), text(card, R.id.tv_totals));
        // A plus on a hole not yet played starts at its par, so hole 1, with par 5, moves the
        // first total from 0 to 5.
        row(holes, 0).findViewById(R.id.b_more).performClick();
        assertEquals(s(R.string.score_totals, 5, 0), text(card, R.id.tv_totals));

        // The upload folder is found from the stub.dir system property, or target/stub-server when
        // that property is unset; the names present before the send let the loop below pick out
        // only new files.
        File uploads = new File(System.getProperty("stub.dir", "target/stub-server"), "uploads");
        List<String> before = Arrays.asList(uploads.list());
        click(CardFragment.class, R.id.b_send);
        waitUntil("sent", () -> text(card, R.id.tv_send_result).equals(s(R.string.score_card_sent)));
        boolean stored = false;
        for (File f : uploads.listFiles()) {
            // The card counts as stored if any file that appeared after the send holds the tee id
            // T6 as a JSON "tee" field.
            stored |= !before.contains(f.getName())
                    && new String(Files.readAllBytes(f.toPath())).contains("\"tee\":\"T6\"");
        }
        assertTrue("card stored by the server", stored);
    }

    @Test
    public void strokeButtonsStepFromParAndStopAtTheLimits() {
        View card = openCard();
        RecyclerView holes = card.findViewById(R.id.hole_list);
        View first = row(holes, 0);
        View second = row(holes, 1);
        // A row that has not been touched shows "-" rather than a number.
        assertEquals("-", text(first, R.id.tv_strokes));
        for (String expected : new String[] {"4", "3", "2", "1", "0", "4"}) { // "-" and 0 start at par
            first.findViewById(R.id.b_less).performClick();
            assertEquals(expected, text(first, R.id.tv_strokes));
        }
        // The second hole is also par 4, so its first plus gives 4.
        second.findViewById(R.id.b_more).performClick();
        assertEquals("4", text(second, R.id.tv_strokes));
        // 4 plus 32 more presses would be 36, but the count stops at 35, the upper limit.
        for (int i = 0; i < 32; i++) second.findViewById(R.id.b_more).performClick();
        assertEquals("35", text(second, R.id.tv_strokes));

        // a hole not played counts nothing, and plus on it starts at par
        first.findViewById(R.id.tv_strokes).performClick();
        // The dialog opened by tapping the stroke count has the not-played choice at item 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(s(R.string.np), text(first, R.id.tv_strokes));
        // Hole 1 is not played and adds nothing, so only hole 2's 35 strokes remain in the total.
        assertEquals(s(R.string.score_totals, 35, 0), text(card, R.id.tv_totals));
        first.findViewById(R.id.b_more).performClick();
        // The plus puts hole 1 at its par of 4, and 35 + 4 gives 39.
        assertEquals(s(R.string.score_totals, 39, 0), text(card, R.id.tv_totals));
    }

    @Test
    public void aCardRowBoundToAnotherHoleSavesOnlyThatHole() {
        RecyclerView holes = openCard().findViewById(R.id.hole_list);
        View row = row(holes, 0);
        ((CheckBox) row.findViewById(R.id.firCheckBox)).setChecked(true);
        type(row, R.id.driveEditText, "250");
        // Binding the same holder to position 1 copies what happens when a row is recycled; its
        // drive field must come back empty for hole 2.
        holes.getAdapter().bindViewHolder(holes.findViewHolderForAdapterPosition(0), 1); // as a recycled row
        assertEquals("", text(row, R.id.driveEditText));
        type(row, R.id.driveEditText, "180");
        // Saved keys hold the hole number counted from 1: _1_ is position 0 and _2_ is position 1.
        // A checked box is stored as 1.
        SharedPreferences saved = home.getSharedPreferences("wtot_vals", 0);
        assertEquals(1, saved.getInt("_1_fir", 0));
        assertEquals(250, saved.getInt("_1_drive", 0));
        // The 180 typed after rebinding goes to hole 2 only, and hole 1 keeps its 250.
        assertEquals(180, saved.getInt("_2_drive", 0));
    }

    @Test
    public void notReadyTeeMustBeCompletedBeforeItIsAdded() {
        openScore();
        click(ScoreFragment.class, R.id.b_country);
        tap(ChoiceCountryFragment.class, "Argentina");
        tap(ChoiceClubFragment.class, "Golf del Lago");
        tap(ChoiceTeeFragment.class, "Blancas");
        // This tee is not ready, so choosing it opens the create-tee form instead of LETS_START.
        assertEquals(CREATE_TEE, current());
        View form = page(CreateTeeFragment.class).requireView();
        assertEquals(s(R.string.score_club_tee, "Golf del Lago", "Blancas"), text(form, R.id.tv_tee));
        // The association spinner is filled after a wait, and the form is filled in only after
        // that.
        waitUntil("associations", () -> ((Spinner) form.findViewById(R.id.sp_association)).getCount() > 0);
        type(form, R.id.et_slope, "130");
        type(form, R.id.et_rating, "71.5");
        // Only three pars are given, so adding fails with a dialog and the form stays open.
        type(form, R.id.et_pars, "4,4,3");
        click(form.findViewById(R.id.b_add_tee));
        assertEquals(s(R.string.add_course_failure),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(CREATE_TEE, current());

        type(form, R.id.et_pars, "4,4,3,5,4,4,3,4,5,4,3,4,5,4,4,3,5,4");
        // a session the server no longer knows: it refuses, and the user is told
        User user = UserManager.getCachedSignedInUser();
        String token = user.getToken();
        user.setToken("unknown");
        // The latest dialog is kept so that the wait below accepts only a new refusal, not the
        // earlier one.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        click(form.findViewById(R.id.b_add_tee));
        waitUntil("refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != shown && s(R.string.add_course_failure)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(CREATE_TEE, current());

        // With the real token put back, the same form is sent again and this time succeeds.
        user.setToken(token);
        click(form.findViewById(R.id.b_add_tee));
        waitUntil("lets start", () -> current() == LETS_START);
        Tee added = TeesController.getInstance().getCurrentTee();
        assertTrue(added.isReady());
        assertEquals("T8", added.getId());
        View start = page(LetsStartFragment.class).requireView();
        // The par total is the sum of the eighteen typed pars: 4+4+3+5+4+4+3+4+5+4+3+4+5+4+4+3+5+4
        // = 72.
        assertEquals(s(R.string.score_tee_data, "130", "71.5", "72"), text(start, R.id.tv_tee_data));
    }

    @Test
    public void backStepsThroughThePagesAndLeavesFromTheFirstOneAndTheCard() {
        openScore();
        // Back on the first page leaves the score pager for MyPlus.
        back();
        assertTrue("first page leaves for MyPlus", onMyPlus());

        click(home.findViewById(R.id.b_post_scores));
        click(ScoreFragment.class, R.id.b_country);
        tap(ChoiceCountryFragment.class, "Argentina");
        tap(ChoiceClubFragment.class, "Club Pampa Golf");
        tap(ChoiceTeeFragment.class, "Azules");
        waitUntil("lets start", () -> current() == LETS_START);
        // Back from LETS_START steps to the previous page, CHOICE_TEE, rather than leaving.
        back();
        assertEquals(CHOICE_TEE, current());
        assertFalse(onMyPlus());
        back();
        assertEquals(CHOICE_CLUB, current());

        tap(ChoiceClubFragment.class, "Club Pampa Golf");
        tap(ChoiceTeeFragment.class, "Azules");
        waitUntil("lets start", () -> current() == LETS_START);
        click(LetsStartFragment.class, R.id.b_start);
        // Back from the card leaves for MyPlus and puts the pager back on FIRST, as the asserts
        // below require.
        back();
        assertTrue("card leaves for MyPlus", onMyPlus());
        assertEquals(FIRST, current());
    }

    /** Home with a stored configuration and luis signed in; its post-scores button opens the pager. */
    private void openScore() {
        // The session is stored before Home is built, so Home starts with a signed-in user.
        signIn("luis.gomez", "birdie99");
        // kept by MyPlusFragment's sign-in for UploadFileAsync
        RuntimeEnvironment.getApplication().getSharedPreferences("people", 0).edit()
                .putString("user", "luis.gomez").putString("code", "birdie99").commit();
        storeConfiguration();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        View post = home.findViewById(R.id.b_post_scores);
        // The post-scores button is asserted visible because a click on a hidden view would not
        // exercise the real path.
        assertEquals(View.VISIBLE, post.getVisibility());
        click(post);
        // After the click, Home's current page must be the score pager; the cast fails the test if
        // it is not.
        score = (ScorePagerFragment) homePage();
        assertEquals(FIRST, current());
    }

    /** The card page for a tee of eighteen par-4 holes. */
    private View openCard() {
        // Skips the choice pages: a tee with a club and eighteen par-4 holes is set as current,
        // and CARD is published to turn the pager straight to the card.
        openScore();
        Tee tee = new Tee();
        tee.setClub(new Club());
        tee.setPars(Collections.nCopies(18, 4));
        TeesController.getInstance().setCurrentTee(tee);
        ScoreBus.publish(CARD);
        return page(CardFragment.class).requireView();
    }

    private Fragment homePage() {
        ViewPager pager = home.findViewById(R.id.view_pager);
        // Gives the fragment that Home's pager adapter returns for the pager's current item.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private boolean onMyPlus() {
        return homePage() instanceof MyPlusFragment;
    }

    private void back() {
        click(home.findViewById(R.id.toolbarBackActionIcon));
    }

    /**
     * Formats a string resource with these arguments, so expected texts follow the app's own
     * resources.
     */
    private String s(int id, Object... args) {
        return home.getString(id, args);
    }

    /**
     * Gives the score pager's current page index, which the tests compare with the statically
     * imported ScoreBus constants.
     */
    private int current() {
        return ((ViewPager) score.requireView().findViewById(R.id.handicapViewPager)).getCurrentItem();
    }

    /**
     * Searches the score pager's child fragments and returns the first one of this type; if there
     * is none it throws, so the test fails with the page's name.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : score.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private void click(Class<? extends Fragment> page, int id) {
        click(page(page).requireView().findViewById(id));
    }

    /** A click, then the looper runs (ButterKnife takes the next click only after that). */
    private static void click(View view) {
        // performClick returns true only when a click listener handled the click, so a view with
        // no handler fails here.
        assertTrue(view.performClick());
        idle(50);
    }

    /** Waits for a button with this text on the page, then clicks it. */
    private void tap(Class<? extends Fragment> page, String label) {
        // The page and its view are looked up again on each poll, because the labelled button may
        // appear only after its list loads.
        waitUntil(label, () -> find(page(page).requireView(), label) != null);
        click(find(page(page).requireView(), label));
    }

    /**
     * Searches depth first, in child order, and returns the first TextView whose whole text equals
     * the label, or null when there is none.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    private static View row(RecyclerView holes, int position) {
        // Scrolling and letting the looper run lays out the row, so
        // findViewHolderForAdapterPosition can find its holder.
        holes.scrollToPosition(position);
        idle(50);
        return holes.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Sets the text directly with no key events; the card's watchers still react to it, as the
     * drive values saved in aCardRowBoundToAnotherHoleSavesOnlyThatHole show.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
