/*
 * Drives the handicap screens under Robolectric against the StubServer. The tests cover the player
 * search and its list, and the favourite star that edits the signed-in user's group. They also
 * cover a player's page opened by a click published on HandicapBus, the AR variant chosen by the
 * configuration's handicap mode, and the course-handicap calculator. Every activity started
 * through open() is recorded so closeActivities can destroy it after the test. Waits go through
 * AppTest's waitUntil and settle, which alternate looper time with real sleeps while server
 * answers arrive.
 */
package com.solrenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.like.LikeButton;
import com.solrenor.Models.*;
import com.solrenor.data.DataManager;
import com.solrenor.ui.handicap.*;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The handicap section: search, my group, a player's page (normal and AR), the calculator. */
public class HandicapTest extends AppTest {

    /**
     * Controllers of every activity started through open(), kept so that none outlives its test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Realm realm;

    @Before
    public void openStore() {
        // Handle used only to read what the app stored, such as players, differentials and the
        // configuration.
        realm = Realm.getDefaultInstance();
    }

    @After
    public void closeActivities() { // a live page would also answer the next test's bus clicks
        // Pausing, stopping and destroying runs the same lifecycle steps, in the same order, as a
        // real exit.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    @Test
    public void searchListsTheMatchesAndOpensAPlayer() {
        RecyclerView list = search();
        // Each expected string is the name field and the index field joined by one space, in
        // adapter order.
        String[] rows = {"Luis Gómez 20.3 a", "Marta Ibáñez b", "Carlos Martínez 9.7 a"};
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(rows[i], text(row, R.id.jugador_item_nombre) + " " + text(row, R.id.jugador_item_index));
            // Only position 1 hides its star; rows 0 and 2 show it.
            assertEquals(i == 1 ? View.GONE : View.VISIBLE, row.findViewById(R.id.jugador_item_star).getVisibility());
        }
        // Clicking the last row must start JugadorActivity with that player's id in the "id"
        // extra.
        row(list, 2).performClick();
        Intent open = nextStarted();
        assertEquals(JugadorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1001", open.getStringExtra("id"));
    }

    @Test
    public void searchLeftBeforeItsAnswerIgnoresIt() {
        storeConfiguration();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JugadoresActivity.class).putExtra("apellido", "ez");
        // create() then destroy() with no waiting closes the screen while its search request is
        // still in flight.
        Robolectric.buildActivity(JugadoresActivity.class, intent).create().destroy();
        settle(2000); // its answer would meet the closed Realm
    }

    @Test
    public void favouriteToggleChangesTheGroupOnlyWhenSignedIn() {
        RecyclerView list = search();
        LikeButton star = row(list, 0).findViewById(R.id.jugador_item_star);
        // Signed out, the star click only shows the my_group_error alert and the star stays
        // unliked.
        star.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.my_group_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(star.isLiked());

        signIn("ana.garcia", "golf1234");
        star.performClick();
        // Adding is asynchronous, so the wait lasts until the local Player row for 1004 exists.
        waitUntil("added", () -> player("1004") != null);
        assertEquals("Luis Gómez", player("1004").getNombre());
        // serverGroup wipes local rows and reloads them, so this checks what the server holds, not
        // just the local store.
        assertTrue(serverGroup().contains("1004"));
        // Clicking the star on the same row again must remove the player locally and on the
        // server.
        row(list, 0).findViewById(R.id.jugador_item_star).performClick();
        waitUntil("removed", () -> player("1004") == null);
        assertFalse(serverGroup().contains("1004"));
    }

    @Test
    public void playerClickShowsThePlayerAndRefreshesItsRows() {
        storeConfiguration();
        MainActivity main = open(MainActivity.class, null);
        // The Handicap tab's pager fragment sits in R.id.contenido, and its child fragment manager
        // holds the page being shown.
        HandicapPagerFragment tab = (HandicapPagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.contenido);
        // visit returns the number of stored differentials for the player once the player's pager
        // is visible.
        int rounds = visit(tab, "1006");
        assertTrue(rounds > 0);
        assertEquals("7.4", realm.where(Jugador.class).equalTo("id", "1006").findFirst().getIndex());
        assertEquals("MARTÍN Sofía", text(main.findViewById(android.R.id.content), R.id.jugador_apellido));
        waitUntil("revision rows", () -> {
            RecyclerView r = main.findViewById(R.id.revision_lista);
            return r != null && r.getAdapter() != null && r.getAdapter().getItemCount() > 0;
        });
        // A second visit must give the same differential count and still a single Jugador row, so
        // repeat visits replace rows rather than add to them.
        assertEquals(rounds, visit(tab, "1006"));
        assertEquals(1, realm.where(Jugador.class).findAll().size());
        idle(50); // the refreshed tabs belong to the player's page, not to the activity
        // The RevisionFragment must live in the player page's child fragment manager and be absent
        // from the activity's own.
        assertTrue(page(tab).getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RevisionFragment));
        assertFalse(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RevisionFragment));
        // Back from a player's page returns the tab to FavoritosFragment instead of finishing
        // MainActivity.
        main.onBackPressed();
        assertTrue(page(tab) instanceof FavoritosFragment);
        assertFalse(main.isFinishing());
    }

    @Test
    public void arModeShowsTheArRevisionAndReplacesItsRows() {
        storeConfiguration();
        realm.beginTransaction();
        // Setting the handicap mode to ar before MainActivity opens makes the tab use the AR page
        // and AR models.
        realm.where(Configuration.class).findFirst().setModo_handicap("ar");
        realm.commitTransaction();
        signIn("ana.garcia", "golf1234");
        // checkMyGroup loads the signed-in user's group, and the wait holds until AR player 9001
        // is stored.
        DataManager.checkMyGroup(RuntimeEnvironment.getApplication());
        waitUntil("AR group", () -> realm.where(PlayerAr.class).equalTo("id", "9001").findFirst() != null);
        MainActivity main = open(MainActivity.class, null);
        HandicapPagerFragment tab = (HandicapPagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.contenido);
        int[] rows = new int[2];
        // Two visits to the first favourite must leave the same count of 9001 differentials each
        // time.
        for (int i = 0; i < 2; i++) {
            row(main.findViewById(R.id.favoritos_lista), 0).performClick();
            View page = ((ArPlayerRevisionFragment) page(tab)).requireView();
            waitUntil("AR revision", () -> page.findViewById(R.id.revisionar_lista).getVisibility() == View.VISIBLE);
            assertEquals("Martín Sosa", text(page, R.id.revisionar_nombre));
            rows[i] = realm.where(DiferentialAr.class).equalTo("player", "9001").findAll().size();
            // Back returns to the favourites list so the next pass can click it again.
            main.onBackPressed();
        }
        assertTrue(rows[0] > 0);
        assertEquals(rows[0], rows[1]);

        // a player not in the group: each visit replaces the rows, on the page and in its activity
        for (int i = 0; i < 2; i++) {
            // Publishing on the bus opens the page for a player outside the group, the same way a
            // favourites click does.
            HandicapBus.publishPlayerClicked(new HandicapBus.PlayerRequest("9003"));
            View page = ((ArPlayerRevisionFragment) page(tab)).requireView();
            waitUntil("AR revision", () -> page.findViewById(R.id.revisionar_lista).getVisibility() == View.VISIBLE);
            // Eight rows after each visit, not sixteen after the second, shows that the later
            // answer replaced the earlier one.
            assertEquals(8, realm.where(DiferentialAr.class).equalTo("player", "9003").findAll().size());
            main.onBackPressed();
        }
        // The same replacement rule holds in RevisionArActivity: two launches for one id leave
        // eight rows each time.
        Intent revision = new Intent(RuntimeEnvironment.getApplication(), RevisionArActivity.class).putExtra("id", "9002");
        for (int i = 0; i < 2; i++) {
            RecyclerView list = open(RevisionArActivity.class, revision).findViewById(R.id.revisionar_lista);
            waitUntil("AR revision screen", () -> list.getAdapter() != null);
            assertEquals(8, realm.where(DiferentialAr.class).equalTo("player", "9002").findAll().size());
        }

        // left before its answer, the page ignores it
        HandicapBus.publishPlayerClicked(new HandicapBus.PlayerRequest("9002"));
        // Back straight after publishing leaves the page before the server answers, and settle
        // then gives that answer time to arrive.
        main.onBackPressed();
        settle(2000);
        // The late answer must not bring the player page back over the favourites.
        assertTrue(page(tab) instanceof FavoritosFragment);
    }

    @Test
    public void calculatorShowsTheCourseHandicapAndRefusesAnEmptyField() {
        storeConfiguration();
        // The player's index travels as a float extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalculadorActivity.class).putExtra("index", 16.1f);
        View calc = open(CalculadorActivity.class, intent).findViewById(android.R.id.content);
        ((TextView) calc.findViewById(R.id.calculador_slope)).setText("130");
        ((TextView) calc.findViewById(R.id.calculador_rating)).setText("71.5");
        ((TextView) calc.findViewById(R.id.calculador_par)).setText("72");
        // With index 16.1, slope 130, rating 71.5 and par 72, the expected 18 matches 16.1 × 130 /
        // 113 + (71.5 − 72) ≈ 18.02, rounded.
        calc.findViewById(R.id.calculador_calcular).performClick();
        String shown = calc.getContext().getString(R.string.hcp_resultado, "18");
        // The result arrives asynchronously, so the label is polled until it reads the formatted
        // "18".
        waitUntil("handicap", () -> shown.equals(text(calc, R.id.calculador_hcp)));

        ((TextView) calc.findViewById(R.id.calculador_par)).setText("");
        // With par empty, the click only shows the hcp_campos_vacios toast and leaves the earlier
        // result in place.
        calc.findViewById(R.id.calculador_calcular).performClick();
        assertEquals(calc.getContext().getString(R.string.hcp_campos_vacios), ShadowToast.getTextOfLatestToast());
        assertEquals(shown, text(calc, R.id.calculador_hcp)); // a request would have blanked it
    }

    /** Searches "ez" from the Handicap tab's search box and waits for the three matches. */
    private RecyclerView search() {
        // The search box starts JugadoresActivity, and nextStarted hands its intent, carrying the
        // typed surname, to open().
        storeConfiguration();
        View main = open(MainActivity.class, null).findViewById(android.R.id.content);
        ((TextView) main.findViewById(R.id.handicap_apellido)).setText("ez");
        main.findViewById(R.id.handicap_buscar).performClick();
        RecyclerView list = open(JugadoresActivity.class, nextStarted()).findViewById(R.id.jugadores_lista);
        // The list is ready only when the adapter holds exactly three matches.
        waitUntil("matches", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return list;
    }

    /** Publishes a player click as the favourites do; returns the player's stored differentials. */
    private int visit(HandicapPagerFragment tab, String id) {
        // Goes through HandicapBus as a favourites row would, then waits for the player's pager to
        // become visible before counting rows.
        HandicapBus.publishPlayerClicked(new HandicapBus.PlayerRequest(id));
        View page = ((FullPlayerFragment) page(tab)).requireView();
        waitUntil("player " + id, () -> page.findViewById(R.id.jugador_pager).getVisibility() == View.VISIBLE);
        return realm.where(Diferential.class).equalTo("player", id).findAll().size();
    }

    /** The group on the server, read back into empty local rows by checkMyGroup. */
    private Set<String> serverGroup() {
        // Deleting every local Player row first means the wait below ends only once checkMyGroup
        // has written the server's group back.
        realm.beginTransaction();
        realm.where(Player.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        DataManager.checkMyGroup(RuntimeEnvironment.getApplication());
        waitUntil("group", () -> realm.where(Player.class).findFirst() != null);
        return realm.where(Player.class).findAll().stream().map(Player::getId).collect(Collectors.toSet());
    }

    private Player player(String id) {
        return realm.where(Player.class).equalTo("id", id).findFirst();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible, and the controller
        // is kept for teardown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static Fragment page(HandicapPagerFragment tab) {
        // The page the tab is showing is the child fragment in R.id.handicap_contenido.
        return tab.getChildFragmentManager().findFragmentById(R.id.handicap_contenido);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and a short idle let the RecyclerView lay out the row, so a view holder exists
        // for that position.
        list.scrollToPosition(position);
        idle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
