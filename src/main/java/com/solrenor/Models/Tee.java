/*
 * Plain, unpersisted tee model. Mapper.jsonToTee builds it from the server's JSON, TeesController
 * holds the chosen one, and Mapper.prepareTeeToAddCourse checks it and turns it into add-course
 * form fields.
 */
package com.solrenor.Models;

import java.util.List;

/**
 * A tee of a club's course: its ratings and the par of each of its 18 holes.
 */
public class Tee {

    private String id;
    private String name;
    private Club club;
    /**
     * True only when the server's listo field is exactly "S".
     */
    private boolean ready;
    /**
     * Slope, rating and par stay text as given; prepareTeeToAddCourse parses them and refuses a
     * slope outside 55..155 or a par other than the sum of the hole pars.
     */
    private String slope;
    private String rating;
    private String par;
    /**
     * One par per hole in order; empty when the server's pares is empty, while
     * prepareTeeToAddCourse needs exactly 18 values of 3 to 6.
     */
    private List<Integer> pars;
    private String association;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Club getClub() {
        return club;
    }

    public void setClub(Club club) {
        this.club = club;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getSlope() {
        return slope;
    }

    public void setSlope(String slope) {
        this.slope = slope;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getPar() {
        return par;
    }

    public void setPar(String par) {
        this.par = par;
    }

    public List<Integer> getPars() {
        return pars;
    }

    public void setPars(List<Integer> pars) {
        this.pars = pars;
    }

    public String getAssociation() {
        return association;
    }

    public void setAssociation(String association) {
        this.association = association;
    }
}
