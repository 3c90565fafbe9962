/*
 * Checks data-layer rules against the StubServer and a fresh store. It covers version ordering and
 * equality, the stored configuration being emitted only after the splash flow has stored it, and a
 * stored sign-in lapsing once its token expiration date has passed. It also checks that tees
 * mapped from server JSON are refused for adding a course when their pars, total par or
 * association are off.
 */
package com.solrenor;

import static org.junit.Assert.*;

import com.solrenor.Models.*;
import com.solrenor.data.DataManager;
import com.solrenor.data.UserManager;
import com.solrenor.data.error.TokenExpiredException;
import com.solrenor.data.Version;
import com.solrenor.data.api.Mapper;

import io.realm.Realm;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONObject;
import org.junit.Test;

/** The data layer's rules: versions, the stored configuration, tees. */
public class DataTest extends AppTest {

    @Test
    public void versionsCompareNumberByNumber() {
        // Parts compare as numbers, not text: 10 beats 9 in the second place, so 1.10.0 ranks
        // above 1.9.3.
        assertTrue(new Version("1.10.0").compareTo(new Version("1.9.3")) > 0);
        // A missing trailing part is expected to count as zero, so 1.0 and 1.0.0 compare as 0 and,
        // next line, are equal objects.
        assertEquals(0, new Version("1.0").compareTo(new Version("1.0.0")));
        assertEquals(new Version("1.0"), new Version("1.0.0"));
    }

    @Test
    public void configurationIsEmittedAtOnceOnlyWhenStored() {
        // Before the splash flow runs, the store holds no configuration, so the stream fails with
        // NoSuchElementException instead of emitting.
        DataManager.getConfiguration().test().assertNoValues().assertError(NoSuchElementException.class);
        storeConfiguration();
        Configuration stored = Realm.getDefaultInstance().where(Configuration.class).findFirst();
        // c == stored checks identity: the emitted object must be the same Realm row read here,
        // not an equal copy.
        DataManager.getConfiguration().test().assertValue(c -> c == stored && "fedgolf".equals(c.getCodigo()));
    }

    @Test
    public void storedSignInHoldsUntilItsTokenExpires() throws Exception {
        User user = signIn("ana.garcia", "golf1234");
        // Clearing the cached user makes getSignedInUser look the user up again rather than hand
        // back the object signIn cached.
        setStatic(UserManager.class, "cachedSignedInUser", null);
        UserManager.getSignedInUser().test().assertValue(user);

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // An expiration of yesterday makes the stored token out of date for the next lookup.
        user.setTokenExpiration(LocalDate.now().minusDays(1).toString());
        realm.commitTransaction();
        setStatic(UserManager.class, "cachedSignedInUser", null);
        UserManager.getSignedInUser().test().assertError(TokenExpiredException.class);
        // Besides the error, the expired user must lose its signedIn flag in the store.
        assertNull(realm.where(User.class).equalTo("signedIn", true).findFirst());
    }

    @Test
    public void serverTeeIsReadAndIncompleteTeesAreRefused() throws Exception {
        Club club = new Club();
        club.setName("Club de Campo Los Robles");
        club.setCountryCode("ESP");
        Tee tee = Mapper.jsonToTee(new JSONObject("{idCancha:'T2',pais:'ESP',clubNombre:'Club de Campo Los Robles',"
                + "nombre:'Rojas',slope:'125',rating:'70.1',par:'72',pares:'4,4,3,5,4,4,3,4,5,4,3,4,5,4,4,3,5,4',"
                + "listo:'S',asociacion:'FGE'}"), club);
        // The comma list in pares yields 18 pars, and index 3 is the fourth hole, par 5.
        assertTrue(tee.isReady());
        assertEquals(18, tee.getPars().size());
        assertEquals(Integer.valueOf(5), tee.getPars().get(3));
        assertTrue(Mapper.prepareTeeToAddCourse(tee).toString().contains("pares=4,4,3,5"));

        List<Integer> pars = tee.getPars();
        // Three separate faults, each expected to make prepareTeeToAddCourse throw: 17 pars
        // instead of 18; a total of 73 while the 18 holes add up to 36 + 36 = 72; no association.
        tee.setPars(new ArrayList<>(pars.subList(0, 17)));
        assertRefused(tee);
        // Each field is restored before the next case, so every refusal rests on one fault only.
        tee.setPars(pars);
        tee.setPar("73");
        assertRefused(tee);
        tee.setPar("72");
        tee.setAssociation(null);
        assertRefused(tee);
    }

    private static void assertRefused(Tee tee) {
        assertThrows(IllegalArgumentException.class, () -> Mapper.prepareTeeToAddCourse(tee));
    }
}
