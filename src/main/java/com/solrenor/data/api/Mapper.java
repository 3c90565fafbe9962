/*
 * Builds Tee objects from the server's tee JSON, and checks a Tee before turning it into the
 * add-course request's form fields. jsonToTee throws JSONException on a missing required field or
 * a non-numeric hole par. prepareTeeToAddCourse throws IllegalArgumentException before it builds
 * any field, so any RequestParams it returns comes from a tee that passed every check.
 */
package com.solrenor.data.api;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.solrenor.Models.Club;
import com.solrenor.Models.Tee;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Converts tees between the server's JSON and form fields and the Tee model. */
public class Mapper {

    /** A tee of the server ("listo" "S" = ready, "pares" = the 18 hole pars, comma-separated). */
    public static Tee jsonToTee(JSONObject json, Club club) throws JSONException {
        Tee tee = new Tee();
        tee.setId(json.getString("idCancha"));
        tee.setName(json.getString("nombre"));
        tee.setClub(club);
        // Any listo value other than exactly "S", including "s", makes the tee not ready.
        tee.setReady("S".equals(json.getString("listo")));
        tee.setSlope(json.getString("slope"));
        tee.setRating(json.getString("rating"));
        tee.setPar(json.getString("par"));
        // asociacion is optional: optString gives an empty string when it is absent, while the
        // other fields use getString and throw.
        tee.setAssociation(json.optString("asociacion"));
        List<Integer> pars = new ArrayList<>();
        String pares = json.getString("pares");
        // An empty pares gives an empty list, and the count is not checked here, so a tee may
        // carry other than 18 pars.
        if (!TextUtils.isEmpty(pares)) {
            for (String par : pares.split(",")) {
                try {
                    // Each part is trimmed, so "4, 5,3" parses. An inner empty part such as in
                    // "4,,5" fails, while a trailing comma is dropped by split and passes.
                    pars.add(Integer.parseInt(par.trim()));
                } catch (NumberFormatException e) {
                    // Rethrown as JSONException so callers handle a bad par list like any other
                    // malformed tee.
                    throw new JSONException("Invalid pares: " + pares);
                }
            }
        }
        tee.setPars(pars);
        return tee;
    }

    /**
     * The form fields of the add-course request. A tee without name, club or association, with a
     * slope outside 55..155, a rating that is not a number, other than 18 pars of 3 to 6, or a par
     * other than their sum is refused.
     */
    public static RequestParams prepareTeeToAddCourse(Tee tee) {
        Club club = tee.getClub();
        if (TextUtils.isEmpty(tee.getName()) || club == null || TextUtils.isEmpty(club.getName())
                || TextUtils.isEmpty(tee.getAssociation()))
            throw new IllegalArgumentException("The tee needs a name, a club and an association");
        int slope;
        double rating;
        int par;
        try {
            // trim lets " 113 " pass; a null slope, rating or par throws NullPointerException,
            // which is caught together with NumberFormatException.
            slope = Integer.parseInt(tee.getSlope().trim());
            rating = Double.parseDouble(tee.getRating().trim());
            par = Integer.parseInt(tee.getPar().trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new IllegalArgumentException("Invalid slope, rating or par", e);
        }
        if (slope < 55 || slope > 155)
            throw new IllegalArgumentException("The slope must be between 55 and 155");
        // parseDouble accepts "NaN" and "Infinity", and this check refuses both.
        if (Double.isNaN(rating) || Double.isInfinite(rating))
            throw new IllegalArgumentException("Invalid rating");
        List<Integer> pars = tee.getPars();
        if (pars == null || pars.size() != 18)
            throw new IllegalArgumentException("The tee needs 18 hole pars");
        int sum = 0;
        for (Integer holePar : pars) {
            if (holePar == null || holePar < 3 || holePar > 6)
                throw new IllegalArgumentException("Each hole par must be between 3 and 6");
            sum += holePar;
        }
        // E.g. ten holes of 4 and eight of 5 sum to 80, so a par of 72 is refused with 80 in the
        // message.
        if (par != sum)
            throw new IllegalArgumentException("The par must be the sum of the hole pars (" + sum + ")");

        RequestParams params = new RequestParams();
        // A tee without an id sends an empty idCancha.
        params.put("idCancha", tee.getId() == null ? "" : tee.getId());
        params.put("clubNombre", club.getName());
        params.put("pais", club.getCountryCode());
        params.put("nombre", tee.getName());
        // Slope and par go as the parsed integers, so " 113 " is sent as "113", while rating goes
        // as the trimmed text, keeping "71.50" as typed rather than 71.5.
        params.put("slope", String.valueOf(slope));
        params.put("rating", tee.getRating().trim());
        params.put("par", String.valueOf(par));
        // The hole pars are joined with commas, the same format jsonToTee reads from pares.
        params.put("pares", TextUtils.join(",", pars));
        params.put("asociacion", tee.getAssociation());
        return params;
    }
}
